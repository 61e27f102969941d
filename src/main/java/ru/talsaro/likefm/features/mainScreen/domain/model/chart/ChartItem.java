/*
 * An entry of a chart list as read from JSON by Gson. Only the object under the JSON key "short"
 * has a getter, as a ShortChart.
 */
package ru.talsaro.likefm.features.mainScreen.domain.model.chart;

import com.google.gson.annotations.SerializedName;

public class ChartItem {

    private String changePosition;
    private String position;
    private String last_position;

    /**
     * "short" is a Java keyword, so the field takes another name and this annotation binds it to
     * that JSON key.
     */
    @SerializedName("short")
    private ShortChart shorting;

    public ShortChart getShorting() {
        return shorting;
    }
}
