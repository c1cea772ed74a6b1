/*
 * Drives the instant-message thread screen under Robolectric against the test server, using the
 * steps from InstantMessagesTestBase. Each test opens a thread as a user would, acts through the
 * views or through the server's data, and then checks both the stored JSON and the adapter's
 * items. Server data is changed only while holding the lock on server.data(). Sends go through
 * type, and results are read back through lastServerMessage, which takes the final stored message
 * of the thread.
 */
package seltavan.app.messages.instant_messages;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.seltavan.R;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import seltavan.app.common.BaseListItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;

public class ActivityInstantMessageThreadTest extends InstantMessagesTestBase {

    /** Types and sends, after the half second in which the send box drops sends (as a user would). */
    private static void type(ActivityInstantMessageThread thread, String text) throws InterruptedException {
        // 600 ms clears the half-second window with 100 ms to spare. A click inside the window
        // would be dropped, and the test would then wait for a message that never reaches the
        // server.
        Thread.sleep(600);
        ((EditText) thread.findViewById(R.id.instant_message_text_content)).setText(text);
        thread.findViewById(R.id.send_instant_message_icon).performClick();
    }

    /**
     * Takes the last entry of serverMessages, whose order follows the server's imMessages array,
     * so a message appended by a send is the one returned. An empty thread makes get(-1) throw.
     */
    private JsonObject lastServerMessage(long threadId) {
        List<JsonObject> messages = serverMessages(threadId);
        return messages.get(messages.size() - 1);
    }

    @Test
    public void aThreadShowsItsMessagesAndIsMarkedRead() {
        ActivityInstantMessageThread thread = openThread("anna", "anna123", 8101);
        assertEquals(List.of(8201L, 8202L, 8203L), messageIds(thread));
        assertEquals("Thanks! One more question: does it need a title page?",
                ((TextView) messageRow(thread, 8203).findViewById(R.id.messagebubble_text)).getText().toString());
        // _LastRead maps a person id to a message id. 1001 is the CreatedBy that anna's own sends
        // carry, and 8203 is the last of the three ids listed above.
        waitFor(() -> serverThread(8101).getAsJsonObject("_LastRead").get("1001").getAsLong() == 8203);
    }

    @Test
    public void aMessageSentInTheThreadReachesTheServerAndIsShown() throws InterruptedException {
        ActivityInstantMessageThread thread = openThread("anna", "anna123", 8101);
        type(thread, "No title page needed.");
        // Polls on the stored text rather than on an id, because the id is assigned by the server
        // and is only known once the message is stored.
        waitFor(() -> "No title page needed.".equals(lastServerMessage(8101).get("Text").getAsString()));
        long id = lastServerMessage(8101).get("MessageId").getAsLong();
        assertEquals(1001, lastServerMessage(8101).get("CreatedBy").getAsLong());
        // The id read from the server must then turn up among the adapter's items, so the message
        // is both stored and listed.
        waitFor(() -> messageIds(thread).contains(id));
    }

    @Test
    public void anAttachmentPickedForTheThreadReachesTheServer() throws Exception {
        ActivityInstantMessageThread thread = openThread("anna", "anna123", 8101);
        // A small UTF-8 file is written to the cache dir first, so the Uri handed back later
        // points at real content with a name.
        File file = new File(context.getCacheDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("lab notes".getBytes(StandardCharsets.UTF_8));
        }
        // Both storage permissions are granted before the click, so the test covers the path where
        // they are already held.
        Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        thread.findViewById(R.id.instant_message_attachment_icon).performClick();
        // Robolectric records the chooser instead of showing it. The test answers it by passing
        // back a result Intent whose data is the file's Uri, as a picker would.
        Intent chooser = Shadows.shadowOf(thread).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Shadows.shadowOf(thread).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Picking the file brings up a confirmation dialog. The test expects the upload to reach
        // the server only after its positive button is clicked.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the newest stored message carries a primitive AttachmentName, then checks
        // that it kept the picked file's name, notes.txt.
        waitFor(() -> lastServerMessage(8101).get("AttachmentName").isJsonPrimitive());
        assertEquals("notes.txt", lastServerMessage(8101).get("AttachmentName").getAsString());
        long id = lastServerMessage(8101).get("MessageId").getAsLong();
        waitFor(() -> messageIds(thread).contains(id));
    }

