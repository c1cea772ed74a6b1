/*
 * Gives the instant-message tests their shared steps: logging in through ServerTestBase, opening
 * the Messages tab, and opening a thread by clicking its row. The list helpers read what the
 * screen shows from the adapters' items. The popup helpers long-press a message, read the offered
 * actions and pick one. Server helpers read the test server's JSON under a lock on server.data()
 * and return deep copies, and callAs acts as another person over HTTP. The live channel is a
 * singleton, so it is disconnected after every test.
 */
package seltavan.app.messages.instant_messages;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import seltavan.app.ServerTestBase;
import seltavan.app.common.BaseListItem;
import seltavan.app.mainui.ActivityMainUI;
import seltavan.app.mainui.ViewPagerMainUI;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

/** The instant-message tests' own steps: reaching the tab and a thread as the user does, and the server's side. */
abstract class InstantMessagesTestBase extends ServerTestBase {

    /**
     * Set by openMessagesTab to the activity that logging in returned, so later steps and
     * subclasses can reach it.
     */
    protected ActivityMainUI main;

    @After
    public void closeLiveChannel() {
        // SignalRSingleton outlives each test's activities. Disconnecting here keeps one test's
        // connection and listener from carrying into the next.
        SignalRSingleton.getInstance().disconnect();
    }

    protected FragmentInstantMessages openMessagesTab(String user, String password) {
        main = logIn(user, password);
        main.getViewPagerMainUI().setTabManually(ViewPagerMainUI.TabKey.MESSAGES);
        FragmentInstantMessages fragment = (FragmentInstantMessages) main.getViewPagerMainUI()
                .getTabByName(ViewPagerMainUI.TabKey.MESSAGES).getBaseFragment();
        // Waits until at least one thread is listed, so lookups by thread id see loaded data.
        waitFor(() -> !threadIds(fragment).isEmpty());
        return fragment;
    }

    protected static List<Long> threadIds(FragmentInstantMessages fragment) {
        List<Long> ids = new ArrayList<>();
        // Collects thread ids in adapter order and skips items of any other kind.
        for (BaseListItem item : fragment.listViewWithPagination.getBaseRecycleView().getAdapter().getItems()) {
            if (item instanceof ListItemInstantMessageThread) {
                ids.add(((ListItemInstantMessageThread) item).getInstantMessageThread().getInstantMessageThreadId());
            }
        }
        return ids;
    }

    /** Logs in, clicks the thread's row on the Messages tab and opens the screen that it starts. */
    protected ActivityInstantMessageThread openThread(String user, String password, long threadId) {
        FragmentInstantMessages fragment = openMessagesTab(user, password);
        int position = threadIds(fragment).indexOf(threadId);
        RecyclerView list = fragment.listViewWithPagination.getBaseRecycleView();
        // A RecyclerView holds view holders only for rows that are laid out. The row is therefore
        // scrolled into view and waited for before it is clicked.
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Under Robolectric the click only records the Intent it starts. waitForStarted supplies
        // that Intent, and building the activity from it with setup runs create, start and resume.
        // The test then waits for the first messages to be listed.
        ActivityInstantMessageThread thread = Robolectric.buildActivity(ActivityInstantMessageThread.class,
                waitForStarted(ActivityInstantMessageThread.class)).setup().get();
        waitFor(() -> !messageIds(thread).isEmpty());
        return thread;
    }

    protected static List<Long> messageIds(ActivityInstantMessageThread thread) {
        List<Long> ids = new ArrayList<>();
        // Collects the message ids of every thread-item kind in display order, which the tests use
        // to check order and presence.
        for (BaseListItem item : thread.baseRecycleView.getAdapter().getItems()) {
            if (item instanceof ListItemBaseThreadItem) {
                ids.add(((ListItemBaseThreadItem) item).getInstantMessage().getMessageId());
            }
        }
        return ids;
    }

    /**
     * Narrower than messageIds: only ListItemThreadMessage items match. The result is null when no
     * such item has the id.
     */
    protected static ListItemThreadMessage messageItem(ActivityInstantMessageThread thread, long messageId) {
        for (BaseListItem item : thread.baseRecycleView.getAdapter().getItems()) {
            if (item instanceof ListItemThreadMessage && ((ListItemThreadMessage) item).getInstantMessage().getMessageId() == messageId) {
                return (ListItemThreadMessage) item;
            }
        }
        return null;
    }

