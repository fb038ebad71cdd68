// Stand-in for the LatinIME engine that this keyboard extends (written from this project's callers).
package com.android.inputmethod.keyboard.internal;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.d;

/**
 * Which keyboard shows: alphabet (lower, shifted, caps lock) or symbols (plain, shifted), and the
 * shift state; it asks its {@link b} to switch. Panel flags b..i belong to the app's panels.
 */
public class y {
    /** What the state asks of the switcher. */
    public interface b {
        /** Shows the keyboard with this element id. */
        void switchToElement(int elementId);

        /** Shows the emoji keyboard. */
        void switchToEmoji();
    }

    /** A saved state: valid, emoji mode, and the keyboard it was on. */
    public static class a_2 {
        /** The state was saved. */
        public boolean b;
        /** The emoji keyboard was shown. */
        public boolean d;
        public boolean alphabet = true;
        public boolean shiftLocked;
        public boolean symbolsShifted;
    }

    /** The alphabet shift state. */
    public static final class ShiftState {
        private boolean shifted;
        private boolean automatic;
        private boolean locked;

        /** Manual shift on or off (not locked). */
        public void a(boolean on) {
            shifted = on;
            automatic = false;
            if (!on) {
                locked = false;
            }
        }

        /** Caps lock on or off. */
        public void b(boolean on) {
            locked = on;
            shifted = on;
            automatic = false;
        }

        /** Caps lock is on. */
        public boolean c() {
            return locked;
        }

        void setAutomatic(boolean on) {
            shifted = on;
            automatic = on;
            locked = false;
        }

        public boolean isShifted() {
            return shifted || locked;
        }

        public boolean isManual() {
            return shifted && !automatic && !locked;
        }

        public boolean isAutomatic() {
            return automatic && !locked;
        }
    }

    private final b switchActions;
    private final a_2 saved = new a_2();

    /** Emoji keyboard shown. */
    public boolean b;
    public boolean c_3, d_4, e, f, g, h, i;
    /** The alphabet shift state. */
    public final ShiftState j = new ShiftState();
    /** Caps lock was on before the last switch. */
    public boolean l;
    /** The last switch: 1 to symbols, -1 to the alphabet. */
    public int n;
    /** A panel keeps the alphabet keyboard. */
    private boolean panelKeepsAlphabet;
    private boolean alphabet = true;
    private boolean symbolsShifted;

    public y(b switchActions) {
        this.switchActions = switchActions;
    }

    protected b c() {
        return switchActions;
    }

    protected a_2 d() {
        return saved;
    }

    /** Saves the state (to restore it on the next load). */
    public void a() {
        a_2 state = d();
        state.b = true;
        state.d = b;
        state.alphabet = alphabet;
        state.shiftLocked = j.c();
        state.symbolsShifted = symbolsShifted;
    }

    /** A keyboard was loaded: restore the saved state, or start on the alphabet. */
    public void a(int autoCapsFlags, int recapitalizeMode) {
        if (d().b) {
            b(autoCapsFlags, recapitalizeMode);
        } else {
            c(autoCapsFlags, recapitalizeMode);
        }
    }

    /** Restores the saved state. */
    protected void b(int autoCapsFlags, int recapitalizeMode) {
        a_2 state = d();
        state.b = false;
        if (state.d) {
            b();
            return;
        }
        if (state.alphabet) {
            c(autoCapsFlags, recapitalizeMode);
            if (state.shiftLocked) {
                j.b(true);
                switchAlphabet();
            }
        } else {
            setSymbols(state.symbolsShifted);
        }
    }

    /** The alphabet keyboard, shifted as auto-caps says. */
    protected void c(int autoCapsFlags, int recapitalizeMode) {
        b = false;
        alphabet = true;
        symbolsShifted = false;
        j.a(false);
        n = -1;
        if (autoCapsFlags != 0) {
            j.setAutomatic(true);
        }
        switchAlphabet();
    }

