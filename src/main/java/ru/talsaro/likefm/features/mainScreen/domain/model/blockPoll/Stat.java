/*
 * Groups numeric statistics for a track as Gson binds them from JSON, with one Integer per key and
 * plain accessors. No value is computed here. listenAllUsers is read from its own key and is not
 * the sum of listenAuthUsers and listenNoAuthUsers, so the three can disagree if the source does.
 */
package ru.talsaro.likefm.features.mainScreen.domain.model.blockPoll;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Stat {

    /**
     * The four time fields are plain Integers with no unit conversion. A value outside the int
     * range, or one with a fraction, makes Gson fail the parse.
     */
    @SerializedName("startSong")
    @Expose
    private Integer startSong;
    @SerializedName("finishSong")
    @Expose
    private Integer finishSong;
    @SerializedName("lastTime")
    @Expose
    private Integer lastTime;
    @SerializedName("serverTime")
    @Expose
    private Integer serverTime;
    @SerializedName("listenAuthUsers")
    @Expose
    private Integer listenAuthUsers;
    @SerializedName("listenNoAuthUsers")
    @Expose
    private Integer listenNoAuthUsers;
    @SerializedName("listenAllUsers")
    @Expose
    private Integer listenAllUsers;

    public Integer getStartSong() {
        return startSong;
    }

    public void setStartSong(Integer startSong) {
        this.startSong = startSong;
    }

    public Integer getFinishSong() {
        return finishSong;
    }

    public void setFinishSong(Integer finishSong) {
        this.finishSong = finishSong;
    }

    public Integer getLastTime() {
        return lastTime;
    }

    public void setLastTime(Integer lastTime) {
        this.lastTime = lastTime;
    }

    public Integer getServerTime() {
        return serverTime;
    }

    public void setServerTime(Integer serverTime) {
        this.serverTime = serverTime;
    }

    public Integer getListenAuthUsers() {
        return listenAuthUsers;
    }

    public void setListenAuthUsers(Integer listenAuthUsers) {
        this.listenAuthUsers = listenAuthUsers;
    }

    public Integer getListenNoAuthUsers() {
        return listenNoAuthUsers;
    }

    public void setListenNoAuthUsers(Integer listenNoAuthUsers) {
        this.listenNoAuthUsers = listenNoAuthUsers;
    }

    /**
     * Returns the stored total, or null when the key is absent. It is never recomputed from the
     * two other counts.
     */
    public Integer getListenAllUsers() {
        return listenAllUsers;
    }

    public void setListenAllUsers(Integer listenAllUsers) {
        this.listenAllUsers = listenAllUsers;
    }

}
