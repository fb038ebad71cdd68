/*
 * Shows a voice input panel whose microphone button starts and stops a SpeechInput and commits
 * recognised text through the KeyboardActionListener from setKeyboardActionListener, which also
 * receives the delete button's press and release. The SettingChangeListener callbacks hand their
 * view work to mainHandler, where the two background rings pulse with the reported level while
 * listening and are reset and hidden on close. The panel takes its height from AppPreferences
 * after inflation and whenever it becomes visible. The abc button leaves voice typing through the
 * objects given to setRedrawService and setListener.
 */
package com.zenrelio.keyboard.inputmethod.views.main;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.android.inputmethod.keyboard.KeyboardActionListener;
import com.android.inputmethod.latin.utils.r;
import com.zenrelio.keyboard.AppPreferences;
import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.app.main.permissions.dialog.SetupRecordAudioActivity;
import com.zenrelio.keyboard.inputmethod.RedrawInputMethodService;
import com.zenrelio.keyboard.inputmethod.listeners.AppendLinkListener;
import com.zenrelio.keyboard.inputmethod.listeners.SettingChangeListener;
import com.zenrelio.keyboard.language.LanguageManager;
import com.zenrelio.keyboard.speech.SpeechInput;
import com.zenrelio.keyboard.themes.KeyboardThemeResources;

public class VoiceTypingView extends RelativeLayout implements View.OnClickListener, SettingChangeListener {
    /**
     * Value passed to onValueSelected that triggers the microphone permission check; any other
     * value only clears recording.
     */
    private static final int CLOSE = 9;

    private ImageView voiceTypingButton, deleteButton, languageSettingsButton, backgroundMedium, backgroundLarge, abcKeyboardButton;
    private TextView speakText;
    /**
     * Set by showActiveState and cleared by showDefaultState; while it is false, onScaleChanged
     * drops every level report, so the rings stay still.
     */
    private boolean listening;
    private float scale = 1;
    private Context context;
    private KeyboardActionListener actionListener = KeyboardActionListener.a;
    private View bottomBarBackground;
    private KeyTouchListener touchListener;
    /**
     * Decides whether the next microphone tap starts or stops; onClose and onValueSelected also
     * clear it, so a session ended from the speech side starts fresh on the next tap.
     */
    private boolean recording = false;
    private SpeechInput si;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private RedrawInputMethodService redrawService;
    private AppendLinkListener appendLinkListener;
    public int keyboardHeight;

