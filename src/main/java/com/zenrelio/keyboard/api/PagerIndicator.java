/*
 * Shows one dot view per ViewPager page and keeps the dots in step with the pager. setViewPager
 * records the current page, rebuilds the dots through refreshIndicators, registers this view as a
 * page-change listener and applies the active styling. onPageSelected repaints every dot and
 * enlarges the current one to 1.5x. onPageScrolled shrinks the current dot in proportion to how
 * far the page has been dragged. init must run readAttributes before applyDefaults, because the
 * defaults only fill values still left at -1.
 */
package com.zenrelio.keyboard.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.zenrelio.keyboard.KeyboardResourceIds;
import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.app.main.MainActivity;
import com.zenrelio.keyboard.utils.UiHelper;

public class PagerIndicator extends RelativeLayout implements ViewPager.OnPageChangeListener {

    /**
     * Used as the divisor that turns a pixel drag offset into a fraction between 0 and 1.
     */
    private int screenWidth;
    private int currentPage = 0;
    /**
     * A value of -1 marks a setting as unset; applyDefaults replaces it.
     */
    private int indicatorMargin = -1;
    private int indicatorSize = -1;
    private int inactiveDrawable = -1;
    private int activeDrawable = -1;

    private LinearLayout indicatorContainer;
    private ViewPager viewPager;

    public PagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        readAttributes(context, attrs);

        applyDefaults(context);

