/*
 * Holds one picture record: order, source and height. height is an int, so a missing or null
 * "height" key leaves it at 0 rather than null, while ord and src stay null.
 */
package ru.talsaro.likefm.features.mainScreen.domain.model.programms;

import com.google.gson.annotations.SerializedName;

public class PictureBean {
    @SerializedName("ord")
    private String ord;

    public String getOrd() {
        return ord;
    }

    public String getSrc() {
        return src;
    }

    public int getHeight() {
        return height;
    }

    @SerializedName("src")
    private String src;
    @SerializedName("height")
    private int height;
}
