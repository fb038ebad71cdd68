/*
 * A TextView that frames its text with quote images. setText appends one non-breaking space and
 * puts a drawable span on it, so an image follows the last word. onDraw paints the start icon at
 * the left edge, lines its top up with the top of a capital letter on the first line, then shifts
 * the canvas right to draw the text after it. Each constructor loads that icon and adds the same
 * shift to the right padding so the text still fits.
 */
package com.zenrelio.keyboard.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import androidx.core.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zenrelio.keyboard.R;

public class QuoteView extends TextView {
    private final Rect textBounds = new Rect();

    private Drawable startQuoteIcon;

    public QuoteView(Context context) {
        super(context);

        loadStartQuoteIcon(context);
    }

    public QuoteView(Context context, AttributeSet attrs) {
        super(context, attrs);

        loadStartQuoteIcon(context);
    }

    public QuoteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        loadStartQuoteIcon(context);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);

        // The appended character gives the span something to replace, and the span covers only
        // that last index.
        spannableStringBuilder.append("\u00A0");  // non-break space
        spannableStringBuilder.setSpan(
            new QuoteStartSpan(getContext(), R.drawable.ic_quote_end_8dp),
            spannableStringBuilder.length() - 1,
            spannableStringBuilder.length(),
            0);

        // SPANNABLE keeps the span, so any BufferType the caller passes is ignored.
        super.setText(spannableStringBuilder, BufferType.SPANNABLE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Subtracting the height of "A" from the first baseline gives the top of the capitals. For
        // example, baseline 40 and height 12 give a top of 28.
        int startIconTop = getLayout().getLineBaseline(0) - measureTextHeight(getPaint(), textBounds);
        startQuoteIcon.setBounds(0,
                                 startIconTop,
                                 startQuoteIcon.getIntrinsicWidth(),
                                 startIconTop + startQuoteIcon.getIntrinsicHeight());
        startQuoteIcon.draw(canvas);

        // save/restore limits the shift to the text. The 1.3 factor leaves a gap of 0.3 icon
        // widths, so a 20px icon moves the text 26px.
        canvas.save();
        canvas.translate(startQuoteIcon.getIntrinsicWidth() * 1.3f, 0);
        super.onDraw(canvas);
        canvas.restore();
    }

    private void loadStartQuoteIcon(Context context) {
        startQuoteIcon = ContextCompat.getDrawable(context, R.drawable.ic_quote_start_8dp);
        // onDraw shifts the text right by the start quote's room: the layout leaves that room at the right
        setPadding(getPaddingLeft(), getPaddingTop(),
                getPaddingRight() + (int) Math.ceil(startQuoteIcon.getIntrinsicWidth() * 1.3f), getPaddingBottom());
    }

    /**
     * Fills the caller's Rect, so onDraw reuses one instance.
     */
    private static int measureTextHeight(Paint paint, Rect textBounds) {
        paint.getTextBounds("A", 0, 1, textBounds);

        return textBounds.height();
    }

    /**
     * Draws its image with the top at the capital height above the line baseline y, like the start
     * icon.
     */
    private static class QuoteStartSpan extends ImageSpan {
        private final Rect bounds = new Rect();

        public QuoteStartSpan(Context context, int resourceId) {
            super(context, resourceId);
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            canvas.save();

            Drawable b = getDrawable();
            b.setBounds(0, 0, b.getIntrinsicWidth(), b.getIntrinsicHeight());

            int offset = y - measureTextHeight(paint, bounds);
            canvas.translate(x, offset);
            b.draw(canvas);

            canvas.restore();
        }
    }
}
