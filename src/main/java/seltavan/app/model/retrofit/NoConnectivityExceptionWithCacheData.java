/*
 * An IOException that carries a cached response, so a network failure can still yield data.
 * Callers pass the failure Throwable and the wanted type to getCacheObjectFromError. It returns
 * the cached body as a String or as a Gson-parsed object. It returns null when there is no cache
 * or the body cannot be parsed.
 */
package seltavan.app.model.retrofit;

import seltavan.app.utility.Log;
import seltavan.library.GsonService;

import java.io.IOException;

public class NoConnectivityExceptionWithCacheData extends IOException
{
    private CacheData cacheBody;

    /**
     * Package-private; cache must be non-null because its URL is logged before it is stored.
     */
    NoConnectivityExceptionWithCacheData(CacheData cache) {
        Log.appDev("Created NoConnectivityExceptionWithCacheData for url: " + cache.getUrl());
        this.cacheBody = cache;
    }

    private <T> T getCachedObject(Class<T> responseType){
        if(cacheBody == null)
            return null;

        try {
            // A String is the raw body; any other type, primitives and boxed ones too, is parsed
            // from it.
            if (responseType == String.class)
                return responseType.cast(cacheBody.getBodyData());
            else
                return GsonService.getGsonObject().fromJson(cacheBody.getBodyData(), responseType);
        } catch (Exception e){
            Log.appError("Trying to get object from json cache.: " + e.getMessage());
            Log.appStackTrace(e);
            return null;
        }
    }

    public static <T> T getCacheObjectFromError(Class<T> responseType, Throwable t){
        // Any other Throwable, such as a plain IOException, yields null.
        if(t instanceof NoConnectivityExceptionWithCacheData)
            return ((NoConnectivityExceptionWithCacheData)t).getCachedObject(responseType);
        else
            return null;
    }

    @Override
    public String getMessage() {
        return "No network available, please check your WiFi or Data connection. Contains cache data.";
    }
}
