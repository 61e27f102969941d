/*
 * A news item with public fields that can be passed whole through Java serialization. Gson maps
 * each field by the key named in its @SerializedName.
 */
package ru.talsaro.likefm.features.mainScreen.domain.model.news;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class News implements Serializable {

    private static final long serialVersionUID = 1L;
    @SerializedName("id")
    public String id;
    /**
     * The JSON key "track", not "title", fills this field.
     */
    @SerializedName("track")
    public String title;
    @SerializedName("text")
    public String text;
    @SerializedName("announcement")
    public String announcement;
    @SerializedName("keywords")
    public String keywords;
    @SerializedName("rubricTitle")
    public String rubricTitle;
    @SerializedName("pubTime")
    public String pubTime;
    @SerializedName("pubDateString")
    public String pubDateString;
    @SerializedName("linkToSite")
    public String linkToSite;
    /**
     * images, video and audio stay untyped Object, so Gson fills them with maps, lists or
     * primitives and readers must cast.
     */
    @SerializedName("images")
    public Object images;
    @SerializedName("video")
    public Object video;
    @SerializedName("audio")
    public Object audio;
}
