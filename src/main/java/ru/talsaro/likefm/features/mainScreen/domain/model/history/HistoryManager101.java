/*
 * A history response where result is the bare JSON array of History entries, with no count
 * wrapper.
 */
package ru.talsaro.likefm.features.mainScreen.domain.model.history;

import java.util.ArrayList;

import ru.talsaro.likefm.features.mainScreen.domain.model.BaseResponce;

public class HistoryManager101 extends BaseResponce {

    private ArrayList<History> result;

    public ArrayList<History> getResult() {
        return result;
    }
}
