package com.zenrelio.keyboard.app.details;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Entry of deep links to a store item: extras {@code item-id} (int) and
 * {@code item-type} (0 theme, 1 sticker); opens the matching details screen.
 */
public class PreDetailsActivity extends Activity {

    public static final int TYPE_THEME = 0;
    public static final int TYPE_STICKER = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int itemId = getIntent().getIntExtra("item-id", -1);
        int itemType = getIntent().getIntExtra("item-type", TYPE_THEME);

        if (itemId >= 0) {
            Class<?> target = itemType == TYPE_STICKER ? DetailsStickersActivity.class : DetailsActivityThemes.class;
            Intent intent = new Intent(this, target);
            intent.putExtra("item_id", itemId);
            startActivity(intent);
        }
        finish();
    }
}
