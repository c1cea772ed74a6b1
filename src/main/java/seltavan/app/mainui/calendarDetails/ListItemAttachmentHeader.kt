/*
 * Header row for the attachments list. Its constructor registers the header layout with
 * ViewHolderAttachmentHeader and keeps the title text to display.
 */
package seltavan.app.mainui.calendarDetails

import com.seltavan.R

import seltavan.app.common.BaseListItem
import seltavan.app.common.BaseRecycleViewAdapter

class ListItemAttachmentHeader : BaseListItem {
    val title:String

    constructor(title:String) : super(BaseRecycleViewAdapter.registerViewHolderType(R.layout.list_item_calendar_attachment_header, ViewHolderAttachmentHeader::class.java)) {
        this.title = title
    }
}
