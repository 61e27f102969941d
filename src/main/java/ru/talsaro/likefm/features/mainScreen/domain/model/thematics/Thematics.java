/*
 * Holds one thematics record read from snake_case JSON. @SerializedName binds keys like "rus_name"
 * to camelCase fields, and each mapped field also carries @Expose. Getters and setters let code
 * read and replace values after parsing. Two extra public fields, quality and format, carry
 * neither annotation.
 */
package ru.talsaro.likefm.features.mainScreen.domain.model.thematics;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Thematics {
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("npp")
    @Expose
    private Integer npp;
    @SerializedName("rus_name")
    @Expose
    private String rusName;
    @SerializedName("eng_name")
    @Expose
    private String engName;
    @SerializedName("group_id")
    @Expose
    private Integer groupId;
    @SerializedName("editor")
    @Expose
    private String editor;
    @SerializedName("uideditor")
    @Expose
    private Integer uideditor;
    @SerializedName("photo_editor")
    @Expose
    private String photoEditor;
    @SerializedName("logo")
    @Expose
    private String logo;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("full_description")
    @Expose
    private String fullDescription;
    @SerializedName("aac_format")
    @Expose
    private Integer aacFormat;
    @SerializedName("sourcetracks")
    @Expose
    private Integer sourcetracks;
    @SerializedName("broadcast")
    @Expose
    private Integer broadcast;
    @SerializedName("accessgettitles")
    @Expose
    private Integer accessgettitles;
    public int quality;
    public String format;

    public Integer getId() {
        return id;
    }

    /**
     * Setters store the value without checks. Every boxed and String field accepts null.
     */
    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getNpp() {
        return npp;
    }

    public void setNpp(Integer npp) {
        this.npp = npp;
    }

    public String getRusName() {
        return rusName;
    }

    public void setRusName(String rusName) {
        this.rusName = rusName;
    }

    public String getEngName() {
        return engName;
    }

    public void setEngName(String engName) {
        this.engName = engName;
    }

    public Integer getGroupId() {
        return groupId;
    }

    public void setGroupId(Integer groupId) {
        this.groupId = groupId;
    }

    public String getEditor() {
        return editor;
    }

    public void setEditor(String editor) {
        this.editor = editor;
    }

    public Integer getUideditor() {
        return uideditor;
    }

    public void setUideditor(Integer uideditor) {
        this.uideditor = uideditor;
    }

    public String getPhotoEditor() {
        return photoEditor;
    }

    public void setPhotoEditor(String photoEditor) {
        this.photoEditor = photoEditor;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFullDescription() {
        return fullDescription;
    }

    public void setFullDescription(String fullDescription) {
        this.fullDescription = fullDescription;
    }

    /**
     * Returns the raw Integer parsed from "aac_format", or null when the key was missing. Callers
     * unboxing it need a null check first.
     */
    public Integer getAacFormat() {
        return aacFormat;
    }

    public void setAacFormat(Integer aacFormat) {
        this.aacFormat = aacFormat;
    }

    public Integer getSourcetracks() {
        return sourcetracks;
    }

    public void setSourcetracks(Integer sourcetracks) {
        this.sourcetracks = sourcetracks;
    }

    public Integer getBroadcast() {
        return broadcast;
    }

    public void setBroadcast(Integer broadcast) {
        this.broadcast = broadcast;
    }

    /**
     * Returns the Integer parsed from "accessgettitles", whose key matches the field name. It is
     * null when the key was absent or null.
     */
    public Integer getAccessgettitles() {
        return accessgettitles;
    }

    public void setAccessgettitles(Integer accessgettitles) {
        this.accessgettitles = accessgettitles;
    }
}
