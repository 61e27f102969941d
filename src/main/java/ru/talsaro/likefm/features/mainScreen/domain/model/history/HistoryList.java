/*
 * A page of History entries plus allCount, a count kept as the raw JSON string. Either one is null
 * when its key is absent.
 */
package ru.talsaro.likefm.features.mainScreen.domain.model.history;

import java.util.ArrayList;

public class HistoryList {
    private ArrayList<History> list;
    private String allCount;

    public HistoryList() {

    }

    public ArrayList<History> getList() {
        return list;
    }

    public String getAllCount() {
        return allCount;
    }
}
