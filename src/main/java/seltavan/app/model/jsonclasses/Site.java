/*
 * Holds a site entry from the API, with customer id, title, short name, REST base URL and two
 * server flags, plus a local isTouchable flag that defaults to true for every constructor but the
 * one-argument one.
 */
package seltavan.app.model.jsonclasses;

/**
 * Represents the 'Site' json object extracted from the api. It contains all necessary info for site.
 */
public class Site extends BaseJsonClass {
    private int CustomerId;
    private String Title;
    // E.g. school.
    private String ShortName;
    // E.g. https://school.example/restapi
    private String BaseUrl;
    private boolean IsPersonalRestApiEnabled;
    private boolean ShowCustomerInDropdownList;

    private boolean isTouchable = true; // Not on server API level

    public Site() {
    }

    /**
     * Builds an entry that is not touchable, using the given text as both Title and ShortName and
     * leaving BaseUrl null and CustomerId 0.
     */
    public Site(String Title) {
        this.isTouchable = false;
        this.Title = Title;
        this.ShortName = Title;
    }

    /**
     * Builds a touchable entry from explicit values; CustomerId stays 0 and both server flags stay
     * false.
     */
    public Site(String Title, String shortName, String baseUrl) {
        this.Title = Title;
        this.ShortName = shortName;
        this.BaseUrl = baseUrl;
    }


    public int getCustomerId() {
        return CustomerId;
    }

    public String getTitle() {
        return Title;
    }

    public String getShortName() {
        return ShortName;
    }

    public String getBaseUrl() {
        return BaseUrl;
    }

    public boolean isPersonalRestApiEnabled() {
        return IsPersonalRestApiEnabled;
    }

    public boolean isShowCustomerInDropdownList() {
        return ShowCustomerInDropdownList;
    }

    public boolean isTouchable() {
        return isTouchable;
    }

    /**
     * Returns Title, so a site rendered as plain text shows its title, or null when Title is
     * unset.
     */
    @Override
    public String toString() {
        return this.Title;
    }


    /**
     * Returns true for every site, whatever its fields hold.
     */
    public boolean shouldBeDisplayed() {
        return true;
    }
}
