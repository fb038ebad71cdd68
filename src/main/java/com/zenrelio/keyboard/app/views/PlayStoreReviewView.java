/*
 * A card showing one review: a star rating, quoted text and a user name. Each setter forwards to a
 * child view found in the inflated layout. initView fills the three fields, sets the card colour
 * and corner radius, and starts at five stars.
 */
package com.zenrelio.keyboard.app.views;

import android.content.Context;
import androidx.core.content.ContextCompat;
import androidx.cardview.widget.CardView;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zenrelio.keyboard.R;

public class PlayStoreReviewView extends CardView {
    private FiveStarRatingView ratingView;
    private QuoteView reviewView;
    private TextView userView;

    /**
     * The only constructor, and it takes an AttributeSet such as the one passed during XML
     * inflation.
     */
    public PlayStoreReviewView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    public void setReviewText(CharSequence reviewText) {
        reviewView.setText(reviewText);
    }

    public void setUserName(CharSequence userName) {
        userView.setText(userName);
    }

    public void setRating(int rating) {
        // Values outside 0 to 5 make FiveStarRatingView.setRating throw.
        ratingView.setRating(rating);
    }

    private void initView(Context context) {
        inflate(context, R.layout.view_play_store_review, this);

        ratingView = (FiveStarRatingView) findViewById(R.id.rating);
        reviewView = (QuoteView) findViewById(R.id.review);
        userView = (TextView) findViewById(R.id.user);

        setCardBackgroundColor(ContextCompat.getColor(context, R.color.play_store_review_card_background));
        setRadius(context.getResources()
                         .getDimensionPixelSize(R.dimen.play_store_review_card_corner_radius));

        // Shown until a caller sets another rating.
        setRating(5);
    }
}
