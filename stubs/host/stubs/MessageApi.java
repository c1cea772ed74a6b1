// Part of the replacement of the learning platform's REST server (see ReplacementServer): personal
// messages (inbox, read, recipient search, send, reply, forward) and instant messages (settings,
// permissions, threads and their messages, send, edit, delete, star, participants, replies on/off,
// blocking, last read, attachments, and the tie of a live-channel connection to its user, with the
// pushes of new and edited messages). Written from PersonalMessagesService, InstantMessageService,
// SignalRSingleton and SendInstantMessageInputView and the JSON classes they use.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import stubs.Store.Fail;
import stubs.Store.Part;
import stubs.Store.Req;

final class MessageApi {
    private static final String P = "/restapi/personal/";
    private static final String IM = P + "instantmessages/";
    private static final DateTimeFormatter FORMATTED = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(ZoneOffset.UTC);

    private final Store s;
    private final ReplacementServer srv;

    MessageApi(Store s, ReplacementServer srv) {
        this.s = s;
        this.srv = srv;
        srv.on("GET", P + "messages/v1", this::inbox);
        srv.on("GET", P + "messages/(\\d+)/v1", r -> fullMessage(visibleMessage(r.me, r.id(1)), r.me));
        srv.on("PUT", P + "messages/(\\d+)/v1", this::markRead);
        srv.on("GET", P + "messages/recipients/search/v1", this::searchPersons);
        srv.on("POST", P + "messages/send/v1", this::sendPersonal);

        srv.on("GET", IM + "settings/v1", this::settings);
        srv.on("GET", IM + "permissions/v1", r -> permissions(imUser(r)));
        srv.on("GET", IM + "messagethreads/v2", this::threads);
        srv.on("GET", IM + "messagethreads/(\\d+)/v2", r -> threadView(myThread(imUser(r), r.id(1)), r.me, lastMessages(r.id(1), r.qi("maxMessages", 20))));
        srv.on("GET", IM + "messagethreads/(\\d+)/v1", this::threadMessages);
        srv.on("POST", IM + "v2", this::sendInstant);
        srv.on("PATCH", IM + "v2", this::editMessage);
        srv.on("PUT", IM + "messagethreads/(\\d+)/v1", this::updateThread);
        srv.on("PUT", IM + "messagethreads/(\\d+)/toggleEnableDisableReplies/v1", this::toggleReplies);
        srv.on("DELETE", IM + "messagethreads/(\\d+)/participants/v1", this::removeParticipants);
        srv.on("DELETE", IM + "(\\d+)/v1", this::deleteMessage);
        srv.on("PUT", IM + "togglemessagestar/(\\d+)/v1", this::toggleStar);
        srv.on("POST", IM + "recipients/persons/v1", this::recipientsOfPersons);
        srv.on("GET", IM + "recipients/search/v1", this::searchRecipients);
        srv.on("PUT", IM + "togglepersonblock/(\\d+)/v1", this::toggleBlock);
        srv.on("PUT", IM + "messagethreads/(\\d+)/updatelastread/(\\d+)/v1", this::lastRead);
        srv.on("POST", IM + "attachment/v1", this::uploadAttachment);
        srv.on("POST", IM + "communicationchannel/([^/]+)/v1", this::channel);
    }

    // ---- personal messages ----

    private boolean isRecipient(JsonObject m, long me) {
        return Store.contains(m.get("_To"), me) || Store.contains(m.get("_Bcc"), me);
    }

    /** A message the caller sent or received; 404 for others'. */
    private JsonObject visibleMessage(long me, long id) {
        s.requireFeature(me, "CanAccessMessageSystem");
        JsonObject m = s.need("personalMessages", "MessageId", id);
        if (Store.l(m, "_From") != me && !isRecipient(m, me)) {
            throw new Fail(404, "No message " + id);
        }
        return m;
    }

    private JsonObject preview(JsonObject m, long me) {
        JsonObject answer = Store.pick(m, "MessageId", "Subject", "DateReceived", "IsForwarded", "LastForwardedDateTime", "IsReplied", "LastRepliedDateTime");
        String text = Store.stripHtml(Store.s(m, "Text"));
        answer.add("From", s.person(Store.l(m, "_From")));
        answer.addProperty("PreviewText", text.length() > 150 ? text.substring(0, 150) : text);
        answer.addProperty("MessageUrl", "{base}/Messages/ViewMessage.aspx?MessageId=" + Store.l(m, "MessageId"));
        answer.addProperty("HasAttachments", m.has("Attachments") && m.getAsJsonArray("Attachments").size() > 0);
        answer.addProperty("IsRead", Store.contains(m.get("_ReadBy"), me) || Store.l(m, "_From") == me);
        answer.addProperty("IsForwarded", Store.b(m, "IsForwarded"));
        answer.addProperty("IsReplied", Store.b(m, "IsReplied"));
        return answer;
    }

    private JsonObject fullMessage(JsonObject m, long me) {
        JsonObject answer = preview(m, me);
        answer.add("Text", m.get("Text"));
        JsonArray to = new JsonArray();
        for (long id : Store.longs(m.get("_To"))) {
            to.add(s.person(id));
        }
        answer.add("To", to);
        answer.add("Attachments", m.has("Attachments") ? m.get("Attachments").deepCopy() : new JsonArray());
        return answer;
    }

