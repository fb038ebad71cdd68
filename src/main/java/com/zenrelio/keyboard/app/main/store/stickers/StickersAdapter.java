/*
 * Shows sticker pack categories as RecyclerView cards, each with a name and a preview taken from
 * the pack's first entry, plus a footer row for view type -1. Binding collapses rows whose link
 * fails AppUtils.isVisibleOrActive and fully lays out the rest. Tapping a card checks
 * connectivity, then asks MainActivity to open a StickerCategoryFragment for that position. The
 * language "tr" switches the shown text to subtitle (and footer on click) instead of title (and
 * author). List updates are diffed with EmojiDiffCallback.
 */
package com.zenrelio.keyboard.app.main.store.stickers;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.keyboard.n;
import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.api.a.ApiHost;
import com.zenrelio.keyboard.app.main.MainActivity;
import com.zenrelio.keyboard.app.main.RoundedCornersFrameLayout;
import com.zenrelio.keyboard.app.main.store.diff.EmojiDiffCallback;
import com.zenrelio.keyboard.app.main.store.main.DiffListAdapter;
import com.zenrelio.keyboard.app.main.store.main.StoreSectionDetails;
import com.zenrelio.keyboard.app.main.store.stickers.category.StickerCategoryFragment;
import com.zenrelio.keyboard.appthemes.AppThemeRepository;
import com.zenrelio.keyboard.utils.AppUtils;
import com.zenrelio.keyboard.utils.SystemUtils;
import com.zenrelio.keyboard.utils.UiHelper;

import java.util.List;

/**
 * Recycler Adapter for displaying sticker pack categories.
 */
public class StickersAdapter extends DiffListAdapter<StoreSectionDetails> {

    /**
     * Compared with "tr" during binding and clicks, so it must not be null or equals throws.
     */
    private final String language;

    /**
     * Initialize this adapter attaching it to an api host.
     *
     * @param categoryApiHost api host of this adapter
     * @param language        app language, decides which pack title is shown
     */
    public StickersAdapter(final ApiHost categoryApiHost, String language) {
        // The items list and dataSource used below are inherited from DiffListAdapter.
        super(categoryApiHost);
        this.language = language;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent,
                                                      final int viewType) {

        // A view type of -1 inflates the footer layout. Any other value builds a sticker card.
        if (viewType == -1) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_recycler_footer, parent, false);
            return new FooterHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_sticker, parent, false);
            return new StickerItemViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        // Base binding runs for every holder, including the footer. Only sticker holders go
        // further.
        super.onBindViewHolder(holder, position);
        if (!(holder instanceof StickerItemViewHolder)) {
            return;
        }

        final StickerItemViewHolder itemHolder = (StickerItemViewHolder) holder;
        final StoreSectionDetails item = items.get(position);

        // Zero-size layout params are set with GONE so the row takes no space. The else branch
        // must restore full layout params because a recycled holder may have been collapsed for an
        // earlier item.
        if (!AppUtils.isVisibleOrActive(item.link)) {
            holder.itemView.setVisibility(View.GONE);
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
        } else {
            holder.itemView.setVisibility(View.VISIBLE);
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // For example, with language "tr" the card shows subtitle. With "en" it shows title.
            if (language.equals("tr")) {
                itemHolder.name.setText(items.get(position).subtitle);
            } else {
                itemHolder.name.setText(items.get(position).title);
            }

            // The preview comes from the pack's first entry. A null or empty entry list leaves the
            // preview unloaded.
            if (items.get(position).items != null && items.get(position).items.size() > 0) {
                // On API 21 and above, the stored Uri is loaded as is after n.a(). Older versions
                // load AppUtils.toHttpUri of it instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    n.a();
                    loadPreview(itemHolder, items.get(position).items.get(0).imagePreview);
                } else {
                    loadPreview(itemHolder, AppUtils.toHttpUri(items.get(position).items.get(0).imagePreview));
                }
            }
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, since later diffs can move the item.
                    // NO_POSITION means the holder is no longer bound, so the click is dropped.
                    final int clickedPosition = itemHolder.getAdapterPosition();
                    if (clickedPosition == RecyclerView.NO_POSITION) {
                        return;
                    }

                    // dataSource is cast to Context for both the connectivity check and the error
                    // dialog.
                    if (!SystemUtils.isWifiOrMobileConnected(((Context) dataSource))) {
                        UiHelper.showNetworkErrorDialog((Context) dataSource);
                    } else {
                        // Navigation happens only when dataSource is MainActivity. The fragment
                        // gets the clicked position plus subtitle and footer for "tr", or title
                        // and author otherwise.
                        if (dataSource instanceof MainActivity) {
                            //show pack via subtitle on turkish
                            if (language.equals("tr")) {
                                ((MainActivity) dataSource).showFragmentNoBackStack(StickerCategoryFragment.newInstance(clickedPosition, items.get(clickedPosition).subtitle, items.get(clickedPosition).footer), "fragment_sticker_category");
                            } else {
                                ((MainActivity) dataSource).showFragmentNoBackStack(StickerCategoryFragment.newInstance(clickedPosition, items.get(clickedPosition).title, items.get(clickedPosition).author), "fragment_sticker_category");
                            }

                        }
                    }
                }
            });
        }

        // Colors are applied to hidden rows too, so recycled holders always carry the current
        // theme.
        bindColors(itemHolder);
    }

    /**
     * The theme is read on each bind, so a theme change appears once rows are rebound.
     */
    private void bindColors(StickerItemViewHolder holder) {
        holder.name.setBackgroundColor(AppThemeRepository.getInstance().getCurrentTheme().cardBackground);
        holder.name.setTextColor(AppThemeRepository.getInstance().getCurrentTheme().cardTextColor);
    }

    /**
     * The card's root is made visible only when Picasso succeeds. On error its visibility stays as
     * it was.
     */
    private void loadPreview(final StickerItemViewHolder holder, Uri imagePreview) {
        Picasso.with(((Context) dataSource))
                .load(imagePreview)
                .into(holder.preview, new Callback() {
                    @Override
                    public void onSuccess() {
                        holder.root.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError() {

                    }
                });

    }

    @Override
    public void onSynced() {
        if (items == null) {
            return;
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull final RecyclerView.ViewHolder holder) {
        // Stops any preview animation when a sticker row leaves the window. Footer holders are
        // skipped.
        if (holder instanceof StickerItemViewHolder) {
            ((StickerItemViewHolder) holder).preview.clearAnimation();
        }
    }

    @Override
    public DiffUtil.Callback calculateDiff(final List<StoreSectionDetails> oldList,
                                           final List<StoreSectionDetails> newList) {
        // Item and content comparisons between the old and new lists are delegated to
        // EmojiDiffCallback.
        return new EmojiDiffCallback(oldList, newList);
    }

    /**
     * View holder for pack category
     */
    public class StickerItemViewHolder extends RecyclerView.ViewHolder {

        public RoundedCornersFrameLayout root;
        public SimpleDraweeView preview;
        public TextView name;

        /**
         * Looks up the root, preview and name views from item_sticker. The footer layout uses
         * FooterHolder instead.
         */
        public StickerItemViewHolder(final View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.sticker_root);
            preview = itemView.findViewById(R.id.image_preview);
            name = itemView.findViewById(R.id.text_name);
        }
    }
}
