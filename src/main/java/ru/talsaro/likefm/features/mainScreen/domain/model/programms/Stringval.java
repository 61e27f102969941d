/*
 * Maps string values under the numeric JSON keys "1" to "5" onto five fields, read through getOne
 * to getFive. A key absent from the JSON leaves its getter returning null. ItemSponsor reuses this
 * type, so changing a key mapping affects both programmes and sponsors.
 */
package ru.talsaro.likefm.features.mainScreen.domain.model.programms;

import com.google.gson.annotations.SerializedName;

public class Stringval {
    @SerializedName("1")
    private String one;
    @SerializedName("2")
    private String two;
    @SerializedName("3")
    private String tree;
    @SerializedName("4")
    private String four;
    @SerializedName("5")
    private String five;

    public String getOne() {
        return one;
    }

    public String getTwo() {
        return two;
    }

    public String getTree() {
        return tree;
    }

    public String getFour() {
        return four;
    }

    public String getFive() {
        return five;
    }

}
