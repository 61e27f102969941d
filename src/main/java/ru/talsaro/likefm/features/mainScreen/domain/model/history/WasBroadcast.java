/*
 * Wraps one broadcast time string. getTime swaps a null for "" and stores it, so callers never
 * receive null.
 */
package ru.talsaro.likefm.features.mainScreen.domain.model.history;

public class WasBroadcast {

    private String time;

    WasBroadcast(String time_) {
        time = time_;
    }

    public String getTime() {
        if (time == null) time = "";
        return time;
    }
}
