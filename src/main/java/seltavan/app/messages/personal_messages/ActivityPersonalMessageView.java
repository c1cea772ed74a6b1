/*
 * Shows one personal message: after checking login and that the starting intent carries a message
 * id, it marks the message as read on the server. It then uses the returned preview's id to fetch
 * the full message and fills the sender, recipients, date, subject, HTML body and attachment
 * views. The loaded message is held in currentPersonalMessage, which the recipient toggle, context
 * menu and compose actions all read, so they depend on the second request having succeeded.
 * Tapping an attachment downloads it into a per-message folder and opens it in the in-app viewer
 * or through a share chooser. Any load failure shows a toast and returns to the main screen.
 */
package seltavan.app.messages.personal_messages;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import butterknife.BindView;

import com.seltavan.R;
import com.model.ConfigurationSingleton;

import seltavan.app.common.ActivityAppStartingPoint;
import seltavan.app.common.ActivityDisplayMedia;
import seltavan.app.common.BaseActivity;
import seltavan.app.common.Constants;
import seltavan.app.common.DownloadFileFromURL;
import seltavan.app.common.File;
import seltavan.app.mainui.ActivityMainUI;
import seltavan.app.model.AccessTokensManager;
import seltavan.app.model.jsonclasses.Attachment;
import seltavan.app.model.jsonclasses.MessageUpdateV1;
import seltavan.app.model.jsonclasses.PersonSimple;
import seltavan.app.model.jsonclasses.PersonalMessage;
import seltavan.app.model.jsonclasses.PersonalMessagePreview;
import seltavan.app.model.retrofit.RetrofitSingleton;
import seltavan.app.model.services.PersonalMessagesService;
import seltavan.app.pushnotifications.PushNotificationListener;
import seltavan.app.utility.Log;
import seltavan.app.utility.Utility;

import java.util.List;

import org.apmem.tools.layouts.FlowLayout;
import org.joda.time.DateTime;

/**
 * Activity used to view the contents of a {@link PersonalMessage}. The message id is taken from the
 * {@link android.content.Intent} used to start it; the message is marked as read and its full data is then loaded.
 */
public class ActivityPersonalMessageView extends BaseActivity
{
    /**
     * Intent extra key whose long value is the id of the message to show; validatePersonalMessage
     * refuses to load without it.
     */
    public static final String KEY_MESSAGE_ID = "key_message_id";

    // Line elements, used when quoting the previous message content.
    private static final String LINE_START = "<div>";
    private static final String LINE_END = "</div>\n";

    @BindView(R.id.message_from) TextView from;
    @BindView(R.id.message_to) TextView to;
    @BindView(R.id.message_input_subject) TextView subject;
    @BindView(R.id.message_input_main_content) WebView mainContentWebView;
    @BindView(R.id.message_date) TextView messageDate;
    @BindView(R.id.attachments) FlowLayout attachmentsFlowLayout;

    /**
     * Context-menu icon, also used as the anchor for both popup menus.
     */
    private ImageView messageImageView;

    // Object assigned once the message has been loaded
    private volatile PersonalMessage currentPersonalMessage;

    // Used to display progress while waiting for retrofit request & file downloads
    private volatile ProgressDialog progressDialogLoadFile;
    private volatile ProgressDialog progressDialogGettingMessageInformation;

    // Whether only the first recipient is shown
    private volatile boolean hidingContacts = true;
    
