/*
 * Base single-choice adapter for color lists. Every row uses the item_color layout, and subclasses
 * give each item's swatch and check-mark colors. A click moves the selection, redraws the old and
 * new rows and reports the new position to an optional listener.
 */
package com.zenrelio.keyboard.app.customkeyboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrelio.keyboard.R;

import java.util.List;

public abstract class SelectableAdapter<T> extends RecyclerView.Adapter {
    protected Context context;
    protected List<T> items;
    /**
     * Starts at 0, so the first item shows the check mark until something else is picked.
     */
    protected int selectedPosition;
    protected ItemSelectedListener listener;

    public SelectableAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public ColorViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color, parent, false);
        return new ColorViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ColorViewHolder)holder, position);
    }

    public void bindViewHolder(final ColorViewHolder holder, int position) {
        final T item = items.get(position);
        // The check mark shows only on the selected row, tinted per item; other rows keep its
        // space with INVISIBLE.
        holder.image.setBackgroundColor(getColor(item));
        if (selectedPosition == position) {
            holder.checkImage.setVisibility(View.VISIBLE);
            holder.checkImage.setColorFilter(getCheckColor(item));
        } else {
            holder.checkImage.setVisibility(View.INVISIBLE);
        }
        // Only position 0 gets the outline.
        if (position == 0) {
            holder.outlineView.setVisibility(View.VISIBLE);
        } else {
            holder.outlineView.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time, so it stays right if rows moved after
                // binding.
                selectItem(holder.getAdapterPosition());
            }
        });
    }

    /**
     * Both rows are redrawn: moving from 2 to 5 rebinds 2 without the check and 5 with it, and
     * selecting the same row redraws it twice.
     */
    private void selectItem(int position) {
        int lastSelectedPosition = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(lastSelectedPosition);
        notifyItemChanged(position);
        if (listener != null) {
            listener.onItemSelected(position);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    public void setOnItemSelectedListener(ItemSelectedListener l) {
        listener = l;
    }

    protected abstract int getColor(T item);

    protected abstract int getCheckColor(T item);

    public interface ItemSelectedListener {
        void onItemSelected(int position);
    }
}
