/*
 * Binds seven child views of the instant-message input view to its fields by resource id, and
 * clears those fields again on unbind. Both constructors fill the fields at once, and unbind may
 * run only once, because the first call drops the reference to the target.
 */
package seltavan.app.messages.instant_messages;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.seltavan.R;

import seltavan.app.common.EditTextBackEvent;

public class SendInstantMessageInputView_ViewBinding implements Unbinder {
  private SendInstantMessageInputView target;

  public SendInstantMessageInputView_ViewBinding(SendInstantMessageInputView target) {
    // Uses the target itself as the root to search, so every bound id must be inside the target's
    // own view tree.
    this(target, target);
  }

  public SendInstantMessageInputView_ViewBinding(SendInstantMessageInputView target, View view) {
    this.target = target;

    // Fails if the id is absent or the found view is not the given class; the quoted string names
    // the field in that error.
    target.messageContent = Utils.findRequiredViewAsType(view, R.id.instant_message_text_content, "field 'messageContent'", EditTextBackEvent.class);
    target.sendInstantMessageButton = Utils.findRequiredViewAsType(view, R.id.send_instant_message_icon, "field 'sendInstantMessageButton'", ImageView.class);
    target.textViewMessageDisabled = Utils.findRequiredViewAsType(view, R.id.send_message_disabled, "field 'textViewMessageDisabled'", TextView.class);
    target.attachmentButton = Utils.findRequiredViewAsType(view, R.id.instant_message_attachment_icon, "field 'attachmentButton'", ImageView.class);
    target.editCancelButton = Utils.findRequiredViewAsType(view, R.id.instant_message_cancel_edit_icon, "field 'editCancelButton'", ImageView.class);
    target.forwardIcon = Utils.findRequiredViewAsType(view, R.id.instant_message_share_icon, "field 'forwardIcon'", ImageView.class);
    target.replyIcon = Utils.findRequiredViewAsType(view, R.id.instant_message_reply_icon, "field 'replyIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    SendInstantMessageInputView target = this.target;
    // A second unbind throws because the first one already set the target reference to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.messageContent = null;
    target.sendInstantMessageButton = null;
    target.textViewMessageDisabled = null;
    target.attachmentButton = null;
    target.editCancelButton = null;
    target.forwardIcon = null;
    target.replyIcon = null;
  }
}
