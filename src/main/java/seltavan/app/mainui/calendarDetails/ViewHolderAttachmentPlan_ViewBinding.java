package seltavan.app.mainui.calendarDetails;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.seltavan.R;

/**
 * Binds the plan holder's title and topic fields and clears them on unbind.
 */
public class ViewHolderAttachmentPlan_ViewBinding implements Unbinder {
  private ViewHolderAttachmentPlan target;

  public ViewHolderAttachmentPlan_ViewBinding(ViewHolderAttachmentPlan target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.topic = Utils.findRequiredViewAsType(source, R.id.topic, "field 'topic'", TextView.class);
  }

  @Override
  public void unbind() {
    ViewHolderAttachmentPlan target = this.target;
    // Unbinding twice throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.topic = null;
  }
}
