package seltavan.app.messages.instant_messages;

import com.seltavan.R;

import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseRecycleViewAdapter;
import seltavan.app.model.jsonclasses.InstantMessageThread;

/**
 * A conversation in the list of instant message threads.
 */
public class ListItemInstantMessageThread extends BaseListItem {

    private InstantMessageThread instantMessageThread;

    public ListItemInstantMessageThread(InstantMessageThread instantMessageThread) {
        super(BaseRecycleViewAdapter.registerViewHolderType(R.layout.list_item_instant_message_thread,
                ViewHolderThread.class));
        this.instantMessageThread = instantMessageThread;
    }

    public InstantMessageThread getInstantMessageThread() {
        return instantMessageThread;
    }
}
