/*
 * Adapts one calendar entry for the shared recycler adapter. The constructor registers the
 * calendar row layout with its view holder class, passes the result to the base item, then reads
 * the entry's event once and keeps it for getCalendarEvent.
 */
package seltavan.app.mainui;

import com.seltavan.R;

import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseRecycleViewAdapter;
import seltavan.app.mainui.tasks_tab.ViewHolderCalendarICAL;
import seltavan.app.model.jsonclasses.CalendarEventV2;

/**
 * List item wrapping a calendar entry and its calendar event.
 */
public class ListItemCalendarICAL extends BaseListItem {

    private FragmentCalendar.CalendarEntry calendarEntry;
    private final CalendarEventV2 event;

    public ListItemCalendarICAL(FragmentCalendar.CalendarEntry calendarEntry) {
        super(BaseRecycleViewAdapter.registerViewHolderType(R.layout.list_item_calendar, ViewHolderCalendarICAL.class));
        this.calendarEntry = calendarEntry;
        this.event = calendarEntry.getCalendarEvent();
    }

    public CalendarEventV2 getCalendarEvent() {
        return event;
    }
    public FragmentCalendar.CalendarEntry getCalendarEntry() {
        return calendarEntry;
    }
}
