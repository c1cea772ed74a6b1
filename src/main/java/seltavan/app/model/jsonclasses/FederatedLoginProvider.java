/*
 * Describes one external login option: its id, name, icon URL and button text, plus a flag for
 * opening in an external browser.
 */
package seltavan.app.model.jsonclasses;

public class FederatedLoginProvider extends BaseJsonClass {
    private boolean OpenInExternalBrowser;
    private String Name;
    private int Id;
    private String IconUrl;
    private String ButtonText;

    public FederatedLoginProvider() {
    }

    public boolean getOpenInExternalBrowser() {
        return OpenInExternalBrowser;
    }

    public String getName() {
        return Name;
    }

    public int getId() {
        return Id;
    }

    public String getIconUrl() {
        return IconUrl;
    }

    public String getButtonText() {
        return ButtonText;
    }


}
