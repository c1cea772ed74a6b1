// Part of the replacement of the learning platform's REST server (see ReplacementServer): courses
// (list, features, participants, resources and folders, bulletins with images, element links), the
// news stream and bulletin comments, calendar events and tasks. Written from CourseService,
// StreamService, CalendarService and TasksService and the JSON classes they answer with.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import stubs.Store.Fail;
import stubs.Store.Part;
import stubs.Store.Req;

final class CourseApi {
    private static final String P = "/restapi/personal/";
    private static final String[] ELEMENT_LINK = {"ElementId", "Title", "ElementType", "Url", "ContentUrl", "IconUrl", "LearningToolId", "Homework"};
    private static final String[] EVENT = {"EventId", "FromDate", "ToDate", "EventTitle", "LocationFriendlyName", "Description",
        "ImportDescription", "EventType", "LocationId", "LocationGroupId", "LocationColor", "LocationTitle",
        "HidePersonalWordForPersonalEvent", "AttendanceDetails"};
    private static final String[] TASK = {"TaskId", "Title", "Description", "LocationTitle", "Status", "Deadline", "Url",
        "ContentUrl", "IconUrl", "ElementId", "ElementType", "LearningToolId", "Homework"};
    private static final String[] FOLLOW_UP = {"Title", "LocationTitle", "NumberOfNewOrUpdatedSubmissions",
        "NumberOfSubmissionsToAssess", "Url", "ContentUrl", "IconUrl"};

    private final Store s;

    CourseApi(Store s, ReplacementServer srv) {
        this.s = s;
        srv.on("GET", P + "courses/v2", this::courses);
        srv.on("GET", P + "courses/(\\d+)/features/v2", r -> s.myCourse(r.me, r.id(1)).get("Features"));
        srv.on("GET", P + "courses/(\\d+)/participants/v1", this::participants);
        srv.on("GET", P + "courses/(\\d+)/resources/v1", r -> resources(r, 0));
        srv.on("GET", P + "courses/(\\d+)/folders/(\\d+)/resources/v1", r -> resources(r, r.id(2)));
        srv.on("GET", P + "courses/(\\d+)/stream/v1", r -> {
            s.myCourse(r.me, r.id(1));
            return Store.page(stream(r.me, r.id(1), r.qb("showLightBulletins", true)), r.qi("pageIndex", 0), r.qi("pageSize", 20));
        });
        srv.on("GET", P + "courses/(\\d+)/calendarevents/v1", this::courseEvents);
        srv.on("GET", P + "courses/(\\d+)/bulletins/v1", this::courseBulletins);
        srv.on("GET", P + "courses/bulletins/(\\d+)/v1", r -> bulletin(visibleBulletin(r.me, r.id(1)), r.me));
        srv.on("POST", P + "courses/bulletins/v1", this::createBulletin);
        srv.on("PUT", P + "courses/bulletins/v1", this::updateBulletin);
        srv.on("PUT", P + "courses/bulletins/(\\d+)/comments/v1", r -> {
            String allow = r.q("allowComments");
            if (allow == null) {
                throw new Fail(400, "allowComments is needed");
            }
            editableBulletin(r.me, r.id(1)).addProperty("AllowComments", Boolean.parseBoolean(allow));
            return null;
        });
        srv.on("DELETE", P + "courses/bulletins/(\\d+)/v1", this::deleteBulletin);
        srv.on("POST", P + "courses/bulletins/(\\d+)/uploadimage/v1", this::uploadImage);
        srv.on("GET", P + "courses/bulletins/(\\d+)/elements/v1", r -> {
            JsonObject b = visibleBulletin(r.me, r.id(1));
            return Store.page(elementLinks(b.get("_ElementIds")), r.qi("PageIndex", 0), r.qi("PageSize", 20));
        });
        srv.on("GET", P + "courses/notifications/(\\d+)/elements/v1", this::notificationElements);
        srv.on("GET", P + "courses/(\\d+)/followuptasks/v1", r -> {
            JsonObject course = s.myCourse(r.me, r.id(1));
            boolean teacher = Store.isTeacher(course, r.me);
            return tasks("followUpTasks", FOLLOW_UP, c -> teacher && c == Store.l(course, "CourseId"), r);
        });
        srv.on("GET", P + "courses/(\\d+)/tasks/v1", r -> {
            long courseId = Store.l(s.myCourse(r.me, r.id(1)), "CourseId");
            return tasks("tasks", TASK, c -> c == courseId, r);
        });
        srv.on("GET", P + "notifications/stream/v2", r ->
            Store.page(stream(r.me, null, r.qb("showLightBulletins", true)), r.qi("PageIndex", 0), r.qi("PageSize", 20)));
        srv.on("GET", P + "lightbulletins/(\\d+)/comments/v1", this::comments);
        srv.on("POST", P + "lightbulletins/(\\d+)/comments/v1", this::postComment);
        srv.on("DELETE", P + "lightbulletins/comments/(\\d+)/v1", this::deleteComment);
        srv.on("PUT", P + "lightbulletins/comments/(\\d+)/v2", this::updateComment);
        srv.on("PUT", P + "lightbulletins/(\\d+)/comments/subscription/v1", r -> {
            JsonObject b = visibleBulletin(r.me, r.id(1));
            Store.setMember(b, "_SubscribedBy", r.me, Store.b(r.jobj(), "IsSubscribed"));
            return null;
        });
        srv.on("GET", P + "calendar/events/v1", this::events);
        srv.on("GET", P + "calendar/events/(\\d+)/v1", this::eventDetails);
        srv.on("GET", P + "tasks/v1", r -> tasks("tasks", TASK, c -> "Student".equals(Store.role(s.course(c), r.me)), r));
        srv.on("GET", P + "tasks/followuptasks/v1", r -> tasks("followUpTasks", FOLLOW_UP, c -> Store.isTeacher(s.course(c), r.me), r));
    }

