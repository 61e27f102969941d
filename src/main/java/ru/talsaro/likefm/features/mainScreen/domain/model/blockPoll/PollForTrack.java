package ru.talsaro.likefm.features.mainScreen.domain.model.blockPoll;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer to a vote: status 1 when counted, and the server's text in result.
 */
public class PollForTrack {

    @SerializedName("status")
    @Expose
    private Integer status;
    @SerializedName("result")
    @Expose
    private String result;

    public Integer getStatus() {
        return status;
    }

    public String getResult() {
        return result;
    }
}
