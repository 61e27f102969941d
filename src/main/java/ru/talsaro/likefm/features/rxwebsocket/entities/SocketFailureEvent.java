/*
 * Carries a socket failure's error, and the HTTP response when one came, as a FAILURE-typed event.
 * Because the constructor fixes the type, a consumer that sees FAILURE from getType can cast to
 * this class and read both values.
 */
package ru.talsaro.likefm.features.rxwebsocket.entities;

import okhttp3.Response;

import ru.talsaro.likefm.features.rxwebsocket.SocketEventTypeEnum;

/**
 * The socket failed; the response is null when none arrived.
 */
public class SocketFailureEvent extends SocketEvent {

    private final Throwable throwable;
    private final Response response;

    public SocketFailureEvent(Throwable throwable, Response response) {
        super(SocketEventTypeEnum.FAILURE);
        this.throwable = throwable;
        this.response = response;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public Response getResponse() {
        return response;
    }

    @Override
    public String toString() {
        // String concatenation prints a null response as "null", so this also works when no
        // response arrived.
        return "SocketFailureEvent{" +
                "throwable=" + throwable +
                ", response=" + response +
                '}';
    }
}
