/*
 * Carries a track's details as Gson reads them from the "short" object: titles, several numeric
 * ids and flags, a nested Cover_, a sample string, a duration and a loosely typed list. Every
 * accessor reads or writes one field with no checks, so each value is null when its key is
 * missing. Boolean and Integer wrappers keep that null visible, and callers unboxing them must
 * check first.
 */
package ru.talsaro.likefm.features.mainScreen.domain.model.newsongs;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ShortModel {

    /**
     * The Java name differs from the JSON key. This field is filled from "track", not "title", so
     * a search for "title" in the JSON finds nothing that feeds it.
     */
    @SerializedName("track")
    @Expose
    private String title;


    @SerializedName("titleTrack")
    @Expose
    private String titleTrack;
    @SerializedName("titleExecutor")
    @Expose
    private String titleExecutor;
    @SerializedName("titleExecutorFull")
    @Expose
    private String titleExecutorFull;
    @SerializedName("uidTrack")
    @Expose
    private Integer uidTrack;
    @SerializedName("mdbUidTrack")
    @Expose
    private Integer mdbUidTrack;
    @SerializedName("mdbUidExecutor")
    @Expose
    private Integer mdbUidExecutor;
    /**
     * A String, unlike mdbTrackModer below which is an Integer. The two parallel values are read
     * with different types, so they cannot be compared directly.
     */
    @SerializedName("mdbExecutorModer")
    @Expose
    private String mdbExecutorModer;
    @SerializedName("mdbTrackModer")
    @Expose
    private Integer mdbTrackModer;
    /**
     * Declared as Cover_, so Gson builds a Cover_ from the nested "cover" object; it is null when
     * the key is absent.
     */
    @SerializedName("cover")
    @Expose
    private Cover_ cover;
    /**
     * Boolean wrapper: a missing key gives null, and using it directly in an if condition unboxes
     * it and throws NullPointerException.
     */
    @SerializedName("album")
    @Expose
    private Boolean album;
    @SerializedName("iTunes")
    @Expose
    private Boolean iTunes;
    @SerializedName("sample")
    @Expose
    private String sample;
    /**
     * Stored exactly as received, with no unit conversion done here; a non-integer JSON value
     * fails the parse.
     */
    @SerializedName("duration")
    @Expose
    private Integer duration;
    @SerializedName("statusReady")
    @Expose
    private Integer statusReady;
    @SerializedName("module")
    @Expose
    private String module;
    /**
     * Declared with element type Object, so Gson picks element types itself. JSON objects become
     * maps, strings stay strings and numbers arrive as Double, so a value sent as 5 reads back as
     * 5.0.
     */
    @SerializedName("executorsWorked")
    @Expose
    private List<Object> executorsWorked = null;
    /**
     * Integer here while moderExecutor is a String. This matches mdbTrackModer and
     * mdbExecutorModer, and changing either type alters how Gson reads the key.
     */
    @SerializedName("moderTrack")
    @Expose
    private Integer moderTrack;
    @SerializedName("moderExecutor")
    @Expose
    private String moderExecutor;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public String getTitleExecutorFull() {
        return titleExecutorFull;
    }

    public void setTitleExecutorFull(String titleExecutorFull) {
        this.titleExecutorFull = titleExecutorFull;
    }

    public Integer getUidTrack() {
        return uidTrack;
    }

    public void setUidTrack(Integer uidTrack) {
        this.uidTrack = uidTrack;
    }

    public Integer getMdbUidTrack() {
        return mdbUidTrack;
    }

    public void setMdbUidTrack(Integer mdbUidTrack) {
        this.mdbUidTrack = mdbUidTrack;
    }

    public Integer getMdbUidExecutor() {
        return mdbUidExecutor;
    }

    public void setMdbUidExecutor(Integer mdbUidExecutor) {
        this.mdbUidExecutor = mdbUidExecutor;
    }

    public String getMdbExecutorModer() {
        return mdbExecutorModer;
    }

    public void setMdbExecutorModer(String mdbExecutorModer) {
        this.mdbExecutorModer = mdbExecutorModer;
    }

    public Integer getMdbTrackModer() {
        return mdbTrackModer;
    }

    public void setMdbTrackModer(Integer mdbTrackModer) {
        this.mdbTrackModer = mdbTrackModer;
    }

    public Cover_ getCover() {
        return cover;
    }

    public void setCover(Cover_ cover) {
        this.cover = cover;
    }

    public Boolean getAlbum() {
        return album;
    }

    public void setAlbum(Boolean album) {
        this.album = album;
    }

    /**
     * Named getITunes to mirror the iTunes field. It returns null, not false, when the key was
     * missing.
     */
    public Boolean getITunes() {
        return iTunes;
    }

    public void setITunes(Boolean iTunes) {
        this.iTunes = iTunes;
    }

    public String getSample() {
        return sample;
    }

    public void setSample(String sample) {
        this.sample = sample;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public Integer getStatusReady() {
        return statusReady;
    }

    public void setStatusReady(Integer statusReady) {
        this.statusReady = statusReady;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public List<Object> getExecutorsWorked() {
        return executorsWorked;
    }

    public void setExecutorsWorked(List<Object> executorsWorked) {
        this.executorsWorked = executorsWorked;
    }

    public Integer getModerTrack() {
        return moderTrack;
    }

    public void setModerTrack(Integer moderTrack) {
        this.moderTrack = moderTrack;
    }

    public String getModerExecutor() {
        return moderExecutor;
    }

    public void setModerExecutor(String moderExecutor) {
        this.moderExecutor = moderExecutor;
    }

}
