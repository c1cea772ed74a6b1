/*
 * Checks bjorn's personal-message inbox on the Messages tab: its row order, read flags, unread
 * badges, the disabled state and paging. openInbox switches to the tab and gives its paginated
 * list. rows filters the adapter down to message rows, skipping information and temporary items.
 * Both helpers are also used by the viewer and compose tests.
 */
package seltavan.app.messages.personal_messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.seltavan.R;

import org.junit.Test;

import seltavan.app.ServerTestBase;
import seltavan.app.common.BaseListItem;
import seltavan.app.common.ListItemListInformation;
import seltavan.app.common.ListViewWithPagination;
import seltavan.app.mainui.ActivityMainUI;
import seltavan.app.mainui.ViewPagerMainUI;

import java.util.ArrayList;
import java.util.List;

/** The inbox on bjorn's Messages tab (personal messages only). */
public class FragmentPersonalMessagesTest extends ServerTestBase {

    /**
     * Asserts the tab's fragment type so that a wrong tab fails here rather than as a null list
     * later.
     */
    static ListViewWithPagination openInbox(ActivityMainUI main) {
        main.getViewPagerMainUI().setTabManually(ViewPagerMainUI.TabKey.MESSAGES);
        assertTrue(main.getViewPagerMainUI().getTabByName(ViewPagerMainUI.TabKey.MESSAGES).getBaseFragment() instanceof FragmentPersonalMessages);
        return main.findViewById(R.id.personal_message_list_with_pagination);
    }

    static List<ListItemPersonalMessage> rows(ListViewWithPagination list) {
        List<ListItemPersonalMessage> rows = new ArrayList<>();
        for (BaseListItem item : list.getBaseRecycleView().getAdapter().getItemsArrayList()) {
            if (item instanceof ListItemPersonalMessage) {
                rows.add((ListItemPersonalMessage) item);
            }
        }
        return rows;
    }

    /**
     * Gives the text of the first information item in the list, such as a disabled-feature notice,
     * or null when there is none.
     */
    private static String information(ListViewWithPagination list) {
        for (BaseListItem item : list.getBaseRecycleView().getAdapter().getItemsArrayList()) {
            if (item instanceof ListItemListInformation) {
                return ((ListItemListInformation) item).getText();
            }
        }
        return null;
    }

    private static String messagesTabText(ActivityMainUI main) {
        return main.getViewPagerMainUI().getTabByName(ViewPagerMainUI.TabKey.MESSAGES).getTabLayout().getText().toString();
    }

    @Test
    public void theMessagesTabListsTheInboxNewestFirstAndBroadcastsTheUnreadCount() {
        ActivityMainUI main = logIn("bjorn", "bjorn123");
        ListViewWithPagination list = openInbox(main);
        waitFor(() -> rows(list).size() == 3);
        // Newest first: 5001, then 5003, then 5002. 5001 is unread and 5002 is read.
        assertEquals(5001, rows(list).get(0).getMessageId());
        assertEquals("Carla Diaz", rows(list).get(0).getTitle());
        assertFalse(rows(list).get(0).isRead());
        assertEquals(5003, rows(list).get(1).getMessageId());
        assertEquals(5002, rows(list).get(2).getMessageId());
        assertTrue(rows(list).get(2).isRead());
        // Two unread messages appear both as "(2)" after the tab title and in the drawer badge.
        waitFor(() -> messagesTabText(main).endsWith("(2)"));
        TextView drawerBadge = main.findViewById(R.id.unread_messages_count);
        assertEquals(View.VISIBLE, drawerBadge.getVisibility());
        assertEquals("2", drawerBadge.getText().toString());
    }

    @Test
    public void aForbiddenInboxShowsTheFeatureAsDisabled() {
        ActivityMainUI main = logIn("bjorn", "bjorn123");
        ListViewWithPagination list = openInbox(main);
        waitFor(() -> rows(list).size() == 3);
        // Flips the access flag of person 1002 (bjorn) directly in the server's profiles, then
        // forces a reload.
        for (com.google.gson.JsonElement p : server.data().getAsJsonArray("profiles")) {
            JsonObject profile = p.getAsJsonObject();
            if (profile.get("PersonId").getAsLong() == 1002) {
                profile.addProperty("CanAccessMessageSystem", false);
            }
        }
        ActivityMainUI.refreshMessageList(main);
        waitFor(() -> rows(list).isEmpty());
        waitFor(() -> main.getString(R.string.this_functionality_is_not_available).equals(information(list)));
        // With access gone, the tab drops its count and shows only the upper-cased title, and the
        // compose button is hidden.
        waitFor(() -> main.getString(R.string.tab_messages).toUpperCase().equals(messagesTabText(main)));
        assertFalse(main.getFloatingActionButton().isShown());
    }

    @Test
    public void laterPagesAreAppendedUntilTheInboxEnds() {
        ActivityMainUI main = logIn("bjorn", "bjorn123");
        ListViewWithPagination list = openInbox(main);
        waitFor(() -> rows(list).size() == 3);
        // With pages of 2, a reload gives rows 5001 and 5003, and the next request appends 5002 as
        // a 3rd row.
        list.setPageSize(2);
        list.requestItems(true);
        waitFor(() -> rows(list).size() == 2);
        list.requestItems(false);
        waitFor(() -> rows(list).size() == 3);
        assertEquals(5002, rows(list).get(2).getMessageId());
        // A further request past the end raises the page index to 3 but adds no row.
        list.requestItems(false);
        waitFor(() -> list.getCurrentPageIndex() == 3);
        assertEquals(3, rows(list).size());
    }
}
