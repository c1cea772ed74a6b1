/*
 * Holds a child's person id and first and last name.
 */
package seltavan.app.model.jsonclasses;

public class Children extends BaseJsonClass {

    private int PersonId;
    private String FirstName;
    private String LastName;

    public int getPersonId() {
        return this.PersonId;
    }

    public String getFirstName() {
        return FirstName;
    }

    public String getLastName() {
        return LastName;
    }
}
