/*
 * Attaches fifteen view fields of ActivityDetailViewCourseBulletin to views found under a root
 * view. On unbind it nulls them all, so the activity holds no view references afterwards.
 * Construction must follow layout inflation because every lookup is required. Unbind may run once,
 * after which the target is forgotten.
 */
package seltavan.app.courses;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.seltavan.R;

import seltavan.app.common.EditTextBackEvent;
import seltavan.app.mainui.ImageViewCircle;
import seltavan.app.stream.LightBulletinImageView;

public class ActivityDetailViewCourseBulletin_ViewBinding implements Unbinder {
  private ActivityDetailViewCourseBulletin target;

  @UiThread
  public ActivityDetailViewCourseBulletin_ViewBinding(ActivityDetailViewCourseBulletin target) {
    // Defaults the search root to the window's decor view, covering the whole inflated layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityDetailViewCourseBulletin_ViewBinding(ActivityDetailViewCourseBulletin target,
      View source) {
    this.target = target;

    // Lookups run in this order and stop at the first missing view, which throws and leaves the
    // later fields unset.
    target.scrollViewContainer = Utils.findRequiredViewAsType(source, R.id.scrollview_container, "field 'scrollViewContainer'", NestedScrollView.class);
    // Field and id names differ here: streamText reads the view with id main_text.
    target.streamText = Utils.findRequiredViewAsType(source, R.id.main_text, "field 'streamText'", TextView.class);
    target.postCommentsContainer = Utils.findRequiredViewAsType(source, R.id.post_comments_container, "field 'postCommentsContainer'", LinearLayout.class);
    // The layout view at post_comment_edittext must be an EditTextBackEvent or a subclass of it,
    // not a plain EditText.
    target.postCommentEditText = Utils.findRequiredViewAsType(source, R.id.post_comment_edittext, "field 'postCommentEditText'", EditTextBackEvent.class);
    target.postCommentSendButton = Utils.findRequiredViewAsType(source, R.id.post_comment_send_button, "field 'postCommentSendButton'", ImageView.class);
    // Two circular images are bound from distinct ids, profile_image and profile_comment_image.
    // Both share one type, so swapping the ids would swap the pictures without any error.
    target.profilePicture = Utils.findRequiredViewAsType(source, R.id.profile_image, "field 'profilePicture'", ImageViewCircle.class);
    target.postCommentProfilePicture = Utils.findRequiredViewAsType(source, R.id.profile_comment_image, "field 'postCommentProfilePicture'", ImageViewCircle.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.subtitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'subtitle'", TextView.class);
    target.commentContainer = Utils.findRequiredViewAsType(source, R.id.comment_container, "field 'commentContainer'", LinearLayout.class);
    target.commentListViewContainer = Utils.findRequiredViewAsType(source, R.id.comment_list_container, "field 'commentListViewContainer'", LinearLayout.class);
    target.viewMoreCommentsText = Utils.findRequiredViewAsType(source, R.id.view_more_comments, "field 'viewMoreCommentsText'", TextView.class);
    target.viewMoreCommentsContainer = Utils.findRequiredViewAsType(source, R.id.view_more_comments_container, "field 'viewMoreCommentsContainer'", LinearLayout.class);
    target.elementLinksLayout = Utils.findRequiredViewAsType(source, R.id.element_links_layout, "field 'elementLinksLayout'", LinearLayout.class);
    // The image field comes from the id bulletin_image_cardview, and that view must be a
    // LightBulletinImageView.
    target.lightBulletinImageView = Utils.findRequiredViewAsType(source, R.id.bulletin_image_cardview, "field 'lightBulletinImageView'", LightBulletinImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityDetailViewCourseBulletin target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Forgetting the target before clearing makes a second unbind throw at the check above.
    this.target = null;

    target.scrollViewContainer = null;
    target.streamText = null;
    target.postCommentsContainer = null;
    target.postCommentEditText = null;
    target.postCommentSendButton = null;
    target.profilePicture = null;
    target.postCommentProfilePicture = null;
    target.title = null;
    target.subtitle = null;
    target.commentContainer = null;
    target.commentListViewContainer = null;
    target.viewMoreCommentsText = null;
    target.viewMoreCommentsContainer = null;
    target.elementLinksLayout = null;
    target.lightBulletinImageView = null;
  }
}
