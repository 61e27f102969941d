/*
 * A poll block that Gson reads from JSON: its uid, a title from the key track, and four Integer
 * time values for the poll start, the poll end, the server time and the time left.
 */
package ru.talsaro.likefm.features.mainScreen.domain.model.blockPoll;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BlockPoll {

    @SerializedName("uid")
    @Expose
    private Integer uid;
    @SerializedName("track")
    @Expose
    private String title;
    @SerializedName("timeStartPoll")
    @Expose
    private Integer timeStartPoll;
    @SerializedName("timeEndPoll")
    @Expose
    private Integer timeEndPoll;
    @SerializedName("serverTime")
    @Expose
    private Integer serverTime;
    /**
     * timeLeft is stored as received and is not recomputed from serverTime and timeEndPoll, so
     * after a setter changes one of them the values can disagree. Each of these fields is null
     * when its key is missing.
     */
    @SerializedName("timeLeft")
    @Expose
    private Integer timeLeft;

    public Integer getUid() {
        return uid;
    }

    public void setUid(Integer uid) {
        this.uid = uid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getTimeStartPoll() {
        return timeStartPoll;
    }

    public void setTimeStartPoll(Integer timeStartPoll) {
        this.timeStartPoll = timeStartPoll;
    }

    public Integer getTimeEndPoll() {
        return timeEndPoll;
    }

    public void setTimeEndPoll(Integer timeEndPoll) {
        this.timeEndPoll = timeEndPoll;
    }

    public Integer getServerTime() {
        return serverTime;
    }

    public void setServerTime(Integer serverTime) {
        this.serverTime = serverTime;
    }

    public Integer getTimeLeft() {
        return timeLeft;
    }

    public void setTimeLeft(Integer timeLeft) {
        this.timeLeft = timeLeft;
    }

}
