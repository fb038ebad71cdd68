package com.zenrelio.keyboard.inputmethod.views.main;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.latin.common.d;
import com.android.inputmethod.latin.utils.ViewLayoutUtils;
import com.zenrelio.keyboard.themes.KeyboardThemeResources;
import com.zenrelio.keyboard.utils.MathUtils;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * Manages the lifecycle, rendering, and reuse of key preview pop-ups.
 *
 * This class is responsible for:
 * <ul>
 *   <li>Constructing or reusing {@link RedrawKeyPreview} instances</li>
 *   <li>Setting the appropriate theme, typeface, and text size to the previews</li>
 *   <li>Positioning and animating previews for visual feedback</li>
 *   <li>Recycling previews for reuse</li>
 * </ul>
 */
public class KeyPreviewManager implements RedrawKeyPreview.PreviewAnimationListener {

    // Reusable preview instances not currently attached to a key
    private final Deque<RedrawKeyPreview> recycledPreviews = new ArrayDeque<>();

    // Keys currently displaying previews
    private final Map<Key, RedrawKeyPreview> activePreviews = new HashMap<>();

    // Parent container that will hold key previews

    private final ViewGroup container;
    
    private KeyboardThemeResources keyboardTheme;
    private float labelTextSize;
    private Typeface typeface;


    public KeyPreviewManager(ViewGroup container) {
        this.container = container;
    }

    /**
     * Updates all key preview instances with the given keyboard theme.
     *
     * @param theme new {@link KeyboardThemeResources} to apply
     */
    public void setKeyboardTheme(KeyboardThemeResources theme) {
        for (RedrawKeyPreview preview : recycledPreviews) {
            preview.setKeyboardTheme(theme);
        }
        for (RedrawKeyPreview preview : activePreviews.values()) {
            preview.setKeyboardTheme(theme);
        }
        this.keyboardTheme = theme;
    }

    /**
     * Updates all key preview instances with the specified typeface.
     *
     * @param typeface font to apply to all preview labels
     */
    public void setTypeface(Typeface typeface) {
        for (RedrawKeyPreview preview : recycledPreviews) {
            preview.setTypeface(typeface);
        }
        for (RedrawKeyPreview preview : activePreviews.values()) {
            preview.setTypeface(typeface);
        }
        this.typeface = typeface;
    }

    /**
     * Updates the label text size for all preview views.
     *
     * @param textSize new text size in pixels
     */
    public void setLabelTextSize(float textSize) {
        for (RedrawKeyPreview preview : recycledPreviews) {
            preview.setLabelTextSize(textSize);
        }
        for (RedrawKeyPreview preview : activePreviews.values()) {
            preview.setLabelTextSize(textSize);
        }
        this.labelTextSize = textSize;
    }

    /**
     * Displays a preview for the given key and positions it above the key.
     *
     * @param key      the key to show the preview for
     * @param point    origin coordinates (x, y) the key position is relative to
     * @param maxWidth width of the area the preview is kept within
     * @param animated whether to animate the appearance
     */
    public void showPreview(Key key, int[] point, int maxWidth, boolean animated) {
        final RedrawKeyPreview preview = obtainPreview(key);
        if (preview == null) {
            return;
        }

        preview.setKey(key);

        // Measure preview view
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        preview.measure(widthSpec, heightSpec);

        // Calculate preview size and offsets
        final float minWidth;
        final float minHeight;
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            minWidth = key.G() * 1.3f;
            minHeight = key.H() * 1.2f;
        } else {
            minWidth = key.G() * 0.9f;
            minHeight = Math.max(minWidth, key.H() * 1.1f);
        }

        float previewWidth = Math.max(minWidth, preview.getMeasuredWidth());
        float previewHeight = Math.max(minHeight, preview.getMeasuredHeight());

        // Calculate preview position above the key
        float xPosition = d.a(point)
                + key.I()
                - (previewWidth - key.G()) / 2.0f;
        float yPosition = d.b(point)
                + key.J() - previewHeight;

        // Clamp the X-position within horizontal bounds
        xPosition = MathUtils.clamp(xPosition,
                d.a(point),
                d.a(point) + maxWidth - previewWidth);
        // Apply layout parameters
        ViewLayoutUtils.placeViewAt(preview, (int) xPosition, (int) yPosition, (int) previewWidth, (int) previewHeight);
        preview.setPivotX(previewWidth / 2);
        preview.setPivotY(previewHeight);
        preview.startShowAnimation(animated);
    }

    /**
     * Begins dismissing the preview for the specified key.
     *
     * @param key      the key whose preview should be dismissed
     * @param animated whether to animate the closure
     */
    public void dismissPreview(Key key, boolean animated) {
        RedrawKeyPreview preview = activePreviews.get(key);
        if (preview != null) {
            preview.startHideAnimation(animated);
        }
    }

    @Override
    public void onPreviewShowStart(RedrawKeyPreview preview) {
        preview.setVisibility(View.VISIBLE);
        activePreviews.put(preview.getKey(), preview);
    }

    @Override
    public void onPreviewShowEnd(RedrawKeyPreview preview) {
        // No-op
    }

    @Override
    public void onPreviewHideStart(RedrawKeyPreview preview) {
        // No-op
    }

    @Override
    public void onPreviewHideEnd(RedrawKeyPreview preview) {
        activePreviews.remove(preview.getKey());
        preview.setVisibility(View.INVISIBLE);
        recycledPreviews.add(preview);
    }

    private RedrawKeyPreview obtainPreview(Key key) {
        RedrawKeyPreview preview;

        // 1. Reuse if already mapped to this key
        preview = activePreviews.remove(key);
        if (preview != null) {
            return preview;
        }

        // 2. Pull from recycled queue
        preview = recycledPreviews.poll();
        if (preview != null) {
            return preview;
        }

        // 3. Inflate new preview if all else fails
        preview = RedrawKeyPreview.inflate2(getContext(), container);
        preview.setKeyboardTheme(keyboardTheme);
        preview.setLabelTextSize(labelTextSize);
        preview.setTypeface(typeface);
        preview.setAnimationListener(this);
        container.addView(preview, ViewLayoutUtils.newLayoutParam(container, 0, 0));
        return preview;
    }

    private Context getContext() {
        return container.getContext();
    }
}
