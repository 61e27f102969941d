/*
 * Holds a broadcast period as three strings: start date, start time and end time. Nothing here
 * parses them into date types, so callers get the text unchanged.
 */
package ru.talsaro.likefm.features.mainScreen.domain.model.searchBroadcast;

public class Period {
    private String startDateString;
    private String startTimeString;
    private String endTimeString;

    public String getStartDateString() {
        return startDateString;
    }

    public String getStartTimeString() {
        return startTimeString;
    }

    public String getEndTimeString() {
        return endTimeString;
    }
}
