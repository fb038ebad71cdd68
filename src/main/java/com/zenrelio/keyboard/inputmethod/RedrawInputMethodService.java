/*
 * Runs an Android input method that layers a fixed list of feature handlers on an inherited
 * keyboard engine. The constructor builds the handlers in order. Most callbacks pass the same
 * event both to the superclass and to every handler in list order, though whether the superclass
 * runs first varies by method. Key-code checks stop at the first handler that claims the code. The
 * service also keeps typing counters and a words-per-minute estimate, and notifies static session
 * listeners when an input view starts and finishes. It drives an androidx Lifecycle and can
 * substitute its own input connection and editor info for the framework's.
 */
package com.zenrelio.keyboard.inputmethod;

import android.content.res.Configuration;
import android.inputmethodservice.InputMethodService;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.android.inputmethod.latin.l;
import com.android.inputmethod.latin.SuggestedWords;
import com.android.inputmethod.latin.utils.v;
import com.zenrelio.keyboard.AppPreferences;
import com.zenrelio.keyboard.RedrawApplication;
import com.zenrelio.keyboard.analytics.AnalyticsTracker;
import com.zenrelio.keyboard.app.googleapi.LocationRetreivedListener;
import com.zenrelio.keyboard.inputmethod.handlers.BaseInputHandler;
import com.zenrelio.keyboard.inputmethod.handlers.EmojiTagSearchHandler;
import com.zenrelio.keyboard.inputmethod.handlers.GoogleSearchHandler;
import com.zenrelio.keyboard.inputmethod.handlers.IdiomsSearchHandler;
import com.zenrelio.keyboard.inputmethod.handlers.KeyFeedbackHandler;
import com.zenrelio.keyboard.inputmethod.handlers.LanguagePopupHandler;
import com.zenrelio.keyboard.inputmethod.handlers.MenuInputHandler;
import com.zenrelio.keyboard.inputmethod.handlers.StickerSearchHandler;
import com.zenrelio.keyboard.inputmethod.handlers.TranslateInputHandler;
import com.zenrelio.keyboard.inputmethod.handlers.TypefaceHandler;
import com.zenrelio.keyboard.inputmethod.views.RedrawInputView;
import com.zenrelio.keyboard.inputmethod.views.main.KeyboardLayoutParams;
import com.zenrelio.keyboard.typing.skills.DailyCounters;
import com.zenrelio.keyboard.usage.DailyUsageTracker;
import com.zenrelio.keyboard.utils.ImageFileUtils;

import java.util.ArrayList;
import java.util.List;

public class RedrawInputMethodService extends l implements LifecycleOwner
{
    /**
     * Created in onCreate and saved when an input view finishes; the primary count rises per word
     * separator and per non-empty committed text, the tertiary count per typed text.
     */
    private DailyCounters typingSkills;
    /**
     * True while a three-word timing run is in progress; cleared when an input view starts and
     * after each completed sample.
     */
    private boolean measuringSpeed;
    private int wordCount;
    private long startTime, endTime;
    /**
     * Previous key code, used so repeated separators count once; it is preset to space when a view
     * starts, so a leading space is not counted but a leading enter is.
     */
    private int lastKeyCode;

    /**
     * Static, so listeners registered once hear the start and end of every session of every
     * instance; the boolean results of their callbacks are ignored.
     */
    private final static io.a.a.a.a.c<SessionListener> sessionListeners = new io.a.a.a.a.a_2<>();
    public interface SessionListener {
        boolean onSessionStart();
        boolean onSessionEnd();
    }

    /**
     * Insertion order decides which handler sees each event first and which one wins where only
     * the first match is used.
     */
    private final List<BaseInputHandler> inputComponents = new ArrayList<>();
    /**
     * False when the constructor could not obtain the shared settings object, in which case
     * onCreate builds it from the app preferences.
     */
    private boolean latinInitialized;
    
    private ImageFileUtils keyboardHelper;
    private v suggestionLogic;
    private com.zenrelio.keyboard.inputmethod.KeyboardViewController keyboardHolder;

    /**
     * Static flag set when an input view starts and cleared when it finishes; onComputeInsets
     * skips the handlers while it is false.
     */
    private static boolean inputActive = false;

    public static boolean isInputActive() {
        return inputActive;
    }