    // ---- courses ----

    private Object courses(Req r) {
        s.requireFeature(r.me, "CanAccessCourses");
        List<JsonElement> list = new ArrayList<>();
        for (JsonObject c : s.coursesOf(r.me)) {
            JsonObject pc = Store.pick(c, "CourseId", "Title", "FriendlyName", "LastUpdatedUtc", "NewNotificationsCount",
                "NewBulletinsCount", "Url", "CourseColor");
            pc.addProperty("HasStudentPermissions", "Student".equals(Store.role(c, r.me)));
            pc.addProperty("HasAdminPermissions", Store.isTeacher(c, r.me));
            list.add(pc);
        }
        return Store.page(list, r.qi("pageIndex", 0), r.qi("pageSize", 20));
    }

    private Object participants(Req r) {
        JsonObject course = s.myCourse(r.me, r.id(1));
        List<JsonElement> list = new ArrayList<>();
        for (JsonElement e : course.getAsJsonArray("Participants")) {
            JsonObject p = e.getAsJsonObject();
            JsonObject person = s.person(Store.l(p, "PersonId"));
            JsonObject answer = Store.pick(p, "PersonId", "LastVisited", "Role", "CanHaveTasks", "CompletedTasks", "TotalTasks");
            answer.addProperty("FullName", s.fullName(Store.l(p, "PersonId")));
            answer.add("PictureUrl", person.has("ProfileImageUrlSmall") ? person.get("ProfileImageUrlSmall") : person.get("ProfileImageUrl"));
            list.add(answer);
        }
        return Store.page(list, r.qi("pageIndex", 0), r.qi("pageSize", 20));
    }

