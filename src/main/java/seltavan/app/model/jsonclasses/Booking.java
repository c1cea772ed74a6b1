/*
 * Holds the name of one booking listed in an event's details.
 */
package seltavan.app.model.jsonclasses;

public class Booking extends BaseJsonClass {

    private String Name;

    public String getName() {
        return Name;
    }

}
