/*
 * One broadcast-history entry, built either by Gson from JSON or by hand through the five-argument
 * constructor. The broadcast time can sit in two places, the plain time field and the WasBroadcast
 * wrapper, and which one is set depends on how the object was made.
 */
package ru.talsaro.likefm.features.mainScreen.domain.model.history;

import com.google.gson.annotations.SerializedName;

public class History {

    private String titleTrack;
    private String titleExecutor;
    private WasBroadcast wasBroadcast;
    private String id;
    private String time;

    /**
     * "short" is a reserved word, so the field is named shorting and this annotation maps it to
     * that key.
     */
    @SerializedName("short")
    private ru.talsaro.likefm.features.mainScreen.domain.model.title.Short shorting;

    public String getTitleTrack() {
        return titleTrack;
    }

    public String getTitleExecutor() {
        return titleExecutor;
    }

    public History() {
    }

    /**
     * The parameter order differs from the field order, so swapping two String arguments still
     * compiles. The time goes only into a new WasBroadcast, so getTime returns null for objects
     * built here while getWas_time().getTime() returns the value.
     */
    public History(String time_, ru.talsaro.likefm.features.mainScreen.domain.model.title.Short shorting_, String id_, String titleExecutor_, String titleTrack_) {
        titleTrack = titleTrack_;
        titleExecutor = titleExecutor_;
        wasBroadcast = new WasBroadcast(time_);
        id = id_;
        shorting = shorting_;
    }

    public String getId() {
        return id;
    }

    public String getTime() {
        return time;
    }

    public WasBroadcast getWas_time() {
        return wasBroadcast;
    }

    public ru.talsaro.likefm.features.mainScreen.domain.model.title.Short getShorting() {
        return shorting;
    }
}
