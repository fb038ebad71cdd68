package com.zenrelio.keyboard.typing.skills.view.util;

import com.zenrelio.keyboard.typing.skills.view.chart.model.Bar;
import com.zenrelio.keyboard.typing.skills.view.chart.model.ChartData;

import java.util.List;

public class BarBuilder {

    public static List<Bar> buildBars(ChartData data) {
        return BarChartLayout.buildBars(data);
    }
}
