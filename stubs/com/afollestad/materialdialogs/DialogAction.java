/*
 * Stand-in for the material-dialogs library: the served 0.9.x build needs the retired Android Support Library,
 * which this build does not have. The buttons of a dialog.
 */
package com.afollestad.materialdialogs;

public enum DialogAction {
    POSITIVE,
    NEUTRAL,
    NEGATIVE
}
