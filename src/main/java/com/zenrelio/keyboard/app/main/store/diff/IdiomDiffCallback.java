/*
 * Compares an old and a new list of store items for DiffUtil. Rows are matched by itemId, and a
 * matched row counts as unchanged when its name is equal. The two sizes set the range of positions
 * that DiffUtil later passes to both comparison methods.
 */
package com.zenrelio.keyboard.app.main.store.diff;

import androidx.recyclerview.widget.DiffUtil;

import com.zenrelio.keyboard.app.main.store.main.StoreItem;

import java.util.List;

public class IdiomDiffCallback extends DiffUtil.Callback {

    private final List<StoreItem> oldItems;
    private final List<StoreItem> newItems;

    public IdiomDiffCallback(List<StoreItem> oldItems, List<StoreItem> newItems) {
        this.oldItems = oldItems;
        this.newItems = newItems;
    }

    @Override
    public int getOldListSize() {
        // A null list counts as empty, so a diff from null reports every new item as an insertion.
        return oldItems != null ? oldItems.size() : 0;
    }

    @Override
    public int getNewListSize() {
        return newItems != null ? newItems.size() : 0;
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        StoreItem oldItem = oldItems.get(oldItemPosition);
        StoreItem newItem = newItems.get(newItemPosition);
        return oldItem.itemId == newItem.itemId;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        StoreItem oldItem = oldItems.get(oldItemPosition);
        StoreItem newItem = newItems.get(newItemPosition);
        // Only name is compared, so changes to other fields cause no rebind. A null name on the
        // old item throws here.
        return oldItem.name.equals(newItem.name);
    }
}
