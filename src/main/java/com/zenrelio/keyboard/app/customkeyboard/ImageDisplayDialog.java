/*
 * Shows a title-less dialog about a chosen image background, with cancel and submit buttons. On
 * attach, the host context must implement ImageDialogListener. Cancel hands the dialog to that
 * listener, which decides how to undo and dismiss; submit only dismisses and keeps the change.
 */
package com.zenrelio.keyboard.app.customkeyboard;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zenrelio.keyboard.R;

public class ImageDisplayDialog extends DialogFragment {

    public interface ImageDialogListener {
        void onCancel(DialogFragment dialog);
    }

    private TextView cancelButton;
    private TextView submitButton;
    /**
     * Set in onAttach; the cancel button relies on it being the host activity.
     */
    ImageDialogListener listener;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_custom_image_display, container, false);

        cancelButton = view.findViewById(R.id.cancel_btn);
        submitButton = view.findViewById(R.id.submit_btn);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is responsible for dismissing; CustomActivity's onCancel does so
                // after clearing the background.
                ImageDisplayDialog.this.listener.onCancel(ImageDisplayDialog.this);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageDisplayDialog.this.getDialog().dismiss();
            }
        });
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the interface fails at attach time with a
            // ClassCastException.
            listener = (ImageDialogListener)context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement NoticeDialogListener");
        }
    }
}
