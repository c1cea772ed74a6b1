/*
 * Lets the user forward an existing instant message into a chosen destination thread. onCreate
 * installs the layout and toolbar, then onStart reads the message, its origin thread and the
 * destination thread from the launching intent. It previews the message, retitles the screen after
 * the destination, and hands the destination and message to the input view. The input view reports
 * back through a callback: success opens the destination thread screen and finishes this one, and
 * a forbidden send shows a warning naming the thread.
 */
package seltavan.app.messages.instant_messages;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;

import com.seltavan.R;

import seltavan.app.common.BaseActivity;
import seltavan.app.model.jsonclasses.InstantMessage;
import seltavan.app.model.jsonclasses.InstantMessageThread;

public class ActivityComposeForwardMessage extends BaseActivity {

    /**
     * Extra keys for the launching intent. Each value is read with getSerializable and cast, so
     * the child key must hold an InstantMessage and both thread keys must hold
     * InstantMessageThread values.
     */
    public static final String KEY_FORWARD_CHILD_MESSAGE = "key_forward_child_message";
    public static final String KEY_FORWARD_ORIGIN_THREAD = "key_forward_origin_thread";
    public static final String KEY_FORWARD_DESTINATION_THREAD = "key_forward_destination_thread";

    /**
     * These fields are assigned from the layout by ActivityComposeForwardMessage_ViewBinding, by
     * view ID.
     */
    @BindView(R.id.childmessagebubble_cardview) ChildMessagePreviewView childMessageCardView;
    @BindView(R.id.send_instant_box) SendInstantMessageInputView sendInstantMessageInputView;
    @BindView(R.id.warning_message_box) WarningPopUpDialog warningPopUpDialog;

    private ProgressDialog uploadingFileDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_compose_forward);

        Toolbar toolbar = findViewById(R.id.message_toolbar);
        // The toolbar is made the support action bar first, so getSupportActionBar here and in
        // onStart returns it. The generic messages title is replaced in onStart once the
        // destination is known.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(R.string.tab_messages);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true shows the menu; nothing is inflated in this method.
        super.onCreateOptionsMenu(menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both cases end the screen through back navigation and return true to mark the item
        // handled. Other items fall through to the base class.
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

        // getExtras is dereferenced directly, so the intent must carry extras. Without the child
        // key, nothing below runs: the title stays generic and the input view is never
        // initialised. onStart runs on every return to the foreground, so this setup repeats each
        // time.
        if (getIntent().getExtras().containsKey(KEY_FORWARD_CHILD_MESSAGE)) {
            final InstantMessage childMessage = (InstantMessage) getIntent().getExtras().getSerializable(KEY_FORWARD_CHILD_MESSAGE);
            final InstantMessageThread originThread = (InstantMessageThread) getIntent().getExtras().getSerializable(KEY_FORWARD_ORIGIN_THREAD);
            final InstantMessageThread destinationThread = (InstantMessageThread) getIntent().getExtras().getSerializable(KEY_FORWARD_DESTINATION_THREAD);

            getSupportActionBar().setTitle(getString(R.string.im_share_screen_header, destinationThread.createThreadName()));
            // The forward icon is shown and the attachment button hidden, so only text can
            // accompany the forwarded message.
            sendInstantMessageInputView.forwardIcon.setVisibility(View.VISIBLE);
            sendInstantMessageInputView.attachmentButton.setVisibility(View.GONE);
            childMessageCardView.showChildMessage(childMessage, originThread);

            // No reply target is passed, so init receives the destination thread's ID.
            setupSendInstantMessageInput(destinationThread, childMessage, null);
        }

    }

    /**
     * Builds the callback the input view uses to report the send result, then initialises the
     * input view with it.
     */
    private void setupSendInstantMessageInput(final InstantMessageThread instantMessageThread, final InstantMessage forwardedMessage, final InstantMessage replyToMessage) {
        SendInstantMessageInputView.SendInstantMessageInterface sendInstantMessageInterface = new SendInstantMessageInputView.SendInstantMessageInterface() {

            @Override
            void messageSentToThread(InstantMessageThread instantMessageThread) {
                super.messageSentToThread(instantMessageThread);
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
                RelativeLayout.LayoutParams childMessageLayouParams = (RelativeLayout.LayoutParams) childMessageCardView.getLayoutParams();
                warningPopUpDialog.setVisibility(View.VISIBLE);
                warningPopUpDialog.setCloseWarningButtonVisible(View.VISIBLE);
                childMessageLayouParams.addRule(RelativeLayout.ABOVE, R.id.send_instant_box);
                ((TextView)warningPopUpDialog.findViewById(R.id.warning_primary_text))
                        .setText(getString(R.string.im_participant_is_blocked, instantMessageThread.createThreadName()));
            }
        };
        // Replies send no thread ID; here replyToMessage is always null, so the destination
        // thread's ID is passed. Example: forwarding into thread 42 passes ID 42.
        sendInstantMessageInputView.init(this, replyToMessage != null ? null : instantMessageThread.getInstantMessageThreadId(), sendInstantMessageInterface, forwardedMessage, replyToMessage);
    }

    /**
     * Removes this activity's subscription from the shared SignalRSingleton.
     */
    private void stopSignalR() {
        SignalRSingleton.getInstance().unsubscribe((BaseActivity) getActivity());
    }


}
