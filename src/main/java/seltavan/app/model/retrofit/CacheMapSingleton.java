package seltavan.app.model.retrofit;

import seltavan.app.model.ModelCache;
import seltavan.app.utility.Log;

import java.util.Iterator;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.Days;

/**
 * Cache of response bodies keyed by URL without access token, persisted through ModelCache. The
 * network threads reach it at the same time, so its methods take turns.
 */
public class CacheMapSingleton
{
    private static final String CACHE_KEY = "cache_key_map_retrofit";
    private static final int NUMBER_OF_DAYS_TO_KEEP_URL_CACHE = 1;

    private static CacheMapSingleton ourInstance = new CacheMapSingleton();

    public static CacheMapSingleton getInstance() {
        return ourInstance;
    }

    private CacheMap cacheMap;

    private CacheMapSingleton() {
    }

    /**
     * Must run before getCache or putCacheData, which otherwise meet a null cacheMap.
     */
    public synchronized void init(){
        cacheMap = ModelCache.getInstance().getModel(CACHE_KEY, CacheMap.class);
        if(cacheMap == null)
            cacheMap = new CacheMap();
        // purge old caches from before.
        purgeCache();
    }

    private void purgeCache() {
        Map<String, CacheData> urls = cacheMap.getUrls();

        // Remove caches older than NUMBER_OF_DAYS_TO_KEEP_URL_CACHE
        Iterator<Map.Entry<String, CacheData>> iterator = urls.entrySet().iterator();
        while(iterator.hasNext()){
            Map.Entry<String, CacheData> urlCache = iterator.next();
            // Whole days; an entry aged 1 day 23 hours counts as 1 and is kept, so removal starts
            // at 2 days.
            int differenceInDays = Days.daysBetween(urlCache.getValue().getLastUpdated(),new DateTime()).getDays();
            if(differenceInDays > NUMBER_OF_DAYS_TO_KEEP_URL_CACHE) {
                Log.appDev(String.format("Purged cache for url %s was %s days old.", urlCache.getKey(), differenceInDays));
                // Removing through the iterator avoids ConcurrentModificationException.
                iterator.remove();
            }
        }

        // Saves even when nothing was purged.
        ModelCache.getInstance().saveModel(CACHE_KEY, cacheMap, CacheMap.class);
    }

    public synchronized CacheData getCache(String key){
        try{
            key = replaceAccessToken(key);
            if (cacheMap.getUrls().containsKey(key))
                return cacheMap.getUrls().get(key);
            else
                return null;
        } catch (Exception e){
            Log.appError("Failed to get cache for string : " + key + ", deleting.");
            e.printStackTrace();
            // The key here is already stripped, matching the stored one.
            cacheMap.getUrls().remove(key);
        }
        return null;
    }

    public synchronized void putCacheData(String key, CacheData value){
        try {
            key = replaceAccessToken(key);
            // A later body for a URL replaces the earlier one; an equal value under another key is
            // skipped.
            if (!cacheMap.getUrls().containsValue(value)) {
                cacheMap.getUrls().put(key, value);
                ModelCache.getInstance().saveModel(CACHE_KEY, cacheMap, CacheMap.class);
            }
        } catch (Exception e){
            Log.appError("Failed to put cache url: " + key);
            e.printStackTrace();
        }
    }

    /**
     * Strips the access token so one URL shares an entry across tokens, for example
     * "a?x=1&access_token=z" becomes "a?x=1". A null key throws, which callers catch.
     */
    private String replaceAccessToken(String key){
        // strip access token from url if present.
        if(key.contains("access_token"))
            key = key.replaceAll("[?|&]access_token=([^&]+)", "");

        return key;
    }
}
