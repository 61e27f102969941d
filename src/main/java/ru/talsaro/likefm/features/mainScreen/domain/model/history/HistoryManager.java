/*
 * A history response whose result wraps the entry list and its count inside a HistoryList.
 */
package ru.talsaro.likefm.features.mainScreen.domain.model.history;

import ru.talsaro.likefm.features.mainScreen.domain.model.BaseResponce;

public class HistoryManager extends BaseResponce {

    private HistoryList result;

    public HistoryList getResult() {
        return result;
    }
}
