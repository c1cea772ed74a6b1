/*
 * Connects a StreamElementsView to the children of its inflated layout. The constructor finds each
 * required child by id in source, casts it to the field's type, and assigns it to the target;
 * unbind sets those fields back to null.
 */
package seltavan.app.stream;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.seltavan.R;

public class StreamElementsView_ViewBinding implements Unbinder {
  private StreamElementsView target;

  public StreamElementsView_ViewBinding(StreamElementsView target) {
    // The one-argument form uses the view itself as the place to search, which suits a view that
    // inflated its layout into itself.
    this(target, target);
  }

  public StreamElementsView_ViewBinding(StreamElementsView target, View source) {
    this.target = target;

    target.landscapeElementLinkView1 = Utils.findRequiredViewAsType(source, R.id.landscape_element_link_view1, "field 'landscapeElementLinkView1'", LandscapeElementLinkView.class);
    target.landscapeElementLinkView2 = Utils.findRequiredViewAsType(source, R.id.landscape_element_link_view2, "field 'landscapeElementLinkView2'", LandscapeElementLinkView.class);
    target.landscapeElementLinkView3Hint = Utils.findRequiredView(source, R.id.landscape_element_link_view3_hint, "field 'landscapeElementLinkView3Hint'");
    target.portraitElementLinkViewScrollView = Utils.findRequiredViewAsType(source, R.id.portrait_element_link_view_scrollview, "field 'portraitElementLinkViewScrollView'", HorizontalScrollView.class);
    target.portraitElementLinkViewLayout = Utils.findRequiredViewAsType(source, R.id.portrait_element_link_view_layout, "field 'portraitElementLinkViewLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    StreamElementsView target = this.target;
    // A second unbind fails because the target reference is cleared on the first, so no field is
    // reset twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.landscapeElementLinkView1 = null;
    target.landscapeElementLinkView2 = null;
    target.landscapeElementLinkView3Hint = null;
    target.portraitElementLinkViewScrollView = null;
    target.portraitElementLinkViewLayout = null;
  }
}
