package seltavan.app.messages.instant_messages;

import com.seltavan.R;

import seltavan.app.common.BaseRecycleViewAdapter;
import seltavan.app.model.jsonclasses.InstantMessage;

/**
 * A system line of a thread, such as a participant joining or the name changing.
 */
public class ListItemThreadSystemItem extends ListItemBaseThreadItem {

    /**
     * Registers the system message layout with its holder class, and the resulting view type goes
     * to the base item.
     */
    public ListItemThreadSystemItem(InstantMessage instantMessage) {
        super(BaseRecycleViewAdapter.registerViewHolderType(R.layout.list_item_thread_system_message,
                ViewHolderThreadSystemMessage.class), instantMessage);
    }
}
