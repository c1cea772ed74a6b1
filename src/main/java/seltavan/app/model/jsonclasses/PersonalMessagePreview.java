/*
 * Holds one inbox row, either a preview parsed from the API or a draft row built from a full
 * PersonalMessage. The local isDraft, draftCreated and draftId fields tell the two apart. Parsed
 * rows go through the no-arg constructor and keep isDraft false from its initializer, while the
 * draft constructor sets it true together with the id and creation time. setRead is the only
 * mutator.
 */
package seltavan.app.model.jsonclasses;

import android.text.Html;

import org.joda.time.DateTime;

/**
 * Represents the 'PersonMessagePreview' json object extracted from the api.
 */
public class PersonalMessagePreview extends BaseJsonClass {
    private long MessageId;
    private PersonSimple From;
    private String Subject;
    private String PreviewText;
    private String MessageUrl;
    private boolean HasAttachments;
    private boolean IsRead;
    private boolean IsForwarded;
    private DateTime DateReceived;
    private DateTime LastForwardedDateTime;
    private DateTime LastRepliedDateTime;
    private boolean IsReplied;
    // No server based.
    private boolean isDraft = false;
    /**
     * Both stay at null and 0 for rows parsed from the API; only the draft constructor assigns
     * them.
     */
    private DateTime draftCreated;
    private long draftId;

    public PersonalMessagePreview() {
    }

    /**
     * Copies id, sender, received time, subject and URL from the message, and turns its HTML text
     * into plain text with Html.fromHtml(...).toString() for PreviewText. Read, forwarded, replied
     * and attachment flags are fixed to true, false, false and false whatever the message holds,
     * and the forward and reply times stay null.
     */
    public PersonalMessagePreview(PersonalMessage pm, long draftId, DateTime draftCreated) {
        MessageId = pm.getMessageId();
        From = pm.getFrom();
        DateReceived = pm.getDateReceived();
        Subject = pm.getSubject();
        MessageUrl = pm.getMessageUrl();
        PreviewText = Html.fromHtml(pm.getText()).toString();
        IsRead = true;
        IsForwarded = false;
        HasAttachments = false;
        IsReplied = false;
        isDraft = true;
        this.draftCreated = draftCreated;
        this.draftId = draftId;
    }

    public long getMessageId() {
        return MessageId;
    }

    public PersonSimple getFrom() {
        return From;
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

    public boolean hasAttachments() {
        return HasAttachments;
    }

    public boolean isRead() {
        return IsRead;
    }

    public boolean isForwarded() {
        return IsForwarded;
    }

    public DateTime getDateReceived() {
        return DateReceived;
    }

    public DateTime getLastForwardedDateTime() {
        return LastForwardedDateTime;
    }

    public DateTime getLastRepliedDateTime() {
        return LastRepliedDateTime;
    }

    public boolean isReplied() {
        return IsReplied;
    }

    /**
     * Changes only this preview's local read flag.
     */
    public void setRead(boolean read) {
        IsRead = read;
    }

    public boolean isDraft() {
        return isDraft;
    }

    public long getDraftId() {
        return draftId;
    }

    public DateTime getDraftCreated() {
        return draftCreated;
    }
}
