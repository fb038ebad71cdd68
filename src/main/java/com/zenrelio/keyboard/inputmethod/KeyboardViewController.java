/*
 * Drives the keyboard's composite input view: it inflates that view, hands its child views to the
 * base class, sizes and themes them at each start, and chooses which panel covers the letter keys.
 * The show and request methods forward to KeyboardStateManager, which receives this object as its
 * ModeListener. Each mode callback here hides the top content list, reveals one panel, and in most
 * cases tells the registered ViewVisibilityListeners. A panel appears at once when
 * KeyboardStateManager.pendingRestore is set; otherwise it plays a circular reveal. Preference
 * changes re-theme the views or reset their text sizes, and the session callbacks reopen or close
 * panels. Many methods dereference inputView without a check, so a(boolean) must run before them.
 */
package com.zenrelio.keyboard.inputmethod;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.keyboard.g;
import com.android.inputmethod.keyboard.h;
import com.android.inputmethod.keyboard.internal.KeyboardIconsSet;
import com.android.inputmethod.keyboard.internal.y;
import com.android.inputmethod.keyboard.internal.z;
import com.android.inputmethod.latin.suggestions.SuggestionStripView;
import com.android.inputmethod.latin.utils.r;
import com.zenrelio.keyboard.AppPreferences;
import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.analytics.AnalyticsTracker;
import com.zenrelio.keyboard.inputmethod.views.KeyboardTextSizes;
import com.zenrelio.keyboard.inputmethod.views.RedrawInputView;
import com.zenrelio.keyboard.inputmethod.views.googleviews.TranslateLanguagesKeyboardView;
import com.zenrelio.keyboard.inputmethod.views.main.GoogleCustomSearchStripView;
import com.zenrelio.keyboard.inputmethod.views.main.KeyboardLayoutParams;
import com.zenrelio.keyboard.inputmethod.views.main.RedrawKeyboardView;
import com.zenrelio.keyboard.inputmethod.views.main.RedrawNumbersView;
import com.zenrelio.keyboard.inputmethod.views.main.RedrawSuggestionStripView;
import com.zenrelio.keyboard.inputmethod.views.main.VoiceTypingView;
import com.zenrelio.keyboard.themes.ThemeManager;
import com.zenrelio.keyboard.utils.UiHelper;

import java.util.Iterator;

/**
 * Plays three callback roles at once. The constructor registers this instance with AppPreferences
 * and the input method service, and hands it to KeyboardStateManager.
 */
public class KeyboardViewController extends com.android.inputmethod.keyboard.e implements AppPreferences.PreferenceChangeCallback, RedrawInputMethodService.SessionListener, KeyboardStateManager.ModeListener {

    private static final String TAG = "d";

    public static boolean sKeyboardReady;
    /**
     * When set, onNumpadChanged and onShiftOnceChanged show their panel at once instead of
     * animating it, and onSessionStart reopens the emoji palette.
     */
    public static boolean sEmojiRequested;
    /**
     * Makes a pending emoji request last for one session start only. With sEmojiRequested true and
     * this flag false, the first onSessionStart reopens the palette and sets this flag. The next
     * onSessionStart clears both flags before checking, so the palette is not reopened again.
     */
    public static boolean sEmojiPendingReset;

    /**
     * Loaded in a(EditorInfo, ...) after the state manager, then looked up by key in
     * onShiftOnceChanged to build the stickers view's draw parameters.
     */
    private final z layoutHelper = new z();
    private final RedrawInputMethodService inputService;
    /**
     * Built in the constructor with this controller as its listener. The mode callbacks below and
     * updateViewsVisibility read its flags.
     */
    private final KeyboardStateManager stateController;
    /**
     * Built once in the constructor from the screen size and the keyboard height preference. It is
     * passed to the stickers view each time that panel opens.
     */
    public final KeyboardIconsSet keyboardLayout;
    /**
     * Stays null until a(boolean) inflates it, and each later call of a(boolean) replaces it with
     * a new instance.
     */
    private RedrawInputView inputView;

    /**
     * addListener does no duplicate check of its own. notifyListeners calls the listeners in this
     * collection's iteration order.
     */
    private io.a.a.a.a.c<ViewVisibilityListener> listeners = new io.a.a.a.a.a_2<>();
    /**
     * Stored in a() from the emoji view, then given back to the emoji, stickers or idioms view
     * when that view reopens under pendingRestore.
     */
    private int lastCategoryState;
    /**
     * Set while a hide animation runs and cleared in its end callback, so at most one
     * hideViewAnimated animation runs at a time.
     */
    private boolean isHidingView;


