/*
 * Read-only model of one site's login settings: names, base URL, customer id, whether native login
 * is the default, the federated login providers, and flags for the personal REST API, the customer
 * dropdown and the forgotten-password link. No setters exist, so values come only from mapping
 * JSON onto the fields.
 */
package seltavan.app.model.jsonclasses;

import java.util.ArrayList;

public class SiteLoginDetails extends BaseJsonClass
{
    private String Name;
    private boolean IsNativeLoginDefault;
    private ArrayList<FederatedLoginProvider> FederatedLoginProviders;
    private int CustomerId;
    private String Title;
    private String ShortName;
    private String BaseUrl;
    private boolean IsPersonalRestApiEnabled;
    private boolean ShowCustomerInDropdownList;
    private boolean DisableForgottenPasswordLink;

    public String getName() {
        return Name;
    }

    public boolean isNativeLoginDefault() {
        return IsNativeLoginDefault;
    }

    /**
     * Returns the stored list itself, so changes a caller makes show up in this object.
     */
    public ArrayList<FederatedLoginProvider> getFederatedLoginProviders() {
        return FederatedLoginProviders;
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

    public boolean isDisableForgottenPasswordLink() {
        return DisableForgottenPasswordLink;
    }
}
