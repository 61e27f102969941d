/*
 * Gson-mapped wrapper holding one ThematicalAdditionList under the key "thematicalAdditionList",
 * the same key PersDO uses for its field of that type.
 */
package ru.talsaro.likefm.core.Utils.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ThematicalAddition {

    @Expose
    @SerializedName("thematicalAdditionList")
    private ThematicalAdditionList thematicalAdditionList;

    public ThematicalAddition() {
    }

    public ThematicalAdditionList getThematicalAdditionList() {
        return thematicalAdditionList;
    }

    public void setThematicalAdditionList(ThematicalAdditionList thematicalAdditionList) {
        this.thematicalAdditionList = thematicalAdditionList;
    }
}
