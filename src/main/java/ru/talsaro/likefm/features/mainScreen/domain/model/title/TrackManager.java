/*
 * Wraps a BaseResponce whose result holds the current Track.
 */
package ru.talsaro.likefm.features.mainScreen.domain.model.title;

import ru.talsaro.likefm.features.mainScreen.domain.model.BaseResponce;

public class TrackManager extends BaseResponce {
    /**
     * The stored value is a Track, but callers get Object and must cast to reach it.
     */
    public Object getResult() {
        return result;
    }

    private Track result;
}
