/*
 * Wraps the sponsor response. It extends BaseResponce and parses "result" into a ResultSponsor.
 */
package ru.talsaro.likefm.features.mainScreen.domain.model.sponsor;

import ru.talsaro.likefm.features.mainScreen.domain.model.BaseResponce;

public class SponsorManager extends BaseResponce {
    private ResultSponsor result;

    public ResultSponsor getResult() {
        return result;
    }
}
