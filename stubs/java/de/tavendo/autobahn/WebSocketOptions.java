// Stand-in for the Autobahn Android websocket client, which no registry serves: the app passes
// default options and sets none.
package de.tavendo.autobahn;

public class WebSocketOptions {
}
