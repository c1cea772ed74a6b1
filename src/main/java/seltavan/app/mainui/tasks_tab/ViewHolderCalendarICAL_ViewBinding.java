/*
 * Looks up the icon, title and secondary text views of a ViewHolderCalendarICAL by resource id,
 * and clears them once in unbind().
 */
package seltavan.app.mainui.tasks_tab;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.seltavan.R;

import seltavan.app.mainui.ImageViewCircle;

public class ViewHolderCalendarICAL_ViewBinding implements Unbinder {
  private ViewHolderCalendarICAL target;

  public ViewHolderCalendarICAL_ViewBinding(ViewHolderCalendarICAL target, View source) {
    this.target = target;

    // A missing view or a wrong type makes ButterKnife throw, with the quoted field name in the
    // message.
    target.icon = Utils.findRequiredViewAsType(source, R.id.list_item_icon, "field 'icon'", ImageViewCircle.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.list_item_title, "field 'title'", TextView.class);
    target.secondaryText = Utils.findRequiredViewAsType(source, R.id.list_item_secondary_text, "field 'secondaryText'", TextView.class);
  }

  @Override
  public void unbind() {
    ViewHolderCalendarICAL target = this.target;
    // target is set to null after the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon = null;
    target.title = null;
    target.secondaryText = null;
  }
}
