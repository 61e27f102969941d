/*
 * Carries one received web socket frame: a text message or a binary one.
 */
package ru.talsaro.likefm.features.rxwebsocket.entities;

import okio.ByteString;

import ru.talsaro.likefm.features.rxwebsocket.SocketEventTypeEnum;

public class SocketMessageEvent extends SocketEvent {

    /**
     * Each constructor sets exactly one of text and bytes and leaves the other null.
     */
    private final String text;
    private final ByteString bytes;

    public SocketMessageEvent(String text) {
        super(SocketEventTypeEnum.MESSAGE);
        this.text = text;
        this.bytes = null;
    }

    public SocketMessageEvent(ByteString bytes) {
        super(SocketEventTypeEnum.MESSAGE);
        this.text = null;
        this.bytes = bytes;
    }

    public String getText() {
        return text;
    }

    public ByteString getBytes() {
        return bytes;
    }

    /**
     * Decides only by bytes being null, so an event built from a null text still counts as text.
     */
    public boolean isText() {
        return bytes == null;
    }

    @Override
    public String toString() {
        return "SocketMessageEvent{" +
                "text='" + text + '\'' +
                ", bytes=" + bytes +
                '}';
    }
}
