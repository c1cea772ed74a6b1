/*
 * Hosts the task list fragment declared in the layout and scopes it to the course from the launch
 * extras. It refreshes the fragment every time the screen resumes, including the first time after
 * onCreate.
 */
package seltavan.app.courses;

import android.content.Context;
import android.os.Bundle;

import butterknife.BindView;

import com.seltavan.R;

import seltavan.app.common.Action;
import seltavan.app.common.BaseActivity;
import seltavan.app.common.Toolbar;
import seltavan.app.mainui.tasks_tab.FragmentTasks;

public class ActivityCourseTasks extends BaseActivity {

    @BindView(R.id.tool_bar_course_tasks)
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_tasks);

        // The fragment can be found by id only after setContentView has inflated the layout that
        // declares it.
        FragmentTasks tasksFragment = (FragmentTasks) getSupportFragmentManager().findFragmentById(R.id.tasks_list_fragment);
        // Course id from the extras, or -1 when absent. It is set in onCreate, so it is in place
        // before the first onResume refresh.
        tasksFragment.setCourseId(getIntent().getExtras().getInt("key_course_visit_course_id", -1));

        toolbar.listenForBackButtonPressed(new Action<Boolean>() {
            @Override
            public void invoke(Boolean param) {
                super.invoke(param);
                onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        //refresh tasks
        FragmentTasks tasksFragment = (FragmentTasks) getSupportFragmentManager().findFragmentById(R.id.tasks_list_fragment);
        // Reloads the tasks whenever the user returns to this screen.
        tasksFragment.refresh();
    }

    public static void openThis(Context from, Integer courseId) {
        Bundle bundle = initializeBundleForActivity(courseId);
        startActivityWithBundle(from, ActivityCourseTasks.class, bundle);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }
}
