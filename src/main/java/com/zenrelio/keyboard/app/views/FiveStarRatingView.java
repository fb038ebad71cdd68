/*
 * A row of five stars that shows a rating from 0 to 5 by toggling each star's filled image, can
 * play a pop-in animation, and reports taps to a listener. Every constructor inflates the layout,
 * builds one holder per star id and resets the rating to zero. setRating keeps the rating field
 * and the filled images in step. animateStars briefly shows all five filled stars and, once the
 * last animation ends, restores the stored rating.
 */
package com.zenrelio.keyboard.app.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenrelio.keyboard.R;

public class FiveStarRatingView extends LinearLayout {
    private RatingSelectionListener ratingSelectionListener;
    private StarHolder[] stars;
    /**
     * Last value given to setRating, from 0 to 5; animateStars reads it to restore the display.
     */
    private int rating;

    public FiveStarRatingView(Context context) {
        super(context);

        initView(context);
    }

    public FiveStarRatingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    public FiveStarRatingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    public void setRatingSelectionListener(RatingSelectionListener ratingSelectionListener) {
        this.ratingSelectionListener = ratingSelectionListener;
    }

    public void setRating(int rating) {
        // 0 shows no filled stars and 5 shows all five; any other value throws.
        if (rating < 0 || rating > 5) {
            throw new IllegalArgumentException();
        }

        this.rating = rating;

        for (int i = 0; i < stars.length; i++) {
            StarHolder starHolder = stars[i];
            // Star i is filled when i < rating, so rating 3 fills stars 0, 1 and 2; emptyStar
            // visibility is never changed.
            starHolder.fullStar.setVisibility(i < rating ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void animateStars() {
        for (int i = 0; i < stars.length; i++) {
            View star = stars[i].fullStar;

            // Every star starts at zero scale and visible, so all five pop in regardless of the
            // current rating.
            star.setScaleX(0f);
            star.setScaleY(0f);
            star.setVisibility(View.VISIBLE);

            ViewPropertyAnimator animator = star
                .animate()
                .setStartDelay(500 + i * 200)
                .setDuration(300)
                .setInterpolator(new OvershootInterpolator())
                .scaleX(1f)
                .scaleY(1f);

            // Only the last star, which finishes last, gets the listener; half a second after it
            // ends, setRating hides the stars beyond the stored rating.
            if (i == stars.length - 1) {
                animator.setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {

                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setRating(rating);
                            }
                        }, 500);
                    }
                });
            }

            animator.start();
        }

    }

    private void initView(Context context) {
        inflate(context, R.layout.view_five_stars_rating, this);

        createStars();

        setRating(0);
    }

    private void createStars() {
        int[] ids = new int[]{R.id.star_0, R.id.star_1, R.id.star_2, R.id.star_3, R.id.star_4};
        stars = new StarHolder[ids.length];
        for (int i = 0; i < ids.length; i++) {
            stars[i] = new StarHolder((ViewGroup) findViewById(ids[i]));

            // Captured per loop pass, so the star at index 0 reports rating 1 and the one at index
            // 4 reports 5.
            final int ratingValue = i + 1;
            stars[i].container.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, a tap does nothing, not even update the displayed
                    // stars.
                    if (ratingSelectionListener != null) {
                        ratingSelectionListener.onRatingSelected(ratingValue);
                        // The listener is told about the new rating before the stars are redrawn.
                        setRating(ratingValue);
                    }
                }
            });
        }
    }

    /**
     * Holds one star's container and the filled and empty images found inside it by id.
     */
    private static class StarHolder {
        public final ViewGroup container;
        public final ImageView fullStar;
        public final ImageView emptyStar;

        public StarHolder(ViewGroup container) {
            this.container = container;
            this.fullStar = (ImageView) container.findViewById(R.id.full);
            this.emptyStar = (ImageView) container.findViewById(R.id.empty);
        }
    }

    public interface RatingSelectionListener {
        void onRatingSelected(int stars);
    }
}