    /** Opens anna's thread with Carla once its live channel is up; Carla then posts to it from elsewhere. */
    private ActivityInstantMessageThread openThreadAndPostFromLaptop() throws IOException {
        ActivityInstantMessageThread thread = openThread("anna", "anna123", 8101);
        // The live channel must be connected with a listener, and registered on the server
        // (imChannels not empty), before the other participant posts. An earlier post would be
        // stored, but it could not show live delivery.
        waitFor(() -> SignalRSingleton.getInstance().isConnected() && SignalRSingleton.getInstance().hasListener());
        waitFor(() -> {
            synchronized (server.data()) {
                return server.data().getAsJsonObject("imChannels").size() > 0;
            }
        });
        // callAs posts to the REST endpoint as person 1003 without going through the app. The
        // status 200 confirms that the server accepted it.
        assertEquals(200, callAs(1003, "POST", "/restapi/personal/instantmessages/v2",
                "{\"InstantMessageThreadId\": 8101, \"Text\": \"Sent from my laptop\"}"));
        return thread;
    }

    @Test
    public void aMessagePostedByAnotherParticipantAppearsWithoutARefresh() throws Exception {
        ActivityInstantMessageThread thread = openThreadAndPostFromLaptop();
        // The id comes from the server because the post was made outside the app. Its row must
        // then appear without the test asking for any refresh.
        long id = lastServerMessage(8101).get("MessageId").getAsLong();
        waitFor(() -> messageIds(thread).contains(id));
        assertEquals("Sent from my laptop", messageItem(thread, id).getInstantMessage().getStyledText().toString());
    }

    @Test
    public void aMessageArrivingJustAsTheUserSendsDoesNotStopTheThread() throws Exception {
        ActivityInstantMessageThread thread = openThreadAndPostFromLaptop();
        // The live message reaches the main thread's queue while the user is still typing.
        type(thread, "See you on Monday.");
        // While type sleeps, the live message from 1003 is handled on the main thread. The user's
        // send that follows must still be stored and then listed.
        waitFor(() -> "See you on Monday.".equals(lastServerMessage(8101).get("Text").getAsString()));
        long id = lastServerMessage(8101).get("MessageId").getAsLong();
        waitFor(() -> messageIds(thread).contains(id));
    }

    @Test
    public void aVideoWithoutAPreviewShowsAsAFileAndKeepsItsRow() {
        // Builds an extra message as a deep copy of 8203, so the stored original is left as it is.
        // The copy gets id 8204, a time one minute ago, no text and an .mp4 attachment, and it is
        // added before the thread opens so it is part of the first load.
        synchronized (server.data()) {
            JsonObject m = serverMessage(8203);
            m.addProperty("MessageId", 8204);
            m.addProperty("Created", java.time.Instant.now().minusSeconds(60).toString());
            m.addProperty("Text", "");
            m.addProperty("AttachmentUrl", "{base}/files/experiment.mp4");
            m.addProperty("AttachmentName", "experiment.mp4");
            server.data().getAsJsonArray("imMessages").add(m);
        }
        ActivityInstantMessageThread thread = openThread("anna", "anna123", 8101);
        View row = messageRow(thread, 8204);
        waitFor(() -> row.findViewById(R.id.messagebubble_attachment_container).getVisibility() == View.VISIBLE);
        // The name is shown without its extension: experiment.mp4 appears as experiment.
        assertEquals("experiment", ((TextView) row.findViewById(R.id.messagebubble_attachment_name)).getText().toString());
        // The timestamp is compared with what getSmallText gives for the same message and screen,
        // so the check does not fix any time format.
        assertEquals(ViewHolderThreadMessage.getSmallText(messageItem(thread, 8204).getInstantMessage(), thread),
                ((TextView) row.findViewById(R.id.messagebubble_timestamp)).getText().toString());
    }

