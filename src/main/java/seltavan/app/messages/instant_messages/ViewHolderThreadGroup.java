/*
 * Shows a grouping row in a message thread list by putting the grouping item's text into one time
 * label, and blanks that label in resetView so a recycled holder never shows stale text.
 */
package seltavan.app.messages.instant_messages;

import android.view.View;
import android.widget.TextView;

import com.seltavan.R;

import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseViewHolder;

public class ViewHolderThreadGroup extends BaseViewHolder {

    private TextView systemThreadMessageTime;

    public ViewHolderThreadGroup(View view) {
        super(view);

        systemThreadMessageTime = view.findViewById(R.id.thread_message_system_time);
    }

    @Override
    protected void resetView() {
        super.resetView();

        systemThreadMessageTime.setText("");
    }

    @Override
    protected void setDataItem(BaseListItem dataItem) {
        super.setDataItem(dataItem);
        // The cast throws ClassCastException if the list item is not a ListItemThreadGrouping.
        ListItemThreadGrouping listItem = (ListItemThreadGrouping) dataItem;
        systemThreadMessageTime.setText(listItem.getText());
        systemThreadMessageTime.setFocusable(true);
    }

}
