/*
 * An Android compound view for the message-composing bar: it inflates its layout, binds the text
 * box and icon buttons, and sends, edits or attaches messages through the instant-message REST
 * service. The host calls init once with the activity, an optional thread id and a callback
 * object, then forwards activity results to handleActivityResult. Text goes out through
 * sendOrCreateInstantMessageThread, which creates a thread when the thread id is null and
 * otherwise posts to the existing one. Attachments take a longer path: picker result, local copy
 * or path lookup, server-side size and extension check, confirmation dialog, upload, then the same
 * send method with the returned file GUID. Recipients for a new thread are gathered in the nested
 * NewThreadContactHolder, whose id lists and participant counts shape the request.
 */
package seltavan.app.messages.instant_messages;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import biweekly.util.IOUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.seltavan.R;

import io.reactivex.disposables.Disposable;

import seltavan.app.common.BaseActivity;
import seltavan.app.common.Constants;
import seltavan.app.common.EditTextBackEvent;
import seltavan.app.common.File;
import seltavan.app.common.FileUtilsCustom;
import seltavan.app.model.jsonclasses.InstantMessage;
import seltavan.app.model.jsonclasses.InstantMessagePermissions;
import seltavan.app.model.jsonclasses.InstantMessageRecipient;
import seltavan.app.model.jsonclasses.InstantMessageSettings;
import seltavan.app.model.jsonclasses.InstantMessageThread;
import seltavan.app.model.jsonclasses.InstantMessageToPatch;
import seltavan.app.model.jsonclasses.InstantMessageToSendV2;
import seltavan.app.model.retrofit.RetrofitSingleton;
import seltavan.app.model.services.CommonService;
import seltavan.app.model.services.InstantMessageService;
import seltavan.app.utility.Log;
import seltavan.app.utility.PermissionsController;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.joda.time.DateTime;

import retrofit2.HttpException;

public class SendInstantMessageInputView extends RelativeLayout {

    /**
     * Passed to startActivityForResult when the file picker opens; handleActivityResult only acts
     * on results carrying this code, so the host must forward its onActivityResult here.
     */
    public static final int ATTACHMENT_PICKED_REQUEST_CODE = 12512;

    @BindView(R.id.send_instant_message_icon)
    ImageView sendInstantMessageButton;

    @BindView(R.id.instant_message_text_content)
    EditTextBackEvent messageContent;

    @BindView(R.id.instant_message_cancel_edit_icon)
    ImageView editCancelButton;

    @BindView(R.id.instant_message_reply_icon)
    ImageView replyIcon;

    @BindView(R.id.instant_message_share_icon)
    ImageView forwardIcon;

    @BindView(R.id.instant_message_attachment_icon)
    ImageView attachmentButton;

    @BindView(R.id.send_message_disabled)
    TextView textViewMessageDisabled;

    private SendInstantMessageInterface sendInstantMessageInterface;
    /**
     * Set in init and used for toasts, dialogs, keyboard control and the picker; most methods
     * dereference it, so init must run before any button is pressed.
     */
    private BaseActivity baseActivity;
    /**
     * Created fresh in each init call, so recipients picked before a second init are dropped.
     */
    private NewThreadContactHolder newThreadContactHolder;

    /**
     * Null means a new thread will be created on send; a value sends to, or edits within, that
     * thread.
     */
    private Long threadId;
    /**
     * Read by sendOrCreateInstantMessageThread only when individual sending is requested for more
     * than one participant, so it must be set before such a send.
     */
    private InstantMessagePermissions instantMessagePermissions;
    /**
     * Starts at construction time, not zero, so a send attempted within 500 ms of creating the
     * view is dropped by the throttle in sendOrCreateInstantMessageThread.
     */
    private long lastInstantMessageSent = DateTime.now().getMillis();
    /**
     * Gates the send button together with non-empty text; see enableSendTextButton.
     */
    private boolean hasRecipient = false;
    /**
     * Non-null while an existing message is being edited; the send button then patches that
     * message instead of posting a new one.
     */
    private Long instantMessageToEditId;

    public SendInstantMessageInputView(Context context) {
        super(context);
        initView(context);
    }

    public SendInstantMessageInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SendInstantMessageInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Every constructor calls this, so the layout is inflated and the bound views are ready before
     * init or any public method runs.
     */
    private void initView(Context context) {
        inflate(context, R.layout.send_instant_message_input, this);
        ButterKnife.bind(this);
    }

