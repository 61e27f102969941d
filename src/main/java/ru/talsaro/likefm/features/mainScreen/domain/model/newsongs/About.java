/*
 * The full record of a new song, mapped from JSON by Gson through @SerializedName, which binds
 * snake_case keys such as uid_executor to camelCase fields. AboutExecutor, Cover, Video and the
 * Audio list are parsed into their own classes in the same pass. Every field has a plain getter
 * and setter with no checks or copying. @Expose only matters if the Gson instance is built to skip
 * fields without it.
 */
package ru.talsaro.likefm.features.mainScreen.domain.model.newsongs;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class About {

    /**
     * Numbers and flags use boxed Integer and Boolean, so a missing key stays null rather than 0
     * or false. Unboxing such a null throws a NullPointerException.
     */
    @SerializedName("uid")
    @Expose
    private Integer uid;
    @SerializedName("moder")
    @Expose
    private Integer moder;
    /**
     * For example, the JSON {"uid_executor": 42} sets this field to 42, and getUidExecutor returns
     * 42.
     */
    @SerializedName("uid_executor")
    @Expose
    private Integer uidExecutor;
    @SerializedName("uid_album")
    @Expose
    private Integer uidAlbum;
    /**
     * The JSON key "track" fills title, and getTitle reads it back.
     */
    @SerializedName("track")
    @Expose
    private String title;
    @SerializedName("text_song_translate")
    @Expose
    private String textSongTranslate;
    @SerializedName("text_song")
    @Expose
    private String textSong;
    /**
     * A Boolean field is read from a JSON boolean or a "true"/"false" string. A numeric value here
     * makes Gson fail the whole parse.
     */
    @SerializedName("iTunes")
    @Expose
    private Boolean iTunes;
    /**
     * This is numeric while isNewVideo below is Boolean, so the two keys need different JSON value
     * types.
     */
    @SerializedName("isNewTrack")
    @Expose
    private Integer isNewTrack;
    @SerializedName("isNewVideo")
    @Expose
    private Boolean isNewVideo;
    @SerializedName("video")
    @Expose
    private Video video;
    @SerializedName("numtrack")
    @Expose
    private Integer numtrack;
    @SerializedName("AboutExecutor")
    @Expose
    private AboutExecutor aboutExecutor;
    /**
     * The duration arrives twice: once as this string and once as the integer durationSec. Nothing
     * here keeps the two in step.
     */
    @SerializedName("duration")
    @Expose
    private String duration;
    @SerializedName("duration_sec")
    @Expose
    private Integer durationSec;
    @SerializedName("typeTrackUid")
    @Expose
    private Integer typeTrackUid;
    @SerializedName("title_executor")
    @Expose
    private String titleExecutor;
    @SerializedName("pseudonym_title")
    @Expose
    private String pseudonymTitle;
    /**
     * executorModer is a String, while moder above is an Integer.
     */
    @SerializedName("executor_moder")
    @Expose
    private String executorModer;
    @SerializedName("isgroup")
    @Expose
    private Integer isgroup;
    @SerializedName("containExecutors")
    @Expose
    private Boolean containExecutors;
    @SerializedName("cover")
    @Expose
    private Cover cover;
    /**
     * Stays null, not empty, when the key is missing, so callers must null-check the list before
     * iterating it.
     */
    @SerializedName("audio")
    @Expose
    private List<Audio> audio = null;
    /**
     * Element type Object, so each entry is whatever generic value Gson builds from the JSON.
     */
    @SerializedName("style")
    @Expose
    private List<Object> style = null;
    @SerializedName("executorsWorked")
    @Expose
    private List<Object> executorsWorked = null;

    public Integer getUid() {
        return uid;
    }

    public void setUid(Integer uid) {
        this.uid = uid;
    }

    public Integer getUidExecutor() {
        return uidExecutor;
    }

    public void setUidExecutor(Integer uidExecutor) {
        this.uidExecutor = uidExecutor;
    }

    public Integer getUidAlbum() {
        return uidAlbum;
    }

    public void setUidAlbum(Integer uidAlbum) {
        this.uidAlbum = uidAlbum;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTextSongTranslate() {
        return textSongTranslate;
    }

    public void setTextSongTranslate(String textSongTranslate) {
        this.textSongTranslate = textSongTranslate;
    }

    public String getTextSong() {
        return textSong;
    }

    public void setTextSong(String textSong) {
        this.textSong = textSong;
    }

    public Integer getNumtrack() {
        return numtrack;
    }

    public void setNumtrack(Integer numtrack) {
        this.numtrack = numtrack;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public Integer getDurationSec() {
        return durationSec;
    }

    public void setDurationSec(Integer durationSec) {
        this.durationSec = durationSec;
    }

    public Integer getTypeTrackUid() {
        return typeTrackUid;
    }

    public void setTypeTrackUid(Integer typeTrackUid) {
        this.typeTrackUid = typeTrackUid;
    }

    public Integer getModer() {
        return moder;
    }

    public void setModer(Integer moder) {
        this.moder = moder;
    }

    public AboutExecutor getAboutExecutor() {
        return aboutExecutor;
    }

    public void setAboutExecutor(AboutExecutor aboutExecutor) {
        this.aboutExecutor = aboutExecutor;
    }

    public String getTitleExecutor() {
        return titleExecutor;
    }

    public void setTitleExecutor(String titleExecutor) {
        this.titleExecutor = titleExecutor;
    }

    public String getPseudonymTitle() {
        return pseudonymTitle;
    }

    public void setPseudonymTitle(String pseudonymTitle) {
        this.pseudonymTitle = pseudonymTitle;
    }

    public String getExecutorModer() {
        return executorModer;
    }

    public void setExecutorModer(String executorModer) {
        this.executorModer = executorModer;
    }

    public Integer getIsgroup() {
        return isgroup;
    }

    public void setIsgroup(Integer isgroup) {
        this.isgroup = isgroup;
    }

    public Boolean getContainExecutors() {
        return containExecutors;
    }

    public void setContainExecutors(Boolean containExecutors) {
        this.containExecutors = containExecutors;
    }

    public Boolean getITunes() {
        return iTunes;
    }

    public void setITunes(Boolean iTunes) {
        this.iTunes = iTunes;
    }

    public Cover getCover() {
        return cover;
    }

    public void setCover(Cover cover) {
        this.cover = cover;
    }

    public List<Audio> getAudio() {
        return audio;
    }

    /**
     * Stores the caller's list reference as given, so later changes to that list show through
     * getAudio.
     */
    public void setAudio(List<Audio> audio) {
        this.audio = audio;
    }

    public Integer getIsNewTrack() {
        return isNewTrack;
    }

    public void setIsNewTrack(Integer isNewTrack) {
        this.isNewTrack = isNewTrack;
    }

    public Video getVideo() {
        return video;
    }

    public void setVideo(Video video) {
        this.video = video;
    }

    public Boolean getIsNewVideo() {
        return isNewVideo;
    }

    public void setIsNewVideo(Boolean isNewVideo) {
        this.isNewVideo = isNewVideo;
    }

    public List<Object> getStyle() {
        return style;
    }

    public void setStyle(List<Object> style) {
        this.style = style;
    }

    public List<Object> getExecutorsWorked() {
        return executorsWorked;
    }

    public void setExecutorsWorked(List<Object> executorsWorked) {
        this.executorsWorked = executorsWorked;
    }
}
