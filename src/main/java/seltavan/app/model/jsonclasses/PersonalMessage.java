package seltavan.app.model.jsonclasses;

import seltavan.app.messages.personal_messages.ActivityPersonalMessageView;

import java.util.ArrayList;

import org.joda.time.DateTime;

/**
 * Represents the 'PersonalMessage' json object extracted from the api. It also works as a
 * draft once a draft creation date is set.
 */
public class PersonalMessage extends BaseJsonClass {
    /**
     * Field names match the server JSON keys. The fields below the extension marker are kept only
     * on the device.
     */
    private String Text;
    private ArrayList<PersonSimple> To;
    private ArrayList<Attachment> Attachments;
    private long MessageId;
    private PersonSimple From;
    private DateTime DateReceived;
    private String Subject;
    private String PreviewText;
    private String MessageUrl;
    private boolean HasAttachments;
    private boolean IsRead;
    private boolean IsForwarded;
    private DateTime LastForwardedDateTime;
    private boolean IsReplied;
    private DateTime LastRepliedDateTime;

    //Extension

    private DateTime draftCreated;
    /**
     * Meaningful only when draftCreated is set; otherwise it stays 0.
     */
    private long draftId;

    public PersonalMessage() {}

    /**
     * Generates a new Personal Message based on a existing one.
     */
    public static PersonalMessage makeCloneForComposeView(PersonalMessage personalMessageToCopy) {
        return new PersonalMessage(
                personalMessageToCopy.getText(),
                personalMessageToCopy.getTo(),
                personalMessageToCopy.getAttachments(),
                personalMessageToCopy.getMessageId(),
                personalMessageToCopy.getFrom(),
                personalMessageToCopy.getDateReceived(),
                personalMessageToCopy.getSubject(),
                personalMessageToCopy.getPreviewText(),
                personalMessageToCopy.getMessageUrl(),
                personalMessageToCopy.isHasAttachments(),
                personalMessageToCopy.isRead(),
                personalMessageToCopy.isForwarded(),
                personalMessageToCopy.getLastForwardedDateTime(),
                personalMessageToCopy.isReplied(),
                personalMessageToCopy.getLastRepliedDateTime());
    }

    /**
     * Creates a new, empty model.
     */
    public static PersonalMessage makeNew(){
        return new PersonalMessage(true);
    }

    /**
     * The flag is not read. IsRead starts true so a new draft shows as read, and MessageId stays
     * 0.
     */
    private PersonalMessage(boolean isNewDraft){
        Text = "";
        From = null;
        To = new ArrayList<>();
        Attachments = new ArrayList<>();
        Subject = "";
        HasAttachments = false;
        IsForwarded = false;
        IsReplied = false;
        IsRead = true;
        DateReceived = DateTime.now(); // For sorting purposes in the inbox.
    }

    public PersonalMessage(String Text, ArrayList<PersonSimple> To,
                                    ArrayList<Attachment> Attachments, long MessageId,
                                    PersonSimple From, DateTime DateReceived, String Subject,
                                    String PreviewText, String MessageUrl, boolean HasAttachments,
                                    boolean IsRead, boolean IsForwarded,
                                    DateTime LastForwardedDateTime, boolean IsReplied,
                                    DateTime LastRepliedDateTime) {
        this.Text = Text;
        this.To = To;
        this.Attachments = Attachments;
        this.MessageId = MessageId;
        this.From = From;
        this.DateReceived = DateReceived;
        this.Subject = Subject;
        this.PreviewText = PreviewText;
        this.MessageUrl = MessageUrl;
        this.HasAttachments = HasAttachments;
        this.IsRead = IsRead;
        this.IsForwarded = IsForwarded;
        this.LastForwardedDateTime = LastForwardedDateTime;
        this.IsReplied = IsReplied;
        this.LastRepliedDateTime = LastRepliedDateTime;
    }

    /**
     * Both reply and forward clear the recipients. Forward also drops the sender so it is not
     * added back as a contact. Any other type leaves the message unchanged.
     */
    public void applyComposeType(ActivityPersonalMessageView.MessageComposeType type) {
        if (type == ActivityPersonalMessageView.MessageComposeType.REPLY) {
            this.To = new ArrayList<>();
        } else if (type == ActivityPersonalMessageView.MessageComposeType.FORWARD) {
            this.To = new ArrayList<>();
            this.From = null;
        }
    }

    /**
     * Returns a list of contact by checking the personProfile-id
     */
    public ArrayList<PersonSimple> getComposeViewContacts(PersonProfile personProfile) {
        if(!isDraft()) {
            ArrayList<PersonSimple> contacts = new ArrayList<>();
            if (this.From != null) {
                // We check if the From-user is the selfuser. If this is the case we do not add
                // the user to contacts (Else we reply to oursevles).
                if (this.From.getPersonId() != personProfile.getPersonId()) {
                    contacts.add(this.From);
                }
            }

            if (this.To != null) {
                // We check if the To-user is the selfuser. If this is the case we do not add the
                // user to contacts (Else we reply to oursevles).
                for (PersonSimple ps : this.To) {
                    if (ps.getPersonId() != personProfile.getPersonId()) {
                        contacts.add(ps);
                    }
                }
            }
            return contacts;
        }
        return this.To;
    }

    public String getText() {
        return Text;
    }

    public void setText(String text){
        Text = text;
    }

    public ArrayList<PersonSimple> getTo() {
        return To;
    }

    public ArrayList<Attachment> getAttachments() {
        return Attachments;
    }

    public long getMessageId() {
        return MessageId;
    }

    public PersonSimple getFrom() {
        return From;
    }

    public DateTime getDateReceived() {
        return DateReceived;
    }

    public String getSubject() {
        return Subject;
    }

    public String getPreviewText() {
        return PreviewText;
    }

    public String getMessageUrl() {
        return MessageUrl;
    }

    public boolean isHasAttachments() {
        return HasAttachments;
    }

    public boolean isRead() {
        return IsRead;
    }

    public boolean isForwarded() {
        return IsForwarded;
    }

    public DateTime getLastForwardedDateTime() {
        return LastForwardedDateTime;
    }

    public boolean isReplied() {
        return IsReplied;
    }

    public DateTime getLastRepliedDateTime() {
        return LastRepliedDateTime;
    }


    // Extension. Not SERVER based.

    public void setSubject(String subject) {
        Subject = subject;
    }

    public void setTo(ArrayList<PersonSimple> to) {
        To = to;
    }


    /**
     * Gets the time the draft was created.
     */
    public DateTime getDraftCreated() {
        return draftCreated;
    }

    /**
     * If the object has a draftCreated date set, this will return true.
     */
    public boolean isDraft() {
        return draftCreated != null;
    }

    public void setDraftCreated(DateTime draftCreated) {
        this.draftCreated = draftCreated;
    }

    /**
     * Indentifies the Draft, and is essential when saving drafts to them cache.
     */
    public long getDraftId() {
        return draftId;
    }

    public void setDraftId(long draftId) {
        this.draftId = draftId;
    }
}
