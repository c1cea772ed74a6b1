/*
 * Checks the course bulletin detail screen: each test opens course 101, clicks the bulletin row
 * with a given id and builds the detail screen from the intent that click started. Results are
 * read from the toolbar's menu items, the comment rows in the comment container, the shown texts,
 * and the bulletins and comments in the server's JSON data, which edits, deletions and posted
 * comments change. Several tests first wait for the comment notifications item, because menu items
 * are null until the menu is made. The last test checks equality of two JSON model classes without
 * any screen.
 */
package seltavan.app.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.seltavan.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import seltavan.app.common.ActivityDisplayMedia;
import seltavan.app.model.jsonclasses.ElementLink;
import seltavan.app.model.jsonclasses.LightBulletin;
import seltavan.app.stream.ActivityCreateEditLightBulletin;
import seltavan.app.stream.ViewComment;

public class ActivityDetailViewCourseBulletinTest extends CourseTestSupport {

    private ActivityDetailViewCourseBulletin openBulletin(String user, String password, long id) {
        ActivityCourse course = openCourse(user, password, 101);
        RecyclerView view = course.findViewById(R.id.course_information_list_view);
        // Waits for any bulletin row, then picks the one whose bulletin id matches, because
        // clickRow needs the item to be in the adapter already.
        waitFor(() -> countOf(view, ListItemCourseBulletin.class) > 0);
        clickRow(view, item -> item instanceof ListItemCourseBulletin && ((ListItemCourseBulletin) item).getLightBulletin().getLightBulletinId() == id);
        Intent intent = waitForStarted(ActivityDetailViewCourseBulletin.class);
        return Robolectric.buildActivity(ActivityDetailViewCourseBulletin.class, intent).setup().get();
    }

