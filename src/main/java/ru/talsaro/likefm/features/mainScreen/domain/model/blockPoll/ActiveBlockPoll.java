/*
 * Gson model of the active block poll reply: the top-level result object nests the block and its
 * list of tracks. The getters return the parsed objects themselves.
 */
package ru.talsaro.likefm.features.mainScreen.domain.model.blockPoll;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.talsaro.likefm.features.mainScreen.domain.model.BaseResponce;

/**
 * The active block poll: the block with its times and the tracks voted on.
 */
public class ActiveBlockPoll extends BaseResponce {

    @SerializedName("result")
    @Expose
    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {
        @SerializedName("blockPoll")
        @Expose
        private BlockPoll blockPoll;
        @SerializedName("tracks")
        @Expose
        private List<Track> tracks = null;

        public BlockPoll getBlockPoll() {
            return blockPoll;
        }

        public List<Track> getTracks() {
            return tracks;
        }
    }
}
