/*
 * Shows a course's upcoming calendar events as a paginated list grouped under date headers.
 * onCreate reads the course id and name from the intent and gives
 * FragmentCalendar.initCalendarList a callback that forwards each page request to getCourseEvents.
 * getCourseEvents fetches a time window of events from CourseService, and gotCalendarEvents
 * expands each event into one entry per day it covers, sorts the entries and inserts header items
 * before passing the array to the DataResult. When a request fails, cached data carried by the
 * error is shown only if the list is still empty. openThis starts the screen with a course id and
 * name, and the back paths play a right-slide transition.
 */
package seltavan.app.courses;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import butterknife.BindView;

import com.seltavan.R;

import seltavan.app.common.Action;
import seltavan.app.common.BaseActivity;
import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseViewHolder;
import seltavan.app.common.ListItemHeader;
import seltavan.app.common.ListViewWithPagination;
import seltavan.app.common.Toolbar;
import seltavan.app.mainui.ActivityDetailViewCalendar;
import seltavan.app.mainui.FragmentCalendar;
import seltavan.app.model.jsonclasses.CalendarEventCourse;
import seltavan.app.model.jsonclasses.ListOfCalendarEvent;
import seltavan.app.model.retrofit.NoConnectivityExceptionWithCacheData;
import seltavan.app.model.retrofit.RetrofitSingleton;
import seltavan.app.model.services.CourseService;

