// Stand-in for the learning platform's REST server, which cannot be had here. A small working
// replacement written from the app's side only: the Retrofit interfaces of
// seltavan.app.model.services, the JSON classes of seltavan.app.model.jsonclasses,
// RetrofitSingleton (access_token on the URL, 401 -> refresh, InvalidRefreshTokenException) and the
// web page URLs of com.model.ConfigurationSingleton. It serves every call that the app makes from
// data kept in memory (loaded at start from stubs/default-data.json or a named file); writes change
// that data. Also: the OAuth authorize page, plain web pages, the iCal feed of a person's events,
// uploaded and referenced files, and a server-sent-events stream standing in for the SignalR hub of
// instant messages. Listens on 127.0.0.1 only. Test-scoped.
//
// Alone: java -cp <classes>:<gson jar>:stubs/host stubs.ReplacementServer [port] [dataFile]
package stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import stubs.Store.Fail;
import stubs.Store.Handler;
import stubs.Store.Raw;
import stubs.Store.Req;

public final class ReplacementServer {
    private static final String JSON = "application/json; charset=utf-8";
    private static final String TEXT = "text/plain; charset=utf-8";
    private static final String HTML = "text/html; charset=utf-8";
    /** Put into a live connection's queue to end its stream. */
    private static final String CLOSE = new String("close");

    private final HttpServer http;
    private final ExecutorService pool;
    private final String baseUrl;
    private final Store store;
    private final AccountApi account;
    private final CourseApi courses;
    private final List<Route> routes = new ArrayList<>();
    /** Open live streams by connection id; which user a connection belongs to is in data.imChannels. */
    private final Map<String, BlockingQueue<String>> live = new ConcurrentHashMap<>();
    private volatile boolean running = true;

