/*
 * Binds a ListItemNotification to a recycled row, filling in the publisher avatar, title, text,
 * relative time and accessibility descriptions, styled by read state. The constructor finds the
 * four views and records their starting typefaces. setDataItem restores those typefaces for read
 * rows, because a recycled row may still carry the heavier styling set for an earlier unread
 * notification.
 */
package seltavan.app.mainui;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.seltavan.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseViewHolder;
import seltavan.app.common.BitmapUtils;
import seltavan.app.common.DateTimeUtils;
import seltavan.app.model.jsonclasses.PublishBy;

/**
 * View holder showing a notification and the person who published it
 */
public class ViewHolderNotifications extends BaseViewHolder {

    private final TextView title;
    private final TextView secondaryText;
    private final ImageViewCircle icon;
    private final TextView timeAgo;
    /**
     * Captured once at construction, before any binding, so they hold the layout's own typefaces.
     */
    private Typeface originalTitleTypeface;
    private Typeface originalSecondaryTextTypeface;
    private Typeface originalTimeAgoTypeface;

    public ViewHolderNotifications(final View view) {
        super(view);

        title = view.findViewById(R.id.list_item_title);
        secondaryText = view.findViewById(R.id.list_item_secondary_text);
        icon = view.findViewById(R.id.list_item_icon);
        timeAgo = view.findViewById(R.id.list_item_time_ago);

        originalTitleTypeface = title.getTypeface();
        originalSecondaryTextTypeface = secondaryText.getTypeface();
        originalTimeAgoTypeface = timeAgo.getTypeface();
    }

    @Override
    protected void setDataItem(final BaseListItem item) {
        super.setDataItem(item);

        final ListItemNotification notification = (ListItemNotification) item;
        // A notification may have no publisher; its name is then empty.
        final PublishBy person = notification.getNotification().getPublishedBy();
        final String fullName = person == null ? "" : person.getFirstName() + " " + person.getLastName();
        // The placeholder is set first, so a row whose image is missing or still loading does not
        // show a previous row's picture.
        icon.setImageResource(R.drawable.person_avatar);



        if (notification.getNotification().getPublishedBy() != null && notification.getNotification().getPublishedBy().getProfileImageUrl() != null) {
            ImageLoader.getInstance().displayImage(notification.getNotification().getPublishedBy().getProfileImageUrl(), icon, BitmapUtils.getDefaultMessageDisplayOptions());
        } else {
            // Cancelling stops a load started for an earlier item bound to this same view from
            // replacing the placeholder later.
            ImageLoader.getInstance().cancelDisplayTask(icon);
        }

        title.setText(notification.getTitle());
        secondaryText.setText(notification.getText());



        timeAgo.setText(DateTimeUtils.getRelativeTimeString(getCurrentView().getContext(), notification.getNotification().getPublishedDate()));
        // Screen readers hear the localized by-phrase followed by the publisher's name, which is
        // empty when there is no publisher.
        secondaryText.setContentDescription(getCurrentView().getContext().getString(R.string.access_notification_list_item_by) + " " + fullName);

        // Unread rows use a medium sans-serif face with a black title and blue time; read rows get
        // the saved faces back and gray colours.
        if (!notification.getNotification().isRead()) {
            timeAgo.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            title.setTextColor(ContextCompat.getColor(getCurrentView().getContext(), R.color.seltavanBlack));
            secondaryText.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            timeAgo.setTextColor(ContextCompat.getColor(getCurrentView().getContext(), R.color.seltavanBlue600));
            final String unreadExtra = getCurrentView().getContext().getString(R.string.access_unread) + ".";
            // For unread items the title is announced as the localized unread word, a period, then
            // the notification text.
            title.setContentDescription(unreadExtra + " " + notification.getText());
        } else {
            title.setTypeface(originalTitleTypeface);
            timeAgo.setTypeface(originalTimeAgoTypeface);
            secondaryText.setTypeface(originalSecondaryTextTypeface);
            title.setTextColor(ContextCompat.getColor(getCurrentView().getContext(), R.color.seltavanGray600));
            timeAgo.setTextColor(ContextCompat.getColor(getCurrentView().getContext(), R.color.seltavanGray600));
            title.setContentDescription(notification.getText());
        }
    }
}
