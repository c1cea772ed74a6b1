package seltavan.app.messages.personal_messages;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.seltavan.R;

import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseRecycleViewAdapter;
import seltavan.app.common.DateTimeUtils;
import seltavan.app.model.jsonclasses.PersonalMessagePreview;

public class ListItemPersonalMessage extends BaseListItem {

    private PersonalMessagePreview personalMessagePreview;
    private int backgroundRead;
    private int arrowRead;
    private int backgroundNotRead;
    private int arrowNotRead;
    private String draftString;
    private String profileImageUrl;

    public ListItemPersonalMessage( final Context context, PersonalMessagePreview personalMessagePreview) {
        super(BaseRecycleViewAdapter.registerViewHolderType(R.layout.list_item_personal_message,
                ViewHolderPersonalMessage.class));
        this.personalMessagePreview = personalMessagePreview;
        this.backgroundRead = ContextCompat.getColor(context, R.color.seltavanWhite);
        this.arrowRead = R.drawable.right_facing_arrow;
        this.backgroundNotRead = ContextCompat.getColor(context, R.color.seltavanGray100);
        this.arrowNotRead = R.drawable.new_message_arrow;
        this.draftString = context.getString(R.string.draft);
        if ( personalMessagePreview.getFrom() != null &&
                personalMessagePreview.getFrom().getProfileImageUrl() != null) {
            this.profileImageUrl = personalMessagePreview.getFrom().getProfileImageUrl();
        }
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public String getFullName() {
        return personalMessagePreview.getFrom().getFullName();
    }

    public String getTitle() {
        return (personalMessagePreview.isDraft()) ? draftString : personalMessagePreview.getFrom().getFullName();
    }

    public String getPreviewText() {
        return personalMessagePreview.getPreviewText();
    }

    public String getSubject() {
        return personalMessagePreview.getSubject();
    }

    public String getDateReceivedAsTimeAgo(Context context){
       return DateTimeUtils.getRelativeTimeString(context, personalMessagePreview.getDateReceived());
    }

    public void setIsRead() {
        this.personalMessagePreview.setRead(true);
    }

    public boolean isRead() {
        return personalMessagePreview.isRead();
    }

    public long getMessageId() {
        return personalMessagePreview.getMessageId();
    }

    public long getDraftId() {
        return personalMessagePreview.getDraftId();
    }

    public int getBackgroundColor() {
        return personalMessagePreview.isRead() ? backgroundRead : backgroundNotRead;
    }

    public int getArrowResource() {
        return personalMessagePreview.isRead() ? arrowRead : arrowNotRead;
    }

    public PersonalMessagePreview getPersonalMessagePreview() { return personalMessagePreview;}

    public boolean isDraft() {
        return personalMessagePreview.isDraft();
    }

    public boolean isForwarded(){ return personalMessagePreview.isForwarded();}

    public boolean isReplied() {
        return personalMessagePreview.isReplied();
    }

    public boolean hasAttachments() {
        return personalMessagePreview.hasAttachments();
    }

    public boolean hasDraft() { return personalMessagePreview.isDraft(); }
}
