package seltavan.app.courses;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seltavan.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import seltavan.app.ServerTestBase;
import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseRecycleView;
import seltavan.app.common.ListViewWithPagination;
import seltavan.app.mainui.ActivityMainUI;

/** The course tests' own steps: from the Courses tab to a course page and its rows. */
public abstract class CourseTestSupport extends ServerTestBase {

    /** The course page that openCourse started, to pause and resume it. */
    protected ActivityController<ActivityCourse> courseController;

    /** Lays the list out tall enough to hold its rows and clicks the first row whose item matches. */
    protected static void clickRow(RecyclerView view, Predicate<BaseListItem> which) {
        // The row must exist: with no matching item the search runs past the end of the array and
        // throws ArrayIndexOutOfBoundsException.
        BaseListItem[] items = ((BaseRecycleView) view).getAdapter().getItems();
        int position = 0;
        while (!which.test(items[position])) {
            position++;
        }
        // A RecyclerView with no size binds no rows, so it is laid out once before scrolling can
        // take effect.
        layOut(view);
        view.scrollToPosition(position);
        // The second layout binds the row scrolled to; without it findViewHolderForAdapterPosition
        // gives null.
        layOut(view);
        view.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * A fixed 1080 by 8000 pixel size, so that views get a real size and a long list binds many
     * rows at once.
     */
    protected static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 8000);
    }

    /** The texts that the screen shows, in order, after laying it out. */
    protected static List<String> texts(Activity activity) {
        View root = activity.getWindow().getDecorView();
        layOut(root);
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    /**
     * Views that are not VISIBLE are skipped together with all their children, and empty texts are
     * left out.
     */
    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Counts the adapter's items, not the rows laid out on screen.
     */
    protected static int countOf(RecyclerView view, Class<?> type) {
        int n = 0;
        for (BaseListItem item : ((BaseRecycleView) view).getAdapter().getItems()) {
            if (type.isInstance(item)) {
                n++;
            }
        }
        return n;
    }

    /** Logs the user in and opens the course of that id from the Courses tab. */
    protected ActivityCourse openCourse(String user, String password, int courseId) {
        ActivityMainUI main = logIn(user, password);
        ListViewWithPagination list = main.findViewById(R.id.pagination_view);
        RecyclerView view = list.getBaseRecycleView();
        // The courses load in the background, so clickRow waits until at least one course item is
        // there.
        waitFor(() -> countOf(view, ListItemCourse.class) > 0);
        clickRow(view, item -> item instanceof ListItemCourse && ((ListItemCourse) item).getCourseItem().getCourseId() == courseId);
        Intent course = waitForStarted(ActivityCourse.class);
        // The started intent is only recorded, so the test builds the course page itself and keeps
        // its controller for pausing and resuming.
        courseController = Robolectric.buildActivity(ActivityCourse.class, course).setup();
        return courseController.get();
    }

    /** Opens the course page's feature of that name and gives the intent it started. */
    protected static Intent openFeature(ActivityCourse course, String name, Class<? extends Activity> screen) {
        RecyclerView view = course.findViewById(R.id.course_information_list_view);
        clickRow(view, item -> item instanceof ListItemCourseFeature && name.equals(((ListItemCourseFeature) item).getCourseFeature().getName()));
        return waitForStarted(screen);
    }
}
