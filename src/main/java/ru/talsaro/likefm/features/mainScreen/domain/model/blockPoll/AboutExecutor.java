/*
 * Performer details nested inside About under the key AboutExecutor: identity, name fields,
 * country as both a number and a string, birth and death dates in raw and string forms, biography
 * and several flags. Gson fills the fields through their @SerializedName keys, and the setters
 * change only this in-memory object. Several values that read like flags are boxed Integers or
 * Booleans, so a missing key yields null.
 */
package ru.talsaro.likefm.features.mainScreen.domain.model.blockPoll;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AboutExecutor {

    @SerializedName("uid")
    @Expose
    private Integer uid;
    @SerializedName("isgroup")
    @Expose
    private Integer isgroup;
    /**
     * As in About, the name comes from the key track, not title.
     */
    @SerializedName("track")
    @Expose
    private String title;
    @SerializedName("sym")
    @Expose
    private Integer sym;
    /**
     * pseudonymUse and pseudonymTitle are independent fields. Nothing here uses pseudonymUse to
     * choose between title and pseudonymTitle, so the caller has to make that choice.
     */
    @SerializedName("pseudonym_use")
    @Expose
    private Integer pseudonymUse;
    @SerializedName("pseudonym_title")
    @Expose
    private String pseudonymTitle;
    /**
     * country is a number, while stringCountry holds a text form; the two are parsed separately
     * and never checked against each other.
     */
    @SerializedName("country")
    @Expose
    private Integer country;
    @SerializedName("discogs")
    @Expose
    private String discogs;
    /**
     * dateBirth and dateDeath are kept as raw strings with no parsing, next to dateBirthString and
     * dateDeathString further down, so any format handling belongs to the code that reads them.
     */
    @SerializedName("dateBirth")
    @Expose
    private String dateBirth;
    @SerializedName("dateDeath")
    @Expose
    private String dateDeath;
    @SerializedName("biography")
    @Expose
    private String biography;
    /**
     * moder is a String here but an Integer in About, so the same key name is read with different
     * types in the two classes.
     */
    @SerializedName("moder")
    @Expose
    private String moder;
    /**
     * autonym is a List<Object> that stays null when its key is absent, and its elements are
     * Gson's generic values.
     */
    @SerializedName("autonym")
    @Expose
    private List<Object> autonym = null;
    /**
     * containExecutors is a Boolean here, while About reads a list under the same key, so a JSON
     * array in this position makes parsing fail.
     */
    @SerializedName("containExecutors")
    @Expose
    private Boolean containExecutors;
    @SerializedName("dateBirthString")
    @Expose
    private String dateBirthString;
    @SerializedName("dateDeathString")
    @Expose
    private String dateDeathString;
    @SerializedName("inGroups")
    @Expose
    private Boolean inGroups;
    @SerializedName("sites")
    @Expose
    private Boolean sites;
    @SerializedName("string_country")
    @Expose
    private String stringCountry;

    public Integer getUid() {
        return uid;
    }

    public void setUid(Integer uid) {
        this.uid = uid;
    }

    public Integer getIsgroup() {
        return isgroup;
    }

    public void setIsgroup(Integer isgroup) {
        this.isgroup = isgroup;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getSym() {
        return sym;
    }

    public void setSym(Integer sym) {
        this.sym = sym;
    }

    public Integer getPseudonymUse() {
        return pseudonymUse;
    }

    public void setPseudonymUse(Integer pseudonymUse) {
        this.pseudonymUse = pseudonymUse;
    }

    public String getPseudonymTitle() {
        return pseudonymTitle;
    }

    public void setPseudonymTitle(String pseudonymTitle) {
        this.pseudonymTitle = pseudonymTitle;
    }

    public Integer getCountry() {
        return country;
    }

    public void setCountry(Integer country) {
        this.country = country;
    }

    public String getDiscogs() {
        return discogs;
    }

    public void setDiscogs(String discogs) {
        this.discogs = discogs;
    }

    public String getDateBirth() {
        return dateBirth;
    }

    public void setDateBirth(String dateBirth) {
        this.dateBirth = dateBirth;
    }

    public String getDateDeath() {
        return dateDeath;
    }

    public void setDateDeath(String dateDeath) {
        this.dateDeath = dateDeath;
    }

    public String getBiography() {
        return biography;
    }

    public void setBiography(String biography) {
        this.biography = biography;
    }

    public String getModer() {
        return moder;
    }

    public void setModer(String moder) {
        this.moder = moder;
    }

    public String getStringCountry() {
        return stringCountry;
    }

    public void setStringCountry(String stringCountry) {
        this.stringCountry = stringCountry;
    }

    public List<Object> getAutonym() {
        return autonym;
    }

    public void setAutonym(List<Object> autonym) {
        this.autonym = autonym;
    }

    public Boolean getContainExecutors() {
        return containExecutors;
    }

    public void setContainExecutors(Boolean containExecutors) {
        this.containExecutors = containExecutors;
    }

    public String getDateBirthString() {
        return dateBirthString;
    }

    public void setDateBirthString(String dateBirthString) {
        this.dateBirthString = dateBirthString;
    }

    public String getDateDeathString() {
        return dateDeathString;
    }

    public void setDateDeathString(String dateDeathString) {
        this.dateDeathString = dateDeathString;
    }

    public Boolean getInGroups() {
        return inGroups;
    }

    public void setInGroups(Boolean inGroups) {
        this.inGroups = inGroups;
    }

    public Boolean getSites() {
        return sites;
    }

    public void setSites(Boolean sites) {
        this.sites = sites;
    }

}
