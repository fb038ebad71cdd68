/*
 * Holds the progress bar and the more-text view of the load-more row in the search results, found
 * once so that binding does not search the views again.
 */
package com.zenrelio.keyboard.app.main.store.search.results;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrelio.keyboard.R;

public class LoadMoreHolder extends RecyclerView.ViewHolder {

    ProgressBar progress;
    TextView moreText;

    LoadMoreHolder(View view) {
        super(view);
        progress = view.findViewById(R.id.progress_bar);
        moreText = view.findViewById(R.id.text_more);
    }
}
