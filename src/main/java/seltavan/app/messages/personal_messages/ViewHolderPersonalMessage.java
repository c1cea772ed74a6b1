package seltavan.app.messages.personal_messages;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.seltavan.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseViewHolder;
import seltavan.app.common.BitmapUtils;
import seltavan.app.mainui.ActivityMainUI;
import seltavan.app.mainui.ImageViewCircle;
import seltavan.app.model.PersonalMessageDraftController;

public class ViewHolderPersonalMessage extends BaseViewHolder {

    @BindView(R.id.container)
    LinearLayout background;
    @BindView(R.id.list_item_personal_message_title )
    TextView title;
    @BindView(R.id.title_details)
    TextView titleDetails;
    @BindView(R.id.message_forward)
    ImageView forwardIcon;
    @BindView(R.id.message_trash_icon)
    ImageView trashIcon;
    @BindView(R.id.subjects)
    TextView subject;
    @BindView(R.id.preview_text)
    TextView previewText;
    @BindView(R.id.timeAgo)
    TextView timeAgo;
    @BindView(R.id.message_arrow)
    ImageView messageArrow;
    @BindView(R.id.message_attachment)
    ImageView attachmentIcon;
    @BindView(R.id.message_reply)
    ImageView replyIcon;
    @BindView(R.id.picture_left)
    ImageViewCircle pictureLeft;
    private View.OnClickListener trashIconListener;
    private Long draftId;

    public ViewHolderPersonalMessage(final View view) {
        super(view);
        trashIconListener = clickedView -> {
            if ( draftId != null) {
                PersonalMessageDraftController.getInstance().deleteDraftByDraftId(draftId);
                ActivityMainUI.refreshMessageList(view.getContext());
                Toast.makeText(view.getContext(),
                        view.getContext().getString(R.string.draft_deleted),
                        Toast.LENGTH_SHORT)
                        .show();
            }
        };
    }

    @Override
    protected void setDataItem(BaseListItem itemData) {
        super.setDataItem(itemData);
        ListItemPersonalMessage itemPersonalMessage = (ListItemPersonalMessage) itemData;
        trashIcon.setVisibility(View.GONE);
        pictureLeft.setImageResource(R.drawable.person_avatar);
        title.setText(itemPersonalMessage.getTitle());
        titleDetails.setVisibility(itemPersonalMessage.hasDraft() ? View.VISIBLE : View.GONE);
        forwardIcon.setVisibility(itemPersonalMessage.isForwarded() ? View.VISIBLE : View.GONE);
        subject.setText(itemPersonalMessage.getSubject());
        previewText.setText(itemPersonalMessage.getPreviewText());
        background.setBackgroundColor(itemPersonalMessage.getBackgroundColor());
        messageArrow.setImageResource(itemPersonalMessage.getArrowResource());
        attachmentIcon.setVisibility(itemPersonalMessage.hasAttachments() ? View.VISIBLE : View.GONE);
        replyIcon.setVisibility(itemPersonalMessage.isReplied() ? View.VISIBLE : View.GONE);

        if (itemPersonalMessage.hasDraft()) {
            pictureLeft.setImageResource(R.drawable.draft_alert);
            timeAgo.setText("");
            replyIcon.setVisibility(View.GONE);
            forwardIcon.setVisibility(View.GONE);
            attachmentIcon.setVisibility(View.GONE);
            trashIcon.setVisibility(View.VISIBLE);
            draftId = itemPersonalMessage.getDraftId();
            trashIcon.setOnClickListener(trashIconListener);
        } else {
            timeAgo.setText(itemPersonalMessage.getDateReceivedAsTimeAgo(getCurrentView().getContext()));
            if (itemPersonalMessage.getProfileImageUrl() != null) {
                    ImageLoader.getInstance().displayImage(itemPersonalMessage.getProfileImageUrl(),
                            pictureLeft, BitmapUtils.getDefaultDisplayOptions());

            }
        }
    }
}
