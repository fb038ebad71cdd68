/*
 * Shows a title-less confirmation dialog with caller-supplied title and description text and two
 * buttons: the yes button finishes the host activity, and the no button only closes the dialog.
 * The constructor stores both texts, and onCreate inflates the layout, puts the texts into their
 * views and wires both buttons to onClick.
 */
package com.zenrelio.keyboard.api;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zenrelio.keyboard.R;

public class ConfirmDialog extends Dialog implements
        android.view.View.OnClickListener {

    public Activity activity;
    public TextView yesButton;
    public TextView titleView;
    public TextView descriptionView;
    public TextView noButton;

    private String title;
    private String description;

    public ConfirmDialog(Activity activity, String title, String description) {
        super(activity);
        this.activity = activity;
        this.title = title;
        this.description = description;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView adds content, so
        // this call must stay above the layout inflation.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom);
        titleView = (TextView) findViewById(R.id.title);
        descriptionView = (TextView) findViewById(R.id.test_description);
        yesButton = (TextView) findViewById(R.id.btn_yes);
        noButton = (TextView) findViewById(R.id.btn_no);
        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);

        titleView.setText(title);
        descriptionView.setText(description);

        // A transparent window background means only the inflated layout's own background is
        // drawn, without the default dialog frame.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_yes:
                // Finishing the host activity is the confirm action; the dialog is still dismissed
                // after the switch.
                activity.finish();
                break;
            case R.id.btn_no:
                dismiss();
                break;
            default:
                break;
        }
        // Every click, whichever button it came from, ends by dismissing the dialog.
        dismiss();
    }
}
