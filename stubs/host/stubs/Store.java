// Part of the replacement of the learning platform's REST server (see ReplacementServer): the live
// data and the small helpers that every service area uses (look-ups, paging, dates, request parsing,
// rendering of answers). Test-scoped; not a copy of the platform's code, written from the app's
// Retrofit interfaces and JSON classes.
package stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The data is one JSON object of named collections. Fields whose names start with "_" are the
 * server's own links (course id, author id, read-by lists...) and never appear in an answer; the
 * text "{base}" in any string is replaced by the server's base URL when an answer is written.
 */
final class Store {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private static final Pattern RELATIVE_DATE = Pattern.compile("now((?:[+-]\\d+[dhm])*)(?:@(\\d\\d):(\\d\\d))?");
    private static final Pattern OFFSET = Pattern.compile("([+-]\\d+)([dhm])");

    final JsonObject data;
    final String base;
    /** New ids of everything written at run time: 100000 and up, one counter for all kinds. */
    private final AtomicLong ids = new AtomicLong(100000);
    /** Bytes of uploaded files, by the file name in their URL ({base}/files/NAME). */
    final Map<String, byte[]> uploads = new ConcurrentHashMap<>();

    Store(JsonObject data, String base) {
        this.data = data;
        this.base = base;
        resolveRelativeDates(data);
    }

    long nextId() {
        return ids.getAndIncrement();
    }

    // ---- collections and look-ups ----

