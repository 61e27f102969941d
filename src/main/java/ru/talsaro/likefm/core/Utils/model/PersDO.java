/*
 * Personal state that PersistenceHelper saves to "pers.json" with Gson: the chosen channel, extra
 * themes, liked tracks, an ad time and two active-block ids. @SerializedName fixes the JSON keys,
 * so Java fields can be renamed without breaking saved files; @Expose only matters to a Gson built
 * with excludeFieldsWithoutExposeAnnotation, which the plain new Gson() in PersistenceHelper is
 * not.
 */
package ru.talsaro.likefm.core.Utils.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public  class PersDO {

    @Expose
    @SerializedName("thematicalChoice")
    private ThematicalChoice thematicalChoice;

    @Expose
    @SerializedName("thematicalAdditionList")
    private ThematicalAdditionList thematicalAdditionList;


    @Expose
    @SerializedName("likeList")
    private LikeList likeList;

    /**
     * Gson creates the object through the no-arg constructor, so when the key is absent adTime
     * stays 0 rather than null.
     */
    @Expose
    @SerializedName("adTime")
    public Long adTime = 0L;

    @Expose
    @SerializedName("activeBlockUIDBlock")
    private Long activeBlockUIDBlock;

    @Expose
    @SerializedName("activeBlockUIDTrack")
    private Long activeBlockUIDTrack;


    public PersDO() {
    }


    public ThematicalChoice getThematicalChoice() {
        return thematicalChoice;
    }

    public void setThematicalChoice(ThematicalChoice thematicalChoice) {
        this.thematicalChoice = thematicalChoice;
    }

    public ThematicalAdditionList getThematicalAdditionList() {
        return thematicalAdditionList;
    }

    public void setThematicalAdditionList(ThematicalAdditionList thematicalAdditionList) {
        this.thematicalAdditionList = thematicalAdditionList;
    }

    public LikeList getLikeList() {
        return likeList;
    }

    public void setLikeList(LikeList likeList) {
        this.likeList = likeList;
    }

    /**
     * Creates the wrapper and list on first use, then adds the id only if the list has no equal
     * entry; the duplicate check relies on LikeDO's equals.
     */
    public void addToLikeList(Long uidTrack){
        if (likeList == null)
            likeList = new LikeList();
        if(likeList.likeList == null){
            likeList.likeList = new ArrayList<>();
        }
        if (!likeList.likeList.contains(new LikeDO(uidTrack))) {
            likeList.likeList.add(new LikeDO(uidTrack));
        }
    }

    /**
     * Returns false instead of throwing when nothing has been liked yet and the wrapper or list is
     * still null.
     */
    public boolean containsInLikeList(LikeDO uidTrack){
        if(likeList != null && likeList.likeList != null) {
            return likeList.likeList.contains(uidTrack);
        } else return false;
    }

    public Long getactiveBlockUIDBlock() {
        return activeBlockUIDBlock;
    }

    public void setactiveBlockUIDBlock(Long activeBlockUIDBlock) {
        this.activeBlockUIDBlock = activeBlockUIDBlock;
    }

    public Long getactiveBlockUIDTrack() {
        return activeBlockUIDTrack;
    }

    public void setactiveBlockUIDTrack(Long activeBlockUIDTrack) {
        this.activeBlockUIDTrack = activeBlockUIDTrack;
    }


}
