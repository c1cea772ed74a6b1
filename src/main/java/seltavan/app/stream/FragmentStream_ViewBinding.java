/*
 * Binds FragmentStream's paginated list view from its inflated layout and nulls it on unbind; a
 * second unbind throws.
 */
package seltavan.app.stream;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.seltavan.R;

import seltavan.app.common.ListViewWithPagination;

public class FragmentStream_ViewBinding implements Unbinder {
  private FragmentStream target;

  /**
   * No activity constructor exists here: the fragment supplies its own inflated view as the root.
   */
  public FragmentStream_ViewBinding(FragmentStream target, View source) {
    this.target = target;

    target.listViewWithPagination = Utils.findRequiredViewAsType(source, R.id.list_view_stream, "field 'listViewWithPagination'", ListViewWithPagination.class);
  }

  @Override
  public void unbind() {
    FragmentStream target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listViewWithPagination = null;
  }
}
