/*
 * Describes one follow-up task: its title, location title and links, plus two submission counts.
 */
package seltavan.app.model.jsonclasses;

public class FollowUpTask extends BaseJsonClass {
    private String Title;
    private String LocationTitle;
    private int NumberOfNewOrUpdatedSubmissions;
    private int NumberOfSubmissionsToAssess;
    private String Url;
    private String ContentUrl;
    private String IconUrl;

    public FollowUpTask() {
    }

    public String getTitle() {
        return Title;
    }

    public String getLocationTitle() {
        return LocationTitle;
    }

    public int getNumberOfNewOrUpdatedSubmissions() {
        return NumberOfNewOrUpdatedSubmissions;
    }

    public int getNumberOfSubmissionsToAssess() {
        return NumberOfSubmissionsToAssess;
    }

    /**
     * Reports the larger of the two counts, not their sum; for 3 new or updated and 5 to assess it
     * returns 5, and equal counts return that value.
     */
    public int getNumberOfSubmissions() {
        return NumberOfNewOrUpdatedSubmissions > NumberOfSubmissionsToAssess
                ? NumberOfNewOrUpdatedSubmissions : NumberOfSubmissionsToAssess;
    }

    public String getUrl() {
        return Url;
    }

    public String getContentUrl() {
        return ContentUrl;
    }

    public String getIconUrl() {
        return IconUrl;
    }
}
