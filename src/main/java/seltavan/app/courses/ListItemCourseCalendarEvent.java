/*
 * Wraps a calendar entry as a row drawn by ViewHolderCourseCalendarEvent. The entry's course event
 * is read once at construction, so both the entry and its event are available through getters.
 */
package seltavan.app.courses;

import com.seltavan.R;

import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseRecycleViewAdapter;
import seltavan.app.mainui.FragmentCalendar;
import seltavan.app.model.jsonclasses.CalendarEventCourse;

public class ListItemCourseCalendarEvent extends BaseListItem {
    private CalendarEventCourse calendarEventCourse;
    private FragmentCalendar.CalendarEntry calendarEntry;

    public ListItemCourseCalendarEvent (FragmentCalendar.CalendarEntry calendarEntry, String debugText) {
        super(BaseRecycleViewAdapter.registerViewHolderType(R.layout.list_item_course_event_calendar, ViewHolderCourseCalendarEvent.class));
        this.calendarEntry = calendarEntry;
        // calendarEntry is dereferenced here, so it must not be null. If the entry later replaces
        // its event object, getCalendarEventCourse still returns the one read here.
        calendarEventCourse = calendarEntry.getCalendarEventCourse();
    }

    public CalendarEventCourse getCalendarEventCourse() {
        return calendarEventCourse;
    }

    public FragmentCalendar.CalendarEntry getCalendarEntry() {
        return calendarEntry;
    }
}
