/*
 * Wraps a song list response: a total count and the entries from the "list" key, both null when
 * absent.
 */
package ru.talsaro.likefm.features.mainScreen.domain.model.newsongs;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Result {
    @SerializedName("allCount")
    @Expose
    private Integer allCount;
    /**
     * The initializer runs in the no-arg constructor, so the getter returns null, not an empty
     * list, if "list" is missing.
     */
    @SerializedName("list")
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
