/*
 * Groups a Period, a list of Tracks and a total count. The count is a String field, returned by
 * getAllCoint.
 */
package ru.talsaro.likefm.features.mainScreen.domain.model.searchBroadcast;

import java.util.ArrayList;

public class ResultSearchBroadcast {
    private Period period;
    private ArrayList<Tracks> tracks;
    private String allCount;

    public Period getPeriod() {
        return period;
    }

    public ArrayList<Tracks> getTracks() {
        return tracks;
    }

    public String getAllCoint(){
        return allCount;
    }
}
