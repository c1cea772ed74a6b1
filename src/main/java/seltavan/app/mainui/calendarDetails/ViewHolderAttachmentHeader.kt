/*
 * Binds a header row in the calendar attachment list by showing the ListItemAttachmentHeader's
 * title; any other item type fails the cast in setDataItem.
 */
package seltavan.app.mainui.calendarDetails

import android.view.View
import android.widget.TextView

import butterknife.BindView
import butterknife.R

import seltavan.app.common.BaseListItem
import seltavan.app.common.BaseViewHolder

internal class ViewHolderAttachmentHeader(view: View) : BaseViewHolder(view) {

    @BindView(R.id.title)
    lateinit var text: TextView

    override fun setDataItem(dataItem: BaseListItem?) {
        super.setDataItem(dataItem)

        val item = dataItem as ListItemAttachmentHeader

        this.text.text = item.title
    }
}
