package ru.talsaro.likefm.features.rxwebsocket.entities;

import ru.talsaro.likefm.features.rxwebsocket.SocketEventTypeEnum;

/**
 * One WebSocketListener callback as an item of the Flowable; the type tells which.
 */
public abstract class SocketEvent {

    private final SocketEventTypeEnum type;

    protected SocketEvent(SocketEventTypeEnum type) {
        this.type = type;
    }

    public SocketEventTypeEnum getType() {
        return type;
    }
}
