/*
 * Lists search-result phrases in a RecyclerView, with a footer row after them or a single
 * no-results row when the list is empty. getItemCount and getItemViewType decide the kind of each
 * row, and onCreateViewHolder inflates one layout per kind. onBindViewHolder themes each phrase
 * row and reports the tapped phrase through ClickListener.onPick. setItems swaps in a
 * duplicate-free copy and redraws every row.
 */
package com.zenrelio.keyboard.app.main.store.search.results;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.appthemes.AppThemeRepository;
import com.zenrelio.keyboard.appthemes.ThemeColors;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<String> items;
    private ClickListener listener;

    /**
     * The context is accepted but not kept, and the initial list is stored without deduplication.
     */
    public SearchAdapter(final Context context,
                             final List<String> items, final ClickListener listener) {

        this.items = items;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

        // -10 is the empty-state row, -1 the footer row
        if(viewType == -10) {
            final View noResult = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_no_data_main_app, parent, false);
            return new NoResultsHolder(noResult);
        }
        else
        if(viewType == -1) {
            final View comingView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_footer, parent, false);
            return new FooterHolder(comingView);
        }

        return new IdiomHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_idiom_searched, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof IdiomHolder) {
            final IdiomHolder viewHolder = (IdiomHolder) holder;

            // The theme is read once per bind. The share icon takes the accent colour, and the
            // row's own background is not set here.
            final ThemeColors colors = AppThemeRepository.getInstance().getCurrentTheme();

            viewHolder.phrase.setText(items.get(position));

            viewHolder.container.setBackgroundColor(colors.containerBackground);

            viewHolder.phrase.setTextColor(colors.textColor);

            viewHolder.share.setColorFilter(colors.accentColor);

            viewHolder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onPick(items.get(position));
                }
            });
        }

    }

    @Override
    public int getItemViewType(final int position) {

        // With n results, position n is the footer; for example, 2 results give the types 0, 0,
        // -1.
        if (items != null && !items.isEmpty()) {
            if (position == items.size()) {
                return -1;
            } else {
                return 0;
            }
        } else {
            // A null or empty list makes every position the no-results type, and getItemCount
            // counts at most one such row.
            return -10;
        }
    }

    @Override
    public int getItemCount() {
        if(items == null) {
            return 0;
        }

        // An empty list gives a single no-results row with no footer, and a null list gives no
        // rows at all.
        if(items.size() == 0) {
            return 1;
        }

        return items.size() + 1;
    }

    public void setItems(final List<String> items) {
        // Duplicates are dropped and the first occurrences keep their order, so [x, y, x] becomes
        // [x, y]. A null list throws from the LinkedHashSet constructor.
        this.items = deduplicate(items);
        notifyDataSetChanged();
    }

    private List<String> deduplicate(final List<String> items) {
        final Set<String> set = new LinkedHashSet<>(items);
        return new ArrayList<>(set);
    }

    public class FooterHolder extends RecyclerView.ViewHolder {

        public FooterHolder(final View itemView) {
            super(itemView);
        }
    }


    class IdiomHolder extends RecyclerView.ViewHolder {

        View container;
        CardView card;
        TextView phrase;
        ImageView share;

        //Constructor
        public IdiomHolder(final View v) {
            super(v);
            container = v.findViewById(R.id.idiom_container);
            card = (CardView) v.findViewById(R.id.cardView);
            phrase = (TextView) v.findViewById(R.id.phrase);
            share = (ImageView) v.findViewById(R.id.idiom_share);
        }
    }


    public interface ClickListener {
        void onPick(String idiom);
    }

}
