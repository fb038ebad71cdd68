/*
 * Checks that QuoteView, measured at exactly 300 pixels wide with free height, lays out a long
 * text so that, shifted past the start quote, it still ends inside the view.
 */
package com.zenrelio.keyboard.app.views;

import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.core.content.ContextCompat;

import com.zenrelio.keyboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QuoteViewTest {

    @Test
    public void theTextShiftedPastTheStartQuoteStillEndsInsideTheView() {
        QuoteView review = new QuoteView(RuntimeEnvironment.getApplication());
        review.setText("Lovely themes, and typing with it is quick and easy every single day");
        review.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        review.layout(0, 0, 300, review.getMeasuredHeight());

        // The shift is the start-quote drawable's intrinsic width times 1.3. A 24 pixel drawable
        // gives 31.2, and left padding plus 31.2 plus the text layout's width must be at most 300.
        float shift = ContextCompat.getDrawable(review.getContext(), R.drawable.ic_quote_start_8dp).getIntrinsicWidth() * 1.3f;
        assertTrue(review.getPaddingLeft() + shift + review.getLayout().getWidth() <= review.getWidth());
    }
}
