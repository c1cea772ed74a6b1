/*
 * One cached response body with its request URL and the time it was stored.
 */
package seltavan.app.model.retrofit;

import seltavan.app.model.jsonclasses.BaseJsonClass;

import org.joda.time.DateTime;

public class CacheData extends BaseJsonClass
{
    private String url;
    private String bodyData;
    private DateTime lastUpdated;

    public CacheData(){}

    public CacheData(String url, String body) {
        this.url = url;
        this.bodyData = body;
        // Stamped with the current time; CacheMapSingleton purges entries whose lastUpdated is
        // more than one whole day back.
        lastUpdated = new DateTime();
    }

    public String getUrl() {
        return url;
    }

    public String getBodyData() {
        return bodyData;
    }

    public DateTime getLastUpdated() {
        return lastUpdated;
    }
}
