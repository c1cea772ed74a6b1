/*
 * Binds the paginated list and toolbar fields of ActivityCourseLatestChanges from a root view,
 * failing if either view is missing, and sets them back to null on unbind.
 */
package seltavan.app.courses;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.seltavan.R;

import seltavan.app.common.ListViewWithPagination;
import seltavan.app.common.Toolbar;

public class ActivityCourseLatestChanges_ViewBinding implements Unbinder {
  private ActivityCourseLatestChanges target;

  public ActivityCourseLatestChanges_ViewBinding(ActivityCourseLatestChanges target) {
    // The window's decor view serves as the root for the view lookups.
    this(target, target.getWindow().getDecorView());
  }

  public ActivityCourseLatestChanges_ViewBinding(ActivityCourseLatestChanges target, View source) {
    this.target = target;

    target.listViewWithPagination = Utils.findRequiredViewAsType(source, R.id.list_view_with_pagination, "field 'listViewWithPagination'", ListViewWithPagination.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    ActivityCourseLatestChanges target = this.target;
    // Unbinding twice throws because the target reference has already been cleared by the first
    // call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listViewWithPagination = null;
    target.toolbar = null;
  }
}
