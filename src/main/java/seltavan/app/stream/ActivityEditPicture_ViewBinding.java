/*
 * Fills ActivityEditPicture's image view, bottom navigation and send button fields from its
 * layout, and clears them in unbind. A missing or wrongly typed id makes the constructor throw.
 * Calling unbind a second time throws.
 */
package seltavan.app.stream;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.seltavan.R;

public class ActivityEditPicture_ViewBinding implements Unbinder {
  private ActivityEditPicture target;

  public ActivityEditPicture_ViewBinding(ActivityEditPicture target) {
    // Requires setContentView to have run, because lookups search the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public ActivityEditPicture_ViewBinding(ActivityEditPicture target, View source) {
    this.target = target;

    target.imageView = Utils.findRequiredViewAsType(source, R.id.editImageView, "field 'imageView'", ImageView.class);
    target.bottomNavigation = Utils.findRequiredViewAsType(source, R.id.navigationView, "field 'bottomNavigation'", BottomNavigationView.class);
    target.imageSend = Utils.findRequiredViewAsType(source, R.id.image_send, "field 'imageSend'", ImageView.class);
  }

  @Override
  public void unbind() {
    ActivityEditPicture target = this.target;
    // Null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.bottomNavigation = null;
    target.imageSend = null;
  }
}