    /**
     * The mode callbacks pass false with View.INVISIBLE when a full panel opens. When only a top
     * bar is shown, they pass true with 1 or 2.
     */
    public interface ViewVisibilityListener {

        public void onVisibilityChanged(boolean isVisible, int type);

    }

    /**
     * Base-class accessor; it returns null until a(boolean) has inflated the input view, and the
     * same holds for the three accessors below.
     */
    @Override
    public h s(){
        return getKeyboardView();
    }

    @Override
    public SuggestionStripView t() {
        return getSuggestionStripView();
    }

    /**
     * Gives the base class the search box layout nested in the suggestion strip, not the strip
     * itself.
     */
    @Override
    public SuggestionStripView u() {
        return getSearchBoxLayout();
    }

    @Override
    public y x() {
        return getStateController();
    }

    /**
     * super must run first, because buildKeyboardLayout reads q() and r() from the base class.
     */
    public KeyboardViewController(RedrawInputMethodService service) {
        super(service);
        inputService = service;
        stateController = new KeyboardStateManager(this);
        keyboardLayout = buildKeyboardLayout();
        AppPreferences.getInstance().addCallback(this);
        RedrawInputMethodService.registerSessionListener(this);
    }

    public void addListener(ViewVisibilityListener listener) {
        listeners.a(listener);
    }

    /**
     * Matches by reference, not equals, and stops after the first match. A listener that was added
     * twice stays registered once.
     */
    public void removeListener(ViewVisibilityListener listener) {
        Iterator<ViewVisibilityListener> i = listeners.iterator();
        while (i.hasNext()) {
            if (i.next() == listener) {
                i.remove();
                break;
            }
        }
    }

    private void notifyListeners(boolean isVisible, int type) {
        for (ViewVisibilityListener listener : listeners) {
            listener.onVisibilityChanged(isVisible, type);
        }
    }

    @Override
    public View a(boolean hardwareAccelerated) {
        // Inflates with no parent and returns the new view to the caller. References to child
        // views of any earlier instance no longer match the getters.
        inputView = RedrawInputView.inflate(q(), null);
        // Every panel ends INVISIBLE rather than GONE, so it stays in the layout. Its getWidth and
        // getHeight, used later as reveal coordinates, then come from a measured view.
        inputView.getEmojiView().setVisibility(View.VISIBLE);
        inputView.getEmojiView().setVisibility(View.INVISIBLE);
        inputView.getSuggestionStripView().setEmojiSearchToolbarVisibility(View.VISIBLE);
        inputView.getSuggestionStripView().setEmojiSearchToolbarVisibility(View.INVISIBLE);
        inputView.getMenuThemesView().setVisibility(View.INVISIBLE);
        inputView.getMenuSettingsView().setVisibility(View.INVISIBLE);
        inputView.getStickersView().setVisibility(View.INVISIBLE);
        inputView.getTalkTypeView().setVisibility(View.INVISIBLE);
        inputView.getIdiomsView().setVisibility(View.INVISIBLE);
        inputView.getGoogleCustomResponseView().setVisibility(View.INVISIBLE);
        // These three steps must follow the inflation, because each of them returns early while
        // inputView is null.
        setHardwareAcceleratedDrawing(hardwareAccelerated);
        attachViewListeners();
        updateKeyboardTheme();
        inputView.getSuggestionStripView().setServive(inputService);
        return inputView;
    }

    public RedrawInputView getInputView() {
        return inputView;
    }

    public RedrawKeyboardView getKeyboardView() {
        return inputView != null ? inputView.getKeyboardView() : null;
    }

    public RedrawSuggestionStripView getSuggestionStripView() {
        return inputView != null ? inputView.getSuggestionStripView() : null;
    }

    public GoogleCustomSearchStripView getSearchBoxLayout() {
        // Unlike the other getters, this one also needs the suggestion strip to exist, since it
        // chains through it.
        return inputView != null ? inputView.getSuggestionStripView().getmSearchBoxLayout() : null;
    }

    public g getNumbersView2() {
        return inputView != null ? inputView.getNumbersView() : null;
    }

    public TranslateLanguagesKeyboardView getTranslateLanguagesView() {
        return inputView != null ? inputView.getTranslateLanguagesView() : null;
    }

    public VoiceTypingView getTalkTypeView() {
        return inputView != null ? inputView.getTalkTypeView() : null;
    }

    public boolean isTranslateStripVisible() {
        return inputView != null && inputView.getTranslateStripView().getVisibility() == View.VISIBLE;
    }

    public boolean isKeyboardActive() { return this.getKeyboardView().d(); }