    /**
     * The forward and reply messages are captured by the send-button lambda, so they stay fixed
     * for every send until init is called again.
     */
    public void init(BaseActivity baseActivity, Long threadId, SendInstantMessageInterface sendInstantMessageInterface,
                     InstantMessage instantMessageToForward, InstantMessage instantMessageToReplyTo) {
        this.baseActivity = baseActivity;
        this.sendInstantMessageInterface = sendInstantMessageInterface;
        this.newThreadContactHolder = new NewThreadContactHolder();
        this.threadId = threadId;

        // Hide attachment button if forwarding or replying
        if (instantMessageToForward != null || instantMessageToReplyTo != null) {
            // Forward and reply sends carry no attachment, so the picker is removed for this
            // view's lifetime; enable also keeps it hidden while the reply or forward icon is
            // visible.
            attachmentButton.setVisibility(GONE);

            // If replying, set enabled since we are already replying to someone
            setHasRecipient(true);
        }

        // An existing thread already has recipients
        if (threadId != null) {
            setHasRecipient(true);
        }

        attachmentButton.setOnClickListener(attachmentButtonOnClickListener);
        // Only tells the callback; the host is expected to call exitEdit to actually leave edit
        // mode.
        editCancelButton.setOnClickListener(view -> sendInstantMessageInterface.messageEditCancelled());

        // The three branches are checked in order: a null thread id always creates a thread, even
        // if an edit id is set, and editing is only possible inside an existing thread.
        sendInstantMessageButton.setOnClickListener(view -> {
            if (threadId == null) {
                sendOrCreateInstantMessageThread(messageContent.getText().toString(), null, null, instantMessageToForward, instantMessageToReplyTo);
            } else if (instantMessageToEditId != null) {
                stopSignalR(baseActivity);
                // A PATCH with the message id and the current text; on failure the user sees a
                // toast and the host is told the edit was cancelled, so it can leave edit mode.
                RetrofitSingleton.getAuth().create(InstantMessageService.class)
                        .updateInstantMessageText(new InstantMessageToPatch(instantMessageToEditId, messageContent.getText().toString()))
                        .subscribe(sendInstantMessageInterface::messageEdited, throwable ->
                        {
                            Toast.makeText(getContext(), getContext().getString(R.string.im_message_edit_failed), Toast.LENGTH_SHORT).show();
                            sendInstantMessageInterface.messageEditCancelled();
                        });
            } else {
                sendOrCreateInstantMessageThread(messageContent.getText().toString(), null, threadId, instantMessageToForward, instantMessageToReplyTo);
            }
        });

        // Starts disabled; the watcher below turns it on once there is text, and
        // enableSendTextButton also checks hasRecipient.
        sendInstantMessageButton.setClickable(false);
        messageContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Do nothing.
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Do nothing.
            }

