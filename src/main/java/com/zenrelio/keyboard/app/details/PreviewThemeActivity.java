package com.zenrelio.keyboard.app.details;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;

import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.app.main.MainViewModel;

import com.zenrelio.keyboard.room.CustomSlotModel;
import com.zenrelio.keyboard.themes.ThemeManager;
import com.zenrelio.keyboard.themes.custom.CustomThemeManager;

/**
 * Preview of a custom theme: extras {@code item_bundle} (Bundle holding the
 * {@link CustomSlotModel} under {@code extra_item}) and {@code theme_type}.
 * Shows its thumbnail; a tap makes it the keyboard's theme and returns
 * {@link #RESULT_PREVIEW}, on which the caller opens the keyboard preview. Delete removes the
 * slot from the saved custom themes (the default theme takes its place if it was the keyboard's theme).
 */
public class PreviewThemeActivity extends AppCompatActivity {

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
            preview.setImageDrawable(Drawable.createFromPath(Uri.parse(slot.getThumbnailUri()).getPath()));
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

        Button delete = new Button(this);
        delete.setText(R.string.delete_custom_theme);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewModelProviders.of(PreviewThemeActivity.this).get(MainViewModel.class).deleteEntry(slot);
                if (ThemeManager.getInstance().getCurrentTheme().id == slot.id) {
                    ThemeManager.getInstance().selectThemeById(-1, null); // the default theme
                }
                finish();
            }
        });
        addContentView(delete, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public CustomSlotModel getSlot() {
        return slot;
    }
}
