/*
 * Tells DiffUtil how an old and a new list of store sections differ, so a RecyclerView can update
 * only the rows that changed. DiffUtil first reads both list sizes. It then calls areItemsTheSame
 * on pairs of positions, and calls areContentsTheSame only for pairs it has already judged to be
 * the same item.
 */
package com.zenrelio.keyboard.app.main.store.diff;

import androidx.recyclerview.widget.DiffUtil;

import com.zenrelio.keyboard.app.main.store.main.StoreEntry;
import com.zenrelio.keyboard.app.main.store.main.StoreSection;

import java.util.List;

public class EmojiDiffCallback extends DiffUtil.Callback {


        /**
         * Both lists are kept by reference and read while the diff runs, so neither should change
         * until it finishes.
         */
        private final List<? extends StoreSection> oldItems;
        private final List<? extends StoreSection> newItems;

        public EmojiDiffCallback(List<? extends StoreSection> oldItems, List<? extends StoreSection> newItems) {
            this.oldItems = oldItems;
            this.newItems = newItems;
        }

        @Override
        public int getOldListSize() {
            // A null list counts as empty, so a diff from null reports every new section as an
            // insertion.
            return this.oldItems != null ? this.oldItems.size() : 0;
        }

        @Override
        public int getNewListSize() {
            return this.newItems != null ? this.newItems.size() : 0;
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            StoreSection oldItem = this.oldItems.get(oldItemPosition);
            StoreSection newItem = this.newItems.get(newItemPosition);

            // Identity rests on the id field alone; DiffUtil passes positions within the sizes
            // reported above.
            return oldItem.id == newItem.id;
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            StoreEntry oldItem = this.oldItems.get(oldItemPosition);
            StoreEntry newItem = this.newItems.get(newItemPosition);

            // Contents count as equal when the ids match by equals, so a change to any other field
            // produces no change event.
            return oldItem.id.equals(newItem.id);
        }


}
