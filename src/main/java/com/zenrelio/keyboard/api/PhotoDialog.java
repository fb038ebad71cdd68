/*
 * A bottom-style choice dialog for a profile photo with three options: pick from the gallery, take
 * a camera picture, or delete. One onClick handles all three. The two image options start an
 * activity for a result through the profile fragment, so the result is delivered to that fragment
 * under request code 500 or 501. Delete asks the main activity to refresh the profile fragment.
 * Every click then dismisses the dialog, and the delete row is removed from the layout when the
 * dialog is built with hideDelete set.
 */
package com.zenrelio.keyboard.api;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.app.main.MainActivity;
import com.zenrelio.keyboard.app.main.store.profile.ProfileFragment;

public class PhotoDialog extends Dialog implements View.OnClickListener {

    public MainActivity activity;
    public TextView pickImageView;
    public TextView takePictureView;
    public TextView deleteView;
    private ProfileFragment profileFragment;
    /**
     * Fixed at construction and applied in onCreate, so the delete row's visibility cannot change
     * while the dialog is shown.
     */
    private final boolean hideDelete;

    public PhotoDialog(MainActivity activity, ProfileFragment profileFragment, boolean hideDelete) {
        super(activity);
        this.activity = activity;
        this.profileFragment = profileFragment;
        this.hideDelete = hideDelete;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_photo);

        // The views exist only after setContentView, so these fields stay null until onCreate has
        // run, which Dialog does on the first show.
        pickImageView = findViewById(R.id.image);
        takePictureView = findViewById(R.id.take_picture);
        deleteView = findViewById(R.id.delete);

        pickImageView.setOnClickListener(this);
        takePictureView.setOnClickListener(this);
        deleteView.setOnClickListener(this);

        if (hideDelete) {
            // GONE rather than INVISIBLE, so the hidden row takes no space and the two remaining
            // options close up.
            deleteView.setVisibility(View.GONE);
        } else {
            deleteView.setVisibility(View.VISIBLE);
        }

        // We don't ever want to have the dialog background white
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }


    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.image:
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                // request code for picking an image from the gallery
                profileFragment.startActivityForResult(intent, 500);
                break;
            case R.id.take_picture:
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Ensure that there's a camera activity to handle the intent
                if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
                    // request code for taking a picture with the camera
                    profileFragment.startActivityForResult(takePictureIntent, 501);
                }
                break;
            case R.id.delete:
                activity.refreshProfileFragment();
                break;
            default:
                break;
        }
        // Reached for every click, including the camera case when no camera app was found, so the
        // dialog never stays open after a choice.
        dismiss();
    }
}
