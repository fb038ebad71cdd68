/*
 * Builds the page's views in code as a vertical list inside a ScrollView. Each control is wired to
 * the CustomThemeManager singleton, so a change writes the same value to both the active and the
 * preview settings and then asks the host to redraw through BackgroundCallbacks. If the host
 * doesn't implement BackgroundCallbacks, changes still reach the manager but nothing is redrawn.
 * onEditPageShown refreshes the key colour list, transparency and filter from the active settings,
 * and does nothing until onCreateView has run.
 */
package com.zenrelio.keyboard.app.customkeyboard.fontcolor;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrelio.keyboard.app.customkeyboard.BackgroundCallbacks;
import com.zenrelio.keyboard.app.customkeyboard.CustomActivity;
import com.zenrelio.keyboard.app.customkeyboard.SelectableAdapter;
import com.zenrelio.keyboard.app.customkeyboard.ThemeSettings;
import com.zenrelio.keyboard.app.customkeyboard.model.colors.ColorItem;
import com.zenrelio.keyboard.themes.custom.CustomThemeManager;

import java.util.List;

/**
 * The second page of the custom-theme creator: key colour (the schemes of the chosen background),
 * label colour (light or dark), key shape, key transparency and the image filter (dark keys).
 * Every change is applied to the active settings and the activity redraws its preview.
 */
public class FontColorFragment extends Fragment implements CustomActivity.EditPageListener {

    /** The label palettes of keys_label: the dark labels first, as white keys pick palette 0. */
    private static final int LABELS_DARK = 0;
    private static final int LABELS_LIGHT = 1;

    /**
     * Set only while attached to a context that implements BackgroundCallbacks and null otherwise,
     * so every use checks it first.
     */
    private BackgroundCallbacks callbacks;
    /**
     * Created in onCreateView. onEditPageShown treats null here as a sign that the page's views
     * don't exist yet.
     */
    private KeyColorAdapter keyColorAdapter;
    private RadioGroup labelChoice;
    private SeekBar transparency;
    private Switch imageFilter;

    public FontColorFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that isn't a BackgroundCallbacks leaves callbacks null. Changes then reach the
        // manager but trigger no redraw.
        if (context instanceof BackgroundCallbacks) {
            callbacks = (BackgroundCallbacks) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        final CustomThemeManager manager = CustomThemeManager.getInstance();
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);

