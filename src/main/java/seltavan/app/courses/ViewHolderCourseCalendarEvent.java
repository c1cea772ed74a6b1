package seltavan.app.courses;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import seltavan.app.mainui.FragmentCalendar;
import seltavan.app.model.jsonclasses.CalendarEventCourse;

/**
 * Row for one day of a multi-day course event, with a colored avatar and a time label for that
 * day.
 */
public class ViewHolderCourseCalendarEvent extends BaseViewHolder
{
    @BindView(R.id.list_item_title) TextView title;
    @BindView(R.id.list_item_secondary_text) TextView subtext;
    @BindView(R.id.list_item_icon) ImageView icon;

    public ViewHolderCourseCalendarEvent(View parent)
    {
        super(parent);
    }

    @Override
    protected void setDataItem(BaseListItem dataItem)
    {
        super.setDataItem(dataItem);

        ListItemCourseCalendarEvent listItemCourseCalendarEvent = (ListItemCourseCalendarEvent) dataItem;
        CalendarEventCourse calendarEventCourse = listItemCourseCalendarEvent.getCalendarEventCourse();
        String dateString = getTimeStringForStartAndEndDate(listItemCourseCalendarEvent.getCalendarEntry(), calendarEventCourse);
        // Loaded fresh on each bind so the color filter set below doesn't carry over to other rows
        // sharing the drawable.
        LayerDrawable calendarAvatarDrawable = (LayerDrawable) ContextCompat.getDrawable(getCurrentView().getContext(), R.drawable.calendar_avatar);

        // Set title
        title.setText(calendarEventCourse.getTitleToDisplay());

        // Avatar icon
        if (!TextUtils.isNullOrEmpty(calendarEventCourse.getLocationColor()))
        {
            calendarAvatarDrawable.findDrawableByLayerId(R.id.course_avatar_background_color).setColorFilter(Color.parseColor(calendarEventCourse.getLocationColor()), PorterDuff.Mode.SRC);
        }

        // And display the avatar
        icon.setImageDrawable(calendarAvatarDrawable);

        // And display subtext
        subtext.setText(dateString);
    }

    /**
     * Compares the entry's day with the course's first and last day at start of day, so only the
     * date counts.
     */
    private String getTimeStringForStartAndEndDate(FragmentCalendar.CalendarEntry calendarEntry, CalendarEventCourse calendarEventCourse)
    {
        Context context = getCurrentView().getContext();
        String endString = null;

        // is this entry the same day as the course-start, course-end or both?
        boolean isItStartDate = calendarEntry.getEntryDate().withTimeAtStartOfDay().equals(calendarEventCourse.getFromDate().withTimeAtStartOfDay());
        boolean isItEndDate = calendarEntry.getEntryDate().withTimeAtStartOfDay().equals(calendarEventCourse.getToDate().withTimeAtStartOfDay());

        // if appointment is the same day as both course start and end, display the start and end time
        if (isItStartDate && isItEndDate)
        {
            endString = DateTimeUtils.getEventStartTimeFormat(context, calendarEventCourse.getFromDate()) + " - " + DateTimeUtils.getEventStartTimeFormat(context, calendarEventCourse.getToDate());
        }
        // if appointment is the same day as course start date, display the start time
        else if (isItStartDate)
        {
            endString = context.getString(R.string.starts, DateTimeUtils.getEventStartTimeFormat(context, calendarEventCourse.getFromDate()));
        }
        // if appointment is the same day as course end date, display the end time
        else if (isItEndDate)
        {
            // The end time is formatted with the same start-time helper, so both ends share one
            // format.
            endString = context.getString(R.string.ends, DateTimeUtils.getEventStartTimeFormat(context, calendarEventCourse.getToDate()));
        }
        // appointment is in the middle of the course
        else
        {
            endString = context.getString(R.string.all_day);
        }

        return endString;
    }
}
