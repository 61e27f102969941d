package ru.talsaro.likefm.core.Utils.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A liked track in pers.json. Equal by track uid, so the like list finds it.
 */
public class LikeDO {
    @Expose
    @SerializedName("uidTrack")
    private Long uidTrack;

    public LikeDO(Long uidTrack) {
        this.uidTrack = uidTrack;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LikeDO && java.util.Objects.equals(uidTrack, ((LikeDO) o).uidTrack);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(uidTrack);
    }
}
