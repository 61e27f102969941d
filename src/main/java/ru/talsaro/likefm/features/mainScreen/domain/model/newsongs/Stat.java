/*
 * Holds a set of integer figures read by Gson, covering song start and finish, last and server
 * time, and listener counts, each with a plain getter and setter. Nothing relates the values to
 * one another here.
 */
package ru.talsaro.likefm.features.mainScreen.domain.model.newsongs;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Stat {

    /**
     * Every field in this class is an Integer. A JSON number beyond int range or with a fraction
     * makes Gson throw JsonSyntaxException, and a missing key leaves null.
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
    /**
     * Read from its own key rather than computed, so it is not guaranteed to equal listenAuthUsers
     * plus listenNoAuthUsers.
     */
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

    public Integer getListenAllUsers() {
        return listenAllUsers;
    }

    public void setListenAllUsers(Integer listenAllUsers) {
        this.listenAllUsers = listenAllUsers;
    }

}
