/*
 * Wraps the novelties response. It extends BaseResponce and parses the "result" object into a
 * NoveltiesList.
 */
package ru.talsaro.likefm.features.mainScreen.domain.model.novelties;

import ru.talsaro.likefm.features.mainScreen.domain.model.BaseResponce;

public class NoveltiesManager extends BaseResponce {
    private NoveltiesList result;

    public NoveltiesList getResult() {
        return result;
    }
}
