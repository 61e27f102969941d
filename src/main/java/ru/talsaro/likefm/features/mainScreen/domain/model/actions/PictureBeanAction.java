/*
 * A picture entry with src and ord values, both read as strings from JSON keys of the same names.
 */
package ru.talsaro.likefm.features.mainScreen.domain.model.actions;

import com.google.gson.annotations.SerializedName;

public class PictureBeanAction {

    @SerializedName("src")
    private String src;
    @SerializedName("ord")
    private String ord;

    public String getOrd() {
        return ord;
    }

    public String getSrc() {
        return src;
    }
}
