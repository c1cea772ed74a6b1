/*
 * Robolectric tests of the calendar tab on the main screen, fed by the events and profiles in the
 * test server's JSON data. rows flattens the tab's adapter into strings, so a whole list is
 * compared in one assertion. day builds the header expected for a date some days ahead. Most tests
 * change server data before logIn so the first load sees it; the forbidden case changes it after
 * login and forces a refresh.
 */
package seltavan.app.mainui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.seltavan.R;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import seltavan.app.ServerTestBase;
import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseRecycleViewAdapter;
import seltavan.app.common.ListItemHeader;
import seltavan.app.common.ListItemListInformation;
import seltavan.app.common.ListItemTemporaryPaginationSpinner;
import seltavan.app.common.ListViewWithPagination;

public class FragmentCalendarTest extends ServerTestBase {

    /** The calendar tab's rows: headers as "# text", events as their ids, information rows as "i text". */
    private static List<String> rows(ActivityMainUI main) {
        ListViewWithPagination list = main.findViewById(R.id.calendar_list_view);
        BaseRecycleViewAdapter adapter = list.getBaseRecycleView().getAdapter();
        // An adapter whose first item is the pagination spinner is still loading, so the list is
        // read only once something else comes first.
        waitFor(() -> adapter.getItemCount() > 0 && !(adapter.getItems()[0] instanceof ListItemTemporaryPaginationSpinner));
        List<String> rows = new ArrayList<>();
        for (BaseListItem item : adapter.getItems()) {
            if (item instanceof ListItemHeader) {
                rows.add("# " + ((ListItemHeader) item).getText());
            } else if (item instanceof ListItemCalendarICAL) {
                rows.add(String.valueOf(((ListItemCalendarICAL) item).getCalendarEvent().getEventId()));
            } else if (item instanceof ListItemListInformation) {
                rows.add("i " + ((ListItemListInformation) item).getText());
            }
        }
        return rows;
    }

    private static String day(int daysFromToday) {
        // The header is the weekday, day, month name and year of today plus the offset; for
        // example, day(2) is the day after tomorrow. The tests expect Today and Tomorrow in place
        // of this format for the nearest two days.
        return "# " + DateTimeFormat.forPattern("EE d MMMM yyyy").print(LocalDate.now().plusDays(daysFromToday));
    }

    private JsonObject item(String collection, String idField, long id) {
        // This returns the live object inside the server data, so edits to it change what the
        // server answers. A missing id fails the test.
        for (com.google.gson.JsonElement e : server.data().getAsJsonArray(collection)) {
            if (e.getAsJsonObject().get(idField).getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no " + id);
    }

    @Test
    public void annasEventsShowUnderDayHeadersOneEntryPerDayAnEventCovers() {
        ActivityMainUI main = logIn("anna", "anna123");
        // Event 9506 appears under two day headers, one row for each day it covers.
        assertEquals(Arrays.asList("# Tomorrow", "9501", day(2), "9505", day(3), "9502", day(7), "9504",
                day(10), "9506", day(11), "9506"), rows(main));
    }

    @Test
    public void anEventLaterTodayComesUnderToday() {
        JsonObject event = item("events", "EventId", 9505);
        // Moving this event to start a minute from now puts it under Today, ahead of every other
        // row.
        event.addProperty("FromDate", Instant.now().plus(1, ChronoUnit.MINUTES).toString());
        event.addProperty("ToDate", Instant.now().plus(2, ChronoUnit.MINUTES).toString());
        ActivityMainUI main = logIn("anna", "anna123");
        assertEquals(Arrays.asList("# Today", "9505", "# Tomorrow", "9501"), rows(main).subList(0, 4));
    }

    @Test
    public void withoutTheProfilesICalLinkTheCalendarIsDisabled() {
        // The link is set to JSON null before login, so the tab shows only the single
        // not-available information row.
        item("profiles", "PersonId", 1001).add("iCalFavoriteOnlyUrl", com.google.gson.JsonNull.INSTANCE);
        ActivityMainUI main = logIn("anna", "anna123");
        assertEquals(Arrays.asList("i " + main.getString(R.string.this_functionality_is_not_available)), rows(main));
    }

    @Test
    public void aForbiddenAnswerDisablesTheCalendar() {
        ActivityMainUI main = logIn("anna", "anna123");
        // The flag is changed after login, so only the refresh on the next line sees it. The list
        // then becomes the single information row.
        item("profiles", "PersonId", 1001).addProperty("CanAccessCalendar", false);
        main.getViewPagerMainUI().getTabByName(ViewPagerMainUI.TabKey.CALENDAR).getBaseFragment().refresh();
        waitFor(() -> rows(main).equals(Arrays.asList("i " + main.getString(R.string.this_functionality_is_not_available))));
    }

    @Test
    public void clickingAnEventOpensItsDetailsForThatDay() {
        ActivityMainUI main = logIn("anna", "anna123");
        rows(main);
        // Rows are read first so the list has loaded. The tab is then shown and the looper idled
        // so the RecyclerView lays out its view holders.
        main.getViewPagerMainUI().setTabManually(ViewPagerMainUI.TabKey.CALENDAR);
        ShadowLooper.idleMainLooper();
        ListViewWithPagination list = main.findViewById(R.id.calendar_list_view);
        // Position 1 is event 9501, directly under the Tomorrow header at position 0.
        RecyclerView.ViewHolder row = list.getBaseRecycleView().findViewHolderForAdapterPosition(1);
        row.itemView.performClick();
        Intent details = waitForStarted(ActivityDetailViewCalendar.class);
        assertEquals(9501, ((seltavan.app.model.jsonclasses.CalendarEventV2) details.getSerializableExtra("key_data")).getEventId());
        // The detail screen gets the day the clicked row stands for as well as the event, here
        // tomorrow.
        assertEquals(LocalDate.now().plusDays(1),
                ((org.joda.time.DateTime) details.getSerializableExtra("key_data_open_date")).toLocalDate());
    }
}
