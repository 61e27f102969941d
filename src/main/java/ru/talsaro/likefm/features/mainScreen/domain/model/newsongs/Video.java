/*
 * Holds two Boolean flags, clip and youtube, read by Gson. Each is null when its key is absent, so
 * unboxing them without a check throws NullPointerException.
 */
package ru.talsaro.likefm.features.mainScreen.domain.model.newsongs;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Video {

    @SerializedName("clip")
    @Expose
    private Boolean clip;
    @SerializedName("youtube")
    @Expose
    private Boolean youtube;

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
