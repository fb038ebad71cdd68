/*
 * Shows a title-less dialog for a finished journey. Its yes button copies a fixed plain-text token
 * to the clipboard, shows a copied toast once the clipboard reports the change, and logs a claim
 * event; its no button only closes it. onCreate inflates the layout and wires both buttons, and
 * onClick ends with dismiss for any click.
 */
package com.zenrelio.keyboard.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.analytics.AnalyticsTracker;

public class JourneyCompletedDialog extends Dialog implements View.OnClickListener {

    public Activity activity;
    public TextView yesButton;
    public TextView noButton;
    private TextView journeyCodeView;

    public JourneyCompletedDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_journey_completed);
        journeyCodeView = (TextView) findViewById(R.id.journey_code);
        yesButton = (TextView) findViewById(R.id.btn_yes);
        noButton = (TextView) findViewById(R.id.btn_no);
        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);

        // A transparent window background lets only the layout's own background show instead of
        // the default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_yes:
                final ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // The listener is registered before setPrimaryClip so that the change made a few
                // lines below is caught.
                clipboard.addPrimaryClipChangedListener(new ClipboardManager.OnPrimaryClipChangedListener() {
                    public void onPrimaryClipChanged() {
                        // only report the copy made here, not later clipboard changes
                        clipboard.removePrimaryClipChangedListener(this);
                        Toast.makeText(activity, activity.getString(R.string.copied_to_clipboard), Toast.LENGTH_SHORT).show();
                    }
                });
                // The label only describes the clip; the copied text is a constant, so every claim
                // copies the same value.
                ClipData clip = ClipData.newPlainText("journey token", "Prize2019");
                clipboard.setPrimaryClip(clip);

                // The event is logged right after the clip is set, whether or not the clipboard
                // listener has fired yet.
                AnalyticsTracker.getInstance().logEvent("main_app_journey", "claim_prize");
                break;
            case R.id.btn_no:
                dismiss();
                break;
            default:
                break;
        }
        // Both buttons end here, so the dialog closes after a copy as well as after a no.
        dismiss();
    }
}
