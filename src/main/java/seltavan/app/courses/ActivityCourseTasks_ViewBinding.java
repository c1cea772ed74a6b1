/*
 * Binds the single toolbar field of ActivityCourseTasks and clears it on unbind, which can be done
 * once.
 */
package seltavan.app.courses;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.seltavan.R;

import seltavan.app.common.Toolbar;

public class ActivityCourseTasks_ViewBinding implements Unbinder {
  private ActivityCourseTasks target;

  @UiThread
  public ActivityCourseTasks_ViewBinding(ActivityCourseTasks target) {
    // Uses the window's decor view as the search root, so setContentView must have run first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityCourseTasks_ViewBinding(ActivityCourseTasks target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.tool_bar_course_tasks, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityCourseTasks target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Forgetting the target makes a repeated unbind fail at the check above.
    this.target = null;

    target.toolbar = null;
  }
}
