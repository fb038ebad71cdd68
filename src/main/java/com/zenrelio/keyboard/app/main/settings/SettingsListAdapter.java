/*
 * Feeds an expandable settings list. Groups come from an ordered list, and each group's rows come
 * from a map keyed by group, so the list and the map must hold the same groups. Row layouts are
 * chosen by hard-coded group and row positions, giving switch rows, title-only rows and two
 * seek-bar rows for vibration and keyboard size. Switch changes flow into onSettingToggled and
 * seek-bar changes flow straight into AppPreferences. Header taps record selectedGroup and notify
 * the host. Every header and row is inflated anew and tinted with the theme current at bind time.
 */
package com.zenrelio.keyboard.app.main.settings;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.zenrelio.keyboard.AppPreferences;
import com.zenrelio.keyboard.LocaleHelper;
import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.analytics.AnalyticsTracker;
import com.zenrelio.keyboard.appthemes.AppThemeRepository;
import com.zenrelio.keyboard.appthemes.ThemeColors;
import com.zenrelio.keyboard.journey.DayAlarmScheduler;
import com.zenrelio.keyboard.utils.UiHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class SettingsListAdapter extends BaseExpandableListAdapter {

    /**
     * Used both to inflate views and to read the preference-key strings that switch tags are
     * compared against.
     */
    private Context context;
    /**
     * The order of this list defines the positions tested in getChildView, and setData rebuilds it
     * from the map's key order.
     */
    private List<SettingsGroup> groups;
    /**
     * Position of the last tapped group header, or -1 before any tap; getGroupView gives only this
     * group an animated arrow.
     */
    private int selectedGroup = -1;
    /**
     * Host callback, told the position of each tapped group header.
     */
    private OnGroupSelectedListener listener;

    /**
     * Rows of each group; a group with no entry here makes getChild and getChildrenCount throw
     * NullPointerException, because get returns null.
     */
    private LinkedHashMap<SettingsGroup, List<SettingsItem>> childrenByGroup;

    public SettingsListAdapter(Context context,
                               OnGroupSelectedListener listener,
                               List<SettingsGroup> groups,
                               LinkedHashMap<SettingsGroup, List<SettingsItem>> childrenByGroup){
        // The list and the map are stored as the references passed in, so later changes the caller
        // makes to them show through in this adapter.
        this.context = context;
        this.groups = groups;
        this.childrenByGroup=childrenByGroup;

        try {
            this.listener = listener;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnItemSelectedListener ");
        }

    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Resolves the group object by position, then indexes its row list; a position out of
        // range throws IndexOutOfBoundsException.
        return childrenByGroup.get(groups.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are bare row positions, which is why hasStableIds returns false.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        // The recycled view argument is ignored, since every branch below inflates a fresh layout,
        // so no listener or checked state carries over from an earlier row.
        final SettingsItem child = (SettingsItem) getChild(groupPosition, childPosition);

        ThemeColors themeColors = AppThemeRepository.getInstance().getCurrentTheme();

        LayoutInflater infalInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Layouts by position: group 0 row 2 and every row of groups 4 and 5 use the title-only
        // layout, other group 0 rows add a tinted arrow, group 3 row 0 is the size seek bar, group
        // 2 row 0 is the vibration seek bar, and anything else is a switch; for example group 1
        // row 3 falls through to the switch layout.
        if (groupPosition == 0) {
            if (childPosition == 2) {
                view = infalInflater.inflate(R.layout.item_settings_list_legal, null);
                TextView title=(TextView)view.findViewById(R.id.categoryTitle);
                title.setTextColor(themeColors.foregroundColor);
            } else {
                view = infalInflater.inflate(R.layout.item_settings_list_general, null);
                TextView title=(TextView)view.findViewById(R.id.categoryTitle);
                title.setTextColor(themeColors.foregroundColor);
                ImageView img=(ImageView)view.findViewById(R.id.right_arrow);
                img.setColorFilter(themeColors.foregroundColor);
            }

        } else if (groupPosition == 4 || groupPosition == 5) {
            view = infalInflater.inflate(R.layout.item_settings_list_legal, null);
            TextView title=(TextView)view.findViewById(R.id.categoryTitle);
            title.setTextColor(themeColors.foregroundColor);
        } else if (groupPosition == 3 && childPosition == 0) {
            view = infalInflater.inflate(R.layout.item_settings_resize_kbd, null);
            TextView title=(TextView)view.findViewById(R.id.text_title_resize_kbd);
            title.setTextColor(themeColors.foregroundColor);
            TextView small=(TextView)view.findViewById(R.id.text_small);
            small.setTextColor(themeColors.foregroundColor);
            TextView medium=(TextView)view.findViewById(R.id.text_medium);
            medium.setTextColor(themeColors.foregroundColor);
            TextView large=(TextView)view.findViewById(R.id.text_large);
            large.setTextColor(themeColors.foregroundColor);
        } else if (groupPosition == 2 && childPosition == 0) {
            view = infalInflater.inflate(R.layout.item_settings_vibration_percent_kbd, null);
            TextView title=(TextView)view.findViewById(R.id.text_title_vibrate_kbd);
            title.setTextColor(themeColors.foregroundColor);
            TextView min=(TextView)view.findViewById(R.id.text_min);
            min.setTextColor(themeColors.foregroundColor);
            TextView med=(TextView)view.findViewById(R.id.text_med);
            med.setTextColor(themeColors.foregroundColor);
            TextView max=(TextView)view.findViewById(R.id.text_max);
            max.setTextColor(themeColors.foregroundColor);


        } else {
            view = infalInflater.inflate(R.layout.item_settings_list, null);
            Switch settingSwitch = (Switch) view.findViewById(R.id.categoryTitle);
            settingSwitch.setTextColor(themeColors.foregroundColor);
        }
        // Groups 0, 4 and 5 only get their title text and bind no control or listener.
        if(groupPosition== 0 || groupPosition== 4 || groupPosition== 5){
            TextView textView = (TextView) view.findViewById(R.id.categoryTitle);
            textView.setText(child.getTitle());
        } else{
            if (groupPosition == 3 && childPosition == 0) {
                final SeekBar kbd_resize = (SeekBar) view.findViewById(R.id.kbd_resize);
                // Inverse of applyKeyboardSize: exactly 0.5 shows at 50; below 0.5 uses 100 - (0.5
                // - size) * 1000, so 0.44 gives 40; above uses (size - 0.5) * 1000, so 0.56 gives
                // 60; the int cast drops any fraction.
                float size = AppPreferences.getInstance().getKeyboardSize();
                if (size == 0.5f)
                    kbd_resize.setProgress((int) (size * 100));
                else if (size < 0.5f)
                    kbd_resize.setProgress((int) (100 - (0.5f - size) * 1000));
                else
                    kbd_resize.setProgress((int) ((size - 0.5f) * 1000));
                // Progress is set before bindResizeControls attaches its listener, so showing the
                // stored size does not write a size back.
                kbd_resize.setTag(child.getKey());

                bindResizeControls(view, kbd_resize);

            } else if (groupPosition == 2 && childPosition == 0) {
                // The stored duration is used directly as progress, and it is set before
                // bindVibrationControls attaches the listener, so this first setProgress saves
                // nothing.
                int progress = AppPreferences.getInstance().getVibrateDuration();
                final SeekBar kbd_resize = (SeekBar) view.findViewById(R.id.kbd_resize);
                kbd_resize.setProgress(progress);

                bindVibrationControls(view, kbd_resize);
                kbd_resize.setTag(child.getKey());

            } else {

                // The switch carries the title itself; its tag holds the preference key that
                // onSettingToggled matches on.
                Switch settingSwitch = (Switch) view.findViewById(R.id.categoryTitle);
                settingSwitch.setText(child.getTitle());
                settingSwitch.setTag(child.getKey());
                // The checked state is set before the listener is attached, so showing the saved
                // value does not call onSettingToggled.
                settingSwitch.setChecked(child.isChecked());
                settingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        onSettingToggled(buttonView,
                                isChecked);
                    }
                });
            }
        }
        return view;
    }

    /**
     * Labels the vibration row from language-specific resources and wires the seek bar plus three
     * shortcut labels that jump it to fixed values.
     */
    private void bindVibrationControls(View view, final SeekBar mSeekBar) {
        TextView titleText = (TextView) view.findViewById(R.id.text_title_vibrate_kbd);
        TextView minText = (TextView) view.findViewById(R.id.text_min);
        TextView medText = (TextView) view.findViewById(R.id.text_med);
        TextView maxText = (TextView) view.findViewById(R.id.text_max);

        // Strings come from the context LocaleHelper returns for the app language preference, not
        // directly from the adapter's context.
        Context localizedContext = LocaleHelper.updateResources(context,AppPreferences.getInstance().getAppLanguage());
        Resources localisedResources = localizedContext.getResources();

        String title = localisedResources.getString(R.string.pref_title_vibration);
        titleText.setText(title);
        minText.setText(localisedResources.getString(R.string.fragment_settings_min_text));
        medText.setText(localisedResources.getString(R.string.fragment_settings_medium_text));
        maxText.setText(localisedResources.getString(R.string.fragment_settings_max_text));

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

                // fromUser is ignored, so drags and the shortcut taps below both persist; progress
                // 50 is saved as 0.5 and 100 as 1.0.
                AppPreferences.getInstance().setVibration( progress / 100f);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

        });

        // setProgress calls onProgressChanged when the value changes, so each shortcut tap also
        // saves the vibration; tapping the value already shown saves nothing.
        minText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSeekBar.setProgress(0);
            }
        });

        medText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSeekBar.setProgress(50);
            }
        });

        maxText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSeekBar.setProgress(100);
            }
        });


    }

    /**
     * Follows the same pattern as bindVibrationControls for keyboard size, except that each
     * progress change is converted by applyKeyboardSize.
     */
    private void bindResizeControls(View view, final SeekBar mSeekBar) {
        TextView titleText = (TextView) view.findViewById(R.id.text_title_resize_kbd);
        TextView smallText = (TextView) view.findViewById(R.id.text_small);
        TextView medText = (TextView) view.findViewById(R.id.text_medium);
        TextView largeText = (TextView) view.findViewById(R.id.text_large);

        String title;

        Context localizedContext = LocaleHelper.updateResources(context,AppPreferences.getInstance().getAppLanguage());
        Resources localisedResources = localizedContext.getResources();

        title = localisedResources.getString(R.string.pref_title_keyboard_size);
        titleText.setText(title);
        smallText.setText(localisedResources.getString(R.string.fragment_settings_small_text));
        medText.setText(localisedResources.getString(R.string.fragment_settings_medium_text));
        largeText.setText(localisedResources.getString(R.string.fragment_settings_large_text));

        // Small, medium and large set progress 0, 50 and 100, which applyKeyboardSize stores as
        // 0.4, 0.55 and 0.6.
        smallText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSeekBar.setProgress(0);
            }
        });

        medText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSeekBar.setProgress(50);
            }
        });

        largeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSeekBar.setProgress(100);
            }
        });

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

                // Every change, dragged or set by a shortcut, is saved immediately and not only
                // when tracking stops.
                applyKeyboardSize(progress);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

        });
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The row count is the size of this group's list in the map.
        return childrenByGroup.get(groups.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int i) {
        return i;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final SettingsGroup group = (SettingsGroup) getGroup(groupPosition);
        ThemeColors themeColors = AppThemeRepository.getInstance().getCurrentTheme();

        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A header is inflated on every call, replacing convertView, so the click listener below
        // is always bound to this position.
        convertView = inflater.inflate(R.layout.list_group, null);

        TextView tvTitle = (TextView) convertView.findViewById(R.id.listTitle);
        // Passing null applies bold to the default typeface.
        tvTitle.setTypeface(null, Typeface.BOLD);
        tvTitle.setText(group.getTitle());


        final ImageView imgV = (ImageView) convertView.findViewById(R.id.icon_group);
        imgV.setImageResource(group.getIconResId());
        final ImageView imgArrow = (ImageView) convertView.findViewById(R.id.icon_arrow);

        // Icon, title and arrow share the current theme's foreground colour.
        imgV.setColorFilter(themeColors.foregroundColor);
        tvTitle.setTextColor(themeColors.foregroundColor);
        imgArrow.setColorFilter(themeColors.foregroundColor);

        // The last tapped group animates its arrow; the others show a static one
        if(selectedGroup==groupPosition){
            // On Lollipop and later the selected group gets an animated drawable that matches
            // isExpanded, and it is started whether it is the platform type or the compat type;
            // each call for this group starts the animation again. Older versions get the static
            // v4 arrows.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
               Drawable drawable;
                if (!isExpanded) {
                    imgArrow.setImageDrawable(context.getResources().getDrawable(R.drawable.settings_icon_group_right_animation));
                    drawable = imgArrow.getDrawable();
                } else {
                    imgArrow.setImageDrawable(context.getResources().getDrawable(R.drawable.settings_icon_group_down_animation));
                    drawable = imgArrow.getDrawable();
                }
                if(drawable instanceof AnimatedVectorDrawable) {
                    ((AnimatedVectorDrawable) drawable).start();
                } else if(drawable instanceof AnimatedVectorDrawableCompat) {
                    ((AnimatedVectorDrawableCompat) drawable).start();
                }
            } else{
                if (!isExpanded) {
                    imgArrow.setImageDrawable(context.getResources().getDrawable(R.drawable.settings_icon_arrow_right_v4));
                } else {
                    imgArrow.setImageDrawable(context.getResources().getDrawable(R.drawable.settings_icon_arrow_down_v4));
                }
            }
        } else{
            // Unselected groups show static arrows: right when collapsed, down when expanded.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (!isExpanded) {
                    imgArrow.setImageDrawable(context.getResources().getDrawable(R.drawable.settings_icon_arrow_right));
                } else {
                    imgArrow.setImageDrawable(context.getResources().getDrawable(R.drawable.settings_icon_arrow_down));
                }
            }
            else{
                if (!isExpanded) {
                    imgArrow.setImageDrawable(context.getResources().getDrawable(R.drawable.settings_icon_arrow_right_v4));
                } else {
                    imgArrow.setImageDrawable(context.getResources().getDrawable(R.drawable.settings_icon_arrow_down_v4));
                }
            }
        }


        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tap is recorded before the host is notified, so the next getGroupView for
                // this position draws the animated arrow.
                selectedGroup = groupPosition;
                listener.onGroupSelected(groupPosition);
            }
        });


        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // False because ids are positions, and these shift when setData replaces the groups.
        return false;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        // Every row reports itself as selectable, including rows whose only control is a switch or
        // a seek bar.
        return true;
    }


    private void onSettingToggled(CompoundButton settingSwitch, boolean toggleValue) {
        // The key is the tag set in getChildView. Branches compare it case-insensitively with
        // preference-key strings, the first match wins, and an unknown key changes nothing.
        String key = settingSwitch.getTag().toString();
        if (key.equalsIgnoreCase(context.getResources().getString(R.string.pref_key_title_predictions))) {
            // Only the prediction and autocorrect toggles are reported to analytics.
            AnalyticsTracker.getInstance().trackSettingChange("main_app_settings", "word_prediction", toggleValue);
            AppPreferences.getInstance().setPredictionsEnabled(toggleValue);
        } else if (key.equalsIgnoreCase(context.getResources().getString(R.string.pref_key_title_emoji_prediction))) {

            // Journey step: when the current day is 12 and the unlock day is 13, toggling emoji
            // prediction either way completes day 13, schedules the midnight unlock of day 14 and
            // shows the day 13 notification.
            boolean shouldAdvanceDay = AppPreferences.getInstance().getJourneyCurrentDay() == 12
                    && AppPreferences.getInstance().getJourneyUnlockDay() == 13;
            if (shouldAdvanceDay) {
                DayAlarmScheduler scheduler = new DayAlarmScheduler();
                scheduler.markDayCompleted(13);
                scheduler.scheduleMidnightUnlock(context, 14);
                UiHelper.showJourneyNotification(context,
                        context.getString(R.string.journey_day_13_title),
                        context.getString(R.string.journey_day_13_text));
            }

            // The preference is saved whether or not the journey step ran.
            AppPreferences.getInstance().setEmojiPrediction(toggleValue);
        } else if (key.equalsIgnoreCase(context.getResources().getString(R.string.pref_key_title_auto_correct))) {
            AnalyticsTracker.getInstance().trackSettingChange("main_app_settings", "settings_autocorrect", toggleValue);
            AppPreferences.getInstance().setAutoCorrect(toggleValue);
        } else if (key.equalsIgnoreCase(context.getResources().getString(R.string.pref_key_title_auto_capitalize))) {
            AppPreferences.getInstance().setAutoCapitalize(toggleValue);
        } else if (key.equalsIgnoreCase(context.getResources().getString(R.string.pref_key_title_double_space_period))) {
            AppPreferences.getInstance().setDoubleSpacePeriod(toggleValue);
        } else if (key.equalsIgnoreCase(context.getResources().getString(R.string.pref_key_title_space_after_comma))) {
            AppPreferences.getInstance().setSpaceAfterComma(toggleValue);
        } else if (key.equalsIgnoreCase(context.getResources().getString(R.string.pref_key_title_swipe))) {
            AppPreferences.getInstance().setSwipeEnabled(toggleValue);
        } else if (key.equalsIgnoreCase(context.getResources().getString(R.string.pref_key_title_sound))) {
            AppPreferences.getInstance().setSoundEnabled(toggleValue);
        } else if (key.equalsIgnoreCase(context.getResources().getString(R.string.pref_key_title_key_preview))) {
            AppPreferences.getInstance().setPreviewEnabled(toggleValue);
        } else if (key.equalsIgnoreCase(context.getResources().getString(R.string.pref_key_title_numbers_row))) {
            AppPreferences.getInstance().setNumbersRow(toggleValue);
        } else if (key.equalsIgnoreCase(context.getResources().getString(R.string.pref_key_title_symbols_hints))) {
            AppPreferences.getInstance().setSymbolsHints(toggleValue);
        } else if (key.equalsIgnoreCase(context.getResources().getString(R.string.pref_key_title_arrows_key))) {
            AppPreferences.getInstance().setArrowsKey(toggleValue);
        }
    }

    // Maps the seek bar progress back to a keyboard size around 0.5
    private void applyKeyboardSize(int mValue) {
        // Example: 40 gives 0.5 + (40 - 100) * 0.001 = 0.44, 60 gives 0.56, 0 gives 0.4 and 100
        // gives 0.6; the compound assignment narrows the double product back to float.
        float Y2 = 0.5f;
        if (mValue < 50)
            Y2 += (mValue - 100) * 0.001d;
        else
            Y2 += mValue * 0.001d;
        AppPreferences.getInstance().setKeyboardSize((float) Y2);
    }


    /**
     * Implemented by the host, which getGroupView calls with the tapped header position.
     */
    public interface OnGroupSelectedListener {
        void onGroupSelected(int position);
    }

    public void setData(LinkedHashMap<SettingsGroup, List<SettingsItem>> kbdLayoutList){
        // Group order follows the map's insertion order, so callers must insert groups in the
        // order that the hard-coded positions in getChildView expect.
        groups = new ArrayList<>(kbdLayoutList.keySet());
        childrenByGroup=kbdLayoutList;
        // Makes the list redraw headers and rows from the new groups and map.
        notifyDataSetChanged();
    }
}
