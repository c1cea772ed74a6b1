/*
 * URL-to-CacheData map that CacheMapSingleton stores as one object.
 */
package seltavan.app.model.retrofit;

import seltavan.app.model.jsonclasses.BaseJsonClass;

import java.util.HashMap;

class CacheMap extends BaseJsonClass
{
    private HashMap<String, CacheData> urls;
    
    public HashMap<String, CacheData> getUrls() {
		// Never returns null: a map left unset after reading JSON is created on first access.
		if(urls == null)
			urls = new HashMap<>();
		return urls;
	}

	public void setUrls(HashMap<String, CacheData> urls) {
		if(urls == null)
            this.urls = new HashMap<>();
		else
			this.urls = urls;
	}
}
