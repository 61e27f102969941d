/*
 * One entry of an action list that groups a PicturesAction, a StringvalAction and a Textval from
 * the programms package; each stays null when its key is missing from the JSON.
 */
package ru.talsaro.likefm.features.mainScreen.domain.model.actions;

import ru.talsaro.likefm.features.mainScreen.domain.model.programms.Textval;

public class Action {

    private PicturesAction pictures;
    private StringvalAction stringval;
    private Textval textval;

    public StringvalAction getStringval() {
        return stringval;
    }

    public Textval getTextval() {
        return textval;
    }

    public PicturesAction getPictures() {
        return pictures;
    }
}
