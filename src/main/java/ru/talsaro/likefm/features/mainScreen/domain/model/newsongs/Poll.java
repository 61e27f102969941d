/*
 * Holds poll figures for one track as Gson reads them, each accessor plainly storing or returning
 * one field. The numeric fields are mixed in type: balSummaObject is an Integer while the other
 * bal values are kept as strings, so callers must parse those themselves.
 */
package ru.talsaro.likefm.features.mainScreen.domain.model.newsongs;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Poll {

    @SerializedName("uidPoll")
    @Expose
    private Integer uidPoll;
    @SerializedName("uidTrack")
    @Expose
    private Integer uidTrack;
    /**
     * The only bal value typed as Integer. A fractional or out-of-range JSON value here makes Gson
     * throw JsonSyntaxException for the response, and an absent key leaves null.
     */
    @SerializedName("balSummaObject")
    @Expose
    private Integer balSummaObject;
    /**
     * Kept as String, so any arithmetic needs parsing by the caller, which must also handle null
     * and text that is not a number.
     */
    @SerializedName("balSummaPoll")
    @Expose
    private String balSummaPoll;
    @SerializedName("balPercent")
    @Expose
    private String balPercent;
    @SerializedName("balPercentRound")
    @Expose
    private String balPercentRound;
    @SerializedName("balRoundThousand")
    @Expose
    private String balRoundThousand;

    public Integer getUidPoll() {
        return uidPoll;
    }

    public void setUidPoll(Integer uidPoll) {
        this.uidPoll = uidPoll;
    }

    public Integer getUidTrack() {
        return uidTrack;
    }

    public void setUidTrack(Integer uidTrack) {
        this.uidTrack = uidTrack;
    }

    public Integer getBalSummaObject() {
        return balSummaObject;
    }

    public void setBalSummaObject(Integer balSummaObject) {
        this.balSummaObject = balSummaObject;
    }

    public String getBalSummaPoll() {
        return balSummaPoll;
    }

    public void setBalSummaPoll(String balSummaPoll) {
        this.balSummaPoll = balSummaPoll;
    }

    public String getBalPercent() {
        return balPercent;
    }

    public void setBalPercent(String balPercent) {
        this.balPercent = balPercent;
    }

    public String getBalPercentRound() {
        return balPercentRound;
    }

    public void setBalPercentRound(String balPercentRound) {
        this.balPercentRound = balPercentRound;
    }

    public String getBalRoundThousand() {
        return balRoundThousand;
    }

    public void setBalRoundThousand(String balRoundThousand) {
        this.balRoundThousand = balRoundThousand;
    }

}
