/*
 * Same shape as Result, but the entries come from the JSON key "tracks" instead of "list".
 */
package ru.talsaro.likefm.features.mainScreen.domain.model.newsongs;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResultSearch {
    @SerializedName("allCount")
    @Expose
    private Integer allCount;
    /**
     * Null rather than empty when "tracks" is absent, since Gson leaves the initializer's null
     * untouched.
     */
    @SerializedName("tracks")
    @Expose
    private List<NewSongsTrack> newSongs = null;

    public Integer getAllCount() {
        return allCount;
    }

    public void setAllCount(Integer allCount) {
        this.allCount = allCount;
    }

    public List<NewSongsTrack> getNewSongs() {
        return newSongs;
    }

    public void setNewSongs(List<NewSongsTrack> newSongs) {
        this.newSongs = newSongs;
    }
}
