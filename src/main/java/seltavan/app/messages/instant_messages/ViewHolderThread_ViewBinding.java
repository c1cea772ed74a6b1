/*
 * Binds the views of a thread list row to a ViewHolderThread's fields and releases them again. The
 * constructor looks up ten views by id and fails if any is missing or has the wrong type; unbind
 * nulls the same ten fields and throws on a second call.
 */
package seltavan.app.messages.instant_messages;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.seltavan.R;

import seltavan.app.mainui.ImageViewCircle;

public class ViewHolderThread_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; null means the bindings were already released.
   */
  private ViewHolderThread target;

  /**
   * Every lookup must succeed: findRequiredViewAsType throws when an id is missing from source or
   * the view is not of the given class, naming the field in its message.
   */
  public ViewHolderThread_ViewBinding(ViewHolderThread target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.list_item_title, "field 'title'", TextView.class);
    target.timeAgo = Utils.findRequiredViewAsType(source, R.id.list_item_time_ago, "field 'timeAgo'", TextView.class);
    target.secondaryText = Utils.findRequiredViewAsType(source, R.id.list_item_secondary_text, "field 'secondaryText'", TextView.class);
    target.leftIcon = Utils.findRequiredViewAsType(source, R.id.list_item_icon, "field 'leftIcon'", ImageViewCircle.class);
    target.accessibility_message_status = Utils.findRequiredViewAsType(source, R.id.accessibility_item_message_status, "field 'accessibility_message_status'", TextView.class);
    target.accessibilityMessageSender = Utils.findRequiredViewAsType(source, R.id.accessibility_person_group_sender, "field 'accessibilityMessageSender'", TextView.class);
    // Both a single left icon and a container with back and front profile images are bound, so the
    // row layout must define all of these ids.
    target.twoItemsContainer = Utils.findRequiredViewAsType(source, R.id.list_item_two_icons_container, "field 'twoItemsContainer'", RelativeLayout.class);
    target.profileImageBack = Utils.findRequiredViewAsType(source, R.id.list_item_icon_double_back, "field 'profileImageBack'", ImageViewCircle.class);
    target.profileImageFront = Utils.findRequiredViewAsType(source, R.id.list_item_icon_double_front, "field 'profileImageFront'", ImageViewCircle.class);
    target.attachmentIcon = Utils.findRequiredViewAsType(source, R.id.list_item_attachment_icon, "field 'attachmentIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    ViewHolderThread target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference before the fields makes any later unbind call hit the check above.
    this.target = null;

    target.title = null;
    target.timeAgo = null;
    target.secondaryText = null;
    target.leftIcon = null;
    target.accessibility_message_status = null;
    target.accessibilityMessageSender = null;
    target.twoItemsContainer = null;
    target.profileImageBack = null;
    target.profileImageFront = null;
    target.attachmentIcon = null;
  }
}
