// Stand-in for the LatinIME engine that this keyboard extends (written from this project's callers).
package com.android.inputmethod.keyboard;

import android.content.Context;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.keyboard.internal.KeyboardIconsSet;
import com.android.inputmethod.keyboard.internal.ac;
import com.android.inputmethod.latin.s;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The set of keyboards for one editor and size: alphabet (lower, shifted, locked), symbols,
 * shifted symbols, phone, number and the number row, each laid out on demand.
 */
public class d {
    public static final int ELEMENT_ALPHABET = 0;
    public static final int ELEMENT_ALPHABET_MANUAL_SHIFTED = 1;
    public static final int ELEMENT_ALPHABET_AUTOMATIC_SHIFTED = 2;
    public static final int ELEMENT_ALPHABET_SHIFT_LOCKED = 3;
    public static final int ELEMENT_ALPHABET_SHIFT_LOCK_SHIFTED = 4;
    public static final int ELEMENT_SYMBOLS = 5;
    public static final int ELEMENT_SYMBOLS_SHIFTED = 6;
    public static final int ELEMENT_PHONE = 7;
    public static final int ELEMENT_PHONE_SYMBOLS = 8;
    public static final int ELEMENT_NUMBER = 9;
    public static final int ELEMENT_EMOJI = 10;
    public static final int ELEMENT_NUMBER_ROW = 27;

    public static final int MODE_TEXT = 0;
    public static final int MODE_URL = 1;
    public static final int MODE_EMAIL = 2;
    public static final int MODE_PHONE = 4;
    public static final int MODE_NUMBER = 5;

    /** Layout failed for a keyboard. */
    public static class c extends RuntimeException {
        /** The element id that failed. */
        public final int a;

        public c(Throwable cause, int elementId) {
            super(cause);
            this.a = elementId;
        }
    }

    /** Collects the editor, the size and the options, then builds the set. */
    public static class a_2 {
        private final Context context;
        private final EditorInfo editorInfo;
        private int width, height;
        private s subtype;
        private boolean languageSwitchKey, inputEnabled, voiceKey;

        public a_2(Context context, EditorInfo editorInfo) {
            this.context = context;
            this.editorInfo = editorInfo != null ? editorInfo : new EditorInfo();
        }

        /** The size of the keyboard in pixels. */
        public a_2 a(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public a_2 a(s subtype) {
            this.subtype = subtype;
            return this;
        }

        /**
         * This stub stores the language switch flag but no layout reads it, while LatinIME adds a
         * language switch key to the keyboard when it is enabled.
         */
        public a_2 a(boolean enabled) {
            languageSwitchKey = enabled;
            return this;
        }

        public a_2 b(boolean enabled) {
            inputEnabled = enabled;
            return this;
        }

        /** The voice key hint on the comma key. */
        public a_2 c(boolean enabled) {
            voiceKey = enabled;
            return this;
        }

        public d a() {
            return new d(this);
        }

        /** The keyboard mode for an editor: text, url, e-mail, phone or number. */
        public static int a(EditorInfo info) {
            if (info == null) {
                return MODE_TEXT;
            }
            int type = info.inputType;
            switch (type & InputType.TYPE_MASK_CLASS) {
                case InputType.TYPE_CLASS_NUMBER:
                // Date and time editors get the number keyboard in this stub, while LatinIME gives
                // them their own date, time and date-time modes.
                case InputType.TYPE_CLASS_DATETIME:
                    return MODE_NUMBER;
                case InputType.TYPE_CLASS_PHONE:
                    return MODE_PHONE;
                case InputType.TYPE_CLASS_TEXT:
                    int variation = type & InputType.TYPE_MASK_VARIATION;
                    if (variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                            || variation == InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS) {
                        return MODE_EMAIL;
                    }
                    if (variation == InputType.TYPE_TEXT_VARIATION_URI) {
                        return MODE_URL;
                    }
                    return MODE_TEXT;
                default:
                    return MODE_TEXT;
            }
        }
    }

    private final EditorInfo editorInfo;
    private final int width, height, mode;
    private final Locale locale;
    private final boolean voiceKey;
    private final boolean moreKeysHints;
    private final Keyboard[] cache = new Keyboard[ELEMENT_NUMBER_ROW + 1];

