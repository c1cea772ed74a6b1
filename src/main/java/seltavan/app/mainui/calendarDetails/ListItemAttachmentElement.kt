/*
 * Wraps one ElementLink as an attachment list item. Its constructor registers the element layout
 * together with ViewHolderAttachmentElement and passes the result to BaseListItem. convert maps
 * links to items in the same order, and an empty input gives an empty array.
 */
package seltavan.app.mainui.calendarDetails

import com.seltavan.R

import seltavan.app.common.BaseListItem
import seltavan.app.common.BaseRecycleViewAdapter
import seltavan.app.model.jsonclasses.ElementLink

class ListItemAttachmentElement : BaseListItem {
    val elementLink :ElementLink

    constructor(elementLink: ElementLink) : super(BaseRecycleViewAdapter.registerViewHolderType(R.layout.list_item_calendar_attachment_element, ViewHolderAttachmentElement::class.java)) {
        this.elementLink = elementLink
    }

    companion object {
        fun convert(elementLinks : Array<ElementLink>): Array<ListItemAttachmentElement> {
            return elementLinks.map { ListItemAttachmentElement(it) }.toTypedArray()
        }
    }
}