            @Override
            public void afterTextChanged(Editable text) {
                // Runs after every edit, including setText calls from editInstantMessage, exitEdit
                // and a successful send, so the button state always follows the text length.
                if (text.length() > 0) {
                    enableSendTextButton();
                } else {
                    disableSendTextButton();
                }
            }
        });
    }

    /**
     * Called before every outgoing send or edit request, dropping the activity's SignalR
     * subscription first.
     */
    private void stopSignalR(BaseActivity baseActivity) {
        SignalRSingleton.getInstance().unsubscribe(baseActivity);
    }

    public void enableAttachmentButton() {
        attachmentButton.setClickable(true);
        attachmentButton.setFocusable(true);
        attachmentButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.circle_green_enabled));
    }

    public void disableAttachmentButton() {
        attachmentButton.setClickable(false);
        attachmentButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.circle_green_disabled));
    }

    /**
     * Both conditions must hold; otherwise this falls back to disableSendTextButton, so calling it
     * is always a correct refresh of the button state.
     */
    public void enableSendTextButton() {
        if (hasRecipient && messageContent.getText().length() > 0) {
            sendInstantMessageButton.setClickable(true);
            sendInstantMessageButton.setFocusable(true);
            sendInstantMessageButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.circle_green_enabled));
        } else {
            disableSendTextButton();
        }
    }

    /**
     * Focusability is left as is; only clicks and the background change.
     */
    public void disableSendTextButton() {
        sendInstantMessageButton.setClickable(false);
        sendInstantMessageButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.circle_green_disabled));
    }

    /**
     * Only stores the flag; the button reflects it the next time enableSendTextButton runs, which
     * happens on the next text change.
     */
    public void setHasRecipient(boolean hasRecipient) {
        this.hasRecipient = hasRecipient;
    }

    public void setInstantMessagePermissions(InstantMessagePermissions instantMessagePermissions) {
        this.instantMessagePermissions = instantMessagePermissions;
    }

    /**
     * Asks for storage write access first; the picker opens only when it is granted, and a
     * declined request just shows a long toast.
     */
    private OnClickListener attachmentButtonOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Show import dialog:
            PermissionsController.getInstance().checkAndRequestPermissions(baseActivity, new PermissionsController.Permission[]{PermissionsController.Permission.WRITE_EXTERNAL_STORAGE}, new PermissionsController.SuccessOrFailureInterface() {
                @Override
                public void onGranted() {
                    // GET_CONTENT with any MIME type and the openable category lets the user pick
                    // any file that can be opened as a stream; the result returns through
                    // handleActivityResult.
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("*/*");
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    baseActivity.startActivityForResult(Intent.createChooser(intent, getContext().getString(R.string.complete_action_using)), ATTACHMENT_PICKED_REQUEST_CODE);
                }

                @Override
                public void onDeclined() {
                    Toast.makeText(baseActivity, baseActivity.getString(R.string.you_must_accept_permissions_to_access_this_feature), Toast.LENGTH_LONG).show();
                }
            });
        }
    };

    /**
     * Hides every input and shows the given reason instead; enable reverses this.
     */
    public void disable(String disabledTextToShow) {
        textViewMessageDisabled.setText(disabledTextToShow);
        textViewMessageDisabled.setVisibility(VISIBLE);
        attachmentButton.setVisibility(GONE);
        sendInstantMessageButton.setVisibility(GONE);
        messageContent.setVisibility(GONE);
    }

    public void enable() {
        textViewMessageDisabled.setVisibility(GONE);

        // Show the attachment button if not already editing
        if (!(editCancelButton.getVisibility() == VISIBLE ||
                replyIcon.getVisibility() == VISIBLE ||
                forwardIcon.getVisibility() == VISIBLE)) {
            attachmentButton.setVisibility(VISIBLE);
        }

        sendInstantMessageButton.setVisibility(VISIBLE);
        messageContent.setVisibility(VISIBLE);
    }

    /**
     * Shared by the send button and the attachment upload, so either text or a file GUID may be
     * null, but not both.
     */
    public void sendOrCreateInstantMessageThread(String messageContent, String fileId, Long threadId, InstantMessage instantMessageToForward, InstantMessage instantMessageToReplyTo) {
        // Individual sending needs three things: the holder's flag, which defaults to true, more
        // than one participant, and the permission; the permission object is only read when the
        // first two hold.
        boolean sendAsIndividually = newThreadContactHolder.getSendAsIndividualMessages() && (newThreadContactHolder.countAllParticipants() > 1) && instantMessagePermissions.canUseSendAsIndividualMessages();

        stopSignalR(baseActivity);

        // Throttle of one send per 500 ms: with the last send at 10,000 ms, a call at 10,300 ms
        // returns here because 10,500 > 10,300; a call at 10,600 ms passes and stores 10,600.
        if (lastInstantMessageSent + 500L > DateTime.now().getMillis()) {
            Log.appDev("Can only send one message per N-ms.");
            return;
        } else {
            // The timestamp is stored before the content check below, so a rejected empty send
            // still starts a new 500 ms window.
            lastInstantMessageSent = DateTime.now().getMillis();
        }

        // Whitespace-only text counts as empty; a non-empty file id alone is enough, which is how
        // attachment sends pass with null text.
        if ((messageContent == null || messageContent.trim().isEmpty()) && (fileId == null || fileId.isEmpty())) {
            Toast.makeText(baseActivity, baseActivity.getString(R.string.you_must_enter_text_or_send_a_file), Toast.LENGTH_SHORT).show();
            return;
        }

        Toast.makeText(baseActivity, baseActivity.getString(R.string.sending_message), Toast.LENGTH_SHORT).show();
        // When replying, the only person recipient is the replied message's author and the course
        // and project lists are null; otherwise all three id lists come from the holder.
        InstantMessageToSendV2 instantMessageToSend = InstantMessageToSendV2.createOrUpdatePersonsThread(
                threadId,
                messageContent,
                sendAsIndividually,
                instantMessageToReplyTo != null
                        ? new ArrayList<Long>() {{
                    add(instantMessageToReplyTo.getCreatedBy());
                }}
                        : new ArrayList<>(Arrays.asList(newThreadContactHolder.getPersonRecipientsIds())),
                instantMessageToReplyTo != null ? null : new ArrayList<>(Arrays.asList(newThreadContactHolder.getCourseRecipientsIds())),
                instantMessageToReplyTo != null ? null : new ArrayList<>(Arrays.asList(newThreadContactHolder.getProjectRecipientsIds())),
                new ArrayList<String>() {{
                    add(fileId);
                }},
                instantMessageToForward != null ? instantMessageToForward.getMessageId() : null,
                instantMessageToReplyTo != null ? instantMessageToReplyTo.getMessageId() : null);

        RetrofitSingleton.getAuth().create(InstantMessageService.class)
                .updateOrCreateInstantMessageThread(instantMessageToSend)
                .subscribe(instantMessageThread -> {

                    // Clear text box on Success
                    this.messageContent.setText("");

                    if (this.sendInstantMessageInterface != null) {
                        // Uses the threadId argument, not the field, to tell the host whether a
                        // thread was created or a message was added.
                        if (threadId == null) {
                            sendInstantMessageInterface.newThreadCreated(instantMessageThread);
                        } else {
                            sendInstantMessageInterface.messageSentToThread(instantMessageThread);
                        }
                    }

                }, throwable -> {

                    // A new-thread failure always logs and shows the create-failed toast; an HTTP
                    // 403 also notifies the callback first.
                    if (threadId == null) {
                        if (throwable instanceof HttpException) {
                            if (((HttpException) throwable).code() == 403) {
                                sendInstantMessageInterface.messageSentForbidden();
                            }
                        }

                        failedToCreateNewThread(throwable.getMessage()); // Use Parent Activity for error
                    } else {
                        Log.appError("Failed to send instant message: " + throwable.getMessage());

                        // For an existing thread a 403 goes only to the callback, and any other
                        // error shows a generic send-failed toast.
                        if (throwable instanceof HttpException && ((HttpException) throwable).code() == 403) {
                            sendInstantMessageInterface.messageSentForbidden();
                        } else {
                            Toast.makeText(baseActivity, baseActivity.getString(R.string.failed_to_send_message), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Enters edit mode: the text box gets the old text, the attachment button is hidden and the
     * cancel icon shown, then the id is stored so the next send patches instead of posting.
     */
    public void editInstantMessage(Long messageId, CharSequence text) {
        enable();
        this.attachmentButton.setVisibility(GONE);
        this.editCancelButton.setVisibility(VISIBLE);
        this.messageContent.setText(text);
        // Runs 200 ms later on the view's handler, then opens the keyboard and puts the cursor
        // after the last character.
        this.messageContent.postDelayed(() -> {
            baseActivity.showSoftKeyboard(messageContent);
            messageContent.setSelection(messageContent.getText().length());
        }, 200);
        instantMessageToEditId = messageId;
    }

    /**
     * Leaves edit mode by clearing text, focus, keyboard and the edit id; the attachment button is
     * shown again without checking the reply or forward icons.
     */
    public void exitEdit() {
        messageContent.setText("");
        messageContent.clearFocus();
        baseActivity.hideSoftKeyboard();
        instantMessageToEditId = null;
        editCancelButton.setVisibility(GONE);
        attachmentButton.setVisibility(VISIBLE);
    }

    private void failedToCreateNewThread(String reason) {
        Log.appError("Failed to create new thread, reason: " + reason);
        Toast.makeText(baseActivity.getActivity(), baseActivity.getString(R.string.failed_to_create_new_thread), Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns true once a picked file exists and the settings request is started, even if that
     * check later rejects the file; cancelled, failed or unrelated results return false.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns true only when the attachment request was handled and validation started.
        if (resultCode == Activity.RESULT_OK) { //Only used for selecting a file
            if (requestCode == ATTACHMENT_PICKED_REQUEST_CODE) {
                File file;
                try {
                    // URIs in the extras stream from this one documents-provider authority are
                    // copied into a local temporary file; every other result is resolved to a path
                    // through FileUtilsCustom.
                    if (data.getExtras() != null && data.getExtras().containsKey(Intent.EXTRA_STREAM) && data.getExtras().getParcelable(Intent.EXTRA_STREAM).toString().contains("content://com.google.android.apps.docs.storage")) {
                        Cursor cursor = getContext().getContentResolver().query(data.getExtras().getParcelable(Intent.EXTRA_STREAM), null, null, null, null);

                        String filename = "";

                        // The display name comes from the first row of the provider query; without
                        // a row the name keeps its initial value.
                        if (cursor != null && cursor.moveToFirst()) {
                            int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                            filename = cursor.getString(nameIndex);
                        }
                        if (cursor != null) {
                            cursor.close();
                        }

                        String tmpDirectory = Environment.getExternalStorageDirectory() + File.separator + Constants.SELTAVAN_INSTANT_MESSAGE_CACHE + "tmp";
                        file = new File(tmpDirectory + File.separator + filename);
                        // The name comes from the provider, so the resolved path must stay inside
                        // the temporary directory: a name such as "../x" resolves to the
                        // directory's parent, fails the prefix test and cancels the attach.
                        if (!file.getCanonicalPath().startsWith(new File(tmpDirectory).getCanonicalPath() + File.separator)) {
                            throw new IOException("File name '" + filename + "' resolves outside of the attachment directory, cancelling upload.");
                        }

                        // The bytes are read from data.getData(), while the name came from the
                        // extras stream URI.
                        InputStream in = getContext().getContentResolver().openInputStream(data.getData());
                        file.deleteIfExists();

                        if (!file.isDirectory() && !file.makeDirectoryWithoutFileNameIncluded()) {
                            throw new IOException("Cannot make file directory of '" + file + "' cancelling upload.");
                        }

                        OutputStream out = new FileOutputStream(file);
                        byte[] buf = new byte[8192];
                        int len;
                        // Copies in 8 KB chunks until read returns -1 at end of stream.
                        while ((len = in.read(buf)) != -1) {
                            out.write(buf, 0, len);
                        }

                        IOUtils.closeQuietly(in);
                        IOUtils.closeQuietly(out);
                    } else {
                        file = new File(FileUtilsCustom.getPath(baseActivity, data.getData()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (isBaseActivityStillActive(baseActivity)) {
                        Toast.makeText(baseActivity, baseActivity.getString(R.string.im_failed_to_attach_file), Toast.LENGTH_LONG).show();
                    }
                    return false;
                }

                // The FileUtilsCustom path may point to a file that is not on disk, so existence
                // is checked before asking the server anything.
                if (!file.exists()) {
                    if (isBaseActivityStillActive(baseActivity)) {
                        Toast.makeText(baseActivity, baseActivity.getString(R.string.im_failed_to_attach_file), Toast.LENGTH_LONG).show();
                    }
                    return false;
                }

                RetrofitSingleton.getAuth().create(InstantMessageService.class)
                        .getInstantMessageSettings()
                        .subscribe(instantMessageSettings -> {
                            // Limits come from the server each time; the message shows the limit
                            // in whole megabytes, e.g. 26,214,400 bytes is shown as 25.
                            if (file.length() > instantMessageSettings.getMaxAttachmentFileSizeInBytes() && isBaseActivityStillActive(baseActivity)) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(baseActivity);
                                builder.setMessage(baseActivity.getString(R.string.im_failed_to_attach_file_too_large, instantMessageSettings.getMaxAttachmentFileSizeInBytes() / 1024 / 1024));
                                builder.setPositiveButton(baseActivity.getString(R.string.ok), (dialog, which) -> {
                                    // Do nothing.
                                });
                                builder.show();
                            } else if (Arrays.asList(instantMessageSettings.getIllegalFileExtensions()).contains(file.getFileExtension()) && isBaseActivityStillActive(baseActivity)) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(baseActivity);
                                builder.setMessage(baseActivity.getString(R.string.im_failed_to_attach_file_illegal_file_type));
                                builder.setPositiveButton(baseActivity.getString(R.string.ok), (dialog, which) -> {
                                    // Do nothing.
                                });
                                builder.show();
                            } else {
                                sendAttachment(file, threadId);
                            }
                        }, throwable -> {
                            Log.appError("Failed to get file settings.");
                            Toast.makeText(baseActivity, baseActivity.getString(R.string.im_failed_to_attach_file_validation_error), Toast.LENGTH_LONG).show();
                        });
                return true;
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            Log.appError("onActivityResult failed or cancelled for resultCode: " + resultCode);
            return false;
        }
        return false;
    }

    /**
     * True only for a non-null activity that reports itself as running; used before any toast or
     * dialog that outlives an async call.
     */
    private boolean isBaseActivityStillActive(BaseActivity baseActivity) {
        if (baseActivity == null || !baseActivity.isRunning()) {
            return false;
        }
        return true;
    }

    /**
     * Confirms with the user, checks memory, uploads the file to temporary storage and then sends
     * a message carrying the returned GUID.
     */
    private void sendAttachment(File file, Long threadId) {
        if (file == null && isBaseActivityStillActive(baseActivity)) {
            Toast.makeText(baseActivity, baseActivity.getString(R.string.failed_to_retrieve_attachment), Toast.LENGTH_SHORT).show();
            return;
        }

        // Logs and toasts without a running-activity check.
        if (!file.exists()) {
            Log.appError("File doesn't exist of path when trying to upload attachment. Uri: " + file.getPath());
            Toast.makeText(baseActivity, baseActivity.getString(R.string.failed_to_retrieve_attachment), Toast.LENGTH_SHORT).show();
        } else {
            BaseActivity.sendActionEventAnalytics("Sending-Attachment-IM");

            if (isBaseActivityStillActive(baseActivity)) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(baseActivity);
                builder.setMessage(baseActivity.getString(R.string.alert_send_attachment_confirmation, file.getFileName()));
                // All upload work happens only after the user taps send in the confirmation
                // dialog; the negative button just closes it.
                builder.setPositiveButton(baseActivity.getString(R.string.alert_send_attachment_send), (dialogInterface, i) -> {
                    final ProgressDialog myUploadProgressDialog = new ProgressDialog(baseActivity);
                    myUploadProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    myUploadProgressDialog.setMax(100);
                    myUploadProgressDialog.setProgress(0);
                    myUploadProgressDialog.setMessage(baseActivity.getString(R.string.file_uploading));
                    myUploadProgressDialog.setCancelable(true);
                    myUploadProgressDialog.setCanceledOnTouchOutside(false);
                    // Spinner style and indeterminate mode mean the max and progress values set
                    // above are not shown as a bar.
                    myUploadProgressDialog.setIndeterminate(true);

                    Runtime runtime = Runtime.getRuntime();
                    long maxMemory = runtime.maxMemory();
                    long usedMemory = runtime.totalMemory() - runtime.freeMemory();
                    long availableMemory = maxMemory - usedMemory;

                    // The file must fit in 40% of free heap: with a 256 MB max and 56 MB used, 200
                    // MB is free, so the limit is 80 MB and a 100 MB file is rejected here.
                    if (file.length() > availableMemory * 0.4F) {
                        Toast.makeText(baseActivity, baseActivity.getString(R.string.file_too_large), Toast.LENGTH_SHORT).show();
                        // Returns from the dialog's click handler only; the progress dialog was
                        // never shown, so nothing needs dismissing.
                        return;
                    }

                    myUploadProgressDialog.show();

                    final Disposable disposable = RetrofitSingleton.getAuth().create(InstantMessageService.class)
                            .uploadFileToInstantMessageTemporaryStorage(file.getFileName(), CommonService.CommonUtility.prepareFilePart(file))
                            .subscribe(results -> {
                                        dismissModal(baseActivity, myUploadProgressDialog);

                                        Log.appDev("File GUID: " + results.get(0).getFileGUID());
                                        // Only the first upload result is used; the message is
                                        // sent with null text and no reply or forward, and it is
                                        // subject to the same 500 ms throttle.
                                        sendOrCreateInstantMessageThread(null, results.get(0).getFileGUID(), threadId, null, null);

                                    }, throwable -> {
                                        Toast.makeText(baseActivity, baseActivity.getString(R.string.failed_to_upload_file), Toast.LENGTH_SHORT).show();
                                        dismissModal(baseActivity, myUploadProgressDialog);
                                    }
                            );

                    // Cancel functionality
                    myUploadProgressDialog.setOnCancelListener(dialog -> {
                        // Upload operation cancelled
                        Toast.makeText(baseActivity, baseActivity.getString(R.string.upload_cancelled), Toast.LENGTH_SHORT).show();
                        // Disposing the subscription stops the upload result from reaching either
                        // callback, so no message is sent after a cancel.
                        disposable.dispose();
                    });
                });
                builder.setNegativeButton(baseActivity.getString(R.string.alert_send_attachment_cancel), null);
                builder.show();
            } else {
                if (baseActivity == null) {
                    Log.appError("baseActivity was null.");
                } else if (!baseActivity.isRunning()) {
                    Log.appError("baseActivity was not running.");
                }
            }
        }
    }

    /**
     * Dismissing after the activity is destroyed or finishing is skipped, and any exception from
     * dismiss is logged rather than thrown.
     */
    private void dismissModal(Activity activity, ProgressDialog dialog) {
        if (!activity.isDestroyed() && !activity.isFinishing() && dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception ex) {
                Log.appError(ex.getStackTrace().toString());
            }
        }
    }

    public boolean isEditingMessage() {
        return instantMessageToEditId != null;
    }

    /**
     * Collects the recipients chosen for a new thread, sorted by type, with allRecipients holding
     * every entry added in any bucket.
     */
    public static class NewThreadContactHolder {
        private ArrayList<InstantMessageRecipient> personRecipients = new ArrayList<>();
        private ArrayList<InstantMessageRecipient> courseRecipients = new ArrayList<>();
        private ArrayList<InstantMessageRecipient> projectRecipients = new ArrayList<>();
        private ArrayList<InstantMessageRecipient> allRecipients = new ArrayList<>();
        /**
         * Defaults to true, so individual sending is requested unless the host turns it off.
         */
        private boolean sendAsIndividualMessages = true;

        private InstantMessageRecipient course;
        private InstantMessageRecipient project;

        NewThreadContactHolder() {
        }

        Long getCourseId() {
            if (course == null) {
                return null;
            }
            return course.getId();
        }

        Long getProjectId() {
            if (project == null) {
                return null;
            }
            return project.getId();
        }

        public InstantMessageRecipient getCourse() {
            return course;
        }

        /**
         * False unless the user selected it, both API objects are present and the permission
         * allows it; a single recipient that is one project is also refused, before the
         * participant range check.
         */
        public boolean canSendAsIndividualMessages(boolean sendAsIndividualMessagesSelected, InstantMessagePermissions instantMessagePermissions, InstantMessageSettings messageSettings) {
            // Check if permission and setting from API
            if (!sendAsIndividualMessagesSelected || instantMessagePermissions == null || messageSettings == null) {
                return false;
            }

            if (!instantMessagePermissions.canUseSendAsIndividualMessages()) {
                return false;
            }

            // Check if only sending to one thread:
            if (allRecipients.size() == 1 && projectRecipients.size() == 1) {
                return false;
            }

            // Check that number of participants is within allowed range:
            return isLegalNumberOfParticipants(messageSettings);
        }

        /**
         * Needs at least two and at most the server's maximum; e.g. two persons plus a course of
         * 30 gives 32, legal only if the maximum is 32 or more.
         */
        public boolean isLegalNumberOfParticipants(InstantMessageSettings messageSettings) {
            long participantsCount = countAllParticipants();
            return participantsCount > 1 && participantsCount <= messageSettings.getMaxParticipantsInAMessageThread();
        }

        /**
         * Each person counts as one, while courses and projects add their own participant counts.
         */
        public long countAllParticipants() {
            return personRecipients.size() + countCourseParticipants() + countProjectParticipants();
        }

        public long countCourseParticipants() {
            long courseCount = 0;

            for (InstantMessageRecipient recipient : courseRecipients) {
                courseCount += recipient.getParticipantsCount();
            }

            return courseCount;
        }

        public long countProjectParticipants() {
            long projectCount = 0;

            for (InstantMessageRecipient recipient : projectRecipients) {
                projectCount += recipient.getParticipantsCount();
            }

            return projectCount;
        }

        /**
         * Matches on id and type name, searching the combined list.
         */
        public boolean containsRecipient(InstantMessageRecipient instantMessageRecipient) {
            for (InstantMessageRecipient recipient : allRecipients) {
                if (recipient.getId() == instantMessageRecipient.getId() && recipient.getTypeName().equals(instantMessageRecipient.getTypeName())) {
                    return true;
                }
            }

            return false;
        }

        ArrayList<InstantMessageRecipient> getPersonRecipients() {
            return personRecipients;
        }

        ArrayList<InstantMessageRecipient> getAllRecipients() {
            return allRecipients;
        }

        Long[] getPersonRecipientsIds() {
            return getInstantMessageRecipientsIds(personRecipients);
        }

        Long[] getCourseRecipientsIds() {
            return getInstantMessageRecipientsIds(courseRecipients);
        }

        Long[] getProjectRecipientsIds() {
            return getInstantMessageRecipientsIds(projectRecipients);
        }

        /**
         * Ids are returned in list order, one per recipient; the send builds its request lists
         * from these arrays.
         */
        Long[] getInstantMessageRecipientsIds(ArrayList<InstantMessageRecipient> instantMessageRecipients) {
            Long[] instantMessageRecipientsIds = new Long[instantMessageRecipients.size()];

            int i = 0;
            for (InstantMessageRecipient instantMessageRecipient : instantMessageRecipients) {
                instantMessageRecipientsIds[i++] = instantMessageRecipient.getId();
            }

            return instantMessageRecipientsIds;
        }

        /**
         * Type names other than the exact strings "Course" and "Project" are filed as persons;
         * every contact is also appended to allRecipients.
         */
        void addNewContact(InstantMessageRecipient instantMessageRecipient) {
            if ("Course".equals(instantMessageRecipient.getTypeName())) {
                courseRecipients.add(instantMessageRecipient);
            } else if ("Project".equals(instantMessageRecipient.getTypeName())) {
                projectRecipients.add(instantMessageRecipient);
            } else {
                personRecipients.add(instantMessageRecipient);
            }

            allRecipients.add(instantMessageRecipient);
        }

        /**
         * Removes at most one entry, the first whose id matches; the type name is not compared.
         */
        void removeRecipientFromArray(ArrayList contactsFrom, InstantMessageRecipient instantMessageRecipientToRemove) {
            Iterator iterator = contactsFrom.iterator();
            while (iterator.hasNext()) {
                if (((InstantMessageRecipient) iterator.next()).getId() == instantMessageRecipientToRemove.getId()) {
                    iterator.remove();
                    break;
                }
            }
        }

        /**
         * Tries all four lists, since the recipient's bucket is not known here; an entry is
         * removed from its bucket and from allRecipients.
         */
        void removeContact(ListItemInstantMessageContact listItemInstantMessageContact) {
            InstantMessageRecipient instantMessageRecipientToRemove = listItemInstantMessageContact.getInstantMessageRecipient();
            removeRecipientFromArray(personRecipients, instantMessageRecipientToRemove);
            removeRecipientFromArray(courseRecipients, instantMessageRecipientToRemove);
            removeRecipientFromArray(projectRecipients, instantMessageRecipientToRemove);
            removeRecipientFromArray(allRecipients, instantMessageRecipientToRemove);
        }

        boolean getSendAsIndividualMessages() {
            return sendAsIndividualMessages;
        }

        void setSendAsIndividualMessages(boolean sendAsIndividualMessages) {
            this.sendAsIndividualMessages = sendAsIndividualMessages;
        }
    }

    /**
     * Every callback has an empty default, so hosts override only the events they handle.
     */
    abstract static class SendInstantMessageInterface {
        void messageSentForbidden() {
        }
        void newThreadCreated(InstantMessageThread newInstantMessageThread) {
        }
        void messageSentToThread(InstantMessageThread instantMessageThread) {
        }
        void messageEdited(InstantMessage instantMessage) {
        }
        void messageEditCancelled() {
            // Do Nothing
        }
        void fileSent(String fileGuid) {
            // Do nothing
        }
    }

    /**
     * Returns the holder created in init, or null before init; the host adds and removes
     * recipients through it.
     */
    public NewThreadContactHolder getNewThreadContactHolder() {
        return newThreadContactHolder;
    }

    public EditTextBackEvent getMessageContent() {
        return messageContent;
    }
}
