package ru.talsaro.likefm.core;

import android.os.Message;

/**
 * Receiver of the app's Message codes: the activity, the pages, the player helpers and the
 * player service. Java, so Kotlin may override with Message or Message?.
 */
public interface IMsg {
    void handleMessage(Message msg);

    void notifyAboutMsg(Message msg);
}