    /** Resources of the course root (folderId 0) or of a folder, as CourseResources. */
    private Object resources(Req r, long folderId) {
        JsonObject course = s.myCourse(r.me, r.id(1));
        long courseId = Store.l(course, "CourseId");
        if (folderId != 0) {
            JsonObject folder = s.find("elements", "ElementId", folderId);
            if (folder == null || Store.l(folder, "_CourseId") != courseId || !"folder".equalsIgnoreCase(Store.s(folder, "ElementType"))) {
                throw new Fail(404, "No folder " + folderId + " in course " + courseId);
            }
        }
        List<JsonElement> list = new ArrayList<>();
        for (JsonObject e : s.all("elements")) {
            if (Store.l(e, "_CourseId") == courseId && Store.l(e, "_FolderId") == folderId) {
                JsonObject resource = elementLink(e);
                resource.add("Active", e.has("Active") ? e.get("Active") : JsonNull.INSTANCE);
                resource.add("AddElementUrl", e.has("AddElementUrl") ? e.get("AddElementUrl") : JsonNull.INSTANCE);
                list.add(resource);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("Resources", Store.page(list, r.qi("pageIndex", 0), r.qi("pageSize", 20)));
        answer.add("AddElementUrl", course.has("AddElementUrl") ? course.get("AddElementUrl") : JsonNull.INSTANCE);
        return answer;
    }

    /** ElementLinks of the elements with the given ids, in that order (unknown ids left out). */
    private List<JsonElement> elementLinks(JsonElement ids) {
        List<JsonElement> list = new ArrayList<>();
        for (long id : Store.longs(ids)) {
            JsonObject e = s.find("elements", "ElementId", id);
            if (e != null) {
                list.add(elementLink(e));
            }
        }
        return list;
    }

    /** An ElementLink; the platform answers LearningToolId 0 for an element that is no learning tool. */
    private static JsonObject elementLink(JsonObject e) {
        JsonObject link = Store.pick(e, ELEMENT_LINK);
        if (link.get("LearningToolId").isJsonNull()) {
            link.addProperty("LearningToolId", 0);
        }
        return link;
    }

    private Object notificationElements(Req r) {
        JsonObject item = s.find("streamItems", "NotificationId", r.id(1));
        if (item == null) {
            // A bulletin's stream entry carries the bulletin id as its notification id.
            JsonObject b = visibleBulletin(r.me, r.id(1));
            return Store.page(elementLinks(b.get("_ElementIds")), r.qi("PageIndex", 0), r.qi("PageSize", 20));
        }
        s.myCourse(r.me, Store.l(item, "LocationId"));
        return Store.page(elementLinks(item.get("_ElementIds")), r.qi("PageIndex", 0), r.qi("PageSize", 20));
    }

    // ---- bulletins ----

    /** Teachers of the course see every bulletin; others only those active now. */
    private boolean visible(JsonObject b, long me) {
        return Store.isTeacher(s.course(Store.l(b, "_CourseId")), me) || activeNow(b);
    }

    private static boolean activeNow(JsonObject b) {
        Instant now = Instant.now();
        Instant from = Store.time(b, "ActiveFromDate");
        Instant to = Store.time(b, "ActiveToDate");
        return (from == null || !from.isAfter(now)) && (to == null || !to.isBefore(now));
    }

    private JsonObject visibleBulletin(long me, long id) {
        JsonObject b = s.need("bulletins", "LightBulletinId", id);
        s.myCourse(me, Store.l(b, "_CourseId"));
        if (!visible(b, me)) {
            throw new Fail(404, "No bulletin " + id);
        }
        return b;
    }

    /** A bulletin the caller may change: a teacher of its course or its author. */
    private JsonObject editableBulletin(long me, long id) {
        JsonObject b = visibleBulletin(me, id);
        if (!Store.isTeacher(s.course(Store.l(b, "_CourseId")), me) && Store.l(b, "_PublishedBy") != me) {
            throw new Fail(403, "Not allowed to change bulletin " + id);
        }
        return b;
    }

    private List<JsonObject> commentsOf(long bulletinId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : s.all("comments")) {
            if (Store.l(c, "_LightBulletinId") == bulletinId) {
                list.add(c);
            }
        }
        list.sort(Comparator.comparingLong(c -> Store.l(c, "Id")));
        return list;
    }

    /** The LightBulletin as the caller sees it. */
    private JsonObject bulletin(JsonObject b, long me) {
        JsonObject answer = Store.pick(b, "LightBulletinId", "PublishedDate", "ActiveFromDate", "ActiveToDate", "Text", "EmbedUrl", "AllowComments");
        int resources = elementLinks(b.get("_ElementIds")).size();
        answer.add("PublishedBy", s.person(Store.l(b, "_PublishedBy")));
        // The platform answers the publishing date as ActiveFromDate of a bulletin shown from the start.
        if (answer.get("ActiveFromDate") == null || answer.get("ActiveFromDate").isJsonNull()) {
            answer.add("ActiveFromDate", b.get("PublishedDate"));
        }
        answer.addProperty("IsSubscribed", Store.contains(b.get("_SubscribedBy"), me));
        answer.addProperty("AllowComments", Store.b(b, "AllowComments"));
        answer.addProperty("HasResources", resources > 0);
        answer.addProperty("ResourcesCount", resources);
        answer.addProperty("CommentsCount", commentsOf(Store.l(b, "LightBulletinId")).size());
        answer.add("AttachedImages", b.has("AttachedImages") ? b.get("AttachedImages").deepCopy() : new JsonArray());
        return answer;
    }

    private Object courseBulletins(Req r) {
        long courseId = Store.l(s.myCourse(r.me, r.id(1)), "CourseId");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject b : s.all("bulletins")) {
            if (Store.l(b, "_CourseId") == courseId && visible(b, r.me)) {
                list.add(b);
            }
        }
        list.sort(Comparator.comparing((JsonObject b) -> Store.time(b, "PublishedDate")).reversed());
        List<JsonElement> answers = new ArrayList<>();
        for (JsonObject b : list) {
            answers.add(bulletin(b, r.me));
        }
        return Store.page(answers, r.qi("pageIndex", 0), r.qi("pageSize", 20));
    }

