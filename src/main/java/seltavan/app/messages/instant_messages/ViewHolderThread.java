/*
 * Binds one conversation row: title, last-message preview, relative time, unread styling,
 * attachment icon and an avatar chosen by thread type. resetMessage restores every default first,
 * so recycled rows keep nothing from the previous thread. Participants splits the thread's members
 * into the current user and the others, and these lists drive the group and one-to-one avatars.
 * Thread types this class does not match keep the default person avatar.
 */
package seltavan.app.messages.instant_messages;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.LayerDrawable;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.seltavan.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.vdurmont.emoji.EmojiParser;

import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseViewHolder;
import seltavan.app.common.BitmapUtils;
import seltavan.app.common.DateTimeUtils;
import seltavan.app.common.TextUtils;
import seltavan.app.mainui.ImageViewCircle;
import seltavan.app.model.PersonManager;
import seltavan.app.model.jsonclasses.InstantMessageThread;
import seltavan.app.model.jsonclasses.PersonCourse;
import seltavan.app.model.jsonclasses.PersonSimple;

import java.util.ArrayList;
import java.util.List;

public class ViewHolderThread extends BaseViewHolder {
	
	@BindView(R.id.list_item_title) TextView title;
	@BindView(R.id.list_item_secondary_text) TextView secondaryText;
	@BindView(R.id.list_item_time_ago) TextView timeAgo;
	@BindView(R.id.list_item_icon) ImageViewCircle leftIcon;
	@BindView(R.id.list_item_two_icons_container) RelativeLayout twoItemsContainer;
	@BindView(R.id.list_item_icon_double_front) ImageViewCircle profileImageFront;
	@BindView(R.id.list_item_icon_double_back) ImageViewCircle profileImageBack;
	@BindView(R.id.list_item_attachment_icon) ImageView attachmentIcon;
	
	//Accessibility
	@BindView(R.id.accessibility_person_group_sender) TextView accessibilityMessageSender;
	@BindView(R.id.accessibility_item_message_status) TextView accessibility_message_status;
	
	public ViewHolderThread(View v) {
		super(v);
	}
	
