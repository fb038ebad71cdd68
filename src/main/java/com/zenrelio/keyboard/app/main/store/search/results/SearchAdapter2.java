/*
 * Turns global-search store items into recycler rows: one no-results row for an empty list, theme
 * rows loaded with Picasso, all other items loaded with Fresco, and, for more than eight items, a
 * "more" row at position 7 that hides the rest until clicked. getItemCount decides whether the
 * list is collapsed and stores that in isCollapsed, which getItemViewType reads, so the count has
 * to be computed before view types are asked for. A row click checks connectivity, then opens the
 * theme or sticker details screen with the item in a bundle; setItems swaps the list and collapses
 * it again.
 */
package com.zenrelio.keyboard.app.main.store.search.results;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.analytics.AnalyticsTracker;
import com.zenrelio.keyboard.api.TranslateDraweeView;
import com.zenrelio.keyboard.app.details.DetailsActivityThemes;
import com.zenrelio.keyboard.app.details.DetailsStickersActivity;
import com.zenrelio.keyboard.utils.AppUtils;
import com.zenrelio.keyboard.utils.SystemUtils;
import com.zenrelio.keyboard.utils.SdkCompat;
import com.zenrelio.keyboard.utils.UiHelper;
import com.zenrelio.keyboard.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the results of a global search. Long result lists are collapsed
 * behind a "more" item until it is clicked.
 */