    /** LightBulletinAddInputDataV1; teachers of the course only. Answers {"LightBulletinId": id}. */
    private Object createBulletin(Req r) {
        JsonObject in = r.jobj();
        JsonObject course = s.myCourse(r.me, Store.l(in, "CourseId"));
        if (!Store.isTeacher(course, r.me)) {
            throw new Fail(403, "Only teachers of the course write bulletins");
        }
        JsonObject b = new JsonObject();
        long id = s.nextId();
        b.addProperty("LightBulletinId", id);
        b.addProperty("_CourseId", Store.l(course, "CourseId"));
        b.addProperty("_PublishedBy", r.me);
        b.addProperty("PublishedDate", Store.now());
        b.add("ActiveFromDate", JsonNull.INSTANCE);
        b.add("ActiveToDate", JsonNull.INSTANCE);
        b.addProperty("Text", "");
        b.add("EmbedUrl", JsonNull.INSTANCE);
        b.addProperty("AllowComments", true);
        b.add("AttachedImages", new JsonArray());
        b.add("_ElementIds", new JsonArray());
        b.add("_SubscribedBy", new JsonArray());
        s.arr("bulletins").add(b);
        apply(b, in);
        JsonObject answer = new JsonObject();
        answer.addProperty("LightBulletinId", id);
        return answer;
    }

    /** LightBulletinUpdateInputDataV1: fields left out (null) stay as they are. */
    private Object updateBulletin(Req r) {
        JsonObject in = r.jobj();
        apply(editableBulletin(r.me, Store.l(in, "LightBulletinId")), in);
        return null;
    }

