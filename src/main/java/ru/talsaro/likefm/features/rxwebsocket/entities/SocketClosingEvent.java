/*
 * Immutable event that carries a closing code and reason and is tagged CLOSING through the base
 * constructor; toString renders both fields.
 */
package ru.talsaro.likefm.features.rxwebsocket.entities;

import ru.talsaro.likefm.features.rxwebsocket.SocketEventTypeEnum;

/**
 * The socket is closing with this code and reason.
 */
public class SocketClosingEvent extends SocketEvent {

    private final int code;
    private final String reason;

    public SocketClosingEvent(int code, String reason) {
        super(SocketEventTypeEnum.CLOSING);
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
        // A null reason prints inside the quotes, as in code=1001, reason='null'.
        return "SocketClosingEvent{" +
                "code=" + code +
                ", reason='" + reason + '\'' +
                '}';
    }
}
