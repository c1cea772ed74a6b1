/*
 * Models a calendar event of any kind read from JSON, identified by EventId and classified by an
 * EventType string, with three EventType constants to compare against. Its title and location
 * fallbacks follow the same order as the course event model.
 */
package seltavan.app.model.jsonclasses;

import org.joda.time.DateTime;

public class CalendarEventV2 extends BaseJsonClass {

  public static final String CALENDAR_EVENT_TYPE_COURSE = "Course";
  public static final String CALENDAR_EVENT_TYPE_PERSONAL = "Personal";
  public static final String CALENDAR_EVENT_TYPE_PROJECT = "Project";
  private int EventId;
  private DateTime FromDate;
  private DateTime ToDate;
  private String EventTitle;
  private String LocationFriendlyName;
  private String Description;
  private String ImportDescription;
  private String EventType;
  private int LocationId;
  private int LocationGroupId;
  private String LocationColor;
  private String LocationTitle;
  /**
   * Boxed, so it can be null; a caller that unboxes it needs a null check.
   */
  private Boolean HidePersonalWordForPersonalEvent;
  private AttendanceDetails AttendanceDetails;

  public int getEventId() {
    return EventId;
  }

  public DateTime getFromDate() {
    return FromDate;
  }

  public DateTime getToDate() {
    return ToDate;
  }

  public String getEventTitle() {
    return EventTitle;
  }

  public String getLocationFriendlyName() {
    // Only a null friendly name falls back to LocationTitle; an empty one is returned unchanged.
    return LocationFriendlyName == null ? getLocationTitle() : LocationFriendlyName;
  }

  public String getDescription() {
    return Description;
  }

  public String getImportDescription() {
    return ImportDescription;
  }

  public String getEventType() {
    return EventType;
  }

  public int getLocationId() {
    return LocationId;
  }

  public int getLocationGroupId() {
    return LocationGroupId;
  }

  public String getLocationColor() {
    return LocationColor;
  }

  public String getLocationTitle() {
    return LocationTitle;
  }

  /**
   * EventTitle must be non-null, and when it is empty, so must both descriptions. Example: title
   * "", import "", description "Room 12" gives "Room 12"; with all three empty, the location
   * friendly name is used.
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

      return getLocationFriendlyName();
    } else {
      return getEventTitle();
    }
  }

  public Boolean getHidePersonalWordForPersonalEvent() {
    return HidePersonalWordForPersonalEvent;
  }

  public AttendanceDetails getAttendanceDetails() {
    return AttendanceDetails;
  }
}
