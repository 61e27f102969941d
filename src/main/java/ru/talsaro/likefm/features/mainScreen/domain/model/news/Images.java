/*
 * Reads only the entry under key "0" of an images object keyed by index. Gson skips any other
 * keys, so later images are dropped.
 */
package ru.talsaro.likefm.features.mainScreen.domain.model.news;

import com.google.gson.annotations.SerializedName;

import ru.talsaro.likefm.features.mainScreen.domain.model.concreteNews.ConcreteNewsImages;

public class Images {
    @SerializedName("0")
    public ConcreteNewsImages one;

    public Images() {

    }

    public ConcreteNewsImages getOne() {
        return one;
    }

}
