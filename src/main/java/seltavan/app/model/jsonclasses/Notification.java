/*
 * Holds one notification as decoded from JSON: id, publish date and publisher, text, type, urls
 * and a read flag. Only the read flag has a setter, so marking a notification read locally changes
 * just that field. The rest stay as decoded.
 */
package seltavan.app.model.jsonclasses;

import org.joda.time.DateTime;

public class Notification extends BaseJsonClass {
    // Placeholder variables for json parser
    private int NotificationId;
    private DateTime PublishedDate;
    private PublishBy PublishedBy;
    private String Text;
    private String Type;
    private String Url;
    private boolean IsRead;
    private String ContentUrl;

    public int getNotificationId() {
        return NotificationId;
    }

    public DateTime getPublishedDate() {
        return PublishedDate;
    }

    public PublishBy getPublishedBy() {
        return PublishedBy;
    }

    public String getText() {
        return Text;
    }

    public String getType() {
        return Type;
    }

    public String getUrl() {
        return Url;
    }

    public boolean isRead() {
        return IsRead;
    }

    public void setRead(boolean read) {
        IsRead = read;
    }

    public String getContentUrl() {
        return ContentUrl;
    }
}
