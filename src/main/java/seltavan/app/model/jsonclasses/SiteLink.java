package seltavan.app.model.jsonclasses;

/**
 * Represents the 'SiteLink' json object extracted from the api.
 */
public class SiteLink extends BaseJsonClass {
    /**
     * Field names match the JSON keys.
     */
    private String Title;
    private String Url;
    private boolean DisplayInSeparateWindow;

    public SiteLink() {
    }

    /**
     * The links name.
     */
    public String getTitle() {
        return Title;
    }

    /**
     * The links url.
     */
    public String getUrl() {
        return Url;
    }

    public boolean isDisplayInSeparateWindow() {
        return DisplayInSeparateWindow;
    }
}
