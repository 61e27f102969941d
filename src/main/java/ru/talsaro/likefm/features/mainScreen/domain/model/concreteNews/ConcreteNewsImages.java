/*
 * One image record of a news article. The field names match the JSON keys directly, news_id
 * included, and every value is held as a string.
 */
package ru.talsaro.likefm.features.mainScreen.domain.model.concreteNews;

public class ConcreteNewsImages {

    private String id;
    private String news_id;
    private String y;
    private String path;

    public String getId() {
        return id;
    }

    public String getNews_id() {
        return news_id;
    }

    public String getPath() {
        return path;
    }
}