    private d(a_2 builder) {
        editorInfo = builder.editorInfo;
        width = Math.max(builder.width, 1);
        height = Math.max(builder.height, 1);
        mode = a_2.a(editorInfo);
        locale = builder.subtype != null ? builder.subtype.a() : Locale.getDefault();
        voiceKey = builder.voiceKey;
        // the keys' hint labels follow the symbol-hints setting
        moreKeysHints = com.android.inputmethod.latin.d.a_2.a().b().moreKeysHints;
    }

    /** The keyboard for an element id, laid out for this set's size. */
    public Keyboard a(int elementId) {
        int element = elementId;
        if (mode == MODE_PHONE && element < ELEMENT_PHONE) {
            element = element == ELEMENT_SYMBOLS || element == ELEMENT_SYMBOLS_SHIFTED
                    ? ELEMENT_PHONE_SYMBOLS : ELEMENT_PHONE;
        } else if (mode == MODE_NUMBER && element < ELEMENT_PHONE) {
            element = ELEMENT_NUMBER;
        }
        if (element < 0 || element >= cache.length) {
            throw new c(new IllegalArgumentException("unknown keyboard " + elementId), elementId);
        }
        if (cache[element] == null) {
            cache[element] = build(element);
        }
        return cache[element];
    }

    // ---- layouts -----------------------------------------------------------------------------

    private Keyboard build(int element) {
        List<Row> rows = new ArrayList<>();
        // This stub builds fixed QWERTY, symbol, phone and number rows in code, using the subtype
        // only for the locale of upper-casing, while LatinIME loads each keyboard's layout from
        // XML resources chosen by the subtype.
        switch (element) {
            case ELEMENT_ALPHABET:
            case ELEMENT_ALPHABET_MANUAL_SHIFTED:
            case ELEMENT_ALPHABET_AUTOMATIC_SHIFTED:
            case ELEMENT_ALPHABET_SHIFT_LOCKED:
            case ELEMENT_ALPHABET_SHIFT_LOCK_SHIFTED:
                alphabet(rows, element != ELEMENT_ALPHABET, element >= ELEMENT_ALPHABET_SHIFT_LOCKED);
                break;
            case ELEMENT_SYMBOLS:
                symbols(rows);
                break;
            case ELEMENT_SYMBOLS_SHIFTED:
                symbolsShifted(rows);
                break;
            case ELEMENT_PHONE:
                phone(rows, false);
                break;
            case ELEMENT_PHONE_SYMBOLS:
                phone(rows, true);
                break;
            case ELEMENT_NUMBER:
                number(rows);
                break;
            case ELEMENT_NUMBER_ROW:
                rows.add(new Row().chars("1234567890"));
                break;
            default:
                alphabet(rows, false, false);
                break;
        }
        return layOut(new Keyboard.Id(element, mode), rows);
    }

    private static final String[] ROW_1 = {"q", "w", "e", "r", "t", "y", "u", "i", "o", "p"};
    private static final String[] ROW_2 = {"a", "s", "d", "f", "g", "h", "j", "k", "l"};
    private static final String[] ROW_3 = {"z", "x", "c", "v", "b", "n", "m"};

    private void alphabet(List<Row> rows, boolean shifted, boolean locked) {
        Row r1 = new Row();
        for (int i = 0; i < ROW_1.length; i++) {
            r1.letter(letter(ROW_1[i], shifted), String.valueOf((i + 1) % 10), moreKeysOf(ROW_1[i], shifted));
        }
        Row r2 = new Row().gap(0.5f);
        for (String s : ROW_2) {
            r2.letter(letter(s, shifted), null, moreKeysOf(s, shifted));
        }
        r2.gap(0.5f);
        Row r3 = new Row().icon(Key.CODE_SHIFT, shifted || locked ? "shift_key_shifted" : "shift_key", 1.5f);
        for (String s : ROW_3) {
            r3.letter(letter(s, shifted), null, moreKeysOf(s, shifted));
        }
        r3.icon(Key.CODE_DELETE, "delete_key", 1.5f);
        rows.add(r1);
        rows.add(r2);
        rows.add(r3);
        rows.add(bottomRow("?123", Key.CODE_SWITCH_ALPHA_SYMBOL));
    }

    private void symbols(List<Row> rows) {
        rows.add(new Row().chars("1234567890"));
        rows.add(new Row().chars("@#$_&-+()/"));
        rows.add(new Row().label("=\\<", Key.CODE_SYMBOL_SHIFT, 1.5f).chars("*\"':;!?")
                .icon(Key.CODE_DELETE, "delete_key", 1.5f));
        rows.add(bottomRow("ABC", Key.CODE_SWITCH_ALPHA_SYMBOL));
    }

