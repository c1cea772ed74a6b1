/*
 * Fills one stream list row from a StreamItemV2 held in a ListItemStream. setDataItem first
 * returns every child to a neutral state with resetView. It then passes the item to the embedded
 * StreamElementsView and sets the title, subtitle, profile picture, body text, bulletin image and
 * counters. Each helper only turns things on and relies on the reset for the hidden defaults, so a
 * row reused for another item never keeps the previous item's text, style, image or counters.
 * Items carrying a LightBulletin take separate branches from plain notifications in the text,
 * image and counter helpers.
 */
package seltavan.app.stream;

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
import seltavan.app.common.TextUtils;
import seltavan.app.mainui.ImageViewCircle;
import seltavan.app.model.jsonclasses.LightBulletin;
import seltavan.app.model.jsonclasses.StreamItemV2;

public class ViewHolderStream extends BaseViewHolder {

    @BindView(R.id.list_item_icon) ImageViewCircle profilePicture;
    @BindView(R.id.list_item_title) TextView title;
    @BindView(R.id.list_item_secondary_text) TextView secondaryText;
    @BindView(R.id.list_stream_text) TextView streamText;
    @BindView(R.id.num_resources) TextView numResources;
    @BindView(R.id.num_resources_icon) ImageView numResourcesIcon;
    @BindView(R.id.num_comments) TextView numComments;
    @BindView(R.id.num_comments_icon) ImageView numCommentsIcon;
    @BindView(R.id.element_count_layout) ViewGroup elementCountLayout;
    @BindView(R.id.element_count_spacer) Space elementCountSpacer;
    @BindView(R.id.stream_image_cardview) LightBulletinImageView lightBulletinImageView;
    @BindView(R.id.stream_elements_view) StreamElementsView streamElementsView;

    public ViewHolderStream(View currentView) {
        super(currentView);
    }

    /**
     * The baseline every item starts from: texts empty, counters and their layout and spacer
     * hidden, body text visible in normal style and the default black, bulletin image cleared and
     * hidden, elements view hidden. setStreamText and setResourceAndCommentCounters change these
     * only for the cases they handle.
     */
    @Override
    protected void resetView() {
        profilePicture.setToProfileholder();
        title.setText("");
        secondaryText.setText("");
        streamText.setText("");
        numResources.setText("");
        numComments.setText("");
        elementCountLayout.setVisibility(View.GONE);
        elementCountSpacer.setVisibility(View.GONE);
        numResources.setVisibility(View.GONE);
        numResourcesIcon.setVisibility(View.GONE);
        numComments.setVisibility(View.GONE);
        numCommentsIcon.setVisibility(View.GONE);
        streamText.setVisibility(View.VISIBLE);
        streamText.setTypeface(null, Typeface.NORMAL);
        streamText.setTextColor(getCurrentView().getContext().getResources().getColor(R.color.seltavanBlack));
        lightBulletinImageView.setVisibility(View.GONE);
        lightBulletinImageView.setLightBulletinImage(null);
        // Hiding here matters because StreamElementsView does not hide itself when the item's
        // count is zero or less.
        streamElementsView.setVisibility(View.GONE);
    }

    @Override
    protected void setDataItem(BaseListItem dataItem) {
        super.setDataItem(dataItem);
        // Reset runs before the null check, so a missing stream item leaves a blank row rather
        // than the previous item's content.
        resetView();
        StreamItemV2 streamItem = ((ListItemStream)dataItem).getStreamFeedItem();

        if (streamItem == null){
            return;
        }

        streamElementsView.setStreamElements(streamItem);

        if (streamItem.getPublishedBy() != null)
            title.setText(streamItem.getPublishedBy().getFullName());

        secondaryText.setText(ActivityDetailViewStream.makeStreamSubTitle(getCurrentView().getContext(), streamItem));

        // The avatar drawable is set first so it shows while the small image loads, and it stays
        // when no URL exists. Cancelling the display task for this image view stops a load started
        // for an earlier item from replacing the avatar.
        profilePicture.setImageResource(R.drawable.person_avatar);
        if (streamItem.getPublishedBy() != null) {
            if(!TextUtils.isNullOrEmpty(streamItem.getPublishedBy().getProfileImageUrlSmall()))
                ImageLoader.getInstance().displayImage(streamItem.getPublishedBy().getProfileImageUrlSmall(), profilePicture, BitmapUtils.getDefaultMessageDisplayOptions());
            else
                ImageLoader.getInstance().cancelDisplayTask(profilePicture);
        } else {
            ImageLoader.getInstance().cancelDisplayTask(profilePicture);
        }

        setStreamText(streamItem);
        setLightBulletinImage(streamItem);
        setResourceAndCommentCounters(streamItem);
    }

