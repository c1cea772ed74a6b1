package seltavan.app.mainui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.seltavan.R;

import seltavan.app.calendarsync.CalendarSyncManager;
import seltavan.app.common.BaseActivity;
import seltavan.app.common.BaseFragment;
import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseViewHolder;
import seltavan.app.common.ListItemHeader;
import seltavan.app.common.ListViewWithPagination;
import seltavan.app.common.TextUtils;
import seltavan.app.model.PersonManager;
import seltavan.app.model.PreferencesController;
import seltavan.app.model.jsonclasses.CalendarEventCourse;
import seltavan.app.model.jsonclasses.CalendarEventV2;
import seltavan.app.model.jsonclasses.Events;
import seltavan.app.model.retrofit.NoConnectivityExceptionWithCacheData;
import seltavan.app.model.retrofit.RetrofitSingleton;
import seltavan.app.model.services.CalendarService;
import seltavan.app.onboarding.ActivityConfirmationDialogCalendar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * This fragment shows the upcoming calendar events, starting from today's date.
 */
public class FragmentCalendar extends BaseFragment {

    /**
     * Bundle key that, when present in updateWithBundle, reloads the list from page 0.
     */
    public static final String UPDATE_CALENDAR_LIST = "key_update_calendar_list";

    /**
     * Exactly one of event or calendarEventCourse is set, depending on the constructor used;
     * getCalendarItemType reports which one.
     */
    public static class CalendarEntry {
        /**
         * A Calendar Entry object represents an instance of an event or a Calendar Event on a date.
         * Note that Events that span multiple days will be represented by multiple CalendarEntry objects.
         * For e.g. an Event scheduled for June 6 to June 8, will be represented by 3 CalendarObjects, 1 on each
         * date with an instance.
         */
        private DateTime entryDate;
        private CalendarEventV2 event;

        private CalendarEventCourse calendarEventCourse;

        /** If this object represents the Nth instance of the Event / Calendar Event, then this value will be true */
        private boolean isSubsequent;

        /**
         * Constructor for the object that support the new Calendar API type
         * @param entryDate Date of the entry
         * @param event Event obtained from the Calendar API
         * @param isSubsequent If this object represents the Nth instance of the Event / Calendar Event, then
         *                     this value will be true
         */
        public CalendarEntry(DateTime entryDate, CalendarEventV2 event, boolean isSubsequent) {
            this.entryDate = entryDate;
            this.event = event;
            this.isSubsequent = isSubsequent;
        }

        /**
         * Constructor for the object representing Events from the Calendar Portal API
         * @param entryDate Date of the Calendar Entry
         * @param calendarEventCourse Event from the Calendar Portal API
         * @param isSubsequent If this object represents the Nth instance of the Event / Calendar Event, then
         *                     this value will be true
         */
        public CalendarEntry(DateTime entryDate, CalendarEventCourse calendarEventCourse, boolean isSubsequent) {
            this.entryDate = entryDate;
            this.calendarEventCourse = calendarEventCourse;
            this.isSubsequent = isSubsequent;
        }

        public DateTime getEntryDate() {
            return entryDate;
        }

        public CalendarEventV2 getCalendarEvent() {
            return event;
        }

        public CalendarEventCourse getCalendarEventCourse() {
            return calendarEventCourse;
        }

        /**
         * Get the source of this CalendarEntry object
         * @return The Source of the object
         */
        public CalendarItemType getCalendarItemType(){
            // The event field is checked first, so an entry with both fields set would report
            // CALENDAR_API.
            if (this.event != null){
                return CalendarItemType.CALENDAR_API;
            } else if (this.calendarEventCourse != null){
                return CalendarItemType.API;
            } else {
                return CalendarItemType.BOTH_NULL;
            }
        }

        /**
         * Source of the CalendarEntry object
         */
        public enum CalendarItemType {
            CALENDAR_API, API, BOTH_NULL
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Set up view
        View view = createThisViewAndBind(inflater, container, R.layout.fragment_calendar);

