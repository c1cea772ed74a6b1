/*
 * Assigns the contact row's five views to the holder's fields by id from the given source view,
 * and sets them back to null on unbind.
 */
package seltavan.app.messages.instant_messages;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.seltavan.R;

import seltavan.app.mainui.ImageViewCircle;

public class ViewHolderInstantMessageContact_ViewBinding implements Unbinder {
  private ViewHolderInstantMessageContact target;

  public ViewHolderInstantMessageContact_ViewBinding(ViewHolderInstantMessageContact target,
      View source) {
    this.target = target;

    target.contactName = Utils.findRequiredViewAsType(source, R.id.list_item_title, "field 'contactName'", TextView.class);
    target.removeParticipantButton = Utils.findRequiredViewAsType(source, R.id.list_item_remove, "field 'removeParticipantButton'", ImageView.class);
    target.contactProfilePicture = Utils.findRequiredViewAsType(source, R.id.list_item_icon, "field 'contactProfilePicture'", ImageViewCircle.class);
    // container is looked up as a plain View, so only its presence is checked, not its class.
    target.container = Utils.findRequiredView(source, R.id.container, "field 'container'");
    target.secondaryText = Utils.findRequiredViewAsType(source, R.id.secondary_text, "field 'secondaryText'", TextView.class);
  }

  @Override
  public void unbind() {
    ViewHolderInstantMessageContact target = this.target;
    // Unbinding twice throws, because the first unbind cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contactName = null;
    target.removeParticipantButton = null;
    target.contactProfilePicture = null;
    target.container = null;
    target.secondaryText = null;
  }
}
