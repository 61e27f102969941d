/*
 * A flat summary of one chart track, filled from the "short" object of a ChartItem. Every field is
 * read-only here: it has a getter and no setter.
 */
package ru.talsaro.likefm.features.mainScreen.domain.model.chart;

public class ShortChart {

    private String title;
    /**
     * Typed as Object, so Gson stores whatever JSON shape arrives, whether a map, list, string,
     * number or boolean. Callers must check its runtime type before using it.
     */
    private Object cover;
    private String titleTrack;
    private String titleExecutorFull;
    private String sample;
    private String mdbExecutorModer;
    private String titleExecutor;
    private String duration;
    private String uidTrack;

    public ShortChart() {
    }


    public String getTitleExecutor() {
        return titleExecutor;
    }

    public String getUidTrack() {
        return uidTrack;
    }

    public String getMdbExecutorModer() {
        return mdbExecutorModer;
    }

    public String getDuration() {
        return duration;
    }

    public String getTitle() {
        return title;
    }

    public Object getCover() {
        return cover;
    }

    public String getTitleTrack() {
        return titleTrack;
    }

    public String getSample() {
        return sample;
    }

    public String getTitleExecutorFull() {
        return titleExecutorFull;
    }
}
