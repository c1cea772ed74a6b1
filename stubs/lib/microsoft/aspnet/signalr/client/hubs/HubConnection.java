// Stand-in for the old SignalR Java client's HubConnection (microsoft.aspnet.signalr.client.hubs), which no
// registry here serves. Written from its caller, seltavan.app.messages.instant_messages.SignalRSingleton.
// A small working replacement that speaks the replacement server's protocol over server-sent events:
// - start(transport) opens the stream on the hub URL (the constructor's url, plus "?" + queryString when
//   one is given) and moves the state Disconnected -> Connecting;
// - the first event, {"connectionId":"<id>"}, stores the id, moves the state to Connected, calls the
//   stateChanged handler, and completes the future start returned;
// - every later event's JSON (the server sends {"A":["<thread JSON as a string>"]}) goes to the received
//   handler, on the stream's reading thread;
// - disconnect() closes the stream and moves the state to Disconnected; so does the stream ending.
// The stateChanged handler is called for the changes into and out of Connected only. A stream that fails
// to open, ends, or sends no connection id within 30 s before Connected fails the future (get() throws an
// ExecutionException) and leaves the state Disconnected. There is no reconnecting.
// useDefaultUrl is accepted and ignored: the url is used as given.
package microsoft.aspnet.signalr.client.hubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeoutException;

import microsoft.aspnet.signalr.client.ConnectionState;
import microsoft.aspnet.signalr.client.LogLevel;
import microsoft.aspnet.signalr.client.Logger;
import microsoft.aspnet.signalr.client.MessageReceivedHandler;
import microsoft.aspnet.signalr.client.SignalRFuture;
import microsoft.aspnet.signalr.client.StateChangedCallback;
import microsoft.aspnet.signalr.client.transport.ServerSentEventsTransport;

public class HubConnection {

    private static final long START_TIMEOUT_MILLIS = 30_000;
    private static final Timer START_TIMER = new Timer("SignalR start timeout", true);

    private final String url;
    private final Logger logger;
    private final Object lock = new Object();

    private ConnectionState state = ConnectionState.Disconnected;
    private String connectionId;
    private String hubName;
    private ServerSentEventsTransport transport;
    private SignalRFuture<Void> startFuture;
    private volatile StateChangedCallback stateChangedCallback;
    private volatile MessageReceivedHandler receivedHandler;

    public HubConnection(String url, String queryString, boolean useDefaultUrl, Logger logger) {
        String base = url == null ? "" : url;
        if (queryString != null) {
            base = base + (base.contains("?") ? "&" : "?") + queryString;
        }
        this.url = base;
        this.logger = logger;
    }

    /** Names the hub; the replacement server's stream carries that hub's messages only, so it is just kept. */
    public void createHubProxy(String hubName) {
        this.hubName = hubName;
    }

    public void stateChanged(StateChangedCallback callback) {
        stateChangedCallback = callback;
    }

    public void received(MessageReceivedHandler handler) {
        receivedHandler = handler;
    }

    public String getConnectionId() {
        synchronized (lock) {
            return connectionId;
        }
    }

    public ConnectionState getState() {
        synchronized (lock) {
            return state;
        }
    }

