/*
 * Resolves a deep link to a store item and hands off to a details screen. The catalogue is loaded
 * asynchronously, the item is searched for among themes or stickers depending on the type extra,
 * and if found it is passed on as a parcel. The activity finishes in the callback in every case,
 * so it shows no screen of its own.
 */
package com.zenrelio.keyboard.app.details;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zenrelio.keyboard.app.main.store.main.StoreItem;
import com.zenrelio.keyboard.app.main.store.main.StoreSectionDetails;
import com.zenrelio.keyboard.data.StoreRepository;

import java.util.List;

/**
 * Entry of deep links to a store item: extras {@code item-id} (int) and
 * {@code item-type} (0 theme, 1 sticker); looks the item up in the store
 * catalogue and opens the matching details screen with it.
 */
public class PreDetailsActivity extends Activity {

    public static final int TYPE_THEME = 0;
    public static final int TYPE_STICKER = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing id becomes -1, which matches only an item whose id is -1.
        final int itemId = getIntent().getIntExtra("item-id", -1);
        final int itemType = getIntent().getIntExtra("item-type", TYPE_THEME);

        StoreRepository.getInstance().loadCatalog((themes, wallpapers, stickers) -> {
            // Any type other than TYPE_STICKER, including unknown values, is looked up among the
            // themes.
            StoreItem item = findItem(itemType == TYPE_STICKER ? stickers : themes, itemId);
            if (item != null) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("extra_item", item);
                Intent intent = new Intent(this, itemType == TYPE_STICKER ? DetailsStickersActivity.class : DetailsActivityThemes.class);
                intent.putExtra("item_bundle", bundle);
                // The details screen gets the item both as a parcel inside item_bundle and by its
                // id.
                intent.putExtra("item_id", itemId);
                startActivity(intent);
            }
            // Runs whether or not an item was found, so an unknown id simply closes the activity.
            finish();
        });
    }

    /**
     * Walks the sections in order and returns the first item with that id. If several items share
     * the id, the later ones are never reached. An empty catalogue gives null.
     */
    private static StoreItem findItem(List<StoreSectionDetails> packs, int itemId) {
        for (StoreSectionDetails pack : packs) {
            for (StoreItem item : pack.items) {
                if (item.itemId == itemId) {
                    return item;
                }
            }
        }
        return null;
    }
}
