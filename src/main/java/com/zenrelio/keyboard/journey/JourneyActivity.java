/*
 * Shows the journey map as a Lottie animation and lets the user tap its clouds, one per day, to
 * read that day's task and follow its link. onResume works out how far the map is unlocked from
 * the stored current day, the unlock day and the day of year the unlock last changed.
 * loadAnimation then plays the animation up to that day's frame and hooks a position callback that
 * collects each cloud's point in view pixels. A touch is tested against those points, and a hit
 * shows a message bubble whose linked word runs handleDayAction. That action opens another screen
 * and, for some days, advances the stored progress and schedules alarms through DayAlarmScheduler.
 * An overlay and an edit text follow the keyboard session callbacks and are hidden again on tap.
 */
package com.zenrelio.keyboard.journey;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.OnCompositionLoadedListener;
import com.airbnb.lottie.value.LottieValueCallback;
import com.airbnb.lottie.model.KeyPath;
import com.zenrelio.keyboard.LocaleHelper;
import com.zenrelio.keyboard.AppPreferences;
import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.analytics.AnalyticsTracker;
import com.zenrelio.keyboard.api.CustomEditText;
import com.zenrelio.keyboard.app.customkeyboard.CustomActivity;
import com.zenrelio.keyboard.app.main.MainActivity;
import com.zenrelio.keyboard.app.main.settings.SettingsActivity;
import com.zenrelio.keyboard.inputmethod.RedrawInputMethodService;
import com.zenrelio.keyboard.sync.CloudSync;
import com.zenrelio.keyboard.themes.custom.CustomThemeManager;
import com.zenrelio.keyboard.utils.SdkCompat;
import com.zenrelio.keyboard.utils.UiHelper;
import com.zenrelio.keyboard.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class JourneyActivity extends AppCompatActivity implements View.OnTouchListener, RedrawInputMethodService.SessionListener {

    /**
     * Last day marked completed, loaded from preferences in onResume.
     */
    int currentDay;
    /**
     * Day the map is unlocked up to; after the animation loads it is one above the stored unlock
     * day, and showCloudMessage compares one-based cloud numbers against it.
     */
    int unlockedDay;
    private RelativeLayout rootLayout;
    private FrameLayout dialogContainer;
    private LottieAnimationView animationRoot;
    private ArrayList<CloudPosition> cloudPositions;
    private View overlay;
    private CustomEditText editText;
    private Toolbar toolbar;
    private int unlockFrameStart;
    /**
     * Last frame the animation plays to, so the map stops at the reached day.
     */
    private int unlockFrameEnd;
    private boolean fromNotification;
    /**
     * With these two constants each day spans 2 * dayStep = 4 frames, after an offset of dayStep.
     */
    private final int initialDay = 0;
    private final int dayStep = 2;
    /**
     * Set on touch down and cleared on any move, so only a touch that stays still becomes a click.
     */
    private boolean tapPending;
    private float editTextOffset;
    /**
     * Delay and duration in milliseconds of the edit text slide; their sum also times when it is
     * hidden.
     */
    private int animationDelay = 50;
    private int animationDuration = 450;
    private boolean keyboardShown;
    private boolean overlayShown;
    /**
     * Keys and file name of the shared preferences that hold the language chosen in the app.
     */
    private String LAN_PREFS_KEY = "Language";
    private String COUNTRY_PREFS_KEY = "Country";
    private String prefsName = "CommonPrefs";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_journey);
        // Applies the saved language to the base context's resources, which affects strings looked
        // up after this point.
        applySavedLocale();
        SdkCompat.setStatusBarColor(getWindow(), ViewUtils.getColor(this, R.color.colorPrimaryDark));

        // Read so that back goes to the main screen instead of the default behaviour when the
        // screen was opened from a notification.
        fromNotification = getIntent().hasExtra("from_notification");

        bindViews();

        resetOverlay();

        // Registers for keyboard session start and end, which show and hide the overlay.
        RedrawInputMethodService.registerSessionListener(this);

        setupToolbar();

        setupHelpButton();

        syncCloud();

        AnalyticsTracker.getInstance().logEvent("main_app_journey", "open_journey", new String[]{"journey"});
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Drops any bubble left over from before the activity was paused.
        dialogContainer.removeAllViews();

        currentDay = AppPreferences.getInstance().getJourneyCurrentDay();
        unlockedDay = AppPreferences.getInstance().getJourneyUnlockDay();

        int lastUnlockedDayOfYear = AppPreferences.getInstance().getJourneyCompletedDayOfYear();
        int now = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);

        // The unlock moves only once per calendar day. On the first resume of a new day of year,
        // the day after the current one is unlocked and the date is saved: current day 3 opened on
        // a new day gives unlock day 4. Later resumes that day keep the stored unlock day.
        if (lastUnlockedDayOfYear != now) {
            unlockedDay = currentDay + 1;
            AppPreferences.getInstance().setJourneyUnlockDay(unlockedDay);
            AppPreferences.getInstance().setJourneyCompletedDayOfYear(now);
        }
        // Reloads the animation on every resume so the map reflects the values just computed.
        loadAnimation();

    }

    private void bindViews() {
        rootLayout = findViewById(R.id.root_layout);
        dialogContainer = findViewById(R.id.dialog_container);
        toolbar = findViewById(R.id.toolbar);
        editText = findViewById(R.id.edit_text);
        overlay = findViewById(R.id.overlay);
        animationRoot = findViewById(R.id.caca);
    }

    /**
     * Hides the overlay and the edit text and attaches the tap listener that closes the keyboard;
     * overlayShown is reset so the next session start shows the overlay again.
     */
    public void resetOverlay() {
        overlayShown = false;
        if (overlay != null) {
            overlay.setVisibility(View.GONE);
            overlay.setOnClickListener(overlayClickListener);
            editText.setVisibility(View.GONE);
        }
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable drawable = getResources().getDrawable(R.drawable.ic_arrow_back);
        drawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void setupHelpButton() {
        AlphaImageView helpButton = findViewById(R.id.help_button);
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.getInstance().logEvent("main_app_journey", "open_journey_help");

                UiHelper.showPromptDialog(JourneyActivity.this);
            }
        });
    }

    private void loadAnimation() {

        unlockFrameStart = initialDay + dayStep + 2 * dayStep * unlockedDay;

        // End frame follows 2 + 4 * (unlockedDay - 1): unlock day 3 gives 2 + 4 * 2 = 10, and
        // unlock day 1 gives 2. When the current day equals the unlocked day, the animation plays
        // two frames further, to 12 in that example.
        if (unlockedDay == 1) {
            unlockFrameEnd = initialDay + dayStep;
        } else {
            unlockFrameEnd = initialDay + dayStep + 2 * dayStep * (unlockedDay - 1);
        }
        if (currentDay == unlockedDay) {
            unlockFrameEnd = unlockFrameEnd + 2;
        }

        // Touches on the animation go to onTouch, which finds the tapped cloud.
        animationRoot.setOnTouchListener(this);

        // Loading is asynchronous; the frame range and the path callbacks can only be set once the
        // composition is ready in this listener.
        LottieComposition.Factory.fromAssetFileName(JourneyActivity.this, "zenrelio_journey.json", new OnCompositionLoadedListener() {
            @Override
            public void onCompositionLoaded(LottieComposition composition) {
                animationRoot.setComposition(composition);

                // Plays from the start up to the frame of the reached day and stops there.
                animationRoot.setMinAndMaxFrame(0, unlockFrameEnd);

                animationRoot.playAnimation();

                String polyStarPath = "Polystar Path";
                // Hooks every shape named Polystar Path so that its position is reported to
                // pointCallback while frames are drawn; those points become the cloud hit targets.
                bindPathCallback(polyStarPath);
                // Lottie may call this twice for one load (a listener added to a task whose result is set but not yet
                // delivered is called at once and again on delivery): count from the saved day, not up
                unlockedDay = AppPreferences.getInstance().getJourneyUnlockDay() + 1;

            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The activity may be reused for a new intent, so the flag is read again from that intent.
        fromNotification = intent.hasExtra("from_notification");
    }

    @Override
    public void onBackPressed() {
        // When opened from a notification, back starts the main screen and closes this one instead
        // of taking the default back step.
        if (fromNotification) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 90 is the one handleDayAction uses for the custom keyboard screen; after it
        // returns OK, the soft input is toggled 300 ms later.
        if (requestCode == 90 && resultCode == RESULT_OK) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    InputMethodManager imagr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imagr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);        // show and hide the keyboard
                }
            }, 300);
        }
    }

    /**
     * Slides the edit text away, removes its focus and asks the input method to hide, using the
     * root window's token.
     */
    public void hideKeyboard() {
        keyboardShown = false;
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (editText != null) {
            animateEditTextUp();
            editText.clearFocus();
            inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);
        }
    }

    private void animateEditTextUp() {
        // Moves up by its height, plus a fifth of it, plus its height again: a 100 px field moves
        // 100 + 20 + 100 = 220 px upward. The fifth uses integer division.
        editTextOffset = editText.getHeight() + editText.getHeight() / 5;
        editText
                .animate()
                .setStartDelay(animationDelay)
                .setDuration(animationDuration)
                .setInterpolator(new OvershootInterpolator(1.2f))
                .translationYBy(-(editTextOffset + editText.getHeight()));

        // Hidden once the slide is over, at animationDelay + animationDuration = 500 ms with the
        // defaults.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                editText.setVisibility(View.GONE);
            }
        }, (animationDelay + animationDuration));
    }

    @Override
    public boolean onSessionStart() {
        // overlayShown keeps repeated session starts from acting twice.
        if (overlay != null && !overlayShown) {
            overlayShown = true;
            overlay.setVisibility(View.VISIBLE);
        }
        return false;
    }

    @Override
    public boolean onSessionEnd() {
        // Hides the overlay only if it was shown, and slides the edit text away with it.
        if (overlay != null && overlayShown) {
            overlayShown = false;
            overlay.setVisibility(View.GONE);
            animateEditTextUp();
        }
        return true;
    }

    public boolean onClose() {
        finish();
        return true;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.setLocale(newBase));
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // The action is masked so that pointer index bits of multi-touch events do not change the
        // action type.
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_UP:
                // Hit testing runs on every touch up, even after a move; only the click itself
                // depends on tapPending.
                handleTouchTap(motionEvent);
                if (tapPending) {
                    animationRoot.performClick();
                }
                break;

            case MotionEvent.ACTION_DOWN:
                tapPending = true;
                break;

            case MotionEvent.ACTION_MOVE:
                tapPending = false;
                break;
        }
        rootLayout.invalidate();
        // Returning true takes the down event, which is what lets the later move and up events of
        // the gesture arrive here.
        return true;
    }

    public void applySavedLocale() {
        final String defaultLanguage = Locale.getDefault().getLanguage();
        final SharedPreferences prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
        String languageCode = prefs.getString(LAN_PREFS_KEY, "");
        String countryCode = prefs.getString(COUNTRY_PREFS_KEY, "");

        // Changes the locale only when a language was saved and it differs from the current
        // default language; the saved country, possibly empty, goes with it.
        if (!languageCode.isEmpty()) {
            if (!defaultLanguage.equals(languageCode)) {
                setLocale(languageCode, countryCode);
            }
        }
    }

    public void setLocale(String lang, String country) {

        // Sets both the JVM default locale and the base context's resource configuration, so later
        // resource lookups use it.
        Locale locale = new Locale(lang, country);
        Locale.setDefault(locale);
        Configuration config = getBaseContext().getResources().getConfiguration();
        config.locale = locale;
        getBaseContext().
                getResources().
                updateConfiguration(
                        config, getBaseContext().
                                getResources().getDisplayMetrics()
                );

    }

    private void handleTouchTap(MotionEvent motionEvent) {
        // The hit area reaches 30 dp from a cloud point in each direction, converted to pixels for
        // this screen: 90 px on a display with density 3.0.
        int cloudDetectRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                30,
                getResources().getDisplayMetrics()
        );

        // Any bubble already shown is removed first, so a tap outside every cloud just closes it.
        dialogContainer.removeAllViews();

        // Before the animation has reported its points, there is nothing to hit.
        if (cloudPositions == null)
            return;

        // The first cloud in list order whose square contains the touch wins; its index is the day
        // index used for texts and actions.
        for (int i = 0; i < cloudPositions.size(); i++) {
            if (motionEvent.getX() <= cloudPositions.get(i).position.x + cloudDetectRadius &&
                    motionEvent.getX() >= cloudPositions.get(i).position.x - cloudDetectRadius &&
                    motionEvent.getY() <= cloudPositions.get(i).position.y + cloudDetectRadius &&
                    motionEvent.getY() >= cloudPositions.get(i).position.y - cloudDetectRadius) {

                showCloudMessage(i, motionEvent.getX(), motionEvent.getY());

                return;
            }
        }
    }

    // Records each path point of the animation, mapped to view coordinates
    LottieValueCallback<PointF> pointCallback = new LottieValueCallback<PointF>() {
        @Override
        public PointF getValue(com.airbnb.lottie.value.LottieFrameInfo<PointF> frameInfo) {
            // Adds a point only while fewer than 17 are stored, in the order the callback is
            // called; once the list is full, later frames leave it unchanged.
            if (cloudPositions == null || cloudPositions.size() < 17) {
                cloudPositions.add(new CloudPosition());

                Rect contentBounds = animationRoot.getComposition().getBounds();

                // The composition's right and bottom bounds serve as its width and height.
                float animationWidth = contentBounds.right;
                float animationHeight = contentBounds.bottom;

                cloudPositions.get(cloudPositions.size() - 1).position = new PointF();

                // Shape positions are taken as offsets from the composition's centre and scaled to
                // the view: x_view = viewWidth * (width / 2 + x) / width. With width 1000, a 500
                // px view and x = -250, that gives 500 * 250 / 1000 = 125 px.
                cloudPositions.get(cloudPositions.size() - 1).position.x += (animationRoot.getWidth()) * (animationWidth / 2 + frameInfo.getStartValue().x) / animationWidth;
                cloudPositions.get(cloudPositions.size() - 1).position.y += (animationRoot.getHeight()) * (animationHeight / 2 + frameInfo.getStartValue().y) / animationHeight;

            }
            // Returns the original value, so the animation is drawn unchanged.
            return frameInfo.getStartValue();
        }
    };

    private void showCloudMessage(int position, float posX, float posY) {

        TextView msg = (TextView) LayoutInflater.from(JourneyActivity.this).inflate(R.layout.journey_cloud_message, null);

        msg.setClickable(true);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Texts for the cloud index come from two parallel arrays: the day description and the
        // word in it that becomes a link. Both arrays are recycled right after reading.
        TypedArray dayDescription = getResources().obtainTypedArray(R.array.journey_days);
        TypedArray linkedEntry = getResources().obtainTypedArray(R.array.journey_days_linked_words);

        String description = dayDescription.getString(position);
        String linked = linkedEntry.getString(position);
        dayDescription.recycle();
        linkedEntry.recycle();

        int oneBasedIndex = position + 1;

        // unlockedDay is one above the saved unlock day, so a saved 4 gives 5. Clouds 1 to 4 then
        // show their day text and link, cloud 5 shows a waiting message, and clouds after it ask
        // to complete the earlier days.
        if (oneBasedIndex < unlockedDay) {
            String day = getString(R.string.day, oneBasedIndex);
            String text = day + "\n" + description;

            linkDayText(text, linked, msg, position);

            // The last cloud, index 16, opens the prize dialog and returns before the bubble is
            // added to the container.
            if (position == 16) {
                AnalyticsTracker.getInstance().logEvent("main_app_journey", "open_claim_prize");

                // Open claim prize dialog
                UiHelper.showNoticeDialog(this);
                return;
            }

        } else if (oneBasedIndex == unlockedDay) {
            // For the next cloud, a position equal to the current day (current day 4, cloud index
            // 4) picks the after-midnight text; any other position picks the text asking to
            // complete the previous day.
            if (position == currentDay) {
                msg.setText(getString(R.string.journey_after_midnight_text));
                msg.setTextColor(ContextCompat.getColor(this, R.color.text_dark_grey));
            } else {
                msg.setText(getString(R.string.journey_complete_previous_text));
                msg.setTextColor(ContextCompat.getColor(this, R.color.text_dark_grey));
            }


        } else {
            msg.setText(getString(R.string.journey_complete_previous_text));
            msg.setTextColor(ContextCompat.getColor(this, R.color.text_dark_grey));
        }


        // The bubble is first added at the touch height so that it can be measured.
        layoutParams.topMargin = (int) (posY);
        dialogContainer.addView(msg, layoutParams);

        // Measured at the container's full width with free height, then moved up by that height so
        // its bottom sits at the touch point.
        msg.measure(View.MeasureSpec.makeMeasureSpec(dialogContainer.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        layoutParams.topMargin = (int) (posY - msg.getMeasuredHeight());


        // On the right half of the view the bubble aligns to the end, with a right margin up to
        // the touch. On the left half it aligns to the start, with a left margin from the touch.
        if (animationRoot.getWidth() / 2 < posX) {
            layoutParams.rightMargin = (int) (animationRoot.getWidth() - posX);
            FrameLayout.LayoutParams elementLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            elementLayoutParams.gravity = Gravity.END;
            msg.setLayoutParams(elementLayoutParams);
        } else {
            layoutParams.leftMargin = (int) posX;
            FrameLayout.LayoutParams elementLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            elementLayoutParams.gravity = Gravity.START;
            msg.setLayoutParams(elementLayoutParams);
        }
        // The margins go to the container, which moves as a whole; the bubble's own parameters
        // only set its gravity inside it.
        dialogContainer.setLayoutParams(layoutParams);
    }

    private void syncCloud() {
        CloudSync.getInstance().restoreRefreshButton();
    }

    /**
     * day is the zero-based cloud index; indexes without a case do nothing.
     */
    private void handleDayAction(int day) {
        InputMethodManager imagr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        switch (day) {
            case 0:
                Intent goToTrendingThemes = new Intent(JourneyActivity.this, MainActivity.class);
                goToTrendingThemes.putExtra("journey_activity", true);
                goToTrendingThemes.putExtra("extra_go_to_trending_themes", true);
                startActivity(goToTrendingThemes);
                break;
            case 2:
                Intent goToRateUs = new Intent(JourneyActivity.this, SettingsActivity.class);
                goToRateUs.putExtra("extra_go_to_rate_us", true);
                startActivity(goToRateUs);
                break;
            case 3:
                // Start promotion screen
                if (AppPreferences.getInstance().getJourneyCurrentDay() == 3 &&
                        AppPreferences.getInstance().getJourneyUnlockDay() == 4) {

                    // Progress advances only when the stored state is exactly current 3 and unlock
                    // 4, so repeat taps or later states change nothing. Day 4 is then marked done,
                    // the unlock of day 5 is set for just before midnight, and a notification is
                    // shown.
                    DayAlarmScheduler dayAlarmScheduler = new DayAlarmScheduler();

                    dayAlarmScheduler.markDayCompleted(4);

                    dayAlarmScheduler.scheduleMidnightUnlock(this, 5);

                    UiHelper.showJourneyNotification(this, getString(R.string.journey_day_4_title), getString(R.string.journey_day_4_text));
                }
                // The promo screen opens whether or not progress advanced.
                Intent goToCafePromoActivity = new Intent(JourneyActivity.this, MainActivity.class);
                goToCafePromoActivity.putExtra("extra_go_to_promo", true);
                goToCafePromoActivity.putExtra("journey_activity", true);
                startActivity(goToCafePromoActivity);
                break;
            case 4:
                Intent goToIdiomsActivity = new Intent(JourneyActivity.this, MainActivity.class);
                goToIdiomsActivity.putExtra("journey_activity", true);
                goToIdiomsActivity.putExtra("extra_go_to_idioms", true);
                startActivity(goToIdiomsActivity);
                break;
            case 5:

                // The custom keyboard screen is started with request code 90 from the runnable
                // passed here, and onActivityResult waits for that code.
                CustomThemeManager.getInstance().runAndReset(
                        new Runnable() {
                            @Override
                            public void run() {
                                // Start Custom Activity
                                JourneyActivity.this.startActivityForResult(new Intent(JourneyActivity.this, CustomActivity.class), 90);
                            }
                        }
                );

                break;
            case 7:
                Intent goToDictionaryActivity = new Intent(JourneyActivity.this, MainActivity.class);
                goToDictionaryActivity.putExtra("journey_activity", true);
                goToDictionaryActivity.putExtra("extra_go_to_dictionary", true);
                startActivity(goToDictionaryActivity);
                break;
            case 10:
                Uri uri;
                uri = Uri.parse("market://details?id=com.example.partnerapp");
                Intent playStoreIntent = new Intent(Intent.ACTION_VIEW, uri);

                // Same guarded step as for index 3, written out inline. It stores, logs and syncs
                // day 11, then queues a congratulation one minute later that names day 12 as next.
                // The store page opens either way.
                if (AppPreferences.getInstance().getJourneyCurrentDay() == 10 &&
                        AppPreferences.getInstance().getJourneyUnlockDay() == 11) {

                    AppPreferences.getInstance().setJourneyCurrentDay(11);
                    AnalyticsTracker.getInstance().logJourneyDay(String.valueOf(11));
                    CloudSync.getInstance().saveCompletedDay(11);
                    DayAlarmScheduler dayAlarmScheduler = new DayAlarmScheduler();
                    dayAlarmScheduler.scheduleCongratsAlarm(this, getString(R.string.journey_day_11_title), getString(R.string.journey_day_11_text), 12);
                }
                startActivity(playStoreIntent);
                break;
            case 11:
                // Guarded step for day 12, following the same pattern, with 13 named as next.
                if (AppPreferences.getInstance().getJourneyCurrentDay() == 11 &&
                        AppPreferences.getInstance().getJourneyUnlockDay() == 12) {

                    AppPreferences.getInstance().setJourneyCurrentDay(12);
                    AnalyticsTracker.getInstance().logJourneyDay(String.valueOf(12));
                    CloudSync.getInstance().saveCompletedDay(12);
                    DayAlarmScheduler dayAlarmScheduler = new DayAlarmScheduler();
                    dayAlarmScheduler.scheduleCongratsAlarm(this, getString(R.string.journey_day_12_title), getString(R.string.journey_day_12_text), 13);
                }
                uri = Uri.parse("http://instagram.com/_u/examplekeys");
                Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
                likeIng.setPackage("com.instagram.android");
                // Tries the app first; if no activity handles that package, the web address opens
                // in whatever handles it.
                try {
                    startActivity(likeIng);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/examplekeys")));
                }
                break;
            case 12:
                Intent goToEmojiSuggestions = new Intent(JourneyActivity.this, SettingsActivity.class);
                goToEmojiSuggestions.putExtra("extra_go_to_emojis_suggestion", true);
                startActivity(goToEmojiSuggestions);
                break;
            case 13:
                Intent goToShareUs = new Intent(JourneyActivity.this, SettingsActivity.class);
                goToShareUs.putExtra("extra_go_to_share_us", true);
                startActivity(goToShareUs);
                break;
            case 14:
                Intent goToTrendingStickers = new Intent(JourneyActivity.this, MainActivity.class);
                goToTrendingStickers.putExtra("extra_go_to_trending_stickers", true);
                goToTrendingStickers.putExtra("journey_activity", true);
                startActivity(goToTrendingStickers);
                break;
            case 15:
                // Guarded step for day 16, queuing a congratulation that names 17 as next; the web
                // page opens either way.
                if (AppPreferences.getInstance().getJourneyCurrentDay() == 15 &&
                        AppPreferences.getInstance().getJourneyUnlockDay() == 16) {

                    AppPreferences.getInstance().setJourneyCurrentDay(16);
                    AnalyticsTracker.getInstance().logJourneyDay(String.valueOf(16));
                    CloudSync.getInstance().saveCompletedDay(16);

                    DayAlarmScheduler dayAlarmScheduler = new DayAlarmScheduler();
                    dayAlarmScheduler.scheduleCongratsAlarm(this, getString(R.string.journey_day_16_title), getString(R.string.journey_day_16_text), 17);
                }
                Intent goToZenrelioWeb = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://www.journey-site.example/"));
                startActivity(goToZenrelioWeb);
                break;
            default:
                break;
        }
    }

    private void linkDayText(String text, String linked, TextView messageTextview, final int day) {
        // The link covers the first occurrence of linked in the full text, day prefix included.
        int startIndex = text.indexOf(linked);
        int endIndex = startIndex + linked.length();

        // Tapping the linked word runs the day's action. The span's own underline is turned off,
        // and the UnderlineSpan added below draws it instead.
        ClickableSpan clickableSpan = new ClickableSpan() {

            @Override
            public void onClick(View view) {
                handleDayAction(day);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };

        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(clickableSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new UnderlineSpan(), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageTextview.setText(spannableString);
        messageTextview.setTextColor(ContextCompat.getColor(this, R.color.black_color));
        // LinkMovementMethod is what delivers taps to the clickable span; the transparent
        // highlight hides the selection colour when the word is tapped.
        messageTextview.setMovementMethod(LinkMovementMethod.getInstance());
        messageTextview.setLinkTextColor(getResources().getColor(R.color.tt_red_color_v2));
        messageTextview.setHighlightColor(Color.TRANSPARENT);
    }

    private View.OnClickListener overlayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Tapping the overlay closes the keyboard and hides the overlay.
            hideKeyboard();
            overlay.setVisibility(View.GONE);
        }
    };

    private void bindPathCallback(String name) {
        KeyPath keyPath;
        // The ** wildcard matches an element with this name at any depth of the animation.
        keyPath = new KeyPath("**", name);

        List<KeyPath> result = animationRoot.resolveKeyPath(keyPath);
        // Runs only while no points are stored, so later reloads keep the collected points and
        // register nothing. Otherwise it starts a new empty list and adds pointCallback on the
        // position of each match.
        if (cloudPositions == null || cloudPositions.size() == 0) {
            for (KeyPath kPath : result) {
                cloudPositions = new ArrayList<>();
                animationRoot.addValueCallback(kPath, LottieProperty.POSITION, pointCallback);
            }
        }
    }

}
