package seltavan.app.messages.personal_messages;

import com.seltavan.R;

import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseRecycleViewAdapter;
import seltavan.app.model.jsonclasses.PersonSimple;

public class ItemPersonalContact extends BaseListItem {

    private final PersonSimple person;

    public ItemPersonalContact (PersonSimple person) {
        super(BaseRecycleViewAdapter.registerViewHolderType(R.layout.list_item_contact_personal_message, ViewHolderContactItem.class));
        this.person = person;
    }

    public PersonSimple getPerson() {
        return person;
    }

    public String getFullName() {
        return person.getFullName();
    }

    public long getId() {
        return person.getPersonId();
    }
}
