package seltavan.app.mainui.calendarDetails;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.seltavan.R;

/**
 * Binds the element holder's icon, title and homework fields and clears them on unbind.
 */
public class ViewHolderAttachmentElement_ViewBinding implements Unbinder {
  private ViewHolderAttachmentElement target;

  public ViewHolderAttachmentElement_ViewBinding(ViewHolderAttachmentElement target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type.
    target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.homework = Utils.findRequiredViewAsType(source, R.id.homework, "field 'homework'", TextView.class);
  }

  @Override
  public void unbind() {
    ViewHolderAttachmentElement target = this.target;
    // Unbinding twice throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon = null;
    target.title = null;
    target.homework = null;
  }
}
