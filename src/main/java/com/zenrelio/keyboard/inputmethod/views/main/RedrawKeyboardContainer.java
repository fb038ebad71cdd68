/*
 * Lays out keyboard children in a LinearLayout styled by a default style resource and paints the
 * current theme's key background across its whole area before drawing the children; in the layout
 * editor it paints a solid colour instead and draws no children.
 */
package com.zenrelio.keyboard.inputmethod.views.main;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.themes.KeyboardThemeResources;

public class RedrawKeyboardContainer extends LinearLayout {

    private KeyboardThemeResources theme;

    public RedrawKeyboardContainer(Context context, AttributeSet attrs) {
        // The four-argument constructor applies R.style.KeyboardContainer as the default style
        // resource when attributes leave values unset.
        super(context, attrs, 0, R.style.KeyboardContainer);
    }

    public void setKeyboardTheme(KeyboardThemeResources theme) {
        this.theme = theme;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (isInEditMode()) {
            canvas.drawColor(0xFFE55525);
            return;
        }
        // Painting the background first lets the children draw over it; theme must be set before
        // the first draw outside edit mode.
        drawBackground(canvas);
        super.dispatchDraw(canvas);
    }

    private void drawBackground(Canvas canvas) {
        theme.keyBackground.setBounds(0, 0, getWidth(), getHeight());
        theme.keyBackground.draw(canvas);
    }

}
