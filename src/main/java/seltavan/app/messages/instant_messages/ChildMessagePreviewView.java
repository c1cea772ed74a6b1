/*
 * Shows a quoted earlier message as a card: a tagline saying who wrote it and where, the author's
 * avatar, and either its styled text or its attachment. showChildMessage drives the whole process
 * and builds the tagline from the thread type. For an attachment it calls loadAttachmentIntoView,
 * which either loads an image asynchronously or goes to showAsFile to display a file name, an
 * extension and an optional tinted icon. The bound fields are filled once during construction and
 * shared by all of these methods.
 */
package seltavan.app.messages.instant_messages;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.seltavan.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.vdurmont.emoji.EmojiParser;

import seltavan.app.common.ActivityDisplayMedia;
import seltavan.app.common.BitmapUtils;
import seltavan.app.mainui.ImageViewCircle;
import seltavan.app.model.PersonManager;
import seltavan.app.model.jsonclasses.InstantMessage;
import seltavan.app.model.jsonclasses.InstantMessageThread;
import seltavan.app.model.jsonclasses.PersonSimple;

import java.util.List;

public class ChildMessagePreviewView extends CardView {
    /**
     * ButterKnife.bind sets every field below during construction and throws if any view is
     * missing, so all of them are non-null once a constructor returns.
     */
    @BindView(R.id.childmessagebubble_innerlayout) LinearLayout childMessageInnerLayout;
    @BindView(R.id.childmessagebubble_profile_picture) ImageViewCircle childMessageProfilePicture;
    @BindView(R.id.childmessagebubble_tagline) TextView childMessageTagline;
    @BindView(R.id.childmessagebubble_text) TextView childMessageText;
    @BindView(R.id.childmessagebubble_media_container) LinearLayout childMessageMediaContainer;
    @BindView(R.id.childmessagebubble_media_image) ImageView childMessageMediaImage;
    @BindView(R.id.childmessagebubble_media_spinner) ProgressBar childMessageMediaSpinner;
    @BindView(R.id.childmessagebubble_attachment_container) LinearLayout childMessageAttachmentContainer;
    @BindView(R.id.childmessagebubble_attachment_divider) View childMessageAttachmentDivider;
    @BindView(R.id.childmessagebubble_attachment_name) TextView childMessageAttachmentName;
    @BindView(R.id.childmessagebubble_attachment_type) TextView childMessageAttachmentType;
    @BindView(R.id.childmessagebubble_attachment_icon) ImageView childMessageAttachmentIcon;

    /**
     * Each constructor ends in initView, so the layout is present whether the view is created in
     * code or from XML.
     */
    public ChildMessagePreviewView(Context context) {
        super(context);
        initView(context);
    }

