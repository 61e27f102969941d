/*
 * Holds one page of novelties: the NoveltiesItem list plus a total count kept as a String, not a
 * number. Either getter returns null when its key is missing from the JSON.
 */
package ru.talsaro.likefm.features.mainScreen.domain.model.novelties;

import java.util.ArrayList;

public class NoveltiesList {
    private String allCount;
    private ArrayList<NoveltiesItem> list;

    public ArrayList<NoveltiesItem> getList() {
        return list;
    }

    public String getAllCount() {
        return allCount;
    }
}
