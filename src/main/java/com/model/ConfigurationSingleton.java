/*
 * Holds the app's server settings (base site URL, push sender id, OAuth client key, environment
 * URL and a SignalR URL) and keeps them in the user and system SharedPreferences stores that
 * PreferencesController exposes. getInstance lazily creates one shared instance, and its
 * constructor runs reloadConfiguration, so the first call already reads preferences.
 * reloadConfiguration picks the base URL from user prefs, then system prefs, then the stored
 * production URL. It writes that choice back to user prefs and re-applies the stored environment
 * values through setSelectedEnvironment. The URL getters fill MessageFormat templates with the
 * current base URL and OAuth key, and setBaseSiteUrl also re-initialises RetrofitSingleton.
 */
package com.model;

import android.content.SharedPreferences;

import seltavan.app.login.DevEnvironments;
import seltavan.app.model.PreferencesController;
import seltavan.app.model.retrofit.RetrofitSingleton;
import seltavan.app.utility.Log;

import java.text.MessageFormat;

public class ConfigurationSingleton
{
  public static final String ALPHA_GCMSENDERID = "YOUR_ALPHA_GCM_SENDER_ID";
  public static final String PRODUCTION_GCMSENDERID = "YOUR_PRODUCTION_GCM_SENDER_ID";
  public static final String ALPHA_CLIENTID = "YOUR_ALPHA_CLIENT_ID";
  public static final String PRODUCTION_CLIENTID = "YOUR_PRODUCTION_CLIENT_ID";
  public static final String ALPHA_URL = "https://www.lms-alpha.example";
  public static final String PRODUCTION_URL = "https://www.lms.example";
  public static final String KEY_DEV_MODE_STRING = "devmode";

  /**
   * MessageFormat slots: {0} base URL, {1} OAuth client key, {2} state, {3} redirect URI, {4}
   * scope, {5} federated provider id; both getUrlLogin overloads fill all six.
   */
  private static final String urlLogin = "{0}/oauth2/authorize.aspx?client_id={1}&state={2}&response_type=code&redirect_uri={3}&scope={4}&federated_login_provider_id={5}";
  private static final String urlCalendarWebView = "{0}/Calendar/Schedule.aspx?View=Day&Date={1}";
  private static final String urlResetPasswordLink = "{0}/administration/Support/ForgotPassword.aspx?LanguageId={1}";

  private static final String emailAddressFeedback = "feedback@lms.example";

  private static final String KEY_SIGNAL_R_URL = "key_signal_r_server";

  private static final String oauthRedirectUri = "fronter-19://login";

  private static final String oauthScope = "SCOPE";
  /**
   * Created on first getInstance call and reused afterwards.
   */
  private static ConfigurationSingleton ourInstance;
  private String baseSiteUrl;
  private String gcmSenderId;
  private String oauthApplicationKey;
  /**
   * An empty string means no value is held in memory, so getSignalRUrl falls back to the stored
   * preference.
   */
  private String signalRUrl = "";

  private String urlEnvironment;

  /**
   * Every construction reads preferences straight away through reloadConfiguration, so fields are
   * populated before the constructor returns.
   */
  public ConfigurationSingleton() {
    reloadConfiguration();
  }

  private static final String KEY_BASE_URL_STORAGE = "key_base_url";
  private static final String KEY_PRODUCTION_URL = "key_production_url";
  private static final String KEY_PRODUCTION_GCMSENDERID = "key_production_gcmsenderid";
  private static final String KEY_PRODUCTION_CLIENT_ID = "key_production_client_id";
  private static final String KEY_LOGIN_METHOD = "key_login_method";


  public String getLoginMethod()
  {
    // Returns "unknown" when no login method has been stored in user prefs.
    return PreferencesController.getInstance().getUserPrefs().getString(KEY_LOGIN_METHOD, "unknown");
  }

  public void setLoginMethod(String loginMethod) {
    SharedPreferences.Editor editor =
            PreferencesController.getInstance().getUserPrefs().edit();
    editor.putString(KEY_LOGIN_METHOD, loginMethod);
    // apply updates the in-memory preferences at once and writes to disk in the background.
    editor.apply();
  }

  public String getSignalRUrl() {
    // The in-memory value wins; otherwise the stored value is returned, with "" as the default
    // when nothing is stored.
    if (!signalRUrl.equals("")) {
      return signalRUrl;
    }
    return PreferencesController.getInstance().getUserPrefs().getString(KEY_SIGNAL_R_URL, signalRUrl);
  }