    /** The row view of the message, scrolled into view. */
    protected static View messageRow(ActivityInstantMessageThread thread, long messageId) {
        RecyclerView list = thread.baseRecycleView;
        // The position is found by locating the item in the adapter's list. As in openThread, the
        // row is scrolled to and waited for, because off-screen positions have no view holder.
        int position = thread.baseRecycleView.getAdapter().getItemsArrayList().indexOf(messageItem(thread, messageId));
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Long-presses the message's text and gives the titles of the actions menu that opens (empty if none). */
    protected static List<String> messageActions(ActivityInstantMessageThread thread, long messageId) {
        // The popup from before the long-press is kept, so a menu left over from an earlier step
        // is not taken for a new one. If the latest popup is still that one, or there is none, the
        // list comes back empty.
        PopupWindow before = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        messageRow(thread, messageId).findViewById(com.seltavan.R.id.messagebubble_text).performLongClick();
        // The condition holds at once, so this gives waitFor only its single pass before the popup
        // is read.
        waitFor(() -> true);
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        List<String> titles = new ArrayList<>();
        if (popup == null || popup == before) {
            return titles;
        }
        ListView items = findListView(popup.getContentView());
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // The menu's list adapter holds MenuItem objects. Their titles are what the tests
            // compare with string resources.
            titles.add(String.valueOf(((android.view.MenuItem) items.getAdapter().getItem(i)).getTitle()));
        }
        return titles;
    }

    /** Clicks the item with the title in the menu that is open. */
    protected static void chooseAction(String title) {
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = findListView(popup.getContentView());
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (title.equals(String.valueOf(((android.view.MenuItem) items.getAdapter().getItem(i)).getTitle()))) {
                // Setting both position and id to i acts as a tap on that row. A title with no
                // match ends in an AssertionError naming it.
                items.performItemClick(null, i, i);
                waitFor(() -> true);
                return;
            }
        }
        throw new AssertionError("No action " + title);
    }

    /**
     * Searches the popup's views depth-first and returns the first ListView found, or null if
     * there is none.
     */
    private static ListView findListView(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findListView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The stored message, as the server holds it. */
    protected JsonObject serverMessage(long messageId) {
        // The lock guards JSON that the server also uses. The copy lets callers change the result,
        // as one test does to build a new message, without touching the stored one. The result is
        // null if no message has that id.
        synchronized (server.data()) {
            for (JsonElement m : server.data().getAsJsonArray("imMessages")) {
                if (m.getAsJsonObject().get("MessageId").getAsLong() == messageId) {
                    return m.getAsJsonObject().deepCopy();
                }
            }
        }
        return null;
    }

    /** The stored messages of a thread, oldest first. */
    protected List<JsonObject> serverMessages(long threadId) {
        // Keeps the order of the server's imMessages array, which lastServerMessage relies on to
        // find the newest message.
        List<JsonObject> list = new ArrayList<>();
        synchronized (server.data()) {
            for (JsonElement m : server.data().getAsJsonArray("imMessages")) {
                if (m.getAsJsonObject().get("_ThreadId").getAsLong() == threadId) {
                    list.add(m.getAsJsonObject().deepCopy());
                }
            }
        }
        return list;
    }

    protected JsonObject serverThread(long threadId) {
        synchronized (server.data()) {
            for (JsonElement t : server.data().getAsJsonArray("imThreads")) {
                if (t.getAsJsonObject().get("InstantMessageThreadId").getAsLong() == threadId) {
                    return t.getAsJsonObject().deepCopy();
                }
            }
        }
        return null;
    }

    protected List<Long> participants(long threadId) {
        List<Long> ids = new ArrayList<>();
        // Reads the _Participants ids from a copy of the stored thread.
        for (JsonElement p : serverThread(threadId).getAsJsonArray("_Participants")) {
            ids.add(p.getAsLong());
        }
        return ids;
    }

    /** A call to the server as another user, without the app: gives the HTTP status. */
    protected int callAs(long personId, String method, String path, String json) throws IOException {
        // A token named after the person is stored in accessTokens, with that PersonId and an
        // expiry one hour ahead. It is then sent as the access_token query parameter, so the
        // server treats the call as coming from that person.
        String token = "test-token-" + personId;
        synchronized (server.data()) {
            JsonObject entry = new JsonObject();
            entry.addProperty("PersonId", personId);
            entry.addProperty("ExpiresAt", Instant.now().plusSeconds(3600).toString());
            server.data().getAsJsonObject("accessTokens").add(token, entry);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path + "?access_token=" + token).openConnection();
        connection.setRequestMethod(method);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode returns error statuses too, so callers can assert on 200 or on any
        // refusal.
        int status = connection.getResponseCode();
        connection.disconnect();
        return status;
    }
}
