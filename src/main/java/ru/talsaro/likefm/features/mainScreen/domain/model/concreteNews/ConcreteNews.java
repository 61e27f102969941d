/*
 * A single news article, carried as the result of ConcreteNewsManager. Gson fills its private
 * fields by name, and the class exposes them read-only.
 */
package ru.talsaro.likefm.features.mainScreen.domain.model.concreteNews;

public class ConcreteNews {

    /**
     * As a primitive, id is 0 when the key is missing.
     */
    private int id;
    private String title;
    private String text;
    private String announcement;
    private String pubDateString;
    private String pubTime;
    /**
     * Left untyped, so Gson produces a generic map or list that callers must cast.
     */
    private Object images;

    public int getId() {
        return id;
    }


    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getAnnouncement() {
        return announcement;
    }

    public String getPubDateString() {
        return pubDateString;
    }

    public String getPubTime() {
        return pubTime;
    }

    public Object getImages() {
        return images;
    }
}