    @Test
    public void olderMessagesLoadOnScrollingToTheTop() {
        synchronized (server.data()) {
            // Adds 24 messages, 8001 to 8024, each created five days ago less i minutes. That
            // makes 8001 the oldest and 8024 the newest of the added ones.
            for (int i = 1; i <= 24; i++) {
                JsonObject m = serverMessage(8201);
                m.addProperty("MessageId", 8000 + i);
                m.addProperty("Created", java.time.Instant.now().minusSeconds(5 * 24 * 3600 - i * 60L).toString());
                m.addProperty("Text", "Old message " + i);
                server.data().getAsJsonArray("imMessages").add(m);
            }
        }
        ActivityInstantMessageThread thread = openThread("anna", "anna123", 8101);
        // The first page holds 20 messages: the thread's three own messages plus the 17 newest
        // added ones, 8008 to 8024. So 8008 is listed first.
        assertEquals(20, messageIds(thread).size());
        assertEquals(8008L, (long) messageIds(thread).get(0));
        // Scrolling far past the top asks for older messages. The remaining seven, 8001 to 8007,
        // bring the total to 27, with 8001 first.
        thread.baseRecycleView.scrollBy(0, -100000);
        waitFor(() -> messageIds(thread).size() == 27);
        assertEquals(8001L, (long) messageIds(thread).get(0));
    }

    /** The day label that the thread shows above the message. */
    private static String dayLabelOf(ActivityInstantMessageThread thread, long messageId) {
        // Walks the items in display order, keeping the text of the latest grouping header seen.
        // The header in force when the message's item is reached is its day label. The result is
        // null when the message isn't listed or no header comes before it.
        String label = null;
        for (BaseListItem item : thread.baseRecycleView.getAdapter().getItems()) {
            if (item instanceof ListItemThreadGrouping) {
                label = ((ListItemThreadGrouping) item).getText();
            } else if (item instanceof ListItemBaseThreadItem && ((ListItemBaseThreadItem) item).getInstantMessage().getMessageId() == messageId) {
                return label;
            }
        }
        return null;
    }

    @Test
    public void aMessageSentJustBeforeMidnightIsLabelledYesterday() {
        // Less than a day before now, yet on the day before today.
        String lateYesterday = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).minusSeconds(1).toInstant().toString();
        synchronized (server.data()) {
            for (JsonElement m : server.data().getAsJsonArray("imMessages")) {
                if (m.getAsJsonObject().get("MessageId").getAsLong() == 8203) {
                    m.getAsJsonObject().addProperty("Created", lateYesterday);
                }
            }
        }
        ActivityInstantMessageThread thread = openThread("anna", "anna123", 8101);
        waitFor(() -> dayLabelOf(thread, 8203) != null);
        assertEquals(context.getString(R.string.yesterday), dayLabelOf(thread, 8203));
    }

    @Test
    public void theSendBoxIsClosedWhereRepliesAreTurnedOff() {
        // carla's thread 8103 has replies turned off, so the text input is gone and a notice
        // stands in its place.
        ActivityInstantMessageThread thread = openThread("carla", "carla123", 8103);
        TextView disabled = thread.findViewById(R.id.send_message_disabled);
        waitFor(() -> disabled.getVisibility() == View.VISIBLE);
        assertEquals(context.getString(R.string.im_replies_are_turned_off), disabled.getText().toString());
        assertEquals(View.GONE, thread.findViewById(R.id.instant_message_text_content).getVisibility());
    }

    @Test
    public void aSendRefusedBecauseTheOtherBlockedTheUserShowsAWarning() throws InterruptedException {
        ActivityInstantMessageThread thread = openThread("anna", "anna123", 8101);
        // After the thread is open, person 1003 is recorded in imBlocks as blocking 1001, anna's
        // id. This makes the server refuse her next send.
        synchronized (server.data()) {
            com.google.gson.JsonArray blocked = new com.google.gson.JsonArray();
            blocked.add(1001);
            server.data().getAsJsonObject("imBlocks").add("1003", blocked);
        }
        type(thread, "Are you there?");
        View warning = thread.findViewById(R.id.warning_message_box);
        waitFor(() -> warning.getVisibility() == View.VISIBLE);
        assertEquals(context.getString(R.string.im_participant_is_blocked, "Carla Diaz"),
                ((TextView) thread.findViewById(R.id.warning_primary_text)).getText().toString());
        // Only the warning appears: the thread still holds its three stored messages, so the
        // refused send was not saved.
        assertEquals(3, serverMessages(8101).size());
    }
}
