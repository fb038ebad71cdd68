/*
 * Shows online themes as a list of store items, with a footer row and item rows that show a name,
 * a selection overlay and a preview image loaded through Fresco. Tapping a row while a network
 * connection is available stores that item's id as the wallpaper keyboard id in AppPreferences,
 * shows its overlay and redraws the row selected before it. The selected position is shared
 * between binding and the click handler, so either one can move the selection. The
 * animatedPositions flags are sized on the first submitList call, and the image listener reads
 * them, so submitList must run before any preview finishes loading.
 */
package com.zenrelio.keyboard.app.customkeyboard.background;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.imagepipeline.request.ImageRequest;
import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.AppPreferences;
import com.zenrelio.keyboard.api.a.ApiHost;
import com.zenrelio.keyboard.app.main.store.diff.IdiomDiffCallback;
import com.zenrelio.keyboard.app.main.store.main.DiffListAdapter;
import com.zenrelio.keyboard.app.main.store.main.DiffListAdapter.FooterHolder;
import com.zenrelio.keyboard.app.main.store.main.StoreItem;
import com.zenrelio.keyboard.app.main.store.main.common.StoreItemHolder;
import com.zenrelio.keyboard.utils.AppUtils;
import com.zenrelio.keyboard.utils.SdkCompat;
import com.zenrelio.keyboard.utils.SystemUtils;
import com.zenrelio.keyboard.utils.UiHelper;

import java.util.List;

/**
 * Holds an adapter in which the data of ids and pictures of online themes are displayed
 */
public class OnlineThemeAdapter extends DiffListAdapter<StoreItem> {

    //list with positions that indicates the themes that have already been animated, as not to repeat the animation when redrawing
    //the adapter
    protected boolean[] animatedPositions;

    //position for the element that should be animated
    protected int animatePosition = RecyclerView.NO_POSITION;

    //selected item
    private int selectedPosition = RecyclerView.NO_POSITION;

    /**
     * The volume stream depends on the API level: below 21 it is the music stream, otherwise the
     * system stream.
     */
    public OnlineThemeAdapter(ApiHost dataSource) {
        super(dataSource);

        if (Build.VERSION.SDK_INT < 21) {
            dataSource.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        } else {
            dataSource.setVolumeControlStream(AudioManager.STREAM_SYSTEM);
        }

    }

