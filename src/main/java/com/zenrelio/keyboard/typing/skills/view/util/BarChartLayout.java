/*
 * Turns a list of daily chart entries into line segments in pixel coordinates. buildBars forces
 * the list to exactly seven entries, converts each count to a ratio of the scale maximum from
 * computeScaleMax, then pairs each point with the next, so seven points give six Bar objects. X
 * positions spread evenly across the width after left padding, and y is measured from the top, so
 * a larger ratio gives a smaller y.
 */
package com.zenrelio.keyboard.typing.skills.view.util;

import com.zenrelio.keyboard.typing.skills.view.chart.model.Bar;
import com.zenrelio.keyboard.typing.skills.view.chart.model.ChartData;
import com.zenrelio.keyboard.typing.skills.view.chart.model.ChartEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.TimeUnit;

public class BarChartLayout {

    /**
     * Returns 0 for a null or empty list, otherwise the largest count rounded to the nearest ten
     * plus half of that; a largest count of 4 rounds to 0 and yields 10, while 5 rounds to 10 and
     * yields 15.
     */
    public static int computeScaleMax(List<ChartEntry> dayCounts) {

        int scaleMax = 0;

        if (dayCounts == null || dayCounts.isEmpty()) {
            return scaleMax;
        }

        //calculate max value
        int maxValue = 0;
        for (ChartEntry dayCount: dayCounts){
            if (dayCount.getCount() > maxValue) {
                maxValue = dayCount.getCount();
            }
        }

        //multiplies max day count by 1.5 and rounds to ten.
        //eg, if max is 47 mpm, rounds to 50 and returns 75
        int scaledMax = Math.round(maxValue / 10.0F) * 10;
        if (scaledMax == 0) {
            return 10;
        }
        int d = scaledMax + scaledMax / 2;
        return d;
    }

    public static List<Bar> buildBars(ChartData data) {

        List<Bar> bars = new ArrayList<>();

        if (data == null
                || data.getDayCounts().isEmpty()) {
            return bars;
        }

        List<ChartEntry> dayCounts = data.getDayCounts();

        // Seven entries are needed because computeBarX divides the width into six equal steps.
        normalizeToSevenDays(dayCounts);

        List<Float> barHeightRatios = toRatios(dayCounts);

        bars = layoutBars(data, barHeightRatios);

        return bars;
    }

    private static void normalizeToSevenDays(List<ChartEntry> dayCounts) {

        if (dayCounts.size() < 7) {
            padToSevenDays(dayCounts);
        } else if (dayCounts.size() > 7) {
            trimToSevenDays(dayCounts);
        }
    }

    private static void padToSevenDays(List<ChartEntry> dayCounts) {

        // Each pass inserts at index 0, so the new first entry becomes the base for the next; five
        // entries gain two zero-count days, one and two days earlier, with timestamps clamped at
        // 0.
        for (int i = dayCounts.size(); i < 7; i++) {
            long day = dayCounts.get(0).getTimestamp() - TimeUnit.DAYS.toMillis(1);
            if (day < 0) {
                day = 0;
            }
            dayCounts.add(0, new ChartEntry(0, day));
        }
    }

    private static void trimToSevenDays(List<ChartEntry> dayCounts) {

        // Keeps the first seven entries and removes every entry at index seven or beyond.
        ListIterator<ChartEntry> ItDayCounts = dayCounts.listIterator();
        while (ItDayCounts.hasNext()) {
            ItDayCounts.next();
            if (ItDayCounts.previousIndex() >= 7) {
                ItDayCounts.remove();
            }
        }
    }

    private static List<Float> toRatios(List<ChartEntry> dayCounts) {

        List<Float> ratios = new ArrayList<>();

        //compute max
        int scaleMax = computeScaleMax(dayCounts);

        for (ChartEntry dayCount : dayCounts) {
            // scaleMax is at least 10 here because the list is non-empty; with scaleMax 75 a count
            // of 47 gives about 0.63.
            float pcrt = (float)dayCount.getCount() / scaleMax;
            ratios.add(pcrt);
        }

        return ratios;
    }

    private static List<Bar> layoutBars(ChartData data, List<Float> ratios) {

        List<Bar> bars = new ArrayList<>();

        // Stops one short of the last ratio because each Bar spans from point i to point i+1.
        for (int i = 0; i < ratios.size() - 1; i++) {
            bars.add(layoutBar(data, ratios, i));
        }

        return bars;
    }

    private static Bar layoutBar(ChartData data, List<Float> ratios, int i) {

        Bar bar = new Bar();

        if (i > ratios.size() - 1) {
            return bar;
        }

        int l, t, r, b;

        float ratio = ratios.get(i);

        l = computeBarX(data, i);
        t = computeBarY(data, ratio);

        // With no following point only left and top are set, leaving right and bottom as Bar's
        // defaults.
        if (i + 1 < ratios.size()) {
            float nextRatio = ratios.get(i + 1);

            r = computeBarX(data, i + 1);
            b = computeBarY(data, nextRatio);

            bar.setLeft(l);
            bar.setTop(t);
            bar.setRight(r);
            bar.setBottom(b);

        } else {
            bar.setLeft(l);
            bar.setTop(t);
        }

        return bar;
    }

    private static int computeBarX(ChartData data, int i) {

        int x = data.getWidth(); // test 100
        int availableWidth = x - data.getPaddingLeft(); // 100 - 30 = 70
        int spacingBetweenBars = availableWidth / 6; // 70 / 6 = 11
        int barX = i * spacingBetweenBars; // 3 * 11 = 33

        //constrain
        if (barX <= 0) {
            barX = 0;
        } else if (barX > x) {
            barX = x;
        }

        barX += data.getPaddingLeft();
        return barX;
    }

    private static int computeBarY(ChartData data, float ratio) {

        int y = data.getHeight(); // 100
        int availableBarYSpace = y - data.getPaddingTop() - data.getPaddingBottom(); // 100 - 60 - 0 = 40
        int availableBarYSpaceWithMinHeight = availableBarYSpace - data.getMinBarHeight(); // 40 - 10 = 30
        // Inverted so a ratio of 1 reaches the top; with 30 available, a ratio of 0.5 gives 15,
        // then 25 once the minimum height is added.
        int barY = (int) (availableBarYSpaceWithMinHeight - (availableBarYSpaceWithMinHeight * ratio));

        //constrain
        if (barY <= 0) {
            barY = 0;
        } else if (barY > availableBarYSpaceWithMinHeight){
            barY = availableBarYSpaceWithMinHeight;
        }

        barY += data.getMinBarHeight();

        return barY;
    }
}
