// Part of the replacement of the learning platform's REST server (see ReplacementServer): sign-in
// (token endpoint, authorize page, the access_token check), sites and organisations, the version
// check, single sign-on URLs, the person (profile, features, site links, picture, push
// registration), notifications and statistics. Written from AuthService, LoginService,
// CommonService, UserService, NotificationService, StatisticsService and RetrofitSingleton.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import stubs.Store.Fail;
import stubs.Store.Part;
import stubs.Store.Raw;
import stubs.Store.Req;

final class AccountApi {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String[] SITE_FIELDS = {"CustomerId", "Title", "ShortName", "BaseUrl", "IsPersonalRestApiEnabled", "ShowCustomerInDropdownList"};

    private final Store s;

    AccountApi(Store s, ReplacementServer srv) {
        this.s = s;
        srv.on("POST", "/restapi/oauth2/token", this::token);
        srv.on("GET", "/restapi/sites/all/organisations/search/v1", this::organisations);
        srv.on("GET", "/restapi/sites/(\\d+)/logindetails/v1", r -> site(r.id(1), true));
        srv.on("GET", "/restapi/sites/(\\d+)/v1", r -> site(r.id(1), false));
        srv.on("GET", "/restapi/nativeapp/versioncheck/([^/]+)/v1", r -> Store.s(s.settings(), "versionCheckAnswer"));
        srv.on("GET", "/restapi/personal/sso/url/v1", this::sso);
        srv.on("GET", "/restapi/personal/person/v1", r -> profile(r.me));
        srv.on("GET", "/restapi/personal/person/sitelinks/v1", this::siteLinks);
        srv.on("GET", "/restapi/personal/person/features/v1", this::features);
        srv.on("POST", "/restapi/personal/person/image/v1", this::picture);
        srv.on("POST", "/restapi/personal/person/push/v1", this::push);
        srv.on("GET", "/restapi/personal/notifications/v1", this::notifications);
        srv.on("GET", "/restapi/personal/notifications/unread/count/v1", this::unreadCount);
        srv.on("PUT", "/restapi/personal/notifications/v1", this::markNotifications);
        srv.on("POST", "/restapi/personal/statistics/events/v1", this::statistics);
    }

    // ---- sign-in ----

    /** The person of a valid access_token, else 401 (which makes the app refresh its tokens). */
    long authenticate(Req r) {
        String token = r.q("access_token");
        JsonObject tokens = s.obj("accessTokens");
        if (token != null && tokens.has(token)) {
            JsonObject entry = tokens.getAsJsonObject(token);
            Instant expires = Store.time(entry, "ExpiresAt");
            if (expires != null && expires.isAfter(Instant.now())) {
                return Store.l(entry, "PersonId");
            }
        }
        throw new Fail(401, "Authorization has been denied for this request.");
    }

    private Object token(Req r) {
        Map<String, String> form = r.form();
        String grant = form.getOrDefault("grant_type", "");
        switch (grant) {
            case "password": {
                String userName = form.getOrDefault("username", "");
                for (JsonObject user : s.all("users")) {
                    if (userName.equalsIgnoreCase(Store.s(user, "UserName"))) {
                        if (form.getOrDefault("password", "").equals(Store.s(user, "Password"))) {
                            return tokens(Store.l(user, "PersonId"));
                        }
                        throw loginRefused("Unauthorised", "The user name or password is wrong.");
                    }
                }
                throw loginRefused("InvalidUser", "There is no user " + userName + ".");
            }
            case "authorization_code": {
                String code = form.getOrDefault("code", "");
                JsonObject codes = s.obj("authCodes");
                if (!codes.has(code)) {
                    throw oauthError(400, "invalid_grant", "The authorization code is unknown or used.");
                }
                long personId = codes.remove(code).getAsLong();
                return tokens(personId);
            }
            case "refresh_token": {
                String refresh = form.getOrDefault("refresh_token", "");
                JsonObject refreshTokens = s.obj("refreshTokens");
                if (!refreshTokens.has(refresh)) {
                    throw oauthError(400, "invalid_grant", "InvalidRefreshTokenException: the refresh token is unknown or was used.");
                }
                long personId = refreshTokens.remove(refresh).getAsLong();
                return tokens(personId);
            }
            default:
                throw oauthError(400, "unsupported_grant_type", "Unsupported grant_type " + grant);
        }
    }

