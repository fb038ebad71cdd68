/*
 * Lists idiom category names as themed cards and passes a tapped name to a listener. The
 * RecyclerView asks getItemCount for the row count and creates holders from the item layout. It
 * then binds each holder, which sets the title, the colors and a click handler that looks up the
 * name at the bound position. Colors come from the current theme at bind time, so rows bound later
 * use the newer theme.
 */
package com.zenrelio.keyboard.app.main.store.idioms;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.app.main.RoundedCornersFrameLayout;
import com.zenrelio.keyboard.appthemes.AppThemeRepository;

import java.util.List;

public class IdiomCategoryAdapter extends RecyclerView.Adapter<IdiomCategoryAdapter.CategoryViewHolder> {
    private final OnCategoryClickListener listener;
    /**
     * Kept by reference and read on every count, bind and click, so any change to this list needs
     * a matching notify call.
     */
    private final List<String> categories;

    public IdiomCategoryAdapter(List<String> categories, OnCategoryClickListener listener) {
        this.listener = listener;
        this.categories = categories;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new CategoryViewHolder(inflater.inflate(R.layout.item_idiom_category, parent, false));
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        // Each bind sets a new listener that replaces the one from the holder's earlier row. The
        // listener captures this bind's position, so a tap reports the category that sat at that
        // index when the row was bound.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onCategoryClick(categories.get(position));
            }
        });
        holder.titleView.setText(categories.get(position));
        // The theme is read on each bind rather than cached, so rows rebound after a theme change
        // get the new card colors.
        holder.titleView.setBackgroundColor(AppThemeRepository.getInstance().getCurrentTheme().cardColor);
        holder.titleView.setTextColor(AppThemeRepository.getInstance().getCurrentTheme().cardTextColor);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * Finds the clickable container and the title once for each inflated row, so binds can reuse
     * them without searching the view tree.
     */
    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        RoundedCornersFrameLayout container;
        TextView titleView;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.category_title_container);
            titleView = itemView.findViewById(R.id.category_title);
        }
    }

    /**
     * Callback for taps. It receives the category name, not its position.
     */
    public interface OnCategoryClickListener {
        void onCategoryClick(String category);
    }
}
