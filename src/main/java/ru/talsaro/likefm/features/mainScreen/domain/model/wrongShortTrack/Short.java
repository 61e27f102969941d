/*
 * Gson model of a track record carrying track and artist identifiers, a module string and a
 * duration. Each field has a getter and setter that store and return the value unchanged, so
 * objects can be filled by Gson or by hand.
 */
package ru.talsaro.likefm.features.mainScreen.domain.model.wrongShortTrack;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Short {

    @SerializedName("uidTrack")
    @Expose
    private Integer uidTrack;
    /**
     * The numeric fields are Integer wrappers, so a key missing from the JSON leaves them null,
     * and unboxing such a value into an int throws NullPointerException.
     */
    @SerializedName("mdbTrackModer")
    @Expose
    private Integer mdbTrackModer;
    @SerializedName("mdbExecutorModer")
    @Expose
    private Integer mdbExecutorModer;
    @SerializedName("mdbUidExecutor")
    @Expose
    private Integer mdbUidExecutor;
    @SerializedName("mdbUidTrack")
    @Expose
    private Integer mdbUidTrack;
    @SerializedName("module")
    @Expose
    private String module;
    /**
     * Held as an Integer here, while ShortManager keeps its duration as a String.
     */
    @SerializedName("duration")
    @Expose
    private Integer duration;

    public Integer getUidTrack() {
        return uidTrack;
    }

    public void setUidTrack(Integer uidTrack) {
        this.uidTrack = uidTrack;
    }

    public Integer getMdbTrackModer() {
        return mdbTrackModer;
    }

    public void setMdbTrackModer(Integer mdbTrackModer) {
        this.mdbTrackModer = mdbTrackModer;
    }

    public Integer getMdbExecutorModer() {
        return mdbExecutorModer;
    }

    public void setMdbExecutorModer(Integer mdbExecutorModer) {
        this.mdbExecutorModer = mdbExecutorModer;
    }

    public Integer getMdbUidExecutor() {
        return mdbUidExecutor;
    }

    public void setMdbUidExecutor(Integer mdbUidExecutor) {
        this.mdbUidExecutor = mdbUidExecutor;
    }

    public Integer getMdbUidTrack() {
        return mdbUidTrack;
    }

    public void setMdbUidTrack(Integer mdbUidTrack) {
        this.mdbUidTrack = mdbUidTrack;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

}
