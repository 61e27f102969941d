/*
 * Holds one sponsor entry. It reuses PicturesAction for its pictures and Stringval for its
 * numbered string values, each matched by field name.
 */
package ru.talsaro.likefm.features.mainScreen.domain.model.sponsor;

import ru.talsaro.likefm.features.mainScreen.domain.model.actions.PicturesAction;
import ru.talsaro.likefm.features.mainScreen.domain.model.programms.Stringval;

public class ItemSponsor {
    private PicturesAction pictures;
    private Stringval stringval;

    public PicturesAction getPictures() {
        return pictures;
    }

    public Stringval getStringval() {
        return stringval;
    }

}