    public ChildMessagePreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ChildMessagePreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.child_message_preview_view, this);
        // Binding has to follow inflation, because the ids it looks up exist only in the children
        // just added to this card.
        ButterKnife.bind(this);
    }

    /**
     * Makes the card visible first, then fills the tagline, avatar and body; an image attachment
     * finishes loading later through callbacks.
     */
    public void showChildMessage(InstantMessage instantMessage, InstantMessageThread instantMessageThread) {
        this.setVisibility(VISIBLE);

        childMessageTagline.setText(getChildMessageTagline(instantMessage, instantMessageThread));

        // Without an avatar URL the picture view keeps whatever its layout or an earlier call left
        // in it.
        if (instantMessage.getCreatedByAvatar() != null) {
            // Plain views gained setForeground only at API 23, so older devices show the avatar
            // without the quote overlay.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                childMessageProfilePicture.setForeground(ContextCompat.getDrawable(getContext(), R.drawable.avatar_quote_overlay));
            }
            ImageLoader.getInstance().displayImage(instantMessage.getCreatedByAvatar(), childMessageProfilePicture, BitmapUtils.getDefaultDisplayOptions());
        }

        if(instantMessage.getAttachmentUrl() != null) {
            boolean isCreatedByThisUserOrParent = false;
            // The flag becomes true only when a creator id and a signed-in profile both exist and
            // their ids match; otherwise video and audio icons get the gray tint.
            if (instantMessage.getCreatedBy() != null && PersonManager.getPersonProfile() != null) {
                if (PersonManager.getPersonProfile().getPersonId() == instantMessage.getCreatedBy()) {
                    isCreatedByThisUserOrParent = true;
                }
            }
            // The divider is shown only for attachments; text-only messages leave it as the layout
            // set it.
            childMessageAttachmentDivider.setVisibility(VISIBLE);
            loadAttachmentIntoView(getContext(), true, isCreatedByThisUserOrParent, instantMessage, childMessageMediaContainer, childMessageMediaImage, childMessageMediaSpinner, childMessageAttachmentContainer, childMessageAttachmentName, childMessageAttachmentType, childMessageAttachmentIcon);
        } else {
            // Make the styled text visible
            TextView childMessageTextOldStyle = findViewById(R.id.childmessagebubble_text);
            // In the text-only branch the text view is also made visible; for attachments its
            // visibility stays unchanged.
            childMessageTextOldStyle.setText(instantMessage.getStyledText());
            childMessageTextOldStyle.setVisibility(VISIBLE);
        }
        // This runs in both branches, so the styled text is set even when an attachment is shown.
        childMessageText.setText(instantMessage.getStyledText());
    }

    /**
     * Picks a string resource based on the thread type; an unmatched type keeps the default
     * "Message to share".
     */
    private String getChildMessageTagline(InstantMessage instantMessage, InstantMessageThread instantMessageThread) {
        String childMessageTagline = "Message to share";
        switch (instantMessageThread.getType()) {
            // Course and Project threads share this case and use the name built by the thread
            // object, not getName.
            case "Course":
            case "Project":
                String associatedCourseOrGroupName = instantMessageThread.createThreadName();
                childMessageTagline = getContext().getString(R.string.user1_in_coursename_timestamp, instantMessage.getCreatedByName(), associatedCourseOrGroupName);
                break;
            case "OneToOne":
                List<PersonSimple> participantsWithoutParent = instantMessageThread.getOtherParticipants(instantMessage.getCreatedBy());
                // Both two or more remaining participants and none at all produce the fixed text
                // "another user".
                String participantToDisplay = participantsWithoutParent.size() == 1 ? participantsWithoutParent.get(0).getFullName() : "another user";
                childMessageTagline = getContext().getString(R.string.user1_in_a_conversation_with_user2_timestamp, instantMessage.getCreatedByName(), participantToDisplay);
                break;
            case "Group":
            case "Collaboration":
                String groupName = instantMessageThread.getName();
                // An empty name switches to the shorter string with no name argument. Otherwise
                // the name is emoji-decoded and parsed as HTML, and because getString returns a
                // String only its plain text is kept.
                if (!groupName.isEmpty()) {
                    childMessageTagline = getContext().getString(R.string.user1_in_groupconversationname_timestamp, instantMessage.getCreatedByName(),
                            Html.fromHtml(EmojiParser.parseToUnicode(groupName)));
                } else {
                    childMessageTagline = getContext().getString(R.string.user1_in_groupconversation_timestamp, instantMessage.getCreatedByName());
                }
                break;
            // Placeholder threads show only the creator's name, with no surrounding text.
            case "GroupPlaceHolder":
                childMessageTagline = instantMessage.getCreatedByName();
        }
        return childMessageTagline;
    }

    /**
     * Images load asynchronously into mediaImage and fall back to the file layout on failure.
     * Video and audio get a recolored layered icon, and any other type goes straight to the file
     * layout with the layout's own icon.
     */
    private void loadAttachmentIntoView(Context context, boolean isChild, boolean isMe, InstantMessage instantMessage, View mediaContainer, ImageView mediaImage, ProgressBar mediaProgressBar, View attachmentContainer, TextView attachmentName, TextView attachmentType, ImageView attachmentIcon) {
        if (instantMessage.getTypeOfMedia() == ActivityDisplayMedia.TypeOfMedia.IMAGE) {
            ImageLoader.getInstance().displayImage(instantMessage.getAttachmentUrl(), mediaImage, BitmapUtils.getDefaultDisplayOptionsWithExif(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    // The spinner and media container appear as soon as loading starts, before the
                    // bitmap arrives.
                    mediaProgressBar.setVisibility(View.VISIBLE);
                    mediaContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // A failed image is shown as a plain file entry without a custom icon.
                    showAsFile(null, mediaProgressBar, instantMessage, attachmentName, attachmentType, isMe, attachmentIcon, attachmentContainer);
                    mediaProgressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    mediaProgressBar.setVisibility(View.GONE);
                    mediaImage.setVisibility(View.VISIBLE);
                    mediaImage.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            }, (imageUri, view, current, total) -> {
            });
        } else {
            // Supported and unsupported video share the same icon and tint, as do the two audio
            // types below.
            if (instantMessage.getTypeOfMedia() == ActivityDisplayMedia.TypeOfMedia.VIDEO || instantMessage.getTypeOfMedia() == ActivityDisplayMedia.TypeOfMedia.UNSUPPORTED_VIDEO) {
                LayerDrawable layerDrawable = (LayerDrawable) ContextCompat.getDrawable(getContext(), R.drawable.video_attachment_icon);
                Drawable backgroundDrawable = layerDrawable.findDrawableByLayerId(R.id.video_attachment_background_color);
                // SRC mode replaces the background layer's pixels with the tint: purple for the
                // current user's own messages, gray otherwise.
                backgroundDrawable.setColorFilter(ContextCompat.getColor(context, isMe ? R.color.seltavanPurple400 : R.color.seltavanGray500), PorterDuff.Mode.SRC);
                showAsFile(layerDrawable, mediaProgressBar, instantMessage, attachmentName, attachmentType, isMe, attachmentIcon, attachmentContainer);
            } else if (instantMessage.getTypeOfMedia() == ActivityDisplayMedia.TypeOfMedia.AUDIO || instantMessage.getTypeOfMedia() == ActivityDisplayMedia.TypeOfMedia.UNSUPPORTED_AUDIO) {
                LayerDrawable layerDrawable = (LayerDrawable) ContextCompat.getDrawable(getContext(), R.drawable.audio_attachment_icon);
                Drawable backgroundDrawable = layerDrawable.findDrawableByLayerId(R.id.audio_attachment_background_color);
                backgroundDrawable.setColorFilter(ContextCompat.getColor(context, isMe ? R.color.seltavanPurple400 : R.color.seltavanGray500), PorterDuff.Mode.SRC);
                showAsFile(layerDrawable, mediaProgressBar, instantMessage, attachmentName, attachmentType, isMe, attachmentIcon, attachmentContainer);
            } else {
                showAsFile(null, mediaProgressBar, instantMessage, attachmentName, attachmentType, isMe, attachmentIcon, attachmentContainer);
            }
        }
    }

    /**
     * Every non-image path and every failed image ends here: the spinner is hidden and the
     * attachment's base name and lowercased extension are shown.
     */
    private void showAsFile(Drawable customDrawable, ProgressBar mediaProgressBar, InstantMessage instantMessage, TextView attachmentName, TextView attachmentType, boolean isMe,
                            ImageView attachmentIcon, View attachmentContainer) {
        mediaProgressBar.setVisibility(View.GONE);
        String fullName = instantMessage.getAttachmentName();
        String[] fileNameParts;
        String name = "";
        String type = "";
        // Split at the last dot into base name and extension
        fileNameParts = fullName.split("\\.(?=[^\\.]+$)");
        // Example: "Notes.Final.PDF" gives the name "Notes.Final" and the type "pdf". "README" and
        // "archive." do not split, so the whole string becomes the name and the type stays empty.
        name = fileNameParts[0];
        if (fileNameParts.length > 1) {
            type = fileNameParts[1];
        }
        attachmentName.setText(name);
        attachmentType.setText(type.toLowerCase());

        // With a null drawable the icon view keeps its current image.
        if (customDrawable != null)
            attachmentIcon.setImageDrawable(customDrawable);
        attachmentContainer.setVisibility(View.VISIBLE);
        // Requests a redraw of the card after its children have changed.
        invalidate();
    }

}
