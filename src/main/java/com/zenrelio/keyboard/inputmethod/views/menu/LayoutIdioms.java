/*
 * Shows a vertical list of idiom phrases for one category, or the phrases of a category whose
 * lowercase text contains the search phrase as a whole word. Both show methods fetch the
 * category's list from IdiomsRepository, reset the layout manager and spacing decoration, and
 * install a new inner IdiomsAdapter. An empty list becomes a single no-data row tinted from the
 * keyboard theme, and a tap on a phrase card passes that phrase to the listener. setKeyboardTheme
 * touches the adapter, so a show method must run first.
 */
package com.zenrelio.keyboard.inputmethod.views.menu;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.api.SpacingItemDecoration;
import com.zenrelio.keyboard.managers.IdiomsRepository;
import com.zenrelio.keyboard.themes.KeyboardThemeResources;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class LayoutIdioms extends RecyclerView {

    private IdiomsAdapter adapter;
    private KeyboardThemeResources keyboardTheme;
    private IdiomsCategoryAdapter.OnIdiomsClickListener clickListener;
    /**
     * Unfiltered phrases of the current category; the adapter may hold a filtered copy instead.
     */
    private List<String> phrases;

    public LayoutIdioms(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKeyboardTheme(KeyboardThemeResources keyboardTheme) {
        this.keyboardTheme = keyboardTheme;
        // Rebinding lets the no-data row pick up the theme it skipped while the theme was null.
        adapter.notifyDataSetChanged();
    }

    public void showCategory(String category) {
        phrases = IdiomsRepository.getInstance().getIdiomsByCategory().get(category);
        setLayoutManager(new LinearLayoutManager(getContext()));
        refreshDecorations();
        adapter = new IdiomsAdapter(category, phrases);
        setAdapter(adapter);
        setHasFixedSize(true);
    }

    public void showSearchResults(String category, String searchPhrase) {
        phrases = IdiomsRepository.getInstance().getIdiomsByCategory().get(category);
        List<String> text = new ArrayList<>();
        // Pattern.quote makes regex characters in the search phrase literal, and lowercasing both
        // sides makes the match case-insensitive; searching "cat" matches "let the cat out" but
        // not "category".
        Pattern pattern = Pattern.compile("\\b" + Pattern.quote(searchPhrase.toLowerCase()) + "\\b");
        for (String phrase : phrases) {
            if (pattern.matcher(phrase.toLowerCase()).find()) {
                text.add(phrase);
            }
        }
        setLayoutManager(new LinearLayoutManager(getContext()));
        refreshDecorations();
        adapter = new IdiomsAdapter(category, text);
        setAdapter(adapter);
        setHasFixedSize(true);
    }

    /**
     * Clearing old decorations before adding the new one keeps repeated show calls from stacking
     * spacing.
     */
    private void refreshDecorations() {
        ItemDecoration itemDecoration = createItemDecoration();
        if (itemDecoration != null) {
            // removing already existing decorations
            for (int i = 0; i < getItemDecorationCount(); i++) {
                removeItemDecoration(getItemDecorationAt(i));
            }
            addItemDecoration(itemDecoration);
        }
    }

    protected ItemDecoration createItemDecoration() {
        final int spacing = (int)
                getContext().getResources().getDimension(R.dimen.activity_themes_spacing);
        return new SpacingItemDecoration(1, spacing, true, 0);
    }

    /**
     * Binds either phrase cards or, when its list is empty, the single no-data row.
     */
    private class IdiomsAdapter extends Adapter<ViewHolder> {

        private String heading;
        private List<String> phrases;

        IdiomsAdapter(String heading, List<String> phrases) {
            this.heading = heading;
            this.phrases = phrases;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // -10 marks the "no data" row
            if (viewType == -10) {
                View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_no_data, parent,
                        false);
                return new NoResultsHolder(root);
            }

            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_idiom, parent, false);
            return new PhraseHolder(root);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (holder instanceof PhraseHolder) {
                PhraseHolder phraseHolder = (PhraseHolder) holder;
                phraseHolder.phraseText.setText(phrases.get(position));
                phraseHolder.card.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            // Reads the phrase at the position captured when this card was bound.
                            clickListener.onIdiomClick(phrases.get(position));
                        }
                    }
                });
            } else {
                // Without a theme the no-data row keeps its layout colours.
                if (keyboardTheme == null) {
                    return;
                }

                NoResultsHolder noResultsHolder = (NoResultsHolder) holder;
                noResultsHolder.noResultsText.setTextColor(keyboardTheme.spaceStyle.textColor);
                PorterDuffColorFilter colorFilter =
                        new PorterDuffColorFilter(keyboardTheme.spaceStyle.iconColor, PorterDuff.Mode.SRC_ATOP);
                // SRC_ATOP tints the drawable's visible pixels with the theme's icon colour.
                noResultsHolder.icon.getDrawable().setColorFilter(colorFilter);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // An empty list yields the -10 view type, which onCreateViewHolder turns into the
            // no-data row.
            if (phrases.isEmpty()) {
                return -10;
            }
            return super.getItemViewType(position);
        }

        @Override
        public int getItemCount() {
            // A null or empty list still reports one item so the no-data row appears.
            return (phrases == null || phrases.isEmpty()) ? 1 : phrases.size();
        }
    }

    /**
     * Caches the phrase text and clickable card found in item_idiom.
     */
    private static class PhraseHolder extends ViewHolder {

        public TextView phraseText;
        public CardView card;

        public PhraseHolder(View itemView) {
            super(itemView);

            card = itemView.findViewById(R.id.cardView);
            phraseText = itemView.findViewById(R.id.phrase);
        }
    }

    /**
     * Caches the icon and message views found in item_no_data.
     */
    private static class NoResultsHolder extends ViewHolder {

        public TextView noResultsText;
        public ImageView icon;

        public NoResultsHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon_sad_face);
            noResultsText = itemView.findViewById(R.id.no_results);
        }
    }

    /**
     * Stored and read at click time, so a listener set after binding still receives clicks.
     */
    public void setListener(IdiomsCategoryAdapter.OnIdiomsClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
