/*
 * Models a course calendar event read from JSON. Annotated fields take their keys from
 * @SerializedName, while the title, import description, color and location title fields carry no
 * explicit key. getTitleToDisplay picks the text shown for the event by falling back from title to
 * descriptions to location name, and the location name itself falls back to the location title.
 */
package seltavan.app.model.jsonclasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

public class CalendarEventCourse extends BaseJsonClass {
  @SerializedName("Id")
  @Expose
  private Integer id;
  @SerializedName("Description")
  @Expose
  private String description;
  @SerializedName("CourseId")
  @Expose
  private Integer courseId;
  @SerializedName("CourseGroupId")
  @Expose
  private Integer courseGroupId;
  @SerializedName("FromDate")
  @Expose
  private DateTime fromDate;
  @SerializedName("ToDate")
  @Expose
  private DateTime toDate;
  @SerializedName("LocationFriendlyName")
  @Expose
  private String locationFriendlyName;

  /**
   * Null when the event has no attendance details, which is exactly what hasAttendanceDetails
   * tests.
   */
  @SerializedName("AttendanceDetails")
  @Expose
  private AttendanceDetails attendanceDetails;
  private String EventTitle;
  private String ImportDescription;
  private String LocationColor;
  private String LocationTitle;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public String getDescription() {
    return description;
  }

  public Integer getCourseId() {
    return courseId;
  }

  public void setCourseId(Integer courseId) {
    this.courseId = courseId;
  }

  public Integer getCourseGroupId() {
    return courseGroupId;
  }

  public void setCourseGroupId(Integer courseGroupId) {
    this.courseGroupId = courseGroupId;
  }

  public DateTime getFromDate() {
    return fromDate;
  }

  public void setFromDate(DateTime fromDate) {
    this.fromDate = fromDate;
  }

  public DateTime getToDate() {
    return toDate;
  }

  public void setToDate(DateTime toDate) {
    this.toDate = toDate;
  }

  public String getEventTitle() {
    return EventTitle;
  }

  public void setEventTitle(String eventTitle) {
    EventTitle = eventTitle;
  }

  public String getImportDescription() {
    return ImportDescription;
  }

  public void setImportDescription(String importDescription) {
    ImportDescription = importDescription;
  }

  public String getLocationColor() {
    return LocationColor;
  }

  public void setLocationColor(String locationColor) {
    LocationColor = locationColor;
  }

  public String getLocationTitle() {
    return LocationTitle;
  }

  public String getLocationFriendlyName() {
    // Only a null friendly name falls back to LocationTitle; an empty one is returned as it is.
    return locationFriendlyName == null ? getLocationTitle() : locationFriendlyName;
  }

  /**
   * Built from a null test, so the boxed result itself is never null.
   */
  public Boolean hasAttendanceDetails() {
    return getAttendanceDetails() != null;
  }

  public AttendanceDetails getAttendanceDetails() {
    return attendanceDetails;
  }

  public void setAttendanceDetails(AttendanceDetails attendanceDetails) {
    this.attendanceDetails = attendanceDetails;
  }

  public void setLocationTitle(String locationTitle) {
    LocationTitle = locationTitle;
  }

  /**
   * EventTitle must be non-null, and when it is empty, ImportDescription and Description must be
   * non-null too, since isEmpty is called on each unchecked. Example: title "", import "Math 1",
   * description "Test" gives "Math 1 Test"; with description "" it gives "Math 1".
   */
  public String getTitleToDisplay() {
    if (getEventTitle().isEmpty()) {

      if (!getImportDescription().isEmpty() && !getDescription().isEmpty()) {
        return getImportDescription().concat(" " + getDescription());
      } else {
        if (!getImportDescription().isEmpty()) {
          return getImportDescription();
        } else {
          if (!getDescription().isEmpty()) {
            return getDescription();
          }
        }
      }

      // Reached only when the title and both descriptions are empty.
      return getLocationFriendlyName();
    } else {
      return getEventTitle();
    }
  }
}
