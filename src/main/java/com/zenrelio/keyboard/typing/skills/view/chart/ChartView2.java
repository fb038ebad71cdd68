/*
 * Draws a line chart on a supplied Canvas from a shared ChartData: day labels along the bottom, a
 * baseline, and for each bar a segment from its left-top corner to its right-bottom corner, with a
 * gradient fill down to the baseline and ring-and-dot markers. The model's bars give every
 * coordinate; this class writes back only sizes and paddings in initPaints and the left padding in
 * updateLabelWidth. drawBaseline caches baselineY and chartWidth, which segment fills, gradients
 * and tooltip placement read, so each public drawing path draws the axes before any point or
 * tooltip. A touch near a point redraws all points and adds a tooltip showing that day's count.
 */
package com.zenrelio.keyboard.typing.skills.view.chart;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextPaint;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.typing.skills.view.chart.model.Bar;
import com.zenrelio.keyboard.typing.skills.view.chart.model.ChartData;
import com.zenrelio.keyboard.typing.skills.view.chart.model.ChartEntry;
import com.zenrelio.keyboard.typing.skills.view.util.BarChartLayout;
import com.zenrelio.keyboard.typing.skills.view.util.DayNameFormatter;
import com.zenrelio.keyboard.typing.skills.view.selection.Selection;

import java.util.List;

public class ChartView2 {
    private Context context;
    private ChartData model;
    private Paint axisPaint;
    private Paint labelPaint;
    private Paint gridPaint;
    private Paint linePaint;
    private Paint gradientPaint;
    private int lineColor;
    private Paint dotPaint;
    private Selection selection;
    private int chartWidth;
    /**
     * Set on each axis draw by drawBaseline; drawSegment uses it as the bottom of the fill and the
     * end of the gradient.
     */
    private int baselineY;
    private float padding = 40;
    private Paint ringPaint;


    public ChartView2(Context context, ChartData model) {
        this.context = context;
        this.model = model;
        initPaints();
    }
    /**
     * Call after the model has day counts, since the width comes from their scale maximum; with no
     * counts the left padding becomes 0.
     */
    public void updateLabelWidth() {
        int newLabelWidth = this.measureLabelWidth();
        model.setPaddingLeft(newLabelWidth);

    }

    public void setSelection(Selection selection) {
        this.selection = selection;
    }

    public void draw(Canvas canvas) {
        this.drawAxes(canvas);
        this.drawSelectedPoint(canvas);
    }

    /**
     * Touch handling uses this: it draws the axes and every point unselected at full ring opacity,
     * ignoring the current selection.
     */
    public void drawUnselectedPoints(Canvas canvas) {
        this.drawAxes(canvas);
        for (int i = 0; i < model.getDayCounts().size(); i++) {
            this.drawPoint(canvas, i, false);
        }
    }

    private void drawAxes(Canvas canvas) {
        this.drawLabels(canvas);
        this.drawBaseline(canvas);
    }

    private void drawLabels(Canvas canvas) {
        List<ChartEntry> dayCounts = model.getDayCounts();
        List<Bar> bars = model.getBars();
        // No labels are drawn unless both day counts and bars are present.
        if (dayCounts != null && !dayCounts.isEmpty()&&bars!=null&&!bars.isEmpty()) {
            for (int i = 0; i < dayCounts.size(); i++) {
                String label = DayNameFormatter.formatDayName(dayCounts.get(i).getDay());
                int labelWidth = (int) labelPaint.measureText(label);
                int xPosition;
                // There can be more days than bars, because the last bar's right end is also a
                // point; labels past the bars are right-aligned to the last bar's right edge
                // rather than centred.
                if (bars.size() > i) {
                    // Centres the label on the bar's left x, which is where that day's point is
                    // drawn.
                    xPosition = bars.get(i).getLeft() - labelWidth / 2;
                } else {
                    xPosition = bars.get(bars.size() - 1).getRight() - labelWidth;
                }
                // The text baseline sits at the model's full height, inside the room that the
                // bottom padding reserves.
                int yPosition = model.getHeight();
                canvas.drawText(label, xPosition, yPosition, labelPaint);
            }
        }
    }

