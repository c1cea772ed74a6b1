/*
 * Robolectric tests of the tasks screen, both as a tab of the main screen and as a course's own
 * screen. Tests edit or add tasks in the server data before logging in. waitForTabs then waits
 * until the tab titles match and every list has loaded. rows reads one tab's rows after show has
 * selected that tab. The class runs under a British English locale; one test switches to a US
 * locale and shifts the Joda-Time clock to test weeks that start on Sunday.
 */
package seltavan.app.mainui.tasks_tab;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.seltavan.R;

import org.joda.time.DateTimeConstants;
import org.joda.time.DateTimeUtils;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import seltavan.app.ServerTestBase;
import seltavan.app.common.ActivityWebView;
import seltavan.app.common.BaseListItem;
import seltavan.app.common.ListItemHeader;
import seltavan.app.common.ListItemTemporaryPaginationSpinner;
import seltavan.app.courses.ActivityCourseTasks;
import seltavan.app.mainui.ActivityMainUI;
import seltavan.app.mainui.ViewPagerMainUI;

/** Weeks start on Monday here, so the deadline groups do not hang on the runner's locale. */
@Config(qualifiers = "en-rGB")
public class FragmentTasksTest extends ServerTestBase {

    /** The tab titles of the tasks screen once they read as expected. */
    private static void waitForTabs(Activity activity, String... titles) {
        TabLayout tabs = activity.findViewById(R.id.task_tabs);
        // The titles and the load state are checked in the same poll, so a matching tab set whose
        // lists are still loading does not end the wait.
        waitFor(() -> {
            List<String> shown = new ArrayList<>();
            for (int i = 0; i < tabs.getTabCount(); i++) {
                shown.add(String.valueOf(tabs.getTabAt(i).getText()));
            }
            return shown.equals(Arrays.asList(titles)) && loaded(activity);
        });
    }