        // Each page the list asks for is fetched through getCalendarItems with the same page
        // number.
        initCalendarList((BaseActivity) getActivity(), listViewWithPagination, new ListViewWithPagination.DataInterface() {
            @Override
            public void requestItems(int page, ListViewWithPagination.DataResult dataResult) {
                super.requestItems(page, dataResult);
                getCalendarItems(page, dataResult);
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Passing true reloads the list every time the fragment starts, not only on first
        // creation.
        listViewWithPagination.requestItems(true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void refresh() {
        super.refresh();
        listViewWithPagination.requestItems(true);
    }

    public static void initCalendarList(BaseActivity baseActivity, ListViewWithPagination list, ListViewWithPagination.DataInterface dataInterface) {
        list.init(baseActivity, false, baseActivity.getString(R.string.no_events), null,
                baseActivity.getString(R.string.this_functionality_is_not_available),
                baseActivity.getString(R.string.failed_to_retrieve_events),
                baseActivity.getString(R.string.failed_to_retrieve_events),
                dataInterface);
    }

    @BindView(R.id.calendar_list_view)
    ListViewWithPagination listViewWithPagination;

    /**
     * Synchronized so that page requests arriving from several threads are checked and sent one at
     * a time.
     */
    private synchronized void getCalendarItems(int page, ListViewWithPagination.DataResult dataResult) {

        // With no calendar link configured the feature is shown as disabled and no request is
        // made.
        if (TextUtils.isNullOrEmpty(CalendarService.CalUtility.getLink())) {
            dataResult.featureDisabled();
            return;
        }

        // Requests up to 100 events per page, starting from the current UTC time.
        RetrofitSingleton.getAuth().create(CalendarService.class)
                .getMultipleEvents(new LocalDateTime(DateTimeZone.UTC), page, 100)
                .subscribe(data -> gotEvents(data, dataResult), throwable -> {
                    // An HTTP forbidden reply means the user cannot use calendars, so the disabled
                    // state is shown rather than an error.
                    if (RetrofitSingleton.isHttpForbidden(throwable)) {
                        dataResult.featureDisabled();
                    } else if (NoConnectivityExceptionWithCacheData.getCacheObjectFromError(String.class, throwable) != null) {
                        dataResult.failedToGetList();
                    } else {
                        dataResult.failedToGetList();
                    }

                });
    }

    /**
     * Called after most recent list of calendar items have been retrieved
     * @param data List of CalendarEvents that fall within the range defined in the request
     * @param dataResult Callback provided to the caller of the method, that receives the list items
     */
    private void gotEvents(Events data, ListViewWithPagination.DataResult dataResult) {
        dataResult.gotBaseListItems(convertEventsToListItems(data.getEntityArray()));
    }

    @Override
    public void updateWithBundle(Bundle bundle) {
        super.updateWithBundle(bundle);

        // The null check covers bundles delivered before the view is bound or after it is unbound.
        if (bundle.containsKey(UPDATE_CALENDAR_LIST) && listViewWithPagination != null) {
            listViewWithPagination.requestItems(true);
        }
    }

    @Override
    public void onFragmentViewPagerPause() {
        super.onFragmentViewPagerPause();
        // The dialog opens only when the user can access the calendar, sync is off, and the
        // one-week interval check passes.
        if (PersonManager.getPersonProfile() != null && PersonManager.getPersonProfile().isCanAccessCalendar()) {
            if (!CalendarSyncManager.isSyncEnabled(getActivity())) {
                if (PreferencesController.getInstance().isOneWeekSinceCalendarDialogWasShown()) {
                    Intent i = new Intent(getContext(), ActivityConfirmationDialogCalendar.class);
                    startActivity(i);
                }
            }
        }
    }

    /**
     * Orders entries by their entry date combined with the event's start time of day, so on any
     * date events sort by start time.
     */
    public static Comparator<CalendarEntry> sortCalendarEntriesByEntryDate = (entry, t1) -> {
        // Only the first entry's type is checked; if the second entry has both sources null,
        // getCalendarEventCourse returns null and the next lines throw.
        if (entry.getCalendarItemType() == CalendarEntry.CalendarItemType.BOTH_NULL){
            return 0;
        }
        DateTime eventDateTime = entry.getCalendarEvent() != null ? entry.getCalendarEvent().getFromDate() :
                entry.getCalendarEventCourse().getFromDate();
        DateTime eventDateTime2 = t1.getCalendarEvent() != null ? t1.getCalendarEvent().getFromDate() :
                t1.getCalendarEventCourse().getFromDate();
        // Example: an event from 6 June 14:00 to 8 June has an entry on 7 June that sorts as 7
        // June 14:00.
        DateTime eventWithTime1 = entry.getEntryDate().withTime(new DateTime(eventDateTime).toLocalTime());
        DateTime eventWithTime2 = t1.getEntryDate().withTime(new DateTime(eventDateTime2).toLocalTime());
        if (eventWithTime1.isBefore(eventWithTime2)) {
            return -1;
        } else if (eventWithTime2.isBefore(eventWithTime1)) {
            return 1;
        }

        return 0;
    };

    /**
     * Collections.sort is stable, so this second pass keeps the time order from the first pass
     * within each group and only moves subsequent entries ahead of first instances.
     */
    public static Comparator<CalendarEntry> sortCalendarEntriesBySubsequent = (entry, t1) -> {
        // On the same day, subsequent instances of ongoing Events come before first instances
        DateTime entryDateAtMidnight = entry.getEntryDate().withTime(0, 0, 0, 0);
        // Entries on different days compare as 0, so this comparator never reorders across days.
        DateTime t1DateAtMidNight = t1.getEntryDate().withTime(0, 0, 0, 0);

        if (entryDateAtMidnight.isEqual(t1DateAtMidNight)) { // Entries are on the same day
            if (entry.isSubsequent && !t1.isSubsequent) {
                return -1; // entry is a subsequent occurrence and t1 is the first instance, so entry comes first
            } else if (t1.isSubsequent && !entry.isSubsequent) {
                return 1; // t1 is a subsequent occurrence and entry is the first instance, so entry comes after
            }
            // else both entry and t1 will be either both subsequent (or both first occurrences)
            // and return 0 in this case.
        }
        return 0;
    };

    /**
     * Accepts a list of CalendarEvents that are obtained from the API, processes the events, sorts them
     * by date and time, and returns an array of BaseList Items that can be displayed in the List View
     * @param data List of CalendarEvents obtained from the API
     * @return An Array of BaseListItem items that can be displayed in the List view
     */
    private BaseListItem[] convertEventsToListItems(ArrayList<CalendarEventV2> data){
        // Holds the day offset of the previous entry, so a dated header is made only when the
        // offset grows.
        int previousDaysDifference = 0;
        BaseListItem[] listItems;
        DateTime todayTime = new DateTime(System.currentTimeMillis());
        // Header format for days after tomorrow; for example a Saturday falls under a header such
        // as "Sat 6 June 2020" in English.
        DateTimeFormatter fmt = DateTimeFormat.forPattern("EE d MMMM yyyy");


        ArrayList<BaseListItem> itemsList = new ArrayList<>();

        int daysDifferenceBetweenEventAndToday;

        // One entry per day covered by each event that has not ended before today
        ArrayList<CalendarEntry> localCalendar = new ArrayList<>();
        for (CalendarEventV2 calendarEvent : data) {
            // The range is widened to whole days, so an event from 6 June 22:00 to 8 June 01:00
            // yields entries for 6, 7 and 8 June.
            DateTime calendarEventFromLocal = new DateTime(calendarEvent.getFromDate()).withTime(0, 0, 0, 0);
            DateTime calendarEventToLocal = new DateTime(calendarEvent.getToDate()).withTime(23, 59, 59, 999);
            // Events that ended before today's midnight are skipped; events that end later today
            // are still listed.
            if(new DateTime(calendarEvent.getToDate()).isBefore(todayTime.withTimeAtStartOfDay())){
                continue;
            }

            DateTime counter = new DateTime(calendarEventFromLocal);
            while (!counter.isAfter(calendarEventToLocal)) {
                // Only the entry on the start day is a first instance; every later day is marked
                // as subsequent.
                if(counter.isAfter(new DateTime(calendarEvent.getFromDate()).withTime(23, 59, 59, 999))){
                    localCalendar.add(new CalendarEntry(counter, calendarEvent, true));
                } else {
                    localCalendar.add(new CalendarEntry(counter, calendarEvent, false));
                }
                counter = counter.plusDays(1);
            }
        }

        // Sort by starting time
        Collections.sort(localCalendar, sortCalendarEntriesByEntryDate);

        // Now sort by subsequent date (subsequent occurrences come before first occurrences on the same day)
        Collections.sort(localCalendar, sortCalendarEntriesBySubsequent);

        String headerText = "";
        String previousHeaderText = "";
        boolean displayTodayText = false;
        boolean displayTomorrowText = false;

        for (CalendarEntry entry : localCalendar) {
            // Offset in calendar days from today: 0 is today, 1 is tomorrow, more is a later date.
            daysDifferenceBetweenEventAndToday = Days.daysBetween(todayTime.toLocalDate(), entry.getEntryDate().toLocalDate()).getDays();

            if (daysDifferenceBetweenEventAndToday > 1 && daysDifferenceBetweenEventAndToday > previousDaysDifference){
                headerText = fmt.print(entry.getEntryDate().toLocalDate());
            } else if (!displayTodayText && daysDifferenceBetweenEventAndToday == 0 && getActivity() != null) {
                headerText = getActivity().getString(R.string.today);
                displayTodayText = true;
            } else if (!displayTomorrowText && daysDifferenceBetweenEventAndToday == 1 && getActivity() != null) {
                headerText = getActivity().getString(R.string.calendar_tomorrow_header);
                displayTomorrowText = true;
            }

            // A header is added only when its text differs from the last one, so each day gets a
            // single header above its entries.
            if (!headerText.equals(previousHeaderText)){
                itemsList.add(new ListItemHeader(headerText));
            }

            // Negative offsets come from multi-day events that began before today; their past days
            // get no list item.
            if (daysDifferenceBetweenEventAndToday >= 0) {
                ListItemCalendarICAL calItem = new ListItemCalendarICAL(entry);

                calItem.setClickListenerListItem(new BaseViewHolder.ViewClickListener() {
                    @Override
                    public void wasClicked(BaseViewHolder baseViewHolder, BaseViewHolder.ClickListenerType clickListenerType, View viewClicked) {
                        super.wasClicked(baseViewHolder, clickListenerType, viewClicked);
                        // Because of the && this returns only for a short click on another item
                        // type; any other click on such an item reaches the cast below and throws
                        // ClassCastException.
                        if (!(baseViewHolder.getBaseItem() instanceof ListItemCalendarICAL) && clickListenerType == BaseViewHolder.ClickListenerType.SHORT_CLICK) {
                            return;
                        }
                        ListItemCalendarICAL listItem = (ListItemCalendarICAL) baseViewHolder.getBaseItem();
                        // Course events open with their location id parsed as an Integer, so a
                        // non-numeric id throws NumberFormatException.
                        if (listItem.getCalendarEvent().getEventType().equalsIgnoreCase("Course")) {
                            ActivityDetailViewCalendar.openThis(getContext(),
                                    Integer.valueOf(listItem.getCalendarEvent().getLocationId()),
                                    listItem.getCalendarEvent(), listItem.getCalendarEntry().getEntryDate());
                        } else {
                            ActivityDetailViewCalendar.openThis(getContext(), listItem.getCalendarEvent(), listItem.getCalendarEntry().getEntryDate());
                        }

                        FragmentCalendar.this.getActivity().overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                    }
                });
                itemsList.add(calItem);
            }

            previousHeaderText = headerText;
            previousDaysDifference = daysDifferenceBetweenEventAndToday;
        }

        // The sized array lets toArray fill it directly instead of allocating a second one.
        listItems = new BaseListItem[itemsList.size()];
        listItems = itemsList.toArray(listItems);

        return listItems;
    }
}
