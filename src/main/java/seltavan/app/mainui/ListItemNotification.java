/*
 * Wraps a notification as a recycler row drawn by ViewHolderNotifications: the constructor
 * registers the notification layout with that holder, and the getters expose text, type and
 * publisher name for it to display.
 */
package seltavan.app.mainui;

import android.content.Context;

import com.seltavan.R;

import seltavan.app.common.BaseListItem;
import seltavan.app.common.BaseRecycleViewAdapter;
import seltavan.app.model.jsonclasses.Notification;

public class ListItemNotification extends BaseListItem
{
    private final Notification notification;

    public ListItemNotification(final Context context, final Notification notification) {
        super(BaseRecycleViewAdapter.registerViewHolderType(R.layout.list_item_notification,  ViewHolderNotifications.class));
        this.notification = notification;
    }

    public Notification getNotification() {
        return notification;
    }

    /**
     * The publisher's name, empty if the notification has no publisher.
     */
    public String getTitle() {
        // First and last name are joined by one space, so names "A" and "B" give "A B".
        return notification.getPublishedBy() == null ? "" : notification.getPublishedBy().getFirstName() + " " + notification.getPublishedBy().getLastName();
    }

    public String getType() {
        return notification.getType();
    }

    public String getText() {
        return notification.getText();
    }
}
