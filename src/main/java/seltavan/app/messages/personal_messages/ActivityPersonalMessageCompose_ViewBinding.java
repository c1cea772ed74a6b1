package seltavan.app.messages.personal_messages;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.seltavan.R;

import org.apmem.tools.layouts.FlowLayout;

/**
 * Fills the compose screen's four bound view fields with views found by id under a root view, and
 * sets them back to null on unbind.
 */
public class ActivityPersonalMessageCompose_ViewBinding implements Unbinder {
  private ActivityPersonalMessageCompose target;

  public ActivityPersonalMessageCompose_ViewBinding(ActivityPersonalMessageCompose target) {
    // With no root given, it searches the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public ActivityPersonalMessageCompose_ViewBinding(ActivityPersonalMessageCompose target,
      View source) {
    this.target = target;

    // Each lookup requires the view to exist and have the stated type; the quoted field name is
    // used in the error text.
    target.inputContact = Utils.findRequiredViewAsType(source, R.id.message_input_contact, "field 'inputContact'", EditText.class);
    target.inputSubject = Utils.findRequiredViewAsType(source, R.id.message_input_subject, "field 'inputSubject'", EditText.class);
    target.inputMainContent = Utils.findRequiredViewAsType(source, R.id.message_input_main_content, "field 'inputMainContent'", EditText.class);
    target.contactBlocksContainerFlowLayout = Utils.findRequiredViewAsType(source, R.id.message_current_contacts, "field 'contactBlocksContainerFlowLayout'", FlowLayout.class);
  }

  @Override
  public void unbind() {
    ActivityPersonalMessageCompose target = this.target;
    // A second unbind throws, because the first one already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.inputContact = null;
    target.inputSubject = null;
    target.inputMainContent = null;
    target.contactBlocksContainerFlowLayout = null;
  }
}