    public boolean isGiphyResultsVisible() {
        View giphyView = getInputView().getGiphyResultsRootView();
        return giphyView != null && giphyView.getVisibility() == View.VISIBLE;
    }

    public boolean isNumbersVisible(){
        View numbersView = getInputView().getNumbersView();
        boolean isVisible = numbersView.getVisibility() == View.VISIBLE;
        return numbersView != null && isVisible;
    }

    public boolean isArrowsVisible(){
        View arrowsView = getInputView().getArrowsView();
        boolean isVisible = arrowsView.getVisibility() == View.VISIBLE;
        return arrowsView != null && isVisible;
    }

    /**
     * Runs for each editor start with the available width and height. It applies layout params,
     * sizes, the numbers row and text sizes, then loads the keyboard state and layoutHelper.
     */
    @Override
    public void a(final EditorInfo info, final com.android.inputmethod.latin.d.b parms, int width, int height) {
        // Two separate builders produce equal params, so the keyboard and the numbers row lay out
        // from the same editor info and flags.
        getKeyboardView().setKeyboardLayoutParams(new KeyboardLayoutParams.Builder()
                        .setEditorInfo(info)
                        .setLayoutSpec(r())
                        .setInputEnabled(parms.k)
                        .setAllowsCandidates(inputService.t())
                        .setVoiceEnabled(parms.z_2)
                        .build()
        );
        ((RedrawNumbersView)getNumbersView2()).setKeyboardLayoutParams(new KeyboardLayoutParams.Builder()
                        .setEditorInfo(info)
                        .setLayoutSpec(r())
                        .setInputEnabled(parms.k)
                        .setAllowsCandidates(inputService.t())
                        .setVoiceEnabled(parms.z_2)
                        .build()
        );

        Resources res = q().getResources();
        // Resizes all keyboard views from the resources and the stored keyboard height. This
        // happens before the numbers row is shown or hidden, and both of those reapply the
        // heights.
        inputView.resizeKeyboardViews(r.a(res), AppPreferences.getInstance().getScreenKeyboardHeight());

        // The numbers row appears only when the keyboard view's o() is true and the numbers
        // preference is on. For example, with the preference on but o() false, the row is set
        // GONE.
        if (getKeyboardView().o() && AppPreferences.getInstance().isNumbersRowEnabled()) {
            showNumbersView();
        } else {
            hideNumbersView();
        }

        // Runs after show/hideNumbersView, so when arrows are enabled, this call's argument, taken
        // from the preference, is the last one applied to the heights.
        if (AppPreferences.getInstance().isArrowsKeyEnabled()){
            inputView.applyKeyboardHeights(AppPreferences.getInstance().isNumbersRowEnabled());
        }

        // The same four font-size preferences go to the strip, the keyboard and the numbers row,
        // each as its own KeyboardTextSizes instance.
        getSuggestionStripView().setKeyboardTextSizes(new KeyboardTextSizes(AppPreferences.getInstance().getCharKeyFontSize(),AppPreferences.getInstance().getLabelKeyFontSize(), AppPreferences.getInstance().getHalfCharKeyFontSize(), AppPreferences.getInstance().getPreviewFontSize()));
        getKeyboardView().setKeyboardTextSizes(new KeyboardTextSizes(AppPreferences.getInstance().getCharKeyFontSize(),AppPreferences.getInstance().getLabelKeyFontSize(), AppPreferences.getInstance().getHalfCharKeyFontSize(),AppPreferences.getInstance().getPreviewFontSize()));
        ((RedrawNumbersView)getNumbersView2()).setKeyboardTextSizes(new KeyboardTextSizes(AppPreferences.getInstance().getCharKeyFontSize(),AppPreferences.getInstance().getLabelKeyFontSize(),AppPreferences.getInstance().getHalfCharKeyFontSize(),AppPreferences.getInstance().getPreviewFontSize() ));
        try{
            // The state manager loads first and layoutHelper second. If the first call throws,
            // layoutHelper is not loaded.
            stateController.a(width, height);
            layoutHelper.a(a.f(), q());
        } catch (com.android.inputmethod.keyboard.d.c exception) {
            // The failure is logged and not rethrown, so the views keep the params and sizes set
            // above.
            Log.w(TAG, "loading keyboard failed: " + exception.a, exception.getCause());
        }
    }

    @Override
    public void a() {
        super.a();
        // Reads the category state after the base handling, so a later pendingRestore opening can
        // bring back the emoji, stickers or idioms category.
        this.lastCategoryState = this.inputView.getEmojiView().getLastCategoryState();
    }

