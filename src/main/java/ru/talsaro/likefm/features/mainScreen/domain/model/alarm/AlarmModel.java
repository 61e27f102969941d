/*
 * Holds one alarm as public mutable fields; only the repeating days sit behind methods, in a fixed
 * array of seven flags that all start false.
 */
package ru.talsaro.likefm.features.mainScreen.domain.model.alarm;

import android.net.Uri;

/**
 * One row of the `alarm` table. Repeating days are indexed 0..6 from Sunday
 * (Calendar.DAY_OF_WEEK - 1).
 */
public class AlarmModel {
    public long id = -1;
    public String name;
    public int timeHour;
    public int timeMinute;
    public boolean repeatWeekly;
    public Uri alarmTone;
    public boolean isEnabled;
    public long time_create;
    private final boolean[] repeatingDays = new boolean[7];

    /**
     * A dayIndex outside 0..6 throws ArrayIndexOutOfBoundsException, and the getter below does the
     * same.
     */
    public void setRepeatingDay(int dayIndex, boolean value) {
        repeatingDays[dayIndex] = value;
    }

    public boolean getRepeatingDay(int dayIndex) {
        return repeatingDays[dayIndex];
    }
}