        inflateIndicators(context);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs == null) return;

        TypedArray typedArray = context.obtainStyledAttributes(attrs, KeyboardResourceIds.KeyboardStyleables.PagerIndicator);
        // Styleable entries are read by position; a missing size or margin falls back to 8dp.
        indicatorSize = typedArray.getDimensionPixelSize(1, UiHelper.dpToPx(getContext(), 8));
        indicatorMargin = typedArray.getDimensionPixelSize(2, UiHelper.dpToPx(getContext(), 8));
        inactiveDrawable = typedArray.getResourceId(0, R.drawable.ic_indicator_selected);
        activeDrawable = typedArray.getResourceId(3, R.drawable.ic_indicator_default);
        typedArray.recycle();
    }

    private void applyDefaults(Context context) {
        indicatorSize = (indicatorSize < 0) ? UiHelper.dpToPx(getContext(), 8) : indicatorSize;
        indicatorMargin = (indicatorMargin < 0) ? UiHelper.dpToPx(getContext(), 8) : indicatorMargin;
        inactiveDrawable = (inactiveDrawable < 0) ? R.drawable.ic_indicator_selected : inactiveDrawable;
        activeDrawable = (activeDrawable < 0) ? R.drawable.ic_indicator_default : activeDrawable;

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        // Display.getSize is available from API 13, and older platforms use getWidth instead.
        if (Build.VERSION.SDK_INT >= 13) {
            Point size = new Point();
            display.getSize(size);
            screenWidth = size.x;
        } else {
            screenWidth = display.getWidth();
        }
    }

    private void inflateIndicators(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        addView(layoutInflater.inflate(R.layout.layout_indicators, null));
        // The container is looked up only after the inflated layout has been added to this view.
        indicatorContainer = (LinearLayout) findViewById(R.id.layout_indicators);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        currentPage = viewPager.getCurrentItem();
        refreshIndicators(viewPager);

        // Removing the listener before adding it keeps repeated calls from registering it twice.
        this.viewPager.removeOnPageChangeListener(this);
        this.viewPager.addOnPageChangeListener(this);

        // Applies the active drawable and enlarged scale to the current page's dot.
        onPageSelected(currentPage);
    }

    /**
     * Builds dots without a pager and always highlights the first one; because currentPage is
     * reset to 0, the first loop adds nothing.
     */
    public void setNrPages(int nrPages) {
        currentPage = 0;
        indicatorContainer.removeAllViews();
        if (nrPages <= 1) return;

        for (int i = 0; i < currentPage; i++) {
            addDot(R.drawable.ic_indicator_default_tutorial, i);
        }

        addDot(R.drawable.ic_indicator_selected, currentPage);

        for (int i = currentPage + 1; i < nrPages; i++) {
            addDot(R.drawable.ic_indicator_default_tutorial, i);
        }
    }

    private OnClickListener nextClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Advances one page unless already on the last, so viewPager must be set beforehand.
            if (currentPage < viewPager.getAdapter().getCount() - 1)
                viewPager.setCurrentItem(currentPage + 1, true);
        }
    };

    private OnClickListener openMainClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opens the main screen and, when hosted in an Activity, finishes that Activity.
            getContext().startActivity(new Intent(getContext(), MainActivity.class));

            if (getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
            }
        }
    };

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        View beforeView = indicatorContainer.getChildAt(currentPage);
        if (beforeView == null) return;
        float zoom = 1.5f;

        // When dragging back toward the previous page, the offset shrinks from screenWidth toward
        // 0, and the dot shrinks with it: with width 1000 and offset 400, zoom is 0.6.
        if (currentPage > position) {
            zoom = 1.5f * ((float) positionOffsetPixels / (float) screenWidth);
        }

        // When dragging toward the next page, the offset grows from 0 and the dot shrinks from
        // 1.5: with width 1000 and offset 400, zoom is 0.9.
        if (currentPage == position) {
            zoom = 1.5f * (1f - ((float) positionOffsetPixels / (float) screenWidth));
        }

        beforeView.setScaleX(zoom);
        beforeView.setScaleY(zoom);
    }

    @Override
    public void onPageSelected(int position) {
        if (viewPager.getAdapter() == null || viewPager.getAdapter().getCount() <= 0)
            return;

        int childCount = viewPager.getAdapter().getCount();
        currentPage = position;

        // Every dot other than the current one is reset to the inactive drawable at normal scale.
        for (int i = 0; i < childCount; i++) {
            if (i != currentPage) {
                View viewToReset = indicatorContainer.getChildAt(i);
                viewToReset.setBackgroundResource(inactiveDrawable);
                viewToReset.setScaleX(1f);
                viewToReset.setScaleY(1f);
            }
        }
        View afterView = indicatorContainer.getChildAt(currentPage);
        if (afterView == null) return;
        afterView.setBackgroundResource(activeDrawable);
        // This 1.5x scale matches the starting zoom in onPageScrolled, so the dot does not jump
        // when a drag begins.
        afterView.setScaleX(1.5f);
        afterView.setScaleY(1.5f);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void refreshIndicators(ViewPager viewPager) {
        indicatorContainer.removeAllViews();
        // With no pager, no adapter or a single page, the container is left empty.
        if (viewPager == null || viewPager.getAdapter() == null)
            return;
        int nrPages = viewPager.getAdapter().getCount();
        if (nrPages <= 1) return;
        for (int i = 0; i < currentPage; i++) {
            addDot(R.drawable.ic_indicator_default, i);
        }
        addDot(R.drawable.ic_indicator_selected, currentPage);
        for (int i = currentPage + 1; i < nrPages; i++) {
            addDot(R.drawable.ic_indicator_default, i);
        }
    }

    // add a new view to the layout
    private void addDot(int backgroundRes, int index) {

        Context context = indicatorContainer.getContext();
        View indicator = new View(context);
        indicator.setBackgroundResource(backgroundRes);
        // Passing the size as both width and height makes each dot square.
        indicatorContainer.addView(indicator, indicatorSize, indicatorSize);

        // The params can be cast to LinearLayout.LayoutParams because the dot's parent is the
        // LinearLayout container.
        LinearLayout.LayoutParams indicatorLayoutParams = (LinearLayout.LayoutParams) indicator.getLayoutParams();
        indicatorLayoutParams.leftMargin = indicatorMargin;
        indicatorLayoutParams.rightMargin = indicatorMargin;
        indicator.setLayoutParams(indicatorLayoutParams);
    }
}
