/*
 * Binds the twelve child views a ViewHolderStream row needs. The constructor looks each one up by
 * id inside source and casts it to the field's type, failing if a view is missing or of another
 * type. unbind nulls all twelve fields and then refuses a second call. Unlike the view bindings in
 * this package, there is no one-argument constructor, so the view to search must always be passed
 * explicitly.
 */
package seltavan.app.stream;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.legacy.widget.Space;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.seltavan.R;

import seltavan.app.mainui.ImageViewCircle;

public class ViewHolderStream_ViewBinding implements Unbinder {
  private ViewHolderStream target;

  /**
   * source must contain every id looked up below; each description string names the field in the
   * failure message.
   */
  public ViewHolderStream_ViewBinding(ViewHolderStream target, View source) {
    this.target = target;

    target.profilePicture = Utils.findRequiredViewAsType(source, R.id.list_item_icon, "field 'profilePicture'", ImageViewCircle.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.list_item_title, "field 'title'", TextView.class);
    target.secondaryText = Utils.findRequiredViewAsType(source, R.id.list_item_secondary_text, "field 'secondaryText'", TextView.class);
    target.streamText = Utils.findRequiredViewAsType(source, R.id.list_stream_text, "field 'streamText'", TextView.class);
    target.numResources = Utils.findRequiredViewAsType(source, R.id.num_resources, "field 'numResources'", TextView.class);
    target.numResourcesIcon = Utils.findRequiredViewAsType(source, R.id.num_resources_icon, "field 'numResourcesIcon'", ImageView.class);
    target.numComments = Utils.findRequiredViewAsType(source, R.id.num_comments, "field 'numComments'", TextView.class);
    target.numCommentsIcon = Utils.findRequiredViewAsType(source, R.id.num_comments_icon, "field 'numCommentsIcon'", ImageView.class);
    target.elementCountLayout = Utils.findRequiredViewAsType(source, R.id.element_count_layout, "field 'elementCountLayout'", ViewGroup.class);
    target.elementCountSpacer = Utils.findRequiredViewAsType(source, R.id.element_count_spacer, "field 'elementCountSpacer'", Space.class);
    target.lightBulletinImageView = Utils.findRequiredViewAsType(source, R.id.stream_image_cardview, "field 'lightBulletinImageView'", LightBulletinImageView.class);
    // The bound StreamElementsView has its own children bound separately, when it is constructed.
    target.streamElementsView = Utils.findRequiredViewAsType(source, R.id.stream_elements_view, "field 'streamElementsView'", StreamElementsView.class);
  }

  @Override
  public void unbind() {
    ViewHolderStream target = this.target;
    // Nulling target here is what makes a second unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.profilePicture = null;
    target.title = null;
    target.secondaryText = null;
    target.streamText = null;
    target.numResources = null;
    target.numResourcesIcon = null;
    target.numComments = null;
    target.numCommentsIcon = null;
    target.elementCountLayout = null;
    target.elementCountSpacer = null;
    target.lightBulletinImageView = null;
    target.streamElementsView = null;
  }
}
