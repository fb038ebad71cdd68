/*
 * A title-less dialog that shows a given bitmap as a keyboard preview above yes and no buttons, on
 * a transparent window background. No click listeners are set here. The button fields are filled
 * only once onCreate runs, which Dialog does on the first show.
 */
package com.zenrelio.keyboard.api;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrelio.keyboard.R;

public class ThemeSaveDialog extends Dialog {

    public Activity activity;
    public ImageView previewImage;
    public TextView saveButton;
    public TextView cancelButton;
    private Bitmap bitmap;

    public ThemeSaveDialog(Activity activity, Bitmap bitmap) {
        super(activity);
        this.activity = activity;
        this.bitmap = bitmap;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView, or the window rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_background_save_theme);

        previewImage = findViewById(R.id.keyboard_preview);

        saveButton = findViewById(R.id.btn_yes);
        cancelButton = findViewById(R.id.btn_no);

        // set the preview image
        previewImage.setImageBitmap(bitmap);

        // We don't ever want to have the dialog background white
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
