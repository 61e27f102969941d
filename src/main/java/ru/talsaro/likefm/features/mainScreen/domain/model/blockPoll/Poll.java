/*
 * Binds a poll entry from JSON through Gson, and Track holds it under the "poll" key. Each field
 * maps to its key, accessors pass values through unchanged, and absent keys leave fields null.
 */
package ru.talsaro.likefm.features.mainScreen.domain.model.blockPoll;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Poll {

    @SerializedName("uid")
    @Expose
    private Integer uid;
    /**
     * Read from the snake-case key "uid_track", unlike the camel-case "uidTrack" key that Short
     * uses.
     */
    @SerializedName("uid_track")
    @Expose
    private Integer uidTrack;
    @SerializedName("filename")
    @Expose
    private String filename;
    /**
     * Boxed Integer, so a missing count is null rather than 0. Unbox it only after a null check.
     */
    @SerializedName("countVoice")
    @Expose
    private Integer countVoice;

    public Integer getUid() {
        return uid;
    }

    public void setUid(Integer uid) {
        this.uid = uid;
    }

    public Integer getUidTrack() {
        return uidTrack;
    }

    public void setUidTrack(Integer uidTrack) {
        this.uidTrack = uidTrack;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public Integer getCountVoice() {
        return countVoice;
    }

    public void setCountVoice(Integer countVoice) {
        this.countVoice = countVoice;
    }

}
