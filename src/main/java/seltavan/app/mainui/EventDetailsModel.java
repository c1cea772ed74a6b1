/*
 * Immutable value holder for the details shown for one calendar event. The constructor stores each
 * argument as given, and every getter returns its field unchanged, so nothing is validated,
 * defaulted or computed here. Any argument may be null, and nulls come back out of the getters.
 */
package seltavan.app.mainui;

import seltavan.app.model.jsonclasses.AttendanceDetails;
import seltavan.app.model.jsonclasses.Booking;
import seltavan.app.model.jsonclasses.ElementLink;
import seltavan.app.model.jsonclasses.PlanLink;

import org.joda.time.DateTime;

/**
 * Model for displaying calendar event details
 *
 */
public class EventDetailsModel {
    private final DateTime fromDate;
    private final DateTime toDate;
    private final DateTime calendarOpenDate;
    private final String eventDescription;
    private final String importDescription;
    private final String eventTitle;
    private final String locationColor;
    private final String headerText;
    private final AttendanceDetails attendanceDetails;
    /**
     * Boxed Boolean, so it can hold null as well as true or false; unboxing a null value throws
     * NullPointerException.
     */
    private final Boolean hasMoreContent;
    private final String eventUrl;
    /**
     * These three arrays are kept as the references passed in, not copies, so changing an element
     * through a getter's result also changes what this model holds.
     */
    private final PlanLink[] planLinks;
    private final Booking[] bookings;
    private final ElementLink[] elementLinks;

    /**
     * Assigns each argument to the field of the same name with no checks. Every field is final, so
     * these values cannot change after construction.
     */
    public EventDetailsModel(DateTime fromDate, DateTime toDate, DateTime calendarOpenDate,
                             String eventDescription, String importDescription, String eventTitle,
                             String locationColor, String headerText, AttendanceDetails attendanceDetails,
                             Boolean hasMoreContent, String eventUrl, PlanLink[] planLinks, Booking[] bookings,
                             ElementLink[] elementLinks) {
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.calendarOpenDate = calendarOpenDate;
        this.eventDescription = eventDescription;
        this.importDescription = importDescription;
        this.eventTitle = eventTitle;
        this.locationColor = locationColor;
        this.headerText = headerText;
        this.attendanceDetails = attendanceDetails;
        this.hasMoreContent = hasMoreContent;
        this.eventUrl = eventUrl;
        this.planLinks = planLinks;
        this.bookings = bookings;
        this.elementLinks = elementLinks;
    }

    public DateTime getFromDate() {
        return fromDate;
    }

    public DateTime getToDate() {
        return toDate;
    }

    public DateTime getCalendarOpenDate() {
        return calendarOpenDate;
    }

    public String getEventDescription() {
        return eventDescription;
    }

    public String getImportDescription() {
        return importDescription;
    }

    public String getEventTitle() {
        return eventTitle;
    }

    public String getLocationColor() {
        return locationColor;
    }

    public String getHeaderText() {
        return headerText;
    }

    public AttendanceDetails getAttendanceDetails() {
        return attendanceDetails;
    }

    /**
     * Returns the boxed value as stored; callers testing it in a plain boolean context must first
     * handle null.
     */
    public Boolean getHasMoreContent() {
        return hasMoreContent;
    }

    public String getEventUrl() {
        return eventUrl;
    }

    /**
     * Returns the stored array itself, which may be null, so callers should check before
     * iterating.
     */
    public PlanLink[] getPlanLinks() {
        return planLinks;
    }

    public Booking[] getBookings() {
        return bookings;
    }

    public ElementLink[] getElementLinks() {
        return elementLinks;
    }
}
