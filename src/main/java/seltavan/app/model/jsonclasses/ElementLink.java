/*
 * Holds one element reference with its title, type, URLs, learning tool id and homework flag, plus
 * a location type and id that are set separately after creation. equals and hashCode use ElementId
 * alone, so lists and sets treat two links with the same id as one link even when their other
 * fields differ. equalsInProperties is the deeper check for spotting changed content.
 */
package seltavan.app.model.jsonclasses;

public class ElementLink extends BaseJsonClass {
    private Long ElementId;
    private String Title;
    private String ElementType;
    private String Url;
    private String ContentUrl;
    private String IconUrl;
    private Integer LearningToolId;
    private boolean Homework;
    //Additional fields
    private StreamItemV2.LocationType locationType;
    private Integer locationId;

    public ElementLink() {
    }

    public StreamItemV2.LocationType getLocationType() {
        return locationType;
    }

    public void setLocationType(StreamItemV2.LocationType locationType) {
        this.locationType = locationType;
    }

    public Integer getLocationId() {
        return locationId;
    }

    public void setLocationId(Integer locationId) {
        this.locationId = locationId;
    }

    public Long getElementId() {
        return ElementId;
    }

    public String getTitle() {
        return Title;
    }

    public String getElementType() {
        return ElementType;
    }

    public String getUrl() {
        return Url;
    }

    public String getContentUrl() {
        return ContentUrl;
    }

    public String getIconUrl() {
        return IconUrl;
    }

    public Integer getLearningToolId() {
        return LearningToolId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ElementLink that = (ElementLink) o;
        // A null ElementId equals only another null ElementId, and hashCode returns 0 for it, so
        // the two methods stay consistent.
        if (ElementId != null ? !ElementId.equals(that.ElementId) : that.ElementId != null)
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        return ElementId != null ? ElementId.hashCode() : 0;
    }

    /**
     * This is the full comparison used to detect changed content. It leaves out the location
     * fields.
     */
    public boolean equalsInProperties(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ElementLink that = (ElementLink) o;
        if (ElementId != null ? !ElementId.equals(that.ElementId) : that.ElementId != null)
            return false;
        if (Title != null ? !Title.equals(that.Title) : that.Title != null) return false;
        if (ElementType != null ? !ElementType.equals(that.ElementType) : that.ElementType != null)
            return false;
        if (Url != null ? !Url.equals(that.Url) : that.Url != null) return false;
        if (ContentUrl != null ? !ContentUrl.equals(that.ContentUrl) : that.ContentUrl != null)
            return false;
        if (IconUrl != null ? !IconUrl.equals(that.IconUrl) : that.IconUrl != null) return false;
        if (LearningToolId != null ? !LearningToolId.equals(that.LearningToolId) : that.LearningToolId != null)
            return false;
        // Homework is a primitive, so it is compared directly; every other property is checked
        // null-safely, where two nulls count as equal.
        if (Homework != that.Homework) return false;
        return true;
    }

    public boolean isHomework() {
        return Homework;
    }
}
