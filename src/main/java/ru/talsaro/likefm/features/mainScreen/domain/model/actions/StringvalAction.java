package ru.talsaro.likefm.features.mainScreen.domain.model.actions;

import com.google.gson.annotations.SerializedName;

/**
 * Numbered string values of an action, keyed "1" to "5", as programms.Stringval.
 */
public class StringvalAction {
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
}
