/*
 * Status and error code strings that response classes such as ActionsManager inherit from the
 * parsed JSON.
 */
package ru.talsaro.likefm.features.mainScreen.domain.model;

public class BaseResponce {

    private String status;
    private String errorCode;

    public String getStatus() {
        return status;
    }

    public String getErrorCode() {
        return errorCode;
    }

}
