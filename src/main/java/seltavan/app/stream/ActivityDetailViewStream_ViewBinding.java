/*
 * Fills the view fields of the stream detail activity from its layout and clears them again. The
 * constructor finds each of fifteen views by resource id under a root view and casts it to the
 * field's type. Butter Knife throws if any id is missing or has the wrong type. No click listeners
 * are attached, so unbind only nulls the fields, and it throws if called a second time.
 */
package seltavan.app.stream;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.seltavan.R;

import seltavan.app.common.EditTextBackEvent;
import seltavan.app.mainui.ImageViewCircle;

public class ActivityDetailViewStream_ViewBinding implements Unbinder {
  /**
   * Non-null between construction and unbind; unbind uses null to detect that it already ran.
   */
  private ActivityDetailViewStream target;

  public ActivityDetailViewStream_ViewBinding(ActivityDetailViewStream target) {
    // The decor view covers the whole window, so lookups only succeed after the activity has set
    // its content view.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Any view can serve as the root when the layout was inflated elsewhere, as long as every id
   * below lies under it.
   */
  public ActivityDetailViewStream_ViewBinding(ActivityDetailViewStream target, View source) {
    this.target = target;

    // Each lookup names its field in the error text, so a failed lookup reports which binding
    // broke rather than just an id.
    target.scrollViewContainer = Utils.findRequiredViewAsType(source, R.id.stream_scrollview_container, "field 'scrollViewContainer'", NestedScrollView.class);
    target.streamText = Utils.findRequiredViewAsType(source, R.id.stream_main_text, "field 'streamText'", TextView.class);
    target.postCommentsContainer = Utils.findRequiredViewAsType(source, R.id.stream_post_comments_container, "field 'postCommentsContainer'", LinearLayout.class);
    target.postCommentEditText = Utils.findRequiredViewAsType(source, R.id.stream_post_comment_edittext, "field 'postCommentEditText'", EditTextBackEvent.class);
    target.postCommentSendButton = Utils.findRequiredViewAsType(source, R.id.stream_post_comment_send_button, "field 'postCommentSendButton'", ImageView.class);
    target.streamPostedProfilePicture = Utils.findRequiredViewAsType(source, R.id.stream_profile_image, "field 'streamPostedProfilePicture'", ImageViewCircle.class);
    target.streamPostCommentPicture = Utils.findRequiredViewAsType(source, R.id.stream_profile_comment_image, "field 'streamPostCommentPicture'", ImageViewCircle.class);
    target.streamTitle = Utils.findRequiredViewAsType(source, R.id.stream_title, "field 'streamTitle'", TextView.class);
    target.streamSubtitle = Utils.findRequiredViewAsType(source, R.id.stream_subtitle, "field 'streamSubtitle'", TextView.class);
    target.commentContainer = Utils.findRequiredViewAsType(source, R.id.stream_comment_container, "field 'commentContainer'", LinearLayout.class);
    target.commentListViewContainer = Utils.findRequiredViewAsType(source, R.id.stream_comment_list_container, "field 'commentListViewContainer'", LinearLayout.class);
    target.viewMoreCommentsText = Utils.findRequiredViewAsType(source, R.id.stream_view_more_comments, "field 'viewMoreCommentsText'", TextView.class);
    target.viewMoreCommentsContainer = Utils.findRequiredViewAsType(source, R.id.stream_view_more_comments_container, "field 'viewMoreCommentsContainer'", LinearLayout.class);
    target.elementLinksLayout = Utils.findRequiredViewAsType(source, R.id.element_links_layout, "field 'elementLinksLayout'", LinearLayout.class);
    // The card with id stream_image_cardview is bound as LightBulletinImageView, so that id in the
    // layout must be of that type or the cast check throws.
    target.lightBulletinImageView = Utils.findRequiredViewAsType(source, R.id.stream_image_cardview, "field 'lightBulletinImageView'", LightBulletinImageView.class);
  }

  @Override
  public void unbind() {
    ActivityDetailViewStream target = this.target;
    // A repeated unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is nulled here, so no bound view outlives the binding
    // through the activity.
    target.scrollViewContainer = null;
    target.streamText = null;
    target.postCommentsContainer = null;
    target.postCommentEditText = null;
    target.postCommentSendButton = null;
    target.streamPostedProfilePicture = null;
    target.streamPostCommentPicture = null;
    target.streamTitle = null;
    target.streamSubtitle = null;
    target.commentContainer = null;
    target.commentListViewContainer = null;
    target.viewMoreCommentsText = null;
    target.viewMoreCommentsContainer = null;
    target.elementLinksLayout = null;
    target.lightBulletinImageView = null;
  }
}
