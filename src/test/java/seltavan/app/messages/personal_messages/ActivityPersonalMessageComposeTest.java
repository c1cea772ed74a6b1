/*
 * Drives the personal-message composer through the app's own screens against the test server, then
 * checks the server's stored JSON. Each test logs in and reaches the composer from the inbox's
 * floating button, a message's reply button or a draft row. It then builds the started activity
 * from the intent that waitForStarted returns. Recipients are added only by typing into the
 * contact field and clicking the first contact result, and sent messages are looked up afterwards
 * by sender id and subject. Draft tests count the inbox rows before and after, and answer the
 * save-draft dialog through its buttons.
 */
package seltavan.app.messages.personal_messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static seltavan.app.messages.personal_messages.ActivityPersonalMessageViewTest.clickRow;
import static seltavan.app.messages.personal_messages.ActivityPersonalMessageViewTest.contactBlocks;
import static seltavan.app.messages.personal_messages.ActivityPersonalMessageViewTest.message;
import static seltavan.app.messages.personal_messages.ActivityPersonalMessageViewTest.open;
import static seltavan.app.messages.personal_messages.FragmentPersonalMessagesTest.openInbox;
import static seltavan.app.messages.personal_messages.FragmentPersonalMessagesTest.rows;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.seltavan.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import seltavan.app.ServerTestBase;
import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseRecycleView;
import seltavan.app.common.ListViewWithPagination;
import seltavan.app.mainui.ActivityMainUI;

import java.util.List;

/** Writing personal messages: replies, new messages to searched recipients, and drafts. */
public class ActivityPersonalMessageComposeTest extends ServerTestBase {

    /**
     * Opens the Messages tab first so the floating button belongs to the inbox. Then it turns the
     * intent that the button started into a running composer, since Robolectric records started
     * activities without creating them.
     */
    private static ActivityPersonalMessageCompose composeNew(ActivityMainUI main) {
        openInbox(main);
        main.getFloatingActionButton().performClick();
        return Robolectric.buildActivity(ActivityPersonalMessageCompose.class,
                waitForStarted(ActivityPersonalMessageCompose.class)).setup().get();
    }

