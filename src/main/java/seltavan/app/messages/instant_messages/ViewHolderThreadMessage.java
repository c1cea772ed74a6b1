/*
 * Binds one chat message, and optionally the message it quotes or shares, into a list row that a
 * recycling list reuses across messages. resetView puts every view back to the defaults for a
 * message from someone else and cancels ImageLoader loads still pending for the row. setDataItem
 * then reads a ListItemThreadMessage and sets alignment, colours, name, avatar, text, star and the
 * reachability warning for that message, while setDataItemWithPayloads takes a lighter path that
 * only refreshes the click listener and star. Text goes through setBubbleText and setText, and
 * attachments go through loadAttachmentIntoView, which picks an image, video or file presentation
 * by media type and falls back to showAsFile when a load fails. setDataItem relies on resetView
 * having run on the holder first, because the two cached layout-params fields are assigned only
 * there.
 */
package seltavan.app.messages.instant_messages;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.legacy.widget.Space;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.seltavan.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import seltavan.app.common.ActivityDisplayMedia;
import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseViewHolder;
import seltavan.app.common.BitmapUtils;
import seltavan.app.common.DateTimeUtils;
import seltavan.app.common.TextUtils;
import seltavan.app.mainui.ImageViewCircle;
import seltavan.app.model.PersonManager;
import seltavan.app.model.jsonclasses.InstantMessage;
import seltavan.app.model.jsonclasses.InstantMessageThread;
import seltavan.app.utility.ImageLoaderMemoryCache;

import java.util.List;

/**
 * Holds one message bubble with its sender header, star and edit markers, an optional child bubble
 * for a quoted or shared message, and media or file rows for both; ButterKnife fills the annotated
 * fields below from the row layout in the constructor.
 */
public class ViewHolderThreadMessage extends BaseViewHolder {
    @BindView(R.id.name_container)
    LinearLayout nameContainer;

    @BindView(R.id.messagebubble_cardview)
    CardView cardView;

    @BindView(R.id.last_in_sequence_spacer)
    Space lastInSequenceSpacer;

    @BindView(R.id.messagebubble_profile_picture)
    ImageViewCircle profilePicture;

    @BindView(R.id.thread_message_star)
    ImageView star;

    @BindView(R.id.edit_pencil_user)
    ImageView editPencilUser;

    @BindView(R.id.edit_pencil_other)
    ImageView editPencilOther;

    @BindView(R.id.messagebubble_profile_name)
    TextView profileName;

    @BindView(R.id.messagebubble_text)
    TextView messageBubbleText;

    @BindView(R.id.messagebubble_timestamp)
    TextView timestamp;

    @BindView(R.id.messagebubble_media_container)
    LinearLayout mediaContainer;

    @BindView(R.id.messagebubble_media_image)
    ImageView mediaImage;

    @BindView(R.id.messagebubble_media_image_inner_layout)
    RelativeLayout mediaImageInnerLayout;

    @BindView(R.id.messagebubble_media_spinner)
    ProgressBar mediaSpinner;

    @BindView(R.id.messagebubble_warning_message)
    TextView messageBubbleWarningMessage;

    @BindView(R.id.messagebubble_attachment_container)
    LinearLayout attachmentContainer;

    @BindView(R.id.messagebubble_attachment_name)
    TextView attachmentName;

    @BindView(R.id.messagebubble_attachment_type)
    TextView attachmentType;

    @BindView(R.id.messagebubble_attachment_icon)
    ImageView attachmentIcon;

    @BindView(R.id.childmessagebubble_cardview)
    CardView childMessageCardView;

    /**
     * Layout params of the child bubble, fetched in resetView and changed again in setDataItem for
     * the user's own messages; it stays null until resetView has run.
     */
    ConstraintLayout.LayoutParams childMessageCardViewLayoutParams;

    @BindView(R.id.childmessagebubble_innerlayout)
    LinearLayout childMessageInnerLayout;

    @BindView(R.id.childmessagebubble_tagline)
    TextView childMessageTagline;

    @BindView(R.id.childmessagebubble_text)
    TextView childMessageText;

    @BindView(R.id.childmessagebubble_media_container)
    LinearLayout childMessageMediaContainer;

    @BindView(R.id.childmessagebubble_media_image)
    ImageView childMessageMediaImage;

    @BindView(R.id.childmessagebubble_media_image_inner_layout)
    RelativeLayout childMessageMediaImageInnerLayout;

    @BindView(R.id.childmessagebubble_media_spinner)
    ProgressBar childMessageMediaSpinner;

    @BindView(R.id.childmessagebubble_attachment_container)
    LinearLayout childMessageAttachmentContainer;

    @BindView(R.id.childmessagebubble_attachment_name)
    TextView childMessageAttachmentName;

    @BindView(R.id.childmessagebubble_attachment_type)
    TextView childMessageAttachmentType;

