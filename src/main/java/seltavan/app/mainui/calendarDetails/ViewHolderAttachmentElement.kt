/*
 * Binds one attachment row in a calendar event's details list. It shows the linked element's
 * title, shows a homework marker when the element is flagged as homework, loads the element's icon
 * from a URL, and builds an accessibility description for the icon from the element type.
 * setDataItem casts its item to ListItemAttachmentElement, so the adapter must hand this holder
 * only that type. Each bind replaces the click listener. A short click logs an analytics event and
 * opens the element's content in ActivityWebView, passing a course id read from the hosting
 * activity's intent.
 */
package seltavan.app.mainui.calendarDetails

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import butterknife.BindView

import com.seltavan.R
import com.nostra13.universalimageloader.core.ImageLoader

import seltavan.app.common.ActivityWebView
import seltavan.app.common.BaseActivity
import seltavan.app.common.BaseListItem
import seltavan.app.common.BaseViewHolder
import seltavan.app.common.BitmapUtils
import seltavan.app.common.TextUtils
import seltavan.app.model.jsonclasses.ElementType
import seltavan.app.model.jsonclasses.LearningToolElementTypes

internal class ViewHolderAttachmentElement(view: View) : BaseViewHolder(view) {

    @BindView(R.id.icon)
    lateinit var icon: ImageView

    @BindView(R.id.title)
    lateinit var title: TextView

    @BindView(R.id.homework)
    lateinit var homework: TextView

    override fun setDataItem(dataItem: BaseListItem?) {
        super.setDataItem(dataItem)

        // The cast throws for any other item type, including null.
        val item = dataItem as ListItemAttachmentElement
        val elementLink = item.elementLink

        this.title.text = elementLink.title
        val isHomework = elementLink.isHomework
        // GONE rather than INVISIBLE, so a row that isn't homework takes no space for the marker.
        this.homework.visibility = if (isHomework) View.VISIBLE else View.GONE
        this.homework.contentDescription = TextUtils.getStandardOrHigherEducationString(R.string.access_homework_label)
        // Universal Image Loader loads the image asynchronously into the view, using the default
        // display options from BitmapUtils.
        ImageLoader.getInstance().displayImage(elementLink.iconUrl, this.icon, BitmapUtils.getDefaultDisplayOptions())

        val elementTypeStringId: Int
        // Learning tool elements take their label from learningToolId instead of the type string.
        // compareTo returning 0 is an exact, case-sensitive match.
        if (elementLink.elementType.compareTo("LearningToolElement") == 0) {
            elementTypeStringId = LearningToolElementTypes.getLearningToolElementTypeStringId(elementLink.learningToolId)
        } else
            elementTypeStringId = ElementType.getElementTypeStringId(elementLink.elementType)

        // The !! throws if no current view is set when binding.
        val context = currentView!!.context
        val elementType = context.getString(elementTypeStringId)
        // The type label and the resource suffix are joined with no separator between them.
        icon.contentDescription = elementType + context.getString(R.string.description_resources)

        setViewClickListener(object : BaseViewHolder.ViewClickListener() {
            public override fun wasClicked(baseViewHolder: BaseViewHolder, clickListenerType: ClickListenerType, view: View) {
                super.wasClicked(baseViewHolder, clickListenerType, view)

                if (clickListenerType == ClickListenerType.SHORT_CLICK) {

                    BaseActivity.sendActionEventAnalytics("Open-Calendar-Event-to-web")

                    // This stays null when the context isn't a BaseActivity or its intent has no
                    // extras. It becomes -1 when extras exist but lack the key.
                    var courseId: Int? = null

                    if (context is BaseActivity) {
                        if (context.intent.extras != null) {
                            courseId = context.intent.extras!!.getInt("key_course_visit_course_id", -1)
                        }
                    }

                    // contentUrl is preferred, and url is used only when contentUrl is null.
                    ActivityWebView.openThis(context, elementLink.contentUrl ?: elementLink.url, context.getString(R.string.activity_webview_calendar_attachment_resource), courseId)
                }
            }
        })
    }
}
