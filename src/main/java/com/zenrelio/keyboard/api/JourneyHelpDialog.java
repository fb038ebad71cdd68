/*
 * Shows a title-less help dialog with a close button and a refresh button, shown or hidden by an
 * AppPreferences flag. Refresh asks CloudSync to restore the completed day and then the unlocked
 * day, and then recreates the host activity. onClick calls dismiss only for the close button.
 */
package com.zenrelio.keyboard.api;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrelio.keyboard.AppPreferences;
import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.sync.CloudSync;

public class JourneyHelpDialog extends Dialog implements View.OnClickListener {

    public Activity activity;
    public ImageView closeButton;
    public ImageView refreshButton;
    public TextView refreshLabel;

    public JourneyHelpDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_journey_help_button);

        refreshButton = (ImageView) findViewById(R.id.btn_refresh);
        refreshLabel = (TextView) findViewById(R.id.text_refresh);
        closeButton = (ImageView) findViewById(R.id.btn_close);
        refreshButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // The button and its label are both set to GONE, so neither takes up layout space and the
        // hidden button cannot be tapped.
        if (!AppPreferences.getInstance().isDisplayRefreshButton()) {
            refreshButton.setVisibility(View.GONE);
            refreshLabel.setVisibility(View.GONE);
        }

        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                dismiss();
                break;
            case R.id.btn_refresh:
                // Both restore calls are issued before the activity is recreated.
                CloudSync.getInstance().restoreCompletedDay();
                CloudSync.getInstance().restoreUnlockedDay();
                try {
                    // Recreating rebuilds the host activity with a new instance, and any exception
                    // it throws is caught so the click does not crash the app.
                    activity.recreate();
                } catch (Exception e) {
                }
                break;
            default:
                break;
        }
    }
}
