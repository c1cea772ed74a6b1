/*
 * Drives the course screens against the test server: each test logs a user in, then either reaches
 * the Courses tab or opens course 101 through the CourseTestSupport helpers, and builds each
 * feature screen from the intent the course page started. Results are read from the adapters'
 * items, counted by type, and from the texts the laid-out screen shows. Because data arrives
 * asynchronously, most checks first wait on a condition through waitFor and assert only after it
 * holds. A few tests change the server's JSON data before or during a run to steer what the
 * screens receive.
 */
package seltavan.app.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.seltavan.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import seltavan.app.common.ListItemTemporaryPaginationSpinner;
import seltavan.app.common.ListViewWithPagination;
import seltavan.app.mainui.ActivityMainUI;

public class ActivityCourseTest extends CourseTestSupport {

    @Test
    public void theCoursesTabListsTheUsersCourses() {
        ActivityMainUI main = logIn("anna", "anna123");
        RecyclerView view = ((ListViewWithPagination) main.findViewById(R.id.pagination_view)).getBaseRecycleView();
        // Waits for both titles before counting, so the count of exactly two course rows is not
        // taken while the first page is still loading.
        waitFor(() -> texts(main).containsAll(List.of("Biology 9A", "Teaching with Digital Tools")));
        assertEquals(2, countOf(view, ListItemCourse.class));
        List<String> texts = texts(main);
        assertTrue(texts.toString(), texts.contains("Biology 9A"));
        assertTrue(texts.toString(), texts.contains("Teaching with Digital Tools"));
    }

    @Test
    public void aUserWithoutCoursesSeesTheFeatureAsNotAvailable() {
        // Turns off course access for the profile with PersonId 1001 before logging in, so the
        // profile loaded at login already carries the flag.
        for (com.google.gson.JsonElement p : server.data().getAsJsonArray("profiles")) {
            if (p.getAsJsonObject().get("PersonId").getAsLong() == 1001) {
                p.getAsJsonObject().addProperty("CanAccessCourses", false);
            }
        }
        ActivityMainUI main = logIn("anna", "anna123");
        // A user whose profile denies course access gets the not-available text in place of the
        // course list.
        waitFor(() -> texts(main).contains(main.getString(R.string.this_functionality_is_not_available)));
    }

    @Test
    public void aCourseOpensWithItsFeaturesAndBulletins() {
        ActivityCourse course = openCourse("anna", "anna123", 101);
        RecyclerView view = course.findViewById(R.id.course_information_list_view);
        // Both counts must hold at once, three bulletins and eight features, before the separate
        // asserts below run.
        waitFor(() -> countOf(view, ListItemCourseBulletin.class) == 3 && countOf(view, ListItemCourseFeature.class) == 8);
        assertEquals(8, countOf(view, ListItemCourseFeature.class));
        // The teacher sees all three bulletins of the course, the scheduled one too.
        assertEquals(3, countOf(view, ListItemCourseBulletin.class));
        List<String> texts = texts(course);
        assertTrue(texts.toString(), texts.contains("Biology"));
        // Feature rows are matched by their shown titles, four of the eight features.
        assertTrue(texts.toString(), texts.containsAll(List.of("Bulletins", "Events", "Latest changes", "Participants")));
        assertTrue(texts.toString(), texts.contains("The lab report deadline is moved to Friday."));
    }

    @Test
    public void aStudentSeesOnlyTheBulletinsActiveNow() {
        ActivityCourse course = openCourse("bjorn", "bjorn123", 101);
        RecyclerView view = course.findViewById(R.id.course_information_list_view);
        // The student login gets two of the three bulletins the teacher sees for the same course.
        waitFor(() -> countOf(view, ListItemCourseBulletin.class) == 2);
        assertEquals(2, countOf(view, ListItemCourseBulletin.class));
    }

    @Test
    public void theEventsFeatureShowsTheCoursesEvents() {
        ActivityCourse course = openCourse("anna", "anna123", 101);
        // openFeature clicks the feature row and returns the intent it started, and the test
        // builds that screen itself from the intent.
        ActivityCourseEvents events = Robolectric.buildActivity(ActivityCourseEvents.class,
                openFeature(course, "Course.Events", ActivityCourseEvents.class)).setup().get();
        waitFor(() -> texts(events).contains("Lab: osmosis"));
        waitFor(() -> texts(events).contains("Biology lesson: cells"));
        // The webinar entry must stay off this course's event list.
        assertTrue(!texts(events).contains("Webinar: digital tools"));
    }

    /** Asks for the next page, as the retry of the error bar does, until the list holds that many spinners. */
    private static void askForTheNextPageUntilSpinners(ListViewWithPagination list, int spinners) {
        // Each time the condition is checked and the spinner count differs, it requests one more
        // page with requestItems(false). With two spinners wanted and each failed page leaving
        // one, this takes two failed requests.
        waitFor(() -> {
            if (countOf(list.getBaseRecycleView(), ListItemTemporaryPaginationSpinner.class) == spinners) {
                return true;
            }
            list.requestItems(false);
            return false;
        });
    }

