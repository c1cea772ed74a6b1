/*
 * Shows a booking attachment's name in the title TextView bound by ButterKnife.
 */
package seltavan.app.mainui.calendarDetails

import android.view.View
import android.widget.TextView

import butterknife.BindView
import butterknife.R

import seltavan.app.common.BaseListItem
import seltavan.app.common.BaseViewHolder

class ViewHolderAttachmentBooking constructor(view: View) : BaseViewHolder(view) {
    @BindView(R.id.title) lateinit var title: TextView

    override fun setDataItem(dataItem: BaseListItem?) {
        super.setDataItem(dataItem)
        // The cast fails on null or on any item other than ListItemAttachmentBooking, so this
        // holder must only receive booking items.
        val booking = (dataItem as ListItemAttachmentBooking).booking
        title.text = booking.name
    }
}