    public KeyboardStateManager getStateController() {
        return stateController;
    }

    @Override
    public void onPreferenceChanged(int pref) {
        // Handles only the two theme keys and the font size key; any other preference is ignored.
        // A font size change updates just the keyboard view; the strip and numbers row pick up new
        // sizes at the next a(EditorInfo, ...).
        if (pref == R.string.pref_key_current_theme_light || pref == R.string.pref_key_current_theme_dark ) {
            updateKeyboardTheme();
        } else if(pref == R.string.pref_key_font_size){
            if(getKeyboardView() != null){
                getKeyboardView().setKeyboardTextSizes(new KeyboardTextSizes(AppPreferences.getInstance().getCharKeyFontSize(), AppPreferences.getInstance().getLabelKeyFontSize(), AppPreferences.getInstance().getHalfCharKeyFontSize(), AppPreferences.getInstance().getPreviewFontSize()));
            }
        }
    }

    private void updateKeyboardTheme() {
        if (inputView != null) {
            inputView.setKeyboardTheme(ThemeManager.getInstance().getCurrentResources());
        }
    }

    private void setHardwareAcceleratedDrawing(boolean enabled) {
        if (inputView == null)
            return;

        inputView.getKeyboardView().setHardwareAcceleratedDrawingEnabled(enabled);
        inputView.getEmojiView().setHardwareAcceleratedDrawingEnabled(enabled);
        inputView.getNumbersView().setHardwareAcceleratedDrawingEnabled(enabled);
    }

    private void attachViewListeners() {
        if(this.inputView != null){
            this.inputView.setKeyboardViewsListeners(inputService);
        }
    }


    public void onKeyboardOpened() {
        getStateController().requestShiftOnce();
    }

    public void onSymbolsKeyboardRequested() {
        getStateController().requestSymbols();
    }

    public void onTextInputStarted() {
        getStateController().requestSpace();
    }

    public void onKeyboardLayoutChanged() {
        getStateController().requestToggle();
    }

    public void showTopPanel() {
        // Each of these four panel requests clears the top content list before handing a mode
        // request to the state manager.
        this.inputView.setTopContentListVisibillity(View.GONE);
        getStateController().requestCapsLock();
    }

    /**
     * After the request, it also sets shiftLocked directly on the state manager.
     */
    public void showEmojiPanel() {
        this.inputView.setTopContentListVisibillity(View.GONE);
        getStateController().requestShiftLock();
        this.stateController.shiftLocked = true;
    }

    public void showSearchPanel() {
        this.inputView.setTopContentListVisibillity(View.GONE);
        getStateController().requestShift();
    }

    public void showTalkTypePanel() {
        this.inputView.setTopContentListVisibillity(View.GONE);
        getStateController().requestEmoji();
    }

    public void showNumbersView() {
        // Making the row VISIBLE or GONE also changes the space it takes, so the keyboard heights
        // are reapplied with the matching flag.
        getNumbersView2().setVisibility(View.VISIBLE);
        inputView.applyKeyboardHeights(true);
    }

    public void showMainKeyboard() {
        // Hides the settings page, themes and stickers with GONE rather than INVISIBLE, then asks
        // the state manager for numpad mode.
        inputView.getSettingsPageView().setVisibility(View.GONE);
        inputView.setTopContentListVisibillity(View.GONE);
        inputView.getMenuThemesView().setVisibility(View.GONE);
        inputView.getStickersView().setVisibility(View.GONE);
        getStateController().requestNumpad();
    }

    public void hideNumbersView() {
        getNumbersView2().setVisibility(View.GONE);
        inputView.applyKeyboardHeights(false);
    }

    /* KeyboardStateManager.ModeListener */

    @Override
    public void onShiftLockChanged() {
        // Reloads the settings cards with the current context before showing them, and hides the
        // themes panel so only one menu is up.
        if (this.inputView != null) {
            this.inputView.getMenuSettingsView().loadCardViews(q());
            this.inputView.setTopContentListVisibillity(View.GONE);
            this.inputView.getMenuThemesView().setVisibility(View.INVISIBLE);
            if (KeyboardStateManager.pendingRestore) {
                this.inputView.getMenuSettingsView().setVisibility(View.VISIBLE);
            } else {
                // Passes 0, 0 as the reveal coordinates, the same ones hideViewAnimated gets for
                // this view in updateViewsVisibility.
                showViewAnimated(this.inputView.getMenuSettingsView(), 0, 0);
            }
            notifyListeners(false, View.INVISIBLE);
        }
    }

