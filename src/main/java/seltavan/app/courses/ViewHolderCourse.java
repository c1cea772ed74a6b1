/*
 * Draws one course row: the title, a tinted avatar, an unread-count badge and a last-updated line.
 * setDataItem takes a ListItemCourse and fills the views bound by the generated binding from its
 * PersonCourse. Both the badge and the date line have their visibility set in both directions, so
 * a recycled holder never keeps a badge or date from the row it showed before.
 */
package seltavan.app.courses;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.seltavan.R;

import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseViewHolder;
import seltavan.app.common.DateTimeUtils;
import seltavan.app.common.TextUtils;
import seltavan.app.model.jsonclasses.PersonCourse;

public class ViewHolderCourse extends BaseViewHolder {
    @BindView(R.id.list_item_notification_count)
    TextView notificationCount;
    @BindView(R.id.list_item_title)
    TextView courseName;
    @BindView(R.id.list_item_secondary_text)
    TextView lastUpdated;
    @BindView(R.id.list_item_icon)
    ImageView icon;

    public ViewHolderCourse(View itemView) {
        super(itemView);
    }

    @Override
    protected void setDataItem(BaseListItem dataItem) {
        super.setDataItem(dataItem);
        // The cast throws if the adapter passes another item type; ListItemCourse registers this
        // holder for its own layout.
        PersonCourse dataObject = ((ListItemCourse) dataItem).getCourseItem();
        courseName.setText(dataObject.getTitle());
        // The badge total is new bulletins plus new notifications; for example, 3 + 2 gives 5.
        int notificationCounter = dataObject.getNewBulletinsCount()+dataObject.getNewNotificationsCount();

        // The avatar is a layer list, and only the layer with id course_avatar_background_color
        // gets the course color.
        LayerDrawable drawable = (LayerDrawable) ContextCompat.getDrawable(getCurrentView().getContext(), R.drawable.course_avatar);
        Drawable background = drawable.findDrawableByLayerId(R.id.course_avatar_background_color);

        // Color.parseColor reads the course's color string, for example "#RRGGBB", and SRC mode
        // draws that color in place of the layer's own pixels.
        background.setColorFilter(Color.parseColor(dataObject.getCourseColor()), PorterDuff.Mode.SRC);

        icon.setImageDrawable(drawable);

        // A total of zero or less hides the badge, and GONE also removes the space it would take
        // in the layout.
        if(notificationCounter < 1) {
            notificationCount.setVisibility(View.GONE);
        } else {
            notificationCount.setVisibility(View.VISIBLE);
            // The same formatted count is used as the badge text and as the start of its content
            // description.
            notificationCount.setText(TextUtils.roundToNinetyNinePlus(notificationCounter));

            // A total of exactly 1 uses the update string; any larger total uses course_news. For
            // example, 5 becomes the formatted count followed directly by the course_news text.
            if(notificationCounter == 1) {
                notificationCount.setContentDescription(TextUtils.roundToNinetyNinePlus(notificationCounter) + getCurrentView().getResources().getString(R.string.update));
            } else {
                notificationCount.setContentDescription(TextUtils.roundToNinetyNinePlus(notificationCounter) + getCurrentView().getResources().getString(R.string.course_news));
            }
        }

        // Without a last-update time the line is hidden. Otherwise the time is converted with
        // toDateTime, passed to getRelativeTimeString and placed into the updated_time string.
        if(dataObject.getLastUpdatedUtc() != null) {
            lastUpdated.setVisibility(View.VISIBLE);
            lastUpdated.setText(getCurrentView().getContext().getString(R.string.updated_time, DateTimeUtils.getRelativeTimeString(getCurrentView().getContext(), dataObject.getLastUpdatedUtc().toDateTime())));
        } else {
            lastUpdated.setVisibility(View.GONE);
        }

    }
}
