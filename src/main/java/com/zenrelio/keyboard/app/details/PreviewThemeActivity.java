package com.zenrelio.keyboard.app.details;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zenrelio.keyboard.room.CustomSlotModel;
import com.zenrelio.keyboard.themes.custom.CustomThemeManager;

/**
 * Preview of a custom theme: extras {@code item_bundle} (Bundle holding the
 * {@link CustomSlotModel} under {@code extra_item}) and {@code theme_type}.
 * Shows its thumbnail; a tap makes it the keyboard's theme and returns
 * {@link #RESULT_PREVIEW}, on which the caller opens the keyboard preview.
 */
public class PreviewThemeActivity extends Activity {

    public static final int RESULT_PREVIEW = 11;

    private CustomSlotModel slot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getBundleExtra("item_bundle");
        if (bundle != null) {
            slot = bundle.getParcelable("extra_item");
        }
        if (slot == null) {
            finish();
            return;
        }

        ImageView preview = new ImageView(this);
        preview.setAdjustViewBounds(true);
        preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (slot.getThumbnailUri() != null) {
            preview.setImageURI(Uri.parse(slot.getThumbnailUri()));
        }
        preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomThemeManager.getInstance().load();
                CustomThemeManager.getInstance().restore(slot);
                setResult(RESULT_PREVIEW);
                finish();
            }
        });
        setContentView(preview);
    }

    public CustomSlotModel getSlot() {
        return slot;
    }
}
