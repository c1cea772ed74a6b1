/*
 * Looks up four views of a FragmentTasks by resource id and stores them in its fields, then clears
 * them again in unbind(). The constructor must run before unbind(), and unbind() may run only
 * once.
 */
package seltavan.app.mainui.tasks_tab;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.seltavan.R;

public class FragmentTasks_ViewBinding implements Unbinder {
  private FragmentTasks target;

  public FragmentTasks_ViewBinding(FragmentTasks target, View source) {
    this.target = target;

    // If a view is missing or has the wrong type, ButterKnife throws, and its error message names
    // the quoted field.
    target.tabsContainerWithContent = Utils.findRequiredViewAsType(source, R.id.tabs_container_with_content, "field 'tabsContainerWithContent'", LinearLayout.class);
    target.emptyRefreshView = Utils.findRequiredViewAsType(source, R.id.empty_tasks_placeholder, "field 'emptyRefreshView'", SwipeRefreshLayout.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.task_tabs, "field 'tabLayout'", TabLayout.class);
    target.noContentTextView = Utils.findRequiredViewAsType(source, R.id.no_content_text, "field 'noContentTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    FragmentTasks target = this.target;
    // A second call finds target already null and throws, so unbinding happens at most once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the fragment's references to views that may no longer exist.
    target.tabsContainerWithContent = null;
    target.emptyRefreshView = null;
    target.tabLayout = null;
    target.noContentTextView = null;
  }
}
