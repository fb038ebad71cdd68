/*
 * Builds the keyboard app's profile screen: the user's name and photo, a journey-day counter, a
 * personal-dictionary count and three weekly charts. onCreateView binds every view field first,
 * then fills and themes them, so the other methods rely on those fields being set. The photo goes
 * in through the gallery or camera results or through setProfilePhoto, is written to profile.png
 * in the app's files directory, and is read back by showSavedPhoto the next time the view is
 * built. The charts are drawn lazily in onResume from daily counters, and the words-typed chart is
 * redrawn when today's count has changed since it was last drawn.
 */
package com.zenrelio.keyboard.app.main.store.profile;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.AppPreferences;
import com.zenrelio.keyboard.analytics.AnalyticsTracker;
import com.zenrelio.keyboard.api.CircularImageView;
import com.zenrelio.keyboard.app.main.MainActivity;
import com.zenrelio.keyboard.app.main.RoundedCornersFrameLayout;
import com.zenrelio.keyboard.app.main.SettingsFragment;
import com.zenrelio.keyboard.appthemes.AppThemeRepository;
import com.zenrelio.keyboard.appthemes.ThemeColors;
import com.zenrelio.keyboard.journey.JourneyActivity;
import com.zenrelio.keyboard.typing.skills.DailyCounters;
import com.zenrelio.keyboard.typing.skills.view.ChartView;
import com.zenrelio.keyboard.typing.skills.view.chart.model.ChartEntry;
import com.zenrelio.keyboard.usage.DailyUsageTracker;
import com.zenrelio.keyboard.utils.UiHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ProfileFragment extends SettingsFragment {

    private ImageView loginButton;
    private TextView loginButtonText;
    private ImageView backgroundProfile;
    private CircularImageView profileImage;
    private ImageView defaultImage;
    private TextView userName;
    private ImageView editIcon;
    private TextView userDescription;
    private TextView currentDay;
    private TextView dictionaryText;
    private ImageView sharedContentIcon;
    private ImageView wordsTypedTodayIcon;
    private ImageView typingSpeedIcon;
    private ChartView activityChart;
    private ChartView wordsTypedTodayChart;
    private ChartView typingSpeedChart;
    private ScrollView scrollView;
    /**
     * Set once the three charts have been drawn after the first scroll that reveals the
     * shared-content card, so later scroll events do not rebuild them.
     */
    private boolean chartsLoaded;
    /**
     * Today's words-typed count from the last time that chart was drawn; -1 means the chart has
     * not been drawn yet, and onResume then skips the change check.
     */
    private int lastWordsTypedCount = -1;

    /**
     * Holds the dictionary word count as LiveData so that any code sharing the same
     * activity-scoped instance can push a new count into this screen.
     */
    public static class WordNumberViewModel extends ViewModel {

        private final MutableLiveData<Integer> wordCount = new MutableLiveData<>();

        public void setWordCount(Integer item) {
            // setValue delivers the value synchronously to active observers, so this must be
            // called on the main thread.
            wordCount.setValue(item);
        }

        public LiveData<Integer> getWordCount() {
            return wordCount;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Notifies the listener inherited from SettingsFragment before any view exists.
        listener.onSettingChanged(true);

        // Scoped to the activity rather than the fragment, so the model outlives this fragment and
        // a count set elsewhere in the same activity reaches it.
        WordNumberViewModel model = ViewModelProviders.of(getActivity()).get(WordNumberViewModel.class);

        // Observing with the fragment as owner means updates arrive only while it is at least
        // started, which is after onCreateView has bound dictionaryText.
        model.getWordCount().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer n) {
                updateWordCount(n);
            }

            public void updateWordCount(Integer n) {
                dictionaryText.setText(String.valueOf(n));
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        AnalyticsTracker.getInstance().logEvent("main_app_profile", "open_profile", new String[]{"profile"});

        // Must run first: every later step in this method reads the fields it assigns.
        bindViews(view);
        userName.setText(AppPreferences.getInstance().getGoogleAccountName());
        showSavedPhoto();
        setupClickListeners();
        setupJourneyCard(view);
        setupDictionaryCard(view);
        applyTheme(view);
        return view;
    }

    public void applyTheme(View rootView) {
        // Colors are read once per call, so a theme change shows only when the view is rebuilt or
        // this is called again.
        ThemeColors colors = AppThemeRepository.getInstance().getCurrentTheme();

        // Apply the theme colors to the XML views

        rootView.setBackgroundColor(colors.backgroundColor);

        loginButtonText.setTextColor(colors.titleTextColor);

        rootView.findViewById(R.id.profile_info_card).setBackgroundColor(colors.cardBackgroundColor);

        userName.setTextColor(colors.headerTextColor);

        editIcon.setColorFilter(colors.titleTextColor);

        userDescription.setTextColor(colors.subtitleTextColor);

        rootView.findViewById(R.id.journey_card_container).setBackgroundColor(colors.cardBackgroundColor);

        ((ImageView) rootView.findViewById(R.id.icon_journey)).setColorFilter(colors.iconColor);

        ((TextView) rootView.findViewById(R.id.textView2)).setTextColor(colors.titleTextColor);
        ((TextView) rootView.findViewById(R.id.textView5)).setTextColor(colors.titleTextColor);

        // Badge backgrounds get both a plain color and a tint list, so a tinted background
        // drawable still shows the theme color.
        rootView.findViewById(R.id.journey_text_background).setBackgroundColor(colors.badgeBackgroundColor);
        androidx.core.view.ViewCompat.setBackgroundTintList(rootView.findViewById(R.id.journey_text_background), ColorStateList.valueOf(colors.badgeBackgroundColor));

        ((TextView) rootView.findViewById(R.id.reach_day)).setTextColor(colors.subtitleTextColor);
        ((TextView) rootView.findViewById(R.id.current_day)).setTextColor(colors.subtitleTextColor);

        rootView.findViewById(R.id.content_shared_today_container).setBackgroundColor(colors.cardBackgroundColor);

        ((ImageView) rootView.findViewById(R.id.icon_shared_content)).setColorFilter(colors.iconColor);

        ((TextView) rootView.findViewById(R.id.shared_content_card_title)).setTextColor(colors.titleTextColor);

        rootView.findViewById(R.id.words_typed_today_container).setBackgroundColor(colors.cardBackgroundColor);

        ((ImageView) rootView.findViewById(R.id.icon_words_typed_today)).setColorFilter(colors.iconColor);

        ((TextView) rootView.findViewById(R.id.words_typed_today_card_title)).setTextColor(colors.titleTextColor);

        rootView.findViewById(R.id.typing_speed_container).setBackgroundColor(colors.cardBackgroundColor);

        ((ImageView) rootView.findViewById(R.id.icon_typing_speed_content)).setColorFilter(colors.iconColor);

        ((TextView) rootView.findViewById(R.id.typing_speed_card_title)).setTextColor(colors.titleTextColor);

        rootView.findViewById(R.id.card_my_dictionary).setBackgroundColor(colors.cardBackgroundColor);

        ((ImageView) rootView.findViewById(R.id.icon_dictionary)).setColorFilter(colors.iconColor);

        ((TextView) rootView.findViewById(R.id.dictionary_card_title)).setTextColor(colors.titleTextColor);

        rootView.findViewById(R.id.textView9).setBackgroundColor(colors.badgeBackgroundColor);
        androidx.core.view.ViewCompat.setBackgroundTintList(rootView.findViewById(R.id.journey_text_background), ColorStateList.valueOf(colors.badgeBackgroundColor));

        rootView.findViewById(R.id.text_dictionary).setBackgroundColor(colors.badgeBackgroundColor);
        androidx.core.view.ViewCompat.setBackgroundTintList(rootView.findViewById(R.id.journey_text_background), ColorStateList.valueOf(colors.badgeBackgroundColor));

        ((TextView) rootView.findViewById(R.id.textView9)).setTextColor(colors.subtitleTextColor);
        ((TextView) rootView.findViewById(R.id.text_dictionary)).setTextColor(colors.subtitleTextColor);
    }

    @Override
    public void onResume() {

        super.onResume();

        // The activity is cast to MainActivity, so this screen assumes it is hosted there.
        if (getActivity() != null) {
            getActivity().setTitle(getString(R.string.bottom_navigation_icon_profile));
            ((MainActivity) getActivity()).hideEditText();
        }

        //Current Words Typed
        final Rect bounds = new Rect();
        Rect userVisibleHj = new Rect();
        final Rect userVisibleH = new Rect();
        scrollView.getHitRect(bounds);
        scrollView.getHitRect(userVisibleHj);
        scrollView.getHitRect(userVisibleH);

        // getLocalVisibleRect is true when any part of the icon is on screen. The check runs only
        // after the chart has been drawn once, and it redraws only if today's count (the last list
        // element) differs, e.g. from 120 to 135.
        if (wordsTypedTodayIcon.getLocalVisibleRect(userVisibleHj) && lastWordsTypedCount != -1) {

            DailyCounters counters = new DailyCounters();
            List<Integer> list = counters.getPrimaryWeek();

            if (list.get(list.size() - 1) != lastWordsTypedCount) {
                populateWordsTypedChart();
            }
        }

        //Handle Chart position and creation on drawing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and up the charts wait for a scroll that shows the shared-content icon.
            // Older versions have no OnScrollChangeListener, so they draw all three at once.
            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View view, int x, int y, int oldX, int oldY) {

                    if (sharedContentIcon.getLocalVisibleRect(bounds)) {
                        if (!chartsLoaded) {
                            populateActivityChart();
                            // The flag is set before the other two charts are drawn, so it is
                            // already true by the time they draw.
                            chartsLoaded = true;
                            populateWordsTypedChart();
                            populateTypingSpeedChart();
                        }
                    }
                }
            });

        } else {
            populateActivityChart();
            populateWordsTypedChart();
            populateTypingSpeedChart();
        }

        // Refreshes the count from preferences on every resume, independent of the LiveData path
        // set up in onCreate.
        dictionaryText.setText(String.valueOf(AppPreferences.getInstance().getPersonalDictCount()));

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 500 and 501 are the request codes this method expects for the gallery and camera. Both
        // log the same action, and neither branch checks resultCode, so the outcome depends only
        // on whether data is null.
        if (requestCode == 500) { /*Gallery call result*/
            AnalyticsTracker.getInstance().logAction("profile", "edit_profile_photo", (String) null);
            handleGalleryResult(data);
        } else if (requestCode == 501) { /*Camera call result*/
            AnalyticsTracker.getInstance().logAction("profile", "edit_profile_photo", (String) null);
            handleCameraResult(data);
        }
    }

    private void handleGalleryResult(Intent data) {
        if (data != null) {
            Uri selectedImage = data.getData();
            // Decodes at about 200 px per side to keep the profile bitmap small. An IOException is
            // printed, and the photo stays unchanged.
            try {
                setProfilePhoto(decodeScaledBitmap(getContext(), selectedImage, 200));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void handleCameraResult(Intent data) {
        if (data != null) {
            // Takes the bitmap from the result's "data" extra, which for an image-capture intent
            // is a small thumbnail rather than a full-size photo.
            Bitmap bmp = (Bitmap) data.getExtras().get("data");
            setProfilePhoto(bmp);
        }
    }

    /**
     * Makes two passes over the stream: the first reads only the dimensions, and the second
     * decodes with a sample size. The result is then rotated upright. Its longer side is not
     * guaranteed to be at most sideLength.
     */
    public Bitmap decodeScaledBitmap(Context context, Uri bitmapUri, int sideLength) throws IOException {
        // First decode with inJustDecodeBounds=true to check dimensions
        InputStream in = context.getContentResolver().openInputStream(bitmapUri);
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(in, null, options);
        in.close();

        int srcWidth;
        int srcHeight;
        // For 90 or 270 degrees, width and height are swapped so that they describe the image
        // after rotation.
        int angle = getImageRotation(context, bitmapUri);

        if (angle == 90 || angle == 270) {
            srcWidth = options.outHeight;
            srcHeight = options.outWidth;
        } else {
            srcWidth = options.outWidth;
            srcHeight = options.outHeight;
        }

        // Decode bitmap with inSampleSize set
        in = context.getContentResolver().openInputStream(bitmapUri);
        Bitmap resizedBitmap;

        if (srcWidth <= sideLength && srcHeight <= sideLength) {
            resizedBitmap = BitmapFactory.decodeStream(in);
        } else {
            float widthScale = srcWidth / (float) sideLength;
            float heightScale = srcHeight / (float) sideLength;
            // The larger ratio decides the subsampling. For 1000x800 with sideLength 200, the
            // scales are 5 and 4, so scale is 5.
            float scale = Math.max(widthScale, heightScale);

            options.inJustDecodeBounds = false;
            // Truncated to an int, and BitmapFactory rounds inSampleSize down to a power of two. A
            // scale of 5 becomes 4, so 1000x800 decodes to 250x200.
            options.inSampleSize = (int) scale;
            resizedBitmap = BitmapFactory.decodeStream(in, null, options);
        }
        in.close();

        // Rotate bitmap and resize if matrix.postRotate is called
        if (angle > 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            resizedBitmap = Bitmap.createBitmap(resizedBitmap, 0, 0, resizedBitmap.getWidth(), resizedBitmap
                            .getHeight(), matrix,
                    true);
        }
        return resizedBitmap;
    }

    /**
     * Reads the MediaStore ORIENTATION column for the URI. It returns 0 when the query yields no
     * cursor or any row count other than exactly one, for example with URIs that do not expose
     * that column.
     */
    public int getImageRotation(Context context, Uri imageUri) {
        String[] orientationColumn = {MediaStore.Images.Media.ORIENTATION};

        Cursor cur = context.getContentResolver().query(
                imageUri, orientationColumn, null, null, null);

        if (cur != null && cur.getCount() == 1) {
            cur.moveToFirst();
            return cur.getInt(0);
        }
        return 0;
    }

    private void bindViews(View view) {
        loginButton = (ImageView) view.findViewById(R.id.button_login);
        loginButtonText = (TextView) view.findViewById(R.id.text_button_login);
        backgroundProfile = (ImageView) view.findViewById(R.id.background_profile);
        profileImage = (CircularImageView) view.findViewById(R.id.profile_image);
        defaultImage = (ImageView) view.findViewById(R.id.default_image);
        userName = (TextView) view.findViewById(R.id.user_name);
        editIcon = (ImageView) view.findViewById(R.id.icon_edit);
        userDescription = (TextView) view.findViewById(R.id.user_description);
        currentDay = (TextView) view.findViewById(R.id.current_day);
        dictionaryText = (TextView) view.findViewById(R.id.text_dictionary);
        sharedContentIcon = (ImageView) view.findViewById(R.id.icon_shared_content);
        wordsTypedTodayIcon = (ImageView) view.findViewById(R.id.icon_words_typed_today);
        typingSpeedIcon = (ImageView) view.findViewById(R.id.icon_typing_speed_content);
        activityChart = (ChartView) view.findViewById(R.id.charView);
        wordsTypedTodayChart = (ChartView) view.findViewById(R.id.words_typed_today_chartview);
        typingSpeedChart = (ChartView) view.findViewById(R.id.typing_speed_charview);
        // Each cast assumes the matching view type in fragment_profile, and a mismatch throws
        // ClassCastException when the view is built.
        scrollView = (ScrollView) view.findViewById(R.id.scroll_view);
    }

    private void setupClickListeners() {
        userName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name and the edit icon both open the same account dialog.
                UiHelper.showAccountDialog((MainActivity) getActivity());
            }
        });
        editIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiHelper.showAccountDialog((MainActivity) getActivity());
            }
        });
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The boolean differs between the two images: false when a photo is showing and
                // true when the default image is. The dialog can therefore tell whether a saved
                // photo exists.
                UiHelper.showProfileDialog((MainActivity) getActivity(), ProfileFragment.this, false);
            }
        });
        defaultImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiHelper.showProfileDialog((MainActivity) getActivity(), ProfileFragment.this, true);
            }
        });
    }

    /** The photo kept in filesDir/profile.png, or the default image when there is none. */
    private void showSavedPhoto() {
        // Reads the same file name that saveProfilePhoto writes and removeProfilePhoto deletes.
        File photo = new File(getContext().getFilesDir(), "profile.png");
        if (photo.exists()) {
            profileImage.setImageBitmap(BitmapFactory.decodeFile(photo.getPath()));
        }
        profileImage.setVisibility(photo.exists() ? View.VISIBLE : View.GONE);
        defaultImage.setVisibility(photo.exists() ? View.GONE : View.VISIBLE);
    }

    /**
     * Undoes setProfilePhoto. It deletes the file, records the deletion in preferences and swaps
     * back to the default image. A missing file makes delete return false, and the views still
     * switch.
     */
    public void removeProfilePhoto() {

        File photo = new File(getContext().getFilesDir().getAbsoluteFile(), "profile.png");
        // The return value of delete is ignored, so the preference and views change even if the
        // file could not be removed.
        photo.delete();
        AppPreferences.getInstance().setProfileImageDeleted(true);
        defaultImage.setVisibility(View.VISIBLE);
        profileImage.setVisibility(View.GONE);
    }

    /**
     * Turns each daily usage count into a chart entry stamped with its day. The last entry is
     * today.
     */
    private void populateActivityChart() {
        DailyUsageTracker tracker = new DailyUsageTracker();
        List<Integer> usage = tracker.getWeekCounts();

        List<ChartEntry> entries = new ArrayList<>();
        for (Integer u : usage) {
            entries.add(new ChartEntry(u));
        }

        long todayDate = System.currentTimeMillis();
        // Subtracting the remainder of the epoch time modulo one day gives midnight UTC of the
        // current day, not local midnight.
        todayDate = todayDate - (todayDate % TimeUnit.DAYS.toMillis(1));

        for (int i = 0; i < entries.size(); i++) {
            // Entry i is placed size-1-i days before today. With seven entries, index 0 is six
            // days ago and index 6 is today.
            long l = todayDate - TimeUnit.DAYS.toMillis(entries.size() - 1 - i);
            entries.get(i).setTimestamp(l);
        }

        activityChart.setData(entries);
    }

    private void populateWordsTypedChart() {
        DailyCounters counters = new DailyCounters();

        List<Integer> usage = counters.getPrimaryWeek();

        List<ChartEntry> entries = new ArrayList<>();
        for (Integer u : usage) {
            entries.add(new ChartEntry(u));
        }

        long todayDate = System.currentTimeMillis();
        todayDate = todayDate - (todayDate % TimeUnit.DAYS.toMillis(1));

        for (int i = 0; i < entries.size(); i++) {
            long l = todayDate - TimeUnit.DAYS.toMillis(entries.size() - 1 - i);
            entries.get(i).setTimestamp(l);
        }

        wordsTypedTodayChart.setData(entries);

        // Remembers today's value so onResume can tell whether the chart is stale. This assumes
        // the list is not empty, because an empty week throws IndexOutOfBoundsException here.
        lastWordsTypedCount = usage.get(usage.size() - 1);
    }

    /**
     * Same day-stamping as the other charts, but fed by the secondary weekly series.
     */
    private void populateTypingSpeedChart() {
        DailyCounters counters = new DailyCounters();

        List<Integer> usage = counters.getSecondaryWeek();

        List<ChartEntry> entries = new ArrayList<>();
        for (Integer u : usage) {
            entries.add(new ChartEntry(u));
        }

        long todayDate = System.currentTimeMillis();
        todayDate = todayDate - (todayDate % TimeUnit.DAYS.toMillis(1));

        for (int i = 0; i < entries.size(); i++) {
            long l = todayDate - TimeUnit.DAYS.toMillis(entries.size() - 1 - i);
            entries.get(i).setTimestamp(l);
        }

        typingSpeedChart.setData(entries);
    }

    /**
     * Counts the text from 0 up to count over duration milliseconds. IllegalStateException thrown
     * while setting the text is swallowed, so a tick is skipped rather than the app failing.
     */
    private void animateCount(final TextView textView, int count, int duration) {
        ValueAnimator animator = ValueAnimator.ofInt(0, count);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                try {
                    textView.setText(animation.getAnimatedValue().toString());
                } catch (IllegalStateException ignored) {
                }
            }
        });
        animator.start();
    }

    private void setupJourneyCard(View view) {
        int journeyStartDay = AppPreferences.getInstance().getJourneyUnlockDay();

        // Animates the journey unlock day into the current-day label over 200 ms, each time the
        // view is built.
        animateCount(currentDay, journeyStartDay, 200);

        RoundedCornersFrameLayout journeyCard = (RoundedCornersFrameLayout) view.findViewById(R.id.journey_card_container);

        journeyCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launches JourneyActivity from the host activity. getActivity is not
                // null-checked, so a click after detach would throw.
                getActivity().startActivity(new Intent(getActivity(), JourneyActivity.class));
            }
        });
    }

    private void setupDictionaryCard(View view) {
        RoundedCornersFrameLayout journeyCard = (RoundedCornersFrameLayout) view.findViewById(R.id.card_my_dictionary);

        journeyCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).showFragmentNoBackStack(new com.android.inputmethod.latin.dictionary.DictionaryFragment(),
                        "fragment_dictionary");
            }
        });
    }

    /**
     * Shows the new bitmap at once, then persists it, and clears the deleted flag that
     * removeProfilePhoto sets. The bitmap must not be null, because saving calls compress on it.
     */
    public void setProfilePhoto(final Bitmap bitmap) {
        AppPreferences.getInstance().setProfileImageDeleted(false);
        profileImage.setImageBitmap(bitmap);
        profileImage.setVisibility(View.VISIBLE);
        defaultImage.setVisibility(View.GONE);
        saveProfilePhoto(bitmap);
    }

    private void saveProfilePhoto(final Bitmap bitmap) {
        // Write the image to internal storage after the current message is handled
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The fragment may have detached by the time the runnable runs. In that case photo
                // is null, the stream constructor throws, and the catch prints the exception.
                File photo = getContext() != null ? new File(getContext().getFilesDir(), "profile.png") : null;
                FileOutputStream stream;
                try {
                    stream = new FileOutputStream(photo);
                    // PNG is lossless, so the quality argument 100 has no effect. Each save
                    // overwrites the previous profile.png.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    stream.flush();
                    stream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Logs the edit and changes only the displayed name. Nothing here writes it to AppPreferences,
     * so onCreateView shows the stored account name again next time.
     */
    public void setUserName(String name) {
        AnalyticsTracker.getInstance().logAction("profile", "edit_profile_name", (String) null);
        userName.setText(name);
    }
}
