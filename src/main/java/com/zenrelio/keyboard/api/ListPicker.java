/*
 * A wheel-style picker built on a ListView. The adapter pads both ends with centerOffset blank
 * placeholder rows, so the first and last real items can sit in the middle of the visible window.
 * Callers pass zero-based item indices. selectPosition, getItemAt and
 * setSelectedIndexWithoutScroll shift these by listStart into adapter positions and reject
 * anything outside listStart..listEnd. The adapter is attached to the ListView only once the view
 * becomes visible, so an earlier selection is kept in selectedPosition and replayed in
 * onVisibilityChanged. Taps, long presses and the end of a drag or fling each select an item and
 * then notify the OnItemSelectedListener.
 */
package com.zenrelio.keyboard.api;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrelio.keyboard.R;

import java.util.ArrayList;
import java.util.List;

public class ListPicker<T> extends RelativeLayout implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Row height in pixels, recomputed on every measure pass; it stays zero until the first
     * measure, and while zero getView leaves label heights untouched.
     */
    private int itemHeight;
    private int requestedIndex;
    private Context context;

    public interface OnItemSelectedListener {
        void onItemSelected(int selectedIndex);
    }

    private ListView listView = null;
    private ItemAdapter adapter = null;
    /**
     * While false, selectPosition only records selectedPosition and does not touch the ListView.
     */
    private boolean adapterAttached = false;
    /**
     * setItems overrides this to 5, which makes centerOffset 2.
     */
    private int visibleCount = 3;
    /**
     * Inclusive range of adapter positions holding real items; for example, 3 items with
     * centerOffset 2 give an adapter count of 7, listStart 2 and listEnd 4.
     */
    private int listStart = 0;
    private int listEnd = 0;
    private int centerOffset = 0;
    /**
     * Holds an adapter position, not an item index; getSelectedIndex subtracts centerOffset to
     * convert it back.
     */
    private int selectedPosition = 0;
    private OnItemSelectedListener selectedListener = null;

    public ListPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // inflate layout from xml
        LayoutInflater.from(context).inflate(R.layout.picker_view, this, true);

        // initialize member vars
        listView = (ListView)findViewById(R.id.listview);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, final long id) {
        // The ListView reports adapter positions, so subtracting centerOffset gives the item index
        // that selectPosition expects. A placeholder position gives an out-of-range index, which
        // selectPosition ignores, but the listener is still told the unchanged selection.
        setSelectedIndex(position - centerOffset);

        if (selectedListener != null)
            selectedListener.onItemSelected(getSelectedIndex());
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, final long id) {
        // A long press acts like a tap, and returning true consumes the event.
        onItemClick(parent, view, position, id);
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        selectedListener = listener;
    }

    public void setItems(List<T> items, boolean isPrimaryLayout) {
        visibleCount = 5;

        // blank placeholder rows at top and bottom of the list let the first and last items reach the center
        centerOffset = visibleCount / 2;
        listStart = centerOffset;
        if (isPrimaryLayout) {
            // The list is copied because the adapter inserts placeholders into its own list, which
            // leaves the caller's list unchanged.
            adapter = new ItemAdapter(context, R.layout.list_picker_item, new ArrayList<>(items));
        } else {
            adapter = new ItemAdapter(context, R.layout.list_from_picker_item, new ArrayList<>(items));
        }
        // Subtracting the leading placeholders and one more gives the last real position: 7 - 2 -
        // 1 = 4.
        listEnd = adapter.getCount() - listStart - 1;
        // When items are replaced after the first display, the new adapter is swapped in at once;
        // otherwise onVisibilityChanged attaches it later.
        if (adapterAttached)
            listView.setAdapter(adapter);

        // Each new item set starts with the first real item selected.
        selectPosition(0, false);

        // add edges on ListView to simulate scrolling with first and last items centered
        listView.setFadingEdgeLength(itemHeight);
        listView.setOnScrollListener(new ScrollSnapListener());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Integer division, so a 252px list with 5 rows gives 50px rows.
        itemHeight = listView.getHeight() / visibleCount;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // attach the adapater to the list if not already done
        if (visibility == VISIBLE && !adapterAttached && adapter != null) {
            adapterAttached = true;
            listView.setAdapter(adapter);
            listView.setOnScrollListener(new ScrollSnapListener());
            // selectPosition adds listStart back, so selectedPosition is first converted to an
            // item index.
            selectPosition(selectedPosition - listStart, false);
        }
    }

    public T getSelected() {
        if (adapter == null)
            return null;

        return getItemAt(getSelectedIndex());
    }

    public int getSelectedIndex() {
        if (adapter == null)
            return -1;

        return selectedPosition - centerOffset;
    }

    public T getItemAt(int index) {
        if (adapter != null) {
            // Converts the item index to an adapter position; an index below zero or past the last
            // item throws instead of returning a placeholder.
            index += listStart;
            if (index < listStart || index > listEnd)
                throw new ArrayIndexOutOfBoundsException("listStart=" + listStart + "; listEnd=" + listEnd + "; index=" + index);

            return adapter.getItem(index);
        }
        return null;
    }

    /**
     * Out-of-range indices are silently ignored and leave the previous selection in place.
     */
    public void selectPosition(int position, boolean smooth) {
        position += listStart;
        if (position >= listStart && position <= listEnd) {
            selectedPosition = position;
            if (!adapterAttached) return;

            // scroll the list so that the selected item is centered
            scrollToPosition(listView, position - centerOffset, 150, smooth);
            listView.setItemChecked(position, true);
        }
    }

    public void setSelectedIndex(int position) {
        requestedIndex = position;
        selectPosition(position, true);
    }

    public void setSelectedIndexWithoutScroll(int position) {
        position += listStart;
        if (position >= listStart && position <= listEnd) {
            selectedPosition = position;
            // scroll the list so that the selected item is centered
            listView.setItemChecked(position, true);
            // Unlike selectPosition, this jumps instantly and does not wait for the adapter to be
            // attached.
            listView.setSelection(selectedPosition - centerOffset);
        }
    }

    private void scrollToPosition(AbsListView listView, int position, int duration, boolean smooth) {
        // smoothScrollToPositionFromTop exists only from Honeycomb onward, so older platforms
        // always jump.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (smooth) {
                listView.smoothScrollToPositionFromTop(position, 0);
            } else {
                listView.setSelection(position);
            }
        } else {
            listView.setSelection(position);
        }
    }

    /**
     * Snaps the list to the nearest row after the user stops dragging or flinging, then selects
     * the item that lands in the centre.
     */
    private class ScrollSnapListener implements AbsListView.OnScrollListener {

        boolean isScrolling = false;
        Handler handler = new Handler();

        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }

        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    // Only an idle state that follows a touch scroll or fling triggers snapping,
                    // so repeated idle reports do nothing.
                    if (isScrolling) {
                        isScrolling = false;
                        final AbsListView list = view;

                        // The snap runs as a posted message on the handler's queue instead of
                        // inside the scroll-state callback.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                View topView = list.getChildAt(0);

                                int scrolledTo;
                                // The top child's top edge is negative when it is partly scrolled
                                // off. For a 50px row with top -30 and bottom 20, more than half
                                // is hidden, so the next row becomes the snap target.
                                if (Math.abs(topView.getTop()) >= Math.abs(topView.getBottom())) {
                                    // list is scrolled to next entry
                                    scrolledTo = list.getFirstVisiblePosition() + 1;
                                } else {
                                    // list is scrolled to top visible entry
                                    scrolledTo = list.getFirstVisiblePosition();
                                }

                                // The centre child is the one at index visibleCount/2, which is 2
                                // for five rows.
                                View middleView = list.getChildAt(visibleCount/2);
                                if (middleView != null) {
                                    // performItemClick routes through onItemClick, which selects
                                    // the item and notifies the listener.
                                    listView.performItemClick(middleView, scrolledTo + (visibleCount/2), middleView.getId());
                                }

                                // The snapped top row's adapter position equals the centred row's
                                // item index, because the centre sits centerOffset rows lower and
                                // the index is shifted back by the same amount.
                                setSelectedIndex(scrolledTo);
                                if (selectedListener != null)
                                    selectedListener.onItemSelected(getSelectedIndex());
                            }
                        });
                    }

                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    isScrolling = true;
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    isScrolling = true;
                    break;
            }
        }

    }

    private class ItemAdapter extends ArrayAdapter<T> {
        private ArrayList<T> items;
        private int layoutResId;

        public ItemAdapter(Context context, int layoutResId, ArrayList<T> items) {
            super(context, layoutResId, items);
            this.items = items;
            this.layoutResId = layoutResId;

            // add empty placehoder items at start and end of array to simulate scrolling
            for (int i=0; i < centerOffset; i++) {
                this.items.add((T) new PlaceholderItem());
                this.items.add(0, (T) new PlaceholderItem());
            }
        }

        @Override
        public T getItem(int index) {
            return items.get(index);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * Renders as an empty label through toString; the unchecked cast to T succeeds because of
         * type erasure.
         */
        private final class PlaceholderItem {
            @Override
            public String toString() {
                return "";
            }
        }

        private class ItemViewHolder {
            TextView label;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CheckableLinearLayout rowView = null;
            ItemViewHolder holder;

            if (convertView == null) {
                // inflate a view using the layout specified by layoutResId and create a view holder
                convertView = LayoutInflater.from(context).inflate(layoutResId, null);

                holder = new ItemViewHolder();
                holder.label = (TextView)convertView.findViewById(R.id.item_text);

                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder)convertView.getTag();
            }

            if (convertView instanceof CheckableLinearLayout)
                rowView = (CheckableLinearLayout)convertView;


            if (holder != null) {
                holder.label.setText(items.get(position).toString());

                // Row labels are forced to the computed height only after a measure pass has
                // produced a positive value.
                if (holder.label.getLayoutParams() instanceof ViewGroup.MarginLayoutParams && itemHeight > 0) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)holder.label.getLayoutParams();
                    params.height = itemHeight;

                    holder.label.setLayoutParams(params);
                    holder.label.requestLayout();
                }
            }

            // placeholder rows outside listStart..listEnd are made clickable so they handle clicks themselves
            if (position < listStart) {
                convertView.setClickable(true);
            } else if (position > listEnd) {
                convertView.setClickable(true);
            } else {
                // Real rows stay non-clickable so the ListView's own click handling reaches
                // onItemClick.
                convertView.setClickable(false);
            }

            return convertView;
        }

        @Override
        public long getItemId(int position) {
            // Ids are the positions themselves, which is what makes hasStableIds true for this
            // adapter.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

    }
}
