/*
 * Binds the title view of a SiteLinkLayout by id under a source view, which defaults to the layout
 * itself. On unbind it clears that field; a second unbind throws.
 */
package seltavan.app.mainui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.seltavan.R;

public class SiteLinkLayout_ViewBinding implements Unbinder {
  private SiteLinkLayout target;

  public SiteLinkLayout_ViewBinding(SiteLinkLayout target) {
    this(target, target);
  }

  public SiteLinkLayout_ViewBinding(SiteLinkLayout target, View source) {
    this.target = target;

    target.Title = Utils.findRequiredViewAsType(source, R.id.site_link_title, "field 'Title'", TextView.class);
  }

  @Override
  public void unbind() {
    SiteLinkLayout target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.Title = null;
  }
}