    private void symbolsShifted(List<Row> rows) {
        rows.add(new Row().chars("~`|\u2022\u221a\u03c0\u00f7\u00d7\u00b6\u2206"));
        rows.add(new Row().chars("\u00a3\u00a2\u20ac\u00a5^\u00b0={}\\"));
        rows.add(new Row().label("?123", Key.CODE_SYMBOL_SHIFT, 1.5f).chars("%\u00a9\u00ae\u2122\u2713[]")
                .icon(Key.CODE_DELETE, "delete_key", 1.5f));
        rows.add(bottomRow("ABC", Key.CODE_SWITCH_ALPHA_SYMBOL));
    }

    private void phone(List<Row> rows, boolean symbols) {
        if (symbols) {
            rows.add(new Row().chars("(/)").icon(Key.CODE_DELETE, "delete_key", 1f));
            rows.add(new Row().chars("N,.").label("-", '-', 1f));
            rows.add(new Row().chars("+;#").label("*", '*', 1f));
            rows.add(new Row().label("123", Key.CODE_SWITCH_ALPHA_SYMBOL, 1f).icon(' ', "space_key_for_number_layout", 1f)
                    .label("w", 'w', 1f).icon(Key.CODE_ENTER, enterIconName(), 1f));
        } else {
            rows.add(new Row().chars("123").icon(Key.CODE_DELETE, "delete_key", 1f));
            rows.add(new Row().chars("456").label("-", '-', 1f));
            rows.add(new Row().chars("789").label(",", ',', 1f));
            rows.add(new Row().label("*#", Key.CODE_SWITCH_ALPHA_SYMBOL, 1f).label("0", '0', 1f).label("+", '+', 1f)
                    .icon(Key.CODE_ENTER, enterIconName(), 1f));
        }
    }

    private void number(List<Row> rows) {
        rows.add(new Row().chars("123").label("-", '-', 1f));
        rows.add(new Row().chars("456").label(".", '.', 1f));
        rows.add(new Row().chars("789").icon(Key.CODE_DELETE, "delete_key", 1f));
        rows.add(new Row().label(",", ',', 1f).label("0", '0', 1f).icon(' ', "space_key_for_number_layout", 1f)
                .icon(Key.CODE_ENTER, enterIconName(), 1f));
    }

