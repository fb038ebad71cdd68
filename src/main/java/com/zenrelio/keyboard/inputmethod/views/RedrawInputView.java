/*
 * Hosts every panel of the keyboard window in one FrameLayout: the key area with its number row
 * and arrow row, the suggestion and search strips, the menu pages, and a horizontal result row for
 * stickers, GIFs and restaurant entries. Child views are looked up once in onFinishInflate. After
 * that, setKeyboardViewsListeners must supply the input method service and setKeyboardTheme the
 * theme, because the arrow keys, the consent overlays and the suggestion chips all read them.
 * Sizing flows from applyKeyboardHeights through setKeyboardSize to the key panels and through
 * resizeMenuPanels to the overlay pages. Touches that start on the keyboard can be rerouted to the
 * suggestion strip by two touch delegates chosen in onInterceptTouchEvent, and the result row's
 * two adapters share one holder type and expose their items so the category chips can follow
 * scrolling.
 */
package com.zenrelio.keyboard.inputmethod.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.keyboard.emoji.EmojiPalettesView;
import com.android.inputmethod.keyboard.emoji.StickersPalettesView;
import com.android.inputmethod.keyboard.h;
import com.android.inputmethod.latin.suggestions.SuggestionStripView;
import com.android.inputmethod.latin.utils.r;
import com.bumptech.glide.request.Request;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.squareup.picasso.Picasso;
import com.zenrelio.keyboard.AppPreferences;
import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.RedrawApplication;
import com.zenrelio.keyboard.analytics.AnalyticsTracker;
import com.zenrelio.keyboard.app.main.store.search.results.NoResultsHolder;
import com.zenrelio.keyboard.app.setup.SimpleSetupActivity;
import com.zenrelio.keyboard.inputmethod.GifLoadTask;
import com.zenrelio.keyboard.inputmethod.RedrawInputMethodService;
import com.zenrelio.keyboard.inputmethod.handlers.StickerSearchHandler;
import com.zenrelio.keyboard.inputmethod.views.googleviews.TranslateLanguagesKeyboardView;
import com.zenrelio.keyboard.inputmethod.views.main.GoogleCustomSearchStripView;
import com.zenrelio.keyboard.inputmethod.views.main.IdiomsSearchStripView;
import com.zenrelio.keyboard.inputmethod.views.main.RedrawKeyboardContainer;
import com.zenrelio.keyboard.inputmethod.views.main.RedrawKeyboardView;
import com.zenrelio.keyboard.inputmethod.views.main.RedrawNumbersView;
import com.zenrelio.keyboard.inputmethod.views.main.RedrawSuggestionStripView;
import com.zenrelio.keyboard.inputmethod.views.main.VoiceTypingView;
import com.zenrelio.keyboard.inputmethod.views.menu.MenuIdiomsView;
import com.zenrelio.keyboard.inputmethod.views.menu.MenuSettingsPageView;
import com.zenrelio.keyboard.inputmethod.views.menu.MenuThemesPageView;
import com.zenrelio.keyboard.inputmethod.views.menu.googlesearch.MenuGoogleCustomSearchView;
import com.zenrelio.keyboard.mostused.MostUsedStickerManager;
import com.zenrelio.keyboard.net.responses.OnlineItemResponse;
import com.zenrelio.keyboard.themes.KeyboardThemeResources;
import com.zenrelio.keyboard.translate.view.TranslateStripView;
import com.zenrelio.keyboard.utils.AppUtils;
import com.zenrelio.keyboard.utils.PlaceholderColorPicker;
import com.zenrelio.keyboard.zomato.TextCallback;
import com.zenrelio.keyboard.zomato.ZomatoAdapter;
import com.zenrelio.keyboard.places.model.RestaurantResponse;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RedrawInputView extends FrameLayout {

    private RedrawKeyboardView keyboardView;
    private MenuThemesPageView themesView;
    private MenuSettingsPageView settingsView;
    private EmojiPalettesView emojiView;
    private StickersPalettesView stickersView;
    private MenuIdiomsView idiomsMenuView;
    private RedrawSuggestionStripView suggestionStripView;
    private GoogleCustomSearchStripView googleSearchStripView;
    private IdiomsSearchStripView idiomsSearchView;
    private RedrawNumbersView numbersView;
    private VoiceTypingView voiceTypingView;
    private MenuGoogleCustomSearchView googleResponseView;
    private TranslateLanguagesKeyboardView translateLanguagesView;

    private RedrawKeyboardContainer keyboardContainer;

    private KeyboardThemeResources keyboardTheme;

    private ViewGroup giphyRootView;
    private RecyclerView giphyRecyclerView;
    private HorizontalScrollView categoryScrollView;
    private ViewGroup giphySuggestionsContainer;

    private TranslateStripView translateStripView;

    private LinearLayout arrowsLine;
    private ImageView arrowBackView;
    private ImageView arrowForwardView;
    private ImageView arrowUpView;
    private ImageView arrowDownView;

    private RedrawInputMethodService inputMethodService;

    private GiphyListener giphyItemClickListener;

    private RedrawInputView.SuggestionBarTouchDelegate suggestionBarTouchDelegate;
    private RedrawInputView.SuggestionStripTouchDelegate suggestionStripTouchDelegate;
    /**
     * Chosen on each intercepted touch: it is the delegate that claimed the gesture, or null when
     * the default FrameLayout handling should run.
     */
    private TouchDelegate<?, ?> activeTouchDelegate;

    /**
     * Becomes true only at the end of onFinishInflate, so isInitialized reports true only once
     * every child lookup and listener binding has finished.
     */
    private boolean initialized = false;

    /**
     * Scratch rectangle reused by onInterceptTouchEvent and onTouchEvent to hold this view's
     * on-screen bounds, so no Rect is allocated per touch event.
     */
    private final Rect visibleRect = new Rect();

    /**
     * Compared against in highlightSuggestion to skip work when the requested chip is already the
     * highlighted one; it starts at -1, which matches no chip.
     */
    private int highlightedIndex = -1;
    /**
     * The DPAD key code that keyRepeatRunnable sends. Every touch event on an arrow overwrites it,
     * so it always names the arrow touched most recently.
     */
    private int pendingKeyCode;
    /**
     * Non-null exactly while an arrow is held down and its repeat is scheduled. The four arrows
     * share it, so only one repeat can run at a time.
     */
    private Handler handler;

    public RedrawInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Inflates with attachToRoot false: root only supplies layout parameters, and the caller must
     * add the returned view itself.
     */
    public static RedrawInputView inflate(Context context, ViewGroup root) {
        return (RedrawInputView) LayoutInflater.from(context).inflate(R.layout.kbd_input_view, root, false);
    }

    /**
     * Resize all the keyboard views that are part of this RedrawInputView container depending on width and height
     * @param width Calculated keyboard width
     * @param height Calculated keyboard height
     */
    public void resizeKeyboardViews(int width, int height) {
        keyboardView.getLayoutParams().width = width;
        keyboardView.getLayoutParams().height = height;
        keyboardView.requestLayout();

        numbersView.getLayoutParams().width = width;
        // Integer division happens before the 0.85 factor, e.g. height 810 gives 810 / 4 = 202,
        // then 202 * 0.85 = 171.7, truncated to 171 px.
        numbersView.getLayoutParams().height = (int) ((height / 4) * 0.85);
        numbersView.requestLayout();

        // The sizes set above are then overwritten, because applyKeyboardHeights resizes
        // keyboardView and numbersView again from the display width and the stored screen keyboard
        // height.
        applyKeyboardHeights(numbersView.getVisibility() == View.VISIBLE);
    }

    /**
     * Apply keyboard heights to all views based on current keyboard mode and user preferences.
     */
    public void applyKeyboardHeights(boolean visible) {
        // The key area's height comes from preferences, not from any argument; the visible flag
        // only decides whether room for the number row is added on top of it.
        int displayWidth = r.a(getResources());
        int screenHeight = AppPreferences.getInstance().getScreenKeyboardHeight();
        int height = screenHeight;
        if (visible) {
            // Example: a stored height of 800 with the number row visible gives 800 + (200 * 0.85)
            // = 970 px for the voice typing view, the container and the menu pages.
            height += (int) ((screenHeight / 4) * 0.85);
        }
        voiceTypingView.getLayoutParams().width = displayWidth;
        voiceTypingView.getLayoutParams().height = height;
        voiceTypingView.requestLayout();
        // The arrow row's visibility is decided here on every resize, so toggling the preference
        // takes effect the next time heights are applied.
        if (AppPreferences.getInstance().isArrowsKeyEnabled()) {
            arrowsLine.setVisibility(View.VISIBLE);
        } else {
            arrowsLine.setVisibility(View.GONE);
        }

        // The container gets the combined height, while the key panels inside it keep the bare
        // screenHeight.
        setKeyboardSize(displayWidth, screenHeight, height);
        resizeMenuPanels(displayWidth, height);
    }

    /**
     * Method that changes the keyboards size and applies that size to all elements
     *
     * @param width desired width in pixels
     * @param screenHeight desired keyboard view height in pixels
     * @param height desired container height in pixels
     */
    public void setKeyboardSize(int width, int screenHeight, int height){
        keyboardContainer.getLayoutParams().width = width;
        keyboardContainer.getLayoutParams().height = height;
        keyboardContainer.requestLayout();

        // The key panels are sized from screenHeight alone, so the number row sits above a key
        // area of unchanged height rather than squeezing it.
        resizeKeyboardPanels(width, screenHeight );
    }

    /**
     * Resize panels that make part of the normal (non-arrows) keyboard layout.
     * @param width desired width in pixels
     * @param height desired height in pixels
     */
    private void resizeKeyboardPanels(int width, int height){
        keyboardView.getLayoutParams().width = width;
        keyboardView.getLayoutParams().height = height;
        keyboardView.requestLayout();
        numbersView.getLayoutParams().width = width;
        // Same formula as in resizeKeyboardViews: 800 gives 170 px.
        numbersView.getLayoutParams().height = (int) ((height / 4) * 0.85);
        numbersView.requestLayout();
    }

    /**
     * Resize panels that can occlude the normal keyboard layout (settings, themes, stickers, etc)
     * @param width desired width in pixels
     * @param height desired height in pixels
     */
    private void resizeMenuPanels(int width, int height) {
        // Menu pages cover the arrow row too, so its height is added when arrows are enabled. With
        // a combined height of 970 and an arrow dimension of 40 px, every page becomes 1010 px
        // tall.
        if (AppPreferences.getInstance().isArrowsKeyEnabled()) {
            height += getResources().getDimensionPixelSize(R.dimen.keyboard_menu_arrows_height);
        }
        // Settings and themes pages are null-checked before resizing; the emoji, sticker and
        // idioms panels below are resized unconditionally.
        if(settingsView != null){
            settingsView.getLayoutParams().width = width;
            settingsView.getLayoutParams().height = height;
            settingsView.requestLayout();
        }
        if(themesView != null) {
            themesView.getLayoutParams().width = width;
            themesView.getLayoutParams().height = height;
            themesView.requestLayout();
        }
        emojiView.getLayoutParams().width = width;
        emojiView.getLayoutParams().height = height;
        emojiView.requestLayout();

        stickersView.getLayoutParams().width = width;
        stickersView.getLayoutParams().height = height;
        stickersView.requestLayout();

        idiomsMenuView.getLayoutParams().width = width;
        idiomsMenuView.getLayoutParams().height = height;
        idiomsMenuView.requestLayout();
    }

    /**
     * Method that apply the selected theme to the all the keyboards views and members
     *
     * @param keyboardThemeResources Information about the selected keyboard theme
     */
    public void setKeyboardTheme(KeyboardThemeResources keyboardThemeResources) {
        // The stored theme is read later by showGiphySuggestions and highlightSuggestion for chip
        // text and border colours, so this must run before any chips are shown.
        this.keyboardTheme = keyboardThemeResources;
        keyboardView.setKeyboardTheme(keyboardThemeResources);
        suggestionStripView.setKeyboardTheme(keyboardThemeResources);
        numbersView.setKeyboardTheme(keyboardThemeResources);
        keyboardContainer.setKeyboardTheme(keyboardThemeResources);
        themesView.setKeyboardTheme(keyboardThemeResources);
        settingsView.setKeyboardTheme(keyboardThemeResources);
        voiceTypingView.setKeyboardTheme(keyboardThemeResources);
        stickersView.setKeyboardTheme(keyboardThemeResources);
        idiomsMenuView.setKeyboardTheme(keyboardThemeResources);
        googleResponseView.setKeyboardTheme(keyboardThemeResources);
        translateStripView.setKeyboardTheme(keyboardThemeResources);
        translateLanguagesView.setKeyboardTheme(keyboardThemeResources);
        emojiView.setKeyboardTheme(keyboardThemeResources);
        // The result row and its list reuse the key background drawable; both views get the same
        // drawable object.
        giphyRootView.setBackground(keyboardThemeResources.keyBackground);
        giphyRecyclerView.setBackground(keyboardThemeResources.keyBackground);
    }

    /**
     * Wires the left arrow: a plain tap sends one DPAD_LEFT event through the click listener, and
     * holding it starts the shared auto-repeat.
     */
    public void bindArrowListeners() {
            arrowBackView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses inputMethodService, so setKeyboardViewsListeners must have run before
                    // any arrow is tapped.
                    inputMethodService.z().f.sendKeyEvent(
                            new KeyEvent(KeyEvent.ACTION_MULTIPLE, KeyEvent.KEYCODE_DPAD_LEFT));
                }
            });

            // The key code is recorded before handleKeyRepeatTouch runs, so a repeat started by
            // this touch sends DPAD_LEFT. Returning false on DOWN and UP lets the view's default
            // handling continue, so the click still fires on release.
            arrowBackView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    pendingKeyCode = KeyEvent.KEYCODE_DPAD_LEFT;
                    return handleKeyRepeatTouch(event.getAction());
                }
            });
    }

    public void bindArrowForwardListeners() {
            arrowForwardView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    inputMethodService.z().f.sendKeyEvent(
                            new KeyEvent(KeyEvent.ACTION_MULTIPLE, KeyEvent.KEYCODE_DPAD_RIGHT));
                }
            });
            arrowForwardView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    pendingKeyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
                    return handleKeyRepeatTouch(event.getAction());
                }
            });
    }

    public void bindArrowUpListeners() {
            arrowUpView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    inputMethodService.z().f.sendKeyEvent(
                            new KeyEvent(KeyEvent.ACTION_MULTIPLE, KeyEvent.KEYCODE_DPAD_UP));
                }
            });
            arrowUpView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    pendingKeyCode = KeyEvent.KEYCODE_DPAD_UP;
                    return handleKeyRepeatTouch(event.getAction());
                }
            });
    }

    public void bindArrowDownListeners() {
            arrowDownView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    inputMethodService.z().f.sendKeyEvent(
                            new KeyEvent(KeyEvent.ACTION_MULTIPLE, KeyEvent.KEYCODE_DPAD_DOWN));
                }
            });
            arrowDownView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    pendingKeyCode = KeyEvent.KEYCODE_DPAD_DOWN;
                    return handleKeyRepeatTouch(event.getAction());
                }
            });
    }

    /**
     * Each time the view becomes visible and the user has not yet given consent, a consent overlay
     * is placed over the keyboard frame. Which overlay appears depends on the stored country and
     * consent flags.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.VISIBLE) {
            if(AppPreferences.getInstance().isCountryGdpr() && !AppPreferences.getInstance().isNonGdprApproved()) {
                // Posting defers the work until after layout, so mainFrame.getHeight() returns a
                // measured height instead of zero.
                this.post(new Runnable() {
                    @Override
                    public void run() {
                        // The findViewById check stops a second copy of the overlay from being
                        // added when visibility toggles while one is already showing.
                        if (!AppPreferences.getInstance().isDataLibsInit() && getContext() != null && findViewById(R.id.gdpr_consent) == null) {
                            ViewGroup mainFrame = findViewById(R.id.main_keyboard_frame);
                            View gdpr = LayoutInflater.from(getContext()).inflate(R.layout.view_gdpr, RedrawInputView.this, false);
                            // The overlay matches the keyboard frame's height and is anchored at
                            // the bottom, so it covers the key area and leaves anything above it
                            // exposed.
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mainFrame.getHeight());
                            params.gravity = Gravity.BOTTOM;
                            gdpr.setLayoutParams(params);
                            addView(gdpr);
                        }
                    }
                });
            }
            else if(!AppPreferences.getInstance().isUserAccepted()) {
                this.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!AppPreferences.getInstance().isDataLibsInit() && getContext() != null && findViewById(R.id.btn_agree_privacy) == null) {
                            ViewGroup mainFrame = findViewById(R.id.main_keyboard_frame);
                            final View privacyPolicy = LayoutInflater.from(getContext()).inflate(R.layout.view_policy_approved, RedrawInputView.this, false);
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mainFrame.getHeight());
                            params.gravity = Gravity.BOTTOM;
                            privacyPolicy.setLayoutParams(params);
                            addView(privacyPolicy);
                            Button btnAgreePrivacy = privacyPolicy.findViewById(R.id.btn_agree_privacy);
                            // Accepting removes the overlay at once and opens the setup screen,
                            // where the acceptance flow continues.
                            btnAgreePrivacy.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    removeView(privacyPolicy);
                                    Intent i = new Intent(getContext(), SimpleSetupActivity.class);
                                    // The activity is started from the input method service, which
                                    // is not an Activity context, so FLAG_ACTIVITY_NEW_TASK is
                                    // required.
                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    inputMethodService.startActivity(i);
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * Runs the hold-to-repeat timer for the arrow keys. DOWN schedules the first repeat 400 ms
     * out, and keyRepeatRunnable then repeats every 150 ms until UP or CANCEL. A one-second hold
     * sends repeats at about 400, 550, 700, 850 and 1000 ms, plus the click event on release.
     */
    private boolean handleKeyRepeatTouch(int action) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A DOWN that arrives while a repeat is already running, and an UP or CANCEL with
                // none running, are consumed by returning true and change nothing.
                if (handler != null) {
                    return true;
                }

                // The no-argument Handler binds to the calling thread's looper, here the UI thread
                // that delivers the touch.
                handler = new Handler();
                handler.postDelayed(keyRepeatRunnable, 400L);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (handler == null) {
                    return true;
                }
                handler.removeCallbacks(keyRepeatRunnable);
                // Nulling the handler is what stops the loop: the runnable reposts itself only
                // while the handler is non-null.
                handler = null;
                break;
            // Moving the finger neither stops nor restarts the repeat.
            case MotionEvent.ACTION_MOVE:
                return false;
            default:
                break;
        }
        return false;
    }

    /**
     * Sends whichever arrow pendingKeyCode currently holds, then reschedules itself 150 ms later
     * through the same handler.
     */
    Runnable keyRepeatRunnable = new Runnable() {
        @Override
        public void run() {
            inputMethodService.z().f.sendKeyEvent(
                    new KeyEvent(KeyEvent.ACTION_MULTIPLE, pendingKeyCode));

            if(handler != null) {
                handler.postDelayed(this, 150L);
            }
        }
    };

    public LinearLayout getArrowsView() {
        return arrowsLine;
    }

    public void setTypeface(Typeface typeface) {
        keyboardView.setTypeface(typeface);
        suggestionStripView.setTypeface(typeface);
        numbersView.setTypeface(typeface);
    }

    /**
     * Stores the service used by the arrow keys, the key repeat, the privacy button, the
     * restaurant adapter and the translate strip, then hands it to each child panel as its action
     * listener or service.
     */
    public void setKeyboardViewsListeners(RedrawInputMethodService keyboardActionListener) {
        this.inputMethodService = keyboardActionListener;
        keyboardView.setKeyboardActionListener(keyboardActionListener);
        emojiView.setKeyboardActionListener(keyboardActionListener);
        suggestionStripView.setListener(keyboardActionListener);
        suggestionStripView.setListener(keyboardActionListener);
        numbersView.setKeyboardActionListener(keyboardActionListener);
        stickersView.setKeyboardActionListener(keyboardActionListener);
        voiceTypingView.setKeyboardActionListener(keyboardActionListener);
        idiomsMenuView.setKeyboardActionListener(keyboardActionListener);
        googleResponseView.setKeyboardActionListener(keyboardActionListener);
        settingsView.setKeyboardActionListener(keyboardActionListener);
        settingsView.setRedrawService(this.inputMethodService);
        googleResponseView.setRedrawService(this.inputMethodService);
        translateLanguagesView.setRedrawService(this.inputMethodService);
        idiomsMenuView.setRedrawService(this.inputMethodService);
        voiceTypingView.setRedrawService(this.inputMethodService);
    }

    public RedrawKeyboardView getKeyboardView() {
        return keyboardView;
    }

    public MenuThemesPageView getMenuThemesView() {
        return themesView;
    }

    public MenuSettingsPageView getMenuSettingsView() {
        return settingsView;
    }

    public EmojiPalettesView getEmojiView() {
        return emojiView;
    }

    public StickersPalettesView getStickersView() {
        return stickersView;
    }

    public MenuIdiomsView getIdiomsView() {
        return idiomsMenuView;
    }

    public MenuGoogleCustomSearchView getGoogleCustomResponseView() {
        return googleResponseView;
    }

    public GoogleCustomSearchStripView getGoogleCustomSearchView() {
        return googleSearchStripView;
    }

    public IdiomsSearchStripView getIdiomsSearchView() {
        return idiomsSearchView;
    }

    public RedrawSuggestionStripView getSuggestionStripView() {
        return suggestionStripView;
    }

    public RedrawNumbersView getNumbersView() {
        return numbersView;
    }

    public TranslateLanguagesKeyboardView getTranslateLanguagesView() {
        return translateLanguagesView;
    }

    public VoiceTypingView getTalkTypeView() {
        return voiceTypingView;
    }

    public MenuSettingsPageView getSettingsPageView() {
        return settingsView;
    }

    public ViewGroup getGiphyResultsRootView() {
        return giphyRootView;
    }

    public void setTopContentListVisibillity(int visibility) {
        giphyRootView.setVisibility(visibility);
    }

    public TranslateStripView getTranslateStripView() { return translateStripView; }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Every field below is filled by id from the inflated layout; later methods dereference
        // most of them without null checks.
        keyboardView = findViewById(R.id.keyboard);
        themesView = findViewById(R.id.kbd_themes);
        settingsView = findViewById(R.id.kbd_settings);
        emojiView = findViewById(R.id.emoji);
        stickersView = findViewById(R.id.stickers);
        voiceTypingView = findViewById(R.id.voice_typing);
        idiomsMenuView = findViewById(R.id.idioms);
        translateLanguagesView = findViewById(R.id.translate_languages);
        suggestionStripView = findViewById(R.id.suggestion_strip_view);
        googleResponseView = findViewById(R.id.kbd_google_custom_result_view);
        googleSearchStripView = findViewById(R.id.search_box_strip);
        idiomsSearchView = findViewById(R.id.idioms_search_box_strip);
        giphyRootView = findViewById(R.id.giphy_root_view);
        // The result list, category scroller and chip container are looked up inside giphyRootView
        // rather than the whole tree.
        giphyRecyclerView = giphyRootView.findViewById(R.id.gifs_container);
        // Results scroll sideways in a single row. scrollToSuggestion and onGiphyScrollChanged
        // cast the layout manager to LinearLayoutManager and rely on it.
        giphyRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        categoryScrollView = giphyRootView.findViewById(R.id.category_scroll_view);
        giphySuggestionsContainer = giphyRootView.findViewById(R.id.gif_search_suggestions);
        translateStripView = findViewById(R.id.translate_strip_view);
        numbersView = findViewById(R.id.kbd_numbers_view);
        keyboardContainer = findViewById(R.id.keyboard_container);
        arrowsLine = findViewById(R.id.arrows_line);
        arrowBackView = findViewById(R.id.arrow_back);
        arrowForwardView = findViewById(R.id.arrow_forward);
        arrowUpView = findViewById(R.id.arrow_up);
        arrowDownView = findViewById(R.id.arrow_down);

        // Arrow listeners are bound once here, before inputMethodService is set; they read it only
        // when pressed.
        bindArrowListeners();
        bindArrowForwardListeners();
        bindArrowUpListeners();
        bindArrowDownListeners();

        // Both delegates use the key view as the sender and the suggestion strip as the receiver,
        // and they differ only in which touches they claim.
        suggestionBarTouchDelegate = new RedrawInputView.SuggestionBarTouchDelegate(keyboardView, suggestionStripView);
        suggestionStripTouchDelegate = new RedrawInputView.SuggestionStripTouchDelegate(keyboardView, suggestionStripView);

        initialized = true;
    }

    /**
     * Scrolls the result row to the first item of the category whose title matches packId.
     * Example: stickers [{title "Love", position 3}] and packId "love" give category 3; with items
     * [10, 11, 12] and index {10: 2, 11: 3}, item 1 is moved to the left edge.
     */
    public void scrollToSuggestion(String packId, StickerSearchHandler.StickerItem[] stickers) {
        List<OnlineItemResponse> items = null;
        Map<Integer, Integer> index = null;
        if (giphyRecyclerView.getAdapter() instanceof StickerResultsAdapter) {
            StickerResultsAdapter adapter = (StickerResultsAdapter) giphyRecyclerView.getAdapter();
            items = adapter.getItems();
            index = adapter.getItemIndexMap();
        } else if (giphyRecyclerView.getAdapter() instanceof GiphyResultsAdapter) {
            GiphyResultsAdapter adapter = (GiphyResultsAdapter) giphyRecyclerView.getAdapter();
            items = adapter.getItems();
            index = adapter.getItemIndexMap();
        }

        // The title match ignores case. With no match, category 0 is used.
        int sugestedIndex = 0;
        for (StickerSearchHandler.StickerItem sticker : stickers) {
            if (packId.toLowerCase().equals(sticker.title.toLowerCase())) {
                sugestedIndex = sticker.position;
                break;
            }
        }

        // Stays 0 when no item maps to the category, so the row then scrolls back to its start.
        int index_i = 0;
        for (int i = 0; i<items.size();i++) {
            Integer position = index.get(items.get(i).id);
            if (position != null && position == sugestedIndex) {
                index_i = i;
                break;
            }
        }

        ((LinearLayoutManager)giphyRecyclerView.getLayoutManager()).scrollToPositionWithOffset(index_i, 0);
    }

    /**
     * Replaces the result row's adapter with the restaurant adapter. A null list becomes three
     * empty RestaurantResponse objects, so the row still shows three entries.
     */
    public void setTrendingResults(List<RestaurantResponse> restaurantResponses, Location location, int adapterType) {
        if (restaurantResponses == null) {
            restaurantResponses = new ArrayList<>();
            restaurantResponses.add(new RestaurantResponse());
            restaurantResponses.add(new RestaurantResponse());
            restaurantResponses.add(new RestaurantResponse());
        }

        giphyRecyclerView.setAdapter(null);
        giphyRecyclerView.setAdapter(new ZomatoAdapter(inputMethodService, location, adapterType));
        ((ZomatoAdapter)giphyRecyclerView.getAdapter()).updateItems(restaurantResponses);
    }

    /** Shows search results in the row: stickers (mode 1) or GIFs, index maps an item's id to its category. */
    public void showGiphyResults(int mode, List<OnlineItemResponse> items, Map<Integer, Integer> index) {
        // Each adapter is an inner class, but owner is still set explicitly, and the adapters read
        // the click listener and context through it.
        if (mode == 1) {
            StickerResultsAdapter adapter = new StickerResultsAdapter();
            adapter.owner = this;
            adapter.items = items;
            adapter.itemIndexMap = index;
            giphyRecyclerView.setAdapter(adapter);
        } else {
            GiphyResultsAdapter adapter = new GiphyResultsAdapter();
            adapter.owner = this;
            adapter.items = items;
            adapter.itemIndexMap = index;
            giphyRecyclerView.setAdapter(adapter);
        }
        setTopContentListVisibillity(View.VISIBLE);
    }

    /**
     * Builds one dimmed text chip per sticker category, in array order, and hides the logo that
     * showMapSuggestions shows. Tapping a chip highlights it and sends its title to the listener's
     * onGifSelected.
     */
    public void showGiphySuggestions(StickerSearchHandler.StickerItem[] stickers) {
        ImageView categoryLogo = giphyRootView.findViewById(R.id.logo);
        categoryLogo.setVisibility(View.GONE);
        giphySuggestionsContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < stickers.length; i++) {
            final int index = i;
            final String title = stickers[index].title;
            TextView textView = (TextView) inflater.inflate(R.layout.giphy_suggestion_text_view, giphySuggestionsContainer, false);
            textView.setText(title);

            // Reads keyboardTheme, so setKeyboardTheme must have been called first.
            textView.setTextColor(keyboardTheme.spaceStyle.textColor);
            textView.setAlpha(0.5f);
            textView.setOnClickListener(view -> onGiphySuggestionClicked(index, title, view));

            giphySuggestionsContainer.addView(textView);
        }


        // setOnScrollChangeListener on View needs API 23. The listener is attached only when the
        // current adapter exposes OnlineItemsSource, so showGiphyResults should install its
        // adapter before this is called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && giphyRecyclerView.getAdapter() instanceof OnlineItemsSource) {
            OnlineItemsSource adapter = (OnlineItemsSource) giphyRecyclerView.getAdapter();
            if (adapter != null) {
                List<OnlineItemResponse> items = adapter.getItems();
                Map<Integer, Integer> index = adapter.getItemIndexMap();
                // The items and index captured here stay bound to this listener even if a later
                // call swaps the adapter.
                giphyRecyclerView.setOnScrollChangeListener((view, scrollX, scrollY, oldX, oldY) -> {
                    onGiphyScrollChanged(items, index, stickers, view, scrollX, scrollY, oldX, oldY);
                });
            }
        }

        // Starts with the first chip highlighted and scrolled into view.
        highlightSuggestion(0);
    }

    /**
     * The chip's index, not its title, selects which chip is highlighted.
     */
    private void onGiphySuggestionClicked(int index, String title, View view) {
        highlightSuggestion(index);
        if (giphyItemClickListener != null) {
            giphyItemClickListener.onGifSelected(title);
        }
    }

    /**
     * Keeps the highlighted chip in step with the scroll position: the first visible item's id is
     * mapped to its category, and the first chip with that category is highlighted.
     */
    private void onGiphyScrollChanged(List<OnlineItemResponse> items, Map<Integer, Integer> index, StickerSearchHandler.StickerItem[] stickers, View view, int sx, int sy, int ox, int oy) {
        int i = ((LinearLayoutManager) giphyRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        // An empty list means only the placeholder row is on screen, and it has no item to look
        // up.
        if (items.isEmpty()) return;

        // Items missing from the index, or whose category matches no chip, leave the current
        // highlight unchanged.
        Integer position = index.get(items.get(i).id);
        if (position != null) {
            for (int j = 0; j < stickers.length; j++) {
                if (stickers[j].position == position) {
                    highlightSuggestion(j);
                    return;
                }
            }
        }
    }

    /**
     * Fills the chip row from an ordered map of id to label and shows the logo instead of hiding
     * it. With null suggestions the row is left empty and only the logo remains.
     */
    public void showMapSuggestions(LinkedHashMap<Integer, String> suggestions, TextCallback onClickCallback) {
        giphySuggestionsContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        ImageView logo = giphyRootView.findViewById(R.id.logo);
        logo.setVisibility(View.VISIBLE);
        logo.setImageResource(R.drawable.zomato_logo);
        if (suggestions == null) return;

        for (Map.Entry<Integer, String> entry : suggestions.entrySet()) {
            TextView textView = (TextView) inflater.inflate(R.layout.giphy_suggestion_text_view, giphySuggestionsContainer, false);
            textView.setText(entry.getValue());
            // The map key travels on the chip as its tag and comes back as text in the click
            // handler.
            textView.setTag(entry.getKey());

            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The integer key is converted with String.valueOf, e.g. key 42 delivers "42"
                    // to the callback.
                    String id = String.valueOf(view.getTag());
                    if (onClickCallback != null && id != null && !id.isEmpty()) {
                        onClickCallback.deliver(id);
                    }
                }
            });

            giphySuggestionsContainer.addView(textView);
        }
    }

    /**
     * Gives the chosen chip a rounded border in the theme's space-key text colour at full opacity,
     * and clears the border and dims every other chip to 0.5. An index past the last chip clears
     * all highlights.
     */
    private void highlightSuggestion(int highlightIndex) {
        if (highlightIndex == highlightedIndex) return;

        // Scrolling happens before restyling, using the chip's current position in the scroller.
        scrollSuggestionIntoView(highlightIndex);
        for (int i = 0; i < giphySuggestionsContainer.getChildCount(); i++) {
            View suggestion = giphySuggestionsContainer.getChildAt(i);
            if (i == highlightIndex) {
                GradientDrawable drawable = new GradientDrawable();
                drawable.setCornerRadius(getResources().getDimension(R.dimen.kbd_sticker_category_corner_radius));
                drawable.setStroke((int) getResources().getDimension(R.dimen.kbd_sticker_category_border_widdth), keyboardTheme.spaceStyle.textColor);
                suggestion.setBackground(drawable);
                suggestion.setAlpha(1.0f);
            } else {
                suggestion.setBackground(null);
                suggestion.setAlpha(0.5f);
            }
        }
    }

    private void scrollSuggestionIntoView(int index) {
        // Out-of-range indexes are ignored, e.g. index 5 with three chips does nothing.
        if (giphySuggestionsContainer.getChildCount() <= index) return;

        View suggestion = giphySuggestionsContainer.getChildAt(index);
        if (suggestion == null) return;

        int scrollWidth = categoryScrollView.getWidth();
        int scrollX = categoryScrollView.getScrollX();
        int left = (int) suggestion.getX();
        int right = left + suggestion.getWidth();
        // Scrolls the least distance that brings the chip fully into view. With viewport width 300
        // and scrollX 100, a chip at left 350 and width 80 has right 430; since 430 - 100 >= 300,
        // the scroll moves to 130 and the chip's right edge meets the viewport's right edge.
        if (right - scrollX >= scrollWidth) {
            categoryScrollView.scrollTo(right - scrollWidth, 0);
        } else if (left <= scrollX) {
            categoryScrollView.scrollTo(left, 0);
        }
    }

    public void showTranslateStrip() {
        translateStripView.attachService(inputMethodService);
    }

    public void hideTranslateStrip() {
        translateStripView.hide();
    }

    public void setGiphyItemClickListener(GiphyListener listener) {
        this.giphyItemClickListener = listener;
    }

    public GiphyListener getGiphyItemClickListener() {
        return giphyItemClickListener;
    }

    /**
     * Decides on each intercepted event whether a delegate takes the gesture. Returning true sends
     * the rest of the gesture to onTouchEvent, with the chosen delegate kept in
     * activeTouchDelegate.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Event coordinates are local to this view, so its on-screen origin is added to compare
        // them with the delegates' global bounds. With the view's top at 1200 on screen, a touch
        // at local (50, 30) becomes (50, 1230).
        final Rect rect = visibleRect;
        getGlobalVisibleRect(rect);
        int mainIndex = ev.getActionIndex();
        // getActionIndex picks the pointer that caused the event, so secondary pointers are placed
        // correctly.
        int x = rect.left + (int) ev.getX(mainIndex);
        int y = rect.top + (int) ev.getY(mainIndex);

        // The bar delegate is tried before the strip delegate, so it wins when both would claim
        // the same touch.
        if (suggestionBarTouchDelegate.canHandleTouch(x, y, ev)) {
            activeTouchDelegate = suggestionBarTouchDelegate;
            return true;
        }

        if (suggestionStripTouchDelegate.canHandleTouch(x, y, ev)) {
            activeTouchDelegate = suggestionStripTouchDelegate;
            return true;
        }

        // Clearing here sends the next onTouchEvent to the default FrameLayout handling.
        activeTouchDelegate = null;
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no claiming delegate, the touch reaches this view only because no child consumed
        // it.
        if (activeTouchDelegate == null) {
            return super.onTouchEvent(ev);
        }

        final Rect rect = visibleRect;
        getGlobalVisibleRect(rect);
        int mainIndex = ev.getActionIndex();
        int x = rect.left + (int) ev.getX(mainIndex);
        int y = rect.top + (int) ev.getY(mainIndex);
        // The same screen coordinates are recomputed and handed to the delegate, which rewrites
        // them into the receiver's local space.
        return activeTouchDelegate.dispatchTouch(x, y, ev);
    }

    /**
     * Checks only the last four characters: "a/b.gif" ends in ".gif" and passes, while URLs ending
     * in ".png" or ".zip" are rejected, as are null and empty ones.
     */
    public boolean isSupportedGifUrl(String url) {
        if (url == null) return false;
        if (url.isEmpty()) return false;

        String extension = url.substring(url.length() - 4);
        return !extension.equals(".png") && !extension.equals(".zip");
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Redirects a gesture that starts on the sender view to the receiver view. canHandleTouch
     * decides on the DOWN event, and dispatchTouch then forwards every event of the gesture. All
     * coordinates are screen coordinates, and the bounds rectangles are refreshed on use and
     * reused.
     */
    private static abstract class TouchDelegate<SenderView extends View, ReceiverView extends View> {
        protected final SenderView sender;
        protected final ReceiverView receiver;

        /**
         * senderBounds is filled by canHandleTouch and read by hitTest; receiverBounds is filled
         * by dispatchTouch before the conversion methods use it.
         */
        protected final Rect senderBounds = new Rect();
        protected final Rect receiverBounds = new Rect();

        public TouchDelegate(SenderView sender, ReceiverView receiver) {
            this.sender = sender;
            this.receiver = receiver;
        }

        protected abstract boolean hitTest(int x, int y);

        /**
         * Converts screen coordinates into the receiver's local space, e.g. screen y 1230 with the
         * receiver's top at 1100 gives 130.
         */
        protected int toReceiverX(int senderX) {
            return senderX - receiverBounds.left;
        }

        protected int toReceiverY(int senderY) {
            return senderY - receiverBounds.top;
        }

        /**
         * Checks run in order: both views visible, the point inside the sender's on-screen bounds,
         * the event a DOWN, and finally the subclass's hitTest. Only a gesture's first event can
         * be claimed.
         */
        public boolean canHandleTouch(int x, int y, MotionEvent event) {
            if (sender.getVisibility() != View.VISIBLE || receiver.getVisibility() != View.VISIBLE) {
                return false;
            }

            // Must run before hitTest, which reads senderBounds.
            sender.getGlobalVisibleRect(senderBounds);
            if (!senderBounds.contains(x, y)) {
                return false;
            }

            final int action = event.getActionMasked();
            if (action != MotionEvent.ACTION_DOWN) {
                return false;
            }

            return hitTest(x, y);
        }

        public boolean dispatchTouch(int x, int y, MotionEvent event) {
            receiver.getGlobalVisibleRect(receiverBounds);
            // The event itself is moved into receiver coordinates rather than copied, so it keeps
            // those coordinates after dispatch.
            event.setLocation(toReceiverX(x), toReceiverY(y));
            receiver.dispatchTouchEvent(event);
            onTouchDispatched(event);
            return true;
        }

        protected void onTouchDispatched(MotionEvent event) {
        }
    }

    /**
     * Claims a DOWN on the keyboard while the strip's expanded suggestions are showing, and
     * dismisses them once that DOWN has been forwarded.
     */
    private static class SuggestionStripTouchDelegate extends RedrawInputView.TouchDelegate<h, RedrawSuggestionStripView> {
        public SuggestionStripTouchDelegate(h sender, RedrawSuggestionStripView receiver) {
            super(sender, receiver);
        }

        @Override
        protected boolean hitTest(int x, int y) {
            // The bounds test repeats the one canHandleTouch already made, so the extra condition
            // here is that more suggestions are showing.
            return receiver.isMoreSuggestionsShowing() && senderBounds.contains(x, y);
        }

        @Override
        protected void onTouchDispatched(MotionEvent event) {
            final int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                receiver.dismissMoreSuggestions();
            }
        }
    }

    /**
     * Claims a DOWN near the top edge of the keyboard while the keyboard's parent is visible,
     * forwarding it to the suggestion strip.
     */
    private static class SuggestionBarTouchDelegate extends RedrawInputView.TouchDelegate<h, SuggestionStripView> {
        private int touchThreshold;

        public SuggestionBarTouchDelegate(h sender, SuggestionStripView receiver) {
            super(sender, receiver);
        }

        /**
         * True when touchY lies above senderBounds.top + touchThreshold, i.e. within
         * touchThreshold pixels below the sender's top edge.
         */
        private boolean isAboveThreshold(int touchY) {
            return touchY < senderBounds.top + touchThreshold;
        }

        @Override
        protected boolean hitTest(int x, int y) {
            // The parent's visibility is checked as well, because canHandleTouch looks only at the
            // sender and receiver themselves.
            final int visibility = ((View) sender.getParent()).getVisibility();
            return visibility == View.VISIBLE && isAboveThreshold(y);
        }

        /**
         * Touches inside the threshold band are clamped to the receiver's last row, e.g. a
         * receiver height of 120 and a computed y of 150 give 119, so the receiver always gets a
         * point within its height.
         */
        @Override
        protected int toReceiverY(int senderY) {
            final int receiverY = super.toReceiverY(senderY);
            if (isAboveThreshold(senderY)) {
                return Math.min(receiverY, receiverBounds.height() - 1);
            }
            return receiverY;
        }
    }

    private static class GiphyResultViewHolder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final TextView title;
        public final ProgressWheel progressWheel;
        public final View errorSymbol;
        public final View stickerMarker;
        public final GifLoadTask.GifLoadCallback loadCallback;

        GiphyResultViewHolder(View v) {
            super(v);
            image = (ImageView) v.findViewById(R.id.image);
            title = (TextView) v.findViewById(R.id.title);
            progressWheel = (ProgressWheel) v.findViewById(R.id.progress_wheel);
            errorSymbol = v.findViewById(R.id.error_symbol);
            stickerMarker = v.findViewById(R.id.sticker_notification_marker);
            // One callback per holder, reused across binds: a finished load hides the progress
            // wheel, and a failure also shows the error symbol.
            loadCallback = new GifLoadTask.GifLoadCallback() {
                @Override
                public void onGifLoaded() {
                    progressWheel.setVisibility(GONE);
                }

                @Override
                public void onGifFailed() {
                    progressWheel.setVisibility(GONE);
                    errorSymbol.setVisibility(VISIBLE);
                }
            };
        }
    }

    /**
     * Lets the chip-highlighting code read the current items and id-to-category map whichever
     * result adapter is installed.
     */
    private interface OnlineItemsSource {
        List<OnlineItemResponse> getItems();
        Map<Integer, Integer> getItemIndexMap();
    }

    /**
     * The suggestion chips pass their title text to onGifSelected; the result adapters call
     * onStickerSelected with the chosen URL, item name and id, and whether a low-quality preview
     * was sent instead.
     */
    public interface GiphyListener {
        void onGifSelected(String url);
        void onStickerSelected(String url, String name, int id, boolean lowQuality);
    }

    /**
     * Sticker result list. Empty items produce one placeholder row. Otherwise each sticker is
     * shown animated or as a still preview, and a tap reports it to the listener and updates the
     * usage and new-sticker bookkeeping.
     */
    private class StickerResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnlineItemsSource {
        RedrawInputView owner;
        private List<OnlineItemResponse> items;
        private Map<Integer, Integer> itemIndexMap;

        @Override
        public List<OnlineItemResponse> getItems() {
            return items;
        }

        @Override
        public Map<Integer, Integer> getItemIndexMap() {
            return itemIndexMap;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == -10) {
                final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_no_data_keyboard_search, parent, false);
                // MATCH_PARENT means little in a horizontal list, so the placeholder is given the
                // list's current pixel width and fills the row.
                if (view.getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT) {
                    view.getLayoutParams().width = parent.getWidth();
                }
                return new NoResultsHolder(view);
            }

            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.sticker_result_thumbnail, parent, false);
            return new GiphyResultViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof GiphyResultViewHolder) {
                GiphyResultViewHolder viewHolder = (GiphyResultViewHolder) holder;
                OnlineItemResponse data = items.get(position);
                // Thumbnails are 1.2 times as wide as the configured result height, e.g. 100 px
                // high gives 120 px wide.
                final int height = owner.getContext().getResources().getDimensionPixelSize(R.dimen.giphy_results_height);
                viewHolder.image.getLayoutParams().width = (int) (height * 1.2);
                viewHolder.image.getLayoutParams().height = height;
                viewHolder.image.requestLayout();
                viewHolder.progressWheel.setVisibility(View.VISIBLE);
                viewHolder.errorSymbol.setVisibility(View.GONE);
                viewHolder.image.setImageDrawable(null);

                // Stickers still listed in pendingStickerIds show a marker until they are tapped.
                boolean markAnimation = AppUtils.pendingStickerIds.contains(data.id);
                viewHolder.stickerMarker.setVisibility(markAnimation ? View.VISIBLE : View.GONE);

                // A missing, empty or ".zip" GIF URL falls back to a still preview loaded with
                // Picasso; otherwise Glide loads the GIF and starts its animation once it is set.
                if (data.gif == null || data.gif.isEmpty() || data.gif.endsWith(".zip")) {
                    Picasso.with(owner.getContext())
                            .load(data.preview)
                            .into(viewHolder.image, new com.squareup.picasso.Callback() {
                                @Override
                                public void onSuccess() {
                                    viewHolder.progressWheel.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError() {

                                }
                            });
                } else {
                    com.bumptech.glide.Glide.with(RedrawApplication.getContext())
                            .load(data.gif)
                            .asGif()
                            .into(new com.bumptech.glide.request.target.ImageViewTarget<com.bumptech.glide.load.resource.gif.GifDrawable>(viewHolder.image) {
                                @Override
                                protected void setResource(com.bumptech.glide.load.resource.gif.GifDrawable resource) {
                                    if (resource == null) return;
                                    viewHolder.image.setImageDrawable(resource);
                                    resource.start();
                                    viewHolder.progressWheel.setVisibility(View.GONE);
                                }
                            });

                }

                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps are ignored while the image's tag holds anything other than null, a
                        // byte array or a Glide Request.
                        if (viewHolder.image.getTag() != null && !(viewHolder.image.getTag() instanceof byte[]) && !(viewHolder.image.getTag() instanceof Request)) {
                            return;
                        }
                        if (owner.giphyItemClickListener != null) {
                            // The stored category becomes the usage order; items missing from
                            // itemIndexMap are recorded with -1.
                            int order = -1;
                            if (itemIndexMap != null) {
                                Integer rank = itemIndexMap.get(data.id);
                                if (rank != null) {
                                    order = rank;
                                }
                            }
                            MostUsedStickerManager.getInstance(RedrawApplication.getContext()).recordUsage(data.id, order, System.currentTimeMillis());
                            AnalyticsTracker.getInstance().trackEvent("keyboard_sticker_tab", data.name, data.id);
                            // Sends the GIF URL at full quality when isSupportedGifUrl accepts it,
                            // otherwise the low-quality preview URL with lowQuality set to true.
                            if (owner.isSupportedGifUrl(data.gif)) {
                                owner.giphyItemClickListener.onStickerSelected(String.valueOf(data.gif), data.name, data.id, false);
                            } else {
                                owner.giphyItemClickListener.onStickerSelected(String.valueOf(data.low_quality_preview), data.name, data.id, true);
                            }

                            // All bookkeeping below runs only when a listener is set, since it
                            // sits inside the listener check.
                            AppUtils.pendingStickerIds.remove(data.id);

                            // When the last pending sticker has been tapped, the menu's sticker
                            // notification marker id is removed from stickerIds as well.
                            if (AppUtils.pendingStickerIds.size() == 0) {
                                AppUtils.stickerIds.remove(R.id.menu_notification_stickers_marker);
                            }

                            // The id is added to the stored set of existing stickers and written
                            // back; adding an id that is already present leaves the set unchanged.
                            Set<Integer> existingStickersIds = AppUtils.getExistingStickers();
                            existingStickersIds.add(data.id);
                            AppUtils.setExistingStickers(existingStickersIds);

                            viewHolder.stickerMarker.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }

        /**
         * A recycled holder loses its click listener, image tag and drawable, and any GifLoadTask
         * load bound to its image is cancelled, so a reused row starts clean.
         */
        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            super.onViewRecycled(holder);

            if (holder instanceof GiphyResultViewHolder) {
                GiphyResultViewHolder vh = (GiphyResultViewHolder) holder;
                vh.itemView.setOnClickListener(null);
                // Clearing the tag also resets the click guard in onBindViewHolder for the next
                // item bound here.
                vh.image.setTag(null);
                vh.image.setImageDrawable(null);
                GifLoadTask.cancel(vh.image);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // -10 marks the single "no results" placeholder row
            if (this.items.isEmpty()) {
                return -10;
            }

            return super.getItemViewType(position);
        }

        /**
         * Reporting 1 for an empty list yields exactly the placeholder row; onBindViewHolder skips
         * it because its holder is not a GiphyResultViewHolder.
         */
        @Override
        public int getItemCount() {
            if (this.items.isEmpty()) {
                return 1;
            }

            return this.items.size();
        }
    }

    /**
     * GIF result list: like the sticker adapter, but previews load through GifLoadTask, and a tap
     * only reports the GIF URL to the listener, with no usage or marker updates.
     */
    private class GiphyResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnlineItemsSource {
        RedrawInputView owner;
        private List<OnlineItemResponse> items;
        private Map<Integer, Integer> itemIndexMap;

        @Override
        public List<OnlineItemResponse> getItems() {
            return items;
        }

        @Override
        public Map<Integer, Integer> getItemIndexMap() {
            return itemIndexMap;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == -10) {
                final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_no_data_keyboard_search, parent, false);
                if (view.getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT) {
                    view.getLayoutParams().width = parent.getWidth();
                }
                return new NoResultsHolder(view);
            }

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.giphy_result_thumbnail, parent, false);
            return new GiphyResultViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof GiphyResultViewHolder) {
                GiphyResultViewHolder viewHolder = (GiphyResultViewHolder) holder;
                OnlineItemResponse data = items.get(position);
                String previewUrl = getPreviewUrl(data);
                final int height = owner.getContext().getResources().getDimensionPixelSize(R.dimen.giphy_results_height);
                // GIF thumbnails are wider than sticker ones: a 100 px height gives 140 px.
                viewHolder.image.getLayoutParams().width = (int) (height * 1.4);
                viewHolder.image.getLayoutParams().height = height;
                viewHolder.image.requestLayout();
                // A random placeholder colour shows behind the image until the preview arrives.
                viewHolder.image.setBackgroundColor(PlaceholderColorPicker.pickRandomColor(owner.getContext()));
                viewHolder.progressWheel.setVisibility(View.VISIBLE);
                viewHolder.errorSymbol.setVisibility(View.GONE);
                viewHolder.image.setImageDrawable(null);
                // The holder's shared callback hides the progress wheel on success, or shows the
                // error symbol on failure.
                GifLoadTask.load(previewUrl, viewHolder.image, viewHolder.loadCallback);
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps are ignored while the image's tag holds anything other than null or
                        // a byte array; unlike the sticker adapter, a Request tag also blocks the
                        // tap.
                        if (viewHolder.image.getTag() != null && !(viewHolder.image.getTag() instanceof byte[])) {
                            return;
                        }
                        if (owner.giphyItemClickListener != null) {
                            // Always reports full quality, passing data.gif directly.
                            owner.giphyItemClickListener.onStickerSelected(data.gif, data.name, data.id, false);
                        }
                    }
                });
            }
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            super.onViewRecycled(holder);

            if (holder instanceof GiphyResultViewHolder) {
                GiphyResultViewHolder vh = (GiphyResultViewHolder) holder;
                vh.itemView.setOnClickListener(null);
                vh.image.setTag(null);
                vh.image.setImageDrawable(null);
                GifLoadTask.cancel(vh.image);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // -10 marks the single "no results" placeholder row
            if (this.items.isEmpty()) {
                return -10;
            }

            return super.getItemViewType(position);
        }

        @Override
        public int getItemCount() {
            if (this.items.isEmpty()) {
                return 1;
            }

            return this.items.size();
        }

        /**
         * The still preview URL is what GifLoadTask loads for each GIF thumbnail.
         */
        private String getPreviewUrl(OnlineItemResponse response) {
            return response.preview;
        }
    }
}
