/*
 * The artist details nested in About under the key "AboutExecutor", mapped by Gson with
 * @SerializedName. Every field has a plain getter and setter with no checks or copying. Numeric
 * values are boxed Integer and flags are Boolean, so absent keys read back as null.
 */
package ru.talsaro.likefm.features.mainScreen.domain.model.newsongs;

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
     * As in About, the JSON key "track" fills title.
     */
    @SerializedName("track")
    @Expose
    private String title;
    @SerializedName("sym")
    @Expose
    private Integer sym;
    @SerializedName("pseudonym_use")
    @Expose
    private Integer pseudonymUse;
    @SerializedName("pseudonym_title")
    @Expose
    private String pseudonymTitle;
    /**
     * country is a number here, while string_country lands in the untyped stringCountry below.
     * Nothing links the two.
     */
    @SerializedName("country")
    @Expose
    private Integer country;
    @SerializedName("discogs")
    @Expose
    private String discogs;
    /**
     * Dates are kept as raw strings, both dateBirth and dateBirthString, with no parsing. Any date
     * handling happens outside this class.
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
     * moder is a String here but an Integer in About, so the same key needs a different Java type
     * depending on where it appears.
     */
    @SerializedName("moder")
    @Expose
    private String moder;
    /**
     * Explicitly null, like the default. It stays null when the key is absent, so callers must
     * null-check before iterating.
     */
    @SerializedName("autonym")
    @Expose
    private List<Object> autonym = null;
    /**
     * Untyped Object, so Gson stores a string, map or other generic value, and readers must check
     * its type.
     */
    @SerializedName("string_country")
    @Expose
    private Object stringCountry;
    @SerializedName("containExecutors")
    @Expose
    private Boolean containExecutors;
    @SerializedName("dateBirthString")
    @Expose
    private String dateBirthString;
    @SerializedName("dateDeathString")
    @Expose
    private String dateDeathString;
    /**
     * Booleans accept only JSON true/false or their string forms. A numeric value fails the parse.
     */
    @SerializedName("inGroups")
    @Expose
    private Boolean inGroups;
    @SerializedName("sites")
    @Expose
    private Boolean sites;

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

    public Object getStringCountry() {
        return stringCountry;
    }

    public void setStringCountry(Object stringCountry) {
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
