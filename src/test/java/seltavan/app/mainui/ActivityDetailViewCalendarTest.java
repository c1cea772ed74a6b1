/*
 * Tests the calendar entry detail screen. The helper logs the teacher login in, waits for the
 * calendar list to load, switches to the calendar tab, clicks a row and builds the detail screen
 * from the intent that click started, then waits until its content is visible. Row 1 is a course
 * event with attachments and attendance; row 3 is a personal event without them. Links are checked
 * through the URL extra of the web view intent that each click starts.
 */
package seltavan.app.mainui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seltavan.R;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import seltavan.app.ServerTestBase;
import seltavan.app.common.ActivityWebView;
import seltavan.app.common.BaseRecycleViewAdapter;
import seltavan.app.common.ListItemTemporaryPaginationSpinner;
import seltavan.app.common.ListViewWithPagination;

public class ActivityDetailViewCalendarTest extends ServerTestBase {

    /** Logs anna in, clicks the calendar row at the position and opens the details it asks for. */
    private ActivityDetailViewCalendar openRow(int position) {
        ActivityMainUI main = logIn("anna", "anna123");
        ListViewWithPagination list = main.findViewById(R.id.calendar_list_view);
        BaseRecycleViewAdapter adapter = list.getBaseRecycleView().getAdapter();
        // More than two items and a first item that is not a spinner mean the first page has
        // arrived, rather than only the loading spinner.
        waitFor(() -> adapter.getItemCount() > 2 && !(adapter.getItems()[0] instanceof ListItemTemporaryPaginationSpinner));
        main.getViewPagerMainUI().setTabManually(ViewPagerMainUI.TabKey.CALENDAR);
        // Runs the main looper's pending work after the tab switch, so the row views exist before
        // the click.
        ShadowLooper.idleMainLooper();
        // Positions count the adapter's items, so position 1 is the second item.
        list.getBaseRecycleView().findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent intent = waitForStarted(ActivityDetailViewCalendar.class);
        ActivityDetailViewCalendar details = Robolectric.buildActivity(ActivityDetailViewCalendar.class, intent).setup().get();
        View content = details.findViewById(R.id.list_view_with_pagination);
        waitFor(() -> content.getVisibility() == View.VISIBLE);
        return details;
    }

    /** The texts of the visible text views under the view. */
    private static List<String> texts(View view) {
        // Unlike the course tests' helper, this keeps empty texts and skips any hidden subtree.
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static String webUrl(Intent intent) {
        return intent.getStringExtra("key_url_web_view");
    }

    @Test
    public void aCourseEventShowsItsDetailsAndAttachments() {
        ActivityDetailViewCalendar details = openRow(1);
        List<String> texts = texts(details.findViewById(R.id.list_view_with_pagination));
        // The screen title is the event's title.
        assertEquals("Biology lesson: cells", details.getTitle().toString());
        assertTrue(texts.contains("Biology 9A"));
        assertTrue(texts.contains("Bring your textbook."));
        assertTrue(texts.contains("Week 12 materials"));
        assertTrue(texts.contains("Cells unit"));
        assertTrue(texts.contains("Lab room 2"));
        // A course event offers the attendance button.
        assertEquals(View.VISIBLE, details.findViewById(R.id.calendar_check_attendance).getVisibility());
    }

    @Test
    public void aFolderResourceOfAnEventOpensItsPageInTheWebView() {
        ActivityDetailViewCalendar details = openRow(1);
        View row = viewWithText(details.findViewById(R.id.attached_resources_list), "Week 12 materials");
        // Climbs from the text view to the nearest ancestor with a click listener, which is the
        // clickable row.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        // A folder resource opens its folder page on the server, with the element id in the query.
        assertEquals(server.baseUrl() + "/Course/Folder.aspx?ElementId=3001", webUrl(waitForStarted(ActivityWebView.class)));
    }

    /** The text view under the view that shows the text. */
    private static View viewWithText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // The loop runs only for view groups, so a leaf that does not match returns null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void attendanceOpensTheAttendancePage() {
        ActivityDetailViewCalendar details = openRow(1);
        details.findViewById(R.id.calendar_check_attendance).performClick();
        assertEquals(server.baseUrl() + "/Course/Attendance.aspx?EventId=9501", webUrl(waitForStarted(ActivityWebView.class)));
    }

    @Test
    public void goToWebOpensTheCalendarDayOfTheEntry() {
        ActivityDetailViewCalendar details = openRow(1);
        details.findViewById(R.id.calendar_go_to_web).performClick();
        // The date in the URL is the day after today, so row 1 must be an entry dated tomorrow.
        assertEquals(server.baseUrl() + "/Calendar/Schedule.aspx?View=Day&Date=" + LocalDate.now().plusDays(1),
                webUrl(waitForStarted(ActivityWebView.class)));
    }

    @Test
    public void aPersonalEventShowsItsTypeAndNoAttachmentsOrAttendance() {
        ActivityDetailViewCalendar details = openRow(3);
        List<String> texts = texts(details.findViewById(R.id.list_view_with_pagination));
        assertEquals("Parent meeting", details.getTitle().toString());
        assertTrue(texts.contains("Type"));
        assertTrue(texts.contains("Personal"));
        // A personal event hides attendance and both attachment lists.
        assertEquals(View.GONE, details.findViewById(R.id.calendar_check_attendance).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.attached_resources_list).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.attached_bookings_list).getVisibility());
    }
}
