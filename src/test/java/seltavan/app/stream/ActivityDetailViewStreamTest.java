/*
 * Tests the stream detail screen for a bulletin: its header, element links, comment paging,
 * posting, editing and deleting comments, and a bulletin with comments turned off. Each test opens
 * the detail by tapping the matching stream row on the Home tab and building the activity from the
 * intent that tap starts. Comments are read from the view children of the comment container, and
 * the server's JSON comments confirm each change. Sends are spaced more than a second apart, and
 * each step waits until the screen or the server shows its result.
 */
package seltavan.app.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.seltavan.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import seltavan.app.ServerTestBase;
import seltavan.app.common.BaseListItem;
import seltavan.app.common.ListViewWithPagination;
import seltavan.app.courses.ActivityCourseResources;
import seltavan.app.mainui.ActivityMainUI;

public class ActivityDetailViewStreamTest extends ServerTestBase {

    /** Logs anna in, taps the Home tab's row of the stream item and opens the detail it starts. */
    private ActivityDetailViewStream open(int notificationId) {
        ActivityMainUI main = logIn("anna", "anna123");
        ListViewWithPagination list = main.findViewById(R.id.list_view_stream);
        RecyclerView view = list.getBaseRecycleView();
        // The stream must hold more than one item before its rows are scanned.
        waitFor(() -> view.getAdapter().getItemCount() > 1);
        BaseListItem[] items = list.getBaseRecycleView().getAdapter().getItems();
        int position = 0;
        // Scans the adapter's items for the stream row with the given notification id; if none
        // matches, the index runs past the array and the test fails with an exception.
        while (!(items[position] instanceof ListItemStream)
                || ((ListItemStream) items[position]).getStreamFeedItem().getNotificationId() != notificationId) {
            position++;
        }
        // Scrolling, measuring and laying out make the RecyclerView bind a view holder at that
        // position; without them, findViewHolderForAdapterPosition can return null.
        view.scrollToPosition(position);
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        view.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent intent = waitForStarted(ActivityDetailViewStream.class);
        return Robolectric.buildActivity(ActivityDetailViewStream.class, intent).setup().get();
    }

