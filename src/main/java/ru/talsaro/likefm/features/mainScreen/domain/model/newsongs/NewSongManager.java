package ru.talsaro.likefm.features.mainScreen.domain.model.newsongs;

import ru.talsaro.likefm.features.mainScreen.domain.model.BaseResponce;

/**
 * Wraps a list of tracks (novelties, chart) nested under result.list.
 */
public class NewSongManager extends BaseResponce {

    private Result result;

    public Result getResult() {
        return result;
    }
}