    private Row bottomRow(String switchLabel, int switchCode) {
        Row row = new Row().label(switchLabel, switchCode, 1.5f);
        if (mode == MODE_EMAIL) {
            row.label("@", '@', 1f, null);
        } else if (mode == MODE_URL) {
            row.label("/", '/', 1f, null);
        } else {
            row.label(",", ',', 1f, voiceKey ? ac.of(";", ":", "!", "?") : ac.of(";", ":"));
        }
        row.icon(Key.CODE_SPACE, "space_key", 5f);
        row.label(".", '.', 1f, ac.of("!", "?", ",", ";", ":", "-", "'", "\""));
        // A short-message field without an editor action gets the emoji action key in the enter key's place
        // (enter is its more key), as LatinIME's emoji action key style.
        boolean shortMessage = (editorInfo.inputType & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE;
        if (shortMessage && mode == MODE_TEXT && "enter_key".equals(enterIconName())) {
            return row.add(Key.CODE_EMOJI, null, null, "emoji_action_key", 1.5f, new ac[] {new ac("\u21b5", Key.CODE_ENTER, null)});
        }
        row.icon(Key.CODE_ENTER, enterIconName(), 1.5f);
        return row;
    }

    /** The enter key icon for the editor's action. */
    private String enterIconName() {
        if ((editorInfo.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            return "enter_key";
        }
        switch (editorInfo.imeOptions & EditorInfo.IME_MASK_ACTION) {
            case EditorInfo.IME_ACTION_DONE: return "done_key";
            case EditorInfo.IME_ACTION_GO: return "go_key";
            case EditorInfo.IME_ACTION_SEARCH: return "search_key";
            case EditorInfo.IME_ACTION_SEND: return "send_key";
            case EditorInfo.IME_ACTION_NEXT: return "next_key";
            case EditorInfo.IME_ACTION_PREVIOUS: return "previous_key";
            default: return "enter_key";
        }
    }

    private String letter(String s, boolean shifted) {
        return shifted ? s.toUpperCase(locale) : s;
    }

    private ac[] moreKeysOf(String s, boolean shifted) {
        String more;
        switch (s) {
            case "a": more = "\u00e0 \u00e1 \u00e2 \u00e4 \u00e6 \u00e3 \u00e5"; break;
            case "c": more = "\u00e7"; break;
            case "e": more = "\u00e8 \u00e9 \u00ea \u00eb"; break;
            case "i": more = "\u00ec \u00ed \u00ee \u00ef"; break;
            case "n": more = "\u00f1"; break;
            case "o": more = "\u00f2 \u00f3 \u00f4 \u00f6 \u00f5 \u00f8"; break;
            case "s": more = "\u00df"; break;
            case "u": more = "\u00f9 \u00fa \u00fb \u00fc"; break;
            case "y": more = "\u00fd \u00ff"; break;
            default: return null;
        }
        String[] labels = more.split(" ");
        for (int i = 0; i < labels.length; i++) {
            labels[i] = letter(labels[i], shifted);
        }
        return ac.of(labels);
    }

    /** Places the rows: equal row heights, key widths in units of a tenth of the width. */
    private Keyboard layOut(Keyboard.Id id, List<Row> rows) {
        List<Key> keys = new ArrayList<>();
        int rowCount = rows.size();
        float maxUnits = 0;
        for (Row row : rows) {
            maxUnits = Math.max(maxUnits, row.units());
        }
        float unit = width / Math.max(maxUnits, 1f);
        int keyHeight = height / rowCount;
        for (int r = 0; r < rowCount; r++) {
            Row row = rows.get(r);
            int top = r * keyHeight;
            int rowHeight = r == rowCount - 1 ? height - top : keyHeight;
            float left = (width - row.units() * unit) / 2f;
            for (Spec spec : row.specs) {
                int x = Math.round(left);
                left += spec.units * unit;
                int w = Math.round(left) - x;
                keys.add(new Key(spec.code, spec.label, moreKeysHints ? spec.hint : null, spec.output,
                        spec.icon == null ? 0 : KeyboardIconsSet.getIconId(spec.icon),
                        x, top, w, rowHeight, spec.moreKeys, spec.code == Key.CODE_UNSPECIFIED));
            }
        }
        return new Keyboard(id, width, height, keys, Math.round(unit), keyHeight);
    }

    private static final class Spec {
        int code;
        String label, hint, output, icon;
        float units;
        ac[] moreKeys;
    }

    private static final class Row {
        final List<Spec> specs = new ArrayList<>();

        float units() {
            float sum = 0;
            for (Spec s : specs) {
                sum += s.units;
            }
            return sum;
        }

        Row add(int code, String label, String hint, String icon, float units, ac[] moreKeys) {
            Spec s = new Spec();
            s.code = code;
            s.label = label;
            s.hint = hint;
            s.icon = icon;
            s.units = units;
            s.moreKeys = moreKeys;
            if (label != null && code > 0 && label.codePointCount(0, label.length()) > 1) {
                s.code = Key.CODE_OUTPUT_TEXT;
                s.output = label;
            }
            specs.add(s);
            return this;
        }

        Row letter(String label, String hint, ac[] moreKeys) {
            ac[] more = moreKeys;
            if (hint != null) {
                ac[] withHint = new ac[(more == null ? 0 : more.length) + 1];
                withHint[0] = new ac(hint, hint.codePointAt(0), null);
                if (more != null) {
                    System.arraycopy(more, 0, withHint, 1, more.length);
                }
                more = withHint;
            }
            return add(label.codePointAt(0), label, hint, null, 1f, more);
        }

        Row chars(String chars) {
            for (int i = 0; i < chars.length(); ) {
                int cp = chars.codePointAt(i);
                add(cp, new String(Character.toChars(cp)), null, null, 1f, null);
                i += Character.charCount(cp);
            }
            return this;
        }

        Row label(String label, int code, float units) {
            return add(code, label, null, null, units, null);
        }

        Row label(String label, int code, float units, ac[] moreKeys) {
            return add(code, label, null, null, units, moreKeys);
        }

        Row icon(int code, String icon, float units) {
            return add(code, null, null, icon, units, null);
        }

        Row gap(float units) {
            return add(Key.CODE_UNSPECIFIED, null, null, null, units, null);
        }
    }
}
