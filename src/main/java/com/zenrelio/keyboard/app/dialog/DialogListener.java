/*
 * Handles both buttons of the support dialog. Only the positive answer starts an email, and any
 * other button just closes the dialog.
 */
package com.zenrelio.keyboard.app.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.zenrelio.keyboard.R;

/**
 * The answer to the support dialog of {@link DialogHelper}: "yes" opens a mail to the support address.
 */
public class DialogListener implements DialogInterface.OnClickListener {

    private final Activity activity;

    public DialogListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog is dismissed before the button is checked, so it closes on every answer.
        dialog.dismiss();
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // ACTION_SENDTO with a mailto URI offers only apps that handle mail. The chooser lets
            // the user pick one even when a default is set.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.rate_us_email)));
            intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.feedback_email_subject));
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.feedback_app_chooser_title)));
        }
    }
}