import java.util.ArrayList;
import java.util.Collections;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ActivityCourseEvents extends BaseActivity
{
    /**
     * Bundle key that openThis writes the course name under and onCreate reads it back from.
     */
    private static final String KEY_COURSE_NAME = "key_course_name";

    @BindView(R.id.toolbar_on_list)
    Toolbar             toolbar;

    @BindView(R.id.list_pagination_view)
    ListViewWithPagination listViewWithPagination;

    /**
     * Length of the request window in days; 3650 days is roughly ten years ahead of now.
     */
    private final int SHOW_EVENTS_FOR_THIS_MANY_DAYS = 3650;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_with_title_and_back);

        toolbar.setTitleText(getString(R.string.events_title));

        // The toolbar's back button goes through onBackPressed so it gets the same exit animation
        // as the system back key.
        toolbar.listenForBackButtonPressed(new Action<Boolean>() {
            @Override
            public void invoke(Boolean aBoolean) {
            super.invoke(aBoolean);
            ActivityCourseEvents.this.onBackPressed();
            }
        });

        // Bundle.getInt returns 0 when the key is absent, so a missing id becomes course 0 rather
        // than an error.
        final int courseId =getIntent().getExtras().getInt("key_course_id");
        final String courseName = getIntent().getExtras().getString(KEY_COURSE_NAME);
        // The id and name are captured once here and reused for every page the list asks for.
        FragmentCalendar.initCalendarList(this, listViewWithPagination, new ListViewWithPagination.DataInterface()
        {
            @Override
            public void requestItems(int pageIndex, ListViewWithPagination.DataResult dataResult)
            {
                super.requestItems(pageIndex, dataResult);
                getCourseEvents(courseId, courseName, pageIndex, dataResult);
            }
        });
    }
    @Override
    protected void onStart()
    {
        super.onStart();
        // This runs in onStart rather than onCreate, so the list asks for items again each time
        // the activity comes back into view.
        listViewWithPagination.requestItems(true);
    }

    private void getCourseEvents(final int courseId, final String courseName, int pageIndex,
                                 final ListViewWithPagination.DataResult dataResult)
    {
        Log.d("utcc", LocalDateTime.now(DateTimeZone.UTC).toString());
        // The window starts at the current UTC instant and ends 3650 days after the current time
        // in the device zone; page index and page size come from the list itself.
        RetrofitSingleton.getAuth().create(CourseService.class)
                .getCourseCalendarEvents(courseId, pageIndex,
                        listViewWithPagination.getPageSize(), DateTime.now(DateTimeZone.UTC),
                        DateTime.now().plusDays(SHOW_EVENTS_FOR_THIS_MANY_DAYS))
                .subscribe(
                        response -> gotCalendarEvents(response, courseName, dataResult), throwable ->
                        {
                            // Null unless the error carries a cached copy of the list response.
                            ListOfCalendarEvent cachedData =
                                NoConnectivityExceptionWithCacheData.
                                        getCacheObjectFromError(ListOfCalendarEvent.class, throwable);

                            // Counts only real rows, so placeholders and feedback text do not
                            // count as shown data.
                            int countItemsInAdapter =
                                    listViewWithPagination.getBaseRecycleView().getAdapter()
                                            .getItemCountExcludingTemporaryItemsAndText();

                            // Cache is applied only to an empty list; if rows are already shown
                            // they are kept and the error hidden; only an empty list with no cache
                            // shows the error state.
                            if (cachedData != null && countItemsInAdapter == 0 )
                            {
                                gotCalendarEvents(cachedData, courseName, dataResult);
                                listViewWithPagination.showErrorFeedback(false);
                            }
                            else if(countItemsInAdapter > 0)
                            {
                                listViewWithPagination.showErrorFeedback(false);
                            }
                            else
                            {
                                listViewWithPagination.showErrorFeedback(true);
                            }

                        });
    }

    private void gotCalendarEvents(ListOfCalendarEvent calendarEvents, String courseName,
                                   ListViewWithPagination.DataResult dataResult)
    {
        // Today is taken in the device's default time zone and drives both the skip check and the
        // day differences below.
        DateTime today = new DateTime(System.currentTimeMillis());
        DateTimeFormatter fmt = DateTimeFormat.forPattern("EE d MMMM yyyy");
        int lastEntryDateDiff = 0;
        ArrayList<BaseListItem> listOfEvents = new ArrayList<>();
        ArrayList<FragmentCalendar.CalendarEntry> listOfCalendarEntries = new ArrayList<>();

        //Need to convert the CalendarEvent to CalendarEntries for every day if certain events
        for (CalendarEventCourse calendarEvent : calendarEvents.getEntityArray())
        {
            //Get rid of time, so that the grouping of headers in list is not messed up By certain times
            //Like showing yesterday twice.
            DateTime fromDate = new DateTime(calendarEvent.getFromDate()).withTime(0,0,0,0);
            // Start is moved to midnight and end to the last millisecond of its day, so the day
            // loop covers whole days: an event from Monday 14:00 to Wednesday 10:00 yields Monday,
            // Tuesday and Wednesday.
            DateTime toDate = new DateTime(calendarEvent.getToDate()).withTime(23,59,59,999);

            //Skip events that ended before today
            if(new DateTime(calendarEvent.getToDate()).isBefore(today.withTimeAtStartOfDay()))
            {
                continue;
            }

            // Day cursor, starting at midnight of the event's first day.
            DateTime currentDay = new DateTime(fromDate);

            //Go forward one day at a time until the end date of the event and add an entry for each day.
            while (!currentDay.isAfter(toDate) && calendarEvent.getToDate().isAfterNow())
            {
                //Days after the first day of the event are added as subsequent entries
                if(currentDay.isAfter(new DateTime(calendarEvent.getFromDate()).withTime(23,59,59,999)))
                {
                    // A day after the end of the first day is flagged as a continuation; in the
                    // Monday to Wednesday example Tuesday and Wednesday get true and Monday gets
                    // false.
                    listOfCalendarEntries.add(new FragmentCalendar.CalendarEntry(
                            currentDay,
                            calendarEvent,
                            true));
                }
                else
                {
                    listOfCalendarEntries.add(new FragmentCalendar.CalendarEntry(
                            currentDay,
                            calendarEvent,
                            false));
                }

                // The loop also requires the event to end after now, so an event that ended
                // earlier today adds no entries.
                currentDay = currentDay.plusDays(1);
            }

        }

        // Sort the collection of all the events
        Collections.sort(listOfCalendarEntries, FragmentCalendar.sortCalendarEntriesByEntryDate);

        // Sort the collection of all the days between 2 days depending on time from event should be displayed first.
        Collections.sort(listOfCalendarEntries, FragmentCalendar.sortCalendarEntriesBySubsequent);

        //Got items, now go through all the elements and display them
        //Insert headers if needed.
        String currentHeader = "", lastHeader = "";

        //Make sure that today and tomorrow get their own headers when list is coming from
        //different dates.
        boolean hasHeaderBeenSetForToday = false, hasHeaderBeenSetForTomorrow = false;

        // Entries are visited in the order the two sorts above leave them; because
        // Collections.sort is stable, the date order from the first sort survives only among
        // entries the second comparator treats as equal.
        for (FragmentCalendar.CalendarEntry calendarEntry : listOfCalendarEntries)
        {
            //Get how many Days from today the CalendarEvent is
            int entryDateDiff = Days.daysBetween(
                    today.toLocalDate(),
                    calendarEntry.getEntryDate().toLocalDate())
                    .getDays();

            //If date of entry is more than 1 day check how many days
            if(entryDateDiff > lastEntryDateDiff && entryDateDiff > 1)
            {
                // Any day more than one day ahead whose offset is greater than the previous
                // entry's gets a formatted date header, for example abbreviated weekday, day, full
                // month and year in the default locale.
                currentHeader = fmt.print(calendarEntry.getEntryDate().toLocalDate());
            }
            else if(!hasHeaderBeenSetForToday && entryDateDiff == 0 && getActivity() != null)
            {
                // Today and tomorrow headers are set at most once each; entries dated before
                // today, which occur for events that started earlier and are still running, match
                // no branch and keep the previous header.
                currentHeader = getActivity().getString(R.string.today);
                hasHeaderBeenSetForToday =true;
            }
            else if(!hasHeaderBeenSetForTomorrow && entryDateDiff == 1 && getActivity() != null)
            {
                currentHeader = getActivity().getString(R.string.calendar_tomorrow_header);
                hasHeaderBeenSetForTomorrow = true;
            }

            //Add a header if a new one was set
            if(!currentHeader.equals(lastHeader))
            {
                // A header item is added only when the text differs from the one before, so
                // several entries on the same day share one header; with day offsets 0, 0, 1, 3, 3
                // the headers are today, tomorrow and one date.
                listOfEvents.add(new ListItemHeader(currentHeader));
            }


            //Add all items that is after today or later within its day
            if(entryDateDiff >= 0)
            {
                //Add the actual element
                ListItemCourseCalendarEvent listItemCourseCalendarEvent =
                        new ListItemCourseCalendarEvent(calendarEntry, courseName);

                //Add eventclick listener for every item
                listItemCourseCalendarEvent.setClickListenerListItem(new BaseViewHolder.ViewClickListener()
                {
                    @Override
                    public void wasClicked(BaseViewHolder viewHolder, BaseViewHolder.ClickListenerType clickedType, View view)
                    {
                        super.wasClicked(viewHolder, clickedType, view);

                        ListItemCourseCalendarEvent listItemCalendarEvent =
                                (ListItemCourseCalendarEvent) viewHolder.getBaseItem();

                        // The course id comes from the clicked view's activity extras, -1 if
                        // absent, or null if the context is not a BaseActivity; the entry's own
                        // date is passed, so each day of a multi-day event opens on that day.
                        ActivityDetailViewCalendar.openThis(ActivityCourseEvents.this,
                            view.getContext() instanceof BaseActivity ?
                                ((BaseActivity) view.getContext())
                                    .getIntent().getExtras().getInt("key_course_visit_course_id", -1)
                                : null,
                                listItemCalendarEvent.getCalendarEventCourse(),
                                listItemCalendarEvent.getCalendarEntry().getEntryDate());

                        // Entering the detail screen slides in from the left, the reverse of the
                        // back animation.
                        getActivity().overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                    }
                });

                // Only entries dated today or later become rows.
                listOfEvents.add(listItemCourseCalendarEvent);
            }

            //Save this entry header, so if next date is new it will make a new header
            lastEntryDateDiff = entryDateDiff;
            // Both values are kept so the next entry can tell whether it starts a new day group.
            lastHeader = currentHeader;
        }

        // The whole page is delivered in one call; it may be empty when every event has already
        // ended.
        dataResult.gotBaseListItems(listOfEvents.toArray(new BaseListItem[listOfEvents.size()]));
    }

    /**
     * Builds the launch bundle from the course id and adds the name under KEY_COURSE_NAME, which
     * onCreate reads back.
     */
    public static void openThis(Context context, Integer courseId, String courseName)
    {
        Bundle data = BaseActivity.initializeBundleForActivity(courseId);
        data.putString(KEY_COURSE_NAME, courseName);
        BaseActivity.startActivityWithBundle(context, ActivityCourseEvents.class,  data);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // The transition is set after super.onBackPressed so it applies to the closing activity.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }
}
