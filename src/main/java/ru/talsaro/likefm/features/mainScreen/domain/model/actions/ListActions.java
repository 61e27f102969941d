/*
 * Holds the parsed Action entries and the allCount value, which is kept as a string rather than a
 * number.
 */
package ru.talsaro.likefm.features.mainScreen.domain.model.actions;

import java.util.ArrayList;

public class ListActions {

    private ArrayList<Action> list;
    private String allCount;

    public ArrayList<Action> getList() {
        return list;
    }

    public String getAllCount() {
        return allCount;
    }
}
