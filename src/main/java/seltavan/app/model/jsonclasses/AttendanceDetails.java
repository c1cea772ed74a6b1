/*
 * Carries the URL of the page for keeping attendance, nested inside calendar event models.
 */
package seltavan.app.model.jsonclasses;

public class AttendanceDetails extends BaseJsonClass {
  private String KeepAttendancePageUrl;

  public void setKeepAttendancePageUrl(String keepAttendancePageUrl) {
    KeepAttendancePageUrl = keepAttendancePageUrl;
  }

  public String getKeepAttendancePageUrl() {
    return KeepAttendancePageUrl;
  }
}
