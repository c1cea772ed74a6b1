/*
 * Holds a short view of a person from the API, with id, names, profile and image URLs, extra info,
 * a CanReceive flag and a deleted flag; every method but getFullName returns a field unchanged.
 */
package seltavan.app.model.jsonclasses;

/**
 * Represents the 'PersonSimple' json object extracted from the api. It contains all necessary info
 * for that type of user.
 */
public class PersonSimple extends BaseJsonClass {
    private long PersonId;
    private String FirstName;
    private String LastName;
    private String ProfileUrl;
    private String AdditionalInfo;
    private String ProfileImageUrl;
    private String ProfileImageUrlSmall;
    private boolean CanReceive;
    private boolean IsDeleted;


    public long getPersonId() {
        return PersonId;
    }

    public String getFirstName() {
        return FirstName;
    }

    public String getLastName() {
        return LastName;
    }

    public String getProfileUrl() {
        return ProfileUrl;
    }

    public String getAdditionalInfo() {
        return AdditionalInfo;
    }

    public String getProfileImageUrl() {
        return ProfileImageUrl;
    }

    public String getProfileImageUrlSmall() {
        return ProfileImageUrlSmall;
    }

    /**
     * Unlike PersonProfile.getFullName this does not trim, so "Ann" and "" gives "Ann " with a
     * trailing space, and a null part appears as "null".
     */
    public String getFullName() {
        return FirstName + " " + LastName;
    }

    public boolean isCanReceive() {
        return CanReceive;
    }

    public boolean isDeleted() {
        return IsDeleted;
    }

}
