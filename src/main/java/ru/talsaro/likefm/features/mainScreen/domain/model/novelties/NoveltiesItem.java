/*
 * Holds one novelty entry. Its only data is the object under the JSON key "short", which
 * @SerializedName maps onto shorting and getShorting returns.
 */
package ru.talsaro.likefm.features.mainScreen.domain.model.novelties;

import com.google.gson.annotations.SerializedName;

import ru.talsaro.likefm.features.mainScreen.domain.model.title.Short;

public class NoveltiesItem {
    @SerializedName("short")
    private Short shorting;

    public Short getShorting() {
        return shorting;
    }
}
