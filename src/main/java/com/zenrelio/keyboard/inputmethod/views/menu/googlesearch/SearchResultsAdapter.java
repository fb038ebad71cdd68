/*
 * Shows search results as cards in a RecyclerView, or one placeholder row when the result list is
 * empty. The results list is shared by getItemCount, getItemViewType, binding and the click
 * handlers, so setResults must be called before the list is laid out. setRedrawService and
 * setListener must be called before any card is tapped. Each card offers three actions: share the
 * link, open the link, or pass a short text built from the result to the listener.
 */
package com.zenrelio.keyboard.inputmethod.views.menu.googlesearch;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.app.main.store.search.results.NoResultsHolder;
import com.zenrelio.keyboard.inputmethod.RedrawInputMethodService;
import com.zenrelio.keyboard.search.SearchResult;

import java.util.List;

public class SearchResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private RedrawInputMethodService redrawService;
    /**
     * An empty list is still drawn as a single placeholder row.
     */
    private List<SearchResult> results;
    private TextCopyListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // -10 is the view type that getItemViewType returns for an empty list.
        if(viewType == -10) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_no_data_main_app, parent, false);

            // If the placeholder layout asks for MATCH_PARENT width, both its width and height are
            // set to the parent's current pixel size, so the single row covers the whole list
            // area.
            if (view.getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT) {
                view.getLayoutParams().width = parent.getWidth();
                view.getLayoutParams().height = parent.getHeight();
            }

            return new NoResultsHolder(view);
        } else {
            // This cast only works while the result layout's root element is a CardView.
            CardView cardView = (CardView) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_google_custom_search_response, parent, false);
            return new SearchResultViewHolder(cardView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The placeholder holder has nothing to bind.
        if(results == null || !(holder instanceof SearchResultViewHolder)) {
            return;
        }

        SearchResultViewHolder searchResultViewHolder = (SearchResultViewHolder) holder;
        searchResultViewHolder.titleView.setText(results.get(position).title);
        searchResultViewHolder.siteView.setText(results.get(position).displayLink);
        searchResultViewHolder.descriptionView.setText(results.get(position).snippet);

        // Each handler reads results.get(position) when it is clicked, using the position captured
        // here at bind time.
        searchResultViewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // The service is not an Activity, and Android requires FLAG_ACTIVITY_NEW_TASK to
                // start an activity from such a context.
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, results.get(position).title);
                shareIntent.putExtra(Intent.EXTRA_TEXT, results.get(position).link);
                redrawService.startActivity(shareIntent);
            }
        });

        searchResultViewHolder.viewMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = results.get(position).link;

                // Opens the link in whichever app handles ACTION_VIEW for that URI.
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse(url));

                redrawService.startActivity(intent);
            }
        });

        searchResultViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is a space, the link, a space, then the title; for link L and title T
                // this gives " L T".
                StringBuffer text = new StringBuffer(" ")
                        .append(results.get(position).link)
                        .append(" ")
                        .append(results.get(position).title);

                listener.onCopy(String.valueOf(text));
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Position is ignored for an empty list: the only row is the placeholder. Otherwise the
        // default type 0 is returned, which onCreateViewHolder maps to a result card.
        if (results.isEmpty()) {
            return -10;
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public int getItemCount() {
        // An empty list yields 1 row (the placeholder), while 3 results yield 3 rows.
        return results.isEmpty() ? 1 : results.size();
    }

    public void setRedrawService(RedrawInputMethodService redrawInputMethodService) {
        this.redrawService = redrawInputMethodService;
    }

    /**
     * The given list is stored as is, and every visible row is rebound.
     */
    public void setResults(List<SearchResult> results) {
        this.results = results;
        notifyDataSetChanged();
    }

    public void setListener(TextCopyListener listener) {
        this.listener = listener;
    }

    /**
     * ViewHolder for Search result item presentation
     * */
    class SearchResultViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView titleView;
        TextView descriptionView;
        TextView timeView;
        TextView siteView;
        TextView shareButton;
        TextView viewMoreButton;
        ImageView backgroundIcon;

        /**
         * Each child view is looked up once here, so binding does not repeat the findViewById
         * calls.
         */
        SearchResultViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cardview_google_result);
            titleView = itemView.findViewById(R.id.title);
            descriptionView = itemView.findViewById(R.id.description);
            timeView = itemView.findViewById(R.id.time);
            siteView = itemView.findViewById(R.id.site);
            shareButton = itemView.findViewById(R.id.share);
            viewMoreButton = itemView.findViewById(R.id.view_more);
            backgroundIcon = itemView.findViewById(R.id.background);
        }
    }

    /**
     * Receives the text built from a clicked search result.
     * */
    public interface TextCopyListener{
        void onCopy(String text);
    }
}
