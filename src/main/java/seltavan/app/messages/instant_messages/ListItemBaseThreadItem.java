package seltavan.app.messages.instant_messages;

import seltavan.app.common.BaseListItem;
import seltavan.app.model.jsonclasses.InstantMessage;

/**
 * A row of a thread that stands for one instant message, so the adapter can find it by message id.
 */
public abstract class ListItemBaseThreadItem extends BaseListItem {

    private InstantMessage instantMessage;

    public ListItemBaseThreadItem(int viewHolderType, InstantMessage instantMessage) {
        super(viewHolderType);
        this.instantMessage = instantMessage;
    }

    public InstantMessage getInstantMessage() {
        return instantMessage;
    }
}