    /** The menu item as the screen's toolbar shows it, or null before the menu is made. */
    private static android.view.MenuItem menuItem(ActivityDetailViewCourseBulletin detail, int id) {
        return ((androidx.appcompat.widget.Toolbar) detail.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    private static boolean shown(ActivityDetailViewCourseBulletin detail, int id) {
        // Looks the item up twice, and gives false when the menu is not made yet or the item is
        // hidden.
        return menuItem(detail, id) != null && menuItem(detail, id).isVisible();
    }

    private JsonObject serverBulletin(long id) {
        // Does a linear search of the server's bulletins by id and returns null when none matches,
        // which the delete test asserts.
        for (JsonElement e : server.data().getAsJsonArray("bulletins")) {
            if (e.getAsJsonObject().get("LightBulletinId").getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static int commentRows(ActivityDetailViewCourseBulletin detail) {
        ViewGroup container = detail.findViewById(R.id.comment_list_container);
        int n = 0;
        // Counts only the direct children that are comment views, so other rows in the container
        // are ignored.
        for (int i = 0; i < container.getChildCount(); i++) {
            n += container.getChildAt(i) instanceof ViewComment ? 1 : 0;
        }
        return n;
    }

    @Test
    public void aBulletinShowsItsTextImageLinksAndComments() {
        ActivityDetailViewCourseBulletin detail = openBulletin("anna", "anna123", 2001);
        ViewGroup links = detail.findViewById(R.id.element_links_layout);
        // Waits for three link rows and seven comment rows together before reading any texts.
        waitFor(() -> links.getChildCount() == 3 && commentRows(detail) == 7);
        waitFor(() -> texts(detail).contains("Welcome to Biology 9A! This term we study cells. The materials for week 12 are in the folder below."));
        waitFor(() -> texts(detail).contains("Cells explained"));
        detail.findViewById(R.id.bulletin_image_cardview).performClick();
        Intent media = waitForStarted(ActivityDisplayMedia.class);
        // The image click starts the media screen with the bulletin image's URL on the test
        // server.
        assertEquals(server.baseUrl() + "/files/bulletin-2001.png", media.getStringExtra("key_download_attachment_url"));
    }

    @Test
    public void aPostedCommentAppearsAndReachesTheServer() throws Exception {
        ActivityDetailViewCourseBulletin detail = openBulletin("bjorn", "bjorn123", 2001);
        waitFor(() -> commentRows(detail) == 7);
        Thread.sleep(1100);
        ((EditText) detail.findViewById(R.id.post_comment_edittext)).setText("Is there a quiz on Friday?");
        detail.findViewById(R.id.post_comment_send_button).performClick();
        // The posted comment adds one row, taking the count from seven to eight.
        waitFor(() -> commentRows(detail) == 8);
        assertTrue(texts(detail).contains("Is there a quiz on Friday?"));
        boolean onServer = false;
        // Or-ing over all comments makes the check pass if any stored comment has both the text
        // and author id 1002.
        for (JsonElement c : server.data().getAsJsonArray("comments")) {
            onServer |= c.getAsJsonObject().get("CommentText").getAsString().equals("Is there a quiz on Friday?")
                    && c.getAsJsonObject().get("_AuthorId").getAsLong() == 1002;
        }
        assertTrue(onServer);
    }

    @Test
    public void theTeacherEditsTheBulletinOnTheEditScreen() {
        ActivityDetailViewCourseBulletin detail = openBulletin("anna", "anna123", 2002);
        // Waiting for an item that both the teacher and the student see ensures the menu exists
        // before the click.
        waitFor(() -> shown(detail, R.id.action_bulletin_comment_notifications));
        shadowOf(detail).clickMenuItem(R.id.action_edit_bulletin);
        Intent editIntent = waitForStarted(ActivityCreateEditLightBulletin.class);
        ActivityCreateEditLightBulletin edit = Robolectric.buildActivity(ActivityCreateEditLightBulletin.class, editIntent).setup().get();
        EditText text = edit.findViewById(R.id.bulletin_edittext);
        // The edit screen opens prefilled with the bulletin's current text.
        assertEquals("The lab report deadline is moved to Friday.", text.getText().toString());
        text.setText("The lab report deadline is moved to Monday.");
        shadowOf(edit).clickMenuItem(R.id.action_save_bulletin);
        waitFor(edit::isFinishing);
        // Once the edit screen finishes, the server already holds the new text.
        assertEquals("The lab report deadline is moved to Monday.", serverBulletin(2002).get("Text").getAsString());
        // The edit's result intent is passed to the detail screen through its shadow as an
        // activity result with RESULT_OK, and the detail screen must then show the new text.
        shadowOf(detail).receiveResult(editIntent, android.app.Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        waitFor(() -> texts(detail).contains("The lab report deadline is moved to Monday."));
    }

    @Test
    public void theTeacherDeletesTheBulletin() {
        ActivityDetailViewCourseBulletin detail = openBulletin("anna", "anna123", 2001);
        waitFor(() -> shown(detail, R.id.action_bulletin_comment_notifications));
        shadowOf(detail).clickMenuItem(R.id.action_delete_bulletin);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the dialog finishes the screen and removes bulletin 2001 from the server
        // data.
        waitFor(detail::isFinishing);
        assertNull(serverBulletin(2001));
    }

    @Test
    public void theTeacherTurnsCommentsOffAndTheCommentBoxGoes() {
        ActivityDetailViewCourseBulletin detail = openBulletin("anna", "anna123", 2001);
        waitFor(() -> commentRows(detail) == 7);
        shadowOf(detail).clickMenuItem(R.id.action_bulletin_allow_comments);
        // Both the cleared server flag and the hidden comment box are awaited.
        waitFor(() -> !serverBulletin(2001).get("AllowComments").getAsBoolean());
        waitFor(() -> detail.findViewById(R.id.post_comments_container).getVisibility() == View.GONE);
    }

    @Test
    public void aStudentMayNotEditOrDeleteTheTeachersBulletin() {
        ActivityDetailViewCourseBulletin detail = openBulletin("bjorn", "bjorn123", 2001);
        waitFor(() -> commentRows(detail) == 7);
        // Without this wait, the false checks below would also pass while the menu is still
        // missing.
        waitFor(() -> shown(detail, R.id.action_bulletin_comment_notifications));
        assertFalse(shown(detail, R.id.action_edit_bulletin));
        assertFalse(shown(detail, R.id.action_delete_bulletin));
    }

    @Test
    public void aBulletinAndALinkAnsweredAgainAfterAnEditAreOneEntryOfASet() {
        com.google.gson.Gson gson = seltavan.library.GsonService.getGsonObject();
        java.util.Set<Object> seen = new java.util.HashSet<>();
        // Two bulletins share an id but differ in text, and two links share an id and title but
        // differ in URL. contains finds each second copy only if equals and hashCode of these
        // classes rest on the fields the copies share.
        seen.add(gson.fromJson("{\"LightBulletinId\": 2001, \"Text\": \"The lab report is due on Friday.\"}", LightBulletin.class));
        seen.add(gson.fromJson("{\"ElementId\": 3004, \"Title\": \"Lab report\", \"Url\": \"a\"}", ElementLink.class));
        assertTrue(seen.contains(gson.fromJson("{\"LightBulletinId\": 2001, \"Text\": \"The lab report is due on Monday.\"}", LightBulletin.class)));
        assertTrue(seen.contains(gson.fromJson("{\"ElementId\": 3004, \"Title\": \"Lab report\", \"Url\": \"b\"}", ElementLink.class)));
    }
}
