package ru.talsaro.likefm.features.mainScreen.domain.model.thematics;

import java.util.List;

import ru.talsaro.likefm.features.mainScreen.domain.model.BaseResponce;

/**
 * The channel list: result is a bare array of Thematics.
 */
public class ThematicManager extends BaseResponce {

    private List<Thematics> result;

    public List<Thematics> getResult() {
        return result;
    }

    public void setResult(List<Thematics> result) {
        this.result = result;
    }
}