    public SignalRFuture<Void> start(final ServerSentEventsTransport newTransport) {
        SignalRFuture<Void> future = new SignalRFuture<>();
        synchronized (lock) {
            if (state == ConnectionState.Connected) {
                future.setResult(null);
                return future;
            }
            if (state != ConnectionState.Disconnected) {
                future.setError(new IllegalStateException("The connection is already " + state));
                return future;
            }
            state = ConnectionState.Connecting;
            connectionId = null;
            transport = newTransport;
            startFuture = future;
        }
        log("Connecting to hub " + hubName + " at " + url, LogLevel.Information);
        try {
            newTransport.start(url, new StreamListener(newTransport));
        } catch (RuntimeException e) {
            closed(newTransport, e);
            return future;
        }
        START_TIMER.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (transport != newTransport || state != ConnectionState.Connecting) {
                        return;
                    }
                }
                closed(newTransport, new TimeoutException("No connection id from " + url + " within "
                        + START_TIMEOUT_MILLIS + " ms"));
                newTransport.abort();
            }
        }, START_TIMEOUT_MILLIS);
        return future;
    }

    public void disconnect() {
        ServerSentEventsTransport open;
        synchronized (lock) {
            open = transport;
        }
        closed(open, null);
        if (open != null) {
            open.abort();
        }
    }

    /** The given transport's stream ended (cause null: closed on purpose). Stale transports are ignored. */
    private void closed(ServerSentEventsTransport ended, Throwable cause) {
        ConnectionState old;
        SignalRFuture<Void> future;
        synchronized (lock) {
            if (transport != ended || state == ConnectionState.Disconnected) {
                return;
            }
            old = state;
            state = ConnectionState.Disconnected;
            transport = null;
            future = startFuture;
            startFuture = null;
        }
        if (future != null) {
            future.setError(cause != null ? cause : new IOException("Disconnected before the connection started"));
        }
        log("Disconnected from " + url + (cause != null ? ": " + cause : ""),
                cause != null ? LogLevel.Critical : LogLevel.Information);
        // Only a drop from Connected is reported; the SignalR client reports every state change,
        // Connecting included.
        if (old == ConnectionState.Connected) {
            notifyStateChanged(old, ConnectionState.Disconnected);
        }
    }

    @SuppressWarnings("deprecation") // JsonParser.parse: gson 2.8.x has it; the static form is newer
    private void data(ServerSentEventsTransport from, String data) {
        JsonElement json;
        try {
            json = new JsonParser().parse(data);
        } catch (JsonParseException e) {
            log("Ignoring an event that is not JSON: " + data, LogLevel.Error);
            return;
        }
        SignalRFuture<Void> future;
        String id;
        synchronized (lock) {
            if (transport != from) {
                return;
            }
            if (state == ConnectionState.Connected) {
                future = null;
                id = null;
            } else if (state == ConnectionState.Connecting && isConnectionEvent(json)) {
                connectionId = json.getAsJsonObject().get("connectionId").getAsString();
                id = connectionId;
                state = ConnectionState.Connected;
                future = startFuture;
                startFuture = null;
            } else {
                log("Ignoring an event while " + state + ": " + data, LogLevel.Error);
                return;
            }
        }
        if (future != null) {
            log("Connected with id " + id, LogLevel.Information);
            notifyStateChanged(ConnectionState.Connecting, ConnectionState.Connected);
            future.setResult(null);
            return;
        }
        MessageReceivedHandler handler = receivedHandler;
        if (handler != null) {
            try {
                handler.onMessageReceived(json);
            } catch (RuntimeException e) {
                log("The received handler failed: " + e, LogLevel.Critical);
            }
        }
    }

    private static boolean isConnectionEvent(JsonElement json) {
        if (!json.isJsonObject()) {
            return false;
        }
        JsonObject object = json.getAsJsonObject();
        return object.has("connectionId") && object.get("connectionId").isJsonPrimitive();
    }

    private void notifyStateChanged(ConnectionState oldState, ConnectionState newState) {
        StateChangedCallback callback = stateChangedCallback;
        if (callback == null) {
            return;
        }
        try {
            callback.stateChanged(oldState, newState);
        } catch (RuntimeException e) {
            log("The stateChanged handler failed: " + e, LogLevel.Critical);
        }
    }

    private void log(String message, LogLevel level) {
        if (logger != null) {
            logger.log(message, level);
        }
    }

    private class StreamListener implements ServerSentEventsTransport.EventListener {

        private final ServerSentEventsTransport owner;

        StreamListener(ServerSentEventsTransport owner) {
            this.owner = owner;
        }

        @Override
        public void onData(String data) {
            data(owner, data);
        }

        @Override
        public void onClosed(Throwable cause) {
            closed(owner, cause != null ? cause : new IOException("The event stream was closed"));
        }
    }
}
