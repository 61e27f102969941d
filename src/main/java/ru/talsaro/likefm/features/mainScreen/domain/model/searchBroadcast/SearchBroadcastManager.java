/*
 * Types "result" as Object, so Gson fills it with its generic map, list or primitive form. Callers
 * must check and convert that value themselves.
 */
package ru.talsaro.likefm.features.mainScreen.domain.model.searchBroadcast;

import ru.talsaro.likefm.features.mainScreen.domain.model.BaseResponce;

public class SearchBroadcastManager extends BaseResponce {
    private Object result;

    public Object getResult() {
        return result;
    }

}
