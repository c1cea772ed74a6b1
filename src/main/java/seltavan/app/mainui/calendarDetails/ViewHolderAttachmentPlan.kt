/*
 * Binds a row for a plan attached to a calendar event. It shows the plan name, or a placeholder
 * string when the name is empty, and shows the topic line only when a topic name is present.
 * setDataItem must receive a ListItemAttachmentPlan, and it registers a new click listener on
 * every bind. A short click logs the same analytics event as element attachments and opens the
 * plan URL in ActivityWebView, with a course id taken from the hosting activity's intent.
 */
package seltavan.app.mainui.calendarDetails

import android.view.View
import android.widget.TextView

import butterknife.BindView
import butterknife.R

import seltavan.app.common.ActivityWebView
import seltavan.app.common.BaseActivity
import seltavan.app.common.BaseListItem
import seltavan.app.common.BaseViewHolder

internal class ViewHolderAttachmentPlan(view: View) : BaseViewHolder(view) {

    @BindView(R.id.title)
    lateinit var title: TextView

    @BindView(com.seltavan.R.id.topic)
    lateinit var topic: TextView

    override fun setDataItem(dataItem: BaseListItem?) {
        super.setDataItem(dataItem)
        val item = dataItem as ListItemAttachmentPlan
        val planLink = item.planLink

        title.text = if (planLink.planName.isEmpty()) currentView!!.context.getString(com.seltavan.R.string.attached_plan_has_no_title) else planLink.planName

        // A null or an empty topic name both hide the topic, and GONE frees its space in the row.
        if (planLink.topicName == null || planLink.topicName.isEmpty())
            topic.visibility = View.GONE
        else {
            topic.visibility = View.VISIBLE
            topic.text = planLink.topicName
            // The spoken text is the label, then ". ", then the topic name, so a screen reader
            // pauses between the two.
            topic.contentDescription = (currentView!!.context.getString(com.seltavan.R.string.access_topic_description)
                    + ". " + planLink.topicName)
        }

        setViewClickListener(object : BaseViewHolder.ViewClickListener() {
            override fun wasClicked(baseViewHolder: BaseViewHolder, clickListenerType: ClickListenerType, view: View) {
                super.wasClicked(baseViewHolder, clickListenerType, view)

                if (clickListenerType == ClickListenerType.SHORT_CLICK) {
                    BaseActivity.sendActionEventAnalytics("Open-Calendar-Event-to-web")
                    // The context is read at click time from whichever view is current then.
                    val context = currentView!!.context
                    // This stays null unless the context is a BaseActivity with extras, and it
                    // becomes -1 when the extras lack the key.
                    var courseId: Int? = null

                    if (context is BaseActivity) {
                        if (context.intent.extras != null) {
                            courseId = context.intent.extras!!.getInt("key_course_visit_course_id", -1)
                        }
                    }

                    ActivityWebView.openThis(context, planLink.url, context.getString(com.seltavan.R.string.activity_webview_calendar_attachment_plan), courseId)
                }
            }
        })
    }
}