    /**
     * Returns the result of the first EmojiTagSearchHandler in the list, or null only when the
     * list holds none.
     */
    public List<String> getSuggestionsFor(String text) {
        for (BaseInputHandler cmp : inputComponents) {
            if (cmp instanceof EmojiTagSearchHandler) {
                EmojiTagSearchHandler tagsSearcher = (EmojiTagSearchHandler)cmp;
                return tagsSearcher.getEmojisByTag(text);
            }
        }
        return null;
    }

    /**
     * Returns the first handler that implements the listener interface, or null when none does.
     */
    public LocationRetreivedListener getLocationListener() {
        for(BaseInputHandler cmp : inputComponents) {
            if (cmp instanceof LocationRetreivedListener) {
                return (LocationRetreivedListener)cmp;
            }
        }
        return null;
    }

    public RedrawInputMethodService()
    {
        super();

        // If fetching the settings object throws IllegalStateException, the flag records the
        // failure instead of letting construction fail.
        try {
            i_3 = com.android.inputmethod.latin.d.a_2.a();
            latinInitialized = true;
        } catch (IllegalStateException ex) {
            latinInitialized = false;
        }

        inputComponents.add(new TranslateInputHandler(this));
        inputComponents.add(new TypefaceHandler(this));
        inputComponents.add(new MenuInputHandler(this));
        inputComponents.add(new LanguagePopupHandler(this));
        inputComponents.add(new KeyFeedbackHandler(this));
        inputComponents.add(new StickerSearchHandler(this));
        inputComponents.add(new EmojiTagSearchHandler(this));
        inputComponents.add(new GoogleSearchHandler(this));
        inputComponents.add(new IdiomsSearchHandler(this));

        keyboardHelper = new ImageFileUtils(this);
        g_3 = RedrawApplication.getContext();
    }

    public static void registerSessionListener(SessionListener listener) {
        sessionListeners.a(listener);
    }

