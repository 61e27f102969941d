/*
 * Holds the short description of the track now playing (artist, title, sample and cover), reached
 * from Track under the JSON key "short". Its getters only read back stored values.
 */
package ru.talsaro.likefm.features.mainScreen.domain.model.title;

public class Short {
    private String titleExecutorFull;
    private String mdbUidTrack;

    public String getTitleExecutorFull() {
        return titleExecutorFull;
    }

    public String getMdbUidTrack() {
        return mdbUidTrack;
    }

    private String titleExecutor;

    public String getTitleExecutor() {
        return titleExecutor;
    }

    public Object getiTunes() {
        return iTunes;
    }

    private Object iTunes;

    public String getTitle() {
        return title;
    }

    private String title;

    public String getTitleTrack() {
        return titleTrack;
    }

    private String titleTrack;

    public String getSample() {
        return sample;
    }

    private String sample;

    public Object getCover() {
        return cover;
    }

    private Object cover;

    /**
     * Sets only titleExecutorFull, titleTrack, sample and maybe cover; title, titleExecutor,
     * mdbUidTrack and iTunes stay null on objects built here.
     */
    public Short(String titleExecutorFull, String titleTrack, String cover,String sample){
        this.titleExecutorFull = titleExecutorFull;
        this.titleTrack = titleTrack;
        this.sample = sample;
        // The literal "NoCover" is treated like a missing cover, so getCover returns null for
        // both; otherwise it returns a Cover holding the string as cover150.
        if (cover != null && !"NoCover".equals(cover))
            this.cover = new Cover(cover);
    }
}
