package seltavan.app.messages.instant_messages;

import com.seltavan.R;

import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseRecycleViewAdapter;

/**
 * The day label above the messages of one day in a thread.
 */
public class ListItemThreadGrouping extends BaseListItem {

    private String text;

    public ListItemThreadGrouping(String text) {
        super(BaseRecycleViewAdapter.registerViewHolderType(R.layout.list_item_thread_grouping,
                ViewHolderThreadGroup.class));
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
