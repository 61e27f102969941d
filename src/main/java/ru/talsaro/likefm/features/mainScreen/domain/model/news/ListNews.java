/*
 * A news page: list is kept as an untyped Object and allCount as a raw string.
 */
package ru.talsaro.likefm.features.mainScreen.domain.model.news;

public class ListNews {
    public Object list;
    public String allCount;
}