public class SearchAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // host activity of this adapter, used as context and to start the details screens
    private final FragmentActivity fragment;

    // holds current items
    private List<com.zenrelio.keyboard.app.main.store.main.StoreItem> items;
    /**
     * View type of the "more" row; it must stay distinct from the -10 no-results type, the 3 theme
     * type and the 0 that the base getItemViewType returns.
     */
    private int moreViewType = 2;
    /**
     * Set by a click on the "more" row and cleared by setItems; while false, lists over eight
     * items are cut to eight rows.
     */
    private boolean showAll;
    /**
     * Written only by getItemCount and read by getItemViewType; an empty list leaves its old
     * value, which getItemViewType never reaches because it tests for an empty list first.
     */
    private boolean isCollapsed;

    /**
     * Initialize an adapter with specified host activity and items
     *
     * @param fragment host activity of this adapter
     * @param items    list of all items within this adapter
     */
    public SearchAdapter2(final FragmentActivity fragment,
                          final List<com.zenrelio.keyboard.app.main.store.main.StoreItem> items) {
        this.fragment = fragment;
        this.items = items;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        // Theme and sticker rows share the item_searched layout and differ only in how bind loads
        // their preview.
        if (viewType == -10) {
            View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_no_data_main_app, parent, false);
            return new NoResultsHolder(convertView);

        } else if (viewType == moreViewType) {
            View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_more, parent, false);
            return new LoadMoreHolder(convertView);

        } else if (viewType == 3) {
            View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_searched, parent, false);
            return new ThemeViewHolder(convertView);

        } else {
            View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_searched, parent, false);
            return new SearchStickerViewHolder(convertView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        // A recycled "more" row may still show the spinner from an earlier click, so binding hides
        // it.
        if (holder instanceof LoadMoreHolder) {
            ((LoadMoreHolder) holder).progress.setVisibility(View.INVISIBLE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    ((LoadMoreHolder) holder).moreText.setVisibility(View.INVISIBLE);
                    ((LoadMoreHolder) holder).progress.setVisibility(View.VISIBLE);
                    // Example with 20 items: the grid showed items 0 to 6 plus this row; with
                    // showAll set, getItemCount returns 20, and the full refresh rebinds position
                    // 7 with its own item type.
                    showAll = true;
                    notifyItemRangeInserted(7, items.size() - 7);
                    SearchAdapter2.this.notifyDataSetChanged();

                }
            });
        } else {
            if (holder instanceof SearchStickerViewHolder) {

                final SearchStickerViewHolder premiumViewHolder = (SearchStickerViewHolder) holder;
                loadStickerPreview(premiumViewHolder, position);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Offline, only the error dialog is shown and nothing opens.
                        if (!SystemUtils.isWifiOrMobileConnected(fragment)) {
                            UiHelper.showNetworkErrorDialog((Context) fragment);
                        } else {

                            // The position keeps the transition name unique per row, linking the
                            // tapped icon to the details screen.
                            final String transitionName = "theme_animation" + position;
                            // Stays -1 for GIFs, which are tracked by a fixed event instead of
                            // item and category ids; items is indexed with the position captured
                            // at bind time.
                            int categoryId = -1;

                            if (items.get(position).storeType == com.zenrelio.keyboard.app.main.store.main.StoreType.GIFS) {
                                AnalyticsTracker.getInstance().trackEvent("main_app", "open_gif_preview", "global_search");
                            } else {
                                categoryId = AppUtils.findCategoryIdForItem(items.get(position).itemId, fragment);
                                AnalyticsTracker.getInstance().trackItemOpened(items.get(position).itemId, categoryId);

                            }
                            openDetails(items.get(position), categoryId, premiumViewHolder.itemView, position, transitionName, DetailsStickersActivity.class);


                        }
                    }
                });

            } else if (holder instanceof ThemeViewHolder) {
                final ThemeViewHolder premiumViewHolder = (ThemeViewHolder) holder;
                loadThemePreview(premiumViewHolder, position);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (!SystemUtils.isWifiOrMobileConnected(fragment)) {
                            UiHelper.showNetworkErrorDialog((Context) fragment);
                        } else {
                            // Themes open without a shared-element transition or analytics event.
                            openActivity(items.get(position), DetailsActivityThemes.class);
                        }
                    }
                });

            }
        }

    }


    /**
     * Loads the theme preview into the plain ImageView through Picasso; both callbacks are empty,
     * so nothing reacts to success or failure.
     */
    private void loadThemePreview(final SearchAdapter2.ThemeViewHolder holder, final int position) {
        Picasso.with(fragment)
                .load(items.get(position).imagePreview)
                .into(holder.preview, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError() {

                    }
                });

    }


    /**
     * Fresco shows the low-resolution preview first, then the full preview rendering
     * progressively; passing the old controller lets Fresco reuse it on recycled rows, and a
     * failed load can be retried by tapping.
     */
    private void loadStickerPreview(final SearchAdapter2.SearchStickerViewHolder holder, final int position) {
        ImageRequest imageRequest1 = ImageRequestBuilder
                .newBuilderWithSource(items.get(position).imagePreview)
                .setProgressiveRenderingEnabled(true)
                .build();

        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setLowResImageRequest(ImageRequest.fromUri(items.get(position).lowResPreview))
                .setImageRequest(imageRequest1)
                .setTapToRetryEnabled(true)
                .setOldController(holder.preview.getController())
                .build();
        holder.preview.setController(controller);


    }


    /**
     * Clearing showAll makes a new result set start collapsed, then every row is redrawn from the
     * given list.
     */
    public void setItems(final List<com.zenrelio.keyboard.app.main.store.main.StoreItem> items) {
        showAll = false;
        this.items = new ArrayList<>();
        this.items = items;
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        // Example: 12 items give 8 rows while collapsed (items 0 to 6 plus "more") and 12 once
        // showAll is set; 5 items give 5 rows, and an empty list gives the single no-results row.
        if (items.size() > 8) {
            if (showAll) {
                isCollapsed = false;
                return items.size();
            } else {
                isCollapsed = true;
                return 8;
            }


        } else if (items.isEmpty()) {
            return 1;
        }

        isCollapsed = false;
        return items.size();
    }

    @Override
    public int getItemViewType(final int position) {
        // The empty check comes first, which also keeps items.get from running on an empty list.
        if (items.isEmpty()) {
            return -10;
        } else if (isCollapsed && position == 7) {
            return moreViewType;
        } else if (items.get(position).storeType == com.zenrelio.keyboard.app.main.store.main.StoreType.THEME) {
            return 3;
        } else {
            // Non-theme items get the base type 0, which onCreateViewHolder turns into a sticker
            // row.
            return super.getItemViewType(position);
        }
    }


    /**
     * Does nothing when the item or row is null; otherwise passes the item as a parcelable and its
     * type, id, category and position as extras, and starts the screen for result with request
     * code 90 through ViewUtils, animating the row's icon.
     */
    protected void openDetails(final com.zenrelio.keyboard.app.main.store.main.StoreItem item, final int categoryId, View changeScaleView, final int position, String transitionName, final Class<?> clazz) {
        if (item != null && changeScaleView != null) {
            final Bundle bundle = new Bundle();
            bundle.putParcelable("extra_item", item);

            Intent intent = new Intent(fragment, clazz);
            intent.putExtra("item_bundle", bundle);
            intent.putExtra("item_type", item.type);
            intent.putExtra("item_id", item.itemId);
            intent.putExtra("category_id", categoryId);
            intent.putExtra("current_position_animation", position);
            // The shared element is the icon container inside the row, not the whole row.
            changeScaleView = changeScaleView.findViewById(R.id.sticker_icon_container);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                changeScaleView.setTransitionName(transitionName);
                SdkCompat.setTransitionName(changeScaleView, transitionName);
            }

            ViewUtils.startWithTransition(fragment, intent, 90, changeScaleView, transitionName);
        }
    }

    /**
     * Uses the same request code 90 as openDetails but suppresses the window animation and sends
     * no category or position.
     */
    protected void openActivity(final com.zenrelio.keyboard.app.main.store.main.StoreItem item, final Class<?> clazz) {
        if (item == null) {
            return;
        }
        final Bundle bundle = new Bundle();
        bundle.putParcelable("extra_item", item);
        Intent intent = new Intent(fragment, clazz);
        intent.putExtra("item_bundle", bundle);
        intent.putExtra("item_id", item.itemId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        fragment.startActivityForResult(intent, 90);
    }

    /**
     * Holder for theme rows, whose preview Picasso fills.
     */
    class ThemeViewHolder extends RecyclerView.ViewHolder {
        ImageView preview;

        ThemeViewHolder(final View view) {
            super(view);
            preview = view.findViewById(R.id.item_preview);
        }
    }

    /**
     * Holder for every non-theme row; its drawee preview gets a controller in loadStickerPreview.
     */
    class SearchStickerViewHolder extends RecyclerView.ViewHolder {
        /**
         * preview image of the item
         */
        TranslateDraweeView preview;

        SearchStickerViewHolder(final View view) {
            super(view);
            preview = view.findViewById(R.id.item_preview);
        }


    }


}
