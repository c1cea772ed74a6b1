/*
 * Looks up each bound view of ViewHolderCourseBulletin by id under the row view and assigns it to
 * the matching field. unbind sets all twelve fields back to null so the holder no longer refers to
 * those views. Construction must happen before the holder reads any field, because until then they
 * are all null.
 */
package seltavan.app.courses;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.legacy.widget.Space;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.seltavan.R;

import seltavan.app.mainui.ImageViewCircle;
import seltavan.app.stream.LightBulletinImageView;
import seltavan.app.stream.StreamElementsView;

public class ViewHolderCourseBulletin_ViewBinding implements Unbinder
{
    private ViewHolderCourseBulletin target;

    /**
     * Every lookup is required, so the row layout must contain all twelve ids with the listed view
     * types, or construction fails.
     */
    public ViewHolderCourseBulletin_ViewBinding(ViewHolderCourseBulletin target, View source)
    {
        this.target = target;

        // The quoted field name is used only to describe which field failed if the view cannot be
        // found or cast.
        target.profilePicture = Utils.findRequiredViewAsType(source, R.id.list_item_icon, "field 'profilePicture'", ImageViewCircle.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.list_item_title, "field 'title'", TextView.class);
        target.secondaryText = Utils.findRequiredViewAsType(source, R.id.list_item_secondary_text, "field 'secondaryText'", TextView.class);
        target.text = Utils.findRequiredViewAsType(source, R.id.list_item_text, "field 'text'", TextView.class);
        target.numResources = Utils.findRequiredViewAsType(source, R.id.num_resources, "field 'numResources'", TextView.class);
        target.numResourcesIcon = Utils.findRequiredViewAsType(source, R.id.num_resources_icon, "field 'numResourcesIcon'", ImageView.class);
        target.numComments = Utils.findRequiredViewAsType(source, R.id.num_comments, "field 'numComments'", TextView.class);
        target.numCommentsIcon = Utils.findRequiredViewAsType(source, R.id.num_comments_icon, "field 'numCommentsIcon'", ImageView.class);
        target.elementCountLayout = Utils.findRequiredViewAsType(source, R.id.element_count_layout, "field 'elementCountLayout'", ViewGroup.class);
        target.elementCountSpacer = Utils.findRequiredViewAsType(source, R.id.element_count_spacer, "field 'elementCountSpacer'", Space.class);
        target.lightBulletinImageView = Utils.findRequiredViewAsType(source, R.id.bulletin_image_cardview, "field 'lightBulletinImageView'", LightBulletinImageView.class);
        target.streamElementsView = Utils.findRequiredViewAsType(source, R.id.stream_elements_view, "field 'streamElementsView'", StreamElementsView.class);
    }

    @Override
    public void unbind()
    {
        ViewHolderCourseBulletin target = this.target;
        // target is cleared on the first unbind, so a repeated call throws IllegalStateException.
        if(target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Every field assigned in the constructor is set to null here. A field added to one list
        // must be added to the other too.
        target.profilePicture = null;
        target.title = null;
        target.secondaryText = null;
        target.text = null;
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
