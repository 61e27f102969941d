/*
 * Gson model of one broadcast record: track and artist names, identifiers, play time, duration,
 * station name and a nested WasBroadcast object. Its getters and setters store and return values
 * unchanged, so objects can be filled by Gson or by hand. Several fields are named differently
 * from their JSON keys, so the @SerializedName values, not the field names, must match the
 * server's payload.
 */
package ru.talsaro.likefm.features.mainScreen.domain.model.wrongShortTrack;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.talsaro.likefm.features.mainScreen.domain.model.history.WasBroadcast;

public class ShortManager {
    @SerializedName("id")
    @Expose
    private Integer id;
    /**
     * Maps the snake_case key "mdb_idtrack" onto a camelCase field.
     */
    @SerializedName("mdb_idtrack")
    @Expose
    private Integer mdbIdtrack;
    @SerializedName("idException")
    @Expose
    private Integer idException;
    @SerializedName("titleTrack")
    @Expose
    private String titleTrack;
    @SerializedName("titleExecutor")
    @Expose
    private String titleExecutor;
    /**
     * Filled from the JSON key "track", not "title", so renaming the annotation breaks parsing
     * while renaming the field does not.
     */
    @SerializedName("track")
    @Expose
    private String title;
    /**
     * time is parsed as an Integer, while duration just below stays a String, so any arithmetic on
     * duration needs its own parsing.
     */
    @SerializedName("time")
    @Expose
    private Integer time;
    @SerializedName("duration")
    @Expose
    private String duration;
    /**
     * Maps the key "id_c"; like every Integer field here it is null when the key is absent.
     */
    @SerializedName("id_c")
    @Expose
    private Integer idC;
    @SerializedName("stationname")
    @Expose
    private String stationname;
    /**
     * Gson parses this nested object with the WasBroadcast type's own field mapping.
     */
    @SerializedName("wasBroadcast")
    @Expose
    private WasBroadcast wasBroadcast;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getMdbIdtrack() {
        return mdbIdtrack;
    }

    public void setMdbIdtrack(Integer mdbIdtrack) {
        this.mdbIdtrack = mdbIdtrack;
    }

    public Integer getIdException() {
        return idException;
    }

    public void setIdException(Integer idException) {
        this.idException = idException;
    }

    public String getTitleTrack() {
        return titleTrack;
    }

    public void setTitleTrack(String titleTrack) {
        this.titleTrack = titleTrack;
    }

    public String getTitleExecutor() {
        return titleExecutor;
    }

    public void setTitleExecutor(String titleExecutor) {
        this.titleExecutor = titleExecutor;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getTime() {
        return time;
    }

    public void setTime(Integer time) {
        this.time = time;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public Integer getIdC() {
        return idC;
    }

    public void setIdC(Integer idC) {
        this.idC = idC;
    }

    public String getStationname() {
        return stationname;
    }

    public void setStationname(String stationname) {
        this.stationname = stationname;
    }

    public WasBroadcast getWasBroadcast() {
        return wasBroadcast;
    }

    public void setWasBroadcast(WasBroadcast wasBroadcast) {
        this.wasBroadcast = wasBroadcast;
    }

}
