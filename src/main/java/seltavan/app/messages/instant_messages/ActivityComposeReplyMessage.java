/*
 * Lets the user reply to an instant message, previewing the original above the input box. onCreate
 * installs the layout and toolbar. onStart reads the message and its origin thread from the
 * launching intent, remembers the author's name, and initialises the input view with the message
 * as the reply target and no thread. The callback sends the user to the resulting thread screen,
 * whether the send went to an existing thread or created a new one. When sending is forbidden, it
 * shows a warning naming the author.
 */
package seltavan.app.messages.instant_messages;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;

import com.seltavan.R;

import seltavan.app.common.BaseActivity;
import seltavan.app.model.jsonclasses.InstantMessage;
import seltavan.app.model.jsonclasses.InstantMessageThread;

public class ActivityComposeReplyMessage extends BaseActivity {

    /**
     * Extra keys for the launching intent. onStart reads only the child and origin keys; the child
     * value must be an InstantMessage and the origin an InstantMessageThread.
     */
    public static final String KEY_REPLY_CHILD_MESSAGE = "key_reply_child_message";
    public static final String KEY_REPLY_ORIGIN_THREAD = "key_reply_origin_thread";
    public static final String KEY_REPLY_DESTINATION_THREAD = "key_reply_destination_thread";

    @BindView(R.id.childmessagebubble_cardview) ChildMessagePreviewView childMessageCardView;
    @BindView(R.id.send_instant_box) SendInstantMessageInputView sendInstantMessageInputView;
    @BindView(R.id.warning_message_box) WarningPopUpDialog warningPopUpDialog;

    private ProgressDialog uploadingFileDialog;
    /**
     * Author of the replied-to message, set in onStart. It is kept so the forbidden-send warning
     * can name the person.
     */
    private String personToReplyTo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_compose_reply);

        Toolbar toolbar = findViewById(R.id.message_toolbar);
        setSupportActionBar(toolbar);
        // The toolbar becomes the support action bar before its title is set. onStart later
        // replaces the title with one naming the author.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(R.string.tab_messages);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up and close both go back and return true. Unknown items fall through to the base class.
        switch(item.getItemId()){
            case android.R.id.home:
                this.onBackPressed();
                return true;
            case R.id.action_close:
                super.onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart(){
        super.onStart();

        // The intent must carry extras, since getExtras is dereferenced directly. If the child key
        // is absent, the input view is never initialised. This runs again on every onStart.
        if (getIntent().getExtras().containsKey(KEY_REPLY_CHILD_MESSAGE)) {
            final InstantMessage childMessage = (InstantMessage) getIntent().getExtras().getSerializable(KEY_REPLY_CHILD_MESSAGE);
            final InstantMessageThread originThread = (InstantMessageThread) getIntent().getExtras().getSerializable(KEY_REPLY_ORIGIN_THREAD);
            personToReplyTo = childMessage.getCreatedByName();

            getSupportActionBar().setTitle(getString(R.string.im_reply_screen_header, childMessage.getCreatedByName()));
            // The reply icon is shown and the attachment button hidden, so a reply is text only.
            sendInstantMessageInputView.replyIcon.setVisibility(View.VISIBLE);
            sendInstantMessageInputView.attachmentButton.setVisibility(View.GONE);
            childMessageCardView.showChildMessage(childMessage, originThread);

            // No thread is passed: in init the non-null reply message makes the ternary pick null
            // before the thread is dereferenced.
            setupSendInstantMessageInput(null, null, childMessage);
        }

    }

    private void setupSendInstantMessageInput(final InstantMessageThread instantMessageThread, final InstantMessage forwardedMessage, final InstantMessage replyToMessage) {
        SendInstantMessageInputView.SendInstantMessageInterface sendInstantMessageInterface = new SendInstantMessageInputView.SendInstantMessageInterface() {

            @Override
            void newThreadCreated(InstantMessageThread instantMessageThread) {
                super.newThreadCreated(instantMessageThread);
                goToThread(instantMessageThread);
            }

            @Override
            void messageSentToThread(InstantMessageThread instantMessageThread) {
                super.messageSentToThread(instantMessageThread);
                goToThread(instantMessageThread);
            }

            // Opens the thread screen for the given thread's ID under "key_thread_id" with a fade
            // transition. It then finishes this activity, so Back skips the compose screen.
            void goToThread(InstantMessageThread instantMessageThread) {
                Intent intent = new Intent(getActivity(), ActivityInstantMessageThread.class);
                Bundle b = new Bundle();
                b.putSerializable("key_thread_id", instantMessageThread.getInstantMessageThreadId());
                intent.putExtras(b);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                getActivity().finish();
            }

            @Override
            void messageSentForbidden(){
                super.messageSentForbidden();
                // The warning is shown with its close button, and the preview is placed above the
                // input box. The text uses personToReplyTo, because this screen has no destination
                // thread to name.
                RelativeLayout.LayoutParams childMessageLayouParams = (RelativeLayout.LayoutParams) childMessageCardView.getLayoutParams();
                warningPopUpDialog.setVisibility(View.VISIBLE);
                warningPopUpDialog.setCloseWarningButtonVisible(View.VISIBLE);
                childMessageLayouParams.addRule(RelativeLayout.ABOVE, R.id.send_instant_box);
                warningPopUpDialog.setWarningPrimaryText(getString(R.string.im_participant_is_blocked, personToReplyTo));
            }
        };
        // Example: replying to a message passes a null thread ID and the message itself. A null
        // replyToMessage with a null thread would fail on getInstantMessageThreadId.
        sendInstantMessageInputView.init(this, replyToMessage != null ? null : instantMessageThread.getInstantMessageThreadId(), sendInstantMessageInterface, forwardedMessage, replyToMessage);
    }

    private void stopSignalR() {
        // Removes this activity's subscription from the shared SignalRSingleton.
        SignalRSingleton.getInstance().unsubscribe((BaseActivity) getActivity());
    }

    /**
     * The two ways a child message can be sent: as a forward or as a reply.
     */
    enum ChildMessageSendMethod {
        FORWARD, REPLY
    }
}