    /** Every list shown has had its first answer and is not fetching a further page. */
    private static boolean loaded(Activity activity) {
        ViewPager pager = activity.findViewById(R.id.task_viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // A page index of 0 means the list has had no answer yet.
            if (((TabList) pager.getChildAt(i)).getCurrentPageIndex() == 0) {
                return false;
            }
            for (BaseListItem item : ((TabList) pager.getChildAt(i)).getBaseRecycleView().getAdapter().getItems()) {
                // A spinner item means a further page is being fetched.
                if (item instanceof ListItemTemporaryPaginationSpinner) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The list of the tab with the title, shown as the user does by selecting its tab. */
    private static TabList show(Activity activity, String title) {
        TabLayout tabs = activity.findViewById(R.id.task_tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Tab titles are matched ignoring case, since the tabs show capitals while callers
            // pass mixed case. Pager pages below are matched by their exact title.
            if (String.valueOf(tabs.getTabAt(i).getText()).equalsIgnoreCase(title)) {
                tabs.getTabAt(i).select();
            }
        }
        // Idling the main looper lets the tab selection reach the pager before its pages are
        // searched.
        ShadowLooper.idleMainLooper();
        ViewPager pager = activity.findViewById(R.id.task_viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (((TabList) pager.getChildAt(i)).getTabTitle().equals(title)) {
                return (TabList) pager.getChildAt(i);
            }
        }
        // No page with that exact title means the test fails here.
        throw new AssertionError("no tab " + title);
    }

    /** The tab's rows: headers as "# text", tasks by title. */
    private static List<String> rows(Activity activity, String title) {
        List<String> rows = new ArrayList<>();
        for (BaseListItem item : show(activity, title).getBaseRecycleView().getAdapter().getItems()) {
            if (item instanceof ListItemHeader) {
                rows.add("# " + ((ListItemHeader) item).getText());
            } else if (item instanceof ListItemTask) {
                rows.add(((ListItemTask) item).getTask().getTitle());
            } else if (item instanceof ListItemFollowUpTask) {
                rows.add(((ListItemFollowUpTask) item).getFollowUpTask().getTitle());
            }
        }
        return rows;
    }

    /** Waits until the actual value equals the expected one; if it never does, fails showing both. */
    private static void assertEventually(Object expected, Supplier<Object> actual) {
        try {
            // The catch shows that waitFor throws AssertionError when its condition does not come
            // true in time. The assertEquals turns that into a failure that shows the expected and
            // actual values.
            waitFor(() -> expected.equals(actual.get()));
        } catch (AssertionError notInTime) {
            assertEquals(expected, actual.get());
        }
    }

    private JsonObject task(long id) {
        for (JsonElement e : server.data().getAsJsonArray("tasks")) {
            if (e.getAsJsonObject().get("TaskId").getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no task " + id);
    }

    private JsonObject addTask(long id, String title, String deadline) {
        // This copies task 9613, the one no-deadline task that the other tests show, and overrides
        // its id, title and deadline. Gson stores a null deadline as JSON null.
        JsonObject t = task(9613).deepCopy();
        t.addProperty("TaskId", id);
        t.addProperty("Title", title);
        t.addProperty("Deadline", deadline);
        // The copy goes straight into the server's array, so every later fetch serves it.
        server.data().getAsJsonArray("tasks").add(t);
        return t;
    }

    @Test
    public void annasTasksTabShowsFollowUpsAndDeadlinesGroupedByWeekAndNoDeadlineTasks() {
        // Monday of this week, plus one week and one day, is next week's Tuesday at noon local
        // time, written as an ISO instant. For example, on a Thursday that is five days ahead.
        String nextWeek = LocalDate.now().withDayOfWeek(DateTimeConstants.MONDAY).plusWeeks(1).plusDays(1)
                .toDateTime(new LocalTime(12, 0)).toDate().toInstant().toString();
        task(9611).addProperty("Deadline", nextWeek);
        // A deadline one minute from now is expected under This week.
        addTask(9699, "Due soon", Instant.now().plus(1, ChronoUnit.MINUTES).toString());
        ActivityMainUI main = logIn("anna", "anna123");
        waitForTabs(main, "FOLLOW-UP", "DEADLINE", "NO DEADLINE");
        assertEventually(Arrays.asList("Quiz: cell structure", "Lab report: osmosis"), () -> rows(main, "Follow-up"));
        assertEventually(Arrays.asList("# Overdue", "Module 1 quiz", "# This week", "Due soon", "# Next week", "Reflection log",
                "# Upcoming", "Final project"), () -> rows(main, "Deadline"));
        assertEventually(Arrays.asList("Introduce yourself"), () -> rows(main, "No deadline"));
    }

    /** The header that the task's row stands under. */
    private static String headerOf(List<String> rows, String title) {
        // header tracks the last header passed, so the result is the group the title falls under.
        // The result is null if the title is missing or comes before any header.
        String header = null;
        for (String row : rows) {
            if (row.startsWith("# ")) {
                header = row;
            } else if (row.equals(title)) {
                return header;
            }
        }
        return null;
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void whereWeeksStartOnSundayATaskDueOnTuesdayIsThisWeeksOnSunday() {
        // The app's clock is put back to the last Sunday, or left on today if it is one.
        DateTimeUtils.setCurrentMillisOffset(-(LocalDate.now().getDayOfWeek() % 7) * (long) DateTimeConstants.MILLIS_PER_DAY);
        try {
            // LocalDate.now reads the shifted clock, so plusDays(2) is the Tuesday after that
            // Sunday.
            addTask(9698, "Due on Tuesday", LocalDate.now().plusDays(2).toDateTime(new LocalTime(12, 0)).toDate().toInstant().toString());
            ActivityMainUI main = logIn("anna", "anna123");
            waitForTabs(main, "FOLLOW-UP", "DEADLINE", "NO DEADLINE");
            assertEventually("# This week", () -> headerOf(rows(main, "Deadline"), "Due on Tuesday"));
        } finally {
            // This restores the real clock even when the test fails, so later tests see the true
            // date.
            DateTimeUtils.setCurrentMillisSystem();
        }
    }

    @Test
    public void withoutFollowUpsOnlyTheDeadlineTabsShow() {
        ActivityMainUI main = logIn("bjorn", "bjorn123");
        // The second user has no follow-up tasks, so only two tabs are expected.
        waitForTabs(main, "DEADLINE", "NO DEADLINE");
    }

    @Test
    public void withNoTasksAtAllThePlaceholderShows() {
        // Both task arrays are replaced with empty ones before login. The screen should then show
        // the placeholder text and hide the container that holds the tabs.
        server.data().add("tasks", new JsonArray());
        server.data().add("followUpTasks", new JsonArray());
        ActivityMainUI main = logIn("anna", "anna123");
        TextView placeholder = main.findViewById(R.id.no_content_text);
        waitFor(() -> placeholder.getText().toString().equals(main.getString(R.string.you_currently_have_no_tasks)));
        waitFor(() -> main.findViewById(R.id.empty_tasks_placeholder).getVisibility() == View.VISIBLE);
        waitFor(() -> main.findViewById(R.id.tabs_container_with_content).getVisibility() == View.GONE);
    }

    @Test
    public void everyPageOfTasksIsFetched() {
        // The 45 added tasks have no deadline. With the existing no-deadline task they make 46
        // rows, a count reached only when every page of the list has been fetched.
        for (int i = 0; i < 45; i++) {
            addTask(9700 + i, "Extra " + i, null);
        }
        ActivityMainUI main = logIn("anna", "anna123");
        waitForTabs(main, "FOLLOW-UP", "DEADLINE", "NO DEADLINE");
        assertEventually(46, () -> rows(main, "No deadline").size());
    }

    @Test
    public void aCoursesTasksScreenShowsThatCoursesTasks() {
        ActivityMainUI main = logIn("anna", "anna123");
        // openThis only starts the course screen's intent, so the screen is built from the
        // captured intent.
        ActivityCourseTasks.openThis(main, 102);
        ActivityCourseTasks course = Robolectric.buildActivity(ActivityCourseTasks.class,
                waitForStarted(ActivityCourseTasks.class)).setup().get();
        waitForTabs(course, "DEADLINE", "NO DEADLINE");
        // withoutHeadersAfterFirst is applied here, so the check covers the order of the course's
        // deadline tasks without depending on which week groups appear after Overdue.
        assertEventually(Arrays.asList("# Overdue", "Module 1 quiz", "Reflection log", "Final project"),
                () -> withoutHeadersAfterFirst(rows(course, "Deadline")));
        assertEventually(Arrays.asList("Introduce yourself"), () -> rows(course, "No deadline"));
    }

    private static List<String> withoutHeadersAfterFirst(List<String> rows) {
        List<String> out = new ArrayList<>();
        for (String row : rows) {
            // Every non-header row is kept, and a header only when it would be the first row.
            if (!row.startsWith("#") || out.isEmpty()) {
                out.add(row);
            }
        }
        return out;
    }

    @Test
    public void aTaskOpensItsPageInTheWebView() {
        ActivityMainUI main = logIn("anna", "anna123");
        waitForTabs(main, "FOLLOW-UP", "DEADLINE", "NO DEADLINE");
        // Switching the main screen to the tasks tab lets its list lay out, so view holders exist
        // for the click.
        main.getViewPagerMainUI().setTabManually(ViewPagerMainUI.TabKey.TASKS);
        assertEventually(Arrays.asList("Introduce yourself"), () -> rows(main, "No deadline"));
        TabList noDeadline = show(main, "No deadline");
        // Position 0 is the single no-deadline task, 9613, and its page address is what the web
        // view receives.
        noDeadline.getBaseRecycleView().findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent web = waitForStarted(ActivityWebView.class);
        assertEquals(server.baseUrl() + "/Course/Task.aspx?TaskId=9613", web.getStringExtra("key_url_web_view"));
    }
}
