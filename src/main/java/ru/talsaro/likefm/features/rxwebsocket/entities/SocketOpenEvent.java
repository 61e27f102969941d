/*
 * Carries the WebSocket to send on and the handshake response as an OPEN-typed event. A consumer
 * that sees OPEN from getType can cast to this class.
 */
package ru.talsaro.likefm.features.rxwebsocket.entities;

import okhttp3.Response;
import okhttp3.WebSocket;

import ru.talsaro.likefm.features.rxwebsocket.SocketEventTypeEnum;

/**
 * The socket is open; it carries the WebSocket for sending.
 */
public class SocketOpenEvent extends SocketEvent {

    private final WebSocket webSocket;
    private final Response response;

    public SocketOpenEvent(WebSocket webSocket, Response response) {
        super(SocketEventTypeEnum.OPEN);
        this.webSocket = webSocket;
        this.response = response;
    }

    public WebSocket getWebSocket() {
        return webSocket;
    }

    public Response getResponse() {
        return response;
    }

    @Override
    public String toString() {
        // Only the response goes into the text; the WebSocket is left out.
        return "SocketOpenEvent{" +
                "response=" + response +
                '}';
    }
}
