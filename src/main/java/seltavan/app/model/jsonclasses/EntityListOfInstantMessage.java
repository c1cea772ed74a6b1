/*
 * Wraps a list of instant messages and offers a comparator that orders them by id, plus a shortcut
 * to the last entry.
 */
package seltavan.app.model.jsonclasses;

import java.util.ArrayList;
import java.util.Comparator;

public class EntityListOfInstantMessage extends BaseJsonClass {
    /**
     * Orders by ascending MessageId; two messages with equal ids compare as equal.
     */
    public static final transient Comparator<InstantMessage> sortById = (lhs, rhs) -> Long.compare(lhs.getMessageId(), rhs.getMessageId());

    public EntityListOfInstantMessage() {
    }

    private ArrayList<InstantMessage> EntityArray;

    public ArrayList<InstantMessage> getInstantMessages() {
        return EntityArray;
    }

    public void setInstantMessages(ArrayList<InstantMessage> messages) {
        EntityArray = messages;
    }

    /**
     * Returns the entry at the end of the list, or null when the list is null or empty. It follows
     * list order, so sorting with sortById first makes it the message with the highest id.
     */
    public InstantMessage getLastMessage() {
        return EntityArray != null && EntityArray.size() != 0 ? EntityArray.get(EntityArray.size() - 1) : null;
    }
}
