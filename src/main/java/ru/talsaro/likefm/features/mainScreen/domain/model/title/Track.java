/*
 * Groups one track's short description, poll data and timing; TrackManager carries it as its
 * result.
 */
package ru.talsaro.likefm.features.mainScreen.domain.model.title;

import com.google.gson.annotations.SerializedName;

public class Track {
    /**
     * The JSON key "short" is a Java keyword, so the field takes another name and this annotation
     * maps it.
     */
    @SerializedName("short")
    private Short shorting;

    public Short getShorting() {
        return shorting;
    }

    public Object getPoll() {
        return poll;
    }

    public Stat getStat() {
        return stat;
    }

    private Object poll;
    private Stat stat;
}
