/*
 * Singleton that stores the access and refresh tokens in PreferencesController's user preferences
 * and reads them back. Both getInstance variants make sure the preferences store is initialized
 * before the first instance is built, because getUserPrefs returns null until init succeeds. The
 * getters read the stored key and fall back to the in-memory field only when the key is absent.
 * isUserLoggedIn combines both tokens with the configured base site URL.
 */
package seltavan.app.model;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.model.ConfigurationSingleton;

import seltavan.app.common.BaseActivity;
import seltavan.app.utility.Log;

public class AccessTokensManager {
  private static AccessTokensManager ourInstance;
  public volatile boolean newTokensWaitingToBeWritten;
  private volatile String accessToken;
  private volatile String refreshToken;
  private String KEY_ACCESS_TOKEN = "key_access_token";
  private String KEY_REFRESH_TOKEN = "key_refresh_token";
  public volatile int lastCommitted = 0;
  public volatile int lastReceived = 0;

  /**
   * Synchronized, so concurrent first calls build a single instance; if init fails, the instance
   * is still created over an uninitialized store.
   */
  public static synchronized AccessTokensManager getInstance(Context context) {
    if (ourInstance == null) {
      if (!PreferencesController.getInstance().isInitialized()) {
        PreferencesController.getInstance().init(context);
      }
      ourInstance = new AccessTokensManager();
      Log.appDev("initListeners AccessTokensManager: access token: " + ourInstance.accessToken + ", refresh token: " + ourInstance.refreshToken);
    }
    return ourInstance;
  }

  public static synchronized AccessTokensManager getInstance() {
    if (ourInstance == null) {
      Log.appWarning("Getting access token manager without context, there is a chance tokens maybe loaded null here.");
      // Without a context, init runs only when the last activity can be reached through both
      // getLastBaseActivity calls; otherwise the store stays as it is.
      if (!PreferencesController.getInstance().isInitialized()
              && BaseActivity.getLastBaseActivity() != null
              && BaseActivity.getLastBaseActivity().getLastBaseActivity() != null) {
        PreferencesController.getInstance().init(BaseActivity.getLastBaseActivity().getLastBaseActivity());
      }
      ourInstance = new AccessTokensManager();
      Log.appDev("initListeners AccessTokensManager: access token: " + ourInstance.accessToken + ", refresh token: " + ourInstance.refreshToken);
    }
    return ourInstance;
  }

  private AccessTokensManager() {
  }

  @Nullable
  public String getAccessToken() {
    SharedPreferences userPrefs = PreferencesController.getInstance().getUserPrefs();
    // A stored value always wins over the field, so clearing the field alone does not change what
    // this returns.
    return userPrefs.getString(KEY_ACCESS_TOKEN, accessToken);
  }

  /**
   * Both tokens go into one editor and one apply, so they are written together; apply updates the
   * in-memory preferences at once and writes to disk later.
   */
  public synchronized void setData(String accessToken, String refreshToken, int version) {
    android.util.Log.d("token", "setData: accessToken updated");
    android.util.Log.d("token", "setData: refreshToken updated");
    SharedPreferences.Editor editor = PreferencesController.getInstance()
            .getUserPrefs()
            .edit();
    editor.putString(KEY_ACCESS_TOKEN, accessToken);
    editor.putString(KEY_REFRESH_TOKEN, refreshToken);
    editor.apply();
  }

  /**
   * Only the fields are cleared; tokens stored in preferences remain and the getters still return
   * them.
   */
  public void clearAccessTokensFromMemory() {
    accessToken = null;
    refreshToken = null;
  }

  public boolean isUserLoggedIn() {
    // True only when both tokens resolve to non-null and a base site URL is configured.
    return getAccessToken() != null
            && getRefreshToken() != null
            && ConfigurationSingleton.getInstance().getBaseSiteUrl() != null;
  }

  @Nullable
  public String getRefreshToken() {
    SharedPreferences userPrefs = PreferencesController.getInstance().getUserPrefs();
    return userPrefs.getString(KEY_REFRESH_TOKEN, refreshToken);
  }

}
