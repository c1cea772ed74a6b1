/*
 * Binds the toolbar and paginated list fields of ActivityCourseEvents from a root view, failing if
 * either view is missing, and sets them back to null on unbind.
 */
package seltavan.app.courses;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.seltavan.R;

import seltavan.app.common.ListViewWithPagination;
import seltavan.app.common.Toolbar;

public class ActivityCourseEvents_ViewBinding implements Unbinder {
  private ActivityCourseEvents target;

  public ActivityCourseEvents_ViewBinding(ActivityCourseEvents target) {
    // Uses the window's decor view as the root the views are looked up in.
    this(target, target.getWindow().getDecorView());
  }

  public ActivityCourseEvents_ViewBinding(ActivityCourseEvents target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_on_list, "field 'toolbar'", Toolbar.class);
    target.listViewWithPagination = Utils.findRequiredViewAsType(source, R.id.list_pagination_view, "field 'listViewWithPagination'", ListViewWithPagination.class);
  }

  @Override
  public void unbind() {
    ActivityCourseEvents target = this.target;
    // A second unbind throws instead of doing nothing, because the target reference has already
    // been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.listViewWithPagination = null;
  }
}
