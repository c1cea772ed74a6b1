/*
 * Holds a person's profile as read from the API. It covers name, language, image, children,
 * calendar feed URLs, time zone and clock format, a sync key, and access flags for messaging,
 * calendar, personal settings, instant messages and courses. The fields carry no @SerializedName,
 * so each one is matched by its own capitalized name. Apart from getFullName, every method returns
 * a field as stored.
 */
package seltavan.app.model.jsonclasses;

import java.util.ArrayList;

/**
 * Represents the 'PersonProfile' json object extracted from the api. It contains all necessary info for that user.
 */
public class PersonProfile extends BaseJsonClass {

    private long PersonId;
    private String FirstName;
    private String LastName;
    private String Language;
    private String ProfileImageUrl;
    private ArrayList<Children> Children;
    private String iCalUrl;
    private String iCalFavoriteOnlyUrl;
    private String TimeZoneId;
    private boolean Use12HTimeFormat;
    private String SyncKey;
    private boolean HasHigherEducationLanguage;
    private boolean CanAccessMessageSystem;
    private boolean CanAccessCalendar;
    private boolean CanAccessPersonalSettings;
    private boolean CanAccessInstantMessageSystem;
    private boolean CanAccessCourses;

    /**
     * No-argument constructor that leaves every field at its Java default until a deserializer
     * fills it.
     */
    public PersonProfile() {
    }

    public String getiCalFavoriteOnlyUrl() {
        return iCalFavoriteOnlyUrl;
    }

    public boolean isHasHigherEducationLanguage() {
        return HasHigherEducationLanguage;
    }

    public long getPersonId() {
        return PersonId;
    }

    public String getFirstName() {
        return FirstName;
    }

    public String getLastName() {
        return LastName;
    }

    public String getLanguage() {
        return Language;
    }

    public String getProfileImageUrl() {
        return ProfileImageUrl;
    }

    public ArrayList<Children> getChildren() {
        return Children;
    }

    public String getiCalUrl() {
        return iCalUrl;
    }

    /**
     * Joins first and last name with a space and trims, so an empty part leaves no stray space:
     * "Ann" and "" gives "Ann". A null part still shows as the text "null", as Java string
     * concatenation renders it.
     */
    public String getFullName() {
        return (this.FirstName + " " + this.LastName).trim();
    }

    /**
     * Eks. 'Europe/Oslo'
     */
    public String getTimeZoneId() {
        return TimeZoneId;
    }

    public boolean isUse12HTimeFormat() {
        return Use12HTimeFormat;
    }

    public String getSyncKey() {
        return SyncKey;
    }

    /**
     * Reads CanAccessMessageSystem; the getter's name differs from the field it returns.
     */
    public boolean isCanAccessPersonalMessageSystem() {
        return CanAccessMessageSystem;
    }

    public boolean isCanAccessCalendar() {
        return CanAccessCalendar;
    }

    public boolean isCanAccessPersonalSettings() {
        return CanAccessPersonalSettings;
    }

    public boolean isCanAccessInstantMessageSystem() {
        return CanAccessInstantMessageSystem;
    }

    public boolean isCanAccessCourses() {
        return CanAccessCourses;
    }
}
