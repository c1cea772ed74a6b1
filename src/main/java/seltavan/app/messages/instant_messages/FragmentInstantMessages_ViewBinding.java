package seltavan.app.messages.instant_messages;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.seltavan.R;

import seltavan.app.common.ListViewWithPagination;

public class FragmentInstantMessages_ViewBinding implements Unbinder {
  private FragmentInstantMessages target;

  public FragmentInstantMessages_ViewBinding(FragmentInstantMessages target, View source) {
    this.target = target;

    target.listViewWithPagination = Utils.findRequiredViewAsType(source, R.id.instant_message_list_with_pagination, "field 'listViewWithPagination'", ListViewWithPagination.class);
    target.emptyView = Utils.findRequiredView(source, R.id.empty_message_list_container, "field 'emptyView'");
  }

  @Override
  public void unbind() {
    FragmentInstantMessages target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listViewWithPagination = null;
    target.emptyView = null;
  }
}
