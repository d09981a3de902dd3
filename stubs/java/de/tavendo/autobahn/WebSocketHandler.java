// Stand-in for the Autobahn Android websocket client, which no registry serves: the callbacks the
// app overrides, called on the main thread by WebSocketConnection.
package de.tavendo.autobahn;

public class WebSocketHandler {

    public void onOpen() {
    }

    public void onTextMessage(String payload) {
    }

    /**
     * code is one of WebSocketConnection's CLOSE_ codes.
     */
    public void onClose(int code, String reason) {
    }
}
