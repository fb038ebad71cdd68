/*
 * Shows a title-less dialog for editing the user's display name, which is stored in AppPreferences
 * as the Google account name. onCreate fills the field with the saved value. The done button
 * writes the field back and asks MainActivity to refresh its profile avatar, and every click then
 * dismisses the dialog.
 */
package com.zenrelio.keyboard.api;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrelio.keyboard.AppPreferences;
import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.app.main.MainActivity;

public class NameDialog extends Dialog implements
        android.view.View.OnClickListener {

    public MainActivity activity;
    public TextView doneButton;
    public TextView cancelButton;
    public EditText nameInput;


    public NameDialog(MainActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_name);
        nameInput = (EditText) findViewById(R.id.user_name);
        cancelButton = (TextView) findViewById(R.id.cancel_btn);
        doneButton = (TextView) findViewById(R.id.done_btn);
        doneButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // The field starts with the stored name, so pressing done without editing writes back the
        // same value.
        String savedName = AppPreferences.getInstance().getGoogleAccountName();
        nameInput.setText(savedName);

        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.done_btn:
                // The text is stored exactly as typed, with no trimming, and an empty field stores
                // an empty string.
                String name = nameInput.getText().toString();
                AppPreferences.getInstance().setGoogleAccountName(name);
                // The avatar refresh runs only after the new name has been written.
                activity.refreshProfileAvatar();
                break;
            // The cancel button has no case of its own, so it only reaches the dismiss below.
            default:
                break;
        }
        dismiss();
    }
}
