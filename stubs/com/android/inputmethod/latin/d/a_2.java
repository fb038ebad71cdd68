// Stand-in for the LatinIME engine that this keyboard extends (written from this project's callers).
package com.android.inputmethod.latin.d;

/**
 * The keyboard settings: an app class supplies each value (SettingsAdapter over AppPreferences);
 * {@link #b()} holds the values read at the last {@link #e()}.
 */
public abstract class a_2 {
    private static a_2 instance;
    private b current;

    /** The settings; throws IllegalStateException before {@link #b(a_2)}. */
    public static a_2 a() {
        if (instance == null) {
            throw new IllegalStateException("settings not initialised");
        }
        return instance;
    }

    /** Installs the settings and reads their values. */
    public static a_2 b(a_2 settings) {
        instance = settings;
        settings.e();
        return settings;
    }

    /** The values read last. */
    public b b() {
        if (current == null) {
            e();
        }
        return current;
    }

    /** Reads the values again. */
    public void e() {
        current = new b(this);
    }

    /** Show suggestions. */
    public abstract boolean f();
    /** Auto space after a picked word. */
    public abstract boolean v();
    /** Double space types a period. */
    public abstract boolean x();
    /** Gesture input. */
    public abstract boolean m();
    /** Gesture trail. */
    public abstract boolean n();
    public abstract boolean g();
    /** Key preview popup. */
    public abstract boolean o();
    /** Vibrate on key press. */
    public abstract boolean p();
    /** Vibration duration in ms (negative: the system's). */
    public abstract int z();
    /** Sound on key press. */
    public abstract boolean q();
    /** Key press sound volume (negative: the system's). */
    public abstract float B();
    /** Input (the keyboard) enabled. */
    public abstract boolean k();
    public abstract boolean u();
    /** Auto-capitalisation. */
    public abstract boolean i();
    public abstract boolean s();
    /** Auto-correction. */
    public abstract boolean j();
    public abstract boolean l();
    /** Long-press delay in ms (0: the default). */
    public abstract int A();
    public abstract boolean r();
    public abstract boolean t();
    public abstract boolean w();
    public abstract boolean h();
    /** Number row. */
    public abstract boolean C();
    /** Hints of the more keys on keys. */
    public abstract boolean D();
    /** Space after a comma. */
    public abstract boolean E();
    public abstract boolean y();
    /** The keyboard height changed. */
    public abstract void b(int keyboardHeight);
}
