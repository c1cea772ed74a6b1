package seltavan.app.mainui.calendarDetails;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.seltavan.R;

/**
 * Binds the booking holder's title field and clears it on unbind.
 */
public class ViewHolderAttachmentBooking_ViewBinding implements Unbinder {
  private ViewHolderAttachmentBooking target;

  public ViewHolderAttachmentBooking_ViewBinding(ViewHolderAttachmentBooking target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
  }

  @Override
  public void unbind() {
    ViewHolderAttachmentBooking target = this.target;
    // Unbinding twice throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
  }
}
