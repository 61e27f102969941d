/*
 * Binds one track summary object from JSON through Gson. Track holds it under the "short" key, and
 * its cover field nests a Cover. Fields map to JSON keys through @SerializedName, and the
 * accessors pass values through unchanged, so any key missing from the response leaves its field
 * null. Several Java names differ from their keys, which matters when matching this class against
 * the JSON.
 */
package ru.talsaro.likefm.features.mainScreen.domain.model.blockPoll;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Inside this package, the simple name Short refers to this class rather than java.lang.Short,
 * because package members shadow the implicit java.lang import.
 */
public class Short {

    /**
     * Bound from the key "track", not "title", so getTitle returns the "track" value. titleTrack
     * is a separate key.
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
    /**
     * The key here is the camel-case "uidTrack", whereas Poll reads its uidTrack from "uid_track".
     * Renaming one key does not affect the other.
     */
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
     * The executor moderation values are Strings, while the track ones (mdbTrackModer, moderTrack)
     * are Integers. Gson turns a JSON number into text for the String fields, but a non-numeric
     * string in an Integer field fails the parse.
     */
    @SerializedName("mdbExecutorModer")
    @Expose
    private String mdbExecutorModer;
    @SerializedName("mdbTrackModer")
    @Expose
    private Integer mdbTrackModer;
    /**
     * A nested object bound by the Cover class with its own key mapping. It is null when "cover"
     * is absent.
     */
    @SerializedName("cover")
    @Expose
    private Cover cover;
    @SerializedName("album")
    @Expose
    private Boolean album;
    @SerializedName("iTunes")
    @Expose
    private Boolean iTunes;
    @SerializedName("sample")
    @Expose
    private String sample;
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
     * The Object element type makes Gson build generic values: JSON objects become maps, numbers
     * become Double and strings stay String. The null initializer matches the default, so an
     * absent key still yields null rather than an empty list.
     */
    @SerializedName("executorsWorked")
    @Expose
    private List<Object> executorsWorked = null;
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

    public Cover getCover() {
        return cover;
    }

    public void setCover(Cover cover) {
        this.cover = cover;
    }

    public Boolean getAlbum() {
        return album;
    }

    public void setAlbum(Boolean album) {
        this.album = album;
    }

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

    /**
     * Returns the list the field holds, so changes made through it alter this object's state.
     */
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
