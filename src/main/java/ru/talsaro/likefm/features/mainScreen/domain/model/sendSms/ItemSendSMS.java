/*
 * Holds one SMS send option: title, number, app package, icon and whether that app is installed.
 * All fields are public and mutable, and the constructor fills every one of them.
 */
package ru.talsaro.likefm.features.mainScreen.domain.model.sendSms;

import android.graphics.drawable.Drawable;

public class ItemSendSMS {
    public String title;
    public String number;
    public String packageApp;
    public Drawable icon;
    public boolean isInstaled;
    /**
     * Parameters come in the order title, number, icon, isInstaled, packageApp, which differs from
     * the field order. Positional calls must therefore put the package name last.
     */
    public ItemSendSMS(String title, String number, Drawable icon, boolean isInstaled,String packageApp) {
        this.title = title;
        this.number = number;
        this.icon = icon;
        this.isInstaled = isInstaled;
        this.packageApp=packageApp;
    }
}
