package seltavan.app.messages.instant_messages;

import com.seltavan.R;

import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseRecycleViewAdapter;
import seltavan.app.model.jsonclasses.InstantMessageRecipient;
import seltavan.app.model.jsonclasses.PersonSimple;

/**
 * A recipient row: either a search result or chosen recipient of a new thread, or a participant
 * of an existing thread. Exactly one of the recipient and the person is set.
 */
public class ListItemInstantMessageContact extends BaseListItem {

    private InstantMessageRecipient instantMessageRecipient;
    private PersonSimple personSimple;

    public ListItemInstantMessageContact(InstantMessageRecipient instantMessageRecipient) {
        super(BaseRecycleViewAdapter.registerViewHolderType(R.layout.list_item_instant_message_contact,
                ViewHolderInstantMessageContact.class));
        this.instantMessageRecipient = instantMessageRecipient;
    }

    public ListItemInstantMessageContact(PersonSimple personSimple) {
        super(BaseRecycleViewAdapter.registerViewHolderType(R.layout.list_item_instant_message_contact,
                ViewHolderInstantMessageContact.class));
        this.personSimple = personSimple;
    }

    public InstantMessageRecipient getInstantMessageRecipient() {
        return instantMessageRecipient;
    }

    public PersonSimple getPersonSimple() {
        return personSimple;
    }

    public String getProfilePicture() {
        if (instantMessageRecipient != null) {
            return instantMessageRecipient.getProfileImageUrl();
        }
        return personSimple.getProfileImageUrlSmall();
    }

    public String getLabel() {
        if (instantMessageRecipient != null) {
            return instantMessageRecipient.getLabel();
        }
        return personSimple.getFullName();
    }
}
