/*
 * One activity-stream entry mapped from JSON by Gson: where it was posted (location id, type and
 * title), its text, who published it and when, its links, and the element or learning tool it
 * points at. An entry without a LightBulletin may group further resources. The two
 * isGroupNotification checks test this, one by the HasMoreElements flag and one by the
 * ElementsCount number.
 */
package seltavan.app.model.jsonclasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

public class StreamItemV2 extends BaseJsonClass {
    /**
     * Boxed Integer and Boolean fields stay null when the JSON omits their key, unlike the int
     * ElementsCount, which defaults to 0.
     */
    @Expose
    @SerializedName("LocationId")
    private Integer LocationId;
    @Expose
    @SerializedName("LocationType")
    private LocationType LocationType;
    @Expose
    @SerializedName("NotificationId")
    private Integer notificationId;
    @Expose
    @SerializedName("Text")
    private String text;
    @Expose
    @SerializedName("LocationTitle")
    private String locationTitle;
    @Expose
    @SerializedName("PublishedDate")
    private DateTime publishedDate;
    @Expose
    @SerializedName("PublishedBy")
    private PersonSimple publishedBy;
    @Expose
    @SerializedName("Url")
    private String url;
    @Expose
    @SerializedName("ContentUrl")
    private String contentUrl;
    @Expose
    @SerializedName("IconUrl")
    private String iconUrl;
    @Expose
    @SerializedName("LightBulletin")
    private LightBulletin lightBulletin;
    @Expose
    @SerializedName("ElementId")
    private Integer elementId;
    @Expose
    @SerializedName("ElementType")
    private String elementType;
    @Expose
    @SerializedName("LearningToolId")
    private Integer learningToolId;
    @Expose
    @SerializedName("HasMoreElements")
    private Boolean hasMoreElements;
    private int ElementsCount;

    public Integer getLocationId() {
        return LocationId;
    }

    public LocationType getLocationType() {
        return LocationType;
    }

    public int getElementsCount() {
        return ElementsCount;
    }

    public Integer getNotificationId() {
        return notificationId;
    }

    public String getText() {
        return text;
    }

    public String getLocationTitle() {
        return locationTitle;
    }

    public DateTime getPublishedDate() {
        return publishedDate;
    }

    public PersonSimple getPublishedBy() {
        return publishedBy;
    }

    public String getUrl() {
        return url;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public LightBulletin getLightBulletin() {
        return lightBulletin;
    }

    public Integer getElementId() {
        return elementId;
    }

    public String getElementType() {
        return elementType;
    }

    public Integer getLearningToolId() {
        return learningToolId;
    }

    public Boolean getHasMoreElements() {
        return hasMoreElements;
    }

    public enum LocationType {
        @SerializedName("Course")
        Course,
        @SerializedName("Project")
        Project
    }

    /**
     * Precondition: when lightBulletin is null, hasMoreElements must be non-null, since the
     * Boolean is unboxed. An entry with a bulletin returns false without reading it.
     */
    public boolean isGroupNotificationWithResources() {
        return lightBulletin == null && hasMoreElements;
    }

    public boolean isGroupNotificationWithResourcesByElementCount() {
        return lightBulletin == null && ElementsCount > 0;
    }
}
