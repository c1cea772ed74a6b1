/*
 * Wraps one Booking as an attachment list item. Its constructor registers the booking layout
 * together with ViewHolderAttachmentBooking and passes the result to BaseListItem, and convert
 * maps Bookings to items in their original order.
 */
package seltavan.app.mainui.calendarDetails

import com.seltavan.R

import seltavan.app.common.BaseListItem
import seltavan.app.common.BaseRecycleViewAdapter
import seltavan.app.model.jsonclasses.Booking

class ListItemAttachmentBooking : BaseListItem {
    val booking : Booking

    constructor(booking : Booking) : super(BaseRecycleViewAdapter.registerViewHolderType(R.layout.list_item_calendar_attachment_booking, ViewHolderAttachmentBooking::class.java)) {
        this.booking = booking
    }

    companion object {
        fun convert(arrayOfBookings : Array<Booking>): Array<ListItemAttachmentBooking> {
            return arrayOfBookings.map { ListItemAttachmentBooking(it) }.toTypedArray()
        }
    }
}
