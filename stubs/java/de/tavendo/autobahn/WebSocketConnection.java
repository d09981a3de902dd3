// Stand-in for the Autobahn Android websocket client, which no registry serves: it hands the
// connection on to OkHttp's WebSocket and reports to the handler on the main thread.
package de.tavendo.autobahn;

import android.os.Handler;
import android.os.Looper;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class WebSocketConnection {

    public static final int CLOSE_NORMAL = 1;
    public static final int CLOSE_CANNOT_CONNECT = 2;
    public static final int CLOSE_CONNECTION_LOST = 3;

    private static final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private WebSocket webSocket;
    private volatile boolean connected;
    private volatile boolean closing;

    /**
     * The options argument is ignored in this stub, while Autobahn applies its settings such as
     * frame size limits and timeouts.
     */
    public void connect(String wsUri, final WebSocketHandler handler, WebSocketOptions options) {
        webSocket = client.newWebSocket(new Request.Builder().url(wsUri).build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket socket, Response response) {
                connected = true;
                post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onOpen();
                    }
                });
            }

            @Override
            public void onMessage(WebSocket socket, final String text) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onTextMessage(text);
                    }
                });
            }

            @Override
            public void onClosing(WebSocket socket, int code, String reason) {
                socket.close(1000, null);
            }

            @Override
            public void onClosed(WebSocket socket, int code, String reason) {
                closed(handler, CLOSE_NORMAL, reason);
            }

            @Override
            public void onFailure(WebSocket socket, Throwable t, Response response) {
                int code = closing ? CLOSE_NORMAL : connected ? CLOSE_CONNECTION_LOST : CLOSE_CANNOT_CONNECT;
                closed(handler, code, String.valueOf(t.getMessage()));
            }
        });
    }

    public boolean isConnected() {
        return connected;
    }

    public void disconnect() {
        closing = true;
        if (webSocket != null) {
            webSocket.close(1000, null);
        }
    }

    public void sendTextMessage(String payload) {
        webSocket.send(payload);
    }

    private void closed(final WebSocketHandler handler, final int code, final String reason) {
        connected = false;
        post(new Runnable() {
            @Override
            public void run() {
                handler.onClose(code, reason);
            }
        });
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