	@Override protected void setDataItem(BaseListItem item) {
		super.setDataItem(item);
		Context context = title.getContext();
		InstantMessageThread messageThread = ((ListItemInstantMessageThread) item).getInstantMessageThread();
		resetMessage();
		// Emoji aliases become Unicode first, then HTML is parsed and flattened to plain text for
		// the title.
		title.setText(Html.fromHtml(EmojiParser.parseToUnicode(messageThread.createThreadName())).toString());
		// Stays empty for read threads; for unread ones the unread string plus ". " is put before
		// the spoken description.
		String accessibilityReadMessageString = "";
		if (messageThread.isRead() == false) {
			accessibilityReadMessageString = context.getString(R.string.access_unread) + ". ";
		}
		accessibilityMessageSender.setContentDescription(accessibilityReadMessageString +
				context.getString(R.string.access_conversation_group_name,
						Html.fromHtml(EmojiParser.parseToUnicode(messageThread.createThreadName())).toString()));
		
		// The preview comes from the thread's last message, and the time from the messages list's
		// last message.
		secondaryText.setText(messageThread.getLastMessage().getPreviewText());
		timeAgo.setText(DateTimeUtils.getRelativeTimeString(getCurrentView().getContext(),
				messageThread.getMessagesList().getLastMessage().getCreated()));
		
		
		// Unread rows get a medium font, a black preview and a blue time, and their status view is
		// shown; read rows keep the gray defaults from resetMessage.
		if (!messageThread.isRead()) {
			title.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
			timeAgo.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
			secondaryText.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
			secondaryText.setTextColor(ContextCompat.getColor(getCurrentView().getContext(),R.color.seltavanBlack));
			timeAgo.setTextColor(ContextCompat.getColor(getCurrentView().getContext(),R.color.seltavanBlue600));
			accessibility_message_status.setVisibility(View.VISIBLE);
		}
		
		if (messageThread.getMessagesList().getLastMessage().getAttachmentUrl() != null) {
			attachmentIcon.setVisibility(View.VISIBLE);
		}
		
		Participants participants = new Participants(messageThread);
		
		// The type string picks the avatar; any other value falls to default and keeps the person
		// avatar.
		switch (messageThread.getType()) {
			case "Group":
			case "Collaboration":
				// Broadcasts show one fixed avatar, and any pending picture load on that icon is
				// cancelled so it can't overwrite it.
				if (messageThread.isBroadcastMassMessage()) {
					LayerDrawable avatarBitmap = (LayerDrawable) ContextCompat.getDrawable(getCurrentView().getContext(), R.drawable.broadcast_avatar);
					leftIcon.setImageDrawable(avatarBitmap);
					ImageLoader.getInstance().cancelDisplayTask(leftIcon);
				} else {
					// Non-broadcast groups swap the single icon for the two-picture container.
					twoItemsContainer.setVisibility(View.VISIBLE);
					leftIcon.setVisibility(View.GONE);
					if (participants.getOthers().size() >= 2) {
						// Errors are swallowed, so missing pictures only leave the defaults.
						// Example: three others but only one with a picture; the front shows that
						// picture, the second lookup fails, and the back keeps the person avatar.
						try {
							ImageLoader.getInstance().displayImage(participants.getOthersWithProfilePicture().get(0).getProfileImageUrlSmall(), profileImageFront, BitmapUtils.getDefaultMessageDisplayOptions());
						} catch (Exception e) {
						}
						try {
							ImageLoader.getInstance().displayImage(participants.getOthersWithProfilePicture().get(1).getProfileImageUrlSmall(), profileImageBack, BitmapUtils.getDefaultMessageDisplayOptions());
						} catch (Exception e) {
						}
					} else {
						// Fewer than two others: with no pictured other, the user's own picture
						// goes in front; with one, that person goes in front and the user behind.
						if ((participants.getOthersWithProfilePicture().size() == 0) && !(TextUtils.isNullOrEmpty(participants.getUser().getProfileImageUrlSmall()))) {
							ImageLoader.getInstance().displayImage(participants.getUser().getProfileImageUrlSmall(), profileImageFront, BitmapUtils.getDefaultMessageDisplayOptions());
						} else if ((participants.getOthersWithProfilePicture().size() == 1)) {
							ImageLoader.getInstance().displayImage(participants.getOthersWithProfilePicture().get(0).getProfileImageUrlSmall(), profileImageFront, BitmapUtils.getDefaultMessageDisplayOptions());
							if (!(TextUtils.isNullOrEmpty(participants.getUser().getProfileImageUrlSmall()))) {
								ImageLoader.getInstance().displayImage(participants.getUser().getProfileImageUrlSmall(), profileImageBack, BitmapUtils.getDefaultMessageDisplayOptions());
							}
						}
						if (participants.getOthersWithProfilePicture().size() > 1) {
							ImageLoader.getInstance().displayImage(participants.getOthersWithProfilePicture().get(0).getProfileImageUrlSmall(), profileImageFront, BitmapUtils.getDefaultMessageDisplayOptions());
							ImageLoader.getInstance().displayImage(participants.getOthersWithProfilePicture().get(1).getProfileImageUrlSmall(), profileImageBack, BitmapUtils.getDefaultMessageDisplayOptions());
						}
					}
				}
				break;
			case "Project":
				leftIcon.setImageResource(R.drawable.project_avatar);
				// Cancelling after the image is set stops a pending load for a recycled row from
				// replacing the project avatar.
				ImageLoader.getInstance().cancelDisplayTask(leftIcon);
				break;
			case "Course":
				LayerDrawable avatarBitmap = (LayerDrawable)
						ContextCompat.getDrawable(getCurrentView().getContext(), R.drawable.course_avatar);
				// Same tinting as the contact rows: the course color replaces the background
				// layer's pixels.
				avatarBitmap.findDrawableByLayerId(R.id.course_avatar_background_color)
						.setColorFilter(Color.parseColor(PersonCourse.getCourseColor(messageThread.getColorSchema()))
								, PorterDuff.Mode.SRC);
				leftIcon.setImageDrawable(avatarBitmap);
				ImageLoader.getInstance().cancelDisplayTask(leftIcon);
				break;
			case "GroupPlaceHolder":
				leftIcon.setImageResource(R.drawable.group_placeholder_avatar);
				ImageLoader.getInstance().cancelDisplayTask(leftIcon);
				break;
			case "OneToOne":
				// One-to-one threads replace the group description with the person wording,
				// keeping the same unread prefix.
				accessibilityMessageSender.setContentDescription(accessibilityReadMessageString +
						context.getString(R.string.access_conversation_person_name,
								Html.fromHtml(EmojiParser.parseToUnicode(messageThread.createThreadName())).toString()));
				// Shows the first other participant who has a picture; otherwise any pending load
				// is cancelled so the person avatar from resetMessage stays.
				if (participants.getOthersWithProfilePicture().size() != 0) {
					ImageLoader.getInstance().displayImage(participants.getOthersWithProfilePicture().get(0).getProfileImageUrlSmall(), leftIcon, BitmapUtils.getDefaultMessageDisplayOptions());
				} else {
					ImageLoader.getInstance().cancelDisplayTask(leftIcon);
				}
				
				break;
			default:
				break;
			
		}
		
	}
	
