/*
 * A top-level record that ties together the Short summary, the Stat and the Poll for one track,
 * each bound by Gson from the keys "short", "stat" and "poll".
 */
package ru.talsaro.likefm.features.mainScreen.domain.model.blockPoll;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Track {

    @SerializedName("short")
    @Expose
    private Short _short;

    @SerializedName("stat")
    @Expose
    private Stat stat;

    @SerializedName("poll")
    @Expose
    private Poll poll;

    public Short getShort() {
        return _short;
    }

    public void setShort(Short _short) {
        this._short = _short;
    }

    public Stat getStat() {
        return stat;
    }

    public void setStat(Stat stat) {
        this.stat = stat;
    }

    public Poll getPoll() {
        return poll;
    }

    public void setPoll(Poll poll) {
        this.poll = poll;
    }

}
