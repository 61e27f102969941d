package ru.talsaro.likefm.features.mainScreen.domain.model.videoStreaming;

import com.google.gson.JsonElement;

import ru.talsaro.likefm.features.mainScreen.domain.model.BaseResponce;

/**
 * The station's "about" answer; its result is kept as parsed JSON.
 */
public class VideoStreamManager extends BaseResponce {

    private JsonElement result;

    public JsonElement getResult() {
        return result;
    }
}