    /** Back to the alphabet keyboard (a panel closed). */
    public void onResetKeyboardStateToAlphabet(int autoCapsFlags, int recapitalizeMode) {
        c(autoCapsFlags, recapitalizeMode);
    }

    /** The emoji keyboard. */
    protected void b() {
        b = true;
        c().switchToEmoji();
    }

    /** A panel keeps (true) or releases (false) the alphabet keyboard. */
    protected void a(boolean keepsAlphabet) {
        panelKeepsAlphabet = keepsAlphabet;
    }

    // ---- events from the switcher ------------------------------------------------------------

    /** A key code was typed; autoCapsFlags is the editor's caps mode after it. */
    public void onCodeInput(int code, int autoCapsFlags) {
        switch (code) {
            case Key.CODE_SHIFT:
                if (alphabet) {
                    if (j.c() || j.isAutomatic()) {
                        j.b(false);
                    } else if (j.isManual()) {
                        j.b(true);
                    } else {
                        j.a(true);
                    }
                    l = j.c();
                    switchAlphabet();
                } else {
                    setSymbols(!symbolsShifted);
                }
                return;
            case Key.CODE_SYMBOL_SHIFT:
                if (!alphabet) {
                    setSymbols(!symbolsShifted);
                }
                return;
            case Key.CODE_SWITCH_ALPHA_SYMBOL:
                if (alphabet) {
                    l = j.c();
                    n = 1;
                    setSymbols(false);
                } else {
                    toAlphabet(autoCapsFlags);
                }
                return;
            case Key.CODE_ALPHA_FROM_EMOJI:
                toAlphabet(autoCapsFlags);
                return;
            case Key.CODE_EMOJI:
                b();
                return;
            default:
                break;
        }
        if (alphabet && !b && code > 0) {
            // A typed character ends a one-shot shift; auto-caps decides again.
            int before = getElementId();
            if (!j.c()) {
                j.a(false);
                if (autoCapsFlags != 0) {
                    j.setAutomatic(true);
                }
            }
            if (getElementId() != before) {
                switchAlphabet();
            }
        }
    }

    /** Auto-caps changed (cursor moved, text typed). */
    public void onUpdateShiftState(int autoCapsFlags) {
        if (!alphabet || b || j.c() || j.isManual()) {
            return;
        }
        boolean wanted = autoCapsFlags != 0;
        if (wanted != j.isAutomatic()) {
            j.setAutomatic(wanted);
            switchAlphabet();
        }
    }

    /** The element id that shows now. */
    public int getElementId() {
        if (!alphabet) {
            return symbolsShifted ? d.ELEMENT_SYMBOLS_SHIFTED : d.ELEMENT_SYMBOLS;
        }
        if (j.c()) {
            return d.ELEMENT_ALPHABET_SHIFT_LOCKED;
        }
        if (j.isManual()) {
            return d.ELEMENT_ALPHABET_MANUAL_SHIFTED;
        }
        if (j.isAutomatic()) {
            return d.ELEMENT_ALPHABET_AUTOMATIC_SHIFTED;
        }
        return d.ELEMENT_ALPHABET;
    }

    public boolean isAlphabet() {
        return alphabet && !b;
    }

    public boolean isPanelKeepingAlphabet() {
        return panelKeepsAlphabet;
    }

    private void toAlphabet(int autoCapsFlags) {
        b = false;
        alphabet = true;
        symbolsShifted = false;
        n = -1;
        if (l) {
            j.b(true);
        } else {
            j.a(false);
            if (autoCapsFlags != 0) {
                j.setAutomatic(true);
            }
        }
        switchAlphabet();
    }

    private void setSymbols(boolean shifted) {
        b = false;
        alphabet = false;
        symbolsShifted = shifted;
        c().switchToElement(getElementId());
    }

    private void switchAlphabet() {
        c().switchToElement(getElementId());
    }
}
