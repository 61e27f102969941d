/*
 * Top-level actions response: it inherits status and errorCode from BaseResponce and adds the
 * ListActions read from the JSON key result.
 */
package ru.talsaro.likefm.features.mainScreen.domain.model.actions;

import com.google.gson.annotations.SerializedName;

import ru.talsaro.likefm.features.mainScreen.domain.model.BaseResponce;

public class ActionsManager extends BaseResponce {

    @SerializedName("result")
    private ListActions result;

    public ListActions getResult() {
        return result;
    }
}
