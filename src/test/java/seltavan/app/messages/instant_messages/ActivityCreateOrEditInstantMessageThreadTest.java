/*
 * Robolectric tests of the screen that starts an instant message thread and also manages an
 * existing thread's participants, built on InstantMessagesTestBase. openNewThread reaches it
 * through the messages tab's floating button, and openParticipants through menu item 10 of an open
 * thread. search types into the contact field and waits for a label, row finds a row's view, and
 * send types a message and taps send. Tests check the screen's list and the server's imThreads
 * data.
 */
package seltavan.app.messages.instant_messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.seltavan.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import seltavan.app.common.BaseListItem;

import java.util.ArrayList;
import java.util.List;

/** The new-thread screen and, for an existing thread, its participants page. */
public class ActivityCreateOrEditInstantMessageThreadTest extends InstantMessagesTestBase {

    private ActivityCreateOrEditInstantMessageThread openNewThread() {
        openMessagesTab("anna", "anna123");
        main.getFloatingActionButton().performClick();
        return Robolectric.buildActivity(ActivityCreateOrEditInstantMessageThread.class,
                waitForStarted(ActivityCreateOrEditInstantMessageThread.class)).setup().get();
    }

    /** Opens the thread, then its participants page through the thread screen's menu. */
    private ActivityCreateOrEditInstantMessageThread openParticipants(String user, String password, long threadId) {
        ActivityInstantMessageThread thread = openThread(user, password, threadId);
        // The menu item with id 10 is not present at first, so the wait comes before the action.
        waitFor(() -> thread.toolBarMainUI.getMenu().findItem(10) != null);
        thread.toolBarMainUI.getMenu().performIdentifierAction(10, 0);
        ActivityCreateOrEditInstantMessageThread page = Robolectric.buildActivity(ActivityCreateOrEditInstantMessageThread.class,
                waitForStarted(ActivityCreateOrEditInstantMessageThread.class)).setup().get();
        // The page counts as open once at least one participant row is listed.
        waitFor(() -> !labels(page).isEmpty());
        return page;
    }

    private static List<String> labels(ActivityCreateOrEditInstantMessageThread screen) {
        List<String> labels = new ArrayList<>();
        for (BaseListItem item : screen.recycleViewParticipants.getAdapter().getItems()) {
            if (item instanceof ListItemInstantMessageContact) {
                labels.add(((ListItemInstantMessageContact) item).getLabel());
            }
        }
        return labels;
    }

    private static View row(ActivityCreateOrEditInstantMessageThread screen, String label) {
        // The last row with the label wins. position stays -1 when none matches, and the wait
        // below then never finds a view holder.
        int position = -1;
        BaseListItem[] items = screen.recycleViewParticipants.getAdapter().getItems();
        for (int i = 0; i < items.length; i++) {
            if (items[i] instanceof ListItemInstantMessageContact && ((ListItemInstantMessageContact) items[i]).getLabel().equals(label)) {
                position = i;
            }
        }
        final int found = position;
        RecyclerView list = screen.recycleViewParticipants;
        // A row that the RecyclerView has not laid out yet has no view holder, so the wait is for
        // binding.
        waitFor(() -> list.findViewHolderForAdapterPosition(found) != null);
        return list.findViewHolderForAdapterPosition(found).itemView;
    }

    private static void search(ActivityCreateOrEditInstantMessageThread screen, String text, String expectedLabel) {
        ((EditText) screen.findViewById(R.id.message_input_contact)).setText(text);
        // Results follow the text change later, so the wait is for the expected label to appear.
        waitFor(() -> labels(screen).contains(expectedLabel));
    }

    private List<JsonObject> threadsOf(long personId) {
        List<JsonObject> threads = new ArrayList<>();
        synchronized (server.data()) {
            for (JsonElement t : server.data().getAsJsonArray("imThreads")) {
                // The participants array is matched as JSON text with word boundaries around the
                // id, so 1002 does not match 10020. Deep copies are returned so callers can read
                // them outside the lock.
                if (t.getAsJsonObject().getAsJsonArray("_Participants").toString().matches(".*\\b" + personId + "\\b.*")) {
                    threads.add(t.getAsJsonObject().deepCopy());
                }
            }
        }
        return threads;
    }

    private static void send(ActivityCreateOrEditInstantMessageThread screen, String text) throws InterruptedException {
        // The send box drops a send within half a second of its making, as a user never sends.
        Thread.sleep(600);
        ((EditText) screen.findViewById(R.id.instant_message_text_content)).setText(text);
        screen.findViewById(R.id.send_instant_message_icon).performClick();
    }

