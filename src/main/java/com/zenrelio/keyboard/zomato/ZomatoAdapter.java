/*
 * Feeds restaurant search results into a RecyclerView inside the keyboard, with one card per
 * result and a single placeholder row when the list is empty. updateItems replaces the list,
 * getItemViewType and getItemCount choose between the placeholder and the constructor's view type,
 * and onBindViewHolder fills the cards and wires their buttons. Tapping a card reveals its share,
 * open and direction buttons. Share commits the restaurant URL into the text field through
 * commitText, while the other two buttons hide the top bar and launch an external view intent.
 * Distances are measured from the user location given at construction.
 */
package com.zenrelio.keyboard.zomato;

import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.location.Location;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.analytics.AnalyticsTracker;
import com.zenrelio.keyboard.app.main.store.search.results.NoResultsHolder;
import com.zenrelio.keyboard.inputmethod.RedrawInputMethodService;
import com.zenrelio.keyboard.places.model.RestaurantResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ZomatoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Returned by getItemViewType when items is empty. getItemCount then reports exactly one row,
     * so this placeholder is the only row shown.
     */
    private static final int ITEM_CODE_NO_DATA = -10;

    private final List<RestaurantResponse> items = new ArrayList<>();
    private final RedrawInputMethodService inputService;
    private final Location userLocation;
    /**
     * Adapter position of the card whose overlay was last opened, or -1 when no card has been
     * tapped yet.
     */
    private int selectedPosition = -1;
    /**
     * Layout selector for all non-placeholder rows: 1 inflates restaurant cards and any other
     * value inflates the no-restaurant layout. It shadows the parameter of onCreateViewHolder,
     * which receives it through getItemViewType.
     */
    private int viewType;

    public ZomatoAdapter(RedrawInputMethodService inputService, Location userLocation, int viewLayout) {
        this.inputService = inputService;
        this.userLocation = userLocation;
        this.viewType = viewLayout;
    }

    /**
     * Copies the given references into the adapter's own list, so later changes to newItems do not
     * show here. A null list makes addAll throw NullPointerException, and an empty list switches
     * the adapter to its single placeholder row.
     */
    public void updateItems(List<RestaurantResponse> newItems) {
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The placeholder type wins over the configured layout because getItemViewType checks for
        // an empty list first.
        if (viewType == ITEM_CODE_NO_DATA) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_no_data_keyboard_search, parent, false);
            // A match_parent width is replaced by the parent's pixel width at creation time, so
            // the placeholder keeps that fixed size.
            if (view.getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT) {
                view.getLayoutParams().width = parent.getWidth();
            }
            return new NoResultsHolder(view);
        }

        // Only type 1 gets the holder with card fields. Any other configured type, such as 0, gets
        // a bare holder that onBindViewHolder leaves untouched.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.zomato_result_thumbnail, parent, false);
            return new RestaurantViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.zomato_no_restaurant, parent, false);
            return new EmptyViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder serviceHolder, int position) {

        // Tests the field rather than the holder's type code, and also checks the holder class, so
        // placeholder and bare holders are skipped even when the field is 1.
        if (viewType == 1 && serviceHolder instanceof RestaurantViewHolder) {
            final RestaurantViewHolder holder = (RestaurantViewHolder) serviceHolder;
            final RestaurantResponse item = items.get(position);

            // Holders are recycled, so every bind first resets the spinner and direction button
            // left over from the previous item.
            holder.progressWheel.setVisibility(View.VISIBLE);
            holder.directionButton.setVisibility(View.GONE);

            // A response without a restaurant keeps only the reset state and gets no new listeners
            // from this bind.
            if (item.restaurant != null) {
                // Rebinding hides the overlay, which is how a previously selected card closes when
                // the click handler calls notifyItemChanged on it.
                holder.overlayButtons.setVisibility(View.GONE);
                holder.shareButton.setVisibility(View.GONE);
                holder.zomatoRedirectButton.setVisibility(View.GONE);

                holder.title.setText(item.restaurant.name);
                holder.address.setText(item.restaurant.location.address);
                // Worked example: 1234 metres times 0.001 gives 1.234, which %.1f in the German
                // locale prints as "1,2 km", with a comma as the decimal separator.
                Location location = new Location("Restaurant");
                // Coordinates arrive as strings, and a value that is not a number makes
                // parseDouble throw NumberFormatException.
                location.setLatitude(Double.parseDouble(item.restaurant.location.latitude));
                location.setLongitude(Double.parseDouble(item.restaurant.location.longitude));
                // distanceTo gives metres, shown in kilometres
                holder.distance.setText(String.format(Locale.GERMAN, "%.1f",
                        (userLocation.distanceTo(location) * 0.001)) + " km");

                // Passing the holder's current controller as the old one lets Fresco reuse it on a
                // recycled view. Tap to retry lets a failed thumbnail be reloaded by touching it.
                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(item.restaurant.thumb)).build();
                com.facebook.drawee.controller.AbstractDraweeController controller = com.facebook.drawee.backends.pipeline.Fresco
                        .newDraweeControllerBuilder().setImageRequest(request).setTapToRetryEnabled(true)
                        .setOldController(holder.image.getController())
                        .setControllerListener(new com.facebook.drawee.controller.BaseControllerListener<ImageInfo>() {
                            // The direction button appears only after the thumbnail has loaded. On
                            // failure the spinner goes away but the button stays hidden.
                            @Override
                            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                                super.onFinalImageSet(id, imageInfo, anim);
                                holder.progressWheel.setVisibility(View.GONE);
                                holder.directionButton.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onFailure(String id, Throwable throwable) {
                                super.onFailure(id, throwable);
                                holder.progressWheel.setVisibility(View.GONE);
                            }
                        }).build();

                holder.image.setController(controller);

                // Opening a card first rebinds the previously selected position so its overlay is
                // hidden again, then records this position and shows this card's three buttons,
                // leaving one open overlay at a time. Example: tapping row 2 and then row 5
                // rebinds row 2 and leaves selectedPosition at 5.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectedPosition != -1) {
                            notifyItemChanged(selectedPosition);
                        }
                        selectedPosition = position;
                        holder.overlayButtons.setVisibility(View.VISIBLE);
                        holder.shareButton.setVisibility(View.VISIBLE);
                        holder.zomatoRedirectButton.setVisibility(View.VISIBLE);
                    }
                });


                // Builds a maps URL with the user's coordinates as the start and the restaurant's
                // string coordinates as the destination, in the form saddr=lat,lng&daddr=lat,lng.
                holder.directionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsTracker.getInstance().trackEvent("keyboard_zomato_tab", "open_zomato_directions");

                        inputService.getKeyboardHolder().getSuggestionStripView().hideZomatoTopbar();
                        String uri = "http://maps.google.com/maps?saddr=" +
                                userLocation.getLatitude() + "," + userLocation.getLongitude() +
                                "&daddr=" + item.restaurant.location.latitude + "," + item.restaurant.location.longitude;
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                        // The activity is started from the input method service rather than from
                        // an activity, and Android requires FLAG_ACTIVITY_NEW_TASK for that.
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        inputService.startActivity(i);
                    }
                });


                holder.shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsTracker.getInstance().trackShareEvent("keyboard_zomato_tab", "share_zomato_restaurant");

                        // Unbinds the search field that attach bound and clears its focus before
                        // commitText asks the service for its current input connection.
                        inputService.bindInput(null, null);
                        inputService.getKeyboardHolder().getSuggestionStripView().clearZomatoFocus();
                        // Pads the URL with one space on each side, so a URL u is committed as " u
                        // " and stays apart from neighbouring words. append returns the same
                        // buffer.
                        StringBuffer textInSection = new StringBuffer(item.restaurant.url);
                        textInSection.insert(0, ' ');
                        StringBuffer textToDelete = textInSection.append(" ");
                        commitText(textToDelete.toString());
                    }
                });

                holder.zomatoRedirectButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsTracker.getInstance().trackEvent("keyboard_zomato_tab", "open_zomato_link");

                        inputService.getKeyboardHolder().getSuggestionStripView().hideZomatoTopbar();
                        // Unlike share, this leaves the text field untouched and only hides the
                        // top bar before handing the restaurant URL to an external viewer.
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(item.restaurant.url));
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        inputService.startActivity(i);
                    }
                });
            }
        }
    }

    /**
     * Inserts text at the start of the selection in the service's current input connection.
     * Collapsing the selection to its start first keeps any selected text instead of replacing it.
     * With no connection or no extracted text, nothing is committed, and a cursor position of 1
     * leaves the cursor just after the inserted text.
     */
    private void commitText(String text) {

        final InputConnection inputConnection = inputService.getCurrentInputConnection();
        if (inputConnection != null) {
            final ExtractedTextRequest request = new ExtractedTextRequest();
            // Token 0 and flags 0 request a one-off snapshot without monitoring later updates.
            request.token = 0;
            final ExtractedText extractedText = inputConnection.getExtractedText(request, 0);
            if (extractedText != null) {
                final int newPos = extractedText.selectionStart;
                inputConnection.setSelection(newPos, newPos);
                inputConnection.commitText(text, 1);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {

        if (items.isEmpty()) {
            return ITEM_CODE_NO_DATA;
        }

        return viewType;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {

        // Drops the card click listener so a recycled holder does not keep the closure that
        // captured the old item and position.
        super.onViewRecycled(holder);
        holder.itemView.setOnClickListener(null);
    }

    @Override
    public int getItemCount() {
        // An empty list still reports one row, the placeholder chosen in getItemViewType.
        if (items.isEmpty()) {
            return 1;
        }

        return items.size();
    }

    /**
     * Caches the child views that card binding touches, looked up once when the holder is created.
     */
    class RestaurantViewHolder extends EmptyViewHolder {

        SimpleDraweeView image;
        TextView title;
        TextView address;
        TextView distance;
        AppCompatImageView directionButton;
        AppCompatImageView shareButton;
        AppCompatImageView zomatoRedirectButton;
        ImageView errorSymbol;
        ProgressWheel progressWheel;
        View overlayButtons;

        public RestaurantViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            title = itemView.findViewById(R.id.title);
            address = itemView.findViewById(R.id.address);
            distance = itemView.findViewById(R.id.distance);
            directionButton = itemView.findViewById(R.id.direction);
            shareButton = itemView.findViewById(R.id.share);
            zomatoRedirectButton = itemView.findViewById(R.id.zomato_redirect);
            errorSymbol = itemView.findViewById(R.id.error_symbol);
            progressWheel = itemView.findViewById(R.id.progress_wheel);
            overlayButtons = itemView.findViewById(R.id.overlay_buttons);
        }
    }

    /**
     * Holder with no fields, used for layouts the adapter never binds and as the base of the card
     * holder.
     */
    class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }
}