    /** A new access and refresh token for the person; the access token lives settings.accessTokenLifetimeSeconds. */
    private JsonObject tokens(long personId) {
        long lifetime = s.settings().has("accessTokenLifetimeSeconds") ? Store.l(s.settings(), "accessTokenLifetimeSeconds") : 3600;
        String access = randomToken();
        String refresh = randomToken();
        JsonObject entry = new JsonObject();
        entry.addProperty("PersonId", personId);
        entry.addProperty("ExpiresAt", Instant.now().plusSeconds(lifetime).toString());
        s.obj("accessTokens").add(access, entry);
        s.obj("refreshTokens").addProperty(refresh, personId);
        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", access);
        answer.addProperty("token_type", "bearer");
        answer.addProperty("expires_in", lifetime);
        answer.addProperty("refresh_token", refresh);
        return answer;
    }

    private static Fail loginRefused(String errorCode, String description) {
        JsonObject body = new JsonObject();
        body.addProperty("ErrorCode", errorCode);
        body.addProperty("error", "invalid_grant");
        body.addProperty("error_description", description);
        return new Fail(401, description, body);
    }

    private static Fail oauthError(int status, String error, String description) {
        JsonObject body = new JsonObject();
        body.addProperty("error", error);
        body.addProperty("error_description", description);
        return new Fail(status, description, body);
    }

    static String randomToken() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /**
     * GET oauth2/authorize.aspx: no login form, the provider stands for a signed-in user. Redirects
     * to redirect_uri?state=STATE&code=CODE with a fresh code for the person that
     * data.federatedLoginUsers gives for federated_login_provider_id ("default" when it is empty).
     */
    Raw authorize(Req r) {
        String redirect = r.q("redirect_uri");
        String state = r.q("state");
        if (redirect == null || redirect.isEmpty() || state == null) {
            return new Raw(400, "text/html; charset=utf-8", "<html><body><h1>Bad login request</h1><p>redirect_uri and state are needed.</p></body></html>");
        }
        String provider = r.q("federated_login_provider_id");
        String key = provider == null || provider.isEmpty() ? "default" : provider;
        JsonObject users = s.obj("federatedLoginUsers");
        if (!users.has(key)) {
            return new Raw(400, "text/html; charset=utf-8", "<html><body><h1>Unknown login provider</h1><p>" + ReplacementServer.escape(key) + "</p></body></html>");
        }
        String code = randomToken();
        s.obj("authCodes").addProperty(code, users.get(key).getAsLong());
        String location = redirect + (redirect.contains("?") ? "&" : "?")
            + "state=" + URLEncoder.encode(state, StandardCharsets.UTF_8) + "&code=" + code;
        return new Raw(302, "text/html; charset=utf-8", "<html><body><a href=\"" + ReplacementServer.escape(location) + "\">Continue</a></body></html>")
            .header("Location", location);
    }

    // ---- sites ----

    private Object organisations(Req r) {
        String text = r.q("searchText") == null ? "" : r.q("searchText").trim().toLowerCase();
        List<JsonElement> found = new ArrayList<>();
        for (JsonObject o : s.all("organisations")) {
            String school = String.valueOf(Store.s(o, "SchoolName")).toLowerCase();
            String site = String.valueOf(Store.s(o, "SiteName")).toLowerCase();
            if (school.contains(text) || site.contains(text)) {
                found.add(o);
            }
        }
        return Store.page(found, 0, Math.max(found.size(), 1));
    }

    private Object site(long customerId, boolean loginDetails) {
        JsonObject site = s.need("sites", "CustomerId", customerId);
        JsonObject answer = loginDetails ? site.deepCopy() : Store.pick(site, SITE_FIELDS);
        // The app stays on this server: every site lives at its base URL.
        answer.addProperty("BaseUrl", "{base}");
        return answer;
    }

