/*
 * Plain Gson-mapped theme record; fields map by name.
 */
package ru.talsaro.likefm.core.Utils.model;

public class Theme {
    public String format;
    public Integer id;
    public String name;
    public Integer quality;
}
