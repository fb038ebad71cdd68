/*
 * Lays out the themes gallery from a flat list of StoreItems, mapping each item's type string to a
 * view type. Theme rows inflate a thumbnail layout with a selection marker; every other row is a
 * padded TextView built in code. Taps leave the adapter in three ways. SectionListener handles
 * "show more" slugs. ThemeItemListener handles custom themes and reload. The rest start activities
 * for result with request code 90. Installed themes are applied in place through ThemeManager, and
 * the rows are then redrawn. setItems and insertItems keep the caller's list itself, and addItem
 * inserts into it, so caller and adapter share one list.
 */
package com.zenrelio.keyboard.app.main.store.themes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.app.customkeyboard.CustomActivity;
import com.zenrelio.keyboard.app.details.DetailsActivityThemes;
import com.zenrelio.keyboard.app.main.store.main.StoreItem;
import com.zenrelio.keyboard.app.main.store.main.StoreType;
import com.zenrelio.keyboard.appthemes.AppThemeRepository;
import com.zenrelio.keyboard.appthemes.ThemeColors;
import com.zenrelio.keyboard.themes.ThemeInfo;
import com.zenrelio.keyboard.themes.ThemeManager;
import com.zenrelio.keyboard.utils.SystemUtils;
import com.zenrelio.keyboard.utils.UiHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Recycler adapter of the themes gallery: section titles, the "create theme" row, theme
 * thumbnails (view type 1, one grid column each), "show more" buttons and the no-internet rows.
 */
