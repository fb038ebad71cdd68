/*
 * Supplies a RecyclerView with one cell per ThemeInfo followed by a single trailing button cell,
 * so the count is the theme count plus one. getItemViewType maps the last position (or the only
 * position when the list is null) to type 1 and every theme position to type 2; onCreateViewHolder
 * inflates a layout per type, and onBindViewHolder sets per-cell margins before wiring clicks.
 * Clicks and long presses are reported to each listener in the owning MenuThemesPageView's
 * listeners. Colors from setKeyboardTheme style the button cell, and the current theme from
 * ThemeManager decides which thumbnail shows the selected marker.
 */
package com.zenrelio.keyboard.inputmethod.views.menu;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.themes.KeyboardThemeResources;
import com.zenrelio.keyboard.themes.ThemeInfo;
import com.zenrelio.keyboard.themes.ThemeManager;
import com.zenrelio.keyboard.themes.custom.UriThemeEntry;
import com.zenrelio.keyboard.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class ThemesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Its listeners list is read when a tap happens, not when the cell is bound, so listeners
     * added later still receive events.
     */
    private final MenuThemesPageView pageView;

    /**
     * setThemes keeps the caller's list by reference; null counts as zero themes in getItemCount
     * and getItemViewType.
     */
    private List<ThemeInfo> themes;
    private int selectedPosition = -1;

    /**
     * Null until setKeyboardTheme is called; while null, button cells keep the colors from their
     * layout.
     */
    private KeyboardThemeResources themeResources;
    /**
     * Pixel margins read from dimension resources in each onCreateViewHolder call; a holder is
     * created before it is bound, so they are set before onBindViewHolder reads them.
     */
    private int interiorSide;
    private int exteriorSide;

    public void setKeyboardTheme(KeyboardThemeResources value) {
        themeResources = value;
        notifyDataSetChanged();
    }

    public void setThemes(List<ThemeInfo> themes) {
        this.themes = themes;
        notifyDataSetChanged();
    }

    public void resetThemes(List<ThemeInfo> newItems) {
        // Copies the elements into a fresh ArrayList, unlike setThemes, so later edits to newItems
        // do not reach the adapter.
        themes = new ArrayList<>();
        themes.addAll(newItems);
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public ThemesAdapter(MenuThemesPageView pageView) {
        this.pageView = pageView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The int cast drops fractional pixels, e.g. 7.5 becomes 7.
        interiorSide = (int) parent.getResources().getDimension(R.dimen.setting_menu_interior_side);
        exteriorSide = (int) parent.getResources().getDimension(R.dimen.setting_menu_exterior_side);

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Both button layouts share StoreButtonViewHolder, so each must contain views with the
        // thumbnail and button ids; any other type gets the theme thumbnail layout.
        if (viewType == 0) {
            View root = inflater.inflate(R.layout.kbd_menu_open_store_thumbnail, parent, false);
            return new StoreButtonViewHolder(root);
        }
        else if (viewType == 1) {
            View root = inflater.inflate(R.layout.kbd_menu_open_creator_thumbnail, parent, false);
            return new StoreButtonViewHolder(root);
        }
        View root = inflater.inflate(R.layout.kbd_menu_theme_thumbnail, parent, false);
        return new ThemeViewHolder(root);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Copies width and height from the current params and then sets all four margins, so a
        // recycled cell never keeps margins from its previous position.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(holder.itemView.getLayoutParams());
        int start, top, end, bottom;

        int viewType = getItemViewType(position);
        switch (viewType) {
            case 0:
                start = exteriorSide;
                top = exteriorSide;
                end = interiorSide;
                bottom = interiorSide;
                lp.setMargins(start, top, end, bottom);
                holder.itemView.setLayoutParams(lp);
                bindCreatorButton((StoreButtonViewHolder) holder);
                break;
            // The trailing button cell gets an inner start margin and outer top and end margins,
            // and its taps report onAddThemeClicked.
            case 1:
                start = interiorSide;
                top = exteriorSide;
                end = exteriorSide;
                bottom = interiorSide;
                lp.setMargins(start, top, end, bottom);
                holder.itemView.setLayoutParams(lp);
                bindStoreButton((StoreButtonViewHolder) holder);
                break;
            default:
                // Theme cells alternate by position: even positions put the outer margin on the
                // start side and odd ones on the end side, e.g. position 4 gets start=exteriorSide
                // and end=interiorSide, position 5 the reverse.
                if (position % 2 == 0) {
                    start = exteriorSide;
                    top = interiorSide;
                    end = interiorSide;
                    bottom = interiorSide;
                }
                else {
                    start = interiorSide;
                    top = interiorSide;
                    end = exteriorSide;
                    bottom = interiorSide;
                }
                lp.setMargins(start, top, end, bottom);
                holder.itemView.setLayoutParams(lp);
                // The holder's current adapter position, not the bind argument, indexes themes and
                // is captured by both listeners.
                int adapterPosition = holder.getAdapterPosition();
                bindThemeItem((ThemeViewHolder) holder, adapterPosition);
                break;
        }
    }

    @Override
    public int getItemCount() {
        int size = themes != null ? themes.size() : 0;
        // The extra one is the button cell, present even when there is no theme list.
        return  size + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With a null list the single cell is the button; otherwise the index just past the last
        // theme is the button and every earlier index is a theme.
        if (themes != null) {
            if (position == themes.size()) {
                return 1;
            }
            return 2;
        }
        return 1;
    }

    private void bindStoreButton(StoreButtonViewHolder holder) {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (MenuThemesPageView.ThemeSelectionListener listener : pageView.listeners) {
                    listener.onAddThemeClicked();
                }
            }
        };
        applyButtonClick(holder, onClickListener);
    }

    private void bindCreatorButton(StoreButtonViewHolder holder) {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (MenuThemesPageView.ThemeSelectionListener listener : pageView.listeners) {
                    listener.onSelectionCleared();
                }
            }
        };
        applyButtonClick(holder, onClickListener);
    }

    private void applyButtonClick(StoreButtonViewHolder holder, View.OnClickListener onClickListener) {
        // Styling is skipped without theme resources, but the click listener is still attached to
        // both the button and the thumbnail.
        if (themeResources != null) {
            holder.button.setTextColor(themeResources.colors.textColor);
            Drawable background = loadTintedDrawable(holder.button.getContext(), R.drawable.button_daily_reward, themeResources.colors.accentColor);
            ViewUtils.setBackground(holder.button, background);
        }
        holder.button.setOnClickListener(onClickListener);
        holder.thumbnail.setOnClickListener(onClickListener);
    }

    private void bindThemeItem(final ThemeViewHolder holder, final int position) {
        final ThemeInfo themeInfo = themes.get(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (MenuThemesPageView.ThemeSelectionListener listener : pageView.listeners) {
                    // Only a UriThemeEntry is selected by a tap; for any other theme a plain tap
                    // also reports onThemeLongPressed with the bound position.
                    if (themeInfo instanceof UriThemeEntry) {
                        listener.onThemeSelected(themeInfo);
                    }
                    else {
                        listener.onThemeLongPressed(themeInfo, position);
                    }
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                for (MenuThemesPageView.ThemeSelectionListener listener : pageView.listeners) {
                    listener.onThemeLongPressed(themeInfo, position);
                }
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                return true;
            }
        });

        if (themeInfo != null && themeInfo.getUri() != null) {
            Picasso.with(holder.itemView.getContext())
                    .load(themeInfo.getUri())
                    .into(holder.thumbnail);
        }

        int currentThemeId = ThemeManager.getInstance().getCurrentTheme().id;
        // INVISIBLE keeps the marker views' space in the layout, so cells do not shift when the
        // current theme changes.
        int visible = themeInfo.id == currentThemeId ? View.VISIBLE : View.INVISIBLE;
        holder.selectedMarker.setVisibility(visible);
        holder.selectedMarkerBackground.setVisibility(visible);
    }

    private Drawable loadTintedDrawable(Context context, int drawableRes, int tintColor) {
        // mutate() gives this drawable its own state, so the tint does not alter other uses of the
        // same resource; SRC_IN paints the tint only over the drawable's opaque pixels, keeping
        // its shape.
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes).mutate();
        drawable.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    private static class StoreButtonViewHolder extends RecyclerView.ViewHolder {
        public final ImageView thumbnail;
        public final Button button;

        public StoreButtonViewHolder(View root) {
            super(root);
            this.thumbnail = root.findViewById(R.id.thumbnail);
            this.button = root.findViewById(R.id.button);
        }
    }

    private static class ThemeViewHolder extends RecyclerView.ViewHolder {
        public final ImageView thumbnail;
        public final ImageView selectedMarker;
        public final View selectedMarkerBackground;

        public ThemeViewHolder(View root) {
            super(root);
            this.thumbnail = root.findViewById(R.id.thumbnail);
            this.selectedMarker = root.findViewById(R.id.selected_marker);
            this.selectedMarkerBackground = root.findViewById(R.id.selected_marker_bakground);
        }
    }
}