    /**
     * Plain notifications show a counter only for 2 or more elements; for example, 3 gives the
     * n_resources text with "3", and a single element shows nothing. Bulletins take the first
     * matching case: resources with comments or comments allowed, resources only, comments only,
     * or comments allowed with none posted. With no resources, no comments and comments not
     * allowed, the counter layout stays hidden.
     */
    private void setResourceAndCommentCounters(StreamItemV2 streamItem) {
        if (streamItem.getLightBulletin() == null) {
            // this is a regular notification with 1-n attachments
            int numberOfResources = streamItem.getElementsCount();
            if (numberOfResources > 1) {
                numResources.setText(getCurrentView().getResources().getString(R.string.n_resources, String.valueOf(numberOfResources)));
                numResources.setVisibility(View.VISIBLE);
                numResourcesIcon.setVisibility(View.VISIBLE);
                elementCountLayout.setVisibility(View.VISIBLE);

                numResourcesIcon.setContentDescription(getCurrentView().getResources()
                        .getString(R.string.n_resources, String.valueOf(numberOfResources)));
            }
        } else {
            // this is a LightBulletin notification. They can have comments and more resources.
            LightBulletin lb = streamItem.getLightBulletin();
            int numberOfResources = lb.getResourcesCount();
            int numberOfComments = lb.getCommentsCount();
            // Both counters show bare numbers with the spacer between them; for example, 2
            // resources, 0 comments and comments allowed gives "2" and "0". Only the content
            // descriptions use the singular or plural strings.
            if (numberOfResources > 0 && (numberOfComments > 0 || lb.isAllowComments())) {
                numResources.setText(String.valueOf(numberOfResources));
                numComments.setText(String.valueOf(numberOfComments));
                elementCountSpacer.setVisibility(View.VISIBLE);
                numResources.setVisibility(View.VISIBLE);
                numResourcesIcon.setVisibility(View.VISIBLE);
                numComments.setVisibility(View.VISIBLE);
                numCommentsIcon.setVisibility(View.VISIBLE);
                elementCountLayout.setVisibility(View.VISIBLE);

                numCommentsIcon.setContentDescription(
                        numberOfComments == 1 ?
                                getCurrentView().getResources().getString(R.string.n_comment) :
                                getCurrentView().getResources().getString(R.string.n_comments, String.valueOf(numberOfComments)));

                numResourcesIcon.setContentDescription(
                        numberOfResources == 1 ?
                                getCurrentView().getResources().getString(R.string.n_resource) :
                                getCurrentView().getResources().getString(R.string.n_resources, String.valueOf(numberOfResources)));


            } else if (numberOfResources > 0) {
                // Resources without comments: a count of 1 uses the singular string with no
                // number, and above 1 uses the plural string with the count.
                numResources.setVisibility(View.VISIBLE);
                numResourcesIcon.setVisibility(View.VISIBLE);
                elementCountLayout.setVisibility(View.VISIBLE);

                if (numberOfResources == 1) {
                    numResources.setText(getCurrentView().getResources().getString(R.string.n_resource));
                    numResourcesIcon.setContentDescription(
                            getCurrentView().getResources().getString(R.string.n_resource));
                } else if (numberOfResources > 1){
                    numResources.setText(getCurrentView().getResources()
                            .getString(R.string.n_resources, String.valueOf(numberOfResources)));
                    numResourcesIcon.setContentDescription(getCurrentView().getResources()
                            .getString(R.string.n_resources, String.valueOf(numberOfResources)));
                }

            } else if (numberOfComments > 0) {
                // Comments without resources, using the same singular and plural choice as the
                // resources case.
                numComments.setVisibility(View.VISIBLE);
                numCommentsIcon.setVisibility(View.VISIBLE);
                elementCountLayout.setVisibility(View.VISIBLE);

                if (numberOfComments == 1) {
                    numComments.setText(getCurrentView().getResources().getString(R.string.n_comment));
                    numCommentsIcon.setContentDescription(
                            getCurrentView().getResources().getString(R.string.n_comment));
                } else if (numberOfComments > 1){
                    numComments.setText(getCurrentView().getResources()
                            .getString(R.string.n_comments, String.valueOf(numberOfComments)));
                    numCommentsIcon.setContentDescription(
                            getCurrentView().getResources().getString(R.string.n_comments, String.valueOf(numberOfComments)));
                }

            } else if (lb.isAllowComments()) {
                // No resources or comments, but comments are allowed: the comments slot becomes a
                // prompt to post one. The spacer stays hidden here.
                numComments.setVisibility(View.VISIBLE);
                numCommentsIcon.setVisibility(View.VISIBLE);
                numComments.setText(getCurrentView().getResources().getString(R.string.post_a_comment));
                numCommentsIcon.setContentDescription(
                        getCurrentView().getResources().getString(R.string.post_a_comment));
                elementCountLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only the first attached image is shown. Plain notifications and bulletins with no images
     * keep the hidden, cleared state from resetView.
     */
    private void setLightBulletinImage(StreamItemV2 streamItem) {
        if (streamItem.getLightBulletin() != null) {
            // this is a LightBulletin notification, may have images and/or an embed
            LightBulletin lb = streamItem.getLightBulletin();
            // show the first image
            if (lb.getAttachedImages() != null && lb.getAttachedImages().size() > 0) {
                lightBulletinImageView.setLightBulletinImage(lb.getAttachedImages().get(0));
                lightBulletinImageView.setVisibility(View.VISIBLE);
                lightBulletinImageView.setFocusable(true);
            }
        }
    }

    /**
     * Plain notifications show their text in italic gray, or hide the text view when the text is
     * empty. Bulletins show the bulletin text, else the embed URL, else the stream item's own
     * text, keeping the normal style and black color set by resetView. Every shown text passes
     * through getStyledText and then gets URL spans.
     */
    private void setStreamText(StreamItemV2 streamItem) {
        if (streamItem.getLightBulletin() == null) {
            // this is a regular notification with 0-n attachments
            if (TextUtils.isNullOrEmpty(streamItem.getText())) {
                streamText.setVisibility(View.GONE);
            } else {
                streamText.setText(TextUtils.addUrlSpans(new SpannableString(TextUtils.getStyledText(streamItem.getText()))));
                streamText.setTypeface(null, Typeface.ITALIC);
                streamText.setTextColor(getCurrentView().getContext().getResources().getColor(R.color.seltavanGray600));
            }
        } else {
            // this is a LightBulletin notification, may have images and/or an embed
            LightBulletin lb = streamItem.getLightBulletin();

            if (TextUtils.isNullOrEmpty(lb.getText())) {
                // if there is no text in the stream item text there might be an embed.
                if (lb.getEmbedUrl() != null) {
                    streamText
                            .setText(TextUtils.addUrlSpans(new SpannableString(TextUtils.getStyledText(lb.getEmbedUrl()))));
                } else {
                    // Text is blank and no embed. We fall back to the original text of the stream item.
                    streamText.setText(TextUtils.addUrlSpans(new SpannableString(TextUtils.getStyledText(streamItem.getText()))));
                }
            } else {
                // is the LightBulletin text.
                streamText.setText(TextUtils.addUrlSpans(new SpannableString(TextUtils.getStyledText(lb.getText()))));
            }
        }
    }

}
