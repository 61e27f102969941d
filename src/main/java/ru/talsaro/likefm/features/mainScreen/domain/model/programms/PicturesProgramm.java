/*
 * Maps a JSON object keyed "1", "2" and "3" onto three PictureBean fields, one per key. A missing
 * key leaves its getter returning null, and Gson drops any other key.
 */
package ru.talsaro.likefm.features.mainScreen.domain.model.programms;

import com.google.gson.annotations.SerializedName;

public class PicturesProgramm {

    @SerializedName("1")
    private PictureBean one;

    public PictureBean getOne() {
        return one;
    }

    public PictureBean getTwo() {
        return two;
    }

    public PictureBean getTree() {
        return tree;
    }

    @SerializedName("2")
    private PictureBean two;
    @SerializedName("3")
    private PictureBean tree;
}
