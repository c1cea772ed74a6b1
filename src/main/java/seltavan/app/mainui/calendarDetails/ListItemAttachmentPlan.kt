/*
 * Wraps one PlanLink as an attachment list item. Its constructor registers the plan layout
 * together with ViewHolderAttachmentPlan for BaseListItem, and convert maps links to items in
 * their original order.
 */
package seltavan.app.mainui.calendarDetails

import com.seltavan.R

import seltavan.app.common.BaseListItem
import seltavan.app.common.BaseRecycleViewAdapter
import seltavan.app.model.jsonclasses.PlanLink

class ListItemAttachmentPlan : BaseListItem {
    val planLink :PlanLink

    constructor(planLink: PlanLink) : super(BaseRecycleViewAdapter.registerViewHolderType(R.layout.list_item_calendar_attachment_plan, ViewHolderAttachmentPlan::class.java)) {
        this.planLink = planLink
    }

    companion object {
        fun convert(planLinks : Array<PlanLink>): Array<ListItemAttachmentPlan> {
            return planLinks.map { ListItemAttachmentPlan(it) }.toTypedArray()
        }
    }
}
