/*
 * Opens personal messages in the viewer, either from an inbox row or directly by id as an intent
 * extra. It checks what the viewer shows, what the server records, and which composer intents its
 * buttons start. Helpers here are also imported by the compose test: open builds a viewer and
 * waits for its subject, clickRow clicks an inbox row once bound, and contactBlocks reads
 * recipient names from a composer. Message 5001 is from Carla Diaz to bjorn and Anna Lind, and
 * 5002 is used for the forward.
 */
package seltavan.app.messages.personal_messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static seltavan.app.messages.personal_messages.FragmentPersonalMessagesTest.openInbox;
import static seltavan.app.messages.personal_messages.FragmentPersonalMessagesTest.rows;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.seltavan.R;

import org.apmem.tools.layouts.FlowLayout;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import seltavan.app.ServerTestBase;
import seltavan.app.common.ActivityDisplayMedia;
import seltavan.app.common.ListViewWithPagination;
import seltavan.app.mainui.ActivityMainUI;
import seltavan.app.mainui.ViewPagerMainUI;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** Reading a personal message: marking it read, its fields, its attachment, and the reply / forward ways out. */
public class ActivityPersonalMessageViewTest extends ServerTestBase {

    /**
     * Polls until the row's ViewHolder is bound, since a row can exist in the adapter before a
     * view is made for it.
     */
    static void clickRow(ListViewWithPagination list, int position) {
        RecyclerView recycler = list.getBaseRecycleView();
        waitFor(() -> recycler.findViewHolderForAdapterPosition(position) != null);
        recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * Finds a message in the given server data by MessageId. Gives null when absent.
     */
    static JsonObject message(JsonObject data, long id) {
        for (JsonElement m : data.getAsJsonArray("personalMessages")) {
            if (m.getAsJsonObject().get("MessageId").getAsLong() == id) {
                return m.getAsJsonObject();
            }
        }
        return null;
    }

    /** Opens the message as the app does from a push or a link: by its id. */
    static ActivityPersonalMessageView open(long messageId) {
        // The id extra is the only input. The viewer loads everything else itself, so the wait
        // below tracks that load by the subject text becoming non-empty.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityPersonalMessageView.class)
                .putExtra(ActivityPersonalMessageView.KEY_MESSAGE_ID, messageId);
        ActivityPersonalMessageView view = Robolectric.buildActivity(ActivityPersonalMessageView.class, intent).setup().get();
        TextView subject = view.findViewById(R.id.message_input_subject);
        waitFor(() -> subject.getText().length() > 0);
        return view;
    }

    /**
     * Collects the names of the recipient blocks in layout order. It skips other children of the
     * FlowLayout, such as the contact input.
     */
    static List<String> contactBlocks(ActivityPersonalMessageCompose compose) {
        FlowLayout blocks = compose.findViewById(R.id.message_current_contacts);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < blocks.getChildCount(); i++) {
            if (blocks.getChildAt(i) instanceof ViewContactBlock) {
                names.add(((ViewContactBlock) blocks.getChildAt(i)).getContactName());
            }
        }
        return names;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the entry at the given position in the latest popup. The list's child at that
     * position must already exist, so this suits short menus whose items are all laid out.
     */
    private static void pickPopupItem(int position) {
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = findListView(popup.getContentView());
        items.performItemClick(items.getChildAt(position), position, items.getItemIdAtPosition(position));
    }

    /**
     * Depth-first search through the popup's view tree that gives the first ListView met. Gives
     * null when the tree holds none.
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

    @Test
    public void openingARowMarksTheMessageReadOnTheServerAndShowsIt() {
        ActivityMainUI main = logIn("bjorn", "bjorn123");
        ListViewWithPagination list = openInbox(main);
        waitFor(() -> rows(list).size() == 3);
        clickRow(list, 0);
        Intent opened = waitForStarted(ActivityPersonalMessageView.class);
        // Row 0 is the newest message, 5001, as the inbox test shows.
        assertEquals(5001, opened.getLongExtra(ActivityPersonalMessageView.KEY_MESSAGE_ID, 0));
        // The Messages tab count drops from 2 to 1, so the row click alone marks 5001 read, before
        // the viewer is even built.
        waitFor(() -> main.getViewPagerMainUI().getTabByName(ViewPagerMainUI.TabKey.MESSAGES).getTabLayout().getText().toString().endsWith("(1)"));

        ActivityPersonalMessageView view = Robolectric.buildActivity(ActivityPersonalMessageView.class, opened).setup().get();
        waitFor(() -> text(view, R.id.message_input_subject).equals("Group project"));
        // The server side of the read mark: bjorn's id 1002 joins the message's _ReadBy list.
        waitFor(() -> message(server.data(), 5001).getAsJsonArray("_ReadBy").toString().contains("1002"));
        assertEquals("Carla Diaz", text(view, R.id.message_from));
        // The To line first shows one recipient and a count of the rest. Clicking it lists
        // everyone and swaps the link text. trim drops padding around the text.
        assertEquals("Bjorn Berg + 1 Show all", text(view, R.id.message_to).trim());
        view.findViewById(R.id.message_to).performClick();
        assertEquals("Bjorn Berg, Anna Lind Hide all", text(view, R.id.message_to).trim());
        // The date is a day number with a two-letter suffix, a month word and a four-digit year,
        // then a line break and a two-digit hour and minute.
        assertTrue(text(view, R.id.message_date).matches("\\d+\\w\\w \\w+ \\d{4}\n\\d\\d:\\d\\d"));
        WebView body = view.findViewById(R.id.message_input_main_content);
        // The body is loaded into the WebView as HTML, so the check reads the data the shadow
        // recorded rather than visible text.
        assertTrue(Shadows.shadowOf(body).getLastLoadDataWithBaseURL().data.contains("plan for our group project"));
        FlowLayout attachments = view.findViewById(R.id.attachments);
        assertEquals(1, attachments.getChildCount());
        assertEquals("project-plan.txt", ((TextView) attachments.getChildAt(0).findViewById(R.id.file_name)).getText().toString());
    }

    @Test
    public void theAttachmentDownloadsAndShowsInTheMediaViewer() throws Exception {
        logIn("anna", "anna123");
        // Grants storage permission up front so the attachment click downloads at once instead of
        // stopping at a permission request.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityPersonalMessageView view = open(5001);
        ((FlowLayout) view.findViewById(R.id.attachments)).getChildAt(0).performClick();
        Intent shown = waitForStarted(ActivityDisplayMedia.class);
        String path = shown.getStringExtra("key_file_path");
        // The file is saved under a folder named after the message id, followed by the
        // attachment's file name.
        assertTrue(path.endsWith("5001/project-plan.txt"));
        // The file bytes on disk, read as UTF-8, must equal what the server serves for this
        // attachment, trailing newline included.
        assertEquals("Stand-in contents of project-plan.txt\n", new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));

        ActivityDisplayMedia media = Robolectric.buildActivity(ActivityDisplayMedia.class, shown).setup().get();
        waitFor(() -> text(media, R.id.media_view_text).contains("Stand-in contents of project-plan.txt"));
    }

    @Test
    public void replyOpensTheComposerAddressedToTheSenderWithTheQuote() {
        logIn("bjorn", "bjorn123");
        ActivityPersonalMessageView view = open(5001);
        view.findViewById(R.id.message_reply).performClick();
        Intent reply = waitForStarted(ActivityPersonalMessageCompose.class);
        // The reply intent carries the original id, which the composer uses to prefill "Re:", the
        // sender block and the quote.
        assertEquals(5001, reply.getLongExtra(ActivityPersonalMessageCompose.KEY_IS_REPLIED_ID, 0));
        ActivityPersonalMessageCompose compose = Robolectric.buildActivity(ActivityPersonalMessageCompose.class, reply).setup().get();
        assertEquals("Re: Group project", text(compose, R.id.message_input_subject));
        assertEquals(List.of("Carla Diaz"), contactBlocks(compose));
        assertTrue(text(compose, R.id.message_input_main_content).contains("plan for our group project"));
    }

    @Test
    public void replyAllAddressesEveryoneButMeAndForwardAddressesNoOne() {
        logIn("bjorn", "bjorn123");
        ActivityPersonalMessageView view = open(5001);
        view.findViewById(R.id.message_context_menu).performClick();
        // For 5001, which went to bjorn and Anna, the first menu entry starts reply-all. For 5002
        // the same position starts a forward, so the first entry depends on the message.
        pickPopupItem(0);
        ActivityPersonalMessageCompose replyAll = Robolectric.buildActivity(ActivityPersonalMessageCompose.class,
                waitForStarted(ActivityPersonalMessageCompose.class)).setup().get();
        // Reply-all keeps the sender and every other recipient but drops the viewer, bjorn.
        assertEquals(List.of("Carla Diaz", "Anna Lind"), contactBlocks(replyAll));

        ActivityPersonalMessageView single = open(5002);
        single.findViewById(R.id.message_context_menu).performClick();
        pickPopupItem(0);
        Intent forward = waitForStarted(ActivityPersonalMessageCompose.class);
        assertEquals(5002, forward.getLongExtra(ActivityPersonalMessageCompose.KEY_IS_FORWARDED_ID, 0));
        ActivityPersonalMessageCompose compose = Robolectric.buildActivity(ActivityPersonalMessageCompose.class, forward).setup().get();
        assertEquals("Fwd: Lab report feedback", text(compose, R.id.message_input_subject));
        // A forward starts with a "Fwd:" subject and no recipient blocks.
        assertTrue(contactBlocks(compose).isEmpty());
    }

    @Test
    public void aMessageTheServerDoesNotGiveClosesTheView() {
        logIn("bjorn", "bjorn123");
        // Id 9999 is not among the server's messages.
        Intent intent = new Intent(context, ActivityPersonalMessageView.class).putExtra(ActivityPersonalMessageView.KEY_MESSAGE_ID, 9999L);
        ActivityPersonalMessageView view = Robolectric.buildActivity(ActivityPersonalMessageView.class, intent).setup().get();
        // Failing to load closes the viewer, returns to the main UI and explains with a toast.
        waitFor(view::isFinishing);
        waitForStarted(ActivityMainUI.class);
        assertEquals(view.getString(R.string.unable_to_open_message_try_refreshing), ShadowToast.getTextOfLatestToast());
    }
}