    public VoiceTypingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.zenrelio_voice_typing, this);

        touchListener = new KeyTouchListener();

        voiceTypingButton = this.findViewById(R.id.voice_typing_btn);
        languageSettingsButton = findViewById(R.id.language_settings);
        deleteButton = this.findViewById(R.id.delete_btn);
        backgroundMedium = this.findViewById(R.id.voice_typing_background_medium);
        backgroundLarge = this.findViewById(R.id.voice_typing_background_large);
        abcKeyboardButton = this.findViewById(R.id.abc_keyboard);
        speakText = findViewById(R.id.text_speak);
        bottomBarBackground = findViewById(R.id.bottom_bar_background);

        backgroundMedium.animate().scaleX(scale).scaleY(scale).start();
        backgroundLarge.animate().scaleX(scale).scaleY(scale).start();

        // The delete button uses a touch listener rather than a click, so press and release reach
        // the action listener as separate calls.
        deleteButton.setOnTouchListener(touchListener);
        languageSettingsButton.setOnClickListener(v -> onSettingsClick(v));
        abcKeyboardButton.setOnClickListener(v-> onAbcKeyClick(v));

        voiceTypingButton.setOnClickListener(v -> onVoiceButtonClick(v));
    }

    private void onSettingsClick(View v) {
        openVoiceSearchSettings();
    }

    private void onAbcKeyClick(View v) {
        if (appendLinkListener != null) {
            backgroundMedium.animate().scaleX(scale).scaleY(scale).start();
            backgroundLarge.animate().scaleX(scale).scaleY(scale).start();
            speakText.setVisibility(View.INVISIBLE);
            // new Handler() binds to the calling thread's looper, here the main thread that
            // delivers clicks, and stopVoiceTyping runs 195 ms later.
            new Handler().postDelayed(()-> stopVoiceTyping(), 195);
        }
    }

    private void stopVoiceTyping() {
        // The click path checks only appendLinkListener, so setRedrawService must have been called
        // before the abc button is used; onAppendStarted runs between the strip's k() and the
        // holder's d().
        redrawService.getKeyboardHolder().getStateController().i = false;
        redrawService.getKeyboardHolder().getSuggestionStripView().k();
        appendLinkListener.onAppendStarted();
        redrawService.getKeyboardHolder().d();
    }

    private void onVoiceButtonClick(View view) {
        if (!recording) {
            si = new SpeechInput(this);
            // The first two characters of the selected language id go to setLanguage, e.g. an id
            // of "en_US" gives "en"; an id shorter than two characters makes substring throw
            // StringIndexOutOfBoundsException.
            si.setLanguage(LanguageManager.getInstance().getSelectedLanguage().getId().substring(0, 2));
            recording = true;
            si.start();
        } else {
            recording = false;
            // si is always set here, because recording only becomes true in the branch above,
            // after si has been assigned.
            si.stop();
        }
    }

    @Override
    public void onCancel() {
        mainHandler.post(()-> showActiveState());
    }

    private void showActiveState() {
        voiceTypingButton.setImageResource(R.drawable.icon_voice_typing_active);
        listening = true;
    }

    @Override
    public void onClose() {
        mainHandler.post(()-> showDefaultState());
    }

    /**
     * Undoes every active-state change: both rings go back to scale 1 and are hidden, the default
     * icon returns, and both flags are cleared.
     */
    private void showDefaultState() {
        backgroundMedium.animate().scaleX(scale).scaleY(scale).start();
        backgroundLarge.animate().scaleX(scale).scaleY(scale).start();
        voiceTypingButton.setImageResource(R.drawable.icon_voice_typing_default);
        listening = false;
        recording = false;
        backgroundMedium.setVisibility(View.GONE);
        backgroundLarge.setVisibility(View.GONE);
    }

    @Override
    public void onScaleChanged(float scaleLevel) {
        // Negative levels, and reports that arrive outside a listening session, are ignored before
        // anything is posted.
        if (listening && scaleLevel >= 0) {
            mainHandler.post(()-> updateVolumeLevel(scaleLevel));
        }
    }

    private void updateVolumeLevel(float scaleCorrection) {
        float correction = 0.75f;
        float sens = 40.0f;

        // Maps the reported level to a ring scale of level / 40 + 0.75, e.g. 0 gives 0.75, 10
        // gives 1.0 and 20 gives 1.25; the scale has no upper cap.
        float scaleLevel = scaleCorrection / sens + correction;

        backgroundMedium.setScaleX(scaleLevel);
        backgroundMedium.setScaleY(scaleLevel);
        backgroundLarge.setScaleX(scaleLevel);
        backgroundLarge.setScaleY(scaleLevel);
        backgroundLarge.setVisibility(View.VISIBLE);
        backgroundMedium.setVisibility(View.VISIBLE);
    }

    private void commitText(String text) {
        actionListener.a(text);
    }

    @Override
    public void onTextSelected(String recognizedText) {
        mainHandler.post(()-> commitText(recognizedText));
    }

    @Override
    public void onValueSelected(int value) {
        // Clears recording for every value, so the next microphone tap builds a new SpeechInput
        // instead of stopping.
        recording = false;
        if (value == CLOSE) {
            mainHandler.post(()-> requestAudioPermission());
        }
    }

    private void requestAudioPermission() {
        // The setup activity opens only when RECORD_AUDIO is not yet granted; with the permission
        // already granted nothing happens.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            openPermissionActivity();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        updateLayoutHeight();
    }

    private void updateLayoutHeight() {
        Resources res = getContext().getResources();
        int suggestionHeight = res.getDimensionPixelSize(R.dimen.config_suggestions_strip_height);
        // Height starts from the screen keyboard height, and a numbers row replaces it with the
        // total height; only without a numbers row do arrow keys add their row, e.g. 600 px plus a
        // 40 px arrow row gives 640.
        keyboardHeight = AppPreferences.getInstance().getScreenKeyboardHeight();

        if (AppPreferences.getInstance().isNumbersRowEnabled()) {
            keyboardHeight = AppPreferences.getInstance().getTotalKeyboardHeight();
        }

        if (!AppPreferences.getInstance().isNumbersRowEnabled() && AppPreferences.getInstance().isArrowsKeyEnabled()) {
            keyboardHeight = keyboardHeight+res.getDimensionPixelSize(R.dimen.keyboard_menu_arrows_height);
        }

        // The cast requires a FrameLayout parent, otherwise it throws ClassCastException; when
        // params are still null, the height is only stored and reaches the view through onMeasure.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();

        if (params != null) {
            params.height = keyboardHeight;
            params.gravity = Gravity.BOTTOM;
            setLayoutParams(params);
        }

        invalidate();
        requestLayout();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Recomputing on each show picks up height and row preferences that changed while the
        // panel was hidden.
        if (visibility == VISIBLE) {
            updateLayoutHeight();
        }
    }

    public void openPermissionActivity() {
        clearPending();
        Intent intent = new Intent();
        intent.setClass(context, SetupRecordAudioActivity.class);
        // NEW_TASK is required to start an activity from a non-activity context; together with
        // CLEAR_TASK it clears any existing task for that activity, and EXCLUDE_FROM_RECENTS keeps
        // it out of the recents list.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public boolean openVoiceSearchSettings() {
        clearPending();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ComponentName[] componentNames = {
                new ComponentName("com.google.android.voicesearch", "com.google.android.voicesearch.VoiceSearchPreferences"),
                new ComponentName("com.google.android.googlequicksearchbox", "com.google.android.voicesearch.VoiceSearchPreferences"),
                new ComponentName("com.google.android.googlequicksearchbox", "com.google.android.apps.gsa.velvet.ui.settings.VoiceSearchPreferences"),
                new ComponentName("com.google.android.googlequicksearchbox", "com.google.android.apps.gsa.settingsui.VoiceSearchPreferences")};
        // Tries the voice search settings screens in order on one reused intent; a missing
        // component makes startActivity throw and the loop moves on, the first that starts returns
        // true, and false means none could be opened.
        for (ComponentName componentName : componentNames) {
            try {
                intent.setComponent(componentName);
                context.startActivity(intent);
            } catch (Exception ex) {
                continue;
            }
            return true;
        }
        return false;
    }

    private void showHint() {
        speakText.setVisibility(View.VISIBLE);
    }

    public void scheduleHint() {
        int hintDelay = 600;
        // The hint appears 600 ms after the call on the calling thread's looper, so callers must
        // be on a thread with a looper, such as the main thread.
        new Handler().postDelayed(()-> showHint(), hintDelay);
    }

    public void setKeyboardActionListener(KeyboardActionListener actionListener) {
        this.actionListener = actionListener;
        touchListener.setListener(actionListener);
    }

    public void setListener(AppendLinkListener partnerSettingsListener) {
        this.appendLinkListener = partnerSettingsListener;
    }

    /**
     * Turns touches on the delete button into press and release calls on the action listener, and
     * marks the view pressed between them.
     */
    private static class KeyTouchListener implements OnTouchListener {

        private KeyboardActionListener listener = KeyboardActionListener.a;

        public void setListener(KeyboardActionListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean onTouch(View view, MotionEvent me) {
            switch (me.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    pressKey(view);
                    // Returning true for the down event is what makes the view receive the
                    // following move and up events.
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float x = me.getX();
                    float y = me.getY();
                    // Sliding outside the view's bounds only clears its background to transparent;
                    // the key stays held and is still released on up or cancel.
                    if (x < 0 || view.getWidth() < x || y < 0 || view.getHeight() < y) {
                        clearPressedBackground(view);
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    releaseKey(view);
                    return true;
            }
            return false;
        }

        private void pressKey(View view) {
            listener.a(-5, 0, true);
            view.setPressed(true);
        }

        private void releaseKey(View view) {
            // Release makes two calls with the same code before clearing the pressed state,
            // pairing with the single call in pressKey.
            listener.a(-5, -1, -1, false);
            listener.a(-5, false);
            view.setPressed(false);
        }

        private void clearPressedBackground(View view) {
            view.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public void setKeyboardTheme(KeyboardThemeResources theme) {
        setBackgroundColor(theme.colors.backgroundColor);

        if (bottomBarBackground != null) {
            bottomBarBackground.setBackground(theme.spaceStyle.background);
        }

        // Only the abc and language icons get the space icon color; SRC_ATOP recolours the pixels
        // they draw and keeps their shape and alpha.
        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(theme.spaceStyle.iconColor, PorterDuff.Mode.SRC_ATOP);

        if (abcKeyboardButton.getDrawable() != null) {
            abcKeyboardButton.getDrawable().setColorFilter(colorFilter);
        }

        if (languageSettingsButton.getDrawable() != null) {
            languageSettingsButton.getDrawable().setColorFilter(colorFilter);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final Resources res = getContext().getResources();
        if (keyboardHeight == 0) {
            keyboardHeight = r.a(res);
        }

        // Width is r.a(res) plus horizontal padding and height is keyboardHeight plus vertical
        // padding, whatever the parent's measure specs; an unset height of 0 falls back to the
        // same r.a(res) value used for the width.
        setMeasuredDimension(
                r.a(res) + getPaddingLeft() + getPaddingRight(),
                keyboardHeight + getPaddingTop() + getPaddingBottom());
    }

    public void setRedrawService(RedrawInputMethodService redrawService) {
        this.redrawService = redrawService;
    }

    private void clearPending() {
    }

    @Override
    public void onClick(View v) {
    }
}
