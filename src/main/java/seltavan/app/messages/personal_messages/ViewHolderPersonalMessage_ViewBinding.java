/*
 * Binds twelve view fields of a ViewHolderPersonalMessage to views found by id under a root view,
 * and later releases them. The constructor looks up each view under source, checks its class and
 * writes it into the holder's matching field. unbind nulls the same fields and the stored target,
 * so it can succeed only once per binding.
 */
package seltavan.app.messages.personal_messages;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.seltavan.R;

import seltavan.app.mainui.ImageViewCircle;

public class ViewHolderPersonalMessage_ViewBinding implements Unbinder {
  /**
   * Holder whose fields are bound; unbind sets this to null, which marks the binding as cleared.
   */
  private ViewHolderPersonalMessage target;

  public ViewHolderPersonalMessage_ViewBinding(ViewHolderPersonalMessage target, View source) {
    this.target = target;

    // Each lookup throws if the id is not found under source or the view is not of the given
    // class; the quoted text names the field in that error.
    target.pictureLeft = Utils.findRequiredViewAsType(source, R.id.picture_left, "field 'pictureLeft'", ImageViewCircle.class);
    target.trashIcon = Utils.findRequiredViewAsType(source, R.id.message_trash_icon, "field 'trashIcon'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.list_item_personal_message_title, "field 'title'", TextView.class);
    target.titleDetails = Utils.findRequiredViewAsType(source, R.id.title_details, "field 'titleDetails'", TextView.class);
    target.subject = Utils.findRequiredViewAsType(source, R.id.subjects, "field 'subject'", TextView.class);
    target.previewText = Utils.findRequiredViewAsType(source, R.id.preview_text, "field 'previewText'", TextView.class);
    target.timeAgo = Utils.findRequiredViewAsType(source, R.id.timeAgo, "field 'timeAgo'", TextView.class);
    // The view with id container is stored in the holder's background field as a LinearLayout.
    target.background = Utils.findRequiredViewAsType(source, R.id.container, "field 'background'", LinearLayout.class);
    target.messageArrow = Utils.findRequiredViewAsType(source, R.id.message_arrow, "field 'messageArrow'", ImageView.class);
    target.attachmentIcon = Utils.findRequiredViewAsType(source, R.id.message_attachment, "field 'attachmentIcon'", ImageView.class);
    target.replyIcon = Utils.findRequiredViewAsType(source, R.id.message_reply, "field 'replyIcon'", ImageView.class);
    target.forwardIcon = Utils.findRequiredViewAsType(source, R.id.message_forward, "field 'forwardIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    ViewHolderPersonalMessage target = this.target;
    // Reading target and nulling it before clearing the fields makes a second unbind throw instead
    // of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the holder's references to the views of the old root.
    target.pictureLeft = null;
    target.trashIcon = null;
    target.title = null;
    target.titleDetails = null;
    target.subject = null;
    target.previewText = null;
    target.timeAgo = null;
    target.background = null;
    target.messageArrow = null;
    target.attachmentIcon = null;
    target.replyIcon = null;
    target.forwardIcon = null;
  }
}
