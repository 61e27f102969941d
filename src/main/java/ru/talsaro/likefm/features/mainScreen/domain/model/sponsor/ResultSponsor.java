/*
 * Holds one sponsor page: the array under the "list" key, returned by getListSponsor.
 */
package ru.talsaro.likefm.features.mainScreen.domain.model.sponsor;

import java.util.ArrayList;

public class ResultSponsor {
    private ArrayList<ItemSponsor> list;

    public ArrayList<ItemSponsor> getListSponsor() {
        return list;
    }
}