    /**
     * Shared by both popup menus; only the forward and reply-all item ids do anything, any other
     * id falls through, and false is returned for every item.
     */
    private PopupMenu.OnMenuItemClickListener popupMenuOptionsListener = item -> {
        if (item.getItemId() == R.id.message_menu_forward)
        {
            goToComposeMessageView(MessageComposeType.FORWARD);
        }
        else if (item.getItemId() == R.id.message_menu_reply_all)
        {
            goToComposeMessageView(MessageComposeType.REPLY_ALL);
        }
        return false;
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        Log.appError("ActivityPersonalMessageView onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_message_view);

        // When not logged in, the starting screen is opened in a fresh task that clears this one,
        // and setup stops before any dialog or request is created.
        if (!(AccessTokensManager.getInstance(getApplication()).isUserLoggedIn()))
        {
            Intent login = new Intent(getApplication(), ActivityAppStartingPoint.class);
            login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(login);
            return;
        }

        // ProgressDialogs - the file download dialog is cancellable and gets dismissed onDestroy().
        progressDialogLoadFile = new ProgressDialog(this);
        progressDialogLoadFile.setMessage(getString(R.string.file_downloading));
        progressDialogLoadFile.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialogLoadFile.setCancelable(true);

        progressDialogGettingMessageInformation = new ProgressDialog(this);
        progressDialogGettingMessageInformation.setMessage(getString(R.string.retrieving_message_information));
        progressDialogGettingMessageInformation.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancellable, so the user can't dismiss the spinner; only loadPersonalMessage on
        // success or messageFailedToLoad removes it.
        progressDialogGettingMessageInformation.setCancelable(false);

        // Without an intent there is no message to show.
        Intent originalIntent = getIntent();
        if (originalIntent == null)
        {
            Log.appWarning("ActivityPersonalMessageView, onNewIntent intent was null.");
            messageFailedToLoad();
            return;
        }

        // Clear the list of received messages.
        PushNotificationListener.Companion.getLIST_MESSAGES().clear();

        // Must pass before the getLong call below, which reads the extras without a null check.
        if (!validatePersonalMessage())
        {
            messageFailedToLoad();
            return;
        }

        // Clicking the recipients toggles between the short and the full recipient list.
        View.OnClickListener toFieldOnClickListener = clickedView -> hideOrShowContacts();
        getActivity().findViewById(R.id.message_to).setOnClickListener(toFieldOnClickListener);
        getActivity().findViewById(R.id.message_to_title).setOnClickListener(toFieldOnClickListener);

        // Set the listeners for the reply menu, reply, and reply all / forward option.
        getActivity().findViewById(R.id.message_reply).setOnClickListener(view -> goToComposeMessageView(MessageComposeType.REPLY));
        messageImageView = getActivity().findViewById(R.id.message_context_menu);
        messageImageView.setOnClickListener(view -> showMenuContext());

        // Mark the message as read, then retrieve its full data.
        progressDialogGettingMessageInformation.show();
        // Bundle.getLong would return 0 for an absent key, but validatePersonalMessage has already
        // confirmed the key is present.
        final long messageId = getIntent().getExtras().getLong(ActivityPersonalMessageView.KEY_MESSAGE_ID);

        MessageUpdateV1 messageRead = new MessageUpdateV1(messageId, true);
        // The answer to the read update is a preview whose id feeds loadPersonalMessage; if this
        // first request fails, the full message is never requested.
        RetrofitSingleton.getAuth().create(PersonalMessagesService.class).setPersonalMessageAsRead(messageId, messageRead)
                .subscribe(this::loadPersonalMessage, throwable -> messageFailedToLoad());
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Log.appError("ActivityPersonalMessageView onResume()");
        setAnalyticsScreenNameAndSend("Personal-Message-View");
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        Log.appError("ActivityPersonalMessageView onStart()");
    }

    /**
     * Called when the Reply, ReplyAll or Forward option is chosen. Opens the compose view with a copy of the
     * current message, its text quoted and its subject prefixed.
     *
     * @param messageComposeType the kind of compose view to open
     */
    private void goToComposeMessageView(MessageComposeType messageComposeType)
    {
        Intent compose = new Intent(getActivity(), ActivityPersonalMessageCompose.class);
        // buildQuotedText runs on the clone before applyComposeType, so the quote reflects the
        // clone as it was copied from the displayed message.
        PersonalMessage clone = PersonalMessage.makeCloneForComposeView(currentPersonalMessage);
        clone.setText(buildQuotedText(clone));
        clone.applyComposeType(messageComposeType);

        Bundle composeIntentBundle = new Bundle();
        // REPLY and REPLY_ALL share the same id key and subject prefix and differ only in what
        // applyComposeType does to the clone; a subject 'Plans' becomes the reply prefix, a space,
        // then 'Plans'.
        if (messageComposeType == MessageComposeType.REPLY || messageComposeType == MessageComposeType.REPLY_ALL)
        {
            composeIntentBundle.putLong("key_is_replied", currentPersonalMessage.getMessageId());
            clone.setSubject(getString(R.string.reply_message_prefix) + " " + clone.getSubject());
        }
        if (messageComposeType == MessageComposeType.FORWARD)
        {
            composeIntentBundle.putLong("key_is_forwarded", currentPersonalMessage.getMessageId());
            clone.setSubject(getString(R.string.forward_message_prefix) + " " + clone.getSubject());
        }

        // The clone travels as a Serializable extra; the boolean flag tells the compose activity
        // that the data comes from an existing message.
        composeIntentBundle.putSerializable("key_personal_message_data", clone);
        composeIntentBundle.putBoolean("key_compose_personal_message_from_original_content", true);
        compose.putExtras(composeIntentBundle);
        getActivity().startActivity(compose);
        getActivity().overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
    }
    
    private void showMenuContext()
    {
        // Does nothing until the message has loaded. With two or more recipients the menu offers
        // reply-all and forward; with one, only forward.
        if (currentPersonalMessage != null)
        {
            if (currentPersonalMessage.getTo().size() > 1)
            {
                showPopupMenuReplyAllAndForward();
            }
            else
            {
                showPopupMenuForwardOnly();
            }
        }
    }

    /**
     * Builds an HTML block with a grey left border holding a header line, then From, To, Date,
     * Subject and the original body, each wrapped in LINE_START and LINE_END. A null subject or
     * body leaves its line empty after the label. The date pattern 'EE MM y, h:m a' leaves hour
     * and minute unpadded, so 21:05 prints as 9:5 PM.
     */
    private String buildQuotedText(PersonalMessage personalMessage)
    {
        StringBuilder quotedText = new StringBuilder();
        quotedText.append("<div style=\"border-left: 1px solid rgb(204, 204, 204); margin: 0pt 0pt 0pt 0.8ex; padding-left: 1ex;\">\n")
                .append(LINE_START)
                .append("----- ")
                .append(getString(R.string.message_text_quote_header))
                .append(" -----")
                .append(LINE_END)
                .append(LINE_START)
                .append(getString(R.string.message_label_from))
                .append(' ')
                .append(personalMessage.getFrom().getFullName())
                .append(LINE_END);
        // Adds nothing when there are no recipients, so no empty To line appears.
        appendRecipients(quotedText, personalMessage.getTo(), R.string.message_label_to);
        quotedText.append(LINE_START)
                .append(getString(R.string.message_label_date))
                .append(' ')
                .append(personalMessage.getDateReceived().toString("EE MM y, h:m a"))
                .append(LINE_END)
                .append(LINE_START)
                .append(getString(R.string.message_label_subject))
                .append(' ');
        if (personalMessage.getSubject() != null)
        {
            quotedText.append(personalMessage.getSubject());
        }
        quotedText.append(LINE_END)
                .append(LINE_START);
        if (personalMessage.getText() != null)
        {
            quotedText.append(personalMessage.getText());
        }
        return quotedText.append(LINE_END)
                .append("\n</div>\n")
                .toString();
    }

    /**
     * Writes one labelled line of names, each followed by '; ', then cuts the last two characters;
     * names A and B give 'A; B; ' and then 'A; B'. The cut relies on at least one name, which the
     * emptiness check guarantees.
     */
    private void appendRecipients(StringBuilder quotedText, List<PersonSimple> toList, int messageLabelTitleTo)
    {
        if (!toList.isEmpty())
        {
            quotedText.append(LINE_START)
                    .append(getString(messageLabelTitleTo))
                    .append(' ');
            for (PersonSimple recipient : toList)
            {
                quotedText.append(recipient.getFullName()).append("; ");
            }
            quotedText.delete(quotedText.length() - 2, quotedText.length());  // Remove ending '; '
            quotedText.append(LINE_END);
        }
    }
    
    private void showPopupMenuForwardOnly()
    {
        // A new menu is built on each tap and anchored to the context-menu icon.
        PopupMenu popupMenu = new PopupMenu(getActivity(), messageImageView);
        popupMenu.inflate(R.menu.menu_popup_forwards_only);
        popupMenu.show();
        popupMenu.setOnMenuItemClickListener(popupMenuOptionsListener);
    }
    
    private void showPopupMenuReplyAllAndForward()
    {
        PopupMenu popupMenu = new PopupMenu(getActivity(), messageImageView);
        popupMenu.inflate(R.menu.menu_popup_reply_all_forwards);
        popupMenu.show();
        popupMenu.setOnMenuItemClickListener(popupMenuOptionsListener);
    }


    /**
     * When the activity was opened with a thread id extra, every stop refreshes the message list
     * on the activity two steps back in the getLastBaseActivity chain.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("key_thread_id"))
        {
            ActivityMainUI.refreshMessageList(getLastBaseActivity().getLastBaseActivity());
        }
    }

    /**
     * Called once the message has been marked as read. Retrieves the full {@link PersonalMessage} and fills the
     * views with its data.
     *
     * - Source links in the message text are adjusted to the site domain.
     * - The message body is displayed in the web view.
     * - All attachments are added to seperate views.
     *
     * @param messagePreview message preview data POJO used to retrieve the {@link PersonalMessage}.
     */
    private void loadPersonalMessage(PersonalMessagePreview messagePreview)
    {
        // Second request: fetches the full message by the preview's id. The message is stored
        // before any view is filled, because hideAllContacts and setAttachments read
        // currentPersonalMessage.
        RetrofitSingleton.getAuth().create(PersonalMessagesService.class).getPersonalMessage(messagePreview.getMessageId())
                .subscribe(personalMessage -> {
                    ActivityPersonalMessageView.this.currentPersonalMessage = personalMessage;
                    // Replaces the stored body with src links rewritten for the domain of the
                    // configured base site URL, so both the web view and later quotes use the
                    // rewritten text.
                    ActivityPersonalMessageView.this.currentPersonalMessage.setText(Utility.parseSrcLinks(ActivityPersonalMessageView.this.currentPersonalMessage.getText(), Utility.getDomainFromUrl(ConfigurationSingleton.getInstance().getBaseSiteUrl())));

                    DateTime dateSent = ActivityPersonalMessageView.this.currentPersonalMessage.getDateReceived();
                    // Day of month, its suffix, a space, then month abbreviation and year; for day
                    // 3 at 14:05 the text is '3', getLastDigitSuffix(3)'s result, ' ', the month
                    // and year, a newline and '14:05'.
                    String correctedDatePattern = dateSent.toString("d") + Utility.getLastDigitSuffix(Integer.valueOf(dateSent.toString("d"))) + " " + dateSent.toString("MMM YYYY");
                    correctedDatePattern += "\n";
                    correctedDatePattern += dateSent.toString("HH:mm");

                    messageDate.setText(correctedDatePattern);
                    from.setText(ActivityPersonalMessageView.this.currentPersonalMessage.getFrom().getFullName());
                    // Recipients start in the collapsed form, showing the first recipient plus a
                    // count.
                    hideAllContacts();
                    subject.setText(ActivityPersonalMessageView.this.currentPersonalMessage.getSubject());

                    // The message is shown with JavaScript disabled.
                    mainContentWebView.getSettings().setJavaScriptEnabled(false);
                    // The body is loaded as an HTML string with an empty base URL and history URL.
                    mainContentWebView.loadDataWithBaseURL("", ActivityPersonalMessageView.this.currentPersonalMessage.getText(), "Text/html", "UTF-8", "");
                    mainContentWebView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.seltavanGray100));

                    setAttachments(ActivityPersonalMessageView.this.currentPersonalMessage);
                    // Dismissed last, so the spinner stays up while all the views are filled.
                    progressDialogGettingMessageInformation.dismiss();
                }, throwable -> {
                    messageFailedToLoad();
                });
    }

    /**
     * Shared failure path for a missing intent, a missing id and both requests. isShowing is
     * checked because the intent checks in onCreate reach this before the spinner is shown.
     * onBackPressed then finishes this activity and returns to the main screen.
     */
    private void messageFailedToLoad()
    {
        if (progressDialogGettingMessageInformation.isShowing())
        {
            progressDialogGettingMessageInformation.dismiss();
        }

        Toast.makeText(getActivity(), getActivity().getString(R.string.unable_to_open_message_try_refreshing), Toast.LENGTH_SHORT).show();
        onBackPressed();
    }

    private void setAttachments(final PersonalMessage personalMessage)
    {
        // Add all message attachments to the flowlayout
        for (final Attachment attachment : personalMessage.getAttachments())
        {
            final ViewAttachment viewAttachment = new ViewAttachment(getActivity());
            attachmentsFlowLayout.addView(viewAttachment);
            viewAttachment.setAttachment(attachment);
            viewAttachment.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View v)
                {
                    // The folder is the external storage root, a separator, then the cache
                    // constant directly followed by the message id; the file name is the
                    // attachment's display name.
                    String attachmentFolder = Environment.getExternalStorageDirectory()
                            + File.separator
                            + Constants.SELTAVAN_PERSONAL_MESSAGE_CACHE
                            + Long.toString(personalMessage.getMessageId());
                    String attachmentPath = attachmentFolder
                            + File.separator
                            + viewAttachment.getAttachment().getDisplayName();
                    // The display name comes from the message data and could hold '..' or
                    // separators; when the resolved path leaves the message folder, the tap only
                    // writes a log entry and nothing is downloaded.
                    if (!isInsideFolder(attachmentFolder, attachmentPath))
                    {
                        Log.appWarning("Attachment name does not resolve to a file in the message folder.");
                        return;
                    }
                    // Downloads to attachmentPath with the current access token appended as an
                    // access_token query parameter; progressDialogLoadFile is handed over to show
                    // progress, and success receives the downloaded file.
                    new DownloadFileFromURL(ActivityPersonalMessageView.this,
                            attachmentPath,
                            viewAttachment.getAttachment().getUrl()
                                    + "?access_token="
                                    + AccessTokensManager.getInstance(getApplication()).getAccessToken(),
                            new DownloadFileFromURL.DownloadInterface()
                            {
                                @Override
                                public void success(File file)
                                {
                                    // The base implementation runs first, then the file is routed
                                    // by its extension.
                                    super.success(file);
                                    // Display in internal viewer
                                    if (ActivityDisplayMedia.canDisplayExtension(file.getFileExtension().toLowerCase())
                                            && !ActivityDisplayMedia.isOnBlackList(file.getPath()))
                                    {
                                        // The extension is lower-cased before the check, so 'PDF'
                                        // and 'pdf' are treated alike; a blacklisted path goes to
                                        // the chooser even when its extension is supported.
                                        Intent startDisplayMediaActivityIntent = new Intent(getActivity(),
                                                ActivityDisplayMedia.class);
                                        startDisplayMediaActivityIntent.putExtra(
                                                "key_file_path", file.getPath());
                                        getActivity().startActivity(startDisplayMediaActivityIntent);
                                    }
                                    // The file can't be shown inside the app, so offer to open it with another app.
                                    else
                                    {
                                        if (ActivityDisplayMedia.isOnBlackList(file.getPath()))
                                        {
                                            Log.appDev("Was on the black list: " + file.getPath());
                                        }

                                        Log.appDev("Attempt to open file with another app. File: " + file.getFileName());
                                        // Sends the file with a MIME type taken from the
                                        // lower-cased extension and a content URI from
                                        // FileProvider under a fixed authority; the file must lie
                                        // within the paths that provider is configured to share.
                                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                        sendIntent.setType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.getFileExtension().toLowerCase()));
                                        sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getActivity(), "com.seltavan.fronterapp", file));
                                        try
                                        {
                                            // Failure to start the chooser is caught and reported
                                            // with a toast instead of ending the activity.
                                            startActivity(Intent.createChooser(sendIntent, getString(R.string.unable_to_open_file_try_another_app)));
                                        }
                                        catch (Exception e)
                                        {
                                            Log.appError("Could not load chooser to show media.");
                                            Toast.makeText(getActivity(), getActivity().
                                                    getString(R.string.no_application_found_to_open_this_file), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            }, progressDialogLoadFile);
                }
            });
        }
    }

    /****************************************************************************************
     * Toggles the recipient field between the first recipient only and the full list of
     * recipients.
     ****************************************************************************************/
    synchronized private void hideOrShowContacts()
    {
        // hidingContacts records which form is currently shown; each helper sets it before
        // rebuilding the text.
        if (hidingContacts)
        {
            showAllContacts();
        }
        else
        {
            hideAllContacts();
        }
    }

    /**
     * Lists every recipient joined by ', ' with the trailing separator cut, so A, B, C give 'A, B,
     * C', followed by a 'hide all' label only when there is more than one recipient.
     */
    private void showAllContacts()
    {
        hidingContacts = false;
        String recipientsHtml = "<font>";
        for (PersonSimple recipient : currentPersonalMessage.getTo())
        {
            recipientsHtml += recipient.getFullName() + ", ";
        }
        recipientsHtml = recipientsHtml.substring(0, recipientsHtml.length() - 2);  // Remove ending ', '
        // Masks off the alpha byte and prints the rest in hex for the font colour attribute, so
        // 0xFF1A73E8 becomes '1a73e8'.
        String linkColor = Integer.toHexString(ContextCompat.getColor(this, R.color.seltavanLinkBlue) & 0xffffff);
        recipientsHtml += "</font> ";
        if (currentPersonalMessage.getTo().size() > 1)
        {
            // The label is only coloured text; the toggle comes from the click listener set on the
            // whole To field in onCreate.
            recipientsHtml += makeLink(getActivity().getString(R.string.hide_all), linkColor);
        }
        to.setText(Html.fromHtml(recipientsHtml));
    }

    /**
     * Shows the first recipient and, when there are more, ' + ' and how many are hidden; three
     * recipients show the first name, ' + 2' and a 'show all' label. It reads element 0, so it
     * needs at least one recipient.
     */
    private void hideAllContacts()
    {
        hidingContacts = true;
        String recipientsHtml = "<font>" + currentPersonalMessage.getTo().get(0).getFullName();
        if (currentPersonalMessage.getTo().size() > 1)
        {
            recipientsHtml += " + " + String.valueOf(currentPersonalMessage.getTo().size() - 1);
        }
        String linkColor = Integer.toHexString(ContextCompat.getColor(this, R.color.seltavanLinkBlue) & 0xffffff);
        recipientsHtml += "</font> ";
        if (currentPersonalMessage.getTo().size() > 1)
        {
            recipientsHtml += makeLink(getActivity().getString(R.string.show_all), linkColor);
        }
        to.setText(Html.fromHtml(recipientsHtml));
    }

    /**
     * The '#' is added here, so color must be bare hex digits.
     */
    private String makeLink(String text, String color)
    {
        return "<font color='#" + color + "'>" + text + "</font>";
    }

    /**
     * Resolves both paths canonically, which collapses '..' and follows symlinks, then checks that
     * the path starts with the folder plus a separator. The trailing separator keeps a sibling
     * such as /x/m12 from matching folder /x/m1, and '/x/m1/../a' resolves to /x/a and fails. Any
     * IOException during resolution counts as outside.
     */
    private static boolean isInsideFolder(String folder, String path)
    {
        try
        {
            String base = new java.io.File(folder).getCanonicalPath() + java.io.File.separator;
            return new java.io.File(path).getCanonicalPath().startsWith(base);
        }
        catch (java.io.IOException e)
        {
            return false;
        }
    }


    /****************************************************************************************
     * MessageId is required to display a message, and is the minimum processing required to
     * retrieve the full message data.
     * @return true if the intent carries a message id
     ****************************************************************************************/
    private boolean validatePersonalMessage()
    {
        if (getIntent() == null || getIntent().getExtras() == null)
        {
            Log.appWarning("Message data was null when trying to open ActivityPersonalMessageView");
            return false;
        }

        if (!getIntent().getExtras().containsKey(KEY_MESSAGE_ID))
        {
            Log.appWarning("MessageId was missing when trying to open ActivityPersonalMessageView");
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed()
    {
        // Does not call super: a back press always finishes this activity, goes to the main screen
        // and plays the right-slide transition.
        goBackToMainUI();
        getActivity().overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override
    protected void goBackToMainUI()
    {
        // Finishes this activity before the base-class navigation runs.
        finish();
        super.goBackToMainUI();
    }

    @Override
    protected void onDestroy()
    {
        // Dismisses a showing download dialog so it doesn't outlive the destroyed window; the null
        // check covers the early return in onCreate for a logged-out user, where no dialog was
        // created.
        dismissProgressDialog();
        super.onDestroy();
    }

    public void dismissProgressDialog()
    {
        if (progressDialogLoadFile != null && progressDialogLoadFile.isShowing())
        {
            progressDialogLoadFile.dismiss();
        }
    }

    /****************************************************************************************
     * Kinds of compose view that can be opened from a message.
     ****************************************************************************************/
    public enum MessageComposeType
    {
        REPLY_ALL,
        FORWARD,
        REPLY
    }
}
