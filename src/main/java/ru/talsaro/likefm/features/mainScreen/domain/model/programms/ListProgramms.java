/*
 * Holds one page of programmes: a list of Programm entries and a total count carried as a String,
 * not a number.
 */
package ru.talsaro.likefm.features.mainScreen.domain.model.programms;

import java.util.ArrayList;

public class ListProgramms {
    public String getAllCount() {
        return allCount;
    }

    private String allCount;
    private ArrayList<Programm> list;

    public ArrayList<Programm> getList() {
        return list;
    }
}
