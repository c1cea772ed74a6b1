/*
 * Fills one course bulletin row. setDataItem casts the item to ListItemCourseBulletin and clears
 * every bound view through resetView. It then fills the author name, a relative time joined with
 * the course name, the author avatar, the body text, the first attached image and the resource and
 * comment counters. Because the view is cleared first, any view that a later step leaves alone
 * shows its reset state and not data from an earlier binding. The counter area has four layouts,
 * chosen by the resource count, the comment count and whether comments are allowed.
 */
package seltavan.app.courses;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.legacy.widget.Space;

import butterknife.BindView;

import com.seltavan.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseViewHolder;
import seltavan.app.common.BitmapUtils;
import seltavan.app.common.DateTimeUtils;
import seltavan.app.common.TextUtils;
import seltavan.app.mainui.ImageViewCircle;
import seltavan.app.model.jsonclasses.LightBulletin;
import seltavan.app.stream.LightBulletinImageView;
import seltavan.app.stream.StreamElementsView;

public class ViewHolderCourseBulletin extends BaseViewHolder
{
    public static long FOREVER = 253402300799000l;
    
    /**
     * ViewHolderCourseBulletin_ViewBinding assigns each bound field from the row view, and its
     * unbind sets them back to null, so none of them can be used after unbinding.
     */
    @BindView(R.id.list_item_icon) ImageViewCircle profilePicture;
    @BindView(R.id.list_item_title) TextView title;
    @BindView(R.id.list_item_secondary_text) TextView secondaryText;
    @BindView(R.id.list_item_text) TextView text;
    @BindView(R.id.num_resources) TextView numResources;
    @BindView(R.id.num_resources_icon) ImageView numResourcesIcon;
    @BindView(R.id.num_comments) TextView numComments;
    @BindView(R.id.num_comments_icon) ImageView numCommentsIcon;
    /**
     * Holds both counters and stays hidden unless setResourceAndCommentCounters picks one of its
     * four cases.
     */
    @BindView(R.id.element_count_layout) ViewGroup elementCountLayout;
    /**
     * Shown only in the case where both counters appear together.
     */
    @BindView(R.id.element_count_spacer) Space elementCountSpacer;
    @BindView(R.id.bulletin_image_cardview) LightBulletinImageView lightBulletinImageView;
    @BindView(R.id.stream_elements_view) StreamElementsView streamElementsView;


    public ViewHolderCourseBulletin(View parent)
    {
        super(parent);
    }

    /**
     * Returns the row to its empty state: blank texts, counters and their container hidden, body
     * text visible in normal black, and image and element views hidden. setDataItem calls it
     * before filling anything.
     */
    @Override
    protected void resetView()
    {
        // Drops any avatar from an earlier binding, so a bulletin without a profile image URL does
        // not show someone else's picture.
        profilePicture.setToProfileholder();
        title.setText("");
        secondaryText.setText("");
        text.setText("");
        numResources.setText("");
        numComments.setText("");
        elementCountLayout.setVisibility(View.GONE);
        elementCountSpacer.setVisibility(View.GONE);

        numResources.setVisibility(View.GONE);
        numResourcesIcon.setVisibility(View.GONE);
        numComments.setVisibility(View.GONE);
        numCommentsIcon.setVisibility(View.GONE);

        // Visibility, typeface and colour are all restored, so the body text starts from one fixed
        // style on every bind.
        text.setVisibility(View.VISIBLE);
        text.setTypeface(null, Typeface.NORMAL);
        text.setTextColor(getCurrentView().getContext().getResources().getColor(R.color.seltavanBlack));

        lightBulletinImageView.setVisibility(View.GONE);
        // Clearing the image reference, and not only hiding the view, keeps an earlier bulletin's
        // image from being attached to a bulletin that has none.
        lightBulletinImageView.setLightBulletinImage(null);
        streamElementsView.setVisibility(View.GONE);
    }

    @Override
    protected void setDataItem(BaseListItem dataItem)
    {
        // The base class gets the item first, and only then is the view reset and refilled.
        super.setDataItem(dataItem);
        resetView();
        // Any item of another type passed here fails with a ClassCastException.
        ListItemCourseBulletin listItemCourseBulletin = (ListItemCourseBulletin) dataItem;
        LightBulletin lightBulletin = listItemCourseBulletin.getLightBulletin();
        String courseName = listItemCourseBulletin.getCourseName();

        // A missing bulletin leaves the row exactly as resetView set it.
        if(lightBulletin == null)
            return;

        streamElementsView.setLightBulletinElementLinks(lightBulletin);

        // The title is set only when there is a publisher with a non-empty name; otherwise it
        // stays blank from the reset.
        if (lightBulletin.getPublishedBy() != null && !TextUtils.isNullOrEmpty(lightBulletin.getPublishedBy().getFullName()))
        {
            title.setText(lightBulletin.getPublishedBy().getFullName());
        }

        String relativeTime = DateTimeUtils.getCourseBulletinRelativeTimeString(getCurrentView().getContext(), lightBulletin.getActiveFromDate());
        // The secondary line is always set, with the relative time and the course name passed as
        // the two format arguments of timestamp_in_coursename.
        secondaryText.setText(getCurrentView().getContext().getString(R.string.timestamp_in_coursename, relativeTime, courseName));

        // Universal Image Loader fetches the avatar with the default display options. Without a
        // URL, the reset avatar stays.
        if (lightBulletin.getPublishedBy() != null && !TextUtils.isNullOrEmpty(lightBulletin.getPublishedBy().getProfileImageUrlSmall()))
        {
            ImageLoader.getInstance().displayImage(lightBulletin.getPublishedBy().getProfileImageUrlSmall(), profilePicture, BitmapUtils.getDefaultDisplayOptions());
        }

        // These three helpers write to separate views, so their order does not change the result.
        setStreamText(lightBulletin);
        setLightBulletinImage(lightBulletin);
        setResourceAndCommentCounters(lightBulletin);
    }

