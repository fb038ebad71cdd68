/*
 * Keeps a set of keyboard mode flags on top of y, saves them with y's own state in a() and replays
 * one of them in b(int, int). Each start method clears the flags through resetAllKeyboards, sets
 * its own flags, updates y's j (most also n and l), then calls one ModeListener callback. The
 * public request methods only forward to a start method. The static pendingRestore flag links
 * b(int, int) to the next c(int, int) call, which replays the restore instead of running y's
 * handling.
 */
package com.zenrelio.keyboard.inputmethod;

import android.util.Log;

import com.android.inputmethod.keyboard.internal.y;

/**
 * Keyboard state that tracks the additional keyboard modes and restores
 * them from a saved snapshot.
 */
public class KeyboardStateManager extends y {

    // Listener interface for mode changes
    public interface ModeListener extends y.b {
        /**
         * Each start method below ends by calling one of these after its flags are set, so a
         * listener sees the new state.
         */
        void onMoreKeysChanged();
        void onSpaceChanged();
        void onToggleStarted();
        void onToggleCompleted();
        void onShiftLockChanged();

        void onSymbolModeChanged();

        void onCapsLockChanged();

        void onCapsOnceChanged();

        void onSymbolShiftChanged();

        void onNumpadChanged();

        void onShiftOnceChanged();

        void onEmojiModeChanged();
    }

    /**
     * Snapshot filled by a() and read by b(int, int); each boolean mirrors one manager field or
     * one of y's fields, and b(int, int) also reads the inherited d and b.
     */
    protected static class KeyboardState extends y.a_2 {
        public boolean shiftActive;
        public boolean symbolMode;
        public boolean capsLocked;
        public boolean shiftLocked;
        public boolean capsLockActive;
        public boolean shiftOnce;
        public boolean numpadMode;
        public boolean symbolShifted;
        public boolean emojiMode;
        public boolean moreKeysActive;
        public boolean spaceActive;
    }

    // Display keyboard state
    public boolean shiftActive = false;
    /**
     * Written by the start methods, cleared by resetAllKeyboards and copied into the snapshot by
     * a().
     */
    public boolean capsLocked = false;
    public boolean symbolMode = false;
    public boolean shiftLocked = false;
    public boolean numpadMode = false;


    // Snapshot for restore
    private final KeyboardState snapshot = new KeyboardState();
    /**
     * Static, so one pending restore is shared by every instance; b(int, int) sets it and the next
     * c(int, int) consumes it.
     */
    static boolean pendingRestore = false;

    /**
     * Hands y the same listener that getListener returns.
     */
    @Override
    protected y.b c() {
        return getListener();
    }

    @Override
    protected y.a_2 d() {
        return getSnapshot();
    }

    public KeyboardStateManager(ModeListener listener) {
        super(listener);
    }

    protected KeyboardState getSnapshot() {
        return snapshot;
    }

    /**
     * Uses super.c() rather than c(): the override of c() calls this method, so calling c() here
     * would recurse without end.
     */
    protected ModeListener getListener() {
        return (ModeListener) super.c();
    }

    // ------------------------------------------------------------------------
    // EVENT HANDLING
    // ------------------------------------------------------------------------

    @Override
    protected void c(int modifiers, int amount) {
        // A pending restore replays the saved state instead
        if (pendingRestore) {
            // b may set pendingRestore to true, but it is cleared right after, so a restore is
            // replayed at most once.
            b(modifiers, amount);
            pendingRestore = false;
            return;
        }
        // Reset only when none of these modes is active
        if (f == false && g == false  &&
            e == false && shiftActive == false && shiftLocked == false && i == false &&
            b == false) {
                // Reached only when all seven flags f, g, e, shiftActive, shiftLocked, i and b are
                // false; if any one is set, the flags survive into super.c.
                resetAllKeyboards();
        }
        super.c(modifiers, amount);
    }

    @Override
    protected void b() {
        // Clears the flags before y's own b() runs, so a restore through the d branch starts with
        // no mode active.
        resetAllKeyboards();
        super.b();
    }

    @Override
    public void a() {
        // y saves its state first, then the flags go into the same snapshot; note the mapping,
        // e.g. e goes to capsLockActive, f to shiftOnce and b to d.
        super.a();
        snapshot.shiftActive = shiftActive;
        snapshot.capsLocked = capsLocked;
        snapshot.symbolMode = symbolMode;
        snapshot.shiftLocked = shiftLocked;
        snapshot.capsLockActive = e;
        snapshot.shiftOnce = f;
        snapshot.numpadMode = numpadMode;
        snapshot.symbolShifted = i;
        snapshot.emojiMode = h;
        snapshot.moreKeysActive = c_3;
        snapshot.spaceActive = g;
        snapshot.d = b;
    }

    @Override
    public void a(int modifiers, int amount) {
        // Any of these three flags, or an emoji request on KeyboardViewController, drops the call
        // before it reaches y.
        if (g || shiftActive || i || KeyboardViewController.sEmojiRequested) {
            return;
        }
        super.a(modifiers, amount);
    }

