/*
 * Drives the app's home-tab stream list through the UI and checks what it shows and what it
 * starts. Each test logs in through ServerTestBase, finds the ListViewWithPagination and waits
 * until its adapter holds the expected number of stream items. Some tests change server.data()
 * before logIn, so the app loads the changed data on its first fetch. The helpers force a measure
 * and layout pass, so that rows exist before the tests read or click them.
 */
package seltavan.app.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seltavan.R;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import seltavan.app.ServerTestBase;
import seltavan.app.common.ActivityDisplayMedia;
import seltavan.app.common.BaseListItem;
import seltavan.app.common.ListViewWithPagination;
import seltavan.app.mainui.ActivityMainUI;
import seltavan.app.model.jsonclasses.StreamItemV2;

public class FragmentStreamTest extends ServerTestBase {

    /**
     * Keeps only ListItemStream entries, so other adapter items do not shift positions or counts.
     * It is rebuilt on every call, so waitFor lambdas see the adapter's current contents.
     */
    private static List<StreamItemV2> shownItems(ListViewWithPagination list) {
        List<StreamItemV2> items = new ArrayList<>();
        for (BaseListItem item : list.getBaseRecycleView().getAdapter().getItems()) {
            if (item instanceof ListItemStream) {
                items.add(((ListItemStream) item).getStreamFeedItem());
            }
        }
        return items;
    }

