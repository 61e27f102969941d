/*
 * One audio file of a track, inside About's audio list and mapped by Gson through @SerializedName.
 * Every field has a plain getter and setter with no checks. Numbers are boxed Integer, so missing
 * keys read as null.
 */
package ru.talsaro.likefm.features.mainScreen.domain.model.newsongs;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Audio {

    @SerializedName("uid")
    @Expose
    private Integer uid;
    /**
     * "trackuid" and "uidTrack" are separate JSON keys that fill separate fields. A response may
     * set one, both or neither.
     */
    @SerializedName("trackuid")
    @Expose
    private Integer trackuid;
    @SerializedName("typedata")
    @Expose
    private String typedata;
    @SerializedName("filename")
    @Expose
    private String filename;
    /**
     * full_sample_track maps to fullSampleTrack. Both it and sample hold raw strings as sent.
     */
    @SerializedName("full_sample_track")
    @Expose
    private String fullSampleTrack;
    @SerializedName("sample")
    @Expose
    private String sample;
    /**
     * A boxed Integer, so a JSON value with a fractional part makes Gson fail the parse.
     */
    @SerializedName("time")
    @Expose
    private Integer time;
    @SerializedName("statusReady")
    @Expose
    private Integer statusReady;
    @SerializedName("uidTrack")
    @Expose
    private Integer uidTrack;

    public Integer getUid() {
        return uid;
    }

    public void setUid(Integer uid) {
        this.uid = uid;
    }

    public Integer getTrackuid() {
        return trackuid;
    }

    public void setTrackuid(Integer trackuid) {
        this.trackuid = trackuid;
    }

    public String getTypedata() {
        return typedata;
    }

    public void setTypedata(String typedata) {
        this.typedata = typedata;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFullSampleTrack() {
        return fullSampleTrack;
    }

    public void setFullSampleTrack(String fullSampleTrack) {
        this.fullSampleTrack = fullSampleTrack;
    }

    public String getSample() {
        return sample;
    }

    public void setSample(String sample) {
        this.sample = sample;
    }


    public Integer getTime() {
        return time;
    }

    public void setTime(Integer time) {
        this.time = time;
    }

    public Integer getStatusReady() {
        return statusReady;
    }

    public void setStatusReady(Integer statusReady) {
        this.statusReady = statusReady;
    }

    public Integer getUidTrack() {
        return uidTrack;
    }

    /**
     * Replaces the value with no check against trackuid. The two fields stay independent.
     */
    public void setUidTrack(Integer uidTrack) {
        this.uidTrack = uidTrack;
    }

}
