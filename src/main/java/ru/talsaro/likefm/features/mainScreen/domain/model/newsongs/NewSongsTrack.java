/*
 * Represents one track entry in a song list, combining a ShortModel, a Poll, a WasBroadcast and a
 * time string, each filled by Gson from its JSON key.
 */
package ru.talsaro.likefm.features.mainScreen.domain.model.newsongs;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.talsaro.likefm.features.mainScreen.domain.model.history.WasBroadcast;

public class NewSongsTrack {

    @SerializedName("short")
    @Expose
    private ShortModel _short;
    @SerializedName("poll")
    @Expose
    private Poll poll;

    /**
     * Public with no accessor, so callers use the field directly; it is null when absent.
     */
    @SerializedName("lastTimeStringTime")
    @Expose
    public String lastTimeStringTime;

    @SerializedName("wasBroadcast")
    @Expose
    private WasBroadcast wasBroadcast;

    public WasBroadcast getWasBroadcast() {
        return wasBroadcast;
    }

    public void setWasBroadcast(WasBroadcast wasBroadcast) {
        this.wasBroadcast = wasBroadcast;
    }

    public ShortModel getShort() {
        return _short;
    }

    public void setShort(ShortModel _short) {
        this._short = _short;
    }

    public Poll getPoll() {
        return poll;
    }

    public void setPoll(Poll poll) {
        this.poll = poll;
    }
}
