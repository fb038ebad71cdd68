// Stand-in for the LatinIME engine that this keyboard extends (written from this project's callers).
package com.android.inputmethod.keyboard.internal;

/** Ids of the icons that keys show; the views draw them from the theme. */
public class KeyboardIconsSet {
    private static final String[] NAMES = {
        "", "shift_key", "shift_key_shifted", "delete_key", "space_key", "space_key_for_number_layout",
        "done_key", "search_key", "go_key", "send_key", "next_key", "previous_key", "enter_key",
        "emoji_action_key", "language_switch_key", "settings_key",
    };

    /** The id of the icon with this name, or 0. */
    public static int getIconId(String name) {
        for (int i = 1; i < NAMES.length; i++) {
            if (NAMES[i].equals(name)) {
                return i;
            }
        }
        return 0;
    }

    /** The name of an icon id. */
    public static String getIconName(int iconId) {
        return iconId > 0 && iconId < NAMES.length ? NAMES[iconId] : "";
    }
}
