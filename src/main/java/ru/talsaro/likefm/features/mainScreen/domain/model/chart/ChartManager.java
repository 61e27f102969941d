/*
 * A chart response made of the BaseResponce fields plus a ChartList read from the JSON key
 * "result".
 */
package ru.talsaro.likefm.features.mainScreen.domain.model.chart;

import ru.talsaro.likefm.features.mainScreen.domain.model.BaseResponce;

public class ChartManager extends BaseResponce {

    private ChartList result;

    public ChartList getResult() {
        return result;
    }
}