    @Override
    public void onSymbolModeChanged() {
        if (this.inputView != null) {
            this.inputView.setTopContentListVisibillity(View.GONE);
            this.inputView.getMenuSettingsView().setVisibility(View.INVISIBLE);
            // The service refreshes its keyboard state before the themes panel is shown.
            inputService.refreshKeyboardState();
            if (KeyboardStateManager.pendingRestore) {
                this.inputView.getMenuThemesView().setVisibility(View.VISIBLE);
            } else {
                showViewAnimated(this.inputView.getMenuThemesView(), 0, 0);
            }
            notifyListeners(false, View.INVISIBLE);
        }
    }

    @Override
    public void onCapsLockChanged() {
        if (this.inputView != null) {
            this.inputView.setTopContentListVisibillity(View.GONE);
            if(KeyboardStateManager.pendingRestore) {
                this.inputView.getTranslateLanguagesView().setVisibility(View.VISIBLE);
            } else {
                showViewAnimated(this.inputView.getTranslateLanguagesView(), 0, 0);
            }
            notifyListeners(false, View.INVISIBLE);
        }
    }

    @Override
    public void onCapsOnceChanged() {
        // Shows only a top bar and reports it as visible with type 2. No panel is opened, so
        // pendingRestore is not consulted.
        if (this.inputView != null) {
            this.inputView.getSuggestionStripView().showGifTopbar();
            this.inputView.setTopContentListVisibillity(View.GONE);
            notifyListeners(true, 2);
        }
    }

    @Override
    public void onSymbolShiftChanged() {
        if (this.inputView != null) {
            this.inputView.setTopContentListVisibillity(View.GONE);
            this.inputView.getMenuThemesView().setVisibility(View.INVISIBLE);
            // The hint is scheduled before the view is shown. The reveal uses the input view's
            // right edge as x, matching the point used to hide this view in updateViewsVisibility.
            this.inputView.getTalkTypeView().scheduleHint();
            if(KeyboardStateManager.pendingRestore) {
                this.inputView.getTalkTypeView().setVisibility(View.VISIBLE);
            } else {
                showViewAnimated(this.inputView.getTalkTypeView(), this.inputView.getRight(), 0);
            }
            notifyListeners(false, View.INVISIBLE);
        }
    }

    @Override
    public void onNumpadChanged() {
        // Has no null guard, so inputView must exist. Tab 0 is selected first, so in the restore
        // branch the saved category set afterwards wins.
        this.inputView.getSuggestionStripView().showMainIcons();
        this.inputView.setTopContentListVisibillity(View.GONE);
        this.inputView.getEmojiView().selectTab(0);
        // sEmojiRequested takes priority over pendingRestore and shows the palette at once without
        // restoring the category. Only the third branch animates, using (width/2, height) as the
        // reveal coordinates.
        if (KeyboardViewController.sEmojiRequested) {
            this.inputView.getEmojiView().setVisibility(View.VISIBLE);
            this.inputView.getSuggestionStripView().setEmojiSearchToolbarVisibility(View.VISIBLE);
        } else if (KeyboardStateManager.pendingRestore){
            this.inputView.getEmojiView().setVisibility(View.VISIBLE);
            this.inputView.getEmojiView().setLastCategoryState(lastCategoryState);
            this.inputView.getSuggestionStripView().setEmojiSearchToolbarVisibility(View.VISIBLE);
        } else {
            this.inputView.getSuggestionStripView().setEmojiSearchToolbarVisibility(View.VISIBLE);
            showViewAnimated(this.inputView.getEmojiView(), this.inputView.getEmojiView().getWidth() / 2, this.inputView.getEmojiView().getHeight());
        }
        // Logs the analytics event on every call, including the reopen done by onSessionStart.
        AnalyticsTracker.getInstance().logEvent("keyboard_emoji_tab", "open_emoji", new String[] { "keyboard_emoji" });

        this.inputView.getEmojiView().startEmojis(this.inputView.getKeyboardView().getKeyVisualAttribute());
        notifyListeners(false, View.INVISIBLE);
    }

    /** The emoji key: the emoji palette is what onNumpadChanged shows. */
    @Override
    public void switchToEmoji() {
        super.switchToEmoji();
        onNumpadChanged();
    }

