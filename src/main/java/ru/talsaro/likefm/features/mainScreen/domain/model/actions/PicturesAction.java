/*
 * Holds up to three pictures read from the JSON keys 1, 2 and 3 into PictureBean objects from the
 * programms package; a key missing from the input leaves its getter returning null.
 */
package ru.talsaro.likefm.features.mainScreen.domain.model.actions;

import com.google.gson.annotations.SerializedName;

import ru.talsaro.likefm.features.mainScreen.domain.model.programms.PictureBean;

public class PicturesAction {

    @SerializedName("1")
    private PictureBean one;
    @SerializedName("2")
    private PictureBean two;
    @SerializedName("3")
    private PictureBean tree;

    public PictureBean getOne() {
        return one;
    }

    public PictureBean getTwo() {
        return two;
    }

    public PictureBean getTree() {
        return tree;
    }
}