    @BindView(R.id.childmessagebubble_attachment_icon)
    ImageView childMessageAttachmentIcon;

    @BindView(R.id.childmessagebubble_attachment_divider)
    View childMessageAttachmentDivider;

    @BindView(R.id.childmessagebubble_profile_picture)
    ImageViewCircle childMessageProfilePicture;
    /**
     * Activity of the current item, refreshed by both bind paths; setDataItem posts the
     * reachability warning through its runOnUiThread.
     */
    private Activity activity;

    /**
     * Shared by every holder: the downloader receives the VIDEO media type as its extra, the view
     * is cleared before each load so a recycled row does not keep the previous picture, and
     * results are cached in memory and on disk.
     */
    private static DisplayImageOptions videoDisplayImageOptions =
            new DisplayImageOptions.Builder()
                    .extraForDownloader(ActivityDisplayMedia.TypeOfMedia.VIDEO)
                    .resetViewBeforeLoading(true)
                    .cacheOnDisk(true)
                    .cacheInMemory(true)
                    .build();

    /**
     * Plays the same role for the main bubble as childMessageCardViewLayoutParams does for the
     * child: assigned in resetView and reused by setDataItem, so a bind before any reset would
     * dereference null.
     */
    ConstraintLayout.LayoutParams cardViewLayoutParams;
    /**
     * Whether the sender of the current message can still receive messages; setDataItem computes
     * it, and the runnable posted later in setDataItem reads it to decide on the warning.
     */
    private boolean canReceiveMessages = true;
    /**
     * Text colour the layout gives the bubble text, captured once before any binding so resetView
     * can undo the purple colour that setBubbleText applies to removed messages.
     */
    private int originalColor;

    public ViewHolderThreadMessage(View itemView) {
        super(itemView);
        // Binding has to come before reading the text colour on the next line, since
        // messageBubbleText is null until ButterKnife fills it.
        ButterKnife.bind(this, itemView);
        originalColor = messageBubbleText.getCurrentTextColor();
    }

    /**
     * Returns every view to the layout of a message from someone else: a gray card aligned to the
     * start (horizontal bias 0) with the "other" margins, hidden text, name, media, file rows and
     * child bubble, default file icons, hidden edit pencils and warning, a fully opaque avatar and
     * a gray name. setDataItem only ever turns many of these views on, so turning them off again
     * depends on this reset.
     */
    @Override
    protected void resetView() {
        super.resetView();

        // A null message hides the star until a bind decides otherwise.
        setStar(null);
        cardView.setCardBackgroundColor(ContextCompat.getColor(getCurrentView().getContext(), R.color.seltavanGray100));
        // The params object is kept in a field so setDataItem can flip bias and margins on the
        // same object later.
        cardViewLayoutParams = (ConstraintLayout.LayoutParams) cardView.getLayoutParams();
        cardViewLayoutParams.horizontalBias = 0.0f;
        cardViewLayoutParams.setMarginStart(getCurrentView().getResources().getDimensionPixelSize(R.dimen.messagebubble_cardview_margin_start_other));
        cardViewLayoutParams.setMarginEnd(getCurrentView().getResources().getDimensionPixelSize(R.dimen.messagebubble_cardview_margin_end_other));
        cardView.setLayoutParams(cardViewLayoutParams);

        messageBubbleText.setText("");
        messageBubbleText.setVisibility(View.GONE);
        messageBubbleText.setTextColor(originalColor);
        timestamp.setText("");

        profilePicture.setToProfileholder();
        // Loads still pending for the message this row showed before must not land on this one.
        ImageLoader.getInstance().cancelDisplayTask(profilePicture);
        // INVISIBLE rather than GONE keeps the avatar's space in the layout.
        profilePicture.setVisibility(View.INVISIBLE);

        profileName.setText("");
        profileName.setVisibility(View.GONE);

        nameContainer.setVisibility(View.GONE);

        mediaContainer.setVisibility(View.GONE);
        mediaImage.setVisibility(View.GONE);
        // The same cancellation is repeated below for the child's media image and avatar, so no
        // earlier message's picture lands in this row.
        ImageLoader.getInstance().cancelDisplayTask(mediaImage);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // View.setForeground() is available since 23 and onward
            mediaImage.setForeground(null);
        }

        attachmentContainer.setVisibility(View.GONE);
        attachmentName.setText("");
        attachmentType.setText("");
        // Default file icon; showAsFile keeps it whenever it is passed no drawable.
        attachmentIcon.setImageResource(R.drawable.file);

