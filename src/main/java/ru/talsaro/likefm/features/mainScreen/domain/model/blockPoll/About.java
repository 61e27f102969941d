/*
 * Track details that Gson parses from JSON: identifiers, title and lyrics, duration in two forms,
 * the performer as a nested AboutExecutor plus flat copies of some of its fields, contained
 * performers, cover, audio files and video. @SerializedName ties each field to its JSON key, and
 * @Expose means the field is still read when Gson is set to take only exposed fields. Numbers and
 * flags are boxed, so a missing key leaves null, and unboxing such a getter result into int or
 * boolean throws NullPointerException.
 */
package ru.talsaro.likefm.features.mainScreen.domain.model.blockPoll;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class About {

    @SerializedName("uid")
    @Expose
    private Integer uid;
    @SerializedName("uid_executor")
    @Expose
    private Integer uidExecutor;
    @SerializedName("uid_album")
    @Expose
    private Integer uidAlbum;
    /**
     * The JSON key is track, not title, so a payload that sends the name under title is not read
     * into this field.
     */
    @SerializedName("track")
    @Expose
    private String title;
    /**
     * The lyrics and their translation arrive as two separate strings, and nothing here links them
     * or checks one against the other.
     */
    @SerializedName("text_song_translate")
    @Expose
    private String textSongTranslate;
    @SerializedName("text_song")
    @Expose
    private String textSong;
    @SerializedName("numtrack")
    @Expose
    private Integer numtrack;
    /**
     * The same length is held twice, as received: this string form and durationSec as a number.
     * Neither is computed from the other, so changing one through its setter leaves the other
     * stale.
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
    /**
     * moder is an Integer here, while executorModer below and the moder field in AboutExecutor are
     * strings, so the values can't be compared without a conversion.
     */
    @SerializedName("moder")
    @Expose
    private Integer moder;
    /**
     * The capitalised key AboutExecutor must match the payload exactly, because Gson matches
     * serialized names case-sensitively.
     */
    @SerializedName("AboutExecutor")
    @Expose
    private AboutExecutor aboutExecutor;
    /**
     * titleExecutor, pseudonymTitle and executorModer repeat performer data at the top level of
     * the track object. They are separate fields and are not kept in step with aboutExecutor.
     */
    @SerializedName("title_executor")
    @Expose
    private String titleExecutor;
    @SerializedName("pseudonym_title")
    @Expose
    private String pseudonymTitle;
    @SerializedName("executor_moder")
    @Expose
    private String executorModer;
    @SerializedName("isgroup")
    @Expose
    private Integer isgroup;
    /**
     * The lists start as null and stay null when their key is absent, so callers must check for
     * null before iterating; an empty JSON array gives an empty list instead.
     */
    @SerializedName("containExecutors")
    @Expose
    private List<ContainExecutor_> containExecutors = null;
    @SerializedName("iTunes")
    @Expose
    private Boolean iTunes;
    @SerializedName("cover")
    @Expose
    private Cover_ cover;
    @SerializedName("audio")
    @Expose
    private List<Audio> audio = null;
    /**
     * isNewTrack is an Integer while isNewVideo is a Boolean, so the two flags expect different
     * JSON types, and a JSON true for isNewTrack makes parsing fail.
     */
    @SerializedName("isNewTrack")
    @Expose
    private Integer isNewTrack;
    @SerializedName("video")
    @Expose
    private Video video;
    @SerializedName("isNewVideo")
    @Expose
    private Boolean isNewVideo;
    /**
     * style and executorsWorked are typed List<Object>, so Gson fills them with its generic forms,
     * such as maps for objects and doubles for numbers, rather than with model classes.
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

    public List<ContainExecutor_> getContainExecutors() {
        return containExecutors;
    }

    public void setContainExecutors(List<ContainExecutor_> containExecutors) {
        this.containExecutors = containExecutors;
    }

    public Boolean getITunes() {
        return iTunes;
    }

    public void setITunes(Boolean iTunes) {
        this.iTunes = iTunes;
    }

    public Cover_ getCover() {
        return cover;
    }

    public void setCover(Cover_ cover) {
        this.cover = cover;
    }

    public List<Audio> getAudio() {
        return audio;
    }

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