  /**
   * Example: if user prefs hold a URL that DevEnvironments recognises, the system-prefs base URL
   * (default PRODUCTION_URL) replaces it unless that one is also recognised, in which case the
   * user value stays. If user prefs hold nothing and the system value is recognised, baseSiteUrl
   * stays null and the stored production URL is used below.
   */
  public synchronized void reloadConfiguration() {
    final String restoredUrl = PreferencesController.getInstance().getUserPrefs().getString(KEY_BASE_URL_STORAGE, null);
    baseSiteUrl = restoredUrl;
    if (restoredUrl == null || isSetToEnvironmentUrl(restoredUrl)) {
      final String fromSystem = PreferencesController.getInstance().getSystemPrefs().getString(KEY_BASE_URL_STORAGE, PRODUCTION_URL);
      if(!isSetToEnvironmentUrl(fromSystem))
          baseSiteUrl = fromSystem;
    }

    if(baseSiteUrl == null)
      baseSiteUrl = PreferencesController.getInstance().getSystemPrefs().getString(KEY_PRODUCTION_URL, PRODUCTION_URL);

    // Persisting the chosen URL means the next reload starts from it in user prefs.
    PreferencesController.getInstance().getUserPrefs().edit().putString(KEY_BASE_URL_STORAGE, baseSiteUrl).apply();

    // Re-applies the stored sender id, client key and URL, falling back to the production
    // constants; setSelectedEnvironment writes them back to system prefs again.
    setSelectedEnvironment(PreferencesController.getInstance().getSystemPrefs().getString(KEY_PRODUCTION_GCMSENDERID, PRODUCTION_GCMSENDERID),
            PreferencesController.getInstance().getSystemPrefs().getString(KEY_PRODUCTION_CLIENT_ID, PRODUCTION_CLIENTID),
    PreferencesController.getInstance().getSystemPrefs().getString(KEY_PRODUCTION_URL, PRODUCTION_URL)
    );
  }

  private boolean isSetToEnvironmentUrl(String urlToCheckIfDevOrBeta) {
    return DevEnvironments.Companion.isSetToEnvironmentUrl(urlToCheckIfDevOrBeta);
  }

  public synchronized void setSelectedEnvironment(final String gcmSenderID, final String oAuthApplicationKey, final String url) {
    Log.appDev(String.format("Setting configuration. GCMSenderID: %s, oAuthApplication: %s, url: %s, signalRUrl: %s", gcmSenderID, oAuthApplicationKey, url, signalRUrl));

    // A null argument keeps the current field value, while the preference writes below use the
    // arguments exactly as passed.
    if (gcmSenderID != null) {
      gcmSenderId = gcmSenderID;
    }

    if (oAuthApplicationKey != null) {
      oauthApplicationKey = oAuthApplicationKey;
    }

    if (url != null) {
      urlEnvironment = url;
    }

    SharedPreferences.Editor editor =
        PreferencesController.getInstance().getSystemPrefs().edit();
    editor.putString(KEY_PRODUCTION_GCMSENDERID, gcmSenderID);
    editor.putString(KEY_PRODUCTION_CLIENT_ID, oAuthApplicationKey);
    editor.putString(KEY_PRODUCTION_URL, url);
    editor.apply();
  }

  public String getUrlEnvironment() {
    return urlEnvironment;
  }

  /**
   * Synchronized on the class so concurrent first calls share one instance.
   */
  public static synchronized ConfigurationSingleton getInstance()
  {
    if (null == ourInstance) {
      ourInstance = new ConfigurationSingleton();
    }
    return ourInstance;
  }

  public String getBaseSiteUrl()
  {
    return baseSiteUrl;
  }

  public void setBaseSiteUrl(final String baseSiteUrl) {
    this.baseSiteUrl = baseSiteUrl;
    // The new URL is stored before Retrofit is re-initialised.
    PreferencesController.getInstance().getUserPrefs().edit().putString(KEY_BASE_URL_STORAGE, this.baseSiteUrl).apply();
    RetrofitSingleton.getInstance().init(true);
  }

  public String getUrlResetPasswordLink(int languageId)
  {
    // String.valueOf keeps MessageFormat from grouping digits. For example, languageId 1000 gives
    // "LanguageId=1000" rather than "1,000".
    return MessageFormat.format(urlResetPasswordLink, getBaseSiteUrl(), String.valueOf(languageId));
  }

  public String getOauthApplicationKey()
  {
    return oauthApplicationKey;
  }

  /**
   * Arguments are inserted verbatim; MessageFormat does not URL-encode state or the provider id.
   */
  public String getUrlLogin(String state, String federatedLoginProviderId)
  {
    return MessageFormat.format(urlLogin, getBaseSiteUrl(), oauthApplicationKey,
        state, oauthRedirectUri, oauthScope, federatedLoginProviderId);
  }

  public String getUrlLogin(String state)
  {
    // Passing "" leaves federated_login_provider_id with no value at the end of the URL.
    return MessageFormat.format(urlLogin, getBaseSiteUrl(), oauthApplicationKey,
            state, oauthRedirectUri, oauthScope, "");
  }

  public String getUrlCalendarWebView(String date) {
    // The date is inserted as given, so callers must supply it in the form the schedule page
    // expects.
    return MessageFormat.format(urlCalendarWebView, getBaseSiteUrl(), date);
  }

  public String getOauthRedirectUri()
  {
    return oauthRedirectUri;
  }

  public String getGcmSenderId() {
    return this.gcmSenderId;
  }

  public void setSignalRUrl(String newUrl) {
    // Updates memory and user prefs together; setting "" makes getSignalRUrl read the stored
    // value, which is now "" too.
    signalRUrl = newUrl;
    PreferencesController.getInstance().getUserPrefs().edit().putString(KEY_SIGNAL_R_URL, signalRUrl).apply();
  }

  public String getEmailAddressFeedback() {
    return emailAddressFeedback;
  }
}
