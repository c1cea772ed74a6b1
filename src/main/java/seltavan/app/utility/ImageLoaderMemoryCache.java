package seltavan.app.utility;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.memory.BaseMemoryCache;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;

/**
 * Bitmap memory cache whose keys ignore the auth token and whose values are softly held, so the VM
 * may reclaim them under memory pressure.
 */
public class ImageLoaderMemoryCache extends BaseMemoryCache {

  /**
   * Cleans away the token, so that references to the same picture but with
   * different auth token map to the same cache entry.
   */
  public static String cleanKey(String key) {
    // The pattern is greedy: it removes from the first "Token=" through the last "&", so
    // parameters after the token but before that last "&" go too. A token at the end with no "&"
    // after it stays in the key.
    return key.replaceAll("Token=.*&", "");
  }

  @Override
  public boolean put(String key, Bitmap value) {
    // put, get and remove all clean the key, so lookups match whatever token the URL carries.
    return super.put(cleanKey(key), value);
  }

  @Override
  protected Reference<Bitmap> createReference(Bitmap value) {
    return new SoftReference<>(value);
  }

  @Override
  public Bitmap get(String key) {
    return super.get(cleanKey(key));
  }

  @Override
  public Bitmap remove(String key) {
    return super.remove(cleanKey(key));
  }
}
