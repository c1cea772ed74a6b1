package seltavan.app.messages.instant_messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.seltavan.R;

import org.junit.Test;

import seltavan.app.mainui.ViewPagerMainUI;

import java.util.List;

/**
 * Checks the Messages tab: the thread order, the unread count in the tab title, paging, and what a
 * server refusal does.
 */
public class FragmentInstantMessagesTest extends InstantMessagesTestBase {

    private String tabTitle() {
        return main.getViewPagerMainUI().getTabByName(ViewPagerMainUI.TabKey.MESSAGES).getTabLayout().getText().toString();
    }

    @Test
    public void theMessagesTabListsTheThreadsByLastMessageAndCountsTheUnreadOnes() {
        FragmentInstantMessages fragment = openMessagesTab("anna", "anna123");
        // 8103 comes before 8102, so the order follows the fixture's last messages and not the
        // ids.
        assertEquals(List.of(8101L, 8103L, 8102L), threadIds(fragment));
        // The title ends in "(1)" because one thread in the fixture is unread for this user.
        waitFor(() -> tabTitle().endsWith("(1)"));
    }

    @Test
    public void aRowOpensItsThreadAndCountsAsRead() {
        FragmentInstantMessages fragment = openMessagesTab("anna", "anna123");
        waitFor(() -> tabTitle().endsWith("(1)"));
        RecyclerView list = fragment.listViewWithPagination.getBaseRecycleView();
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(8101L, waitForStarted(ActivityInstantMessageThread.class).getSerializableExtra("key_thread_id"));
        // Once nothing is unread, the title drops the count entirely rather than showing "(0)".
        waitFor(() -> !tabTitle().contains("("));
    }

    @Test
    public void aThreadReadOnAnotherDeviceIsNoLongerAnnouncedAsUnreadAfterARefresh() throws Exception {
        FragmentInstantMessages fragment = openMessagesTab("anna", "anna123");
        RecyclerView list = fragment.listViewWithPagination.getBaseRecycleView();
        // Waits for the unread marker on the first row, so it is the refresh below that hides it.
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null && list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.accessibility_item_message_status).getVisibility() == View.VISIBLE);
        // Person 1001 is the logged-in user, so this reads thread 8101 up to 8203 outside the app,
        // as another device would.
        assertEquals(200, callAs(1001, "PUT", "/restapi/personal/instantmessages/messagethreads/8101/updatelastread/8203/v1", "{}"));
        fragment.refresh();
        // The row is drawn as read again: its time goes back to gray.
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null && ((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.list_item_time_ago)).getCurrentTextColor() == context.getColor(R.color.seltavanGray600));
        // Being read does not move the thread: it stays first.
        assertEquals(8101L, (long) threadIds(fragment).get(0));
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.accessibility_item_message_status).getVisibility());
    }

    @Test
    public void theFloatingButtonOpensANewThread() {
        openMessagesTab("anna", "anna123");
        assertEquals(View.VISIBLE, main.getFloatingActionButton().getVisibility());
        main.getFloatingActionButton().performClick();
        Intent intent = waitForStarted(ActivityCreateOrEditInstantMessageThread.class);
        assertFalse(intent.hasExtra("key_thread_id"));
    }

    @Test
    public void pagingAddsTheNextPageAndStopsAtTheEnd() {
        FragmentInstantMessages fragment = openMessagesTab("anna", "anna123");
        fragment.listViewWithPagination.setPageSize(2);
        // true restarts from the first page so page size 2 applies; after it only 2 of the 3
        // threads show.
        fragment.listViewWithPagination.requestItems(true);
        waitFor(() -> threadIds(fragment).size() == 2);
        fragment.listViewWithPagination.requestItems(false);
        waitFor(() -> threadIds(fragment).size() == 3);
        fragment.listViewWithPagination.requestItems(false);
        // The last request adds nothing, so this waits on the page index instead of the item
        // count.
        waitFor(() -> fragment.listViewWithPagination.getCurrentPageIndex() == 3);
        assertEquals(List.of(8101L, 8103L, 8102L), threadIds(fragment));
    }

    @Test
    public void aRefusalOfTheServerDisablesTheTab() {
        FragmentInstantMessages fragment = openMessagesTab("anna", "anna123");
        waitFor(() -> tabTitle().endsWith("(1)"));
        // Edits the fixture under the same lock that every other access to the server data takes.
        synchronized (server.data()) {
            for (com.google.gson.JsonElement p : server.data().getAsJsonArray("profiles")) {
                JsonObject profile = p.getAsJsonObject();
                if (profile.get("PersonId").getAsLong() == 1001) {
                    profile.addProperty("CanAccessInstantMessageSystem", false);
                }
            }
        }
        // Only a refresh sees the revoked access: the list empties, the count goes and the button
        // hides.
        fragment.refresh();
        waitFor(() -> threadIds(fragment).isEmpty());
        waitFor(() -> !tabTitle().contains("("));
        waitFor(() -> main.getFloatingActionButton().getVisibility() != View.VISIBLE);
    }

    @Test
    public void aGroupThreadWithoutAMassMessageTypeIsShownInTheList() {
        // Changed before logging in, so the very first load already gets the thread without the
        // field.
        synchronized (server.data()) {
            for (com.google.gson.JsonElement t : server.data().getAsJsonArray("imThreads")) {
                if (t.getAsJsonObject().get("InstantMessageThreadId").getAsLong() == 8102) {
                    t.getAsJsonObject().remove("MassMessageType");
                }
            }
        }
        FragmentInstantMessages fragment = openMessagesTab("anna", "anna123");
        RecyclerView list = fragment.listViewWithPagination.getBaseRecycleView();
        int position = threadIds(fragment).indexOf(8102L);
        // The row may be off screen, and its view holder stays null until it is bound.
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        assertEquals("Biology project group", ((TextView) list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(com.seltavan.R.id.list_item_title)).getText().toString());
    }
}
