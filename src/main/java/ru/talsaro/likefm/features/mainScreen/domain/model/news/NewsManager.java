package ru.talsaro.likefm.features.mainScreen.domain.model.news;

import com.google.gson.annotations.SerializedName;

import ru.talsaro.likefm.features.mainScreen.domain.model.BaseResponce;

/**
 * A news response: the BaseResponce fields plus the ListNews page read from the "result" key.
 */
public class NewsManager extends BaseResponce {

    @SerializedName("result")
    public ListNews result;
}