    /**
     * Collects only the container's direct children that are comment views, in their on-screen
     * order, from top to bottom.
     */
    private static List<ViewComment> comments(ActivityDetailViewStream detail) {
        ViewGroup container = detail.findViewById(R.id.stream_comment_list_container);
        List<ViewComment> list = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof ViewComment) {
                list.add((ViewComment) container.getChildAt(i));
            }
        }
        return list;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Looks up a server comment by id, returning null once it has been deleted.
     */
    private JsonObject serverComment(long id) {
        for (JsonElement e : server.data().getAsJsonArray("comments")) {
            if (e.getAsJsonObject().get("Id").getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static void send(ActivityDetailViewStream detail, String text) throws InterruptedException {
        Thread.sleep(1100); // the screen takes one post per second
        ((EditText) detail.findViewById(R.id.stream_post_comment_edittext)).setText(text);
        detail.findViewById(R.id.stream_post_comment_send_button).performClick();
    }

    @Test
    public void aBulletinShowsItsAuthorTextElementLinksAndNewestComments() {
        ActivityDetailViewStream detail = open(2001);
        ViewGroup links = detail.findViewById(R.id.element_links_layout);
        // The three links are awaited until the first one has been replaced by its landscape link
        // view, the view whose title and click are checked.
        waitFor(() -> links.getChildCount() == 3 && links.getChildAt(0) instanceof LandscapeElementLinkView);
        waitFor(() -> comments(detail).size() == 7);
        assertEquals("Anna Lind", text(detail.getWindow().getDecorView(), R.id.stream_title));
        assertTrue(text(detail.getWindow().getDecorView(), R.id.stream_main_text).startsWith("Welcome to Biology 9A!"));
        assertEquals("Week 12 materials", text(links.getChildAt(0), R.id.list_item_title));
        // The newest seven of nine comments, oldest first, and the offer to load the other two.
        assertEquals("Yes, bring the textbook.", text(comments(detail).get(0), R.id.comment_text));
        assertEquals("OK!", text(comments(detail).get(6), R.id.comment_text));
        // The button counts the comments still hidden: nine in total, minus the seven shown,
        // leaves two.
        assertEquals("Load 2 more comments", text(detail.getWindow().getDecorView(), R.id.stream_view_more_comments));
    }

    @Test
    public void loadMoreAddsTheOlderCommentsAtTheTopAndThenHidesItself() {
        ActivityDetailViewStream detail = open(2001);
        waitFor(() -> comments(detail).size() == 7);
        detail.findViewById(R.id.stream_view_more_comments_container).performClick();
        waitFor(() -> comments(detail).size() == 9);
        // The two older comments go above the seven that were already shown, so the oldest comment
        // moves to the top.
        assertEquals("Looking forward to it!", text(comments(detail).get(0), R.id.comment_text));
        assertEquals(View.GONE, detail.findViewById(R.id.stream_view_more_comments_container).getVisibility());
    }

    @Test
    public void loadMoreTappedTwiceBeforeItsAnswerAddsTheOlderCommentsOnce() throws Exception {
        ActivityDetailViewStream detail = open(2001);
        waitFor(() -> comments(detail).size() == 7);
        View more = detail.findViewById(R.id.stream_view_more_comments_container);
        more.performClick();
        more.performClick();
        // At least nine are awaited, so any duplicate adds from the second tap would also count.
        waitFor(() -> comments(detail).size() >= 9);
        // The answer to a later post comes after that of any second request for older comments.
        send(detail, "See you in the lab.");
        waitFor(() -> "See you in the lab.".equals(text(comments(detail).get(comments(detail).size() - 1), R.id.comment_text)));
        // Ten comments means nine plus the new one, which shows that the older comments were added
        // only once.
        assertEquals(10, comments(detail).size());
    }

    @Test
    public void aFolderLinkOpensTheCourseResourcesOfThatFolder() {
        ActivityDetailViewStream detail = open(2001);
        ViewGroup links = detail.findViewById(R.id.element_links_layout);
        waitFor(() -> links.getChildCount() == 3 && links.getChildAt(0) instanceof LandscapeElementLinkView);
        links.getChildAt(0).performClick();
        Intent resources = waitForStarted(ActivityCourseResources.class);
        // The folder link must pass its folder id, 3001, to the course resources screen.
        assertEquals(3001, resources.getLongExtra("key_course_folder", -1));
    }

    @Test
    public void aPostedCommentAppearsInTheListAndOnTheServer() throws Exception {
        ActivityDetailViewStream detail = open(2001);
        waitFor(() -> comments(detail).size() == 7);
        send(detail, "See you in the lab.");
        waitFor(() -> comments(detail).size() == 8);
        // A new comment appears last, at index 7, and its server entry must hold the same text.
        ViewComment posted = comments(detail).get(7);
        assertEquals("See you in the lab.", text(posted, R.id.comment_text));
        assertEquals("See you in the lab.", serverComment(posted.getComment().getId()).get("CommentText").getAsString());
    }

    @Test
    public void anOwnCommentIsEditedAndDeletedFromTheLongPressSheet() throws Exception {
        ActivityDetailViewStream detail = open(2001);
        waitFor(() -> comments(detail).size() == 7);
        ViewComment own = comments(detail).get(5); // 4108, anna's
        own.performLongClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Choosing edit copies the comment's text into the post box, which puts the screen into
        // edit mode.
        sheet.findViewById(R.id.stream_comment_action_edit).performClick();
        assertEquals("No, it is not.", ((EditText) detail.findViewById(R.id.stream_post_comment_edittext)).getText().toString());
        // In edit mode, sending updates comment 4108 in place rather than posting a new one.
        send(detail, "No, closed book.");
        waitFor(() -> "No, closed book.".equals(serverComment(4108).get("CommentText").getAsString()));
        // The same comment view on screen must show the edited text.
        waitFor(() -> "No, closed book.".equals(text(own, R.id.comment_text)));

        own.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.stream_comment_action_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> comments(detail).size() == 6);
        assertNull(serverComment(4108));
    }

    @Test
    public void deletingTheCommentBeingEditedLetsTheNextSendPostANewComment() throws Exception {
        ActivityDetailViewStream detail = open(2001);
        waitFor(() -> comments(detail).size() == 7);
        ViewComment own = comments(detail).get(5); // 4108, anna's
        own.performLongClick();
        // Editing starts first, so the next send would normally edit 4108.
        ShadowDialog.getLatestDialog().findViewById(R.id.stream_comment_action_edit).performClick();
        own.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.stream_comment_action_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> comments(detail).size() == 6);
        // After the edited comment is deleted, a send must post a new comment rather than edit the
        // removed one.
        send(detail, "Sorry, wrong thread.");
        waitFor(() -> comments(detail).size() == 7);
        ViewComment posted = comments(detail).get(6);
        assertEquals("Sorry, wrong thread.", text(posted, R.id.comment_text));
        assertEquals("Sorry, wrong thread.", serverComment(posted.getComment().getId()).get("CommentText").getAsString());
    }

    @Test
    public void anotherUsersCommentOffersDeleteButNotEditToTheTeacher() {
        ActivityDetailViewStream detail = open(2001);
        waitFor(() -> comments(detail).size() == 7);
        // Anna, as the teacher, sees the delete action on another user's comment, but not the edit
        // action.
        comments(detail).get(6).performLongClick(); // 4109, bjorn's
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, sheet.findViewById(R.id.stream_comment_action_edit).getVisibility());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.stream_comment_action_delete).getVisibility());
    }

    @Test
    public void aBulletinWithCommentsOffHidesTheCommentBox() {
        // Bulletin 2002 has comments turned off, so the screen shows no box for writing them.
        ActivityDetailViewStream detail = open(2002);
        assertEquals(View.GONE, detail.findViewById(R.id.stream_post_comments_container).getVisibility());
        // The comment list is only required to be not visible, so it may be either GONE or
        // INVISIBLE.
        assertFalse(detail.findViewById(R.id.stream_comment_container).getVisibility() == View.VISIBLE);
    }
}
