/*
 * Connects the toolbar and list fields of ActivityCourseStatusAndFollowUp to its inflated views
 * and releases them on unbind.
 */
package seltavan.app.courses;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.seltavan.R;

import seltavan.app.common.BaseRecycleView;
import seltavan.app.common.Toolbar;

public class ActivityCourseStatusAndFollowUp_ViewBinding implements Unbinder {
  private ActivityCourseStatusAndFollowUp target;

  @UiThread
  public ActivityCourseStatusAndFollowUp_ViewBinding(ActivityCourseStatusAndFollowUp target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityCourseStatusAndFollowUp_ViewBinding(ActivityCourseStatusAndFollowUp target,
      View source) {
    this.target = target;

    // The toolbar is looked up under the id activity_course_status_and_follow_up, not a
    // toolbar-named id. Renaming that id in the layout makes this lookup throw, naming field
    // 'toolbar'.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.activity_course_status_and_follow_up, "field 'toolbar'", Toolbar.class);
    target.baseRecycleView = Utils.findRequiredViewAsType(source, R.id.base_list_view, "field 'baseRecycleView'", BaseRecycleView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityCourseStatusAndFollowUp target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling the target first makes any later unbind throw.
    this.target = null;

    target.toolbar = null;
    target.baseRecycleView = null;
  }
}