    private void apply(JsonObject b, JsonObject in) {
        long courseId = Store.l(b, "_CourseId");
        if (in.has("Text") && !in.get("Text").isJsonNull()) {
            b.add("Text", in.get("Text"));
        }
        if (in.has("AllowComments") && !in.get("AllowComments").isJsonNull()) {
            b.add("AllowComments", in.get("AllowComments"));
        }
        for (String field : new String[] {"ActiveFromDate", "ActiveToDate"}) {
            if (in.has(field)) {
                Instant t = in.get(field).isJsonNull() ? null : Store.time(in.get(field).getAsString());
                b.add(field, t == null ? JsonNull.INSTANCE : new JsonPrimitive(Store.iso(t)));
            }
        }
        List<Long> elements = Store.longs(b.get("_ElementIds"));
        for (long id : Store.longs(in.get("ElementIdsToAttach"))) {
            JsonObject e = s.find("elements", "ElementId", id);
            if (e == null || Store.l(e, "_CourseId") != courseId) {
                throw new Fail(400, "Element " + id + " is not in course " + courseId);
            }
            if (!elements.contains(id)) {
                elements.add(id);
            }
        }
        elements.removeAll(Store.longs(in.get("ElementIdsToDetach")));
        b.add("_ElementIds", Store.array(elements));
        if (Store.b(in, "DeleteAttachedImage")) {
            b.add("AttachedImages", new JsonArray());
        }
        if (in.has("AttachedImages") && in.get("AttachedImages").isJsonArray() && in.getAsJsonArray("AttachedImages").size() > 0) {
            JsonArray images = new JsonArray();
            for (JsonElement e : in.getAsJsonArray("AttachedImages")) {
                JsonObject image = e.getAsJsonObject();
                JsonObject preview = uploadedFile(image.get("PreviewFile"));
                JsonObject original = uploadedFile(image.get("OriginalFile"));
                JsonObject out = new JsonObject();
                out.addProperty("PreviewFileId", Long.parseLong(Store.s(preview, "FileId")));
                out.addProperty("OriginalFileId", Long.parseLong(Store.s(original, "FileId")));
                out.add("PreviewFileUrl", preview.get("Url"));
                out.add("OriginalFileUrl", original.get("Url"));
                images.add(out);
            }
            b.add("AttachedImages", images);
        }
    }

    private JsonObject uploadedFile(JsonElement fileData) {
        String id = fileData != null && fileData.isJsonObject() ? Store.s(fileData.getAsJsonObject(), "FileId") : null;
        JsonObject f = s.file(id);
        if (f == null) {
            throw new Fail(400, "No uploaded file " + id);
        }
        return f;
    }

    private Object deleteBulletin(Req r) {
        JsonObject b = editableBulletin(r.me, r.id(1));
        s.arr("bulletins").remove(b);
        JsonArray comments = s.arr("comments");
        for (int i = comments.size() - 1; i >= 0; i--) {
            if (Store.l(comments.get(i).getAsJsonObject(), "_LightBulletinId") == r.id(1)) {
                comments.remove(i);
            }
        }
        return null;
    }

