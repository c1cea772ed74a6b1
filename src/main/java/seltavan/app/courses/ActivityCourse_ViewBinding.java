/*
 * Connects the list and toolbar fields of ActivityCourse to views in its layout and drops both
 * references on unbind.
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

public class ActivityCourse_ViewBinding implements Unbinder {
  private ActivityCourse target;

  @UiThread
  public ActivityCourse_ViewBinding(ActivityCourse target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityCourse_ViewBinding(ActivityCourse target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view is not of the requested class, with the
    // quoted field name in the message.
    target.baseRecycleView = Utils.findRequiredViewAsType(source, R.id.course_information_list_view, "field 'baseRecycleView'", BaseRecycleView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityCourse target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so unbind works only once.
    this.target = null;

    target.baseRecycleView = null;
    target.toolbar = null;
  }
}