    @Override
    public void onShiftOnceChanged() {
        // show() is called before visibility is decided, so the stickers view is prepared on all
        // three branches.
        this.inputView.getStickersView().show();
        this.inputView.setTopContentListVisibillity(View.GONE);
        if (KeyboardViewController.sEmojiRequested) {
            this.inputView.getStickersView().setVisibility(View.VISIBLE);
        } else if (KeyboardStateManager.pendingRestore){
            this.inputView.getStickersView().setVisibility(View.VISIBLE);
            this.inputView.getStickersView().setLastCategoryState(lastCategoryState);
        } else {
            showViewAnimated(this.inputView.getStickersView(), this.inputView.getStickersView().getWidth()/2, this.inputView.getStickersView().getHeight());
        }
        // Draw parameters combine the layoutHelper entry for "keylabel_to_alpha", the keyboard's
        // key visuals and the layout built in the constructor.
        this.inputView.getStickersView().updateKeyDrawParams(layoutHelper.a("keylabel_to_alpha"), this.inputView.getKeyboardView().getKeyVisualAttribute(), keyboardLayout);
        notifyListeners(false, View.INVISIBLE);
    }

    @Override
    public void onMoreKeysChanged() {
        // Same as onCapsOnceChanged, but it reports type 1.
        if (this.inputView != null) {
            this.inputView.getSuggestionStripView().showGifTopbar();
            this.inputView.setTopContentListVisibillity(View.GONE);
            notifyListeners(true, 1);
        }
    }

    @Override
    public void onEmojiModeChanged() {
        // First closes or resets the other panels using the current params, then opens the idioms
        // view. The animated branch resets its category to 0. Unlike most callbacks, this one does
        // not notify listeners.
        updateViewsVisibility(com.android.inputmethod.latin.d.a_2.a().b());
        this.inputView.setTopContentListVisibillity(View.GONE);
        if (KeyboardStateManager.pendingRestore){
            this.inputView.getIdiomsView().setVisibility(View.VISIBLE);
            this.inputView.getIdiomsView().setLastCategoryState(lastCategoryState);
        } else {
            showViewAnimated(this.inputView.getIdiomsView(), this.inputView.getIdiomsView().getWidth()/2, this.inputView.getIdiomsView().getHeight());
            this.inputView.getIdiomsView().setLastCategoryState(0);
        }
        getSuggestionStripView().getIdiomsSearchBoxLayout().showStrip();
        this.inputView.getIdiomsView().refreshKeyboard(this.inputView.getKeyboardView().getKeyVisualAttribute());
    }

    @Override
    public void onToggleStarted() {
        // Opens the custom response view with the same instant-or-animated rule as the other
        // panels, without notifying listeners.
        this.inputView.setTopContentListVisibillity(View.GONE);
        if (KeyboardStateManager.pendingRestore){
             this.inputView.getGoogleCustomResponseView().setVisibility(View.VISIBLE);
        } else {
            showViewAnimated(this.inputView.getGoogleCustomResponseView(), this.inputView.getGoogleCustomResponseView().getWidth()/2, this.inputView.getGoogleCustomResponseView().getHeight());
        }
    }

    @Override
    public void onSpaceChanged() {
        if (this.inputView != null) {
            this.inputView.getSuggestionStripView().showZomatoTopbar();
        }
    }

    @Override
    public void onToggleCompleted() {
        if(this.inputView != null) {
            this.inputView.showTranslateStrip();
        }
    }

    @Override
    protected void a(int hashKeyboardElementId) {
        // Called with the new keyboard element id. It resets panel visibility first, then pushes
        // the id and the two language fields to the keyboard.
        final com.android.inputmethod.latin.d.b keyboardParams = com.android.inputmethod.latin.d.a_2.a().b();
        updateViewsVisibility(keyboardParams);
        getKeyboardView().setKeyboardElementId(hashKeyboardElementId);
        getKeyboardView().setLanguages(keyboardParams.j, keyboardParams.E);
        // The numbers row gets the same id and languages only when it is shown. When it is hidden,
        // it keeps its previous values.
        if (getKeyboardView().o()  && AppPreferences.getInstance().isNumbersRowEnabled()) {
            showNumbersView();
            ((RedrawNumbersView)getNumbersView2()).setKeyboardElementId(hashKeyboardElementId);
            ((RedrawNumbersView)getNumbersView2()).a(keyboardParams.j, keyboardParams.E);
        }
        else {
            hideNumbersView();
        }
    }

