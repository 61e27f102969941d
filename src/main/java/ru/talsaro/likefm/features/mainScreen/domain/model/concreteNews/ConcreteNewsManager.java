/*
 * A response for one article: the BaseResponce fields plus a single ConcreteNews under result,
 * which is null if the key is absent.
 */
package ru.talsaro.likefm.features.mainScreen.domain.model.concreteNews;

import ru.talsaro.likefm.features.mainScreen.domain.model.BaseResponce;

public class ConcreteNewsManager extends BaseResponce {

    private ConcreteNews result;

    public ConcreteNews getResult() {
        return result;
    }
}
