package seltavan.app.messages.personal_messages;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltavan.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseViewHolder;
import seltavan.app.common.BitmapUtils;

public class ViewHolderContactItem extends BaseViewHolder {

    private final TextView contactName;
    private final ImageView contactPicture;

    public ViewHolderContactItem(final View view) {
        super(view);
        contactName = view.findViewById(R.id.contact_name);
        contactPicture = view.findViewById(R.id.contact_profile_image);
    }

    @Override
    protected void resetView() {
        super.resetView();
        contactPicture.setImageResource(R.drawable.person_avatar);
    }

    @Override
    protected void setDataItem(BaseListItem itemData) {
        super.setDataItem(itemData);
        resetView();
        ItemPersonalContact itemPersonalContact = (ItemPersonalContact) itemData;
        if (itemPersonalContact.getPerson().getProfileImageUrl() != null) {
            ImageLoader.getInstance().displayImage(itemPersonalContact.getPerson().getProfileImageUrl(),
                    contactPicture, BitmapUtils.getDefaultDisplayOptions());
        }

        contactName.setText(itemPersonalContact.getFullName());
    }

}
