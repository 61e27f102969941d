/*
 * Two nullable Boolean flags bound by Gson from the keys "youtube" and "clip". A missing key
 * leaves null, so unboxing to boolean without a check throws.
 */
package ru.talsaro.likefm.features.mainScreen.domain.model.blockPoll;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Video {

    @SerializedName("youtube")
    @Expose
    private Boolean youtube;
    @SerializedName("clip")
    @Expose
    private Boolean clip;

    public Boolean getYoutube() {
        return youtube;
    }

    public void setYoutube(Boolean youtube) {
        this.youtube = youtube;
    }

    public Boolean getClip() {
        return clip;
    }

    public void setClip(Boolean clip) {
        this.clip = clip;
    }

}
