/*
 * Shows a system message row in a thread: the constructor finds a text and a time label, and
 * setDataItem fills both from the item's instant message, using its styled text and
 * ViewHolderThreadMessage's small-text helper.
 */
package seltavan.app.messages.instant_messages;

import android.view.View;
import android.widget.TextView;

import com.seltavan.R;

import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseViewHolder;

public class ViewHolderThreadSystemMessage extends BaseViewHolder {

    private TextView systemThreadMessageText;
    private TextView systemThreadMessageTime;

    public ViewHolderThreadSystemMessage(View view) {
        super(view);
        systemThreadMessageText = view.findViewById(R.id.thread_message_system_text);
        systemThreadMessageTime = view.findViewById(R.id.thread_message_system_time);
        // The time label is hidden once here; setDataItem still sets its text but never makes it
        // visible.
        systemThreadMessageTime.setVisibility(View.GONE);

    }

    @Override
    protected void setDataItem(BaseListItem dataItem) {
        super.setDataItem(dataItem);
        ListItemThreadSystemItem listItem = (ListItemThreadSystemItem) dataItem;
        systemThreadMessageText.setText(listItem.getInstantMessage().getStyledText());
        systemThreadMessageTime.setText(ViewHolderThreadMessage.getSmallText(listItem.getInstantMessage(), getCurrentView().getContext()));
    }

}