    @Test
    public void aNewThreadToASearchedRecipientIsCreatedOnTheServerAndOpens() throws InterruptedException {
        ActivityCreateOrEditInstantMessageThread screen = openNewThread();
        search(screen, "david", "David Eklund");
        row(screen, "David Eklund").performClick();
        // Clicking a search result turns the list into the recipients, here the one chosen row.
        assertEquals(List.of("David Eklund"), labels(screen));
        send(screen, "Can you help with the poster?");
        Intent opened = waitForStarted(ActivityInstantMessageThread.class);
        long threadId = (Long) opened.getSerializableExtra("key_thread_id");
        // The thread id comes from the opened intent. On the server that thread holds the sender
        // 1001 and the chosen recipient 1004.
        assertEquals(List.of(1001L, 1004L), participants(threadId));
        assertEquals("OneToOne", serverThread(threadId).get("Type").getAsString());
        assertEquals("Can you help with the poster?", serverMessages(threadId).get(0).get("Text").getAsString());
        ActivityInstantMessageThread thread = Robolectric.buildActivity(ActivityInstantMessageThread.class, opened).setup().get();
        waitFor(() -> messageIds(thread).size() == 1);
    }

    @Test
    public void aRemovedRecipientLeavesNothingToSendTo() {
        ActivityCreateOrEditInstantMessageThread screen = openNewThread();
        search(screen, "david", "David Eklund");
        row(screen, "David Eklund").performClick();
        // The second row lookup finds the chosen recipient's row, and its remove button empties
        // the list.
        row(screen, "David Eklund").findViewById(R.id.list_item_remove).performClick();
        assertTrue(labels(screen).isEmpty());
        ((EditText) screen.findViewById(R.id.instant_message_text_content)).setText("Hello");
        // With no recipient, the send icon stays unclickable even with text typed.
        assertFalse(screen.findViewById(R.id.send_instant_message_icon).isClickable());
    }

    @Test
    public void aResultRowReusedForACourseKeepsTheCourseAvatar() {
        ActivityCreateOrEditInstantMessageThread screen = openNewThread();
        // Pictures wait, as they do while a list scrolls.
        ImageLoader.getInstance().pause();
        try {
            search(screen, "bjorn", "Bjorn Berg");
            // A person's row is laid out first, so the course result after the next search can
            // reuse that row's view.
            row(screen, "Bjorn Berg");
            search(screen, "biology", "Biology 9A");
            ImageView avatar = row(screen, "Biology 9A").findViewById(R.id.list_item_icon);
            Drawable courseAvatar = avatar.getDrawable();
            ImageLoader.getInstance().resume();
            // The wait of 1.5 seconds after resuming gives any pending load for the reused row
            // time to finish. The course avatar must still be the same drawable object afterwards.
            long end = System.currentTimeMillis() + 1500;
            waitFor(() -> System.currentTimeMillis() > end);
            assertSame(courseAvatar, avatar.getDrawable());
        } finally {
            // The shared loader is resumed again here, so a failure does not leave it paused for
            // later tests.
            ImageLoader.getInstance().resume();
        }
    }

    @Test
    public void individualMessagesMakeAThreadPerRecipientAndOpenNone() throws InterruptedException {
        ActivityCreateOrEditInstantMessageThread screen = openNewThread();
        search(screen, "david", "David Eklund");
        row(screen, "David Eklund").performClick();
        // The thread type chooser stays hidden with one recipient and appears once there are two.
        assertEquals(View.GONE, screen.threadTypeChooser.getVisibility());
        search(screen, "bjorn", "Bjorn Berg");
        row(screen, "Bjorn Berg").performClick();
        assertEquals(View.VISIBLE, screen.threadTypeChooser.getVisibility());
        screen.sendAsIndividualMessagesCheckBox.setChecked(true);
        // The count is taken before sending, so the check is for exactly one new thread for 1002.
        // The screen then finishes instead of opening a thread.
        int bjornThreadsBefore = threadsOf(1002).size();
        send(screen, "Poster meeting on Friday.");
        waitFor(screen::isFinishing);
        assertEquals(bjornThreadsBefore + 1, threadsOf(1002).size());
        assertTrue(threadsOf(1004).stream().anyMatch(t -> t.get("Type").getAsString().equals("OneToOne")));
    }

    @Test
    public void theAdministratorAddsAndRemovesParticipants() {
        ActivityCreateOrEditInstantMessageThread page = openParticipants("anna", "anna123", 8102);
        assertEquals(List.of("Anna Lind", "Carla Diaz", "David Eklund"), labels(page));
        search(page, "bjorn", "Bjorn Berg");
        row(page, "Bjorn Berg").performClick();
        // The addition is checked first on the server and then in the page's list, which should
        // then hold four rows.
        waitFor(() -> participants(8102).contains(1002L));
        waitFor(() -> labels(page).contains("Bjorn Berg") && labels(page).size() == 4);
        row(page, "Carla Diaz").findViewById(R.id.list_item_remove).performClick();
        // Removal asks for confirmation, and the positive button carries it out.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !participants(8102).contains(1003L));
        waitFor(() -> !labels(page).contains("Carla Diaz"));
    }

    @Test
    public void aParticipantWhoIsNotAdministratorCannotChangeTheParticipants() {
        ActivityCreateOrEditInstantMessageThread page = openParticipants("carla", "carla123", 8102);
        // A participant who is not the administrator sees neither the search field nor any remove
        // button.
        assertEquals(View.GONE, page.participantsInputLayout.getVisibility());
        assertEquals(View.GONE, row(page, "David Eklund").findViewById(R.id.list_item_remove).getVisibility());
    }
}
