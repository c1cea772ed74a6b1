/*
 * Binds and clears the calendar list view on a FragmentCalendar, following ButterKnife's binder
 * pattern.
 */
package seltavan.app.mainui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.seltavan.R;

import seltavan.app.common.ListViewWithPagination;

public class FragmentCalendar_ViewBinding implements Unbinder {
  private FragmentCalendar target;

  public FragmentCalendar_ViewBinding(FragmentCalendar target, View source) {
    this.target = target;

    // ButterKnife throws if no view with this id exists in the source, or if it is not a
    // ListViewWithPagination.
    target.listViewWithPagination = Utils.findRequiredViewAsType(source, R.id.calendar_list_view, "field 'listViewWithPagination'", ListViewWithPagination.class);
  }

  @Override
  public void unbind() {
    FragmentCalendar target = this.target;
    // A second unbind call throws, because the first one nulls the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listViewWithPagination = null;
  }
}
