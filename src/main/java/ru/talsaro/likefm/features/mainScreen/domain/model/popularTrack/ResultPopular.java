/*
 * Holds one popular-track entry. Like NoveltiesItem, it keeps only the "short" object, which
 * @SerializedName maps onto the shorting field.
 */
package ru.talsaro.likefm.features.mainScreen.domain.model.popularTrack;

import com.google.gson.annotations.SerializedName;

import ru.talsaro.likefm.features.mainScreen.domain.model.title.Short;

public class ResultPopular {

    @SerializedName("short")
    private Short shorting;

    public Short getShorting() {
        return shorting;
    }
}
