/*
 * Holds the chart entries and a total count kept as a raw string. Both stay null when the JSON
 * lacks their keys.
 */
package ru.talsaro.likefm.features.mainScreen.domain.model.chart;

import java.util.ArrayList;

public class ChartList {
    private ArrayList<ChartItem> list;
    private String allCount;

    public ChartList() {

    }

    public ArrayList<ChartItem> getList() {
        return list;
    }
}
