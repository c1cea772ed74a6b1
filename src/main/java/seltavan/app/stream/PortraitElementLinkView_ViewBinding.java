/*
 * Binds the four child views of PortraitElementLinkView by id into its fields, and clears them
 * again on unbind. The constructor performs the lookups, and unbind nulls the same fields.
 */
package seltavan.app.stream;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.seltavan.R;

public class PortraitElementLinkView_ViewBinding implements Unbinder {
  private PortraitElementLinkView target;

  public PortraitElementLinkView_ViewBinding(PortraitElementLinkView target) {
    // The card itself is the root that is searched for the children.
    this(target, target);
  }

  public PortraitElementLinkView_ViewBinding(PortraitElementLinkView target, View source) {
    this.target = target;

    // Each lookup fails when the id is missing or the view has another type, and names the field
    // in its message.
    target.iconView = Utils.findRequiredViewAsType(source, R.id.list_item_icon, "field 'iconView'", ImageView.class);
    target.titleView = Utils.findRequiredViewAsType(source, R.id.list_item_title, "field 'titleView'", TextView.class);
    target.secondaryTextView = Utils.findRequiredViewAsType(source, R.id.list_item_secondary_text, "field 'secondaryTextView'", TextView.class);
    target.homeworkView = Utils.findRequiredViewAsType(source, R.id.homework, "field 'homeworkView'", TextView.class);
  }

  @Override
  public void unbind() {
    PortraitElementLinkView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // After the first unbind the target is null, so a second call throws.
    this.target = null;

    target.iconView = null;
    target.titleView = null;
    target.secondaryTextView = null;
    target.homeworkView = null;
  }
}
