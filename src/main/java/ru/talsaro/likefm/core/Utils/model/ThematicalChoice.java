/*
 * Gson-mapped channel choice kept in PersDO: a channel id and a channel position. Both are boxed
 * Integers, so a missing key stays null rather than 0 and must be checked before unboxing.
 */
package ru.talsaro.likefm.core.Utils.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ThematicalChoice {
    @Expose
    @SerializedName("idChannel")
    private Integer idChannel;

    @Expose
    @SerializedName("posChannel")
    private Integer posChannel;

    public ThematicalChoice() {
    }

    public Integer getIdChannel() {
        return idChannel;
    }

    public void setIdChannel(Integer idChannel) {
        this.idChannel = idChannel;
    }

    public Integer getPosChannel() {
        return posChannel;
    }

    public void setPosChannel(Integer posChannel) {
        this.posChannel = posChannel;
    }


}
