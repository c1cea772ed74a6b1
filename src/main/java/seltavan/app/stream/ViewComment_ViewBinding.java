/*
 * Binds the four child views of a ViewComment by id, each cast to its field type, and clears them
 * on unbind. A missing or mistyped child makes the constructor fail.
 */
package seltavan.app.stream;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.seltavan.R;

import seltavan.app.mainui.ImageViewCircle;

public class ViewComment_ViewBinding implements Unbinder {
  private ViewComment target;

  public ViewComment_ViewBinding(ViewComment target) {
    this(target, target);
  }

  public ViewComment_ViewBinding(ViewComment target, View source) {
    this.target = target;

    target.name = Utils.findRequiredViewAsType(source, R.id.comment_name, "field 'name'", TextView.class);
    target.relativeTime = Utils.findRequiredViewAsType(source, R.id.comment_relative_time, "field 'relativeTime'", TextView.class);
    target.commentText = Utils.findRequiredViewAsType(source, R.id.comment_text, "field 'commentText'", TextView.class);
    target.imageViewCircle = Utils.findRequiredViewAsType(source, R.id.comment_profile_image, "field 'imageViewCircle'", ImageViewCircle.class);
  }

  @Override
  public void unbind() {
    ViewComment target = this.target;
    // The target is nulled on the first unbind, so a second call throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.relativeTime = null;
    target.commentText = null;
    target.imageViewCircle = null;
  }
}
