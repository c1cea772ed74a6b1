/*
 * Fills the toolbar and paginated list fields of ActivityCourseResources from its layout and nulls
 * them on unbind. Each lookup is required, so a layout that lacks the view, or holds a view of
 * another type, throws an exception naming the field.
 */
package seltavan.app.courses;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.seltavan.R;

import seltavan.app.common.ListViewWithPagination;
import seltavan.app.common.Toolbar;

public class ActivityCourseResources_ViewBinding implements Unbinder {
  private ActivityCourseResources target;

  @UiThread
  public ActivityCourseResources_ViewBinding(ActivityCourseResources target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityCourseResources_ViewBinding(ActivityCourseResources target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_on_list, "field 'toolbar'", Toolbar.class);
    target.listViewWithPagination = Utils.findRequiredViewAsType(source, R.id.list_pagination_view, "field 'listViewWithPagination'", ListViewWithPagination.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityCourseResources target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that a second unbind call hits the check above and throws.
    this.target = null;

    target.toolbar = null;
    target.listViewWithPagination = null;
  }
}
