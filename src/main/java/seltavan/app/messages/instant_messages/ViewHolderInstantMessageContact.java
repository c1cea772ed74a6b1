/*
 * Fills one list row for a message contact or recipient. The avatar is chosen by recipient type
 * (project, tinted course, loaded picture or default person), and the row is grayed out when the
 * contact can't receive messages. The remove button shows when the click listener includes its id.
 * resetUI runs first on each bind, so a recycled row starts from normal colors and full opacity.
 */
package seltavan.app.messages.instant_messages;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.seltavan.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseViewHolder;
import seltavan.app.common.BitmapUtils;
import seltavan.app.mainui.ImageViewCircle;
import seltavan.app.model.jsonclasses.PersonCourse;

public class ViewHolderInstantMessageContact extends BaseViewHolder {
	
	@BindView(R.id.list_item_title) TextView contactName;
	@BindView(R.id.list_item_remove) ImageView removeParticipantButton;
	@BindView(R.id.list_item_icon) ImageViewCircle contactProfilePicture;
	@BindView(R.id.container) View container;
	@BindView(R.id.secondary_text) TextView secondaryText;
	
	public ViewHolderInstantMessageContact(View itemView) {
		super(itemView);
	}
	
	@Override
	protected void setDataItem(BaseListItem item) {
		super.setDataItem(item);
		ListItemInstantMessageContact profile = (ListItemInstantMessageContact) item;
		
		resetUI();
		
		// Project is checked before Course, and a present recipient must have a non-null type
		// name, since equals is called on it.
		if (profile.getInstantMessageRecipient() != null
				&& profile.getInstantMessageRecipient().getTypeName().equals("Project")) {
			contactProfilePicture.setImageResource(R.drawable.project_avatar);
		} else if (profile.getInstantMessageRecipient() != null
				&& profile.getInstantMessageRecipient().getTypeName().equals("Course")) {
			contactProfilePicture.setImageResource(R.drawable.course_avatar);
			// The course avatar's background layer is tinted with the course color; SRC mode
			// replaces that layer's pixels with the color.
			LayerDrawable avatarBitmap = (LayerDrawable)
					ContextCompat.getDrawable(getCurrentView().getContext(), R.drawable.course_avatar);
			avatarBitmap.findDrawableByLayerId(R.id.course_avatar_background_color)
					.setColorFilter(Color.parseColor(PersonCourse.getCourseColor(profile.getInstantMessageRecipient().getColorSchema()))
							, PorterDuff.Mode.SRC);
			contactProfilePicture.setImageDrawable(avatarBitmap);
		} else if (profile.getProfilePicture() != null) {
			// The previous image is cleared before the asynchronous load, so a recycled row does
			// not show another contact's picture meanwhile.
			contactProfilePicture.setImageResource(0);
			ImageLoader.getInstance().displayImage(profile.getProfilePicture(), contactProfilePicture,
					BitmapUtils.getDefaultDisplayOptions());
		} else {
			contactProfilePicture.setImageResource(R.drawable.person_avatar);
		}
		// Grayed when the simple person can't receive or is deleted, or when a Person-type
		// recipient can't receive.
		if ((profile.getPersonSimple() != null && (!profile.getPersonSimple().isCanReceive() || profile.getPersonSimple().isDeleted()))
				|| (profile.getInstantMessageRecipient() != null && !profile.getInstantMessageRecipient().isCanReceive()
					&& profile.getInstantMessageRecipient().getTypeName().equals("Person"))) {
			secondaryText.setVisibility(View.VISIBLE);
			contactName.setTextColor(getCurrentView().getResources().getColor(R.color.seltavanGray500));
			contactProfilePicture.setAlpha(0.4f);
		}
		contactName.setText(profile.getLabel());
		
		// The row itself takes no clicks; only views whose ids the listener registers respond.
		container.setClickable(false);
		container.setLongClickable(false);
		// With no listener, or with a listener listing no ids, the remove button is hidden.
		if (getViewClickListener() != null && getViewClickListener().getViewIds().length > 0) {
			for (int resource : getViewClickListener().getViewIds()) {
				if (resource == R.id.list_item_remove) {
					removeParticipantButton.setVisibility(View.VISIBLE);
				}
			}
		} else {
			removeParticipantButton.setVisibility(View.GONE);
		}
	}
	
	private void resetUI() {
		secondaryText.setVisibility(View.GONE);
		contactName.setTextColor(getCurrentView().getResources().getColor(R.color.seltavanBlack));
		contactProfilePicture.setAlpha(1f);
		// A picture still loading for an earlier contact must not replace this one's avatar.
		ImageLoader.getInstance().cancelDisplayTask(contactProfilePicture);
	}
}