    /**
     * Main initialization of the input method component.  Be sure to call
     * to super class.
     */
    @Override public void onCreate()
    {
        // The settings field is filled before super.onCreate runs.
        if (!latinInitialized) {
            i_3 = com.android.inputmethod.latin.d.a_2.b(new SettingsAdapter(AppPreferences.getOrCreate(this)));
        }

        super.onCreate();

        // Handlers initialize only after the superclass has been created.
        for(BaseInputHandler cmp : inputComponents) {
            cmp.onInit();
        }

        com.android.inputmethod.a.a_2.a(this);

        typingSkills = new DailyCounters();

        // Created here, so getLifecycle returns null before onCreate has run.
        lifecycleRegistry = new LifecycleRegistry(this);
        lifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);
    }

    /**
     * This is called when the input method is no longer being used.  Release
     * your UI resources for the input method here.
     */
    @Override public void onDestroy()
    {
        // Handlers are torn down before the lifecycle moves to DESTROYED and before the superclass
        // is destroyed.
        for(BaseInputHandler cmp : inputComponents) {
            cmp.onDestroy();
        }
        
        lifecycleRegistry.setCurrentState(Lifecycle.State.DESTROYED);
        super.onDestroy();
    }

    @Override protected void a(EditorInfo editorInfo, boolean restarting)
    {
        // Observers see STARTED before the superclass or any handler handles the new input.
        lifecycleRegistry.setCurrentState(Lifecycle.State.STARTED);
        super.a(editorInfo, restarting);
        for(BaseInputHandler cmp : inputComponents) {
            cmp.onStartInput(editorInfo, restarting);
        }
    }

    @Override protected void j() {
        // Here the handlers reset before the superclass does, unlike most forwarding methods.
        for(BaseInputHandler cmp : inputComponents) {
            cmp.onReset();
        }
        
        super.j();
    }

    @Override protected void b(EditorInfo editorInfo, boolean restarting) {
        // Each new input view restarts speed measurement, so a timing run never spans two fields.
        measuringSpeed = false;
        lastKeyCode = 0x0020;

        // Each mode flag is false when the editor has no extras or the key is absent.
        e = editorInfo.extras != null && editorInfo.extras.getBoolean("com.redrawkeyboard.DEMO_MODE", false);
        f_3 = editorInfo.extras != null && editorInfo.extras.getBoolean("com.redrawkeyboard.ONBOARDING_MODE", false);

        super.b(editorInfo, restarting);

        AnalyticsTracker.getInstance().trackHostApp(editorInfo.packageName);

        inputActive = true;
        for(BaseInputHandler cmp : inputComponents) {
            cmp.onStartInputView(editorInfo, restarting);
        }

        for (SessionListener l : sessionListeners) {
            l.onSessionStart();
        }

        // A temporary autocorrect disable lasts only until the next input view starts, when it is
        // cleared and autocorrect is switched back on.
        if (AppPreferences.getInstance().isAutoCorrectTemporarilyDisabled()) {
            AppPreferences.getInstance().setAutoCorrectTemporarilyDisabled(false);
            AppPreferences.getInstance().setAutoCorrect(true);
        }
    }

    @Override public boolean onShowInputRequested(int flags, boolean configChange) {
        // State views are refreshed, and the flag on z() set, only when the input view exists and
        // reports itself initialized.
        if (keyboardHolder.getInputView() != null && keyboardHolder.getInputView().isInitialized()) {
            keyboardHolder.updateStateViews(true);
            if (z() != null)
                z().h = true;
        }

        if (getKeyboardHolder().getSuggestionStripView() != null)
            getKeyboardHolder().getSuggestionStripView().f();

        return super.onShowInputRequested(flags, configChange);
    }

    /**
     * Ending an input view saves the counters, tells listeners and handlers, then lets the
     * superclass finish before the active flag drops.
     */
    @Override protected void b(boolean restarting) {
        
        typingSkills.save();
        
        for (SessionListener l : sessionListeners) {
            l.onSessionEnd();
        }

        for(BaseInputHandler cmp : inputComponents) {
            cmp.onMenuToggled(restarting);
        }
        
        super.b(restarting);
        inputActive = false;

        getKeyboardHolder().getSuggestionStripView().r();
    }

    @Override public boolean a(int keyCode)
    {
        for(BaseInputHandler cmp : inputComponents) {
            // The first handler returning true consumes the code; later handlers and the
            // superclass are then not asked.
            if (cmp.a(keyCode)) return true;
        }
        return super.a(keyCode);
    }

    @Override public void a(int primaryCode,
                                            int x, int y,
                                            boolean isKeyRepeat)
    {
        // Speed is recorded before the superclass handles the key, and handlers see the key after
        // it.
        recordKeyForSpeed(primaryCode);

        super.a(primaryCode, x, y, isKeyRepeat);

        for(BaseInputHandler cmp : inputComponents) {
            cmp.a(primaryCode, x, y, isKeyRepeat);
        }
    }

    // Counts space/enter presses as words and records the typing speed every three words.
    private void recordKeyForSpeed(int primaryCode) {
        // The timer starts on the first key after a reset, so the interval includes the time spent
        // on that first word.
        if (!measuringSpeed) {
            measuringSpeed = true;
            startTime = System.currentTimeMillis();
        }

        if (primaryCode == 0x0020 || primaryCode == 0x000a) {
            // Two spaces in a row count once, while a space followed by enter counts twice because
            // the codes differ.
            if (lastKeyCode != primaryCode) {
                typingSkills.incrementPrimary();

                wordCount++;
                if (wordCount == 3) {
                    endTime = System.currentTimeMillis();

                    // Example: three words in 2500 ms gives 2.5 s and (3 * 60) / 2.5 = 72 wpm,
                    // which is stored; three words in 1500 ms gives 120 wpm.
                    double delta = endTime - startTime;
                    double time_seconds = delta / 1000.0;
                    if (time_seconds > 0) {
                        int wpm = (int)((wordCount * 60) / time_seconds);

                        // Samples above 88 wpm are dropped, yet the counters below still reset so
                        // a new run begins.
                        if (wpm <= 88)
                            typingSkills.updateSecondary(wpm);

                        measuringSpeed = false;
                        wordCount = 0;
                    }
                }
            }
        }

        // Every key updates this, so a letter typed between two spaces lets the second space count
        // as a new word.
        lastKeyCode = primaryCode;
    }

    @Override public void a(String text) {
        super.a(text);

        for(BaseInputHandler cmp : inputComponents) {
            cmp.a(text);
        }
    }

    @Override public void a(SuggestedWords.SuggestedWordInfo info) {
        super.a(info);

        // Usage is recorded only when both fields of the picked suggestion equal 1, with a new
        // tracker each time.
        if (info.e == 1 && info.d == 1) {
            DailyUsageTracker t = new DailyUsageTracker();
            t.recordUsage();
        }

        for(BaseInputHandler cmp : inputComponents) {
            cmp.onSuggestionStrip(info);
        }
    }

    @Override public void c(SuggestedWords words) {
        // Counts the handlers that claimed the request; a claiming handler may later run its
        // runnable, which shows or clears that handler's own suggestions.
        int componentThatShows = 0;
        
        for(final BaseInputHandler handler : inputComponents) {
            final Runnable delayUpdateRunner = new Runnable() {
                @Override public void run()
                {
                    final SuggestedWords words = handler.getSuggestions();
                    
                    // An empty result per b() clears the strip through r(); otherwise the
                    // handler's words are shown.
                    if (words.b()) {
                        r();
                    } else {
                        b(words);
                    }
                }
            };
            
            if (handler.handleSuggestionRequest(words, delayUpdateRunner)) {
                componentThatShows++;
            }
        }
        
        // All handlers are still asked even when more than one claims; the excess is only logged.
        if (componentThatShows > 1) {
            Log.e("showSuggestionStrip", "There must be at most one component that changes SuggestedWords, found " + componentThatShows);
        }
        
        // When no handler claims the request, the same show-or-clear rule is applied to the
        // engine's own words.
        if (componentThatShows == 0) {
            if (words.b()) {
                r();
            } else {
                b(words);
            }
        }
    }

    /**
     * This and the pass-through overrides below run the superclass first, then hand the same call
     * to each handler in order.
     */
    @Override
    public void a() {
        super.a();
        for (BaseInputHandler cmp : inputComponents) {
            cmp.a();
        }
    }

    @Override
    public void a(com.android.inputmethod.latin.common.InputWord composingSpan) {
        super.a(composingSpan);
        for (BaseInputHandler cmp : inputComponents) {
            cmp.a(composingSpan);
        }
    }

    @Override
    public void b(com.android.inputmethod.latin.common.InputWord composingSpan) {
        super.b(composingSpan);
        for (BaseInputHandler cmp : inputComponents) {
            cmp.b(composingSpan);
        }
    }

    @Override
    public void b() {
        super.b();
        for (BaseInputHandler cmp : inputComponents) {
            cmp.b();
        }
    }

    @Override
    public void d() {
        super.d();
        for (BaseInputHandler cmp : inputComponents) {
            cmp.d();
        }
    }

    @Override
    public void a(int i, int i1, boolean b) {
        super.a(i, i1, b);
        for (BaseInputHandler cmp : inputComponents) {
            cmp.a(i, i1, b);
        }
    }

    @Override
    public void a(int keyCode, boolean b) {
        super.a(keyCode, b);
        for (BaseInputHandler cmp : inputComponents) {
            cmp.a(keyCode, b);
        }
    }

    @Override
    public void onComputeInsets(final InputMethodService.Insets outInsets)
    {
        super.onComputeInsets(outInsets);

        // Handlers adjust the insets only when an input view exists and input is active; otherwise
        // the superclass values stand.
        if (keyboardHolder.getInputView() == null)
            return;

        if (!isInputActive())
            return;

        for (BaseInputHandler cmp : inputComponents) {
            cmp.computeInsets(outInsets);
        }
    }

    @Override public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Only the handlers are told; the superclass version is not called.
     */
    @Override public void p() {
        for(BaseInputHandler cmp : inputComponents) {
            cmp.onSelectionChanged();
        }
    }

    public com.android.inputmethod.latin.r getKeyboardView() {
        return l_2;
    }

    /**
     * True when any handler's shouldShowTranslate returns true.
     */
    public boolean hasActiveComponent() {
        for(BaseInputHandler cmp : inputComponents) {
            if (cmp.shouldShowTranslate()) return true;
        }
        return false;
    }

    /**
     * Exposes the controller through the base-class return type.
     */
    @Override
    public com.android.inputmethod.keyboard.e v() {
        return getKeyboardHolder();
    }

    public KeyboardViewController getKeyboardHolder()
    {
        return keyboardHolder;
    }

    @Override
    public v x() {
        // The adapter is created on first request through w().
        if (suggestionLogic == null)
            w();

        return suggestionLogic;
    }

    @Override
    public void c(String text) {
        if (text != null && !text.isEmpty()) {
            typingSkills.incrementPrimary();
        }
    }

    @Override
    public void d(String text) {
        // Superclass first, then the tertiary counter, then every handler.
        super.d(text);

        typingSkills.incrementTertiary();

        for (BaseInputHandler cmp : inputComponents) {
            cmp.onTextTyped(text);
        }
    }

    @Override public void setInputView(View view) {
        super.setInputView(view);

        for(BaseInputHandler cmp : inputComponents) {
            // The view is cast for each handler, so any view passed here must be a RedrawInputView
            // or the cast throws ClassCastException.
            cmp.setupInputView((RedrawInputView)view);
        }
    }

    @Override
    protected void w()
    {
        // Factory used by x() and possibly by the superclass to supply the suggestion listener.
        suggestionLogic = new SuggestionListenerAdapter(this);
    }

    @Override
    protected void u()
    {
        // Factory that installs the controller returned by getKeyboardHolder and v().
        keyboardHolder = new KeyboardViewController(this);
    }

    private LifecycleRegistry lifecycleRegistry;

    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    public void refreshKeyboardState() {
        for (BaseInputHandler cmp : inputComponents) {
            if (cmp instanceof MenuInputHandler) {
                ((MenuInputHandler)cmp).loadThemes();
            }
        }
    }

    /**
     * When set, these take precedence over the framework's editor info and connection; null means
     * the framework values are used.
     */
    private EditorInfo currentEditorInfo;
    private InputConnection currentInputConnection;

    @Override
    public EditorInfo getCurrentInputEditorInfo() {
        EditorInfo info = currentEditorInfo;
        // The override wins whenever it is non-null, even if the framework holds a newer editor.
        return info == null ? super.getCurrentInputEditorInfo() : info;
    }

    @Override
    public InputConnection getCurrentInputConnection() {
        InputConnection conn = currentInputConnection;
        return conn == null ? super.getCurrentInputConnection() : conn;
    }

    /**
     * Bypasses the override to reach the framework's editor info directly.
     */
    public EditorInfo getSuperEditorInfo() {
        return super.getCurrentInputEditorInfo();
    }

    public InputConnection getSuperInputConnection() {
        return super.getCurrentInputConnection();
    }

    /**
     * Redirects input to the given connection and editor info; passing null for both returns to
     * the framework's.
     */
    public void bindInput(InputConnection connection, EditorInfo editorInfo) {
        k();
        z().b();

        // The previous substitute connection finishes its composing text and ends its batch edit
        // before it is replaced.
        InputConnection tmp = currentInputConnection;
        if (tmp != null) {
            tmp.finishComposingText();
            currentInputConnection.endBatchEdit();
        }

        currentInputConnection = connection;
        currentEditorInfo = editorInfo;

        if (editorInfo != null) {
            final String ACTIVE_COLOR = "alternative";
            // This changes the label on the caller's EditorInfo object itself.
            editorInfo.label = ACTIVE_COLOR;

            z().f.a = true;
        }

        // The two reset calls on z().f run only when both the connection and the editor are
        // cleared.
        if (connection == null && editorInfo == null) {
            z().f.f();

            z().f.o();
        }

        // Layout params are rebuilt on every bind, including with a null editor, and candidates
        // are always disabled; input and voice flags come from the current settings.
        getKeyboardHolder().getKeyboardView().setKeyboardLayoutParams(
                new KeyboardLayoutParams.Builder()
                .setEditorInfo(editorInfo)
                .setLayoutSpec(getKeyboardHolder().r())
                .setInputEnabled(i_3.b().k)
                .setAllowsCandidates(false)
                .setVoiceEnabled(i_3.b().z_2)
                .build());
    }

    /** A language was chosen: read the settings again and reload the keyboard for the field. */
    public void applyLanguageChange() {
        // Settings are reloaded and handlers notified before the input view restarts.
        i_3.e();
        p();
        EditorInfo editorInfo = getCurrentInputEditorInfo();
        // With no editor info from the override or the framework, no restart happens.
        if (editorInfo != null) {
            b(editorInfo, true);
        }
    }

    public void resetSuggestions() {
        z().a(true);
    }
}
