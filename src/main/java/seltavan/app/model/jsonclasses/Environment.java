/*
 * Holds three environment strings (the SignalR URL, the all-sites URL and a client id), read
 * through getters only.
 */
package seltavan.app.model.jsonclasses;

public class Environment extends BaseJsonClass {

    private String signalRUrl;
    private String allSitesUrl;
    private String clientId;

    public Environment() {
    }

    public String getAllSitesUrl() {
        return allSitesUrl;
    }

    public String getSignalRUrl() {
        return signalRUrl;
    }

    public String getClientId() {
        return clientId;
    }
}
