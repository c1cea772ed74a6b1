/*
 * Extends the calendar event model with its bookings, element links and plan links, an event URL
 * and a boxed HasMoreContent flag that can be null as well as true or false.
 */
package seltavan.app.model.jsonclasses;

public class CalendarEventDetails extends CalendarEventV2 {

  private Booking[] Bookings;
  private ElementLink[] ElementLinks;
  private Boolean HasMoreContent;
  private PlanLink[] PlanLinks;
  private String EventUrl;

  public Booking[] getBookings() {
    return Bookings;
  }

  public ElementLink[] getElementLinks() {
    return ElementLinks;
  }

  public PlanLink[] getPlanLinks() {
    return PlanLinks;
  }

  public String getEventUrl() {
    return EventUrl;
  }

  public Boolean getHasMoreContent() {
    return HasMoreContent;
  }
}