    @Test
    public void aFurtherPageOfEventsAskedForAgainAfterTwoFailuresLeavesTheListWhole() {
        ActivityCourse course = openCourse("anna", "anna123", 101);
        ActivityCourseEvents events = Robolectric.buildActivity(ActivityCourseEvents.class,
                openFeature(course, "Course.Events", ActivityCourseEvents.class)).setup().get();
        waitFor(() -> texts(events).contains("Lab: osmosis"));
        ListViewWithPagination list = events.findViewById(R.id.list_pagination_view);
        // An event without dates, which the server fails on, while the next page is asked for:
        // each failed page leaves its spinner.
        JsonObject undated = new JsonObject();
        undated.addProperty("EventId", 9599);
        undated.addProperty("EventType", "Course");
        undated.addProperty("LocationId", 101);
        // The event is added while holding the lock of the server's data object, and it is removed
        // the same way below.
        synchronized (server.data()) {
            server.data().getAsJsonArray("events").add(undated);
        }
        // Two spinners mean two failed page requests in a row.
        askForTheNextPageUntilSpinners(list, 2);
        synchronized (server.data()) {
            // Removing the undated event lets the next request succeed, so asking again must clear
            // both spinners.
            server.data().getAsJsonArray("events").remove(undated);
        }
        askForTheNextPageUntilSpinners(list, 0);
        RecyclerView view = list.getBaseRecycleView();
        // Waits for the first event and for item animations to end, so the child count below is
        // not read mid-animation.
        waitFor(() -> texts(events).contains("Lab: osmosis") && !view.isAnimating());
        // After the retried page, the recycler must hold as many child views as its adapter has
        // items, with none missing and none left over from the spinners.
        assertEquals(view.getAdapter().getItemCount(), view.getChildCount());
    }

    @Test
    public void theLatestChangesFeatureShowsTheCoursesStream() {
        ActivityCourse course = openCourse("anna", "anna123", 101);
        ActivityCourseLatestChanges changes = Robolectric.buildActivity(ActivityCourseLatestChanges.class,
                openFeature(course, "Course.LatestChanges", ActivityCourseLatestChanges.class)).setup().get();
        // The stream must show the assignment entry and not the file entry.
        waitFor(() -> texts(changes).contains("New assignment: Lab report: osmosis"));
        assertTrue(!texts(changes).contains("New file: Module 1 slides"));
    }

    @Test
    public void theParticipantsAreGroupedByRoleAndSortedByName() {
        ActivityCourse course = openCourse("anna", "anna123", 101);
        ActivityCourseParticipants participants = Robolectric.buildActivity(ActivityCourseParticipants.class,
                openFeature(course, "Course.Participants", ActivityCourseParticipants.class)).setup().get();
        waitFor(() -> texts(participants).containsAll(List.of("Student", "Bjorn Berg", "Carla Diaz", "Teacher", "Anna Lind")));
        List<String> texts = texts(participants);
        int student = texts.indexOf("Student"), bjorn = texts.indexOf("Bjorn Berg"), carla = texts.indexOf("Carla Diaz");
        int teacher = texts.indexOf("Teacher"), anna = texts.indexOf("Anna Lind");
        // The indexes must rise strictly: the Student heading, then its two names alphabetically,
        // then the Teacher heading and its name. A missing text gives -1, which fails the first
        // comparison.
        assertTrue(texts.toString(), student >= 0 && student < bjorn && bjorn < carla && carla < teacher && teacher < anna);
    }

    @Test
    public void theResourcesFeatureShowsTheRootAndAFolderOpensItsOwn() {
        ActivityCourse course = openCourse("anna", "anna123", 101);
        ActivityCourseResources resources = Robolectric.buildActivity(ActivityCourseResources.class,
                openFeature(course, "Course.Resources", ActivityCourseResources.class)).setup().get();
        waitFor(() -> texts(resources).contains("Week 12 materials"));
        waitFor(() -> texts(resources).contains("Lab report: osmosis"));
        // The root list shows the folder and a top-level resource, not what lies inside the
        // folder.
        assertTrue(!texts(resources).contains("Cell diagram"));
        // Clicking the folder row starts another resources screen for that folder, which is built
        // from the intent below.
        clickRow(resources.findViewById(R.id.base_recycle_view), item -> item instanceof ListItemCourseResource
                && "Week 12 materials".equals(((ListItemCourseResource) item).getCourseResource().getTitle()));
        Intent folder = waitForStarted(ActivityCourseResources.class);
        ActivityCourseResources inFolder = Robolectric.buildActivity(ActivityCourseResources.class, folder).setup().get();
        waitFor(() -> texts(inFolder).contains("Cell diagram"));
        waitFor(() -> texts(inFolder).contains("Reading notes"));
    }

    @Test
    public void theStatusAndFollowUpFeatureListsItsReports() {
        ActivityCourse course = openCourse("anna", "anna123", 101);
        Intent intent = openFeature(course, "Course.StatusAndFollowUp", ActivityCourseStatusAndFollowUp.class);
        ActivityCourseStatusAndFollowUp status = Robolectric.buildActivity(ActivityCourseStatusAndFollowUp.class, intent).setup().get();
        RecyclerView view = status.findViewById(R.id.base_list_view);
        // Counted right after setup without waiting: the three report entries are feature rows
        // present as soon as the screen is built.
        assertEquals(3, countOf(view, ListItemCourseFeature.class));
        assertTrue(texts(status).containsAll(List.of("Assessments", "Personal report", "Summary report")));
    }

    @Test
    public void theTasksFeatureShowsTheCoursesTasks() {
        // The student login opens the tasks; two tasks show and a third title does not.
        ActivityCourse course = openCourse("bjorn", "bjorn123", 101);
        ActivityCourseTasks tasks = Robolectric.buildActivity(ActivityCourseTasks.class,
                openFeature(course, "Course.Tasks", ActivityCourseTasks.class)).setup().get();
        waitFor(() -> texts(tasks).contains("Lab report: osmosis"));
        waitFor(() -> texts(tasks).contains("Reading notes"));
        assertTrue(!texts(tasks).contains("Reflection log"));
    }
}
