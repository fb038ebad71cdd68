/*
 * A TextView whose text runs through three marker-rewriting passes whenever it is set. Every
 * setText call passes through toSpannable, which copies the text into one SpannableStringBuilder
 * and hands it in turn to the image, integer and color passes. Each pass scans for its own
 * bracketed marker, looks the named resource up in the app package, and rewrites the shared
 * builder in place. The builder is then shown with a spannable buffer, whatever buffer type the
 * caller asked for.
 */
package com.zenrelio.keyboard.app.views;

import android.content.Context;
import androidx.core.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpannableTextView extends TextView {
    public SpannableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SpannableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpannableTextView(Context context) {
        super(context);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        SpannableStringBuilder builder = toSpannable(getContext(), text);
        super.setText(builder, BufferType.SPANNABLE);
    }

    /**
     * Handles markers such as [img src=icon_name/]; the marker characters stay in the text and an
     * ImageSpan over them draws the drawable instead. Returns true if at least one marker got a
     * span.
     */
    private static boolean applyImageSpans(Context context, SpannableStringBuilder spannableStringBuilder) {
        final Pattern figurePattern = Pattern.compile("\\Q[img src=\\E([a-zA-Z0-9_]+?)\\Q/]\\E");
        Matcher figureMatcher = figurePattern.matcher(spannableStringBuilder);

        boolean replaced = false;
        while (figureMatcher.find()) {

            boolean figureFullyReplaced = true;
            // Any ImageSpan touching the marker range is collected so a rerun over the same text
            // replaces old image spans rather than stacking them.
            ImageSpan[] imageSpans = spannableStringBuilder.getSpans(figureMatcher.start(),
                                                                     figureMatcher.end(),
                                                                     ImageSpan.class);

            for (ImageSpan imageSpan : imageSpans) {
                // A span lying fully inside the marker is dropped; one reaching outside it leaves
                // this marker untouched.
                if (spannableStringBuilder.getSpanStart(imageSpan) >= figureMatcher.start() &&
                    spannableStringBuilder.getSpanEnd(imageSpan) <= figureMatcher.end()) {
                    spannableStringBuilder.removeSpan(imageSpan);
                } else {
                    figureFullyReplaced = false;
                    break;
                }
            }

            String imageName = spannableStringBuilder.subSequence(figureMatcher.start(1),
                                                                  figureMatcher.end(1))
                                                     .toString()
                                                     .trim();

            // getIdentifier looks the name up among the drawable resources of this app's package
            // and yields 0 when no such resource exists.
            int imageId = context.getResources().getIdentifier(imageName,
                                                               "drawable",
                                                               context.getPackageName());

            // No matcher reset is needed here because setting a span leaves the text length
            // unchanged.
            if (figureFullyReplaced) {
                spannableStringBuilder.setSpan(new ImageSpan(context, imageId, ImageSpan.ALIGN_BASELINE),
                                               figureMatcher.start(),
                                               figureMatcher.end(),
                                               Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                replaced = true;
            }
        }

        return replaced;
    }

    /**
     * Replaces markers such as [text int=max_items/] with the decimal value of the integer
     * resource of that name, so one whose value is 5 becomes the single character "5".
     */
    private static boolean applyIntegerSpans(Context context, SpannableStringBuilder spannableStringBuilder) {
        final Pattern figurePattern = Pattern.compile("\\Q[text int=\\E([a-zA-Z0-9_]+?)\\Q/]\\E");
        Matcher figureMatcher = figurePattern.matcher(spannableStringBuilder);

        boolean replaced = false;
        while (figureMatcher.find()) {

            boolean figureFullyReplaced = true;
            SpannableString[] imageSpans = spannableStringBuilder.getSpans(figureMatcher.start(),
                                                                     figureMatcher.end(),
                    SpannableString.class);

            for (SpannableString span : imageSpans) {
                if (spannableStringBuilder.getSpanStart(span) >= figureMatcher.start() &&
                        spannableStringBuilder.getSpanEnd(span) <= figureMatcher.end()) {
                    spannableStringBuilder.removeSpan(span);
                } else {
                    figureFullyReplaced = false;
                    break;
                }
            }

            String typeName = spannableStringBuilder.subSequence(figureMatcher.start(1),
                    figureMatcher.end(1))
                    .toString()
                    .trim();

            int typeId = context.getResources().getIdentifier(typeName,
                    "integer",
                    context.getPackageName());

            // A name with no integer resource gives id 0, so its marker stays in the text and the
            // search simply moves past it.
            if (figureFullyReplaced && typeId != 0) {
                int integerValue = context.getResources().getInteger(typeId);
                spannableStringBuilder.replace(figureMatcher.start(), figureMatcher.end(), String.valueOf(integerValue));
                // The replace changes the text length, so the matcher restarts from the beginning;
                // the marker just handled is gone and cannot match again.
                figureMatcher.reset();

                replaced = true;
            }
        }

        return replaced;
    }

    /**
     * Handles markers such as [color res=accent len=4/]: the len characters right after the marker
     * take the named color and the marker itself is removed.
     */
    private static boolean applyColorSpans(Context context, SpannableStringBuilder spannableStringBuilder) {
        final Pattern figurePattern = Pattern.compile("\\Q[color res=\\E([a-zA-Z0-9_]+?)\\Q len=\\E([0-9_]+?)\\Q/]\\E");
        Matcher figureMatcher = figurePattern.matcher(spannableStringBuilder);

        boolean replaced = false;
        while (figureMatcher.find()) {

            boolean figureFullyReplaced = true;
            ForegroundColorSpan[] colorSpans = spannableStringBuilder.getSpans(figureMatcher.start(),
                                                                     figureMatcher.end(),
                    ForegroundColorSpan.class);

            for (ForegroundColorSpan span : colorSpans) {
                if (spannableStringBuilder.getSpanStart(span) >= figureMatcher.start() &&
                        spannableStringBuilder.getSpanEnd(span) <= figureMatcher.end()) {
                    spannableStringBuilder.removeSpan(span);
                } else {
                    figureFullyReplaced = false;
                    break;
                }
            }

            String colorName = spannableStringBuilder.subSequence(figureMatcher.start(1),
                                                                  figureMatcher.end(1))
                                                     .toString()
                                                     .trim();
            String lengthString = spannableStringBuilder.subSequence(figureMatcher.start(2),
                                                                  figureMatcher.end(2))
                                                     .toString()
                                                     .trim();

            // The pattern admits underscores in len, which parseInt refuses, so such a marker
            // falls back to len 0 and colors nothing.
            int len = 0;
            try {
                len = Integer.parseInt(lengthString);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            int colorId = context.getResources().getIdentifier(colorName,
                                                               "color",
                                                               context.getPackageName());

            if (figureFullyReplaced) {
                // The span runs from the marker's end to len characters past it, and setSpan
                // rejects an end beyond the text, so len must not exceed the characters that
                // follow. Flag 0 gives the span's default behavior.
                spannableStringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, colorId)),
                                               figureMatcher.end(),
                                               figureMatcher.end() + len,
                                               0);
                // Deleting the marker shifts the span left, so in "[color res=accent len=4/]Free
                // trial" the span ends up covering "Free" at offsets 0 to 4.
                spannableStringBuilder.delete(figureMatcher.start(), figureMatcher.end());
                // Text was deleted, so the matcher restarts from the beginning, as in the integer
                // pass.
                figureMatcher.reset();

                replaced = true;
            }
        }

        return replaced;
    }

    /**
     * The copy made here is the only builder the three passes edit; the input is not changed by
     * them.
     */
    private static SpannableStringBuilder toSpannable(Context context, CharSequence text) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);

        // Integer markers are expanded before color markers, so len counts the substituted digits:
        // "[color res=x len=2/][text int=n/]" with n = 42 becomes "[color res=x len=2/]42", and
        // then "42" is colored. The passes' return values are not used.
        applyImageSpans(context, spannableStringBuilder);
        applyIntegerSpans(context, spannableStringBuilder);
        applyColorSpans(context, spannableStringBuilder);

        return spannableStringBuilder;
    }
}
