/*
 * A minimal track reference that holds only a uid string.
 */
package ru.talsaro.likefm.features.mainScreen.domain.model.history;

public class About {

    private String uid;

    public String getUid() {
        return uid;
    }
}
