/*
 * Holds one broadcast track. Its titles, times, duration, station and identifiers are all Strings,
 * matched by exact field name including underscores such as id_c and mdb_idtrack; it also keeps
 * the raw "short" value.
 */
package ru.talsaro.likefm.features.mainScreen.domain.model.searchBroadcast;

import com.google.gson.annotations.SerializedName;

import ru.talsaro.likefm.features.mainScreen.domain.model.title.Short;

public class Tracks {
    private String title;
    private String time;
    private String titleTrack;
    private String titleExecutor;

    public String getTitleExecutor() {
        return titleExecutor;
    }

    private String id_c;
    private String stationname;
    private String lastTime;
    private String lastTimeStringDate;
    private String id;


    /**
     * Declared as Object, so when Gson parses a track this field holds Gson's generic map form,
     * not a Short. Callers must check the runtime type before casting.
     */
    @SerializedName("short")
    private Object shorting;

    /**
     * Gson cannot call this one-argument constructor. With no no-argument constructor, it
     * allocates the object without running any constructor, so this assignment only happens when
     * code builds a Tracks directly.
     */
    public Tracks(Short shorting) {
        this.shorting = shorting;
    }

    public String getId_c() {
        return id_c;
    }

    public String getStationname() {
        return stationname;
    }

    public String getLastTime() {
        return lastTime;
    }

    public String getLastTimeStringDate() {
        return lastTimeStringDate;
    }

    public String getId() {
        return id;
    }

    public Object getShorting() {
        return shorting;
    }

    public String getLastTimeStringTime() {
        return lastTimeStringTime;
    }

    public String getMdb_idtrack() {
        return mdb_idtrack;
    }

    private String lastTimeStringTime;
    private String mdb_idtrack;

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }

    public String getDuration() {
        return duration;
    }

    public String getTitleTrack() {
        return titleTrack;
    }

    private String duration;
}
