/*
 * Holder whose theme list Gson fills from the key "theme".
 */
package ru.talsaro.likefm.core.Utils.model;

import java.util.ArrayList;

public class ThematicalAdditionList {

    public ArrayList<Theme> theme;
}
