/*
 * Connects the forward screen's three view fields to views looked up by ID, and clears them again.
 * The one-argument constructor searches the activity's whole window decor view.
 * findRequiredViewAsType fails when a view is missing or has the wrong type, and its string names
 * the field in the error. unbind nulls the fields so the views can be released.
 */
package seltavan.app.messages.instant_messages;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.seltavan.R;

public class ActivityComposeForwardMessage_ViewBinding implements Unbinder {
  private ActivityComposeForwardMessage target;

  public ActivityComposeForwardMessage_ViewBinding(ActivityComposeForwardMessage target) {
    this(target, target.getWindow().getDecorView());
  }

  public ActivityComposeForwardMessage_ViewBinding(ActivityComposeForwardMessage target,
      View source) {
    this.target = target;

    target.childMessageCardView = Utils.findRequiredViewAsType(source, R.id.childmessagebubble_cardview, "field 'childMessageCardView'", ChildMessagePreviewView.class);
    target.sendInstantMessageInputView = Utils.findRequiredViewAsType(source, R.id.send_instant_box, "field 'sendInstantMessageInputView'", SendInstantMessageInputView.class);
    target.warningPopUpDialog = Utils.findRequiredViewAsType(source, R.id.warning_message_box, "field 'warningPopUpDialog'", WarningPopUpDialog.class);
  }

  @Override
  public void unbind() {
    ActivityComposeForwardMessage target = this.target;
    // Only one unbind is allowed. The first call nulls target, so a second call throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.childMessageCardView = null;
    target.sendInstantMessageInputView = null;
    target.warningPopUpDialog = null;
  }
}