    /** Starts on 127.0.0.1 (port 0 picks a free port) with the default data or the named file. */
    public static ReplacementServer start(int port, String dataFileOrNull) {
        try {
            return new ReplacementServer(port, load(dataFileOrNull));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** "http://127.0.0.1:PORT", no trailing slash. */
    public String baseUrl() {
        return baseUrl;
    }

    /** The live data; synchronize on it to read or change it while the server runs. */
    public JsonObject data() {
        return store.data;
    }

    public void stop() {
        running = false;
        for (BlockingQueue<String> queue : live.values()) {
            queue.offer(CLOSE);
        }
        http.stop(0);
        pool.shutdownNow();
    }

    /** args: [port] [dataFile]. Prints the base URL and serves until killed. */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        ReplacementServer server = start(port, args.length > 1 && !args[1].isEmpty() ? args[1] : null);
        System.out.println(server.baseUrl());
        Thread.currentThread().join();
    }

    private ReplacementServer(int port, JsonObject data) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        store = new Store(data, baseUrl);
        // Several threads: a held-open live stream must not block the other calls.
        pool = Executors.newCachedThreadPool(runnable -> {
            Thread t = new Thread(runnable, "replacement-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::exchange);
        account = new AccountApi(store, this);
        courses = new CourseApi(store, this);
        new MessageApi(store, this);
        http.start();
    }

    private static JsonObject load(String dataFile) throws IOException {
        if (dataFile != null) {
            return JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        try (InputStream in = ReplacementServer.class.getResourceAsStream("/stubs/default-data.json")) {
            if (in == null) {
                throw new IOException("The resource /stubs/default-data.json is not on the classpath");
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    // ---- routing ----

    private static final class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, Pattern pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.handler = handler;
        }
    }

    /** Registers a REST call; the path is a regular expression over the whole path, ids as (\d+). */
    void on(String method, String path, Handler handler) {
        routes.add(new Route(method, Pattern.compile(path), handler));
    }

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            if (method.equals("GET") && path.startsWith("/signalr/hub")) {
                serveLive(ex);
                return;
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            Req r = new Req(method, path, ex.getRequestURI().getRawQuery(), ex.getRequestHeaders(), body);
            Object result;
            try {
                synchronized (store.data) {
                    result = dispatch(r);
                }
            } catch (Fail f) {
                result = new Raw(f.status, JSON, store.render(f.body));
            } catch (Exception e) {
                e.printStackTrace();
                result = new Raw(500, JSON, "{\"Message\":\"" + e.getClass().getSimpleName() + "\"}");
            }
            send(ex, result);
        } finally {
            ex.close();
        }
    }

    private Object dispatch(Req r) throws Exception {
        String path = r.path;
        if (path.startsWith("/restapi/")) {
            if (path.startsWith("/restapi/personal/")) {
                r.me = account.authenticate(r);
            }
            boolean pathKnown = false;
            for (Route route : routes) {
                Matcher m = route.pattern.matcher(path);
                if (m.matches()) {
                    pathKnown = true;
                    if (route.method.equals(r.method)) {
                        r.match = m;
                        return route.handler.handle(r);
                    }
                }
            }
            throw new Fail(pathKnown ? 405 : 404, "No HTTP resource was found that matches " + r.method + " " + path);
        }
        if (!r.method.equals("GET")) {
            throw new Fail(405, "Only GET here");
        }
        if (path.startsWith("/files/")) {
            return file(path.substring("/files/".length()));
        }
        if (path.startsWith("/ical/")) {
            return ical(path.substring("/ical/".length()));
        }
        if (path.equals("/oauth2/authorize.aspx")) {
            return account.authorize(r);
        }
        if (path.endsWith(".aspx")) {
            return page(r);
        }
        throw new Fail(404, "Nothing at " + path);
    }

    private void send(HttpExchange ex, Object result) throws IOException {
        Raw raw;
        if (result == null) {
            raw = new Raw(204, null, new byte[0]);
        } else if (result instanceof Raw) {
            raw = (Raw) result;
        } else if (result instanceof JsonElement) {
            raw = new Raw(200, JSON, store.render((JsonElement) result));
        } else {
            raw = new Raw(200, TEXT, result.toString().replace("{base}", baseUrl));
        }
        if (raw.contentType != null) {
            ex.getResponseHeaders().set("Content-Type", raw.contentType);
        }
        for (Map.Entry<String, String> h : raw.headers.entrySet()) {
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        boolean empty = raw.status == 204 || raw.body.length == 0;
        ex.sendResponseHeaders(raw.status, empty ? -1 : raw.body.length);
        if (!empty) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(raw.body);
            }
        }
    }

    // ---- plain web pages (the ones ConfigurationSingleton builds, and the page URLs in the data) ----

    private Raw page(Req r) {
        String title;
        String content;
        if (r.path.equals("/Calendar/Schedule.aspx")) {
            title = "Calendar";
            content = "<p>Day view of " + escape(r.q("Date")) + ".</p>";
        } else if (r.path.equals("/administration/Support/ForgotPassword.aspx")) {
            title = "Forgotten password";
            content = "<form><label>User name <input name=\"username\"></label> <button>Send me a new password</button></form>";
        } else {
            // Any other .aspx path gets a page built from its name and query, even where the
            // platform has no such page.
            String name = r.path.substring(r.path.lastIndexOf('/') + 1).replace(".aspx", "");
            title = name.replaceAll("([a-z])([A-Z])", "$1 $2");
            StringBuilder params = new StringBuilder();
            for (Map.Entry<String, String> q : r.query.entrySet()) {
                if (!q.getKey().equals("access_token")) {
                    params.append("<li>").append(escape(q.getKey())).append(": ").append(escape(q.getValue())).append("</li>");
                }
            }
            content = "<p>" + escape(r.path) + "</p><ul>" + params + "</ul>";
        }
        String html = "<!DOCTYPE html><html><head><title>" + escape(title) + "</title></head><body><h1>"
            + escape(title) + "</h1>" + content + "</body></html>";
        return new Raw(200, HTML, html);
    }

    static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- files: uploads by their bytes, files named in the data by small generated contents ----

    private Raw file(String name) throws IOException {
        byte[] bytes = store.uploads.get(name);
        if (bytes == null) {
            if (name.isEmpty() || !Store.GSON.toJson(store.data).contains("{base}/files/" + name + "\"")) {
                throw new Fail(404, "No file " + name);
            }
            // A file that is named in the data but was never uploaded gets made-up bytes here: a
            // generated picture for image names, one line of text otherwise. The platform would
            // serve the stored file instead.
            bytes = isImage(name) ? image(name) : ("Stand-in contents of " + name + "\n").getBytes(StandardCharsets.UTF_8);
        }
        return new Raw(200, contentType(name), bytes);
    }

    static boolean isImage(String name) {
        return name.toLowerCase().matches(".*\\.(png|jpe?g|gif|bmp)");
    }

    static String contentType(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".png")) {
            return "image/png";
        }
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (lower.endsWith(".gif")) {
            return "image/gif";
        }
        if (lower.endsWith(".pdf")) {
            return "application/pdf";
        }
        if (lower.endsWith(".mp4")) {
            return "video/mp4";
        }
        if (lower.endsWith(".mp3")) {
            return "audio/mpeg";
        }
        if (lower.endsWith(".txt")) {
            return TEXT;
        }
        return "application/octet-stream";
    }

    /** A 48x48 picture in a colour of its own, with a lighter square in the middle. */
    private static byte[] image(String seed) throws IOException {
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        Color color = new Color(0x202020 | (seed.hashCode() & 0x9F9F9F));
        g.setColor(color);
        g.fillRect(0, 0, 48, 48);
        g.setColor(color.brighter().brighter());
        g.fillRect(14, 14, 20, 20);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String lower = seed.toLowerCase();
        ImageIO.write(img, lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "jpg" : lower.endsWith(".gif") ? "gif" : "png", out);
        return out.toByteArray();
    }

    // ---- iCal feed: {base}/ical/SYNCKEY.ics, the events of the person whose profile has that key ----

    private Raw ical(String name) {
        String key = name.endsWith(".ics") ? name.substring(0, name.length() - 4) : name;
        JsonObject profile = null;
        for (JsonObject p : store.all("profiles")) {
            if (key.equals(Store.s(p, "SyncKey"))) {
                profile = p;
            }
        }
        if (profile == null) {
            throw new Fail(404, "No calendar " + name);
        }
        DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'").withZone(ZoneOffset.UTC);
        String stamp = f.format(Instant.now());
        StringBuilder ics = new StringBuilder();
        ics.append("BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//Seltavan stand-in//Calendar//EN\r\nCALSCALE:GREGORIAN\r\n");
        for (JsonObject e : courses.eventsOf(Store.l(profile, "PersonId"))) {
            String title = Store.s(e, "EventTitle");
            String summary;
            String description;
            if ("Course".equals(Store.s(e, "EventType")) || "Project".equals(Store.s(e, "EventType"))) {
                summary = title + " (" + Store.s(e, "LocationTitle") + ")";
                String d = Store.stripHtml(Store.s(e, "Description"));
                // Not equal to the summary, or the app would take it for a personal event.
                description = d.isEmpty() ? title : d;
            } else {
                // The app reads an event whose description equals its summary as a personal one.
                summary = title;
                description = title;
            }
            ics.append("BEGIN:VEVENT\r\n")
                .append("UID:").append(Store.l(e, "EventId")).append("@seltavan-stand-in\r\n")
                .append("DTSTAMP:").append(stamp).append("\r\n")
                .append("SEQUENCE:0\r\n")
                .append("DTSTART:").append(f.format(Store.time(e, "FromDate"))).append("\r\n")
                .append("DTEND:").append(f.format(Store.time(e, "ToDate"))).append("\r\n")
                .append("SUMMARY:").append(icalText(summary)).append("\r\n")
                .append("DESCRIPTION:").append(icalText(description)).append("\r\n")
                .append("END:VEVENT\r\n");
        }
        ics.append("END:VCALENDAR\r\n");
        return new Raw(200, "text/calendar; charset=utf-8", ics.toString());
    }

    private static String icalText(String text) {
        return text == null ? "" : text.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,").replace("\n", "\\n");
    }

    // ---- live channel of instant messages (stands in for the SignalR hub) ----

    /**
     * GET {base}/signalr/hub[?...]: a text/event-stream kept open. The first event is
     * {"connectionId":"..."}; then each pushed message as "data: JSON"; ": keep-alive" lines every
     * 15 s. The connection id is tied to a user by POST .../communicationchannel/{id}/v1.
     */
    private void serveLive(HttpExchange ex) {
        // The hub path answers with a plain server-sent-events stream of "data:" lines, not with
        // the SignalR protocol the platform's hub speaks, so only a client reading this simple
        // stream format can use it.
        String id = UUID.randomUUID().toString();
        BlockingQueue<String> queue = new LinkedBlockingQueue<>();
        live.put(id, queue);
        try {
            ex.getRequestBody().readAllBytes();
            ex.getResponseHeaders().set("Content-Type", "text/event-stream; charset=utf-8");
            ex.getResponseHeaders().set("Cache-Control", "no-cache");
            ex.sendResponseHeaders(200, 0);
            OutputStream out = ex.getResponseBody();
            writeEvent(out, "data: {\"connectionId\":\"" + id + "\"}\n\n");
            while (running) {
                String message = queue.poll(15, TimeUnit.SECONDS);
                if (message == CLOSE) {
                    break;
                }
                writeEvent(out, message == null ? ": keep-alive\n\n" : "data: " + message + "\n\n");
            }
        } catch (IOException | InterruptedException ignored) {
            // The client went away, or the server stops.
        } finally {
            live.remove(id);
            synchronized (store.data) {
                store.obj("imChannels").remove(id);
            }
            ex.close();
        }
    }

    private static void writeEvent(OutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /** Sends one event (a JSON text on one line) to every open stream tied to the person. */
    void push(long personId, String json) {
        for (Map.Entry<String, JsonElement> tie : store.obj("imChannels").entrySet()) {
            if (tie.getValue().getAsLong() == personId) {
                BlockingQueue<String> queue = live.get(tie.getKey());
                if (queue != null) {
                    queue.offer(json);
                }
            }
        }
    }
}
