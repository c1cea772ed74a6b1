/*
 * Connects the reply screen's three view fields to views looked up by ID, and clears them again.
 * The one-argument constructor searches the activity's window decor view. findRequiredViewAsType
 * fails on a missing or wrongly typed view, naming the field in its error. unbind nulls every
 * field.
 */
package seltavan.app.messages.instant_messages;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.seltavan.R;

public class ActivityComposeReplyMessage_ViewBinding implements Unbinder {
  private ActivityComposeReplyMessage target;

  public ActivityComposeReplyMessage_ViewBinding(ActivityComposeReplyMessage target) {
    this(target, target.getWindow().getDecorView());
  }

  public ActivityComposeReplyMessage_ViewBinding(ActivityComposeReplyMessage target, View source) {
    this.target = target;

    target.childMessageCardView = Utils.findRequiredViewAsType(source, R.id.childmessagebubble_cardview, "field 'childMessageCardView'", ChildMessagePreviewView.class);
    target.sendInstantMessageInputView = Utils.findRequiredViewAsType(source, R.id.send_instant_box, "field 'sendInstantMessageInputView'", SendInstantMessageInputView.class);
    target.warningPopUpDialog = Utils.findRequiredViewAsType(source, R.id.warning_message_box, "field 'warningPopUpDialog'", WarningPopUpDialog.class);
  }

  @Override
  public void unbind() {
    ActivityComposeReplyMessage target = this.target;
    // target is nulled on the first unbind, so any later call throws IllegalStateException instead
    // of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.childMessageCardView = null;
    target.sendInstantMessageInputView = null;
    target.warningPopUpDialog = null;
  }
}
