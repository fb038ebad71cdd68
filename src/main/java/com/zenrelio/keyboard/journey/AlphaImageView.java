/*
 * Image view that drops to half opacity while pressed and returns to full opacity when released,
 * giving touch feedback without a pressed-state drawable.
 */
package com.zenrelio.keyboard.journey;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class AlphaImageView extends AppCompatImageView {

    public AlphaImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        setAlpha(pressed ? 0.5f : 1f);
    }
}
