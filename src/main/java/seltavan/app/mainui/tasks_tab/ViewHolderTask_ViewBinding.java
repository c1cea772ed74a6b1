/*
 * Looks up the image, title, secondary text and homework views of a ViewHolderTask by resource id,
 * and clears them once in unbind().
 */
package seltavan.app.mainui.tasks_tab;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.seltavan.R;

public class ViewHolderTask_ViewBinding implements Unbinder {
  private ViewHolderTask target;

  public ViewHolderTask_ViewBinding(ViewHolderTask target, View source) {
    this.target = target;

    // A missing view or a wrong type makes ButterKnife throw, with the quoted field name in the
    // message.
    target.taskLeftImage = Utils.findRequiredViewAsType(source, R.id.list_item_icon, "field 'taskLeftImage'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.list_item_title, "field 'title'", TextView.class);
    target.secondaryText = Utils.findRequiredViewAsType(source, R.id.list_item_secondary_text, "field 'secondaryText'", TextView.class);
    target.homework = Utils.findRequiredViewAsType(source, R.id.homework, "field 'homework'", TextView.class);
  }

  @Override
  public void unbind() {
    ViewHolderTask target = this.target;
    // target is set to null after the first unbind, so any second call throws instead of clearing
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.taskLeftImage = null;
    target.title = null;
    target.secondaryText = null;
    target.homework = null;
  }
}