    /**
     * The four cases are tested in order and at most one applies. Resources 3, comments 0,
     * comments allowed: the first case shows the bare numbers 3 and 0. Resources 0, comments 2:
     * the third case shows the plural comment string with 2. Resources 0, comments 0, comments
     * allowed: the last case. Resources 0, comments 0, comments not allowed: no case, and the
     * counter area stays hidden.
     */
    private void setResourceAndCommentCounters(LightBulletin lightBulletin)
    {
        int resourcesCount = lightBulletin.getResourcesCount();
        int commentsCount = lightBulletin.getCommentsCount();

        // case: both resources and comments
        if (resourcesCount > 0 && (commentsCount > 0 || lightBulletin.isAllowComments()))
        {
            numResources.setText(String.valueOf(resourcesCount));
            numComments.setText(String.valueOf(commentsCount));

            elementCountSpacer.setVisibility(View.VISIBLE);
            numResources.setVisibility(View.VISIBLE);
            numResourcesIcon.setVisibility(View.VISIBLE);
            numComments.setVisibility(View.VISIBLE);
            numCommentsIcon.setVisibility(View.VISIBLE);
            elementCountLayout.setVisibility(View.VISIBLE);

            // Exactly 1 uses the singular string. Every other value, including 0, uses the plural
            // string with the count.
            numCommentsIcon.setContentDescription(
                    commentsCount == 1 ? getCurrentView().getResources().getString(R.string.n_comment) : getCurrentView().getResources().getString(R.string.n_comments,String.valueOf(commentsCount))
            );
            numResourcesIcon.setContentDescription(
                    resourcesCount == 1 ? getCurrentView().getResources().getString(R.string.n_resource) : getCurrentView().getResources().getString(R.string.n_resources,String.valueOf(resourcesCount))
            );

        }
        // case: only 1 or more resources
        else if(resourcesCount > 0)
        {
            numResources.setVisibility(View.VISIBLE);
            numResourcesIcon.setVisibility(View.VISIBLE);

            elementCountLayout.setVisibility(View.VISIBLE);
            if(resourcesCount == 1)
            {
                numResources.setText(getCurrentView().getResources().getString(R.string.n_resource));
                numResourcesIcon.setContentDescription(getCurrentView().getResources().getString(R.string.n_resource));
            }
            else if (resourcesCount > 1)
            {
                numResources.setText(getCurrentView().getResources().getString(R.string.n_resources, String.valueOf(resourcesCount)));
                numResourcesIcon.setContentDescription(getCurrentView().getResources().getString(R.string.n_resources, String.valueOf(resourcesCount)));
            }
        }
        // case: only comments
        else if(commentsCount > 0)
        {
            numComments.setVisibility(View.VISIBLE);
            numCommentsIcon.setVisibility(View.VISIBLE);

            elementCountLayout.setVisibility(View.VISIBLE);
            if(commentsCount == 1)
            {
                numComments.setText(getCurrentView().getResources().getString(R.string.n_comment));
                numCommentsIcon.setContentDescription(getCurrentView().getResources().getString(R.string.n_comment));
            }
            else if (commentsCount > 1)
            {
                numComments.setText(getCurrentView().getResources().getString(R.string.n_comments, String.valueOf(commentsCount)));
                numCommentsIcon.setContentDescription(getCurrentView().getResources().getString(R.string.n_comments, String.valueOf(commentsCount)));
            }
        }
        // case: post a comment
        else if(lightBulletin.isAllowComments())
        {
            numComments.setVisibility(View.VISIBLE);
            numCommentsIcon.setVisibility(View.VISIBLE);
            numComments.setText(getCurrentView().getResources().getString(R.string.post_a_comment));
            numCommentsIcon.setContentDescription(getCurrentView().getResources().getString(R.string.post_a_comment));
            elementCountLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the first attached image is shown. A null or empty list leaves the image view hidden
     * and cleared from the reset.
     */
    private void setLightBulletinImage(LightBulletin lightBulletin)
    {
        if(lightBulletin.getAttachedImages() != null && lightBulletin.getAttachedImages().size() > 0)
        {
            lightBulletinImageView.setLightBulletinImage(lightBulletin.getAttachedImages().get(0));
            lightBulletinImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The embed URL is used only when the text is null or empty and an embed URL exists. In every
     * other case the text is used, even if it is empty. Either source is styled first and then
     * given URL spans, so links in it become spans.
     */
    private void setStreamText(LightBulletin lightBulletin)
    {
        if(TextUtils.isNullOrEmpty(lightBulletin.getText()) && lightBulletin.getEmbedUrl() != null)
        {
            text.setText(TextUtils.addUrlSpans(new SpannableString(TextUtils.getStyledText(lightBulletin.getEmbedUrl()))));
        }
        else
        {
            text.setText(TextUtils.addUrlSpans(new SpannableString(TextUtils.getStyledText(lightBulletin.getText()))));
        }
    }
}