	/**
	 * Restores single-icon layout, default avatars, normal fonts, gray colors and hidden
	 * indicators.
	 */
	private void resetMessage() {
		leftIcon.setVisibility(View.VISIBLE);
		leftIcon.setImageResource(R.drawable.person_avatar);
		
		twoItemsContainer.setVisibility(View.GONE);
		profileImageBack.setImageResource(R.drawable.person_avatar);
		profileImageFront.setImageResource(R.drawable.person_avatar);
		
		title.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
		timeAgo.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
		secondaryText.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
		timeAgo.setTextColor(ContextCompat.getColor(getCurrentView().getContext(), R.color.seltavanGray600));
		secondaryText.setTextColor(ContextCompat.getColor(getCurrentView().getContext(), R.color.seltavanGray600));
		attachmentIcon.setVisibility(View.GONE);
		accessibility_message_status.setVisibility(View.GONE);
	}
	
	/**
	 * With no loaded profile or no participants, both lists stay empty and user stays a blank
	 * PersonSimple.
	 */
	private class Participants {
		private PersonSimple user = new PersonSimple();
		private List<PersonSimple> others = new ArrayList<>();
		private List<PersonSimple> othersWithProfilePicture = new ArrayList<>();
		
		public Participants(InstantMessageThread messageThread) {
			if (PersonManager.getPersonProfile() != null && messageThread != null && messageThread.getParticipants() != null) {
				for (PersonSimple participant : messageThread.getParticipants()) {
					// Participants whose id differs from the profile's id go to others, and those
					// with a non-empty small image URL also go to othersWithProfilePicture.
					if (participant.getPersonId() != PersonManager.getPersonProfile().getPersonId()) {
						others.add(participant);
						if (!TextUtils.isNullOrEmpty(participant.getProfileImageUrlSmall())) {
							othersWithProfilePicture.add(participant);
						}
					} else
					{
						// If several participants match the profile id, the last one becomes user.
						user = participant;
					}
				}
			}
		}
		
		public PersonSimple getUser() { return user; }
		
		public List<PersonSimple> getOthers() { return others; }
		public List<PersonSimple> getOthersWithProfilePicture() { return othersWithProfilePicture; }

		
	}
}
