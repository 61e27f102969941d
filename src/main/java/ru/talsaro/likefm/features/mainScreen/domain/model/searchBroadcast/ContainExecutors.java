/*
 * Holds five String fields with getters only. No constructor or setter is shown, so the fields
 * keep whatever a reflective parser such as Gson writes into them by exact, case-sensitive field
 * name; otherwise each getter returns null.
 */
package ru.talsaro.likefm.features.mainScreen.domain.model.searchBroadcast;

public class ContainExecutors {
    private String id;
    private String mdbUidExecutor;
    private String mdbExecutorModer;
    private String titleExecutor;

    public String getMdbExecutorModer() {
        return mdbExecutorModer;
    }

    public String getId() {
        return id;
    }

    public String getTitleExecutor() {
        return titleExecutor;
    }

    public String getTypeTitle() {
        return typeTitle;
    }

    private String typeTitle;

    public String getMdbUidExecutor() {
        return mdbUidExecutor;
    }
}
