/*
 * Layout that hosts one BaseRecycleView listing calendar attachment items, with an optional header
 * row before them, and hides itself when there are none.
 */
package seltavan.app.mainui.calendarDetails

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

import seltavan.app.common.BaseListItem
import seltavan.app.common.BaseRecycleView
import seltavan.app.common.BaseRecycleViewAdapter
import seltavan.app.common.BaseViewHolder

class CalendarEventAttachmentsListView : RelativeLayout {
    /**
     * Created from the view's context and added as the only child in the constructor.
     */
    private val recycleView:BaseRecycleView = BaseRecycleView(context)

    /**
     * Only the XML-inflation constructor exists, so code cannot create this view directly.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        addView(recycleView)
    }

    /**
     * Each call builds a fresh adapter and initialises the recycle view again. An empty items
     * array only sets the view to GONE and leaves the previous adapter in place.
     */
    fun setItems(activity:Activity, items: Array<BaseListItem>, title:String?) {
        if (items.size == 0) {
            setVisibility(GONE)
        } else {
            setVisibility(VISIBLE)
            val adapter = BaseRecycleViewAdapter()

            if (title.isNullOrEmpty()) {
                adapter.setItems(items)
            } else {
                // Header row goes first, followed by the attachments
                val newList = listOf(ListItemAttachmentHeader(title)).union(items.asIterable())
                adapter.setItems(newList.toTypedArray())
            }
            recycleView.init(activity, adapter)
        }
    }
}