    /**
     * Gives the adapter position of the first contact in the search results, skipping rows of any
     * other item type. Gives -1 while no contact has arrived, which is what the wait in
     * addRecipient polls on.
     */
    private static int firstContactResult(BaseRecycleView results) {
        List<BaseListItem> items = results.getAdapter().getItemsArrayList();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof ItemPersonalContact) {
                return i;
            }
        }
        return -1;
    }

    /** Types the search text and picks the first person found. */
    private static void addRecipient(ActivityPersonalMessageCompose compose, String searchText) {
        ((EditText) compose.findViewById(R.id.message_input_contact)).setText(searchText);
        BaseRecycleView results = compose.findViewById(R.id.message_search_contacts_results);
        // Waits both for a contact item in the adapter and for its ViewHolder to be bound.
        // Clicking needs a laid-out itemView, and an item can be in the adapter before the
        // RecyclerView has made a view for it.
        waitFor(() -> firstContactResult(results) != -1 && results.findViewHolderForAdapterPosition(firstContactResult(results)) != null);
        results.findViewHolderForAdapterPosition(firstContactResult(results)).itemView.performClick();
    }

    private static void write(ActivityPersonalMessageCompose compose, String subject, String text) {
        ((EditText) compose.findViewById(R.id.message_input_subject)).setText(subject);
        ((EditText) compose.findViewById(R.id.message_input_main_content)).setText(text);
    }

    /**
     * Scans the server's personalMessages array for the first entry whose _From and Subject both
     * match. Gives null when none does, which the draft test polls on until the send lands.
     */
    private JsonObject sentBy(long sender, String subject) {
        for (JsonElement m : server.data().getAsJsonArray("personalMessages")) {
            JsonObject o = m.getAsJsonObject();
            if (o.get("_From").getAsLong() == sender && o.get("Subject").getAsString().equals(subject)) {
                return o;
            }
        }
        return null;
    }

    /**
     * Clicks a button of the most recent dialog, for example DialogInterface.BUTTON_POSITIVE to
     * keep a draft or BUTTON_NEGATIVE to drop it.
     */
    private static void answerDraftQuestion(int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
    }

    @Test
    public void aReplyReachesTheSendersInbox() {
        logIn("bjorn", "bjorn123");
        // Message 5001 comes from Carla Diaz (person 1003), and bjorn is person 1002, so the reply
        // must go from 1002 to 1003.
        open(5001).findViewById(R.id.message_reply).performClick();
        ActivityPersonalMessageCompose compose = Robolectric.buildActivity(ActivityPersonalMessageCompose.class,
                waitForStarted(ActivityPersonalMessageCompose.class)).setup().get();
        ((EditText) compose.findViewById(R.id.message_input_main_content)).getText().insert(0, "I will add my part tonight.");
        compose.findViewById(R.id.message_send_btn).performClick();
        waitForStarted(ActivityMainUI.class);

        JsonObject reply = sentBy(1002, "Re: Group project");
        assertEquals("[1003]", reply.get("_To").toString());
        assertTrue(reply.get("Text").getAsString().contains("I will add my part tonight."));
        // Sending a reply must also flag the original message 5001 as replied on the server.
        assertTrue(message(server.data(), 5001).get("IsReplied").getAsBoolean());
        assertEquals(compose.getString(R.string.message_sent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewMessageToARecipientFoundBySearchReachesTheirInbox() {
        ActivityPersonalMessageCompose compose = composeNew(logIn("bjorn", "bjorn123"));
        EditText contact = compose.findViewById(R.id.message_input_contact);
        View results = compose.findViewById(R.id.message_search_contacts_results);
        contact.setText("ca");
        // Typing only "ca" is expected to leave the results hidden, while the longer "carla d" in
        // addRecipient produces contact results.
        assertEquals(View.GONE, results.getVisibility());
        addRecipient(compose, "carla d");
        assertEquals(List.of("Carla Diaz"), contactBlocks(compose));
        // Picking a contact turns it into a block, clears the search text and hides the results
        // again.
        assertEquals("", contact.getText().toString());
        assertEquals(View.GONE, results.getVisibility());
        write(compose, "Museum trip", "Shall we sit together on the bus?");
        compose.findViewById(R.id.message_send_btn).performClick();
        waitForStarted(ActivityMainUI.class);

        // The searched recipient Carla Diaz is person 1003, so the message stored from bjorn
        // (1002) is addressed to [1003].
        JsonObject sent = sentBy(1002, "Museum trip");
        assertEquals("[1003]", sent.get("_To").toString());
        assertTrue(sent.get("Text").getAsString().contains("Shall we sit together on the bus?"));
    }

    @Test
    public void aMessageWithoutARecipientIsNotSent() {
        ActivityPersonalMessageCompose compose = composeNew(logIn("bjorn", "bjorn123"));
        write(compose, "Nobody", "To no one");
        compose.findViewById(R.id.message_send_btn).performClick();
        // The refusal is only a toast. The server's message array still holding 4 entries shows
        // that nothing was stored.
        assertEquals(compose.getString(R.string.must_be_a_valid_message), ShadowToast.getTextOfLatestToast());
        assertEquals(4, server.data().getAsJsonArray("personalMessages").size());
    }

    @Test
    public void aKeptDraftIsListedFirstReopensAndIsDeletedFromTheList() {
        ActivityMainUI main = logIn("bjorn", "bjorn123");
        ListViewWithPagination list = openInbox(main);
        // Waits for the 3 inbox rows first, so the later count of 4 shows that exactly one draft
        // row was added.
        waitFor(() -> rows(list).size() == 3);
        ActivityPersonalMessageCompose compose = composeNew(main);
        addRecipient(compose, "carla");
        write(compose, "Poster ideas", "Half-written thoughts");
        // Leaving the composer with content in it raises the save-as-draft question, whose text is
        // checked next.
        compose.onBackPressed();
        assertEquals(compose.getString(R.string.would_you_like_to_save_this_message_as_a_draft),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        answerDraftQuestion(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> rows(list).size() == 4);
        // The kept draft sorts above the received messages and is titled with the draft string
        // rather than a sender name.
        assertTrue(rows(list).get(0).isDraft());
        assertEquals(main.getString(R.string.draft), rows(list).get(0).getTitle());
        assertEquals("Poster ideas", rows(list).get(0).getSubject());

        // Opening the draft row starts the composer again with the saved subject, body and
        // recipient restored.
        clickRow(list, 0);
        ActivityPersonalMessageCompose reopened = Robolectric.buildActivity(ActivityPersonalMessageCompose.class,
                waitForStarted(ActivityPersonalMessageCompose.class)).setup().get();
        assertEquals("Poster ideas", ((EditText) reopened.findViewById(R.id.message_input_subject)).getText().toString());
        assertTrue(((EditText) reopened.findViewById(R.id.message_input_main_content)).getText().toString().contains("Half-written thoughts"));
        assertEquals(List.of("Carla Diaz"), contactBlocks(reopened));

        // The trash icon on row 0 deletes the draft, so the list falls back to 3 received
        // messages.
        list.getBaseRecycleView().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.message_trash_icon).performClick();
        waitFor(() -> rows(list).size() == 3);
        assertFalse(rows(list).get(0).isDraft());
        // The server's personalMessages still holds 4 entries after the draft was kept and
        // deleted, so the draft is not left among them.
        assertEquals(4, server.data().getAsJsonArray("personalMessages").size());
    }

    @Test
    public void sendingAReopenedDraftRemovesItFromTheList() {
        ActivityMainUI main = logIn("bjorn", "bjorn123");
        ListViewWithPagination list = openInbox(main);
        waitFor(() -> rows(list).size() == 3);
        ActivityPersonalMessageCompose compose = composeNew(main);
        addRecipient(compose, "anna");
        write(compose, "Homework", "Chapter 3 or 4?");
        compose.onBackPressed();
        answerDraftQuestion(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> rows(list).size() == 4);

        clickRow(list, 0);
        ActivityPersonalMessageCompose reopened = Robolectric.buildActivity(ActivityPersonalMessageCompose.class,
                waitForStarted(ActivityPersonalMessageCompose.class)).setup().get();
        // No recipient is added here, so the send relies on the draft having kept Anna Lind
        // (person 1001).
        reopened.findViewById(R.id.message_send_btn).performClick();
        waitFor(() -> sentBy(1002, "Homework") != null);
        assertEquals("[1001]", sentBy(1002, "Homework").get("_To").toString());
        // After the send, the draft row must leave the list, bringing it back to 3 rows with a
        // received message first.
        waitFor(() -> rows(list).size() == 3 && !rows(list).get(0).isDraft());
    }

    @Test
    public void answeringNoWhenLeavingAReopenedDraftDropsIt() {
        ActivityMainUI main = logIn("bjorn", "bjorn123");
        ListViewWithPagination list = openInbox(main);
        waitFor(() -> rows(list).size() == 3);
        ActivityPersonalMessageCompose compose = composeNew(main);
        // No recipient is added, yet the draft is still kept, unlike a send, which
        // aMessageWithoutARecipientIsNotSent shows is refused.
        write(compose, "Maybe later", "Not sure yet");
        compose.onBackPressed();
        answerDraftQuestion(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> rows(list).size() == 4);

        clickRow(list, 0);
        ActivityPersonalMessageCompose reopened = Robolectric.buildActivity(ActivityPersonalMessageCompose.class,
                waitForStarted(ActivityPersonalMessageCompose.class)).setup().get();
        reopened.onBackPressed();
        // Answering no when leaving a reopened draft removes that draft, not just the unsaved
        // edits.
        answerDraftQuestion(DialogInterface.BUTTON_NEGATIVE);
        waitFor(() -> rows(list).size() == 3 && !rows(list).get(0).isDraft());
    }
}
