/*
 * Binds the twelve child views of the quoted-message card into its fields, and clears them again
 * later. The constructor resolves each id inside the given root and checks its class, throwing if
 * any view is missing. unbind nulls all twelve fields and may be called only once.
 */
package seltavan.app.messages.instant_messages;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.seltavan.R;

import seltavan.app.mainui.ImageViewCircle;

public class ChildMessagePreviewView_ViewBinding implements Unbinder {
    private ChildMessagePreviewView target;

    /**
     * A custom view searches its own children, so the card serves as both the target and the root.
     */
    public ChildMessagePreviewView_ViewBinding(ChildMessagePreviewView target) {
        this(target, target);
    }

    /**
     * The root must already contain the inflated layout, which is why the card binds only after
     * inflating it.
     */
    public ChildMessagePreviewView_ViewBinding(ChildMessagePreviewView target, View source) {
        this.target = target;

        target.childMessageInnerLayout = Utils.findRequiredViewAsType(source, R.id.childmessagebubble_innerlayout, "field 'childMessageInnerLayout'", LinearLayout.class);
        target.childMessageProfilePicture = Utils.findRequiredViewAsType(source, R.id.childmessagebubble_profile_picture, "field 'childMessageProfilePicture'", ImageViewCircle.class);
        target.childMessageTagline = Utils.findRequiredViewAsType(source, R.id.childmessagebubble_tagline, "field 'childMessageTagline'", TextView.class);
        target.childMessageText = Utils.findRequiredViewAsType(source, R.id.childmessagebubble_text, "field 'childMessageText'", TextView.class);
        target.childMessageMediaContainer = Utils.findRequiredViewAsType(source, R.id.childmessagebubble_media_container, "field 'childMessageMediaContainer'", LinearLayout.class);
        target.childMessageMediaImage = Utils.findRequiredViewAsType(source, R.id.childmessagebubble_media_image, "field 'childMessageMediaImage'", ImageView.class);
        target.childMessageMediaSpinner = Utils.findRequiredViewAsType(source, R.id.childmessagebubble_media_spinner, "field 'childMessageMediaSpinner'", ProgressBar.class);
        target.childMessageAttachmentContainer = Utils.findRequiredViewAsType(source, R.id.childmessagebubble_attachment_container, "field 'childMessageAttachmentContainer'", LinearLayout.class);
        // The divider is needed only as a View, so this lookup skips the class check that the
        // other lookups make.
        target.childMessageAttachmentDivider = Utils.findRequiredView(source, R.id.childmessagebubble_attachment_divider, "field 'childMessageAttachmentDivider'");
        target.childMessageAttachmentName = Utils.findRequiredViewAsType(source, R.id.childmessagebubble_attachment_name, "field 'childMessageAttachmentName'", TextView.class);
        target.childMessageAttachmentType = Utils.findRequiredViewAsType(source, R.id.childmessagebubble_attachment_type, "field 'childMessageAttachmentType'", TextView.class);
        target.childMessageAttachmentIcon = Utils.findRequiredViewAsType(source, R.id.childmessagebubble_attachment_icon, "field 'childMessageAttachmentIcon'", ImageView.class);
    }

    @Override
    public void unbind() {
        ChildMessagePreviewView target = this.target;
        // Unbinding twice fails here rather than nulling the fields of a card that was already
        // released.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this the card's bound fields are null, so its display methods must not run until
        // it is bound again.
        target.childMessageInnerLayout = null;
        target.childMessageProfilePicture = null;
        target.childMessageTagline = null;
        target.childMessageText = null;
        target.childMessageMediaContainer = null;
        target.childMessageMediaImage = null;
        target.childMessageMediaSpinner = null;
        target.childMessageAttachmentContainer = null;
        target.childMessageAttachmentDivider = null;
        target.childMessageAttachmentName = null;
        target.childMessageAttachmentType = null;
        target.childMessageAttachmentIcon = null;
    }
}
