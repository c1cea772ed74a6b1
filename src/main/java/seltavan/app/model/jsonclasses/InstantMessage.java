/*
 * Models one chat message with its thread, author, attachment, timestamps, state flags and an
 * optional child message. equals and hashCode rest on MessageId alone, while equalInProperties
 * compares nearly every field to detect changes. The text helpers turn the raw Text into display
 * form. getHTMLWithParsedLineBreaks converts line breaks and leading whitespace to HTML and emoji
 * aliases to Unicode, getStyledText renders that through Html.fromHtml, and getPreviewText builds
 * a one-line summary prefixed with the sender's first name. isMine compares the author with the
 * profile held by PersonManager.
 */
package seltavan.app.model.jsonclasses;

import android.text.Html;

import com.vdurmont.emoji.EmojiParser;

import seltavan.app.common.ActivityDisplayMedia;
import seltavan.app.common.File;
import seltavan.app.model.PersonManager;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class InstantMessage extends BaseJsonClass {
    public InstantMessage() {
    }

    private long MessageId;
    private long MessageThreadId;
    private ArrayList<InstantMessageParticipant> MessageThreadParticipants;
    private DateTime Created;
    private Long CreatedBy;
    private String CreatedByName;
    private String CreatedByAvatar;
    private String AttachmentUrl;
    private String AttachmentName;
    private String Text;
    private String CreatedFormatted;
    private String CreatedRelative;
    private String EditedRelative;
    private boolean IsEdited;
    private boolean CanEdit;
    private boolean CanDelete;
    private boolean IsDeleted;
    private long InstantMessageThreadId;
    private boolean IsStarred;
    private boolean IsSilent;
    private boolean IsSystemMessage;
    private boolean HasShared;
    private boolean HasRepliedTo;
    /**
     * A boxed Boolean, so it can be null when absent; it is the only field that equalInProperties
     * leaves out.
     */
    private Boolean IsBroadcastMassMessage;
    private InstantMessage ChildMessage;
    private String AdditionalHeading;

    public void setStarred(boolean IsStarred) {
        this.IsStarred = IsStarred;
    }

    public long getMessageId() {
        return MessageId;
    }

    public void setMessageId(long messageId) {
        this.MessageId = messageId;
    }

    public long getMessageThreadId() {
        return MessageThreadId;
    }

    public ArrayList<InstantMessageParticipant> getMessageThreadParticipants() {
        return MessageThreadParticipants;
    }

    public DateTime getCreated() {
        return Created;
    }

    public Long getCreatedBy() {
        return CreatedBy;
    }

    public String getCreatedByName() {
        return CreatedByName;
    }

    public String getCreatedByAvatar() {
        return CreatedByAvatar;
    }

    public String getAttachmentUrl() {
        return AttachmentUrl;
    }

    public String getAttachmentName() {
        return AttachmentName;
    }

    public boolean isSystemMessage() {
        return IsSystemMessage;
    }

    public void setText(String text) {
        this.Text = text;
    }

    public void setCreated(DateTime created) {
        this.Created = created;
    }

    public boolean isEdited() {
        return IsEdited;
    }

    public boolean isCanEdit() {
        return CanEdit;
    }

    public boolean isCanDelete() {
        return CanDelete;
    }

    public boolean isDeleted() {
        return IsDeleted;
    }

    public long getInstantMessageThreadId() {
        return InstantMessageThreadId;
    }

    public String getCreatedFormatted() {
        return CreatedFormatted;
    }

    public String getCreatedRelative() {
        return CreatedRelative;
    }

    public String getEditedRelative() {
        return EditedRelative;
    }

    /**
     * True only when a profile exists, its person id is not the -1 value treated as no id, and
     * CreatedBy is set and equal to that id. A missing profile or author gives false rather than
     * throwing.
     */
    public boolean isMine() {
        return PersonManager.getPersonProfile() != null &&
                PersonManager.getPersonProfile().getPersonId() != -1L &&
                this.getCreatedBy() != null &&
                this.getCreatedBy().equals(PersonManager
                .getPersonProfile()
                .getPersonId());
    }

    public void setCanDelete(boolean CanDelete) {
        this.CanDelete = CanDelete;
    }

    public void setCanEdit(boolean CanEdit) {
        this.CanEdit = CanEdit;
    }

    public boolean isStarred() {
        return IsStarred;
    }

    public boolean isSilent() {
        return IsSilent;
    }

    public boolean isHasShared() {
        return HasShared;
    }

    public boolean isHasRepliedTo() {
        return HasRepliedTo;
    }

    public InstantMessage getChildMessage() {
        return ChildMessage;
    }

    public String getAdditionalHeading() {
        return AdditionalHeading;
    }

    /**
     * Derives the media kind from the file extension of AttachmentName alone, not from the
     * attachment URL.
     */
    public ActivityDisplayMedia.TypeOfMedia getTypeOfMedia() {
        return ActivityDisplayMedia.getMediaType(new File(getAttachmentName()).getFileExtension());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        InstantMessage that = (InstantMessage) o;
        if (MessageId != that.MessageId) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XORing its high and low halves, matching equals,
        // which also looks only at MessageId; for example, id 5 hashes to 5.
        return (int) (MessageId ^ (MessageId >>> 32));
    }

    /**
     * Unlike equals, this checks every field but one, so two copies of the same message differ
     * here when, say, Text or a flag has changed.
     */
    public boolean equalInProperties(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        InstantMessage that = (InstantMessage) o;
        if (InstantMessageThreadId != that.InstantMessageThreadId) return false;
        if (MessageId != that.MessageId) return false;
        if (MessageThreadId != that.MessageThreadId) return false;
        if (IsEdited != that.IsEdited) return false;
        if (CanEdit != that.CanEdit) return false;
        if (CanDelete != that.CanDelete) return false;
        if (IsDeleted != that.IsDeleted) return false;
        if (IsStarred != that.IsStarred) return false;
        if (IsSilent != that.IsSilent) return false;
        if (IsSystemMessage != that.IsSystemMessage) return false;
        if (HasShared != that.HasShared) return false;
        if (HasRepliedTo != that.HasRepliedTo) return false;
        if (MessageThreadParticipants != null ? !MessageThreadParticipants.equals(that.MessageThreadParticipants) : that.MessageThreadParticipants != null)
            return false;
        // Joda DateTime equality also compares chronology and time zone, so the same instant in
        // another zone counts as different.
        if (Created != null ? !Created.equals(that.Created) : that.Created != null) return false;
        if (CreatedBy != null ? !CreatedBy.equals(that.CreatedBy) : that.CreatedBy != null)
            return false;
        if (CreatedByName != null ? !CreatedByName.equals(that.CreatedByName) : that.CreatedByName != null)
            return false;
        if (CreatedByAvatar != null ? !CreatedByAvatar.equals(that.CreatedByAvatar) : that.CreatedByAvatar != null)
            return false;
        if (Text != null ? !Text.equals(that.Text) : that.Text != null) return false;
        if (AttachmentUrl != null ? !AttachmentUrl.equals(that.AttachmentUrl) : that.AttachmentUrl != null)
            return false;
        if (AttachmentName != null ? !AttachmentName.equals(that.AttachmentName) : that.AttachmentName != null)
            return false;
        if (CreatedFormatted != null ? !CreatedFormatted.equals(that.CreatedFormatted) : that.CreatedFormatted != null)
            return false;
        if (CreatedRelative != null ? !CreatedRelative.equals(that.CreatedRelative) : that.CreatedRelative != null)
            return false;
        if (EditedRelative != null ? !EditedRelative.equals(that.EditedRelative) : that.EditedRelative != null)
            return false;
        // Uses the child's equals, so only the child's MessageId is compared, not its content.
        if (ChildMessage != null ? !ChildMessage.equals(that.ChildMessage) : that.ChildMessage != null)
            return false;
        return AdditionalHeading != null ? AdditionalHeading.equals(that.AdditionalHeading) : that.AdditionalHeading == null;
    }

    public CharSequence getStyledText() {
        // Text must not be null, because it is passed straight to the line-break conversion, which
        // calls replace on it.
        return Html.fromHtml(getHTMLWithParsedLineBreaks(this.Text));
    }

    /**
     * Backslash-newline pairs are replaced before lone newlines, so the backslash goes with its
     * newline instead of staying in the output. Text that already contains "<br>" is split there
     * too and rejoined with the same tag.
     */
    public String getHTMLWithParsedLineBreaks(String text) {
        // Escaped and plain newlines are first made into the system separator and then into "<br>"
        // for splitting. For example, "a\n  b" gives "a<br>&nbsp;&nbsp;b".
        String[] lines = text
                .replace("\\\n", System.getProperty("line.separator"))
                .replace("\n", System.getProperty("line.separator"))
                .replace(System.getProperty("line.separator"), "<br>")
                .split("<br>");
        // String.split drops trailing empty pieces, so trailing line breaks vanish: "a\n\n" yields
        // just "a", while "a\n\nb" keeps its blank line as "a<br><br>b".
        String result = "";
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            String sb = "";
            if (i > 0) {
                sb += "<br>";
            }
            // Leading spaces and tabs become non-breaking spaces, the rest of the line is kept as is
            for (int charPos = 0; charPos < line.length(); charPos++) {
                char chatAtPos = line.charAt(charPos);
                // A line made only of spaces and tabs is converted in full, because the loop never
                // reaches the break; an empty line adds nothing beyond its separator.
                if (chatAtPos == ' ' || chatAtPos == '\t') {
                    sb += "&nbsp;";
                } else {
                    if (charPos <= line.length()) {
                        sb += line.substring(charPos);
                    }
                    break;
                }
            }
            result += sb;
        }
        // Emoji aliases such as :smile: become Unicode characters only after the HTML is built.
        return EmojiParser.parseToUnicode(result);
    }

    public String getRawText() {
        return Text;
    }

    public String getPreviewText() {
        // Takes the text up to the first space of CreatedByName, which must not be null; for
        // "First Last" the prefix is "First".
        String senderFirstName = getCreatedByName().split(" ")[0];
        // There are three cases: a non-empty attachment name gives "First: report.pdf", an empty
        // attachment name gives an empty preview, and only a null attachment name falls through to
        // the message text.
        if (AttachmentName != null && !AttachmentName.isEmpty()) {
            return senderFirstName + ": " + AttachmentName;
        } else if (AttachmentName != null && AttachmentName.isEmpty()) {
            return "";
        }
        // Emoji aliases are converted first, then Html.fromHtml parses the text and toString drops
        // any markup, leaving plain text after the name.
        return senderFirstName + ": " + Html.fromHtml(EmojiParser.parseToUnicode(this.Text)).toString();
    }

    public Boolean getIsBroadcastMassMessage() {
        return IsBroadcastMassMessage;
    }
}
