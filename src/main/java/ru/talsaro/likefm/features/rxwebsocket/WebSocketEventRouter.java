/*
 * Turns OkHttp web socket callbacks into SocketEvent items pushed into an RxJava Flowable emitter.
 * WebSocketOnSubscribe creates one router per subscription and hands it to OkHttp, which then
 * calls these methods as the socket opens, receives frames, closes or fails.
 */
package ru.talsaro.likefm.features.rxwebsocket;

import io.reactivex.FlowableEmitter;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import ru.talsaro.likefm.features.rxwebsocket.entities.SocketClosedEvent;
import ru.talsaro.likefm.features.rxwebsocket.entities.SocketClosingEvent;
import ru.talsaro.likefm.features.rxwebsocket.entities.SocketEvent;
import ru.talsaro.likefm.features.rxwebsocket.entities.SocketFailureEvent;
import ru.talsaro.likefm.features.rxwebsocket.entities.SocketMessageEvent;
import ru.talsaro.likefm.features.rxwebsocket.entities.SocketOpenEvent;

public class WebSocketEventRouter extends WebSocketListener {

    /**
     * Owned by the single subscription this router was created for; every event goes here.
     */
    private final FlowableEmitter<SocketEvent> emitter;

    public WebSocketEventRouter(FlowableEmitter<SocketEvent> emitter) {
        this.emitter = emitter;
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        // Each callback checks for cancellation first so that no item is pushed after the
        // subscriber has cancelled.
        if (!emitter.isCancelled()) {
            emitter.onNext(new SocketOpenEvent(webSocket, response));
        }
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        if (!emitter.isCancelled()) {
            // Text frames and binary frames both become SocketMessageEvent, told apart by isText.
            emitter.onNext(new SocketMessageEvent(text));
        }
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        if (!emitter.isCancelled()) {
            emitter.onNext(new SocketMessageEvent(bytes));
        }
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        if (!emitter.isCancelled()) {
            emitter.onNext(new SocketClosingEvent(code, reason));
        }
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        if (!emitter.isCancelled()) {
            // Closing is delivered as an ordinary item; the router never calls onComplete, so the
            // Flowable does not complete here.
            emitter.onNext(new SocketClosedEvent(code, reason));
        }
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        if (!emitter.isCancelled()) {
            // A failure is passed on as an item rather than through onError, so subscribers must
            // check the event type to notice it.
            emitter.onNext(new SocketFailureEvent(t, response));
        }
    }
}
