/*
 * Binds the eight child views of LightBulletinImageView by id into its fields, and clears them
 * again on unbind. The constructor performs all the lookups, and unbind nulls the same fields, so
 * the view must not touch them afterwards.
 */
package seltavan.app.stream;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.seltavan.R;

public class LightBulletinImageView_ViewBinding implements Unbinder {
  private LightBulletinImageView target;

  public LightBulletinImageView_ViewBinding(LightBulletinImageView target) {
    // The bulletin image view itself is the root that is searched for the children.
    this(target, target);
  }

  public LightBulletinImageView_ViewBinding(LightBulletinImageView target, View source) {
    this.target = target;

    // The two container fields are typed as plain View, so they use findRequiredView with no type
    // check; it still fails when the id is missing.
    target.imageContainer = Utils.findRequiredView(source, R.id.light_bulletin_image_container, "field 'imageContainer'");
    // The typed lookups fail when the id is missing or the view has another class, and name the
    // field in the message.
    target.lightBulletinImageLayout = Utils.findRequiredViewAsType(source, R.id.light_bulletin_image_layout, "field 'lightBulletinImageLayout'", LinearLayout.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.light_bulletin_image, "field 'imageView'", ImageView.class);
    target.loadingSpinnerView = Utils.findRequiredViewAsType(source, R.id.light_bulletin_image_spinner, "field 'loadingSpinnerView'", ProgressBar.class);
    target.imagePlaceholderContainerView = Utils.findRequiredView(source, R.id.light_bulletin_image_placeholder_container, "field 'imagePlaceholderContainerView'");
    target.imagePlaceholderTitleView = Utils.findRequiredViewAsType(source, R.id.light_bulletin_image_placeholder_title, "field 'imagePlaceholderTitleView'", TextView.class);
    target.imagePlaceholderSubtextView = Utils.findRequiredViewAsType(source, R.id.light_bulletin_image_placeholder_subtext, "field 'imagePlaceholderSubtextView'", TextView.class);
    target.imagePlaceholderIcon = Utils.findRequiredViewAsType(source, R.id.light_bulletin_image_placeholder_icon, "field 'imagePlaceholderIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    LightBulletinImageView target = this.target;
    // After the first unbind the target is null, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the views be released even while this binding object is still
    // referenced.
    target.imageContainer = null;
    target.lightBulletinImageLayout = null;
    target.imageView = null;
    target.loadingSpinnerView = null;
    target.imagePlaceholderContainerView = null;
    target.imagePlaceholderTitleView = null;
    target.imagePlaceholderSubtextView = null;
    target.imagePlaceholderIcon = null;
  }
}
