/*
 * Checks the long-press actions on a thread's messages. For a given user, message and set of
 * permissions, it checks which of star, edit, delete, forward and reply privately the menu offers,
 * and what choosing each one does on the server and on screen. Permissions are changed in the
 * server's instantMessagePermissions data, usually before the thread opens, and once after the
 * menu is read to force a refusal. Reply and forward open a compose screen that the test builds
 * from the started Intent and sends through, after which the destination thread must be opened.
 * The last test parses a thread from JSON and needs no screen.
 */
package seltavan.app.messages.instant_messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.seltavan.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import seltavan.app.model.jsonclasses.InstantMessageThread;

import java.util.List;

/** The actions on a message of the thread screen, offered as the permissions and the message allow. */
public class MessageActionsTest extends InstantMessagesTestBase {

    private String text(int resource) {
        // Resolves a string resource, so menu titles are compared in the locale the test runs in.
        return context.getString(resource);
    }

    /** Types and sends, after the half second in which the send box drops sends (as a user would). */
    private static void send(android.app.Activity screen, String text) throws InterruptedException {
        // Works like type in the thread test but accepts any Activity, because the reply and
        // forward compose screens are driven through the same view ids.
        Thread.sleep(600);
        ((EditText) screen.findViewById(R.id.instant_message_text_content)).setText(text);
        screen.findViewById(R.id.send_instant_message_icon).performClick();
    }

    private JsonObject lastServerMessage(long threadId) {
        // Returns the newest stored message of the thread, going by the order of the server's
        // array.
        List<JsonObject> messages = serverMessages(threadId);
        return messages.get(messages.size() - 1);
    }

    @Test
    public void starringAMessageIsStoredAndShown() {
        ActivityInstantMessageThread thread = openThread("anna", "anna123", 8101);
        assertTrue(messageActions(thread, 8201).contains(text(R.string.im_action_star)));
        chooseAction(text(R.string.im_action_star));
        // _StarredBy is checked as JSON text, so the wait passes once "1001", anna's id, appears
        // in it. After that, the item's flag and the row's star icon must follow.
        waitFor(() -> serverMessage(8201).getAsJsonArray("_StarredBy").toString().contains("1001"));
        waitFor(() -> messageItem(thread, 8201).getInstantMessage().isStarred());
        waitFor(() -> messageRow(thread, 8201).findViewById(R.id.thread_message_star).getVisibility() == View.VISIBLE);
    }

    @Test
    public void editingOwnMessageChangesItOnTheServerAndOnScreen() throws InterruptedException {
        ActivityInstantMessageThread thread = openThread("anna", "anna123", 8101);
        assertTrue(messageActions(thread, 8202).contains(text(R.string.im_action_edit)));
        // Choosing Edit loads the message's current text into the send box, so the next send
        // replaces that message. The final count of 3 confirms that no new message was stored.
        chooseAction(text(R.string.im_action_edit));
        EditText input = thread.findViewById(R.id.instant_message_text_content);
        assertEquals("Yes, Monday is fine.", input.getText().toString());
        send(thread, "Yes, Monday or Tuesday is fine.");
        waitFor(() -> serverMessage(8202).get("IsEdited").getAsBoolean());
        assertEquals("Yes, Monday or Tuesday is fine.", serverMessage(8202).get("Text").getAsString());
        waitFor(() -> ((TextView) messageRow(thread, 8202).findViewById(R.id.messagebubble_text)).getText().toString()
                .equals("Yes, Monday or Tuesday is fine."));
        assertEquals(3, serverMessages(8101).size());
    }

    @Test
    public void deletingOwnMessageAfterConfirmingMarksItDeleted() {
        ActivityInstantMessageThread thread = openThread("anna", "anna123", 8101);
        assertTrue(messageActions(thread, 8202).contains(text(R.string.delete)));
        chooseAction(text(R.string.delete));
        // Delete asks for confirmation first. Only after the positive button is clicked must both
        // the stored message and the listed item report it as deleted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> serverMessage(8202).get("IsDeleted").getAsBoolean());
        waitFor(() -> messageItem(thread, 8202).getInstantMessage().isDeleted());
    }

    @Test
    public void anotherPersonsMessageInAOneToOneThreadCannotBeEditedDeletedOrRepliedToPrivately() {
        ActivityInstantMessageThread thread = openThread("anna", "anna123", 8101);
        // 8201 is the other person's message in one-to-one thread 8101. Of the four actions
        // checked, only Forward may be offered.
        List<String> actions = messageActions(thread, 8201);
        assertTrue(actions.contains(text(R.string.im_action_forward)));
        assertFalse(actions.contains(text(R.string.im_action_edit)));
        assertFalse(actions.contains(text(R.string.delete)));
        assertFalse(actions.contains(text(R.string.im_action_reply_privately)));
    }

    @Test
    public void starAndForwardAreHiddenWhenThePermissionsDoNotAllowThem() {
        synchronized (server.data()) {
            // Both flags are cleared for 1001 before the thread opens, so the menu is built
            // without them. Edit on her own message 8202 still shows, which proves the menu was
            // read.
            JsonObject permissions = server.data().getAsJsonObject("instantMessagePermissions").getAsJsonObject("1001");
            permissions.addProperty("CanStarInstantMessages", false);
            permissions.addProperty("CanShareInstantMessages", false);
        }
        ActivityInstantMessageThread thread = openThread("anna", "anna123", 8101);
        List<String> actions = messageActions(thread, 8202);
        assertTrue(actions.contains(text(R.string.im_action_edit)));
        assertFalse(actions.contains(text(R.string.im_action_star)));
        assertFalse(actions.contains(text(R.string.im_action_forward)));
    }

