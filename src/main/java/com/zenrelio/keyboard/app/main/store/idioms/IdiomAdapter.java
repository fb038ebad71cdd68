/*
 * Shows idiom phrases in a RecyclerView, coloured from the current app theme. A footer row follows
 * the phrases, and an empty list shows a no-data row followed by the footer. getItemCount and
 * getItemViewType together define the rows, and onCreateViewHolder inflates one layout per type.
 * onBindViewHolder fills only phrase rows and passes the tapped phrase to the listener. setItems
 * replaces the list with a duplicate-free copy and redraws every row.
 */
package com.zenrelio.keyboard.app.main.store.idioms;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.appthemes.AppThemeRepository;
import com.zenrelio.keyboard.appthemes.ThemeColors;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class IdiomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<String> items;
    private IdiomClickListener listener;

    /**
     * The context argument is not kept. The list is used as passed and is not deduplicated until
     * setItems is called.
     */
    public IdiomAdapter(final Context context,final List<String> items, final IdiomClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

        // -10 is the empty-state row, -1 the footer row
        if(viewType == -10) {
            final View noResult = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_no_data, parent, false);
            return new NoDataHolder(noResult);
        }else
        if(viewType == -1) {
            final View comingView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_footer, parent, false);
            return new FooterHolder(comingView);
        }

        return new IdiomHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_idiom, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // Footer and no-data holders need no binding, since their content comes from their layouts
        // or their constructor.
        if (holder instanceof IdiomHolder) {
            final IdiomHolder viewHolder = (IdiomHolder) holder;

            viewHolder.phrase.setText(items.get(position));

            // Theme colours are read on every bind, so rows that are bound again after a theme
            // change pick up the new colours.
            holder.itemView.setBackgroundColor(AppThemeRepository.getInstance().getCurrentTheme().itemBackground);

            viewHolder.container.setBackgroundColor(
                    AppThemeRepository.getInstance().getCurrentTheme().containerBackground);

            viewHolder.phrase.setTextColor(
                    AppThemeRepository.getInstance().getCurrentTheme().textColor);

            viewHolder.share.setColorFilter(AppThemeRepository.getInstance().getCurrentTheme().textColor);

            viewHolder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onIdiomClick(items.get(position));
                }
            });
        }

    }

    @Override
    public int getItemViewType(final int position) {

        // With n phrases, positions 0 to n-1 are phrases (type 0) and position n is the footer;
        // for example, 3 phrases give the types 0, 0, 0, -1.
        if (items != null && !items.isEmpty()) {
            if (position == items.size()) {
                return -1;
            } else {
                return 0;
            }
        } else {
            // With a null or empty list, position 0 is the no-data row and any other position
            // falls through to the footer type.
            if (position == 0) {
                return -10;
            }
        }

        return -1;
    }


    @Override
    public int getItemCount() {
        // A null list shows nothing at all, not even the no-data row.
        if(items == null) {
            return 0;
        }

        if(items.size() == 0) {
            // An empty list shows two rows: the no-data row at position 0 and the footer at
            // position 1.
            return 2;
        }


        return items.size() + 1;
    }

    public void setItems(final List<String> items) {

        // The copy keeps the first occurrence of each phrase in order, so [a, b, a] becomes [a,
        // b]. A null list throws from the LinkedHashSet constructor.
        this.items = deduplicate(items);

        notifyDataSetChanged();
    }

    private List<String> deduplicate(final List<String> items) {
        final Set <String> set = new LinkedHashSet<>(items);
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
        AppCompatImageView share;

        //Constructor
        public IdiomHolder(final View v) {
            super(v);

            card = v.findViewById(R.id.cardView);
            container = v.findViewById(R.id.container);
            phrase = v.findViewById(R.id.phrase);
            share = v.findViewById(R.id.idiom_share);
        }
    }

    private static class NoDataHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public TextView message;

        public NoDataHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.icon_sad_face);
            message = view.findViewById(R.id.no_results);

            // Colours are applied only once, when the holder is created, because onBindViewHolder
            // never touches this holder; a reused no-data row keeps the theme it was made with.
            applyTheme(AppThemeRepository.getInstance().getCurrentTheme());
        }

        public void applyTheme(final ThemeColors colors) {
            icon.setColorFilter(colors.iconColor);
            message.setTextColor(colors.iconColor);
        }
    }

    public interface IdiomClickListener {
        void onIdiomClick(String idiom);
    }
}