        // Key colour.
        page.addView(label(context, "Key colour"));
        RecyclerView keyColors = new RecyclerView(context);
        keyColors.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        keyColorAdapter = new KeyColorAdapter(context, manager.getLayoutList());
        keyColorAdapter.setOnItemSelectedListener(new SelectableAdapter.ItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                // The adapter position is used as the layout index directly, so the adapter's list
                // must keep the order of manager.getLayoutList().
                manager.setActiveLayout(position);
                manager.setPreviewLayout(position);
                // the key colour picks the labels that suit it: show that choice
                labelChoice.check(manager.getActiveSettings().mode.dark ? 2 : 1);
                themeChanged();
            }
        });
        keyColors.setAdapter(keyColorAdapter);
        page.addView(keyColors, matchWidth());

        // Label colour.
        page.addView(label(context, "Label colour"));
        labelChoice = choice(context, "Light", "Dark", new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Button id 1 is Light and id 2 is Dark. For example, checking Dark (id 2) selects
                // palette 0, LABELS_DARK.
                int index = checkedId == 1 ? LABELS_LIGHT : LABELS_DARK;
                manager.setActiveKeyboard(index);
                manager.setPreviewKeyboard(index);
                // the keys draw their labels in the colour of the mode: the chosen palette's
                manager.getActiveSettings().mode.backgroundColor = manager.getActiveSettings().palette.accent;
                manager.getPreviewSettings().mode.backgroundColor = manager.getPreviewSettings().palette.accent;
                themeChanged();
            }
        });
        page.addView(labelChoice, matchWidth());

        // Key shape: the two default key styles.
        page.addView(label(context, "Key shape"));
        page.addView(choice(context, "Keys", "No keys", new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Button ids 1 and 2 become style indexes 0 (Keys) and 1 (No keys).
                manager.setActiveSymbol(checkedId - 1);
                manager.setPreviewSymbol(checkedId - 1);
                // imageFilter is built further down this method, and the check covers a call
                // before it exists. Syncing it to the new style's visible flag also fires the
                // switch listener if the value changes, which reports dark mode to the host.
                if (imageFilter != null) {
                    imageFilter.setChecked(manager.getActiveSettings().settings.visible);
                }
                themeChanged();
            }
        }), matchWidth());

        // Transparency of the keys, in percent.
        page.addView(label(context, "Transparency"));
        transparency = new SeekBar(context);
        // The bar runs from 0 to 100, the same scale as settings.progress.
        transparency.setMax(100);
        transparency.setProgress(manager.getActiveSettings().progress);
        transparency.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags write back. Calls to setProgress from this class, as in
                // onEditPageShown, arrive with fromUser false and change nothing in the manager.
                if (fromUser) {
                    manager.setActiveOpacity(progress);
                    manager.setPreviewOpacity(progress);
                    themeChanged();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        page.addView(transparency, matchWidth());

        // Image filter: darkened keys over the background.
        imageFilter = new Switch(context);
        imageFilter.setText("Image filter");
        imageFilter.setChecked(manager.getActiveSettings().settings.visible);
        imageFilter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // The switch reports to the host instead of writing to the manager itself.
                if (callbacks != null) {
                    callbacks.onDarkModeChanged(checked);
                }
            }
        });
        page.addView(imageFilter, matchWidth());

        ScrollView scroll = new ScrollView(context);
        scroll.addView(page);
        return scroll;
    }

    /** The key colours depend on the background chosen on the first page: show them anew. */
    @Override
    public void onEditPageShown() {
        // Null until onCreateView has run, when transparency and imageFilter are also still null.
        if (keyColorAdapter == null) {
            return;
        }
        CustomThemeManager manager = CustomThemeManager.getInstance();
        // The list depends on the background chosen on the first page, so it is reloaded here and
        // the entry matching the active scheme is highlighted.
        keyColorAdapter.setItems(manager.getLayoutList(), manager.getActiveSettings().mode);
        ThemeSettings settings = manager.getActiveSettings();
        // This is not a user change, so the seek bar listener ignores it. The switch below does
        // report a change of state to the host.
        transparency.setProgress(settings.progress);
        imageFilter.setChecked(settings.settings.visible);
    }

    private void themeChanged() {
        if (callbacks != null) {
            callbacks.onThemeChanged();
        }
    }

    private static TextView label(Context context, String text) {
        TextView label = new TextView(context);
        label.setText(text);
        return label;
    }

    /** Two radio buttons, ids 1 and 2. */
    private static RadioGroup choice(Context context, String first, String second,
            RadioGroup.OnCheckedChangeListener listener) {
        RadioGroup group = new RadioGroup(context);
        group.setOrientation(RadioGroup.HORIZONTAL);
        String[] texts = {first, second};
        for (int i = 0; i < texts.length; i++) {
            RadioButton button = new RadioButton(context);
            // The listeners above decode ids 1 and 2 as the first and second button. Changing
            // these ids breaks those mappings.
            button.setId(i + 1);
            button.setText(texts[i]);
            group.addView(button);
        }
        group.setOnCheckedChangeListener(listener);
        return group;
    }

    private static LinearLayout.LayoutParams matchWidth() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** The key colour schemes, each shown in its light colour. */
    private static class KeyColorAdapter extends SelectableAdapter<ColorItem> {

        KeyColorAdapter(Context context, List<ColorItem> items) {
            super(context, items);
        }

        /**
         * Replaces the list and selects the first entry whose light, dark and base colours all
         * equal those of active. With no match, a null active or a null list, no entry is
         * highlighted.
         */
        void setItems(List<ColorItem> newItems, ColorItem active) {
            items = newItems;
            selectedPosition = RecyclerView.NO_POSITION;
            for (int i = 0; newItems != null && i < newItems.size(); i++) {
                ColorItem item = newItems.get(i);
                if (active != null && item.lightColor == active.lightColor && item.darkColor == active.darkColor
                        && item.backgroundColor == active.backgroundColor) {
                    selectedPosition = i;
                    break;
                }
            }
            notifyDataSetChanged();
        }

        @Override
        protected int getColor(ColorItem item) {
            // The swatch fill uses the light colour, and the check mark uses the base colour.
            return item.lightColor;
        }

        @Override
        protected int getCheckColor(ColorItem item) {
            return item.backgroundColor;
        }
    }
}
