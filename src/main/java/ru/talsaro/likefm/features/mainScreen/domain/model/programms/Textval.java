/*
 * Works like Stringval but maps only the keys "1", "2" and "4". A "3" or "5" key in the JSON has
 * no field here and is dropped while parsing.
 */
package ru.talsaro.likefm.features.mainScreen.domain.model.programms;

import com.google.gson.annotations.SerializedName;

public class Textval {

    @SerializedName("1")
    private String one;
    @SerializedName("2")
    private String two;

    public String getOne() {
        return one;
    }

    public String getTwo() {
        return two;
    }

    public String getFour() {
        return four;
    }

    @SerializedName("4")
    private String four;

}
