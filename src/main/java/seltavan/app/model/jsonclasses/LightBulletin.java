/*
 * Holds one bulletin as decoded from JSON: publication and activity dates, publisher, subscription
 * flag, text, embed url, comment and resource settings with their counts, and attached images.
 * Identity and content are compared separately. equals and hashCode look only at the id, while
 * equalsInProperties checks content fields, so a refreshed copy with the same id is equal under
 * equals yet can differ under equalsInProperties.
 */
package seltavan.app.model.jsonclasses;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class LightBulletin extends BaseJsonClass {
    private DateTime PublishedDate;
    /**
     * The activity dates are the only fields with setters; every other field is read through
     * getters only.
     */
    private DateTime ActiveFromDate;
    private DateTime ActiveToDate;
    private PersonSimple PublishedBy;
    private boolean IsSubscribed;
    private Integer LightBulletinId;
    private String Text;
    private String EmbedUrl;
    /**
     * AllowComments and HasResources are boxed and stay null unless set, unlike the int counts,
     * which default to 0.
     */
    private Boolean AllowComments;
    private Boolean HasResources;
    private int ResourcesCount;
    private int CommentsCount;
    ArrayList<LightBulletinImage> AttachedImages;

    public void setActiveFromDate(DateTime activeFromDate) {
        this.ActiveFromDate = activeFromDate;
    }

    public void setActiveToDate(DateTime activeToDate) {
        this.ActiveToDate = activeToDate;
    }

    public PersonSimple getPublishedBy() {
        return PublishedBy;
    }

    public DateTime getPublishedDate() {
        return PublishedDate;
    }

    public DateTime getActiveFromDate() {
        return ActiveFromDate;
    }

    public DateTime getActiveToDate() {
        return ActiveToDate;
    }

    public boolean isSubscribed() {
        return IsSubscribed;
    }

    public Boolean getAllowComments() {
        return AllowComments;
    }

    public ArrayList<LightBulletinImage> getAttachedImages() {
        return AttachedImages;
    }

    public int getResourcesCount() {
        return ResourcesCount;
    }

    public int getCommentsCount() {
        return CommentsCount;
    }

    public Integer getLightBulletinId() {
        return LightBulletinId;
    }

    public String getText() {
        return Text;
    }

    public String getEmbedUrl() {
        return EmbedUrl;
    }

    /**
     * Returns the same field as getAllowComments, null included.
     */
    public Boolean isAllowComments() {
        return AllowComments;
    }

    public Boolean getHasResources() {
        return HasResources;
    }

    /**
     * Two bulletins are equal when their ids match.
     * To detect changed content of a bulletin, use {@link #equalsInProperties(Object)} instead.
     *
     * @param o Compare with this existing object.
     * @return true if both bulletins have the same id
     */

    @Override
    @SuppressWarnings("RedundantIfStatement")
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof means an instance of a subclass never
        // equals a plain LightBulletin.
        if (o == null || getClass() != o.getClass()) return false;

        LightBulletin that = (LightBulletin) o;

        // The id check is null-safe: two null ids count as equal, while null against 5 does not.
        if (LightBulletinId != null ? !LightBulletinId.equals(that.LightBulletinId) : that.LightBulletinId != null) {
            return false;
        }

        return true;
    }

    /**
     * Compares the id, text, embed url, comment and resource settings, counts and attached images.
     */

    @SuppressWarnings("RedundantIfStatement")
    public boolean equalsInProperties(Object o) {
        // PublishedDate, the activity dates, PublishedBy and IsSubscribed are not compared, so a
        // change only in those still returns true.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LightBulletin that = (LightBulletin) o;

        // The int counts are checked first, so CommentsCount 3 against 4 returns false even when
        // the text matches.
        if (ResourcesCount != that.ResourcesCount) return false;
        if (CommentsCount != that.CommentsCount) return false;
        if (LightBulletinId != null ? !LightBulletinId.equals(that.LightBulletinId) : that.LightBulletinId != null) {
            return false;
        }
        if (Text != null ? !Text.equals(that.Text) : that.Text != null) {
            return false;
        }
        if (EmbedUrl != null ? !EmbedUrl.equals(that.EmbedUrl) : that.EmbedUrl != null) {
            return false;
        }
        if (AllowComments != null ? !AllowComments.equals(that.AllowComments) : that.AllowComments != null) {
            return false;
        }
        if (HasResources != null ? !HasResources.equals(that.HasResources) : that.HasResources != null) {
            return false;
        }
        // ArrayList.equals compares images pairwise in order using each image's equals, so the
        // same images in another order count as different.
        return !(AttachedImages != null ? !AttachedImages.equals(that.AttachedImages) : that.AttachedImages != null);
    }

    @Override
    public int hashCode() {
        // Only the id, as equals compares only the id.
        return LightBulletinId != null ? LightBulletinId.hashCode() : 0;
    }
}