    /**
     * Checks the panels in a fixed order and returns the first VISIBLE one. If none is visible, it
     * returns the keyboard view whether or not that view is visible. For example, with both the
     * emoji view and the themes menu visible, the emoji view is returned.
     */
    public View getCurrentVisibleView() {
        if (this.inputView.getEmojiView().getVisibility() == View.VISIBLE) {
            return this.inputView.getEmojiView();
        } else
        if (this.inputView.getSuggestionStripView().getEmojiSearchToolbar().getVisibility() == View.VISIBLE) {
            return this.inputView.getSuggestionStripView().getEmojiSearchToolbar();
        } else
        if (this.inputView.getMenuThemesView().getVisibility() == View.VISIBLE) {
            return this.inputView.getMenuThemesView();
        } else
        if (this.inputView.getMenuSettingsView().getVisibility() == View.VISIBLE) {
            return this.inputView.getMenuSettingsView();
        } else
        if (this.inputView.getTranslateLanguagesView().getVisibility() == View.VISIBLE) {
            return this.inputView.getTranslateLanguagesView();
        } else
        if (this.inputView.getGiphyResultsRootView().getVisibility() == View.VISIBLE) {
            return this.inputView.getGiphyResultsRootView();
        } else
        if (this.inputView.getStickersView().getVisibility() == View.VISIBLE) {
            return this.inputView.getStickersView();
        } else
        if (this.inputView.getTalkTypeView().getVisibility() == View.VISIBLE) {
            return this.inputView.getTalkTypeView();
        } else if (this.inputView.getIdiomsView().getVisibility() == View.VISIBLE) {
            return this.inputView.getIdiomsView();
        } else if (this.inputView.getGoogleCustomResponseView().getVisibility() == View.VISIBLE) {
            return this.inputView.getGoogleCustomResponseView();
        } else {
            return this.inputView.getKeyboardView();
        }
    }

    /**
     * Resets panels after a layout or mode change; it does nothing before inflation. The top list
     * is hidden unless g or any of f, e, h is set. The translate strip is hidden unless
     * shiftActive is set.
     */
    private void updateViewsVisibility(final com.android.inputmethod.latin.d.b keyboardParams) {
        if (this.inputView == null)
            return;

        if(!stateController.g) {
            if (!(stateController.f || stateController.e || stateController.h)) {
                this.inputView.setTopContentListVisibillity(View.GONE);
            }
        }

        if (!stateController.shiftActive) {
            this.inputView.getTranslateStripView().setVisibility(View.GONE);
        }

        getKeyboardView().setVisibility(View.VISIBLE);
        // The keyboard view was just made visible, but that only matters for the fallback: this
        // test compares against the fallback result, so it is true only when some panel in the
        // list is visible.
        if(getCurrentVisibleView() != this.inputView.getKeyboardView()) {
            // An open panel is animated away only when every listed state flag is false. If any
            // flag is set, the panel stays and only the strip is made visible.
            if(!(stateController.g || stateController.f || stateController.numpadMode
                    || stateController.e || stateController.d_4 || stateController.i || stateController.h)) {
                if (getCurrentVisibleView() == this.inputView.getTalkTypeView()) {
                    hideViewAnimated(getCurrentVisibleView(), this.inputView.getRight(), 0);
                    getSuggestionStripView().k();
                } else {
                    hideViewAnimated(getCurrentVisibleView(), 0, 0);
                }
                this.inputView.getSuggestionStripView().setEmojiSearchToolbarVisibility(View.INVISIBLE);
            }
            getSuggestionStripView().setVisibility(View.VISIBLE);
        }
        else {
            // No listed panel is visible here, so everything is set INVISIBLE at once without
            // animation.
            this.inputView.getEmojiView().setVisibility(View.INVISIBLE);
            this.inputView.getSuggestionStripView().setEmojiSearchToolbarVisibility(View.INVISIBLE);
            this.inputView.getMenuThemesView().setVisibility(View.INVISIBLE);
            this.inputView.getMenuSettingsView().setVisibility(View.INVISIBLE);
            getSuggestionStripView().setVisibility(View.VISIBLE);
            this.inputView.getTranslateLanguagesView().setVisibility(View.INVISIBLE);
            this.inputView.getStickersView().setVisibility(View.INVISIBLE);
            this.inputView.getIdiomsView().setVisibility(View.INVISIBLE);
            this.inputView.getGoogleCustomResponseView().setVisibility(View.INVISIBLE);
            getSuggestionStripView().k();
        }
    }

