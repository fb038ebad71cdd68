/*
 * Adapter base that holds a list of items plus one trailing footer row, and applies new lists
 * either by a computed diff or by a full reset. Each instance registers itself with the CloudSync
 * singleton when constructed, so subclasses can react in onSynced; subclasses bind the rows and
 * supply the diff callback.
 */
package com.zenrelio.keyboard.app.main.store.main;

import android.view.View;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrelio.keyboard.api.a.ApiHost;
import com.zenrelio.keyboard.sync.CloudSync;

import java.util.ArrayList;
import java.util.List;

public abstract class DiffListAdapter<T>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements CloudSync.SyncListener {
    protected List<T> items;
    protected ApiHost dataSource;

    public DiffListAdapter() {
        CloudSync.getInstance().addListener(this);
    }

    public DiffListAdapter(final ApiHost dataSource) {
        this();
        this.dataSource = dataSource;
    }

    @Override
    public void onSynced() {
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
    }

    @Override
    public int getItemViewType(int position) {
        // The position after the last item is the footer
        if (position == items.size())
            return -1;
        else
            return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        // With no list yet there are no rows; otherwise the count is size plus one. For example, 3
        // items give 4 rows with the footer at position 3, which has view type -1.
        if (items == null)
            return 0;
        // One extra row for the footer, also when the list is empty
        if (items.size() == 0)
            return 1;
        else
            return items.size() + 1;
    }

    public List<T> getItems() {
        return items;
    }

    public void submitList(List<T> newItems) {
        final DiffUtil.Callback result = calculateDiff(items, newItems);
        // A null callback from the subclass means no diff: the list is replaced wholesale and
        // every row is refreshed.
        if (result == null) {
            replaceItems(newItems);
            return;
        }
        if (items == null) {
            items = new ArrayList<>();
        }
        // With a diff callback but a null new list, the current items stay as they are and no
        // update is dispatched.
        if (newItems == null) {
            return;
        }
        // The diff is computed before items is cleared, since the callback was built from the
        // current list and may still read it.
        final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(result);
        items.clear();
        items.addAll(newItems);
        diffResult.dispatchUpdatesTo(this);
    }

    private void replaceItems(final List<T> newItems) {
        if (items != null) {
            items.clear();
        } else {
            items = new ArrayList<>();
        }
        if (newItems != null) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    public abstract DiffUtil.Callback calculateDiff(List<T> oldItems, List<T> newItems);

    public class FooterHolder extends RecyclerView.ViewHolder {
        public FooterHolder(final View itemView) {
            super(itemView);
        }
    }
}
