/*
 * Holds one programme entry made of three sub-objects: stringval, textval and pictures. Each is
 * matched by its field name under Gson's default naming and is null when absent.
 */
package ru.talsaro.likefm.features.mainScreen.domain.model.programms;

public class Programm {
    public Stringval getStringval() {
        return stringval;
    }

    private Stringval stringval;

    public Textval getTextval() {
        return textval;
    }

    private Textval textval;

    public PicturesProgramm getPictures() {
        return pictures;
    }

    private PicturesProgramm pictures;
}
