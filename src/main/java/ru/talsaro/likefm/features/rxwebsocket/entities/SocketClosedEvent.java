/*
 * Immutable event that carries a close code and reason and is tagged CLOSED through the base
 * constructor; toString renders both fields.
 */
package ru.talsaro.likefm.features.rxwebsocket.entities;

import ru.talsaro.likefm.features.rxwebsocket.SocketEventTypeEnum;

/**
 * The socket is closed with this code and reason.
 */
public class SocketClosedEvent extends SocketEvent {

    private final int code;
    private final String reason;

    public SocketClosedEvent(int code, String reason) {
        super(SocketEventTypeEnum.CLOSED);
        this.code = code;
        this.reason = reason;
    }

    public int getCode() {
        return code;
    }

    public String getReason() {
        return reason;
    }

    @Override
    public String toString() {
        // A null reason prints inside the quotes, as in code=1000, reason='null'.
        return "SocketClosedEvent{" +
                "code=" + code +
                ", reason='" + reason + '\'' +
                '}';
    }
}