    /** The messages sent to the caller, newest first. */
    private Object inbox(Req r) {
        s.requireFeature(r.me, "CanAccessMessageSystem");
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject m : s.all("personalMessages")) {
            if (isRecipient(m, r.me)) {
                mine.add(m);
            }
        }
        mine.sort(Comparator.comparing((JsonObject m) -> Store.time(m, "DateReceived")).reversed());
        List<JsonElement> previews = new ArrayList<>();
        for (JsonObject m : mine) {
            previews.add(preview(m, r.me));
        }
        return Store.page(previews, r.qi("PageIndex", 0), r.qi("PageSize", 20));
    }

    /** Body MessageUpdateV1 {"MessageId", "IsRead"}; answers the PersonalMessagePreview. */
    private Object markRead(Req r) {
        JsonObject m = visibleMessage(r.me, r.id(1));
        JsonObject in = r.jobj();
        if (isRecipient(m, r.me)) {
            Store.setMember(m, "_ReadBy", r.me, !in.has("IsRead") || Store.b(in, "IsRead"));
        }
        return preview(m, r.me);
    }

    private Object searchPersons(Req r) {
        s.requireFeature(r.me, "CanAccessMessageSystem");
        JsonArray found = new JsonArray();
        for (long id : matchingPersons(r.q("searchText"), r.me)) {
            found.add(s.person(id));
        }
        return found;
    }

    /** Persons (not the caller, not deleted) whose full name contains the text, any case. */
    private List<Long> matchingPersons(String text, long me) {
        String wanted = text == null ? "" : text.trim().toLowerCase();
        List<Long> ids = new ArrayList<>();
        for (JsonObject p : s.all("persons")) {
            long id = Store.l(p, "PersonId");
            if (id != me && !Store.b(p, "IsDeleted") && s.fullName(id).toLowerCase().contains(wanted)) {
                ids.add(id);
            }
        }
        return ids;
    }

    /** Body PersonalMessageToSend; the message goes into each recipient's inbox. Answers its id as text. */
    private Object sendPersonal(Req r) {
        s.requireFeature(r.me, "CanAccessMessageSystem");
        JsonObject in = r.jobj();
        List<Long> to = Store.longs(in.get("ToPersonIds"));
        List<Long> bcc = Store.longs(in.get("BccPersonIds"));
        if (to.isEmpty() && bcc.isEmpty()) {
            throw new Fail(400, "A message needs a recipient");
        }
        for (long id : concat(to, bcc)) {
            s.need("persons", "PersonId", id);
        }
        JsonObject m = new JsonObject();
        long id = s.nextId();
        m.addProperty("MessageId", id);
        m.addProperty("_From", r.me);
        m.add("_To", Store.array(to));
        m.add("_Bcc", Store.array(bcc));
        m.add("_ReadBy", new JsonArray());
        m.addProperty("Subject", Store.s(in, "Subject") == null ? "" : Store.s(in, "Subject"));
        m.addProperty("Text", Store.s(in, "Text") == null ? "" : Store.s(in, "Text"));
        m.addProperty("DateReceived", Store.now());
        m.add("Attachments", new JsonArray());
        m.addProperty("IsForwarded", false);
        m.add("LastForwardedDateTime", JsonNull.INSTANCE);
        m.addProperty("IsReplied", false);
        m.add("LastRepliedDateTime", JsonNull.INSTANCE);
        if (in.has("ReplyToMessageId") && !in.get("ReplyToMessageId").isJsonNull()) {
            JsonObject original = visibleMessage(r.me, Store.l(in, "ReplyToMessageId"));
            original.addProperty("IsReplied", true);
            original.addProperty("LastRepliedDateTime", Store.now());
        }
        if (in.has("ForwardToMessageId") && !in.get("ForwardToMessageId").isJsonNull()) {
            JsonObject original = visibleMessage(r.me, Store.l(in, "ForwardToMessageId"));
            original.addProperty("IsForwarded", true);
            original.addProperty("LastForwardedDateTime", Store.now());
            m.add("Attachments", original.has("Attachments") ? original.get("Attachments").deepCopy() : new JsonArray());
        }
        s.arr("personalMessages").add(m);
        return String.valueOf(id);
    }

    private static List<Long> concat(List<Long> a, List<Long> b) {
        List<Long> all = new ArrayList<>(a);
        all.addAll(b);
        return all;
    }

    // ---- instant messages: look-ups and views ----

    private long imUser(Req r) {
        s.requireFeature(r.me, "CanAccessInstantMessageSystem");
        return r.me;
    }

    private JsonObject permissions(long me) {
        JsonObject all = s.obj("instantMessagePermissions");
        return all.has(String.valueOf(me)) ? all.getAsJsonObject(String.valueOf(me)) : new JsonObject();
    }

    private boolean permitted(long me, String flag) {
        return Store.b(permissions(me), flag);
    }

    private Object settings(Req r) {
        imUser(r);
        JsonObject answer = s.obj("instantMessageSettings").deepCopy();
        answer.addProperty("SignalRHubEndpoint", "{base}/signalr/hub");
        return answer;
    }

    private static List<Long> participants(JsonObject t) {
        return Store.longs(t.get("_Participants"));
    }

    private JsonObject myThread(long me, long threadId) {
        JsonObject t = s.need("imThreads", "InstantMessageThreadId", threadId);
        if (!participants(t).contains(me)) {
            throw new Fail(404, "No thread " + threadId);
        }
        return t;
    }

    private List<JsonObject> messagesOf(long threadId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : s.all("imMessages")) {
            if (Store.l(m, "_ThreadId") == threadId) {
                list.add(m);
            }
        }
        list.sort(Comparator.comparingLong(m -> Store.l(m, "MessageId")));
        return list;
    }

    private List<JsonObject> lastMessages(long threadId, long count) {
        List<JsonObject> all = messagesOf(threadId);
        return new ArrayList<>(all.subList((int) Math.max(0, all.size() - count), all.size()));
    }

    /** Whether the other participant of a one-to-one thread is blocked by the person. */
    private boolean blocks(long person, long other) {
        JsonObject blocks = s.obj("imBlocks");
        return Store.contains(blocks.get(String.valueOf(person)), other);
    }

    private long other(JsonObject t, long me) {
        for (long p : participants(t)) {
            if (p != me) {
                return p;
            }
        }
        return 0;
    }

    /** A PersonSimple as instant messages see it: CanReceive also needs instant messages on the person's profile. */
    private JsonObject imPerson(long id) {
        JsonObject p = s.person(id);
        JsonObject profile = s.profile(id);
        boolean canReceive = Store.b(p, "CanReceive") && !Store.b(p, "IsDeleted")
            && (profile == null || Store.b(profile, "CanAccessInstantMessageSystem"));
        p.addProperty("CanReceive", canReceive);
        return p;
    }

    /** The InstantMessageThread as the person sees it, with the given messages in Messages. */
    private JsonObject threadView(JsonObject t, long me, List<JsonObject> shown) {
        long id = Store.l(t, "InstantMessageThreadId");
        List<JsonObject> all = messagesOf(id);
        JsonObject answer = Store.pick(t, "InstantMessageThreadId", "Name", "Created", "Type", "ColorSchema", "CreatedBy",
            "CreatedByTeacher", "OnlyThreadAdminCanSendToThread", "MassMessageType", "UserAllowToBlockThread");
        answer.addProperty("OnlyThreadAdminCanSendToThread", Store.b(t, "OnlyThreadAdminCanSendToThread"));
        answer.addProperty("CreatedByTeacher", Store.b(t, "CreatedByTeacher"));
        answer.addProperty("UserAllowToBlockThread", Store.b(t, "UserAllowToBlockThread"));
        answer.addProperty("Total", all.size());
        answer.addProperty("CurrentPageIndex", 0);
        answer.addProperty("PageSize", shown.size());
        answer.addProperty("MatchingMessageIds", 0);
        JsonArray people = new JsonArray();
        for (long p : participants(t)) {
            people.add(imPerson(p));
        }
        answer.add("Participants", people);
        answer.add("LastMessage", all.isEmpty() ? JsonNull.INSTANCE : messageView(all.get(all.size() - 1), me, true));
        JsonObject lastRead = t.has("_LastRead") ? t.getAsJsonObject("_LastRead") : new JsonObject();
        answer.addProperty("LastReadInstantMessageId", lastRead.has(String.valueOf(me)) ? lastRead.get(String.valueOf(me)).getAsLong() : -1);
        JsonArray messages = new JsonArray();
        for (JsonObject m : shown) {
            messages.add(messageView(m, me, true));
        }
        JsonObject list = new JsonObject();
        list.add("EntityArray", messages);
        answer.add("Messages", list);
        answer.addProperty("IsThreadAdministrator", Store.contains(t.get("_Admins"), me));
        answer.addProperty("IsBlocked", "OneToOne".equals(Store.s(t, "Type")) && blocks(me, other(t, me)));
        answer.addProperty("SortIndex", all.isEmpty() ? id : Store.l(all.get(all.size() - 1), "MessageId"));
        return answer;
    }

    /** The InstantMessage as the person sees it; withChild adds the replied-to or shared message. */
    private JsonObject messageView(JsonObject m, long me, boolean withChild) {
        JsonObject t = s.need("imThreads", "InstantMessageThreadId", Store.l(m, "_ThreadId"));
        long author = Store.l(m, "CreatedBy");
        boolean deleted = Store.b(m, "IsDeleted");
        boolean system = Store.b(m, "IsSystemMessage");
        JsonObject answer = Store.pick(m, "MessageId", "Created", "CreatedBy", "AttachmentUrl", "AttachmentName");
        answer.addProperty("MessageThreadId", Store.l(m, "_ThreadId"));
        answer.addProperty("InstantMessageThreadId", Store.l(m, "_ThreadId"));
        JsonArray people = new JsonArray();
        for (long p : participants(t)) {
            JsonObject person = s.person(p);
            JsonObject participant = new JsonObject();
            participant.addProperty("PersonId", p);
            participant.addProperty("Name", s.fullName(p));
            participant.add("AvatarUrl", person.has("ProfileImageUrlSmall") ? person.get("ProfileImageUrlSmall") : JsonNull.INSTANCE);
            participant.addProperty("LocationType", 0);
            participant.addProperty("LocationId", 0);
            people.add(participant);
        }
        answer.add("MessageThreadParticipants", people);
        JsonObject person = s.person(author);
        answer.addProperty("CreatedByName", s.fullName(author));
        answer.add("CreatedByAvatar", person.has("ProfileImageUrlSmall") ? person.get("ProfileImageUrlSmall") : JsonNull.INSTANCE);
        answer.addProperty("Text", deleted || Store.s(m, "Text") == null ? "" : Store.s(m, "Text"));
        Instant created = Store.time(m, "Created");
        answer.addProperty("CreatedFormatted", FORMATTED.format(created));
        answer.addProperty("CreatedRelative", relative(created));
        Instant edited = Store.time(m, "Edited");
        answer.add("EditedRelative", edited == null ? JsonNull.INSTANCE : new JsonPrimitive(relative(edited)));
        answer.addProperty("IsEdited", Store.b(m, "IsEdited"));
        answer.addProperty("CanEdit", author == me && !deleted && !system);
        answer.addProperty("CanDelete", !deleted && !system && (author == me || Store.contains(t.get("_Admins"), me)));
        answer.addProperty("IsDeleted", deleted);
        answer.addProperty("IsStarred", Store.contains(m.get("_StarredBy"), me));
        answer.addProperty("IsSilent", Store.b(m, "IsSilent"));
        answer.addProperty("IsSystemMessage", system);
        answer.addProperty("HasShared", Store.b(m, "HasShared"));
        answer.addProperty("HasRepliedTo", Store.b(m, "HasRepliedTo"));
        answer.addProperty("IsBroadcastMassMessage", "3".equals(Store.s(t, "MassMessageType")));
        JsonObject child = withChild && m.has("_ChildMessageId") && !m.get("_ChildMessageId").isJsonNull()
            ? s.find("imMessages", "MessageId", Store.l(m, "_ChildMessageId")) : null;
        answer.add("ChildMessage", child == null ? JsonNull.INSTANCE : messageView(child, me, false));
        answer.add("AdditionalHeading", JsonNull.INSTANCE);
        return answer;
    }

    private static String relative(Instant t) {
        long minutes = Duration.between(t, Instant.now()).toMinutes();
        if (minutes < 1) {
            return "just now";
        }
        if (minutes < 60) {
            return minutes + " min ago";
        }
        if (minutes < 24 * 60) {
            return (minutes / 60) + " h ago";
        }
        return (minutes / (24 * 60)) + " d ago";
    }

    // ---- instant messages: reading ----

    /** The caller's threads, latest activity first; threadPage (from 0) of maxThreadCount, maxMessages each. */
    private Object threads(Req r) {
        long me = imUser(r);
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject t : s.all("imThreads")) {
            // A thread without messages is not listed (a row shows its last message).
            if (participants(t).contains(me) && !messagesOf(Store.l(t, "InstantMessageThreadId")).isEmpty()) {
                mine.add(t);
            }
        }
        mine.sort(Comparator.comparing(this::lastActivity).reversed());
        long maxMessages = r.ql("maxMessages") == null ? 1 : r.ql("maxMessages");
        List<JsonElement> views = new ArrayList<>();
        for (JsonObject t : mine) {
            views.add(threadView(t, me, lastMessages(Store.l(t, "InstantMessageThreadId"), maxMessages)));
        }
        JsonObject answer = Store.page(views, r.qi("threadPage", 0), r.qi("maxThreadCount", 20));
        answer.addProperty("LastReadInstantMessageId", 0);
        return answer;
    }

    private Instant lastActivity(JsonObject t) {
        List<JsonObject> all = messagesOf(Store.l(t, "InstantMessageThreadId"));
        return all.isEmpty() ? Store.time(t, "Created") : Store.time(all.get(all.size() - 1), "Created");
    }

    /**
     * Messages of a thread by id bounds: below upperBoundInstantMessageId the newest maxMessages,
     * above lowerBoundInstantMessageId the oldest maxMessages; without bounds the newest. Oldest first.
     */
    private Object threadMessages(Req r) {
        long me = imUser(r);
        myThread(me, r.id(1));
        Long upper = r.ql("upperBoundInstantMessageId");
        Long lower = r.ql("lowerBoundInstantMessageId");
        long max = r.ql("maxMessages") == null ? 20 : r.ql("maxMessages");
        List<JsonObject> side = new ArrayList<>();
        for (JsonObject m : messagesOf(r.id(1))) {
            long id = Store.l(m, "MessageId");
            if ((upper == null || id < upper) && (lower == null || id > lower)) {
                side.add(m);
            }
        }
        List<JsonObject> chosen = lower != null && upper == null
            ? side.subList(0, (int) Math.min(max, side.size()))
            : side.subList((int) Math.max(0, side.size() - max), side.size());
        JsonArray array = new JsonArray();
        for (JsonObject m : chosen) {
            array.add(messageView(m, me, true));
        }
        JsonObject answer = new JsonObject();
        answer.add("EntityArray", array);
        return answer;
    }

    // ---- instant messages: writing ----

    /**
     * Body InstantMessageToSendV2. With InstantMessageThreadId: a message to that thread. Without:
     * a reply in private (InstantMessageIdToReplyTo) goes to the one-to-one thread with the author;
     * SendAsIndividualMessages to several recipients makes one one-to-one thread each; one person
     * makes (or reuses) a one-to-one thread; else a new group thread (a course thread for one
     * course alone). FileIds name uploads of attachment/v1; InstantMessageIdToShare forwards.
     * Answers the (first) thread with its latest messages.
     */
    private Object sendInstant(Req r) {
        long me = imUser(r);
        JsonObject in = r.jobj();
        String text = Store.s(in, "Text") == null ? "" : Store.s(in, "Text");
        JsonObject file = null;
        if (in.has("FileIds") && in.get("FileIds").isJsonArray()) {
            for (JsonElement e : in.getAsJsonArray("FileIds")) {
                if (!e.isJsonNull() && !e.getAsString().isEmpty()) {
                    file = s.file(e.getAsString());
                    if (file == null || Store.l(file, "_PersonId") != me) {
                        throw new Fail(400, "No uploaded file " + e.getAsString());
                    }
                }
            }
        }
        Long replyTo = in.has("InstantMessageIdToReplyTo") && !in.get("InstantMessageIdToReplyTo").isJsonNull() ? Store.l(in, "InstantMessageIdToReplyTo") : null;
        Long share = in.has("InstantMessageIdToShare") && !in.get("InstantMessageIdToShare").isJsonNull() ? Store.l(in, "InstantMessageIdToShare") : null;
        if (text.trim().isEmpty() && file == null && share == null) {
            throw new Fail(400, "A message needs text, a file or a message to share");
        }
        Long child = null;
        if (replyTo != null || share != null) {
            JsonObject original = s.need("imMessages", "MessageId", replyTo != null ? replyTo : share);
            myThread(me, Store.l(original, "_ThreadId"));
            child = Store.l(original, "MessageId");
        }
        List<JsonObject> threads = new ArrayList<>();
        if (in.has("InstantMessageThreadId") && !in.get("InstantMessageThreadId").isJsonNull()) {
            threads.add(myThread(me, Store.l(in, "InstantMessageThreadId")));
        } else {
            Set<Long> persons = new LinkedHashSet<>(Store.longs(in.get("ToPersonIds")));
            persons.remove(me);
            List<Long> courses = Store.longs(in.get("CourseIds"));
            for (long p : persons) {
                s.need("persons", "PersonId", p);
            }
            if (replyTo != null) {
                long author = persons.isEmpty() ? Store.l(s.find("imMessages", "MessageId", replyTo), "CreatedBy") : persons.iterator().next();
                threads.add(oneToOne(me, author));
            } else if (persons.isEmpty() && courses.isEmpty()) {
                throw new Fail(400, "A new thread needs recipients");
            } else {
                Set<Long> everyone = new LinkedHashSet<>(persons);
                for (long courseId : courses) {
                    for (JsonElement p : s.myCourse(me, courseId).getAsJsonArray("Participants")) {
                        everyone.add(p.getAsJsonObject().get("PersonId").getAsLong());
                    }
                }
                everyone.remove(me);
                if (Store.b(in, "SendAsIndividualMessages") && everyone.size() > 1 && permitted(me, "CanUseSendAsIndividualMessages")) {
                    for (long p : everyone) {
                        threads.add(oneToOne(me, p));
                    }
                } else if (courses.isEmpty() && persons.size() == 1) {
                    threads.add(oneToOne(me, persons.iterator().next()));
                } else {
                    threads.add(groupThread(me, everyone, courses.size() == 1 && persons.isEmpty() ? s.course(courses.get(0)) : null));
                }
            }
        }
        for (JsonObject t : threads) {
            requireCanSend(t, me);
        }
        for (JsonObject t : threads) {
            JsonObject m = newMessage(t, me, text, false);
            if (file != null) {
                m.add("AttachmentUrl", file.get("Url"));
                m.add("AttachmentName", file.get("FileName"));
            }
            if (child != null) {
                m.addProperty("_ChildMessageId", child);
                m.addProperty(replyTo != null ? "HasRepliedTo" : "HasShared", true);
            }
            pushMessage(t, m);
        }
        JsonObject first = threads.get(0);
        return threadView(first, me, lastMessages(Store.l(first, "InstantMessageThreadId"), 20));
    }

    private void requireCanSend(JsonObject t, long me) {
        if (Store.b(t, "OnlyThreadAdminCanSendToThread") && !Store.contains(t.get("_Admins"), me)) {
            throw new Fail(403, "Replies are turned off in this thread");
        }
        if ("OneToOne".equals(Store.s(t, "Type"))) {
            long other = other(t, me);
            if (blocks(me, other) || blocks(other, me)) {
                throw new Fail(403, "Blocked");
            }
        }
    }

    private JsonObject oneToOne(long me, long other) {
        for (JsonObject t : s.all("imThreads")) {
            List<Long> people = participants(t);
            if ("OneToOne".equals(Store.s(t, "Type")) && people.size() == 2 && people.contains(me) && people.contains(other)) {
                return t;
            }
        }
        if (blocks(me, other) || blocks(other, me)) {
            throw new Fail(403, "Blocked");
        }
        JsonObject t = newThread(me, "OneToOne", null, null);
        t.add("_Participants", Store.array(List.of(me, other)));
        t.addProperty("UserAllowToBlockThread", true);
        return t;
    }

    private JsonObject groupThread(long me, Set<Long> others, JsonObject course) {
        JsonObject t = course == null
            ? newThread(me, "Group", null, null)
            : newThread(me, "Course", Store.s(course, "Title"), Store.s(course, "CourseColor"));
        List<Long> people = new ArrayList<>();
        people.add(me);
        people.addAll(others);
        t.add("_Participants", Store.array(people));
        t.add("_Admins", Store.array(List.of(me)));
        return t;
    }

    private JsonObject newThread(long me, String type, String name, String color) {
        JsonObject t = new JsonObject();
        t.addProperty("InstantMessageThreadId", s.nextId());
        t.addProperty("Name", name);
        t.addProperty("Created", Store.now());
        t.addProperty("Type", type);
        t.addProperty("ColorSchema", color);
        t.addProperty("CreatedBy", me);
        boolean teacher = false;
        for (JsonObject c : s.coursesOf(me)) {
            teacher |= Store.isTeacher(c, me);
        }
        t.addProperty("CreatedByTeacher", teacher);
        t.addProperty("OnlyThreadAdminCanSendToThread", false);
        t.addProperty("MassMessageType", "0");
        t.addProperty("UserAllowToBlockThread", false);
        t.add("_Admins", new JsonArray());
        t.add("_LastRead", new JsonObject());
        s.arr("imThreads").add(t);
        return t;
    }

    /** Adds a message (its author has read up to it); the caller pushes it once complete. */
    private JsonObject newMessage(JsonObject t, long author, String text, boolean system) {
        JsonObject m = new JsonObject();
        long id = s.nextId();
        m.addProperty("MessageId", id);
        m.add("_ThreadId", t.get("InstantMessageThreadId"));
        m.addProperty("Created", Store.now());
        m.addProperty("CreatedBy", author);
        m.addProperty("Text", text);
        m.add("AttachmentUrl", JsonNull.INSTANCE);
        m.add("AttachmentName", JsonNull.INSTANCE);
        m.addProperty("IsEdited", false);
        m.addProperty("IsDeleted", false);
        m.addProperty("IsSystemMessage", system);
        m.addProperty("IsSilent", false);
        m.addProperty("HasShared", false);
        m.addProperty("HasRepliedTo", false);
        m.add("_StarredBy", new JsonArray());
        s.arr("imMessages").add(m);
        if (!t.has("_LastRead")) {
            t.add("_LastRead", new JsonObject());
        }
        t.getAsJsonObject("_LastRead").addProperty(String.valueOf(author), id);
        return m;
    }

    /** Live channel: {"A": ["<thread JSON with this message in Messages>"]} to each connected participant. */
    private void pushMessage(JsonObject t, JsonObject m) {
        for (long p : participants(t)) {
            JsonObject event = new JsonObject();
            JsonArray a = new JsonArray();
            a.add(s.render(threadView(t, p, List.of(m))));
            event.add("A", a);
            srv.push(p, s.render(event));
        }
    }

    private void systemMessage(JsonObject t, long actor, String text) {
        pushMessage(t, newMessage(t, actor, text, true));
    }

    private JsonObject myMessage(long me, long messageId) {
        JsonObject m = s.need("imMessages", "MessageId", messageId);
        myThread(me, Store.l(m, "_ThreadId"));
        return m;
    }

    /** PATCH body {"InstantMessageId", "Text"}: the author edits; pushed like a new message. */
    private Object editMessage(Req r) {
        long me = imUser(r);
        JsonObject in = r.jobj();
        JsonObject m = myMessage(me, Store.l(in, "InstantMessageId"));
        if (Store.l(m, "CreatedBy") != me || Store.b(m, "IsDeleted") || Store.b(m, "IsSystemMessage")) {
            throw new Fail(403, "Not allowed to edit message " + Store.l(m, "MessageId"));
        }
        String text = Store.s(in, "Text");
        if (text == null || text.trim().isEmpty()) {
            throw new Fail(400, "An empty message");
        }
        m.addProperty("Text", text);
        m.addProperty("IsEdited", true);
        m.addProperty("Edited", Store.now());
        pushMessage(s.need("imThreads", "InstantMessageThreadId", Store.l(m, "_ThreadId")), m);
        return messageView(m, me, true);
    }

    private Object deleteMessage(Req r) {
        long me = imUser(r);
        JsonObject m = myMessage(me, r.id(1));
        JsonObject t = s.need("imThreads", "InstantMessageThreadId", Store.l(m, "_ThreadId"));
        if (Store.b(m, "IsSystemMessage") || (Store.l(m, "CreatedBy") != me && !Store.contains(t.get("_Admins"), me))) {
            throw new Fail(403, "Not allowed to delete message " + r.id(1));
        }
        m.addProperty("IsDeleted", true);
        m.addProperty("Text", "");
        m.add("AttachmentUrl", JsonNull.INSTANCE);
        m.add("AttachmentName", JsonNull.INSTANCE);
        return messageView(m, me, true);
    }

    private Object toggleStar(Req r) {
        long me = imUser(r);
        if (!permitted(me, "CanStarInstantMessages")) {
            throw new Fail(403, "Starring is not allowed");
        }
        JsonObject m = myMessage(me, r.id(1));
        Store.setMember(m, "_StarredBy", me, !Store.contains(m.get("_StarredBy"), me));
        return messageView(m, me, true);
    }

    /** Body InstantMessageThreadUpdateV1: UpdateName renames, UpdateParticipants adds PersonIds. */
    private Object updateThread(Req r) {
        long me = imUser(r);
        JsonObject t = myThread(me, r.id(1));
        JsonObject in = r.jobj();
        if ("OneToOne".equals(Store.s(t, "Type")) && (Store.b(in, "UpdateName") || Store.b(in, "UpdateParticipants"))) {
            throw new Fail(403, "A one-to-one thread keeps its name and participants");
        }
        if (Store.b(in, "UpdateName")) {
            String name = Store.s(in, "Name");
            t.addProperty("Name", name == null || name.isEmpty() ? null : name);
            systemMessage(t, me, name == null || name.isEmpty()
                ? s.fullName(me) + " removed the conversation name"
                : s.fullName(me) + " changed the conversation name to " + name);
        }
        if (Store.b(in, "UpdateParticipants")) {
            List<Long> people = participants(t);
            List<String> added = new ArrayList<>();
            for (long p : Store.longs(in.get("PersonIds"))) {
                s.need("persons", "PersonId", p);
                if (!people.contains(p)) {
                    people.add(p);
                    added.add(s.fullName(p));
                }
            }
            t.add("_Participants", Store.array(people));
            if (!added.isEmpty()) {
                systemMessage(t, me, s.fullName(me) + " added " + String.join(", ", added));
            }
        }
        return threadView(t, me, lastMessages(r.id(1), 20));
    }

    /** Body with RepliesAreEnabled; thread administrators only. */
    private Object toggleReplies(Req r) {
        long me = imUser(r);
        JsonObject t = myThread(me, r.id(1));
        if (!Store.contains(t.get("_Admins"), me)) {
            throw new Fail(403, "Only thread administrators turn replies on or off");
        }
        boolean enabled = Store.b(r.jobj(), "RepliesAreEnabled");
        t.addProperty("OnlyThreadAdminCanSendToThread", !enabled);
        systemMessage(t, me, s.fullName(me) + (enabled ? " turned replies on" : " turned replies off"));
        return threadView(t, me, lastMessages(r.id(1), 20));
    }

    /** Body with PersonIds: the caller leaves (own id), or an administrator removes others. */
    private Object removeParticipants(Req r) {
        long me = imUser(r);
        JsonObject t = myThread(me, r.id(1));
        List<Long> remove = Store.longs(r.jobj().get("PersonIds"));
        boolean admin = Store.contains(t.get("_Admins"), me);
        List<Long> people = participants(t);
        List<String> removed = new ArrayList<>();
        for (long p : remove) {
            if (p != me && !admin) {
                throw new Fail(403, "Only thread administrators remove others");
            }
            if (people.remove(p) && p != me) {
                removed.add(s.fullName(p));
            }
        }
        if (!removed.isEmpty()) {
            systemMessage(t, me, s.fullName(me) + " removed " + String.join(", ", removed));
        }
        if (remove.contains(me)) {
            systemMessage(t, me, s.fullName(me) + " left the conversation");
        }
        t.add("_Participants", Store.array(people));
        Store.setMember(t, "_Admins", me, admin && people.contains(me));
        return threadView(t, me, lastMessages(r.id(1), 20));
    }

    // ---- instant messages: recipients, blocking, reading, files, live channel ----

    private JsonObject personRecipient(long id) {
        JsonObject p = imPerson(id);
        JsonObject answer = new JsonObject();
        answer.addProperty("TypeName", "Person");
        answer.addProperty("Id", id);
        answer.addProperty("TypeNameId", "Person_" + id);
        answer.addProperty("Label", s.fullName(id));
        answer.add("ShortLabel", p.get("FirstName"));
        answer.addProperty("SortField", 0);
        answer.add("ProfileImageUrl", p.has("ProfileImageUrlSmall") ? p.get("ProfileImageUrlSmall") : JsonNull.INSTANCE);
        answer.add("ColorSchema", JsonNull.INSTANCE);
        answer.addProperty("ParticipantsCount", 1);
        answer.add("CanReceive", p.get("CanReceive"));
        return answer;
    }

    private Object recipientsOfPersons(Req r) {
        imUser(r);
        JsonElement body = r.json();
        JsonArray answer = new JsonArray();
        for (long id : Store.longs(body)) {
            if (s.find("persons", "PersonId", id) != null) {
                answer.add(personRecipient(id));
            }
        }
        return answer;
    }

    /** Persons by name (not already in the given thread), and the caller's courses by title when CanSearchForCourses. */
    private Object searchRecipients(Req r) {
        long me = imUser(r);
        Long threadId = r.ql("instantMessageThreadId");
        List<Long> present = threadId == null ? List.of() : participants(myThread(me, threadId));
        JsonArray answer = new JsonArray();
        for (long id : matchingPersons(r.q("searchText"), me)) {
            if (!present.contains(id)) {
                answer.add(personRecipient(id));
            }
        }
        String wanted = r.q("searchText") == null ? "" : r.q("searchText").trim().toLowerCase();
        if (threadId == null && permitted(me, "CanSearchForCourses")) {
            for (JsonObject c : s.coursesOf(me)) {
                if (String.valueOf(Store.s(c, "Title")).toLowerCase().contains(wanted)) {
                    JsonObject course = new JsonObject();
                    course.addProperty("TypeName", "Course");
                    course.add("Id", c.get("CourseId"));
                    course.addProperty("TypeNameId", "Course_" + Store.l(c, "CourseId"));
                    course.add("Label", c.get("Title"));
                    course.add("ShortLabel", c.has("FriendlyName") ? c.get("FriendlyName") : c.get("Title"));
                    course.addProperty("SortField", 1);
                    course.add("ProfileImageUrl", JsonNull.INSTANCE);
                    course.add("ColorSchema", c.get("CourseColor"));
                    course.addProperty("ParticipantsCount", c.getAsJsonArray("Participants").size() - 1);
                    course.addProperty("CanReceive", true);
                    answer.add(course);
                }
            }
        }
        return answer;
    }

    /** Answers true when the person is now blocked, false when unblocked. */
    private Object toggleBlock(Req r) {
        long me = imUser(r);
        s.need("persons", "PersonId", r.id(1));
        JsonObject blocks = s.obj("imBlocks");
        String key = String.valueOf(me);
        if (!blocks.has(key)) {
            blocks.add(key, new JsonArray());
        }
        boolean blocked = !Store.contains(blocks.get(key), r.id(1));
        List<Long> list = Store.longs(blocks.get(key));
        list.remove(r.id(1));
        if (blocked) {
            list.add(r.id(1));
        }
        blocks.add(key, Store.array(list));
        return new JsonPrimitive(blocked);
    }

    private Object lastRead(Req r) {
        long me = imUser(r);
        JsonObject t = myThread(me, r.id(1));
        JsonObject m = s.need("imMessages", "MessageId", r.id(2));
        if (Store.l(m, "_ThreadId") != r.id(1)) {
            throw new Fail(400, "Message " + r.id(2) + " is not in thread " + r.id(1));
        }
        if (!t.has("_LastRead")) {
            t.add("_LastRead", new JsonObject());
        }
        t.getAsJsonObject("_LastRead").addProperty(String.valueOf(me), r.id(2));
        return "true";
    }

    /** Multipart ("filename" part and the file); answers [{"m_Item1": FILE-GUID, "m_Item2": name}]. */
    private Object uploadAttachment(Req r) {
        long me = imUser(r);
        List<Part> parts = r.parts();
        Part file = AccountApi.filePart(parts);
        if (file == null || file.bytes.length == 0) {
            throw new Fail(400, "ContentUploadHandlerFailure_NoFilesReceived");
        }
        String name = file.fileName;
        for (Part p : parts) {
            if ("filename".equals(p.name) && !p.text().isEmpty()) {
                name = p.text();
            }
        }
        if (name == null) {
            name = "attachment";
        }
        JsonObject settings = s.obj("instantMessageSettings");
        String extension = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "";
        if (settings.has("IllegalFileExtensions")) {
            for (JsonElement e : settings.getAsJsonArray("IllegalFileExtensions")) {
                if (e.getAsString().replace(".", "").equalsIgnoreCase(extension)) {
                    throw new Fail(400, "This_type_of_file_is_not_allowed");
                }
            }
        }
        if (settings.has("MaxAttachmentFileSizeInBytes") && file.bytes.length > Store.l(settings, "MaxAttachmentFileSizeInBytes")) {
            throw new Fail(400, "Maximum_file_size_for_upload");
        }
        JsonObject saved = s.saveUpload(me, UUID.randomUUID().toString(), name, file.contentType, file.bytes);
        JsonObject tuple = new JsonObject();
        tuple.add("m_Item1", saved.get("FileId"));
        tuple.add("m_Item2", saved.get("FileName"));
        JsonArray answer = new JsonArray();
        answer.add(tuple);
        return answer;
    }

    /**
     * Ties a live-channel connection id to the caller (data.imChannels). The app sends the old
     * connection state in "unregister" on every state change: "true" or "Connected" (the
     * connection is leaving the connected state) unties it, anything else ties it.
     */
    private Object channel(Req r) {
        long me = imUser(r);
        String id = r.match.group(1);
        String unregister = r.q("unregister");
        if ("true".equalsIgnoreCase(unregister) || "Connected".equalsIgnoreCase(unregister)) {
            s.obj("imChannels").remove(id);
        } else {
            s.obj("imChannels").addProperty(id, me);
        }
        return "true";
    }
}
