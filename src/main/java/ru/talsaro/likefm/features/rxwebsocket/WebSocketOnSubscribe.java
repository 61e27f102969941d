/*
 * Adapts an OkHttp web socket to an RxJava Flowable: each subscribe call opens a socket to the
 * stored request and routes its callbacks into the emitter through WebSocketEventRouter.
 */
package ru.talsaro.likefm.features.rxwebsocket;

import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;

import ru.talsaro.likefm.features.rxwebsocket.entities.SocketEvent;

public class WebSocketOnSubscribe implements FlowableOnSubscribe<SocketEvent> {

    private final OkHttpClient client;
    private final Request request;


    public WebSocketOnSubscribe(String url) {
        // A read timeout of zero disables it, so a socket that receives nothing for a long time is
        // not closed by the client.
        client = new OkHttpClient.Builder()
                .readTimeout(0,  TimeUnit.MILLISECONDS)
                .build();
        request = new Request.Builder()
                .url(url)
                .build();
    }

    /**
     * The given client is used as is, with whatever timeouts it already has.
     */
    public WebSocketOnSubscribe(OkHttpClient client, String url) {
        this.client = client;
        request = new Request.Builder()
                .url(url)
                .build();
    }


    @Override
    public void subscribe(FlowableEmitter<SocketEvent> e) throws Exception {
        // Every subscription opens a new socket, closed when the subscription is cancelled. The
        // WebSocket handle reaches subscribers only through SocketOpenEvent.
        final WebSocket webSocket = client.newWebSocket(request, new WebSocketEventRouter(e));
        // 1000 is the normal-closure code of the WebSocket protocol; the reason is left empty.
        e.setCancellable(() -> webSocket.close(1000, null));
    }
}
