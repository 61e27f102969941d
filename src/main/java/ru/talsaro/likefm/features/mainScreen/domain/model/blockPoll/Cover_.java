/*
 * Binds a cover record from JSON through Gson, with the same keys, types and accessors as Cover,
 * field for field. JSON that fits one of the two classes therefore binds to the other in the same
 * way. Each field takes the key in its @SerializedName, accessors pass values through unchanged,
 * and a key missing from the input leaves its field null.
 */
package ru.talsaro.likefm.features.mainScreen.domain.model.blockPoll;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The two classes share no type, so an instance of one cannot be assigned to a variable of the
 * other. Moving data between them means copying field by field.
 */
public class Cover_ {

    @SerializedName("coverHTTP")
    @Expose
    private String coverHTTP;
    @SerializedName("coverOriginal")
    @Expose
    private String coverOriginal;
    /**
     * The sized keys run from cover50 to cover800 in steps of 50, each stored separately. No
     * lookup picks the nearest size when one is null.
     */
    @SerializedName("cover50")
    @Expose
    private String cover50;
    @SerializedName("cover100")
    @Expose
    private String cover100;
    @SerializedName("cover150")
    @Expose
    private String cover150;
    @SerializedName("cover200")
    @Expose
    private String cover200;
    @SerializedName("cover250")
    @Expose
    private String cover250;
    @SerializedName("cover300")
    @Expose
    private String cover300;
    @SerializedName("cover350")
    @Expose
    private String cover350;
    @SerializedName("cover400")
    @Expose
    private String cover400;
    @SerializedName("cover450")
    @Expose
    private String cover450;
    @SerializedName("cover500")
    @Expose
    private String cover500;
    @SerializedName("cover550")
    @Expose
    private String cover550;
    @SerializedName("cover600")
    @Expose
    private String cover600;
    @SerializedName("cover650")
    @Expose
    private String cover650;
    @SerializedName("cover700")
    @Expose
    private String cover700;
    @SerializedName("cover750")
    @Expose
    private String cover750;
    @SerializedName("cover800")
    @Expose
    private String cover800;
    /**
     * Boxed Integer: an absent key gives null rather than 0. A non-integer or out-of-range number
     * makes Gson reject the parse.
     */
    @SerializedName("uid")
    @Expose
    private Integer uid;

    /**
     * Returns the raw bound string, or null when "coverHTTP" was absent.
     */
    public String getCoverHTTP() {
        return coverHTTP;
    }

    public void setCoverHTTP(String coverHTTP) {
        this.coverHTTP = coverHTTP;
    }

    public String getCoverOriginal() {
        return coverOriginal;
    }

    public void setCoverOriginal(String coverOriginal) {
        this.coverOriginal = coverOriginal;
    }

    /**
     * This getter and the ones after it up to getCover800 each return their own field and nothing
     * else. There is no defaulting between sizes.
     */
    public String getCover50() {
        return cover50;
    }

    public void setCover50(String cover50) {
        this.cover50 = cover50;
    }

    public String getCover100() {
        return cover100;
    }

    public void setCover100(String cover100) {
        this.cover100 = cover100;
    }

    public String getCover150() {
        return cover150;
    }

    public void setCover150(String cover150) {
        this.cover150 = cover150;
    }

    public String getCover200() {
        return cover200;
    }

    public void setCover200(String cover200) {
        this.cover200 = cover200;
    }

    public String getCover250() {
        return cover250;
    }

    public void setCover250(String cover250) {
        this.cover250 = cover250;
    }

    public String getCover300() {
        return cover300;
    }

    public void setCover300(String cover300) {
        this.cover300 = cover300;
    }

    public String getCover350() {
        return cover350;
    }

    public void setCover350(String cover350) {
        this.cover350 = cover350;
    }

    public String getCover400() {
        return cover400;
    }

    public void setCover400(String cover400) {
        this.cover400 = cover400;
    }

    public String getCover450() {
        return cover450;
    }

    public void setCover450(String cover450) {
        this.cover450 = cover450;
    }

    public String getCover500() {
        return cover500;
    }

    public void setCover500(String cover500) {
        this.cover500 = cover500;
    }

    public String getCover550() {
        return cover550;
    }

    public void setCover550(String cover550) {
        this.cover550 = cover550;
    }

    public String getCover600() {
        return cover600;
    }

    public void setCover600(String cover600) {
        this.cover600 = cover600;
    }

    public String getCover650() {
        return cover650;
    }

    public void setCover650(String cover650) {
        this.cover650 = cover650;
    }

    public String getCover700() {
        return cover700;
    }

    public void setCover700(String cover700) {
        this.cover700 = cover700;
    }

    public String getCover750() {
        return cover750;
    }

    public void setCover750(String cover750) {
        this.cover750 = cover750;
    }

    public String getCover800() {
        return cover800;
    }

    /**
     * Setters replace a single field only. Setting null is allowed and simply clears that size.
     */
    public void setCover800(String cover800) {
        this.cover800 = cover800;
    }

    /**
     * May return null, so check before unboxing to int.
     */
    public Integer getUid() {
        return uid;
    }

    public void setUid(Integer uid) {
        this.uid = uid;
    }

}