    private Object sso(Req r) {
        String url = r.q("url");
        if (url == null || url.isEmpty()) {
            throw new Fail(400, "url is needed");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("Url", url);
        return answer;
    }

    // ---- the person ----

    JsonObject profile(long me) {
        JsonObject profile = s.profile(me);
        if (profile == null) {
            throw new Fail(404, "No profile for person " + me);
        }
        JsonObject person = s.person(me);
        JsonObject answer = profile.deepCopy();
        answer.add("FirstName", person.get("FirstName"));
        answer.add("LastName", person.get("LastName"));
        answer.add("ProfileImageUrl", person.get("ProfileImageUrl"));
        if (!answer.has("Children")) {
            answer.add("Children", new JsonArray());
        }
        return answer;
    }

    private Object features(Req r) {
        JsonObject all = s.obj("features");
        if (!all.has(String.valueOf(r.me))) {
            throw new Fail(404, "No features for person " + r.me);
        }
        return all.get(String.valueOf(r.me));
    }

    private Object siteLinks(Req r) {
        List<JsonElement> links = new ArrayList<>(s.all("siteLinks"));
        return Store.page(links, 0, Math.max(links.size(), 1));
    }

    /** Multipart picture; it becomes the person's picture. Answers the picture's URL as plain text. */
    private Object picture(Req r) {
        Part file = filePart(r.parts());
        if (file == null || file.bytes.length == 0) {
            throw new Fail(400, "No picture was received");
        }
        String name = file.fileName != null ? file.fileName : "picture.jpg";
        JsonObject saved = s.saveUpload(r.me, String.valueOf(s.nextId()), name, file.contentType, file.bytes);
        JsonObject person = s.need("persons", "PersonId", r.me);
        person.add("ProfileImageUrl", saved.get("Url"));
        person.add("ProfileImageUrlSmall", saved.get("Url"));
        return Store.s(saved, "Url");
    }

    /** The part carrying the file: the one with a filename, else the one not named "filename". */
    static Part filePart(List<Part> parts) {
        for (Part p : parts) {
            if (p.fileName != null) {
                return p;
            }
        }
        for (Part p : parts) {
            if (!"filename".equals(p.name)) {
                return p;
            }
        }
        return null;
    }

    /** Form DeviceId, PushProvider, IsEnabled ("true" registers, anything else unregisters). */
    private Object push(Req r) {
        Map<String, String> form = r.form();
        String device = form.get("DeviceId");
        if (device == null || device.isEmpty()) {
            throw new Fail(400, "DeviceId is needed");
        }
        JsonArray registrations = s.arr("pushRegistrations");
        for (int i = registrations.size() - 1; i >= 0; i--) {
            if (device.equals(Store.s(registrations.get(i).getAsJsonObject(), "DeviceId"))) {
                registrations.remove(i);
            }
        }
        if (Boolean.parseBoolean(form.get("IsEnabled"))) {
            JsonObject registration = new JsonObject();
            registration.addProperty("PersonId", r.me);
            registration.addProperty("DeviceId", device);
            registration.addProperty("PushProvider", form.get("PushProvider"));
            registration.addProperty("Registered", Store.now());
            registrations.add(registration);
        }
        return "true";
    }

    // ---- notifications ----

    private List<JsonObject> notificationsOf(long me) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject n : s.all("notifications")) {
            if (Store.l(n, "_PersonId") == me) {
                mine.add(n);
            }
        }
        mine.sort(Comparator.comparing((JsonObject n) -> Store.time(n, "PublishedDate")).reversed());
        return mine;
    }

    private JsonObject notification(JsonObject n) {
        JsonObject answer = Store.pick(n, "NotificationId", "PublishedDate", "Text", "Type", "Url", "ContentUrl", "IsRead");
        // A notification of no person (none in the data) comes without a publisher.
        if (n.has("_PublishedBy")) {
            answer.add("PublishedBy", s.person(Store.l(n, "_PublishedBy")));
        }
        return answer;
    }

    private Object notifications(Req r) {
        List<JsonElement> list = new ArrayList<>();
        for (JsonObject n : notificationsOf(r.me)) {
            list.add(notification(n));
        }
        return Store.page(list, r.qi("PageIndex", 0), r.qi("PageSize", 20));
    }

    private Object unreadCount(Req r) {
        int unread = 0;
        for (JsonObject n : notificationsOf(r.me)) {
            if (!Store.b(n, "IsRead")) {
                unread++;
            }
        }
        return String.valueOf(unread);
    }

    /** Body [{"notificationId":N,"isRead":true}, ...]; answers the changed notifications as a list. */
    private Object markNotifications(Req r) {
        JsonElement body = r.json();
        if (!body.isJsonArray()) {
            throw new Fail(400, "An array is needed");
        }
        List<JsonElement> changed = new ArrayList<>();
        for (JsonElement e : body.getAsJsonArray()) {
            JsonObject change = e.getAsJsonObject();
            JsonObject n = s.find("notifications", "NotificationId", Store.l(change, "notificationId"));
            if (n != null && Store.l(n, "_PersonId") == r.me) {
                n.addProperty("IsRead", !change.has("isRead") || Store.b(change, "isRead"));
                changed.add(notification(n));
            }
        }
        return Store.page(changed, 0, Math.max(changed.size(), 1));
    }

    /** A batch of user events (the app's UserEventDto list), kept in data.userEvents. */
    private Object statistics(Req r) {
        JsonObject batch = new JsonObject();
        batch.addProperty("PersonId", r.me);
        batch.addProperty("Received", Store.now());
        batch.add("Events", r.json());
        s.arr("userEvents").add(batch);
        return "true";
    }
}
