/*
 * Holds the image addresses for a track cover; the one-argument constructor is used to wrap a
 * single cover string.
 */
package ru.talsaro.likefm.features.mainScreen.domain.model.title;

public class Cover {
    private String uid;

    public String getUid() {
        return uid;
    }

    public String getCover400() {
        return cover400;
    }

    private String cover400;

    public String getCover150() {
        return cover150;
    }

    private String cover150;

    public Cover(){};
    /**
     * Fills only cover150, so uid and cover400 stay null on covers built here.
     */
    public Cover(String cover){
        cover150 = cover;
    }
}
