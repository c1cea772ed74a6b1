/*
 * Wraps an ElementLink as a row drawn by ViewHolderElementLink, with a removable flag. The
 * one-argument constructor leaves the flag false and the two-argument one sets it; both register
 * the same layout and holder.
 */
package seltavan.app.courses;

import com.seltavan.R;

import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseRecycleViewAdapter;
import seltavan.app.model.jsonclasses.ElementLink;

public class ListItemElementLink extends BaseListItem {
    private ElementLink elementLink;
    /**
     * The false default is what the one-argument constructor relies on, since it never assigns
     * this field.
     */
    private boolean removable = false;

    public boolean isRemovable() {
        return removable;
    }

    public ListItemElementLink(ElementLink elementLink) {
        super(BaseRecycleViewAdapter.registerViewHolderType(R.layout.list_item_element_link, ViewHolderElementLink.class));
        this.elementLink = elementLink;
    }

    public ListItemElementLink(ElementLink elementLink, boolean removable) {
        super(BaseRecycleViewAdapter.registerViewHolderType(R.layout.list_item_element_link, ViewHolderElementLink.class));
        this.elementLink = elementLink;
        this.removable = removable;
    }

    public ElementLink getElementLink() {
        return elementLink;
    }
}
