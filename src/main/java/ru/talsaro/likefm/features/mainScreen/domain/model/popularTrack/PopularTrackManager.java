/*
 * Wraps the popular-tracks response. It extends BaseResponce and expects "result" to be a JSON
 * array, parsing each element into a ResultPopular. getResultPopular returns null when the key is
 * absent.
 */
package ru.talsaro.likefm.features.mainScreen.domain.model.popularTrack;

import java.util.ArrayList;

import ru.talsaro.likefm.features.mainScreen.domain.model.BaseResponce;

public class PopularTrackManager extends BaseResponce {
    private ArrayList<ResultPopular> result;

    public ArrayList<ResultPopular> getResultPopular() {
        return result;
    }
}
