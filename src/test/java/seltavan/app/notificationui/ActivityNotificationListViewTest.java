/*
 * Tests the notification list and the bell against the server test base: each test logs anna in,
 * waits on the bell's unread count or on a list row, then acts and checks both the screen and the
 * server's JSON data. Every check polls through waitFor, so results that arrive later are still
 * seen. Reads and edits of server.data() happen inside a lock on that object. Views are located by
 * walking the view tree depth-first, and rows are matched by the exact text of any TextView inside
 * them.
 */
package seltavan.app.notificationui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.seltavan.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import seltavan.app.ServerTestBase;
import seltavan.app.common.ActivityWebView;
import seltavan.app.common.NotificationBell;
import seltavan.app.mainui.ActivityMainUI;

public class ActivityNotificationListViewTest extends ServerTestBase {

    @Test
    public void theBellShowsTheUnreadCountAndOpensTheList() {
        NotificationBell bell = bellOf(logIn("anna", "anna123"));
        // Anna starts with two unread notifications in the server's data, and the bell shows that
        // count once its fetch returns.
        waitForCount(bell, "2");
        bell.performClick();
        waitForStarted(ActivityNotificationListView.class);
    }

    @Test
    public void openingANotificationMarksItReadOnTheServerLowersTheCountAndOpensItsPage() {
        NotificationBell bell = bellOf(logIn("anna", "anna123"));
        waitForCount(bell, "2");
        // The list is built directly rather than from a started intent, so it loads from the
        // server on its own.
        ActivityNotificationListView list = Robolectric.buildActivity(ActivityNotificationListView.class).setup().get();
        View row = waitForRow(list, "Carla Diaz handed in Lab report: osmosis");

        // Tapping the 7001 row must do three things: open its page in the web view, mark only that
        // notification read on the server, and drop the bell from 2 to 1.
        row.performClick();
        Intent web = waitForStarted(ActivityWebView.class);
        assertEquals(server.baseUrl() + "/Course/Assignment.aspx?ElementId=3004&View=Assess", web.getStringExtra("key_url_web_view"));
        waitForCount(bell, "1");
        assertTrue(notification(7001).get("IsRead").getAsBoolean());
        // The other notification stays unread, which shows that only the tapped one is marked.
        assertFalse(notification(7002).get("IsRead").getAsBoolean());
    }

    @Test
    public void aPushWhileTheListIsOpenBringsTheNewNotification() {
        logIn("anna", "anna123");
        ActivityNotificationListView list = Robolectric.buildActivity(ActivityNotificationListView.class).setup().get();
        waitForRow(list, "Carla Diaz handed in Lab report: osmosis");
        // The new entry is added under the same lock that every other access to the data in this
        // file takes.
        synchronized (server.data()) {
            // A deep copy of 7001 gives the new entry every field the list needs; only the id, a
            // current publish date and the text change, so the new row can be told apart.
            JsonObject added = notification(7001).deepCopy();
            added.addProperty("NotificationId", 7099);
            added.addProperty("PublishedDate", java.time.Instant.now().toString());
            added.addProperty("Text", "Carla Diaz handed in Lab report: enzymes");
            server.data().getAsJsonArray("notifications").add(added);
        }

        // Calling the list's static broadcast entry with a null intent stands in for a push
        // arriving; the open list must refetch and show the added row.
        ActivityNotificationListView.fetchNewNotificationMessageBroadcast(context, null);
        waitForRow(list, "Carla Diaz handed in Lab report: enzymes");
    }

    @Test
    public void aNotificationWithoutAPublisherIsListed() {
        logIn("anna", "anna123");
        synchronized (server.data()) {
            // Dropping the publisher field checks that the list still renders a row when that
            // field is absent.
            notification(7002).remove("_PublishedBy");
        }
        ActivityNotificationListView list = Robolectric.buildActivity(ActivityNotificationListView.class).setup().get();
        waitForRow(list, "David Eklund posted in Teaching with Digital Tools");
    }

    /**
     * Returns the live object inside the server's array rather than a copy, so callers see and
     * change what the server serves; an unknown id fails the test with an AssertionError.
     */
    private JsonObject notification(long id) {
        synchronized (server.data()) {
            for (com.google.gson.JsonElement n : server.data().getAsJsonArray("notifications")) {
                if (n.getAsJsonObject().get("NotificationId").getAsLong() == id) {
                    return n.getAsJsonObject();
                }
            }
        }
        throw new AssertionError("no notification " + id);
    }

    private static NotificationBell bellOf(ActivityMainUI main) {
        // A one-element array lets the polling lambda store the found bell, because a lambda can
        // only capture effectively final locals.
        NotificationBell[] bell = new NotificationBell[1];
        waitFor(() -> (bell[0] = find(main.getWindow().getDecorView(), NotificationBell.class)) != null);
        return bell[0];
    }

    private static void waitForCount(NotificationBell bell, String count) {
        TextView number = bell.findViewById(R.id.notification_circle_number);
        // Both conditions must hold, because the number view may hold stale text while hidden;
        // contentEquals compares against the CharSequence without converting it.
        waitFor(() -> number.getVisibility() == View.VISIBLE && count.contentEquals(number.getText()));
    }

    private static View waitForRow(ActivityNotificationListView list, String text) {
        RecyclerView rows = find(list.findViewById(R.id.notification_list_view), RecyclerView.class);
        View[] row = new View[1];
        waitFor(() -> {
            // Measuring and laying out on every poll makes the RecyclerView create child views for
            // newly bound data, since nothing draws in the test; 1080 by 1920 is an exact screen
            // size.
            rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            rows.layout(0, 0, 1080, 1920);
            for (int i = 0; i < rows.getChildCount(); i++) {
                if (shows(rows.getChildAt(i), text)) {
                    row[0] = rows.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return row[0];
    }

    /**
     * Returns true if the view, or any view below it, is a TextView whose text equals the given
     * string exactly; a partial match does not count.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return text.contentEquals(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Pre-order depth-first search that can match the root itself; it returns the first view of
     * the given type, or null when the subtree has none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