        // The child bubble starts from the "other" variant in four places, namely bias, margins,
        // background and divider colour, and setDataItem swaps all four for the user's own
        // messages.
        childMessageCardViewLayoutParams = (ConstraintLayout.LayoutParams) childMessageCardView.getLayoutParams();
        childMessageCardViewLayoutParams.horizontalBias = 0.0f;
        childMessageCardView.setLayoutParams(childMessageCardViewLayoutParams);
        childMessageCardViewLayoutParams.setMarginStart(getCurrentView().getResources().getDimensionPixelSize(R.dimen.childmessagebubble_cardview_margin_start_other));
        childMessageCardViewLayoutParams.setMarginEnd(getCurrentView().getResources().getDimensionPixelSize(R.dimen.childmessagebubble_cardview_margin_end_other));
        childMessageCardView.setVisibility(View.GONE);
        childMessageInnerLayout.setBackground(ContextCompat.getDrawable(getCurrentView().getContext(), R.drawable.list_item_thread_message_childmessagebubble_background_other));
        childMessageAttachmentDivider.setBackgroundColor(ContextCompat.getColor(getCurrentView().getContext(), R.color.seltavanGray100));

        childMessageTagline.setText("");
        childMessageText.setText("");
        childMessageText.setVisibility(View.GONE);
        childMessageMediaContainer.setVisibility(View.GONE);
        ImageLoader.getInstance().cancelDisplayTask(childMessageMediaImage);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // View.setForeground() is available since 23 and onward
            childMessageMediaImage.setForeground(null);
        }
        // Placeholder shown in the child avatar until a load or the broadcast badge replaces it.
        childMessageProfilePicture.setToQuotedProfileholder();
        ImageLoader.getInstance().cancelDisplayTask(childMessageProfilePicture);

        childMessageAttachmentContainer.setVisibility(View.GONE);
        childMessageAttachmentName.setText("");
        childMessageAttachmentType.setText("");
        childMessageAttachmentIcon.setImageResource(R.drawable.file);

        // Both pencils keep their space while hidden; setBubbleText shows the one on the sender's
        // side when the message was edited.
        editPencilUser.setVisibility(View.INVISIBLE);
        editPencilOther.setVisibility(View.INVISIBLE);

        lastInSequenceSpacer.setVisibility(View.GONE);

        // Hidden again here, and the runnable in setDataItem hides it once more before deciding.
        messageBubbleWarningMessage.setVisibility(View.GONE);

        // Undoes the dimming that setDataItem applies when the sender cannot receive messages.
        profilePicture.setAlpha(1.0f);
        profileName.setTextColor(getCurrentView().getResources().getColor(R.color.seltavanGray600));
    }

    /**
     * When the first payload is a ListItemThreadMessage, the call is handled as a partial update:
     * only the item, position, click listener and star are refreshed, so text and loaded images
     * already in the row stay as they are. An empty payload list, or any other first payload,
     * falls back to a full setDataItem. For example, a payload carrying a newly starred message
     * makes the star visible without reloading the bubble.
     */
    @Override
    protected void setDataItemWithPayloads(BaseViewHolder holder, int position, List<Object> payloads, BaseListItem baseListItem) {

        if (payloads.isEmpty() || !(payloads.get(0) instanceof ListItemThreadMessage)) {
            setDataItem(baseListItem);
        } else {
            Log.d("im", "imageloader ViewHolderThreadMessage setDataItemWithPayload() position:" + position + " currentPosition:" + currentPosition);
            ListItemThreadMessage listItemThreadMessage = (ListItemThreadMessage) payloads.get(0);
            activity = listItemThreadMessage.getActivity();

            // The listener is cleared first so that an item without one does not keep the listener
            // of the message bound here before.
            viewClickListener = null;
            currentBaseListItem = baseListItem;
            currentPosition = position;

            if(baseListItem.getViewClickListener() != null){
                setViewClickListener(baseListItem.getViewClickListener());
            }
            // The star follows the message in the payload rather than the one in baseListItem.
            setStar(listItemThreadMessage.getInstantMessage());
        }
    }

    /**
     * Full bind. Nothing is bound when there is no person profile, because ownership checks below
     * compare against its person id. The sequence flags shape the row: the sender name and avatar
     * appear only on the first message of a run, and the spacer only after the last one.
     */
    @Override
    protected void setDataItem(final BaseListItem baseListItem) {
        super.setDataItem(baseListItem);
        if(PersonManager.getPersonProfile() == null) {
            return;
        }

        ListItemThreadMessage listItemThreadMessage = (ListItemThreadMessage) baseListItem;
        activity = listItemThreadMessage.getActivity();
        InstantMessage instantMessage = listItemThreadMessage.getInstantMessage();
        InstantMessageThread instantMessageThread = listItemThreadMessage.getInstantMessageThread();
        seltavan.app.utility.Log.appDebug("ImageLoader ViewHolderThreadMessage setDataItem() " + instantMessage.getAttachmentUrl());

        // Only the first message of a run from someone else, in a thread whose type is not
        // "OneToOne" and that is not a broadcast, gets a reachability check; every other case
        // counts as reachable. A sender removed from a "Group" thread is also treated as
        // reachable, so no warning is shown for them.
        if (listItemThreadMessage.isFirstInSequence() && !instantMessage.isMine() && !listItemThreadMessage.getInstantMessageThread().getType().equals("OneToOne") && !instantMessage.getIsBroadcastMassMessage()) {
            if (instantMessageThread.userHasBeenRemovedFromConversation(instantMessage.getCreatedBy()) && listItemThreadMessage.getInstantMessageThread().getType().equals("Group")) {
                canReceiveMessages = true;
            } else {
                canReceiveMessages = instantMessageThread.studentCanReceiveMessages(instantMessage.getCreatedBy());
            }
        } else {
            canReceiveMessages = true;
        }

        boolean createdByThisUser = false;
        // A null creator means the message is never treated as the user's own.
        if (instantMessage.getCreatedBy() != null && PersonManager.getPersonProfile().getPersonId() == instantMessage.getCreatedBy()) {
            // If created by this user
            createdByThisUser = true;
        }

        // An own non-broadcast message moves to the end side: bias 1.0 pushes the card against its
        // end constraint, the background turns purple and the "user" margins replace those set by
        // resetView, and the child bubble, its background and divider get the same switch. A
        // broadcast the user sent keeps the "other" layout.
        if (!instantMessage.getIsBroadcastMassMessage() && createdByThisUser) {
            // Modify cardView
            profilePicture.setVisibility(View.GONE);
            cardView.setCardBackgroundColor(ContextCompat.getColor(getCurrentView().getContext(), R.color.seltavanPurple200));
            cardViewLayoutParams.horizontalBias = 1.0f;
            cardViewLayoutParams.setMarginStart(getCurrentView().getResources().getDimensionPixelSize(R.dimen.messagebubble_cardview_margin_start_user));
            cardViewLayoutParams.setMarginEnd(getCurrentView().getResources().getDimensionPixelSize(R.dimen.messagebubble_cardview_margin_end_user));
            cardView.setLayoutParams(cardViewLayoutParams);

            // Modify inner layout
            childMessageInnerLayout.setBackground(ContextCompat.getDrawable(getCurrentView().getContext(), R.drawable.list_item_thread_message_childmessagebubble_background_user));

            // Modify childmessage
            childMessageCardViewLayoutParams.horizontalBias = 1.0f;
            childMessageCardViewLayoutParams.setMarginStart(getCurrentView().getResources().getDimensionPixelSize(R.dimen.childmessagebubble_cardview_margin_start_user));
            childMessageCardViewLayoutParams.setMarginEnd(getCurrentView().getResources().getDimensionPixelSize(R.dimen.childmessagebubble_cardview_margin_end_user));
            childMessageCardView.setLayoutParams(childMessageCardViewLayoutParams);

            childMessageAttachmentDivider.setBackgroundColor(ContextCompat.getColor(getCurrentView().getContext(), R.color.seltavanPurple200));
        } else if (listItemThreadMessage.getInstantMessageThread() != null && listItemThreadMessage.getInstantMessageThread().getType().equals("OneToOne") == false && listItemThreadMessage.isFirstInSequence()) {
            // If not created by this user and it's a group message, display the name of who wrote it (on top of first message)
            profileName.setText(instantMessage.getCreatedByName());
            profileName.setVisibility(View.VISIBLE);
            nameContainer.setVisibility(View.VISIBLE);
        }

        // Broadcasts get their avatar forced visible further down, whoever sent them.
        if (listItemThreadMessage.isFirstInSequence() && !createdByThisUser) {
            // If not created by this user and is first in sequence, display profilePicture
            profilePicture.setVisibility(View.VISIBLE);
        }

        if (listItemThreadMessage.isLastInSequence()) {
            // If last message in sequence
            lastInSequenceSpacer.setVisibility(View.VISIBLE);
        }

        // Text and content description are filled even when an attachment replaces the text; the
        // text view then stays hidden, because only the branch without an attachment makes it
        // visible.
        setBubbleText(messageBubbleText, instantMessage, createdByThisUser, listItemThreadMessage.isFirstInSequence());

        // Footer such as "<sender name> - <relative time>", built by getSmallText.
        timestamp.setText(getSmallText(instantMessage, getCurrentView().getContext()));

        // Broadcast avatars are never loaded from the network; the badge below is drawn in their
        // place.
        if (instantMessage.getCreatedByAvatar() != null && !instantMessage.getIsBroadcastMassMessage()) {
            ImageLoader.getInstance().displayImage(instantMessage.getCreatedByAvatar(), profilePicture, BitmapUtils.getDefaultDisplayOptions());
        }

        if (instantMessage.getIsBroadcastMassMessage()) {
            profilePicture.setVisibility(View.VISIBLE);
            // The badge is a layered drawable from the resources and replaces the placeholder set
            // in resetView.
            LayerDrawable avatarBadge = (LayerDrawable) ContextCompat.getDrawable(getCurrentView().getContext(), R.drawable.broadcast_avatar);
            profilePicture.setImageDrawable(avatarBadge);
        }

        // We need to check if this warning should be shown on this view
        // As this viewHolder can be used for broadcast messages and more
        activity.runOnUiThread(() -> {
            // The warning is hidden first and reapplied only from canReceiveMessages, so a row
            // reused from an unreachable sender loses it; an unreachable sender also gets a gray
            // name and the avatar at 40% opacity, both of which resetView restores.
            messageBubbleWarningMessage.setVisibility(View.GONE);

            if (!canReceiveMessages) {
                messageBubbleWarningMessage.setVisibility(View.VISIBLE);
                profileName.setTextColor(getCurrentView().getResources().getColor(R.color.seltavanGray500));
                profilePicture.setAlpha(0.4f);
            }
        });

        // With an attachment the bubble shows only media or a file row; text, child bubble and
        // star are not set on this path, and the star is set by the load callbacks or showAsFile
        // once the outcome is known.
        if(listItemThreadMessage.getInstantMessage().getAttachmentUrl() != null) {
            loadAttachmentIntoView(
                    getCurrentView().getContext(),
                    false,
                    createdByThisUser,
                    listItemThreadMessage.isFirstInSequence(),
                    instantMessage,
                    mediaContainer,
                    mediaImage,
                    mediaSpinner,
                    attachmentContainer,
                    attachmentName,
                    attachmentType,
                    attachmentIcon);
        } else {
            // Plain text bubble: taps on text and star are turned off, while long presses on the
            // text stay enabled.
            messageBubbleText.setVisibility(View.VISIBLE);
            messageBubbleText.setClickable(false);
            star.setClickable(false);
            messageBubbleText.setLongClickable(true);

            InstantMessage childMessage = instantMessage.getChildMessage();
            // The child bubble appears only when the message carries a child and is marked as
            // shared or as a reply; a child without either flag stays hidden.
            if (childMessage != null && (instantMessage.isHasShared() || instantMessage.isHasRepliedTo())) {
                childMessageCardView.setVisibility(View.VISIBLE);

                childMessageTagline.setText(childMessage.getAdditionalHeading());

                if(childMessage.getCreatedByAvatar() != null && !childMessage.getIsBroadcastMassMessage()) {
                    // The quote overlay goes on before the avatar loads. A broadcast child skips
                    // the load, as the parent does, and uses the badge instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // View.setForeground() is available since 23 and onward
                        childMessageProfilePicture.setForeground(ContextCompat.getDrawable(getCurrentView().getContext(), R.drawable.avatar_quote_overlay));
                    }
                    ImageLoader.getInstance().displayImage(childMessage.getCreatedByAvatar(), childMessageProfilePicture, BitmapUtils.getDefaultDisplayOptions());
                }

                // Ownership of the child decides its icon tint and whether its content description
                // uses the own-message wording.
                boolean isChildCreatedByThisUser = false;
                if (childMessage.getCreatedBy() != null && childMessage.getCreatedBy() == PersonManager.getPersonProfile().getPersonId()) {
                    isChildCreatedByThisUser = true;
                }

                // A child attachment goes through the same loader with isChildMessage true, which
                // leaves the outer card's background and star untouched, and with firstInSequence
                // false, so no name prefix is read out for it.
                if (childMessage.getAttachmentUrl() != null) {
                    loadAttachmentIntoView(
                            getCurrentView().getContext(),
                            true,
                            isChildCreatedByThisUser,
                            false,
                            childMessage,
                            childMessageMediaContainer,
                            childMessageMediaImage,
                            childMessageMediaSpinner,
                            childMessageAttachmentContainer,
                            childMessageAttachmentName,
                            childMessageAttachmentType,
                            childMessageAttachmentIcon);
                } else {
                    // Child text is read without the sender prefix, since firstInSequence is
                    // passed as false.
                    setText(childMessageText, childMessage, isChildCreatedByThisUser, false);
                    childMessageText.setVisibility(View.VISIBLE);
                }

                // A broadcast child shows the badge with no quote overlay; the child avatar was
                // not loaded above in this case.
                if(childMessage.getIsBroadcastMassMessage()){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // View.setForeground() is available since 23 and onward
                        childMessageProfilePicture.setForeground(null);
                    }
                    LayerDrawable avatarBadge = (LayerDrawable) ContextCompat.getDrawable(getCurrentView().getContext(), R.drawable.broadcast_avatar);
                    childMessageProfilePicture.setImageDrawable(avatarBadge);
                }
            }

            // The star is set here only on the text path; attachment paths set it from their own
            // callbacks.
            setStar(instantMessage);
        }
    }

    /**
     * Shows the edit pencil on the sender's side, then either the removal notice or the message
     * text. A removed message shows a localised notice in italics and purple, with resetView
     * restoring originalColor later, and its content description is built the same way setText
     * builds one, with the notice in place of the raw text.
     */
    private void setBubbleText(TextView textView, InstantMessage instantMessage, boolean createdByThisUser, boolean firstInSequence) {
        if (instantMessage.isEdited()) {
            if (createdByThisUser) {
                editPencilUser.setVisibility(View.VISIBLE);
            } else {
                editPencilOther.setVisibility(View.VISIBLE);
            }
        }

        // Removed message = text:
        if (instantMessage.isDeleted()) {
            String removedText = getCurrentView().getResources().getString(R.string.instant_message_this_message_was_removed);
            // Html.fromHtml turns the <i> wrapper into an italic span around the notice.
            textView.setText(Html.fromHtml("<i>" + removedText + "</i>"));

            textView.setTextColor(getCurrentView().getResources().getColor(R.color.seltavanPurple600));
            if(firstInSequence){
                if(createdByThisUser){
                    String accessibleText = getCurrentView().getResources().getString(R.string.ios_your_message);
                    textView.setContentDescription( accessibleText + ". " + removedText );
                } else {
                    String accessibleName = instantMessage.getCreatedByName();
                    textView.setContentDescription( accessibleName + ". " + removedText );
                }
            } else {
                textView.setContentDescription(removedText);
            }
        } else {
            setText(textView, instantMessage, createdByThisUser, firstInSequence);
        }
    }

    /**
     * The displayed text is the styled text with its link spans swapped by addUrlSpans, while the
     * content description uses the raw text, so screen readers hear plain words. On the first
     * message of a run the description gets a prefix and ". ", for example "<sender name>. <raw
     * text>" for someone else or the own-message string for the user; later messages get the raw
     * text alone.
     */
    private void setText(TextView textView, InstantMessage instantMessage, boolean createdByThisUser, boolean firstInSequence) {
        textView.setText(addUrlSpans(new SpannableString(instantMessage.getStyledText())));

        if(createdByThisUser){
            if(firstInSequence){
                String text = getCurrentView().getResources().getString(R.string.ios_your_message);
                textView.setContentDescription( text + ". " + instantMessage.getRawText() );
            } else {
                textView.setContentDescription( instantMessage.getRawText() );
            }
        } else {
            if(firstInSequence){
                textView.setContentDescription( instantMessage.getCreatedByName() + ". " + instantMessage.getRawText() );
            } else {
                textView.setContentDescription( instantMessage.getRawText() );
            }
        }
    }

    /**
     * Swaps each URLSpan already on the text for a CustomURLSpan with the same URL over the same
     * start and end. Each old span is removed before the new one is set, so a range never carries
     * both, and flag 0 is passed. The SpannableString is changed in place and returned; text
     * without links comes back unchanged.
     */
    private SpannableString addUrlSpans(SpannableString ss) {
        URLSpan[] userSpans = ss.getSpans(0, ss.length(), URLSpan.class);
        for (URLSpan userSpan : userSpans) {
            int start = ss.getSpanStart(userSpan);
            int end = ss.getSpanEnd(userSpan);
            ss.removeSpan(userSpan);
            ss.setSpan(new BaseViewHolder.CustomURLSpan(userSpan.getURL()), start, end, 0);
        }
        return ss;
    }

    /**
     * Footer text: creator name, " - ", then the relative time from DateTimeUtils. Being public
     * and static, it needs no holder instance.
     */
    public static String getSmallText(InstantMessage instantMessage, Context context){
        return instantMessage.getCreatedByName() + " - " + DateTimeUtils.getRelativeTimeString(context, instantMessage.getCreated());
    }

    /**
     * Hidden, keeping its space, for a null, unstarred or removed message; a removed message never
     * shows its star, even when it is starred.
     */
    private void setStar(InstantMessage instantMessage) {
        if (instantMessage == null || instantMessage.isStarred() == false || instantMessage.isDeleted() == true) {
            star.setVisibility(View.INVISIBLE);
        } else {
            star.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Chooses the presentation by media type. IMAGE loads through Glide into imageView; VIDEO
     * loads the attachment URL through ImageLoader with videoDisplayImageOptions;
     * UNSUPPORTED_VIDEO, AUDIO and UNSUPPORTED_AUDIO go straight to a file row with a tinted icon;
     * any other type gets a file row with the default icon. For a child message, isChildMessage
     * keeps the outer card's background and star alone. Failed image and video loads also end up
     * on the file row.
     */
    private void loadAttachmentIntoView(Context context, boolean isChildMessage, boolean createdByThisUser, boolean isFirstMessageInSequence, InstantMessage instantMessage, View attachmentContainerView, ImageView imageView, ProgressBar loadingSpinnerView, View fileAttachmentContainerView, TextView fileAttachmentNameView, TextView fileAttachmentType, ImageView fileAttachmentIconView) {
        Log.d("imageloader", "loadAttachmentIntoView(): ");
        if(instantMessage.getTypeOfMedia() == ActivityDisplayMedia.TypeOfMedia.IMAGE){
            if (!isChildMessage) {
                // for media messages, strip the background, so just the image and content is visible
                cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.seltavanWhite));
            }

            // Check if loading an image into the cache
            boolean isCached = !MemoryCacheUtils.findCacheKeysForImageUri(
                    ImageLoaderMemoryCache.cleanKey( instantMessage.getAttachmentUrl() ), ImageLoader.getInstance().getMemoryCache()).isEmpty();
            Log.d("imageloader", "isCached: " + isCached);

            // If not already loaded into the cache, show spinner
            if(!isCached){
                loadingSpinnerView.setVisibility(View.VISIBLE);
            }
            // The media container is shown before the load finishes, and the failure callback
            // hides it again.
            attachmentContainerView.setVisibility(View.VISIBLE);

            Glide.with(getCurrentView())
            .load(instantMessage.getAttachmentUrl())
            .listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    Log.d("im", "onLoadingFailed: " + e.getMessage());
                    attachmentContainerView.setVisibility(View.GONE);
                    showAsFile(null, loadingSpinnerView, instantMessage, fileAttachmentNameView, fileAttachmentType, fileAttachmentIconView, fileAttachmentContainerView, isChildMessage);
                    loadingSpinnerView.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    loadingSpinnerView.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setContentDescription(getContentDescriptionForImage(createdByThisUser, isFirstMessageInSequence));
                    imageView.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

                    if (!isChildMessage) {
                        setStar(instantMessage);
                    }
                    return false;
                }

                // Example: another person's first message in a run reads "<sender name>. <image
                // label>", while a later message from anyone reads only the image label.
                public String getContentDescriptionForImage(boolean createdByThisUser, boolean isFirstMessageInSequence){
                    Resources resources = ViewHolderThreadMessage.this.getCurrentView().getResources();

                    String contentDescription;
                    if(createdByThisUser){
                        if(isFirstMessageInSequence){
                            contentDescription = resources.getString(R.string.ios_your_message) + ". " + resources.getString(R.string.access_image_attachment);
                        } else {
                            contentDescription = resources.getString(R.string.access_image_attachment);
                        }
                    } else {
                        if(isFirstMessageInSequence){
                            contentDescription = instantMessage.getCreatedByName() + ". " + resources.getString(R.string.access_image_attachment);
                        } else {
                            contentDescription = resources.getString(R.string.access_image_attachment);
                        }
                    }
                    return contentDescription;
                }
            }).into(imageView);

        } else if(instantMessage.getTypeOfMedia() == ActivityDisplayMedia.TypeOfMedia.VIDEO) {
            // The ImageLoader callbacks below do the same job as the Glide listener on the image
            // path, and the progress callback at the end does nothing.
            ImageLoader.getInstance().displayImage(
                instantMessage.getAttachmentUrl(),
                imageView,
                videoDisplayImageOptions,
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        Log.d("imageloader", "onLoadingStarted(): ");
                        if (!isChildMessage) {
                            // for media messages, strip the background, so just the image and content is visible
                            cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.seltavanWhite));
                        }

                        // Check if loading a video into the cache
                        boolean isCached = !MemoryCacheUtils.findCacheKeysForImageUri(
                                ImageLoaderMemoryCache.cleanKey( imageUri ), ImageLoader.getInstance().getMemoryCache()).isEmpty();
                        Log.d("imageloader", "isCached: " + isCached);

                        // If not already loaded into the cache, show spinner
                        if(!isCached){
                            loadingSpinnerView.setVisibility(View.VISIBLE);
                        }

                        attachmentContainerView.setVisibility(View.VISIBLE);
                    }

                    // A cancelled load leaves the row as it is; resetView cancels pending tasks
                    // when a row is reused.
                    @Override public void onLoadingCancelled(String imageUri, View view) {}

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        Log.d("imageloader", "onLoadingFailed() imageUri: " + imageUri.toString());
                        // Shows the video as a file row, with an icon tinted purple for the user's
                        // own message and gray otherwise.
                        attachmentContainerView.setVisibility(View.GONE);
                        LayerDrawable vectorDrawable = (LayerDrawable) ContextCompat.getDrawable(context, R.drawable.video_attachment_icon);
                        vectorDrawable.findDrawableByLayerId(R.id.video_attachment_background_color)
                                .setColorFilter(ContextCompat.getColor(context,
                                createdByThisUser ? R.color.seltavanPurple400 : R.color.seltavanGray500), PorterDuff.Mode.SRC);
                        showAsFile(vectorDrawable, loadingSpinnerView, instantMessage, fileAttachmentNameView, fileAttachmentType, fileAttachmentIconView, fileAttachmentContainerView, isChildMessage);
                        loadingSpinnerView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        loadingSpinnerView.setVisibility(View.GONE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // View.setForeground() is available since 23 and onward
                            imageView.setForegroundGravity(Gravity.CENTER);
                            imageView.setForeground(ContextCompat.getDrawable(context, R.drawable.video_attachment_overlay));
                        }
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setContentDescription(getCurrentView().getResources().getString(R.string.access_video_attachment));
                        imageView.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

                        if (!isChildMessage) {
                            setStar(instantMessage);
                        }
                    }
                }, (imageUri, view, current, total) -> {
                    // onProgress Listener
                }
            );
        } else if (instantMessage.getTypeOfMedia() == ActivityDisplayMedia.TypeOfMedia.UNSUPPORTED_VIDEO) {
            // Not played inline: shown straight away as a file row with the video icon, tinted
            // purple for the user's own message and gray otherwise.
            LayerDrawable vectorDrawable = (LayerDrawable) ContextCompat.getDrawable(context, R.drawable.video_attachment_icon);
            vectorDrawable.findDrawableByLayerId(R.id.video_attachment_background_color)
                .setColorFilter(ContextCompat.getColor(context,
                createdByThisUser ? R.color.seltavanPurple400 : R.color.seltavanGray500), PorterDuff.Mode.SRC);
            showAsFile(vectorDrawable, loadingSpinnerView, instantMessage, fileAttachmentNameView, fileAttachmentType, fileAttachmentIconView, fileAttachmentContainerView, isChildMessage);
        } else if (instantMessage.getTypeOfMedia() == ActivityDisplayMedia.TypeOfMedia.AUDIO || instantMessage.getTypeOfMedia() == ActivityDisplayMedia.TypeOfMedia.UNSUPPORTED_AUDIO) {
            // Both audio types get the audio icon with the same purple or gray tint rule, and no
            // load is started.
            LayerDrawable vectorDrawable = (LayerDrawable) ContextCompat.getDrawable(context, R.drawable.audio_attachment_icon);
            vectorDrawable.findDrawableByLayerId(R.id.audio_attachment_background_color)
                .setColorFilter(ContextCompat.getColor(context, !createdByThisUser ? R.color.seltavanGray500 : R.color.seltavanPurple400), PorterDuff.Mode.SRC);
            showAsFile(vectorDrawable, loadingSpinnerView, instantMessage, fileAttachmentNameView, fileAttachmentType, fileAttachmentIconView, fileAttachmentContainerView, isChildMessage);
        } else {
            // Any other media type is shown as a file row with the default file icon.
            showAsFile(null, loadingSpinnerView, instantMessage, fileAttachmentNameView, fileAttachmentType, fileAttachmentIconView, fileAttachmentContainerView, isChildMessage);
        }
    }

    /**
     * Hides the spinner, fills the name and type from the attachment name, shows the file row and,
     * for the parent only, sets the star. A null or empty attachment name leaves the name and type
     * views empty as resetView left them.
     */
    private void showAsFile(Drawable drawable, ProgressBar loadingSpinnerView, InstantMessage instantMessage, TextView fileAttachmentNameView, TextView fileAttachmentType, ImageView fileAttachmentIconView, View fileAttachmentContainerView, boolean isChildMessage) {
        loadingSpinnerView.setVisibility(View.GONE);
        if (TextUtils.isNullOrEmpty(instantMessage.getAttachmentName()) == false) {
            // The pattern matches only the last dot, the one followed by no further dots, so
            // "report.final.PDF" splits into "report.final" and "PDF" and shows type "pdf". A name
            // with no dot, or one ending in a dot such as "notes.", stays whole with an empty
            // type, and ".bashrc" gives an empty name with type "bashrc".
            String[] fileNameSplit = instantMessage.getAttachmentName().split("\\.(?=[^\\.]+$)");
            String fileName = fileNameSplit[0];
            String fileType = "";
            if (fileNameSplit.length > 1) {
                fileType = fileNameSplit[1];
            }

            fileAttachmentNameView.setText(fileName);
            fileAttachmentType.setText(fileType.toLowerCase());
        }
        // A null drawable keeps the icon already in the view, normally the default file icon from
        // resetView.
        if(drawable != null){
            fileAttachmentIconView.setImageDrawable(drawable);
        }
        fileAttachmentContainerView.setVisibility(View.VISIBLE);
        // A child's file row never changes the outer message's star.
        if (!isChildMessage) {
            setStar(instantMessage);
        }
    }

    /**
     * Walks the tree depth first and gives every descendant the same visibility, recursing into
     * nested groups, while viewGroup itself keeps its own visibility.
     */
    private void setVisibilityOfAllDescendants(ViewGroup viewGroup, int visibility) {
        for (int i = 0; i < viewGroup.getChildCount(); i = i + 1) {
            View child = viewGroup.getChildAt(i);
            child.setVisibility(visibility);
            if (child instanceof ViewGroup) {
                setVisibilityOfAllDescendants((ViewGroup) child, visibility);
            }
        }
    }
}