    @Override
    protected void b(int modifiers, int amount) {
        // Without the saved flag, the next event replays the restore
        if (!snapshot.b) {
            // When snapshot.b is false, the restore is replayed again on the next c(int, int)
            // call.
            pendingRestore = true;
        } else {
            pendingRestore = false;
        }

        // Restore the first mode that was active when the state was saved
        if (snapshot.shiftLocked) {
            // Only the first true flag in this order is restored; e.g. a snapshot with both
            // shiftLocked and symbolMode restarts shift lock alone, since startShiftLock resets
            // symbolMode.
            startShiftLock();
        }
        else if (snapshot.capsLockActive) {
            startCapsOnce();
        }
        else if (snapshot.shiftOnce) {
            startShiftOnce();
        }
        else if (snapshot.capsLocked) {
            startCapsLock();
        }
        else if (snapshot.symbolMode) {
            startSymbolMode();
        }
        else if (snapshot.symbolShifted) {
            startSymbolShifted();
        }
        else if (snapshot.numpadMode) {
            startNumpadMode();
        }
        else if (snapshot.emojiMode) {
            startEmojiMode();
        }
        else if (snapshot.moreKeysActive) {
            startMoreKeys();
        }
        else if (snapshot.spaceActive) {
            startSpace();
        }
        
        else if (snapshot.shiftActive) {
            startToggleMode();
        }
        else if (snapshot.d) {
            // Calls b(), which resets all flags and then runs y's b().
            b();
        }
        // Default restore behavior
        else {
            // Reached only when no checked flag in the snapshot is set.
            super.b(modifiers, amount);
        }
    }

    // ------------------------------------------------------------------------
    // PUBLIC REQUESTS
    // ------------------------------------------------------------------------

    public void requestShiftLock() {
        startShiftLock();
    }

    public void requestShiftOnce() {
        // Forwards to startCapsOnce, which sets e.
        startCapsOnce();
    }

    public void requestSymbols() {
        // Forwards to startShiftOnce, which sets f.
        startShiftOnce();
    }

    public void requestShift() {
        // Forwards to startCapsLock, which sets capsLocked.
        startCapsLock();
    }

    public void requestCapsLock() {
        // Forwards to startSymbolMode, which sets symbolMode.
        startSymbolMode();
    }

    public void requestNumpad() {
        // Forwards to startSymbolShifted, which sets i.
        startSymbolShifted();
    }

    public void requestEmoji() {
        startEmojiMode();
    }

    public void requestSpace() {
        startSpace();
    }

    public void requestToggle() {
        startToggleMode();
    }

    // ------------------------------------------------------------------------
    // STATE TRANSITIONS
    // ------------------------------------------------------------------------

    private void startToggleMode() {
        // Starting from a full reset means only this method's flags are set when it returns.
        resetAllKeyboards();
        a(true);
        
        shiftActive = true;
        n = 1;
        l = j.c();
        j.a(true);
        getListener().onToggleCompleted();
    }

    protected void startSymbolMode() {
        resetAllKeyboards();
        symbolMode = true;
        // Unlike most start methods, this skips a(true) and sets n to -1, as startShiftLock and
        // startSymbolShifted also do.
        n = -1;
        l = j.c();
        j.b(false);
        getListener().onSymbolModeChanged();
    }

    protected void startNumpadMode() {
        resetAllKeyboards();
        numpadMode = true;
        a(true);
        
        n = 1;
        l = j.c();
        j.b(false);
        getListener().onNumpadChanged();
    }

    protected void startEmojiMode() {
        resetAllKeyboards();
        a(true);
        
        h = true;
        n = 1;
        l = j.c();
        j.a(true);
        getListener().onEmojiModeChanged();
    }

    protected void startCapsLock() {
        resetAllKeyboards();
        a(true);
        capsLocked = true;
        n = 1;
        l = j.c();
        j.b(false);
        getListener().onCapsLockChanged();
    }

    protected void startShiftLock() {
        resetAllKeyboards();
        shiftLocked = true;
        // shiftActive is set too, so c(int, int) and a(int, int) see it as well as shiftLocked.
        shiftActive = true;
        n = -1;
        l = j.c();
        j.b(false);
        getListener().onShiftLockChanged();
    }

    protected void startCapsOnce() {
        resetAllKeyboards();
        a(true);
        // Sets neither n nor l, so the values they held before this call remain.
        e = true;
        j.a(true);
        getListener().onCapsOnceChanged();
    }

    protected void startShiftOnce() {
        resetAllKeyboards();
        a(true);
        f = true;
        n = 1;
        l = j.c();
        j.a(true);
        getListener().onShiftOnceChanged();
    }

    protected void startSymbolShifted() {
        resetAllKeyboards();
        i = true;
        n = -1;
        l = j.c();
        j.b(false);
        getListener().onSymbolShiftChanged();
    }

    protected void startMoreKeys() {
        resetAllKeyboards();
        a(true);
        c_3 = true;
        n = 1;
        l = j.c();
        j.a(true);
        getListener().onMoreKeysChanged();
    }

    protected void startSpace() {
        resetAllKeyboards();
        a(true);
        // While g is set, a(int, int) returns early and c(int, int) skips its reset.
        g = true;
        n = 1;
        l = j.c();
        j.a(true);
        getListener().onSpaceChanged();
    }

    public void resetAllKeyboards() {
        a(false);
        b = false;
        // Debug logging; it does not change any state.
        Log.d("### resetAllKeyboards", "-------");
        Log.d("### mIsEmojiMode", "FALSE");
        shiftActive = false;
        shiftLocked = false;
        e = false;
        f = false;
        i = false;
        capsLocked = false;
        symbolMode = false;
        numpadMode = false;
        c_3 = false;
        d_4 = false;
        g = false;
    }
}
