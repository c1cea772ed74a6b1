// Stand-in for the old SignalR Java client's ServerSentEventsTransport
// (microsoft.aspnet.signalr.client.transport), which no registry here serves. SignalRSingleton creates one
// with a logger and hands it to HubConnection.start. This replacement reads a server-sent-events stream
// with OkHttp on a background daemon thread and passes each event's data to the connection:
// events are separated by a blank line, "data:" lines carry the payload (several are joined with '\n'),
// lines starting with ':' are keep-alives, other fields are ignored.
package microsoft.aspnet.signalr.client.transport;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import microsoft.aspnet.signalr.client.LogLevel;
import microsoft.aspnet.signalr.client.Logger;
import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Receives only; it has no send, unlike the SignalR client's transport, which also posts messages
 * to the server.
 */
public class ServerSentEventsTransport {

    /** What the transport reports to the connection that started it. Called on the reading thread. */
    public interface EventListener {
        /** One complete event's data. */
        void onData(String data);

        /** The stream ended: cause is null when abort() closed it, else why it ended or failed to open. */
        void onClosed(Throwable cause);
    }

    // No read timeout: the stream stays open and may be quiet for long.
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(0, TimeUnit.MILLISECONDS)
            .build();

    private final Logger logger;
    private volatile Call call;
    private volatile boolean aborted;

    public ServerSentEventsTransport(Logger logger) {
        this.logger = logger;
    }

    /**
     * Opens the stream on url and reads it on a new daemon thread.
     *
     * @throws IllegalArgumentException if url is not an http or https URL
     */
    public void start(final String url, final EventListener listener) {
        Request request = new Request.Builder()
                .url(url)
                .header("Accept", "text/event-stream")
                .header("Cache-Control", "no-cache")
                .build();
        final Call newCall = CLIENT.newCall(request);
        aborted = false;
        call = newCall;
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                read(newCall, url, listener);
            }
        }, "SignalR server-sent events");
        reader.setDaemon(true);
        reader.start();
    }

    /** Closes the stream; the listener then gets onClosed(null). */
    public void abort() {
        aborted = true;
        Call current = call;
        if (current != null) {
            current.cancel();
        }
    }

    private void read(Call streamCall, String url, EventListener listener) {
        Throwable cause;
        try (Response response = streamCall.execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IOException("The event stream at " + url + " answered HTTP " + response.code());
            }
            MediaType type = body.contentType();
            if (type == null || !"text".equals(type.type()) || !"event-stream".equals(type.subtype())) {
                log("The event stream at " + url + " has content type " + type, LogLevel.Error);
            }
            log("Event stream open: " + url, LogLevel.Verbose);
            BufferedReader reader = new BufferedReader(new InputStreamReader(body.byteStream(), StandardCharsets.UTF_8));
            StringBuilder data = null;
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.isEmpty()) {
                    if (data != null) {
                        String event = data.toString();
                        data = null;
                        log("Event: " + event, LogLevel.Verbose);
                        listener.onData(event);
                    }
                    continue;
                }
                if (line.startsWith(":")) {
                    continue;
                }
                int colon = line.indexOf(':');
                String field = colon < 0 ? line : line.substring(0, colon);
                if (!"data".equals(field)) {
                    continue;
                }
                String value = colon < 0 ? "" : line.substring(colon + 1);
                if (value.startsWith(" ")) {
                    value = value.substring(1);
                }
                if (data == null) {
                    data = new StringBuilder(value);
                } else {
                    data.append('\n').append(value);
                }
            }
            cause = new EOFException("The server closed the event stream at " + url);
        } catch (IOException | RuntimeException e) {
            cause = e;
        }
        if (aborted) {
            cause = null;
        } else {
            log(String.valueOf(cause), LogLevel.Error);
        }
        listener.onClosed(cause);
    }

    private void log(String message, LogLevel level) {
        if (logger != null) {
            logger.log(message, level);
        }
    }
}
