/*
 * Wraps a list of parsed iCalendar events; the no-argument constructor leaves the list null.
 */
package seltavan.app.model.jsonclasses;

import java.util.ArrayList;

public class CalendarEventsICALs extends BaseJsonClass {

    private ArrayList<CalendarEventICAL> calendarEventICALs;

    public CalendarEventsICALs() {
    }

    public CalendarEventsICALs(ArrayList<CalendarEventICAL> calendarEventICALs) {

        this.calendarEventICALs = calendarEventICALs;
    }

    /**
     * Hands out the stored list itself, so changes to it affect this object.
     */
    public ArrayList<CalendarEventICAL> getCalendarEventICALs() {

        return calendarEventICALs;
    }
}
