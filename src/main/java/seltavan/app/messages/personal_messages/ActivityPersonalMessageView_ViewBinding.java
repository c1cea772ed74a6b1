/*
 * Binds the activity's annotated view fields: each one is looked up by id in the given root view
 * and cast to its declared type, and the descriptive string names the field when the view is
 * missing or has the wrong type. The one-argument constructor uses the activity window's decor
 * view as that root.
 */
package seltavan.app.messages.personal_messages;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.seltavan.R;

import org.apmem.tools.layouts.FlowLayout;

public class ActivityPersonalMessageView_ViewBinding implements Unbinder {
  private ActivityPersonalMessageView target;

  public ActivityPersonalMessageView_ViewBinding(ActivityPersonalMessageView target) {
    this(target, target.getWindow().getDecorView());
  }

  public ActivityPersonalMessageView_ViewBinding(ActivityPersonalMessageView target, View source) {
    this.target = target;

    target.from = Utils.findRequiredViewAsType(source, R.id.message_from, "field 'from'", TextView.class);
    target.to = Utils.findRequiredViewAsType(source, R.id.message_to, "field 'to'", TextView.class);
    target.subject = Utils.findRequiredViewAsType(source, R.id.message_input_subject, "field 'subject'", TextView.class);
    target.mainContentWebView = Utils.findRequiredViewAsType(source, R.id.message_input_main_content, "field 'mainContentWebView'", WebView.class);
    target.messageDate = Utils.findRequiredViewAsType(source, R.id.message_date, "field 'messageDate'", TextView.class);
    target.attachmentsFlowLayout = Utils.findRequiredViewAsType(source, R.id.attachments, "field 'attachmentsFlowLayout'", FlowLayout.class);
  }

  @Override
  public void unbind() {
    ActivityPersonalMessageView target = this.target;
    // The target reference is cleared first, so a second call finds it null and throws; after that
    // every bound field is set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.from = null;
    target.to = null;
    target.subject = null;
    target.mainContentWebView = null;
    target.messageDate = null;
    target.attachmentsFlowLayout = null;
  }
}
