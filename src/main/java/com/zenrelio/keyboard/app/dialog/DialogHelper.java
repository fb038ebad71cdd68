/*
 * Shows the support question that follows a rating. Both buttons go to the same DialogListener,
 * which tells the answers apart by button.
 */
package com.zenrelio.keyboard.app.dialog;

import android.app.Activity;
import android.app.AlertDialog;

import com.zenrelio.keyboard.R;

/**
 * The follow-up dialog after rating (type 0): asks whether the user wants to write to support.
 */
public class DialogHelper {

    private final Activity activity;
    private final DialogListener listener;
    private final int type;

    public DialogHelper(Activity activity, DialogListener listener, int type) {
        this.activity = activity;
        this.listener = listener;
        this.type = type;
    }

    public void show() {
        // Any type other than 0 shows nothing. A finishing activity is also skipped, since a
        // dialog can't be attached to it.
        if (type != 0 || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rating_default_title_support)
                .setMessage(R.string.rating_support_text)
                .setPositiveButton(R.string.rating_accept, listener)
                .setNegativeButton(R.string.rating_refuse, listener)
                .show();
    }
}