    private void drawBaseline(Canvas canvas) {
        int paddingBottom = model.getPaddingBottom();
        int paddingTop = model.getPaddingTop();
        // For example, a height of 300, a bottom padding of 30 and a top padding of 20 put the
        // baseline at y = 250.
        this.baselineY = model.getHeight() - paddingBottom-paddingTop;
        this.chartWidth = model.getWidth();
         padding = (int) context.getResources().getDimensionPixelSize(R.dimen.chart_padding);
        canvas.drawLine(0, baselineY, chartWidth, baselineY, axisPaint);
    }

    private void drawSelectedPoint(Canvas canvas) {
        // The selection's count is the index of the selected point: with a count of 3, points 0 to
        // 2 are drawn plain and point 3 as selected. A null selection draws no points.
        int selectedIndex = selection != null ? selection.getCount() : -1;
        int i = 0;
        // draw unselected points
        while (i < selectedIndex) {
            this.drawPoint(canvas, i, false);
            i++;
        }
        // draw the selected point
        if (selectedIndex > -1) {
            this.drawPoint(canvas, selectedIndex, true);
        }
    }

    private void drawPoint(Canvas canvas, int i, boolean selected) {
        List<Bar> bars = model.getBars();
        // Indices past the last bar are skipped, so a count beyond the bars draws only the earlier
        // points.
        if (bars != null && i <= bars.size() - 1) {
            Bar bar = bars.get(i);
            int leftX = bar.getLeft();
            int topY = bar.getTop();
            // Unselected segments always get full ring opacity (255).
            int rightX, bottomY, alpha = 255;
            // For the selected point, the segment's end x, end y and ring alpha come from the
            // Selection rather than from the bar, so the caller controls where that segment ends
            // and how opaque its rings are.
            if (selected) {
                rightX = selection.getSelectedIndex();
                bottomY = selection.getStartIndex();
                alpha = selection.getEndIndex();
            } else {
                rightX = bar.getRight();
                bottomY = bar.getBottom();
            }
            this.drawSegment(canvas, leftX, topY, rightX, bottomY, alpha, i);



        }

    }


    private void drawTooltip(Canvas canvas, int x, int y, String text) {
        // Draw bubble
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(2);
        paint.setColor(ContextCompat.getColor(context,R.color.text_cera_grey));
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);

        int topDis = (int) context.getResources().getDimensionPixelSize(R.dimen.chart_tooltip_area_top_distance);
        int arrowSize = (int) context.getResources().getDimensionPixelSize(R.dimen.chart_tooltip_area_toched);

        // The arrow's tip sits topDis above the point, and its base is arrowSize higher again, so
        // the triangle points down at the point.
        y -= topDis;
        Point point1_draw = new Point(x, y);
        Point point2_draw = new Point(x - arrowSize, y - arrowSize);
        Point point3_draw = new Point(x + arrowSize, y - arrowSize);

        // Draw the triangle.
        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.moveTo(point1_draw.x, point1_draw.y);
        path.lineTo(point2_draw.x, point2_draw.y);
        path.lineTo(point3_draw.x, point3_draw.y);
        path.lineTo(point1_draw.x, point1_draw.y);
        path.close();

        canvas.drawPath(path, paint);

        // Text paint
        int textSize = context.getResources().getDimensionPixelSize(R.dimen.chart_tooltip_text_size);
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextSize(textSize);
        Paint.FontMetrics mTextMetrics = textPaint.getFontMetrics();
        // Puts the text baseline so that the bottom of its descent lines up with the arrow's base.
        float textY = y - (arrowSize + mTextMetrics.bottom);
        // Draw text over bubble