    /**
     * Does nothing when the view is already VISIBLE, so a repeated mode callback does not restart
     * the reveal. It passes 270L, against the 195L used for hiding.
     */
    private void showViewAnimated(final View view, int x, int y) {
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
            UiHelper.circularReveal(view, null, true, x, y, 270L);
        }
    }

    private void hideViewAnimated(final View view, int x, int y) {
        Log.d("## hideView", "+++++++");
        // Only INVISIBLE counts as hidden. A GONE view would still be animated.
        if (view.getVisibility() == View.INVISIBLE || isHidingView == true) {
            return;
        }
        isHidingView = true;
        // The view is set INVISIBLE only in the end callback, so until then getCurrentVisibleView
        // can still return it.
        UiHelper.circularReveal(view, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        isHidingView = false;
                        view.setVisibility(View.INVISIBLE);
                    }
                }, false, x, y, 195L
        );
    }

    /**
     * Sizes the builder the same way a(EditorInfo, ...) resizes the views and sets r() on it. From
     * the built result it takes element 0 and returns its q field.
     */
    private KeyboardIconsSet buildKeyboardLayout() {
        com.android.inputmethod.keyboard.d.a_2 builder = new com.android.inputmethod.keyboard.d.a_2(q(), null);
        Resources res = q().getResources();
        builder.a(r.a(res), AppPreferences.getInstance().getScreenKeyboardHeight());
        builder.a(r());
        builder.a(true);
        builder.b(false);
        builder.c(false);
        return builder.a().a(0).q;
    }

    /**
     * Clears a request already replayed at the previous start before checking for a new one. It
     * needs the input view and its emoji view to exist, and always returns false.
     */
    @Override
    public boolean onSessionStart() {
        if (sEmojiPendingReset) {
            sEmojiRequested = false;
            sEmojiPendingReset = false;
        }

        if (sEmojiRequested && null != inputView && null != inputView.getEmojiView()) {
            onNumpadChanged();
            sEmojiPendingReset = true;
        }
        return false;
    }

    @Override
    public boolean onSessionEnd() {
        if (getKeyboardView() != null) {
            getKeyboardView().setVisibility(View.VISIBLE);
        }
        this.stateController.resetAllKeyboards();
        if (getSuggestionStripView() != null) {
            getSuggestionStripView().setVisibility(View.VISIBLE);
            if (getSuggestionStripView().s()) {
                getSuggestionStripView().g();
            }
        }
        if (inputView != null) {
            if (inputView.getEmojiView() != null)
                inputView.getEmojiView().setVisibility(View.INVISIBLE);
            if (inputView.getSuggestionStripView().getEmojiSearchToolbar() != null)
                inputView.getSuggestionStripView().setEmojiSearchToolbarVisibility(View.INVISIBLE);
            // Stops the emoji content after the palette is hidden, so startEmojis in
            // onNumpadChanged must run again before it is next shown.
            inputView.getEmojiView().stopEmojis();
            if (inputView.getMenuThemesView() != null)
                inputView.getMenuThemesView().setVisibility(View.INVISIBLE);
            if (inputView.getMenuSettingsView() != null)
                inputView.getMenuSettingsView().setVisibility(View.INVISIBLE);
            if (inputView.getTranslateLanguagesView() != null)
                inputView.getTranslateLanguagesView().setVisibility(View.INVISIBLE);
            if (inputView.getTranslateStripView() != null)
                inputView.getTranslateStripView().setVisibility(View.INVISIBLE);
            if (inputView.getStickersView() != null)
                inputView.getStickersView().setVisibility(View.INVISIBLE);
            if (inputView.getTalkTypeView() != null)
                inputView.getTalkTypeView().setVisibility(View.INVISIBLE);
            if (inputView.getIdiomsView() != null)
                inputView.getIdiomsView().setVisibility(View.INVISIBLE);
            if (inputView.getGoogleCustomResponseView() != null)
                inputView.getGoogleCustomResponseView().setVisibility(View.INVISIBLE);
            inputView.setTopContentListVisibillity(View.GONE);
        }
        return false;
    }


    @Override
    public void d() {
         super.d();
    }

    /**
     * Checks the state flags in a fixed order, and the first one set decides the strip action.
     * Each of these branches unbinds input with bindInput(null, null). If no flag is set, nothing
     * happens.
     */
    public void updateStateViews(boolean createNew) {
        if(stateController.c_3) {
            getSearchBoxLayout().c();
            inputService.bindInput(null, null);
            return;
        }
        if (stateController.e || stateController.f){
            getSuggestionStripView().u();
            inputService.bindInput(null, null);
            return;
        }
        if (stateController.d_4) {
            inputService.bindInput(null, null);
            return;
        }
        if (stateController.h) {
            inputService.bindInput(null, null);
            return;
        }
        if (stateController.g) {
            getSuggestionStripView().v();
            inputService.bindInput(null, null);
        }
    }

    @Override
    protected com.android.inputmethod.keyboard.d w() {
        // This controller supplies no object for this base-class hook.
        return null;
    }

    @Override
    protected boolean v() {
        return false;
    }
}
