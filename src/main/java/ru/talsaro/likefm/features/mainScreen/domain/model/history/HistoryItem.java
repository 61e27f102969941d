/*
 * A history record that pairs an About, which holds only a track uid, with the Short and Stat
 * types from the title package. Gson fills all three from JSON; the Short comes from the reserved
 * key "short" through @SerializedName.
 */
package ru.talsaro.likefm.features.mainScreen.domain.model.history;

import com.google.gson.annotations.SerializedName;

import ru.talsaro.likefm.features.mainScreen.domain.model.title.Stat;

public class HistoryItem {

    private About about;
    @SerializedName("short")
    private ru.talsaro.likefm.features.mainScreen.domain.model.title.Short shorting;
    private Stat stat;

    public HistoryItem() {
    }

    public About getAbout() {
        return about;
    }

    public ru.talsaro.likefm.features.mainScreen.domain.model.title.Short getShorting() {
        return shorting;
    }

    public Stat getStat() {
        return stat;
    }
}