        drawBubble(canvas,x,textY,text,textPaint,paint,arrowSize);
    }
    private void drawBubble(Canvas canvas, float x, float y, String text, TextPaint textPaint, Paint backgroundPaint,int arrowSize) {
        Paint.FontMetrics mTextMetrics = textPaint.getFontMetrics();

        // Holds half the text width; the centred layout uses it on each side of x.
        float textWidth = textPaint.measureText(text) / 2;
        int padding = (int) context.getResources().getDimensionPixelSize(R.dimen.chart_tooltip_text_padding);
        // Draw the background
        if (chartWidth < x + textWidth + padding) {
            int rightAligment = (int) (chartWidth - (padding * 2) - (textWidth * 2));
            RectF bubbleRect = new RectF(rightAligment, (int) (mTextMetrics.top + y), chartWidth, (int) (mTextMetrics.bottom + y));
            canvas.drawRoundRect(bubbleRect, 6, 6, backgroundPaint);
            canvas.drawText(text, chartWidth - (textWidth * 2) - padding, y, textPaint);

        } else {

            // Otherwise the bubble is centred on x with padding on both sides, and its height
            // follows the font's top and bottom metrics around the baseline.
            RectF bubbleRect = new RectF((int) (x - padding - textWidth), (int) (mTextMetrics.top + y), (int) (x + padding + textWidth), (int) (mTextMetrics.bottom + y));
            canvas.drawRoundRect(bubbleRect, 6, 6, backgroundPaint);
            canvas.drawText(text, x - textWidth, y, textPaint);

        }

    }


    private void drawSegment(Canvas canvas, int leftX, int topY, int rightX, int bottomY, int alpha, int i) {
        // The ring radius reuses the model's right padding and the dot radius reuses its spacing;
        // initPaints sets both from dimensions.
        int rin = model.getPaddingRight();
        int dotRadius = model.getSpacing();

        canvas.drawLine(leftX, topY, rightX, bottomY, linePaint);


        // 1. Path fill area below segment
        Path path = new Path();
        // Builds a quadrilateral from the segment down to the cached baseline, so the fill always
        // reaches the axis line.
        path.moveTo(leftX, this.baselineY); // bottom-left
        path.lineTo(leftX, topY);       // top-left
        path.lineTo(rightX, bottomY);       // top-right
        path.lineTo(rightX, this.baselineY); // bottom-right
        path.close();

        // 3. Gradient Shader
        LinearGradient gradient = new LinearGradient(chartWidth/2, 0, chartWidth/2, baselineY,
                context.getResources().getColor(R.color.green_chart_line_transparent_l2),
                context.getResources().getColor(R.color.green_chart_line_transparent),
                Shader.TileMode.CLAMP);

        gradientPaint = new Paint();
        gradientPaint.setShader(gradient);
        canvas.drawPath(path, gradientPaint);



        // ringPaint is shared, so the alpha set here stays on it until the next call sets it
        // again; unselected calls pass 255 and so restore full opacity.
        ringPaint.setAlpha(alpha);
        canvas.drawCircle(leftX, topY, rin, ringPaint);
        // The white dot is drawn over the ring, and both are drawn over the line and fill.
        canvas.drawCircle(leftX, topY, dotRadius, dotPaint);
        // Only the segment at index 5 also marks its right end; every other right end is marked by
        // the next segment's left dot.
        if (i == 5) {
            canvas.drawCircle(rightX, bottomY, rin, ringPaint);
            canvas.drawCircle(rightX, bottomY, dotRadius, dotPaint);
        }

    }

    private int measureLabelWidth() {
        List<ChartEntry> dayCounts = model.getDayCounts();
        if (dayCounts == null || dayCounts.isEmpty())
            return 0;
        String maxCount = String.valueOf(BarChartLayout.computeScaleMax(dayCounts));
        int labelWidth = (int) labelPaint.measureText(maxCount);
        // The result is the text width of the scale maximum plus twice the top padding: a maximum
        // of 120 that measures 40 px, with a top padding of 12, gives 64.
        return labelWidth + model.getPaddingTop() + model.getPaddingTop();
    }

    private void initPaints() {
        Resources res = context.getResources();

        // The minimum bar height is the ring radius plus the ring's stroke width.
        model.setMinBarHeight((int) (res.getDimension(R.dimen.radius) + res.getDimension(R.dimen.line_width)));

        model.setPaddingTop((int) res.getDimension(R.dimen.frame_padding));
        // The bottom padding and the label text size share one dimension, so the reserved bottom
        // strip is one label high.
        model.setPaddingBottom((int) res.getDimension(R.dimen.frame_text_size));
        model.setPaddingRight((int) res.getDimension(R.dimen.radius));
        model.setSpacing((int) res.getDimension(R.dimen.iner_radius));

        axisPaint = new Paint();
        axisPaint.setAntiAlias(true);
        axisPaint.setStrokeWidth(res.getDimension(R.dimen.frame_line_width));
        axisPaint.setColor(res.getColor(R.color.green_chart));

        gridPaint = new Paint();
        gridPaint.setAntiAlias(true);
        gridPaint.setStrokeWidth(res.getDimension(R.dimen.frame_line_width));
        gridPaint.setColor(res.getColor(R.color.green_chart));

        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setTextSize(model.getPaddingBottom());
        labelPaint.setColor(res.getColor(R.color.text_cera_grey));


        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(6f); // стандартна дебелина на линия
        linePaint.setColor(res.getColor(R.color.green_chart_line));
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        lineColor = res.getColor(R.color.green_chart_line);

        ringPaint = new Paint();
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setAntiAlias(true);
        ringPaint.setStrokeWidth(res.getDimension(R.dimen.line_width)); // Dot ring
        ringPaint.setColor(res.getColor(R.color.green_chart_line));

        dotPaint = new Paint();
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setAntiAlias(true);
        dotPaint.setColor(res.getColor(R.color.white));

    }

    public void handleTouch(Canvas canvas, float eventX, float eventY) {
        List<Bar> bars = model.getBars();
        // A hit counts if the touch falls within a 30 dp square half-width of a point, converted
        // to pixels for this display.
        int radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, context.getResources().getDisplayMetrics());
        for (int i = 0; i < bars.size(); i++) {
            // Each bar's left-top corner is the point for day i; the first match wins and stops
            // the scan.
            if (eventX <= bars.get(i).getLeft() + radius && eventX >= bars.get(i).getLeft() - radius
                    && eventY <= bars.get(i).getTop() + radius && eventY >= bars.get(i).getTop() - radius) {

                if (canvas != null) {
                    drawUnselectedPoints(canvas);
                    drawTooltip(canvas, bars.get(i).getLeft(), bars.get(i).getTop(), String.valueOf(model.getDayCounts().get(i).getCount()));
                }
                return;
            }
            // The last bar's right-bottom end is one more point, checked only on the last
            // iteration.
            if (i == bars.size() - 1 && eventX <= bars.get(i).getRight() + radius && eventX >= bars.get(i).getRight() - radius
                    && eventY <= bars.get(i).getBottom() + radius && eventY >= bars.get(i).getBottom() - radius) {
                if (canvas != null) {
                    drawUnselectedPoints(canvas);
                    // This needs the day counts to hold at least one more entry than there are
                    // bars, or get(i + 1) throws.
                    drawTooltip(canvas, bars.get(i).getRight(), bars.get(i).getBottom(), String.valueOf(model.getDayCounts().get(i + 1).getCount()));
                }
                return;
            }

        }
        // When nothing is hit, the chart is redrawn with no tooltip; unlike the hit paths, this
        // call is not guarded against a null canvas.
        drawUnselectedPoints(canvas);

    }
}
