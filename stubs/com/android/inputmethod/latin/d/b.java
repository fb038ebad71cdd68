// Stand-in for the LatinIME engine that this keyboard extends (written from this project's callers).
package com.android.inputmethod.latin.d;

import com.zenrelio.keyboard.AppPreferences;
import com.zenrelio.keyboard.language.Language;

import java.util.ArrayList;
import java.util.List;

/** The settings values at one time (read from {@link a_2}). */
public class b {
    public final boolean showSuggestions;
    public final boolean autoSpace;
    public final boolean doubleSpacePeriod;
    public final boolean keyPreview;
    public final boolean vibrate;
    public final int vibrationDuration;
    public final boolean sound;
    public final float soundVolume;
    public final boolean autoCap;
    public final boolean autoCorrect;
    public final int longPressDelay;
    public final boolean numberRow;
    public final boolean moreKeysHints;
    public final boolean spaceAfterComma;
    /** Input enabled. */
    public final boolean k;
    /** Voice key. */
    public final boolean z_2;
    /** Gesture input. */
    public final boolean t;
    /** Gesture trail. */
    public final boolean u;
    /** The keyboard languages: those enabled in the app's settings (LatinIME's enabled subtypes). */
    public List<Language> j = new ArrayList<>();
    /** The selected language in {@link #j}. */
    public int E;

    public b(a_2 s) {
        showSuggestions = s.f();
        autoSpace = s.v();
        doubleSpacePeriod = s.x();
        keyPreview = s.o();
        vibrate = s.p();
        vibrationDuration = s.z();
        sound = s.q();
        soundVolume = s.B();
        autoCap = s.i();
        autoCorrect = s.j();
        longPressDelay = s.A() > 0 ? s.A() : 400;
        numberRow = s.C();
        moreKeysHints = s.D();
        spaceAfterComma = s.E();
        k = s.k();
        z_2 = s.k();
        t = s.m();
        u = s.n();
        j.addAll(AppPreferences.getInstance().getInstalledLanguages());
        // the chosen one, or the first as LanguageManager falls back to
        E = Math.max(j.indexOf(AppPreferences.getInstance().getSelectedLanguage()), 0);
    }
}