    /**
     * Multipart: a part "filename" (the file name) and the file part. Answers
     * LightBulletinOutputImageData; a refused file gives IsError with the key of
     * CourseBulletinImageUploadError in ErrorMessage.LocalizedKey (still HTTP 200). The picture is
     * attached to the bulletin by the next updateLightBulletin (AttachedImages with these FileIds).
     */
    private Object uploadImage(Req r) {
        editableBulletin(r.me, r.id(1));
        List<Part> parts = r.parts();
        Part file = AccountApi.filePart(parts);
        String name = file == null ? null : file.fileName;
        for (Part p : parts) {
            if ("filename".equals(p.name) && !p.text().isEmpty()) {
                name = p.text();
            }
        }
        String error = null;
        if (file == null) {
            error = "ContentUploadHandlerFailure_NoFilesReceived";
        } else if (file.bytes.length == 0) {
            error = "ContentUploadHandlerFailure_FileIsEmpty";
        } else if (name == null || !ReplacementServer.isImage(name)) {
            error = "FCK_Only_images_of_type";
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("IsError", error != null);
        if (error != null) {
            JsonObject message = new JsonObject();
            message.addProperty("LocalizedKey", error);
            message.add("LocalizedArgs", new JsonArray());
            answer.add("ErrorMessage", message);
            answer.add("PreviewFile", JsonNull.INSTANCE);
            answer.add("OriginalFile", JsonNull.INSTANCE);
            return answer;
        }
        JsonObject saved = s.saveUpload(r.me, String.valueOf(s.nextId()), name, file.contentType, file.bytes);
        JsonObject fileData = new JsonObject();
        fileData.add("FileId", saved.get("FileId"));
        fileData.add("FileName", saved.get("FileName"));
        fileData.addProperty("Signature", Integer.toHexString(Arrays.hashCode(file.bytes)));
        answer.add("ErrorMessage", JsonNull.INSTANCE);
        // One stored picture serves as both the preview and the original.
        answer.add("PreviewFile", fileData);
        answer.add("OriginalFile", fileData.deepCopy());
        return answer;
    }

    // ---- comments ----

    private JsonObject comment(JsonObject c, long me) {
        JsonObject answer = Store.pick(c, "Id", "CommentText", "CreatedDateTime");
        long author = Store.l(c, "_AuthorId");
        JsonObject b = s.need("bulletins", "LightBulletinId", Store.l(c, "_LightBulletinId"));
        answer.add("Author", s.person(author));
        answer.addProperty("AllowEditComment", author == me);
        answer.addProperty("AllowDeleteComment", author == me || Store.isTeacher(s.course(Store.l(b, "_CourseId")), me));
        answer.addProperty("IsRead", true);
        return answer;
    }

    /**
     * By page: page 0 holds the newest comments. By id (FromId): the PageSize comments just older
     * than FromId (UseNewerThan=false) or just newer (true). Total counts all of the bulletin's.
     */
    private Object comments(Req r) {
        visibleBulletin(r.me, r.id(1));
        List<JsonObject> all = commentsOf(r.id(1));
        int size = r.qi("PageSize", 20);
        List<JsonObject> chosen = new ArrayList<>();
        int index = 0;
        Long fromId = r.ql("FromId");
        if (fromId != null) {
            boolean newer = r.qb("UseNewerThan", false);
            List<JsonObject> side = new ArrayList<>();
            for (JsonObject c : all) {
                if (newer ? Store.l(c, "Id") > fromId : Store.l(c, "Id") < fromId) {
                    side.add(c);
                }
            }
            chosen = newer ? side.subList(0, Math.min(size, side.size())) : side.subList(Math.max(0, side.size() - size), side.size());
        } else {
            index = r.qi("PageIndex", 0);
            List<JsonObject> newestFirst = new ArrayList<>(all);
            Collections.reverse(newestFirst);
            for (int i = index * size; i < newestFirst.size() && i < (index + 1) * size; i++) {
                chosen.add(newestFirst.get(i));
            }
        }
        JsonArray array = new JsonArray();
        for (JsonObject c : chosen) {
            array.add(comment(c, r.me));
        }
        JsonObject answer = new JsonObject();
        answer.add("EntityArray", array);
        answer.addProperty("Total", all.size());
        answer.addProperty("CurrentPageIndex", index);
        answer.addProperty("PageSize", size);
        return answer;
    }

    /** Form-encoded with an empty field name (the app's @Field("")): "=TEXT". */
    private Object postComment(Req r) {
        JsonObject b = visibleBulletin(r.me, r.id(1));
        if (!Store.b(b, "AllowComments")) {
            throw new Fail(403, "Comments are turned off for this bulletin");
        }
        Map<String, String> form = r.form();
        String text = form.containsKey("") ? form.get("") : form.size() == 1 ? form.values().iterator().next() : r.text();
        if (text == null || text.trim().isEmpty()) {
            throw new Fail(400, "An empty comment");
        }
        JsonObject c = new JsonObject();
        c.addProperty("Id", s.nextId());
        c.addProperty("_LightBulletinId", r.id(1));
        c.addProperty("_AuthorId", r.me);
        c.addProperty("CommentText", text);
        c.addProperty("CreatedDateTime", Store.now());
        s.arr("comments").add(c);
        return comment(c, r.me);
    }

    private Object deleteComment(Req r) {
        JsonObject c = s.need("comments", "Id", r.id(1));
        JsonObject b = visibleBulletin(r.me, Store.l(c, "_LightBulletinId"));
        if (Store.l(c, "_AuthorId") != r.me && !Store.isTeacher(s.course(Store.l(b, "_CourseId")), r.me)) {
            throw new Fail(403, "Not allowed to delete comment " + r.id(1));
        }
        s.arr("comments").remove(c);
        return null;
    }

    /** Body {"Comment": "new text"}; the author only. */
    private Object updateComment(Req r) {
        JsonObject c = s.need("comments", "Id", r.id(1));
        visibleBulletin(r.me, Store.l(c, "_LightBulletinId"));
        if (Store.l(c, "_AuthorId") != r.me) {
            throw new Fail(403, "Only the author edits comment " + r.id(1));
        }
        String text = Store.s(r.jobj(), "Comment");
        if (text == null || text.trim().isEmpty()) {
            throw new Fail(400, "An empty comment");
        }
        c.addProperty("CommentText", text);
        return null;
    }

    // ---- stream ----

    /**
     * The caller's stream (or one course's): the bulletins active now of their courses and the
     * data.streamItems of their courses, newest first, as StreamItemV2.
     */
    private List<JsonElement> stream(long me, Long onlyCourse, boolean showBulletins) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject course : s.coursesOf(me)) {
            long courseId = Store.l(course, "CourseId");
            if (onlyCourse != null && onlyCourse != courseId) {
                continue;
            }
            if (showBulletins) {
                for (JsonObject b : s.all("bulletins")) {
                    if (Store.l(b, "_CourseId") == courseId && activeNow(b)) {
                        items.add(fromBulletin(b, course, me));
                    }
                }
            }
            for (JsonObject item : s.all("streamItems")) {
                if (Store.l(item, "LocationId") == courseId && "Course".equals(Store.s(item, "LocationType"))) {
                    items.add(fromItem(item, course));
                }
            }
        }
        items.sort(Comparator.comparing((JsonObject i) -> Store.time(i, "PublishedDate")).reversed());
        return new ArrayList<>(items);
    }

    private JsonObject fromBulletin(JsonObject b, JsonObject course, long me) {
        JsonObject lb = bulletin(b, me);
        JsonObject item = new JsonObject();
        item.add("LocationId", course.get("CourseId"));
        item.addProperty("LocationType", "Course");
        item.add("NotificationId", b.get("LightBulletinId"));
        item.add("Text", b.get("Text"));
        item.add("LocationTitle", course.get("Title"));
        item.add("PublishedDate", b.get("PublishedDate"));
        item.add("PublishedBy", lb.get("PublishedBy"));
        item.addProperty("Url", "{base}/Course/Bulletin.aspx?CourseId=" + Store.l(course, "CourseId") + "&LightBulletinId=" + Store.l(b, "LightBulletinId"));
        item.add("ContentUrl", JsonNull.INSTANCE);
        item.add("IconUrl", JsonNull.INSTANCE);
        item.add("LightBulletin", lb);
        item.add("ElementId", JsonNull.INSTANCE);
        item.add("ElementType", JsonNull.INSTANCE);
        item.add("LearningToolId", JsonNull.INSTANCE);
        item.addProperty("HasMoreElements", false);
        item.add("ElementsCount", lb.get("ResourcesCount"));
        return item;
    }

    private JsonObject fromItem(JsonObject i, JsonObject course) {
        JsonObject item = Store.pick(i, "LocationId", "LocationType", "NotificationId", "Text", "PublishedDate", "Url",
            "ContentUrl", "IconUrl", "ElementId", "ElementType", "LearningToolId");
        int elements = elementLinks(i.get("_ElementIds")).size();
        item.add("LocationTitle", course.get("Title"));
        item.add("PublishedBy", s.person(Store.l(i, "_PublishedBy")));
        item.add("LightBulletin", JsonNull.INSTANCE);
        item.addProperty("HasMoreElements", elements > 1);
        item.addProperty("ElementsCount", elements);
        return item;
    }

    // ---- calendar ----

    /** Events the person sees: those of their courses, and personal/project events naming them in _PersonIds. */
    List<JsonObject> eventsOf(long me) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject e : s.all("events")) {
            boolean mine;
            if ("Course".equals(Store.s(e, "EventType"))) {
                JsonObject course = s.find("courses", "CourseId", Store.l(e, "LocationId"));
                mine = course != null && Store.role(course, me) != null;
            } else {
                mine = Store.contains(e.get("_PersonIds"), me);
            }
            if (mine) {
                list.add(e);
            }
        }
        list.sort(Comparator.comparing((JsonObject e) -> Store.time(e, "FromDate")));
        return list;
    }

    /** Events that end at or after fromDate (default now), by start, as CalendarEventV2. */
    private Object events(Req r) {
        s.requireFeature(r.me, "CanAccessCalendar");
        Instant from = r.q("fromDate") == null ? Instant.now() : Store.time(r.q("fromDate"));
        if (from == null) {
            throw new Fail(400, "Bad fromDate " + r.q("fromDate"));
        }
        List<JsonElement> list = new ArrayList<>();
        for (JsonObject e : eventsOf(r.me)) {
            if (!Store.time(e, "ToDate").isBefore(from)) {
                list.add(Store.pick(e, EVENT));
            }
        }
        return Store.page(list, r.qi("PageIndex", 0), r.qi("PageSize", 20));
    }

    private Object eventDetails(Req r) {
        s.requireFeature(r.me, "CanAccessCalendar");
        for (JsonObject e : eventsOf(r.me)) {
            if (Store.l(e, "EventId") == r.id(1)) {
                JsonObject answer = Store.pick(e, EVENT);
                JsonArray links = new JsonArray();
                elementLinks(e.get("_ElementIds")).forEach(links::add);
                answer.add("ElementLinks", links);
                answer.add("Bookings", e.has("Bookings") ? e.get("Bookings") : new JsonArray());
                answer.add("PlanLinks", e.has("PlanLinks") ? e.get("PlanLinks") : new JsonArray());
                answer.addProperty("HasMoreContent", Store.b(e, "HasMoreContent"));
                answer.add("EventUrl", e.has("EventUrl") ? e.get("EventUrl") : JsonNull.INSTANCE);
                return answer;
            }
        }
        throw new Fail(404, "No event " + r.id(1));
    }

    /** The course's events overlapping fromDate..toDate, as CalendarEventCourse. */
    private Object courseEvents(Req r) {
        long courseId = Store.l(s.myCourse(r.me, r.id(1)), "CourseId");
        Instant from = r.q("fromDate") == null ? Instant.MIN : Store.time(r.q("fromDate"));
        Instant to = r.q("toDate") == null ? Instant.MAX : Store.time(r.q("toDate"));
        if (from == null || to == null) {
            throw new Fail(400, "Bad fromDate or toDate");
        }
        List<JsonElement> list = new ArrayList<>();
        for (JsonObject e : eventsOf(r.me)) {
            if ("Course".equals(Store.s(e, "EventType")) && Store.l(e, "LocationId") == courseId
                && !Store.time(e, "ToDate").isBefore(from) && !Store.time(e, "FromDate").isAfter(to)) {
                JsonObject answer = Store.pick(e, "Description", "FromDate", "ToDate", "LocationFriendlyName", "AttendanceDetails",
                    "EventTitle", "ImportDescription", "LocationColor", "LocationTitle");
                answer.add("Id", e.get("EventId"));
                answer.add("CourseId", e.get("LocationId"));
                answer.add("CourseGroupId", e.get("LocationGroupId"));
                list.add(answer);
            }
        }
        return Store.page(list, r.qi("pageIndex", 0), r.qi("pageSize", 20));
    }

    // ---- tasks ----

    private interface CourseFilter {
        boolean test(long courseId);
    }

    /** Tasks or follow-up tasks of the courses the filter lets through, by deadline (none last); counts as strings. */
    private Object tasks(String collection, String[] fields, CourseFilter filter, Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject t : s.all(collection)) {
            if (filter.test(Store.l(t, "_CourseId"))) {
                list.add(t);
            }
        }
        list.sort(Comparator.comparing((JsonObject t) -> Store.time(t, "Deadline"), Comparator.nullsLast(Comparator.naturalOrder())));
        List<JsonElement> answers = new ArrayList<>();
        for (JsonObject t : list) {
            answers.add(Store.pick(t, fields));
        }
        return Store.page(answers, r.qi("PageIndex", 0), r.qi("PageSize", 20), true);
    }
}
