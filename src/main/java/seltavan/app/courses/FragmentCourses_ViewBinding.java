/*
 * Connects FragmentCourses to its pagination view: the constructor finds R.id.pagination_view
 * under the given root and stores it in the fragment's field, and unbind clears that field.
 */
package seltavan.app.courses;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.seltavan.R;

import seltavan.app.common.ListViewWithPagination;

public class FragmentCourses_ViewBinding implements Unbinder {
  private FragmentCourses target;

  @UiThread
  public FragmentCourses_ViewBinding(FragmentCourses target, View source) {
    this.target = target;

    // Throws if the id is missing or the view has another type, naming the field in the message.
    target.listViewWithPagination = Utils.findRequiredViewAsType(source, R.id.pagination_view, "field 'listViewWithPagination'", ListViewWithPagination.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentCourses target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listViewWithPagination = null;
  }
}
