package seltavan.app.model.jsonclasses;

/**
 * The model used for setting a given notification to 'read' or 'unread' in the api.
 */
public class SetNotificationAsRead extends BaseJsonClass {
    /**
     * Sent as is. No SerializedName is given, so the JSON keys follow these lower-case field
     * names.
     */
    private int notificationId;
    private boolean isRead;

    /**
     *
     * @param notificationId -> The id of the notification you want to mark as read or unread
     * @param isRead -> Enter true if you want this notification to be marked as read.
     */
    public SetNotificationAsRead(int notificationId, boolean isRead) {
        this.notificationId = notificationId;
        this.isRead = isRead;
    }


    public int getNotificationId() {
        return notificationId;
    }

    public boolean isRead() {
        return isRead;
    }
}
