/*
 * One audio file entry from the audio list in About: identifiers, a type string, a file name,
 * sample strings, a time value and a readiness flag. Gson fills all of them through their
 * @SerializedName keys.
 */
package ru.talsaro.likefm.features.mainScreen.domain.model.blockPoll;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Audio {

    @SerializedName("uid")
    @Expose
    private Integer uid;
    /**
     * trackuid and uidTrack come from two differently named keys into separate fields, and neither
     * is derived from the other.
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
     * fullSampleTrack and sample are separate strings, and the caller decides which one to use.
     */
    @SerializedName("full_sample_track")
    @Expose
    private String fullSampleTrack;
    @SerializedName("sample")
    @Expose
    private String sample;
    /**
     * time and statusReady are boxed Integers, so a missing key leaves null, and unboxing that
     * into int throws NullPointerException.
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

    public void setUidTrack(Integer uidTrack) {
        this.uidTrack = uidTrack;
    }

}
