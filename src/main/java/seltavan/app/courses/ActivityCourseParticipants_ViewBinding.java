/*
 * Binds the three view fields of ActivityCourseParticipants to views in its layout and clears them
 * again on unbind. Each lookup is required, so the activity's content must already be inflated,
 * and a missing view throws an exception naming the field. A binding can be unbound only once.
 */
package seltavan.app.courses;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.seltavan.R;

import seltavan.app.common.ListViewWithPagination;
import seltavan.app.common.Toolbar;

public class ActivityCourseParticipants_ViewBinding implements Unbinder {
  private ActivityCourseParticipants target;

  @UiThread
  public ActivityCourseParticipants_ViewBinding(ActivityCourseParticipants target) {
    // Searches the whole window from its decor view, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityCourseParticipants_ViewBinding(ActivityCourseParticipants target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_participants, "field 'toolbar'", Toolbar.class);
    target.listViewWithPagination = Utils.findRequiredViewAsType(source, R.id.list_view_with_pagination, "field 'listViewWithPagination'", ListViewWithPagination.class);
    target.backButton = Utils.findRequiredViewAsType(source, R.id.back_button_arrow, "field 'backButton'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityCourseParticipants target = this.target;
    // Nulling the target below makes any second unbind call stop here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.listViewWithPagination = null;
    target.backButton = null;
  }
}
