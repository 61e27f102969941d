/*
 * One entry of the containExecutors list in About. It points to another performer by
 * mdbUidExecutor and carries a titleExecutor, a typeTitle string and an mdbExecutorModer string,
 * all filled by Gson from keys of the same names.
 */
package ru.talsaro.likefm.features.mainScreen.domain.model.blockPoll;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ContainExecutor_ {

    /**
     * The key is id here, while the other classes in this package use uid for their identifier.
     */
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("mdbUidExecutor")
    @Expose
    private Integer mdbUidExecutor;
    @SerializedName("titleExecutor")
    @Expose
    private String titleExecutor;
    /**
     * typeTitle is a free string, and nothing in this class limits its values.
     */
    @SerializedName("typeTitle")
    @Expose
    private String typeTitle;
    @SerializedName("mdbExecutorModer")
    @Expose
    private String mdbExecutorModer;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getMdbUidExecutor() {
        return mdbUidExecutor;
    }

    public void setMdbUidExecutor(Integer mdbUidExecutor) {
        this.mdbUidExecutor = mdbUidExecutor;
    }

    public String getTitleExecutor() {
        return titleExecutor;
    }

    public void setTitleExecutor(String titleExecutor) {
        this.titleExecutor = titleExecutor;
    }

    public String getTypeTitle() {
        return typeTitle;
    }

    public void setTypeTitle(String typeTitle) {
        this.typeTitle = typeTitle;
    }

    public String getMdbExecutorModer() {
        return mdbExecutorModer;
    }

    public void setMdbExecutorModer(String mdbExecutorModer) {
        this.mdbExecutorModer = mdbExecutorModer;
    }

}