    JsonArray arr(String name) {
        if (!data.has(name) || !data.get(name).isJsonArray()) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    JsonObject obj(String name) {
        if (!data.has(name) || !data.get(name).isJsonObject()) {
            data.add(name, new JsonObject());
        }
        return data.getAsJsonObject(name);
    }

    List<JsonObject> all(String name) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : arr(name)) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    JsonObject find(String collection, String idField, long id) {
        for (JsonElement e : arr(collection)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(idField) && !o.get(idField).isJsonNull() && o.get(idField).getAsLong() == id) {
                return o;
            }
        }
        return null;
    }

    JsonObject need(String collection, String idField, long id) {
        JsonObject o = find(collection, idField, id);
        if (o == null) {
            throw new Fail(404, "No " + idField + " " + id);
        }
        return o;
    }

    JsonObject settings() {
        return obj("settings");
    }

    // ---- uploaded files (data.files describes them, the bytes stay in memory) ----

    /** Keeps an upload; it is served at the Url of the returned entry ({base}/files/upload-ID-NAME). */
    JsonObject saveUpload(long personId, String fileId, String fileName, String contentType, byte[] bytes) {
        String urlName = "upload-" + fileId + "-" + fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        uploads.put(urlName, bytes);
        JsonObject f = new JsonObject();
        f.addProperty("FileId", fileId);
        f.addProperty("FileName", fileName);
        f.addProperty("ContentType", contentType != null && contentType.contains("/") ? contentType : ReplacementServer.contentType(fileName));
        f.addProperty("Size", bytes.length);
        f.addProperty("Url", "{base}/files/" + urlName);
        f.addProperty("Uploaded", now());
        f.addProperty("_PersonId", personId);
        arr("files").add(f);
        return f;
    }

    JsonObject file(String fileId) {
        for (JsonObject f : all("files")) {
            if (fileId != null && fileId.equals(s(f, "FileId"))) {
                return f;
            }
        }
        return null;
    }

    // ---- persons, profiles, courses ----

    /** The PersonSimple of a person (a copy, safe to put into an answer). */
    JsonObject person(long personId) {
        JsonObject p = find("persons", "PersonId", personId);
        if (p == null) {
            JsonObject unknown = new JsonObject();
            unknown.addProperty("PersonId", personId);
            unknown.addProperty("FirstName", "Unknown");
            unknown.addProperty("LastName", "person");
            unknown.addProperty("CanReceive", false);
            unknown.addProperty("IsDeleted", true);
            return unknown;
        }
        return p.deepCopy();
    }

    String fullName(long personId) {
        JsonObject p = person(personId);
        return (s(p, "FirstName") + " " + s(p, "LastName")).trim();
    }

    JsonObject profile(long personId) {
        return find("profiles", "PersonId", personId);
    }

    /** Throws 403 unless the caller's profile has the given CanAccess... flag. */
    void requireFeature(long me, String flag) {
        JsonObject profile = profile(me);
        if (profile == null || !b(profile, flag)) {
            throw new Fail(403, "The feature is not available to this user (" + flag + ")");
        }
    }

    JsonObject course(long courseId) {
        return need("courses", "CourseId", courseId);
    }

    /** The caller's role in a course ("Teacher", "Student"...), or null when not a participant. */
    static String role(JsonObject course, long personId) {
        for (JsonElement e : course.getAsJsonArray("Participants")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("PersonId").getAsLong() == personId) {
                return s(p, "Role");
            }
        }
        return null;
    }

    static boolean isTeacher(JsonObject course, long personId) {
        return "Teacher".equals(role(course, personId));
    }

    /** A course the caller takes part in; 403 for a course of others. */
    JsonObject myCourse(long me, long courseId) {
        requireFeature(me, "CanAccessCourses");
        JsonObject course = course(courseId);
        if (role(course, me) == null) {
            throw new Fail(403, "Not a participant of course " + courseId);
        }
        return course;
    }

    List<JsonObject> coursesOf(long personId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : all("courses")) {
            if (role(c, personId) != null) {
                list.add(c);
            }
        }
        return list;
    }

    // ---- paging ----

    /** One page (index from 0) in the EntityArray/Total/CurrentPageIndex/PageSize shape. */
    static JsonObject page(List<? extends JsonElement> items, int index, int size, boolean countsAsStrings) {
        JsonArray slice = new JsonArray();
        int from = Math.max(0, index) * Math.max(1, size);
        for (int i = from; i < items.size() && i < from + size; i++) {
            slice.add(items.get(i));
        }
        JsonObject o = new JsonObject();
        o.add("EntityArray", slice);
        if (countsAsStrings) {
            o.addProperty("Total", String.valueOf(items.size()));
            o.addProperty("CurrentPageIndex", String.valueOf(index));
            o.addProperty("PageSize", String.valueOf(size));
        } else {
            o.addProperty("Total", items.size());
            o.addProperty("CurrentPageIndex", index);
            o.addProperty("PageSize", size);
        }
        return o;
    }

    static JsonObject page(List<? extends JsonElement> items, int index, int size) {
        return page(items, index, size, false);
    }

    // ---- dates ----

    static String iso(Instant t) {
        return t.truncatedTo(ChronoUnit.SECONDS).toString();
    }

    static String now() {
        return iso(Instant.now());
    }

    /** Reads ISO date-times with or without offset (no offset = UTC), or plain dates. */
    static Instant time(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            return OffsetDateTime.parse(text).toInstant();
        } catch (Exception ignored) {
        }
        try {
            return LocalDateTime.parse(text).toInstant(ZoneOffset.UTC);
        } catch (Exception ignored) {
        }
        try {
            return LocalDate.parse(text).atStartOfDay().toInstant(ZoneOffset.UTC);
        } catch (Exception ignored) {
        }
        return null;
    }

    static Instant time(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? time(o.get(field).getAsString()) : null;
    }

    /**
     * Dates in the data file may be written relative to the start: "now", "now+2d", "now-3h",
     * "now+1d@09:00" (that day at 09:00 UTC). They become ISO date-times when the data is loaded.
     */
    private static void resolveRelativeDates(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                JsonElement v = entry.getValue();
                if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString()) {
                    String resolved = resolveDate(v.getAsString());
                    if (resolved != null) {
                        entry.setValue(new JsonPrimitive(resolved));
                    }
                } else {
                    resolveRelativeDates(v);
                }
            }
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) {
                JsonElement v = a.get(i);
                if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString()) {
                    String resolved = resolveDate(v.getAsString());
                    if (resolved != null) {
                        a.set(i, new JsonPrimitive(resolved));
                    }
                } else {
                    resolveRelativeDates(v);
                }
            }
        }
    }

    private static String resolveDate(String text) {
        Matcher m = RELATIVE_DATE.matcher(text);
        if (!m.matches()) {
            return null;
        }
        Instant t = Instant.now();
        Matcher o = OFFSET.matcher(m.group(1));
        while (o.find()) {
            long n = Long.parseLong(o.group(1));
            ChronoUnit unit = o.group(2).equals("d") ? ChronoUnit.DAYS : o.group(2).equals("h") ? ChronoUnit.HOURS : ChronoUnit.MINUTES;
            t = t.plus(n, unit);
        }
        if (m.group(2) != null) {
            LocalDate day = t.atZone(ZoneOffset.UTC).toLocalDate();
            t = day.atTime(LocalTime.of(Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)))).toInstant(ZoneOffset.UTC);
        }
        return iso(t);
    }

    // ---- small JSON helpers ----

    static String s(JsonObject o, String f) {
        return o.has(f) && !o.get(f).isJsonNull() ? o.get(f).getAsString() : null;
    }

    static long l(JsonObject o, String f) {
        return o.has(f) && !o.get(f).isJsonNull() ? o.get(f).getAsLong() : 0;
    }

    static boolean b(JsonObject o, String f) {
        return o.has(f) && !o.get(f).isJsonNull() && o.get(f).getAsBoolean();
    }

    static List<Long> longs(JsonElement a) {
        List<Long> list = new ArrayList<>();
        if (a != null && a.isJsonArray()) {
            for (JsonElement e : a.getAsJsonArray()) {
                if (!e.isJsonNull()) {
                    list.add(e.getAsLong());
                }
            }
        }
        return list;
    }

    static JsonArray array(Collection<Long> values) {
        JsonArray a = new JsonArray();
        for (Long v : values) {
            a.add(v);
        }
        return a;
    }

    static boolean contains(JsonElement a, long value) {
        return longs(a).contains(value);
    }

    /** Adds or removes a number in the array field f of o (made if missing). */
    static void setMember(JsonObject o, String f, long value, boolean member) {
        List<Long> list = longs(o.get(f));
        list.remove(value);
        if (member) {
            list.add(value);
        }
        o.add(f, array(list));
    }

    static String stripHtml(String html) {
        if (html == null) {
            return "";
        }
        String text = html.replaceAll("(?i)<br\\s*/?>|</p>", " ").replaceAll("<[^>]*>", "")
            .replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
            .replace("&#39;", "'").replace("&amp;", "&");
        return text.replaceAll("\\s+", " ").trim();
    }

    // ---- answers ----

    /** The JSON text of an answer: "_" fields left out, "{base}" filled in. */
    String render(JsonElement e) {
        return GSON.toJson(clean(e)).replace("{base}", base);
    }

    static JsonElement clean(JsonElement e) {
        if (e == null) {
            return JsonNull.INSTANCE;
        }
        if (e.isJsonObject()) {
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                if (!entry.getKey().startsWith("_")) {
                    copy.add(entry.getKey(), clean(entry.getValue()));
                }
            }
            return copy;
        }
        if (e.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement item : e.getAsJsonArray()) {
                copy.add(clean(item));
            }
            return copy;
        }
        return e;
    }

    /** Copies the listed fields of o (absent ones as null) into a new object. */
    static JsonObject pick(JsonObject o, String... fields) {
        JsonObject copy = new JsonObject();
        for (String f : fields) {
            copy.add(f, o.has(f) ? o.get(f).deepCopy() : JsonNull.INSTANCE);
        }
        return copy;
    }

    // ---- requests and answers of the HTTP layer ----

    /** One request as the handlers see it. */
    static final class Req {
        final String method;
        final String path;
        final Map<String, String> query;
        final Headers headers;
        final byte[] body;
        Matcher match;
        /** The calling person, found by the access_token (0 outside restapi/personal/). */
        long me;

        Req(String method, String path, String rawQuery, Headers headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = decodeForm(rawQuery);
            this.headers = headers;
            this.body = body;
        }

        String q(String name) {
            return query.get(name);
        }

        int qi(String name, int fallback) {
            String v = query.get(name);
            try {
                return v == null || v.isEmpty() ? fallback : Integer.parseInt(v);
            } catch (NumberFormatException e) {
                throw new Fail(400, "Bad number in " + name + ": " + v);
            }
        }

        Long ql(String name) {
            String v = query.get(name);
            try {
                return v == null || v.isEmpty() ? null : Long.parseLong(v);
            } catch (NumberFormatException e) {
                throw new Fail(400, "Bad number in " + name + ": " + v);
            }
        }

        boolean qb(String name, boolean fallback) {
            String v = query.get(name);
            return v == null || v.isEmpty() ? fallback : Boolean.parseBoolean(v);
        }

        long id(int group) {
            return Long.parseLong(match.group(group));
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        JsonElement json() {
            String text = text().trim();
            if (text.isEmpty()) {
                throw new Fail(400, "A JSON body is needed");
            }
            try {
                return JsonParser.parseString(text);
            } catch (Exception e) {
                throw new Fail(400, "The body is not JSON: " + e.getMessage());
            }
        }

        JsonObject jobj() {
            JsonElement e = json();
            if (!e.isJsonObject()) {
                throw new Fail(400, "A JSON object is needed");
            }
            return e.getAsJsonObject();
        }

        Map<String, String> form() {
            return decodeForm(text());
        }

        List<Part> parts() {
            String type = headers.getFirst("Content-Type");
            Matcher m = type == null ? null : Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (m == null || !m.find()) {
                throw new Fail(400, "A multipart body is needed");
            }
            String delimiter = "--" + m.group(1);
            // ISO-8859-1 maps each byte to one char and back, so file bytes survive the split.
            String all = new String(body, StandardCharsets.ISO_8859_1);
            List<Part> parts = new ArrayList<>();
            String[] chunks = all.split(Pattern.quote(delimiter));
            for (int i = 1; i < chunks.length; i++) {
                String chunk = chunks[i];
                if (chunk.startsWith("--")) {
                    break;
                }
                if (chunk.startsWith("\r\n")) {
                    chunk = chunk.substring(2);
                }
                int headerEnd = chunk.indexOf("\r\n\r\n");
                if (headerEnd < 0) {
                    continue;
                }
                String head = chunk.substring(0, headerEnd);
                String content = chunk.substring(headerEnd + 4);
                if (content.endsWith("\r\n")) {
                    content = content.substring(0, content.length() - 2);
                }
                Part p = new Part();
                for (String line : head.split("\r\n")) {
                    String lower = line.toLowerCase();
                    if (lower.startsWith("content-disposition:")) {
                        p.name = attribute(line, "name");
                        p.fileName = attribute(line, "filename");
                    } else if (lower.startsWith("content-type:")) {
                        p.contentType = line.substring(line.indexOf(':') + 1).trim();
                    }
                }
                p.bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                parts.add(p);
            }
            return parts;
        }

        private static String attribute(String header, String name) {
            Matcher m = Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(header);
            return m.find() ? m.group(1) : null;
        }

        static Map<String, String> decodeForm(String raw) {
            Map<String, String> map = new LinkedHashMap<>();
            if (raw == null || raw.isEmpty()) {
                return map;
            }
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
            return map;
        }
    }

    /** One part of a multipart body. */
    static final class Part {
        String name;
        String fileName;
        String contentType;
        byte[] bytes;

        String text() {
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }

    /** An answer other than plain JSON (200), plain text (200) or nothing (204). */
    static final class Raw {
        final int status;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Raw(int status, String contentType, String body) {
            this(status, contentType, body.getBytes(StandardCharsets.UTF_8));
        }

        Raw(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        Raw header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    /** Ends a request with an error status and a JSON body. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final JsonObject body;

        Fail(int status, String message) {
            this(status, message, null);
        }

        Fail(int status, String message, JsonObject body) {
            super(message);
            this.status = status;
            if (body == null) {
                body = new JsonObject();
                body.addProperty("Message", message);
            }
            this.body = body;
        }
    }

    interface Handler {
        Object handle(Req r) throws Exception;
    }
}
