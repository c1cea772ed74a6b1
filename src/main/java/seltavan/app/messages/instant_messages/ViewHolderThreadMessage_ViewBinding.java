/*
 * Wires the views of a message bubble layout into the fields of a ViewHolderThreadMessage with
 * ButterKnife's lookup helpers, and clears them again. The constructor fills every field at once
 * from the source view, so construction fails if any listed id is absent or has the wrong type.
 * unbind then nulls the same fields and can run only once per binding. The fields form a main
 * bubble (text, media, attachment), an embedded child message bubble with its own media and
 * attachment, and a few status and layout views.
 */
package seltavan.app.messages.instant_messages;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.legacy.widget.Space;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.seltavan.R;

import seltavan.app.mainui.ImageViewCircle;

public class ViewHolderThreadMessage_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; its null state is how a repeated unbind is detected.
   */
  private ViewHolderThreadMessage target;

  /**
   * Each lookup searches source by id. The quoted string names the field in the error thrown when
   * the view is missing or is not of the stated class, so a layout change that drops or retypes
   * one of these ids fails here rather than later as a null field.
   */
  public ViewHolderThreadMessage_ViewBinding(ViewHolderThreadMessage target, View source) {
    this.target = target;

    // Views are assigned straight into the holder's fields, so those fields must stay reachable
    // from this class in the same package and cannot be private.
    target.star = Utils.findRequiredViewAsType(source, R.id.thread_message_star, "field 'star'", ImageView.class);
    target.cardView = Utils.findRequiredViewAsType(source, R.id.messagebubble_cardview, "field 'cardView'", CardView.class);
    target.profilePicture = Utils.findRequiredViewAsType(source, R.id.messagebubble_profile_picture, "field 'profilePicture'", ImageViewCircle.class);
    target.profileName = Utils.findRequiredViewAsType(source, R.id.messagebubble_profile_name, "field 'profileName'", TextView.class);
    target.messageBubbleText = Utils.findRequiredViewAsType(source, R.id.messagebubble_text, "field 'messageBubbleText'", TextView.class);
    target.timestamp = Utils.findRequiredViewAsType(source, R.id.messagebubble_timestamp, "field 'timestamp'", TextView.class);
    // The main bubble's media path is a container, an inner layout around the image, the image
    // itself and a progress spinner.
    target.mediaContainer = Utils.findRequiredViewAsType(source, R.id.messagebubble_media_container, "field 'mediaContainer'", LinearLayout.class);
    target.mediaImageInnerLayout = Utils.findRequiredViewAsType(source, R.id.messagebubble_media_image_inner_layout, "field 'mediaImageInnerLayout'", RelativeLayout.class);
    target.mediaImage = Utils.findRequiredViewAsType(source, R.id.messagebubble_media_image, "field 'mediaImage'", ImageView.class);
    target.mediaSpinner = Utils.findRequiredViewAsType(source, R.id.messagebubble_media_spinner, "field 'mediaSpinner'", ProgressBar.class);
    target.attachmentContainer = Utils.findRequiredViewAsType(source, R.id.messagebubble_attachment_container, "field 'attachmentContainer'", LinearLayout.class);
    target.attachmentName = Utils.findRequiredViewAsType(source, R.id.messagebubble_attachment_name, "field 'attachmentName'", TextView.class);
    target.attachmentType = Utils.findRequiredViewAsType(source, R.id.messagebubble_attachment_type, "field 'attachmentType'", TextView.class);
    target.attachmentIcon = Utils.findRequiredViewAsType(source, R.id.messagebubble_attachment_icon, "field 'attachmentIcon'", ImageView.class);
    // From here through the child attachment icon the lookups repeat the main bubble's structure
    // for the child message bubble, each under its own id.
    target.childMessageCardView = Utils.findRequiredViewAsType(source, R.id.childmessagebubble_cardview, "field 'childMessageCardView'", CardView.class);
    target.childMessageInnerLayout = Utils.findRequiredViewAsType(source, R.id.childmessagebubble_innerlayout, "field 'childMessageInnerLayout'", LinearLayout.class);
    target.childMessageProfilePicture = Utils.findRequiredViewAsType(source, R.id.childmessagebubble_profile_picture, "field 'childMessageProfilePicture'", ImageViewCircle.class);
    target.childMessageTagline = Utils.findRequiredViewAsType(source, R.id.childmessagebubble_tagline, "field 'childMessageTagline'", TextView.class);
    target.childMessageText = Utils.findRequiredViewAsType(source, R.id.childmessagebubble_text, "field 'childMessageText'", TextView.class);
    target.childMessageMediaContainer = Utils.findRequiredViewAsType(source, R.id.childmessagebubble_media_container, "field 'childMessageMediaContainer'", LinearLayout.class);
    target.childMessageMediaImageInnerLayout = Utils.findRequiredViewAsType(source, R.id.childmessagebubble_media_image_inner_layout, "field 'childMessageMediaImageInnerLayout'", RelativeLayout.class);
    target.childMessageMediaImage = Utils.findRequiredViewAsType(source, R.id.childmessagebubble_media_image, "field 'childMessageMediaImage'", ImageView.class);
    target.childMessageMediaSpinner = Utils.findRequiredViewAsType(source, R.id.childmessagebubble_media_spinner, "field 'childMessageMediaSpinner'", ProgressBar.class);
    target.childMessageAttachmentContainer = Utils.findRequiredViewAsType(source, R.id.childmessagebubble_attachment_container, "field 'childMessageAttachmentContainer'", LinearLayout.class);
    // The divider is fetched as a plain View with no cast, so a view of any type under this id is
    // accepted.
    target.childMessageAttachmentDivider = Utils.findRequiredView(source, R.id.childmessagebubble_attachment_divider, "field 'childMessageAttachmentDivider'");
    target.childMessageAttachmentName = Utils.findRequiredViewAsType(source, R.id.childmessagebubble_attachment_name, "field 'childMessageAttachmentName'", TextView.class);
    target.childMessageAttachmentType = Utils.findRequiredViewAsType(source, R.id.childmessagebubble_attachment_type, "field 'childMessageAttachmentType'", TextView.class);
    target.childMessageAttachmentIcon = Utils.findRequiredViewAsType(source, R.id.childmessagebubble_attachment_icon, "field 'childMessageAttachmentIcon'", ImageView.class);
    // The last five lookups cover a warning text, two edit pencil icons, a Space and the name
    // container.
    target.messageBubbleWarningMessage = Utils.findRequiredViewAsType(source, R.id.messagebubble_warning_message, "field 'messageBubbleWarningMessage'", TextView.class);
    target.editPencilUser = Utils.findRequiredViewAsType(source, R.id.edit_pencil_user, "field 'editPencilUser'", ImageView.class);
    target.editPencilOther = Utils.findRequiredViewAsType(source, R.id.edit_pencil_other, "field 'editPencilOther'", ImageView.class);
    target.lastInSequenceSpacer = Utils.findRequiredViewAsType(source, R.id.last_in_sequence_spacer, "field 'lastInSequenceSpacer'", Space.class);
    target.nameContainer = Utils.findRequiredViewAsType(source, R.id.name_container, "field 'nameContainer'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    // The field is copied to a local before the check so it can be cleared first while the rest of
    // the method still reaches the holder.
    ViewHolderThreadMessage target = this.target;
    // A second unbind throws instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every field set in the constructor, in the same order, so the holder keeps no views
    // afterwards; any field added to the constructor also needs clearing here.
    target.star = null;
    target.cardView = null;
    target.profilePicture = null;
    target.profileName = null;
    target.messageBubbleText = null;
    target.timestamp = null;
    target.mediaContainer = null;
    target.mediaImageInnerLayout = null;
    target.mediaImage = null;
    target.mediaSpinner = null;
    target.attachmentContainer = null;
    target.attachmentName = null;
    target.attachmentType = null;
    target.attachmentIcon = null;
    target.childMessageCardView = null;
    target.childMessageInnerLayout = null;
    target.childMessageProfilePicture = null;
    target.childMessageTagline = null;
    target.childMessageText = null;
    target.childMessageMediaContainer = null;
    target.childMessageMediaImageInnerLayout = null;
    target.childMessageMediaImage = null;
    target.childMessageMediaSpinner = null;
    target.childMessageAttachmentContainer = null;
    target.childMessageAttachmentDivider = null;
    target.childMessageAttachmentName = null;
    target.childMessageAttachmentType = null;
    target.childMessageAttachmentIcon = null;
    target.messageBubbleWarningMessage = null;
    target.editPencilUser = null;
    target.editPencilOther = null;
    target.lastInSequenceSpacer = null;
    target.nameContainer = null;
  }
}
