package seltavan.app.mainui.calendarDetails;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.seltavan.R;

/**
 * Binds the header holder's text field and clears it on unbind.
 */
public class ViewHolderAttachmentHeader_ViewBinding implements Unbinder {
  private ViewHolderAttachmentHeader target;

  public ViewHolderAttachmentHeader_ViewBinding(ViewHolderAttachmentHeader target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type.
    target.text = Utils.findRequiredViewAsType(source, R.id.title, "field 'text'", TextView.class);
  }

  @Override
  public void unbind() {
    ViewHolderAttachmentHeader target = this.target;
    // Unbinding twice throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.text = null;
  }
}