    /**
     * View type -1 yields a footer holder; every other type inflates the online item layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // -1 is the footer view type
        if (viewType == -1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_footer, parent, false);
            return new FooterHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_online, parent, false);
        return new StoreItemHolder(view);
    }

    /**
     * Only item holders are bound; footer holders are left as inflated.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof StoreItemHolder) {
            final StoreItemHolder itemHolder = (StoreItemHolder) holder;

            itemHolder.cardDivider.setVisibility(View.VISIBLE);

            final StoreItem item = items.get(position);

            itemHolder.nameText.setText(item.name);

            // The listener captures the position from bind time, and that is the value stored as
            // the new selection.
            itemHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!SystemUtils.isWifiOrMobileConnected(dataSource)) {
                        UiHelper.showNetworkErrorDialog((Context) dataSource);
                        return;
                    }


                    // The old selection is kept so it can be redrawn. On rebind its id no longer
                    // matches the stored wallpaper id, so its overlay turns invisible.
                    int previousPosition = selectedPosition;
                    selectedPosition = position;

                    // The clicked row's overlay is shown on its holder directly, without rebinding
                    // that row.
                    itemHolder.overlayIcon.setVisibility(View.VISIBLE);
                    //sets the item kbd as a wallpaper background kbd
                    AppPreferences.getInstance().setWallpaperKbdId(item.itemId);

                    notifyItemChanged(previousPosition); // unSelect the previous item

                }
            });

            //sets the item as selected if it has the same id as the background kbd applied
            if (item.itemId == AppPreferences.getInstance().getWallpaperKbdId()) {
                itemHolder.overlayIcon.setVisibility(View.VISIBLE);
                // Recording the selection during binding lets a later click find which row to
                // unselect, even if no click has happened yet.
                selectedPosition = position;
            } else {
                itemHolder.overlayIcon.setVisibility(View.INVISIBLE);
            }

            //Load a preview image based on the version
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                // From API 21 the preview URIs are used unchanged; on older versions they first
                // pass through AppUtils.toHttpUri.
                bindImage(itemHolder, item.imagePreview, item.lowResPreview, position);
            } else {
                bindImage(itemHolder, AppUtils.toHttpUri(item.imagePreview), AppUtils.toHttpUri(item.lowResPreview), position);
            }

            // Only the row at animatePosition gets the "theme_animation" transition name.
            if (position == animatePosition) {
                SdkCompat.setTransitionName(itemHolder.imagePreview, "theme_animation");
            }
        }
    }


    /**
     * The low-res request always uses smallUri. The main request uses uri, except on screens whose
     * smallest width is 320 dp or less. For example, at 320 dp both requests load smallUri.
     */
    private void bindImage(final StoreItemHolder holder, Uri uri, Uri smallUri, final int position) {
        com.facebook.drawee.controller.BaseControllerListener animationListener = new com.facebook.drawee.controller.BaseControllerListener() {
            @Override
            public void onFinalImageSet(final String id, final Object imageInfo, final Animatable animatable) {
                onFinalImage(id, (com.facebook.imagepipeline.image.ImageInfo) imageInfo, animatable);
            }

            @Override
            public void onIntermediateImageSet(final String id, final Object imageInfo) {
                onIntermediateImage(id, (com.facebook.imagepipeline.image.ImageInfo) imageInfo);
            }

            public void onFinalImage(String id, com.facebook.imagepipeline.image.ImageInfo imageInfo, Animatable animatable) {
                super.onFinalImageSet(id, imageInfo, animatable);
                // Positions past the array size from the first submission get no animation. With
                // an array of 10, position 12 is skipped.
                if (position < animatedPositions.length) {
                    if (!animatedPositions[position]) {
                        final View imageView = holder.imagePreview;
                        imageView.setAlpha(0f);
                        imageView.setScaleX(0.7f);
                        imageView.setScaleY(0.7f);
                        // The image fades from 0 to 1 and scales from 0.7 to 1 over 400 ms with
                        // deceleration. The flag set next keeps the animation from replaying when
                        // the row is rebound.
                        imageView.animate().setInterpolator(new DecelerateInterpolator()).alpha(1f).scaleX(1f).scaleY(1f).setDuration(400).start();
                        animatedPositions[position] = true;
                    }
                }
            }

            public void onIntermediateImage(String id, com.facebook.imagepipeline.image.ImageInfo imageInfo) {
                super.onIntermediateImageSet(id, imageInfo);
            }


        };

        uri = SystemUtils.getSmallestWidthDp(dataSource) <= 320 ? smallUri : uri;

        ImageRequest request = com.facebook.imagepipeline.request.ImageRequestBuilder.newBuilderWithSource(uri)
                .setProgressiveRenderingEnabled(true)
                .build();

        // Passing the holder's current controller lets Fresco reuse it when the view is recycled.
        com.facebook.drawee.controller.AbstractDraweeController controller = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                .setLowResImageRequest(ImageRequest.fromUri(smallUri))
                .setImageRequest(request)
                .setTapToRetryEnabled(true)
                .setOldController(holder.imagePreview.getController())
                .setControllerListener(animationListener)
                .build();

        holder.imagePreview.setController(controller);
    }

    @Override
    public void submitList(List<StoreItem> commitList) {
        // A null list counts as size 0.
        int size = commitList == null ? 0 : commitList.size();
        // The array is allocated only once, so later lists keep the first size even if they are
        // longer.
        if (animatedPositions == null) {
            animatedPositions = new boolean[size];
        }
        super.submitList(commitList);
    }


    @Override
    public androidx.recyclerview.widget.DiffUtil.Callback calculateDiff(List<StoreItem> oldItems, List<StoreItem> newItems) {
        // Old and new lists are compared through IdiomDiffCallback.
        return new IdiomDiffCallback(oldItems, newItems);
    }


    /**
     * The count comes unchanged from DiffListAdapter.
     */
    @Override
    public int getItemCount() {
        return super.getItemCount();
    }
}
