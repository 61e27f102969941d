/*
 * Checks the Flowable built from WebSocketOnSubscribe against a local MockWebServer that upgrades
 * to a websocket. The first test expects the open event, the server's text frame and its close
 * code, in that order. The second expects that cancelling the subscription after one event makes
 * the client send a close frame that the server sees.
 */
package ru.talsaro.likefm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import org.junit.Test;

import ru.talsaro.likefm.features.rxwebsocket.SocketEventTypeEnum;
import ru.talsaro.likefm.features.rxwebsocket.WebSocketOnSubscribe;
import ru.talsaro.likefm.features.rxwebsocket.entities.SocketClosingEvent;
import ru.talsaro.likefm.features.rxwebsocket.entities.SocketEvent;
import ru.talsaro.likefm.features.rxwebsocket.entities.SocketMessageEvent;

/** The Flowable over a websocket delivers open, message and the server's close as events. */
public class RxWebSocketTest {

    @Test
    public void serverFramesArriveAsEvents() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                // The server sends one text frame and then starts the close handshake with code
                // 1000, so the client gets exactly three events: open, message and closing.
                webSocket.send("{\"title\":\"Song\"}");
                webSocket.close(1000, "bye");
            }
        }));
        server.start();
        // Replacing the scheme prefix turns the mock server's http URL into a ws URL that the
        // websocket client can dial.
        String url = server.url("/").toString().replace("http", "ws");

        // take(3) cancels after the closing event, and timeout fails the test if an event never
        // comes, so it cannot hang.
        List<SocketEvent> events = Flowable.create(new WebSocketOnSubscribe(url), BackpressureStrategy.BUFFER)
                .take(3).timeout(10, TimeUnit.SECONDS).toList().blockingGet();

        assertEquals(SocketEventTypeEnum.OPEN, events.get(0).getType());
        assertEquals("{\"title\":\"Song\"}", ((SocketMessageEvent) events.get(1)).getText());
        assertEquals(1000, ((SocketClosingEvent) events.get(2)).getCode());
        server.shutdown();
    }

    @Test
    public void cancellingTheSubscriptionClosesTheSocket() throws Exception {
        MockWebServer server = new MockWebServer();
        CountDownLatch closing = new CountDownLatch(1);
        server.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                webSocket.close(1000, null);
                closing.countDown();
            }
        }));
        server.start();
        String url = server.url("/").toString().replace("http", "ws");

        Flowable.create(new WebSocketOnSubscribe(url), BackpressureStrategy.BUFFER)
                .take(1).timeout(10, TimeUnit.SECONDS).blockingFirst();
        assertTrue("the server is told the socket closes", closing.await(10, TimeUnit.SECONDS));
        server.shutdown();
    }
}