    /**
     * Scrolling alone does not bind rows; the exact 1080x1920 measure and layout pass attaches the
     * holder. Without it, findViewHolderForAdapterPosition returns null and reading itemView
     * throws a NullPointerException.
     */
    private static View row(RecyclerView view, int position) {
        view.scrollToPosition(position);
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        return view.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Linear search by notification id; if no shown item has the id, get throws
     * IndexOutOfBoundsException and the test fails.
     */
    private static int positionOf(ListViewWithPagination list, int notificationId) {
        int position = 0;
        while (shownItems(list).get(position).getNotificationId() != notificationId) {
            position++;
        }
        return position;
    }

    /**
     * The card id picks one link view inside the row; the title is read from that view's own
     * list_item_title.
     */
    private static String linkTitle(View row, int card) {
        return ((TextView) row.findViewById(card).findViewById(R.id.list_item_title)).getText().toString();
    }

    @Test
    public void theHomeTabListsTheUsersStreamNewestFirst() {
        ActivityMainUI main = logIn("anna", "anna123");
        ListViewWithPagination list = main.findViewById(R.id.list_view_stream);
        // Waits for exactly 6, the 3 bulletins plus the 3 stream items named below.
        waitFor(() -> shownItems(list).size() == 6);
        List<StreamItemV2> items = shownItems(list);
        // Anna's courses 101 and 102: bulletins 2001-2003 active now and stream items 6001-6003.
        assertEquals(6, items.size());
        // Newest first, so bulletin 2002 must be at position 0.
        assertEquals(2002, (int) items.get(0).getNotificationId());
        TextView text = row(list.getBaseRecycleView(), 0).findViewById(R.id.list_stream_text);
        assertEquals("The lab report deadline is moved to Friday.", text.getText().toString());
    }

    @Test
    public void tappingABulletinOpensItsDetailWithTheCourse() {
        ActivityMainUI main = logIn("anna", "anna123");
        ListViewWithPagination list = main.findViewById(R.id.list_view_stream);
        waitFor(() -> shownItems(list).size() > 0);
        row(list.getBaseRecycleView(), 0).performClick();
        Intent detail = waitForStarted(ActivityDetailViewStream.class);
        // The -1 default makes a missing course id extra fail the assertion rather than read as
        // course 0.
        assertEquals(2002, (int) ((StreamItemV2) detail.getSerializableExtra("stream_item_key")).getNotificationId());
        assertEquals(101, detail.getIntExtra("key_course_visit_course_id", -1));
    }

    @Test
    public void tappingABulletinsImageOpensTheMediaViewer() {
        ActivityMainUI main = logIn("anna", "anna123");
        ListViewWithPagination list = main.findViewById(R.id.list_view_stream);
        waitFor(() -> shownItems(list).size() > 0);
        int position = 0;
        // Finds bulletin 2001's position, as positionOf does.
        while (shownItems(list).get(position).getNotificationId() != 2001) {
            position++;
        }
        row(list.getBaseRecycleView(), position).findViewById(R.id.stream_image_cardview).performClick();
        Intent media = waitForStarted(ActivityDisplayMedia.class);
        // The media viewer must get the full image URL on this test server, built from baseUrl.
        assertEquals(server.baseUrl() + "/files/bulletin-2001.png", media.getStringExtra("key_download_attachment_url"));
    }

    @Test
    public void scrollingToTheBottomFetchesTheNextPageUntilThereIsNoMore() {
        // Adds 40 copies of the first stream item with ids 6100-6139, giving 46 items for Anna.
        // The test expects the first page to show 40 of them.
        JsonArray stream = server.data().getAsJsonArray("streamItems");
        for (int i = 0; i < 40; i++) {
            JsonObject copy = stream.get(0).getAsJsonObject().deepCopy();
            copy.addProperty("NotificationId", 6100 + i);
            stream.add(copy);
        }
        ActivityMainUI main = logIn("anna", "anna123");
        ListViewWithPagination list = main.findViewById(R.id.list_view_stream);
        waitFor(() -> shownItems(list).size() == 40);
        assertEquals(40, shownItems(list).size());
        // Lays the list out so it has a size before scrollBy; 100000 px is far past the content,
        // so it reaches the bottom.
        row(list.getBaseRecycleView(), 0);
        list.getBaseRecycleView().scrollBy(0, 100000);
        // The second page brings the remaining 6 items, making 40 + 6 = 46.
        waitFor(() -> shownItems(list).size() == 46);
        row(list.getBaseRecycleView(), 0);
        list.getBaseRecycleView().scrollBy(0, 100000);
        // Waits on the page index, not on the count: the third fetch adds nothing, so the count
        // stays at 46.
        waitFor(() -> list.getCurrentPageIndex() == 3);
        assertEquals(46, shownItems(list).size());
    }

    @Test
    public void aBulletinImageWithoutAnOriginalFileShowsItsPreviewNameInstead() {
        JsonObject image = server.data().getAsJsonArray("bulletins").get(0).getAsJsonObject()
                .getAsJsonArray("AttachedImages").get(0).getAsJsonObject();
        // Sets OriginalFileUrl to JSON null on the first image of the first bulletin in the data,
        // which is bulletin 2001, as the expected URL shows.
        image.add("OriginalFileUrl", com.google.gson.JsonNull.INSTANCE);
        ActivityMainUI main = logIn("anna", "anna123");
        ListViewWithPagination list = main.findViewById(R.id.list_view_stream);
        waitFor(() -> shownItems(list).size() == 6);
        View row = row(list.getBaseRecycleView(), positionOf(list, 2001));
        TextView placeholder = row.findViewById(R.id.light_bulletin_image_placeholder_title);
        // The placeholder title is filled asynchronously, so the test polls for the preview's URL.
        waitFor(() -> placeholder.getText().toString().equals(server.baseUrl() + "/files/bulletin-2001.png"));
    }

    @Test
    public void aRowReusedWhileItsLinksLoadShowsOnlyTheLinksOfItsNewItem() {
        // Newest first: 25 items with two links each, then 15 with one.
        JsonArray stream = server.data().getAsJsonArray("streamItems");
        for (int i = 0; i < 40; i++) {
            // Copies 0-24 come from item 0, which has two links, and copies 25-39 from item 1,
            // which has one.
            JsonObject copy = stream.get(i < 25 ? 0 : 1).getAsJsonObject().deepCopy();
            copy.addProperty("NotificationId", 6100 + i);
            // Dates of one and two hours ago keep all two-link copies ahead of the one-link copies
            // in newest-first order.
            copy.addProperty("PublishedDate", java.time.Instant.now().minusSeconds(i < 25 ? 3600 : 7200).toString());
            stream.add(copy);
        }
        ActivityMainUI main = logIn("anna", "anna123");
        ListViewWithPagination list = main.findViewById(R.id.list_view_stream);
        waitFor(() -> shownItems(list).size() == 40);
        RecyclerView view = list.getBaseRecycleView();
        // A 400 px high list holds only a few rows at a time, so scrolling must recycle rows.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 400);
        // Scrolls to the end at once, so rows are reused before the links asked for them arrive.
        for (int i = 0; i < 150; i++) {
            // 150 steps of 200 px each scroll 30000 px in one burst, before link loads started for
            // earlier positions can finish.
            view.scrollBy(0, 200);
        }
        List<View> oneLinkRows = new ArrayList<>();
        // Collects the attached rows that now show one-link items, at positions 25-39.
        for (int i = 0; i < view.getChildCount(); i++) {
            int position = view.getChildAdapterPosition(view.getChildAt(i));
            if (position >= 25 && position < 40) {
                oneLinkRows.add(view.getChildAt(i));
            }
        }
        // Guards against the loop below passing with no row checked.
        assertTrue(!oneLinkRows.isEmpty());
        for (View row : oneLinkRows) {
            // Waits until the first link card shows its own item's title.
            waitFor(() -> linkTitle(row, R.id.landscape_element_link_view1).equals("Lab report: osmosis"));
            // A recycled row from a two-link item must not keep its second link visible.
            assertEquals(View.GONE, row.findViewById(R.id.landscape_element_link_view2).getVisibility());
        }
    }
}