public class ThemesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Internal view-type codes returned by getItemViewType. onCreateViewHolder and
     * onBindViewHolder branch on them.
     */
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_THEME = 1;
    private static final int TYPE_MORE_BUTTON = 2;
    private static final int TYPE_CREATE_THEME = 3;
    private static final int TYPE_NO_INTERNET_TEXT = 4;
    private static final int TYPE_NO_INTERNET_BUTTON = 5;

    /**
     * Taps on a section's "show more" button.
     */
    public interface SectionListener {
        void onShowMoreInstalled();

        void onShowMoreZenrelio();

        void onShowMoreOnline();
    }

    private final Activity activity;
    private final SectionListener sectionListener;
    private final ThemeItemListener themeItemListener;

    /**
     * Starts as an empty list so getItemCount works before the first setItems. A null list later
     * is counted as zero rows.
     */
    private List<StoreItem> items = new ArrayList<>();
    /**
     * Set only while attached, so that setItems can scroll. Detaching clears it, so no reference
     * to a discarded RecyclerView is kept.
     */
    private RecyclerView recyclerView;

    public ThemesAdapter(Activity activity, SectionListener sectionListener, ThemeItemListener themeItemListener) {
        this.activity = activity;
        this.sectionListener = sectionListener;
        this.themeItemListener = themeItemListener;
    }

    /**
     * The scroll is requested after notifyDataSetChanged, so position 0 refers to the new list.
     */
    public void setItems(List<StoreItem> items, boolean scrollToTop) {
        this.items = items;
        notifyDataSetChanged();
        if (scrollToTop && recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * The list already holds the new items; announces {@code count + 1} of them inserted at {@code position}.
     */
    public void insertItems(List<StoreItem> items, int position, int count) {
        // The count passed to RecyclerView must match how far the list has grown. For example,
        // position 4 and count 6 announce rows 4 to 10, so the caller must have added 7 items
        // there.
        this.items = items;
        notifyItemRangeInserted(position, count + 1);
    }

    /**
     * Adds a newly installed theme right after the "your themes" title and the "create theme" row.
     */
    public void addItem(StoreItem item) {
        // Caps the insert point by the list size, so an empty list takes the item at 0 and a
        // one-item list at 1. The list must be mutable, because add changes it in place.
        int position = Math.min(2, items.size());
        items.add(position, item);
        notifyItemInserted(position);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // A null or unknown type matches none of the equals checks, so it falls through to the
        // thumbnail type below.
        String type = items.get(position).type;
        if ("theme_item".equals(type)) {
            return TYPE_THEME;
        } else if ("theme_item_more_button".equals(type)) {
            return TYPE_MORE_BUTTON;
        } else if ("create_theme".equals(type)) {
            return TYPE_CREATE_THEME;
        } else if ("no_internet_text".equals(type)) {
            return TYPE_NO_INTERNET_TEXT;
        } else if ("no_internet_btn".equals(type)) {
            return TYPE_NO_INTERNET_BUTTON;
        } else if ("theme_item_title".equals(type)) {
            return TYPE_TITLE;
        }
        // Trending items come from the store with their own type; they are theme thumbnails too.
        return TYPE_THEME;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_THEME) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.kbd_menu_theme_thumbnail, parent, false);
            return new ThemeViewHolder(root);
        }
        // Every non-theme type shares this full-width TextView holder, so a recycled holder may
        // move between titles, buttons and messages.
        TextView textView = new TextView(parent.getContext());
        textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // 12dp is converted to pixels with the screen density. At density 2.0 this gives 24px on
        // each side.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, parent.getResources().getDisplayMetrics());
        textView.setPadding(padding, padding, padding, padding);
        if (viewType == TYPE_TITLE) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        } else {
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
        return new TextViewHolder(textView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final StoreItem item = items.get(position);
        // The palette is read on every bind, so rows rebound after an app-theme change pick up the
        // new colours.
        ThemeColors colors = AppThemeRepository.getInstance().getCurrentTheme();
        int viewType = getItemViewType(position);
        if (viewType == TYPE_THEME) {
            bindTheme((ThemeViewHolder) holder, item);
            return;
        }

        TextView textView = ((TextViewHolder) holder).text;
        // Colour and listener are reset before the switch because holders are recycled across text
        // types. Without this, a title could keep a previous button's accent colour or click
        // action.
        textView.setTextColor(colors.textColor);
        textView.setOnClickListener(null);
        switch (viewType) {
            case TYPE_MORE_BUTTON:
                textView.setText(item.name);
                textView.setTextColor(colors.accentColor);
                textView.setOnClickListener(v -> onShowMore(item));
                break;
            case TYPE_CREATE_THEME:
                textView.setText(item.name);
                textView.setTextColor(colors.accentColor);
                // Uses the same request code as the theme details screen, so the activity's result
                // handling receives both under code 90.
                textView.setOnClickListener(v -> activity.startActivityForResult(new Intent(activity, CustomActivity.class), 90));
                break;
            case TYPE_NO_INTERNET_TEXT:
                textView.setText(R.string.connection_failed_message);
                break;
            case TYPE_NO_INTERNET_BUTTON:
                textView.setText(R.string.error_try_again);
                textView.setTextColor(colors.accentColor);
                textView.setOnClickListener(v -> themeItemListener.onReloadRequested());
                break;
            // Covers TYPE_TITLE, which shows the item's name in the default text colour with no
            // click action.
            default:
                textView.setText(item.name);
                break;
        }
    }

    /**
     * A slug matching none of the three sections makes the tap do nothing.
     */
    private void onShowMore(StoreItem item) {
        if ("installed_themes".equals(item.slug)) {
            sectionListener.onShowMoreInstalled();
        } else if ("zenrelio_themes".equals(item.slug)) {
            sectionListener.onShowMoreZenrelio();
        } else if ("online_themes".equals(item.slug)) {
            sectionListener.onShowMoreOnline();
        }
    }

    private void bindTheme(final ThemeViewHolder holder, final StoreItem item) {
        // Without a preview the image is cleared, so a recycled holder does not keep another
        // theme's thumbnail.
        if (item.lowResPreview != null) {
            Picasso.with(activity).load(item.lowResPreview).into(holder.thumbnail);
        } else {
            holder.thumbnail.setImageDrawable(null);
        }

        ThemeInfo current = ThemeManager.getInstance().getCurrentTheme();
        // Only these three store types can be the keyboard's current theme. Online items never
        // show the marker, even when their id matches.
        boolean installed = item.storeType == StoreType.THEME_CUSTOM
                || item.storeType == StoreType.THEME_INSTALLED
                || item.storeType == StoreType.THEME_ZENRELIO;
        boolean selected = installed && current != null && current.id == item.itemId;
        // findViewById gives null when the inflated layout has no selected_marker view, so the
        // marker is optional.
        if (holder.selectedMarker != null) {
            holder.selectedMarker.setVisibility(selected ? View.VISIBLE : View.GONE);
        }

        // The position is read when the tap happens, not at bind time, because addItem and
        // insertItems shift rows without rebinding them.
        holder.itemView.setOnClickListener(v -> onThemeClick(item, holder.getAdapterPosition()));
    }

    /**
     * Custom themes go to the listener. Installed and built-in themes are selected in place. Every
     * other type opens the details screen, but only when a Wi-Fi or mobile connection is present;
     * otherwise a network error dialog is shown.
     */
    private void onThemeClick(StoreItem item, int position) {
        if (item.storeType == StoreType.THEME_CUSTOM) {
            // Custom themes are the first section of the gallery.
            themeItemListener.onCustomThemeClick(item.itemId, 0, position);
        } else if (item.storeType == StoreType.THEME_INSTALLED || item.storeType == StoreType.THEME_ZENRELIO) {
            if (ThemeManager.getInstance().selectThemeById(item.itemId, item.name)) {
                // Rebinds every row only when selection succeeded, so the marker moves from the
                // old theme to the new one.
                notifyDataSetChanged();
            }
        } else if (!SystemUtils.isWifiOrMobileConnected(activity)) {
            UiHelper.showNetworkErrorDialog(activity);
        } else {
            Bundle bundle = new Bundle();
            // The item travels as a Parcelable inside a nested Bundle under "item_bundle", and its
            // id is also passed separately as "item_id".
            bundle.putParcelable("extra_item", item);
            Intent intent = new Intent(activity, DetailsActivityThemes.class);
            intent.putExtra("item_bundle", bundle);
            intent.putExtra("item_id", item.itemId);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            activity.startActivityForResult(intent, 90);
        }
    }

    private static class TextViewHolder extends RecyclerView.ViewHolder {
        final TextView text;

        TextViewHolder(TextView view) {
            super(view);
            text = view;
        }
    }

    private static class ThemeViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final ImageView selectedMarker;

        ThemeViewHolder(View root) {
            super(root);
            thumbnail = root.findViewById(R.id.thumbnail);
            selectedMarker = root.findViewById(R.id.selected_marker);
        }
    }
}