    @Test
    public void aPrivateReplyGoesToTheOneToOneThreadWithTheAuthorAndOpensIt() throws InterruptedException {
        ActivityInstantMessageThread thread = openThread("anna", "anna123", 8102);
        assertTrue(messageActions(thread, 8214).contains(text(R.string.im_action_reply_privately)));
        chooseAction(text(R.string.im_action_reply_privately));
        // The reply screen is built from the Intent that choosing the action started, as
        // openThread does for the thread screen.
        ActivityComposeReplyMessage reply = Robolectric.buildActivity(ActivityComposeReplyMessage.class,
                waitForStarted(ActivityComposeReplyMessage.class)).setup().get();
        send(reply, "About the labels: yes please.");
        Intent opened = waitForStarted(ActivityInstantMessageThread.class);
        // After sending, thread 8101 is opened. The stored reply points back to 8214 through
        // _ChildMessageId and is marked HasRepliedTo.
        assertEquals(8101L, opened.getSerializableExtra("key_thread_id"));
        JsonObject sent = lastServerMessage(8101);
        assertEquals("About the labels: yes please.", sent.get("Text").getAsString());
        assertEquals(8214, sent.get("_ChildMessageId").getAsLong());
        assertTrue(sent.get("HasRepliedTo").getAsBoolean());
    }

    @Test
    public void aForwardedMessageGoesToTheChosenThreadAndOpensIt() throws InterruptedException {
        ActivityInstantMessageThread thread = openThread("anna", "anna123", 8102);
        assertTrue(messageActions(thread, 8212).contains(text(R.string.im_action_forward)));
        chooseAction(text(R.string.im_action_forward));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog dialog = org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // index stays -1 if no item reads Carla Diaz. If several items match, the last one wins.
        int index = -1;
        for (int i = 0; i < dialog.getItems().length; i++) {
            if (dialog.getItems()[i].toString().equals("Carla Diaz")) {
                index = i;
            }
        }
        dialog.clickOnItem(index);
        ActivityComposeForwardMessage forward = Robolectric.buildActivity(ActivityComposeForwardMessage.class,
                waitForStarted(ActivityComposeForwardMessage.class)).setup().get();
        send(forward, "Look, David can help.");
        // The forward lands in 8101, points at the forwarded 8212 and is marked HasShared.
        assertEquals(8101L, waitForStarted(ActivityInstantMessageThread.class).getSerializableExtra("key_thread_id"));
        JsonObject sent = lastServerMessage(8101);
        assertEquals(8212, sent.get("_ChildMessageId").getAsLong());
        assertTrue(sent.get("HasShared").getAsBoolean());
    }

    @Test
    public void aStarThatTheServerRefusesIsNotShown() {
        ActivityInstantMessageThread thread = openThread("anna", "anna123", 8101);
        assertTrue(messageActions(thread, 8201).contains(text(R.string.im_action_star)));
        // The permission is removed only after the menu has offered Star, so the client still
        // makes the call and the server has to refuse it.
        synchronized (server.data()) {
            server.data().getAsJsonObject("instantMessagePermissions").getAsJsonObject("1001").addProperty("CanStarInstantMessages", false);
        }
        chooseAction(text(R.string.im_action_star));
        // A refused star must end in the failure toast, with the item left unstarred and
        // _StarredBy still empty on the server.
        waitFor(() -> text(R.string.im_action_failed).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertFalse(messageItem(thread, 8201).getInstantMessage().isStarred());
        assertEquals(0, serverMessage(8201).getAsJsonArray("_StarredBy").size());
    }

    @Test
    public void aThreadWhereOnlyAdministratorsWriteIsNoForwardDestinationForOthers() {
        // carla, in group 8102, is offered Forward, but the destination list must include Anna
        // Lind and leave out Biology 9A.
        ActivityInstantMessageThread thread = openThread("carla", "carla123", 8102);
        assertTrue(messageActions(thread, 8212).contains(text(R.string.im_action_forward)));
        chooseAction(text(R.string.im_action_forward));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        List<String> destinations = new java.util.ArrayList<>();
        for (CharSequence item : org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()) {
            destinations.add(item.toString());
        }
        assertTrue(destinations.contains("Anna Lind"));
        assertFalse(destinations.contains("Biology 9A"));
    }

    @Test
    public void aThreadAnsweredWithoutABlockedFlagIsAForwardDestination() {
        // Parses the thread with the app's own Gson setup, from JSON whose participants carry only
        // PersonId and CanReceive. canForwardToThread must still return true when the blocked
        // field is absent.
        InstantMessageThread thread = seltavan.library.GsonService.getGsonObject().fromJson("{\"InstantMessageThreadId\": 8102,"
                + " \"Type\": \"Group\", \"MassMessageType\": \"0\", \"Messages\": {\"EntityArray\": []}, \"Participants\":"
                + " [{\"PersonId\": 1001, \"CanReceive\": true}, {\"PersonId\": 1003, \"CanReceive\": true}]}", InstantMessageThread.class);
        assertTrue(thread.canForwardToThread());
    }
}
