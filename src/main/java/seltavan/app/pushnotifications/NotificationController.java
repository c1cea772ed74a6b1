package seltavan.app.pushnotifications;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.messaging.FirebaseMessaging;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;

import seltavan.app.model.AccessTokensManager;
import seltavan.app.model.PreferencesController;
import seltavan.app.model.retrofit.RetrofitSingleton;
import seltavan.app.model.services.NotificationService;
import seltavan.app.utility.Log;

/**
 * Registers the device for push notifications with the server while they are switched on, and
 * unregisters it. The device id sent to the server is the push service's token, kept under
 * "key_cloud_messaging".
 */
public class NotificationController {
    /**
     * An eager singleton. Its synchronized methods share the kept device id and access token.
     */
    private static final NotificationController ourInstance = new NotificationController();
    private static final String KEY_CLOUD_MESSAGING = "key_cloud_messaging";
    private static final String PUSH_PROVIDER = "FCM";

    /**
     * Logout clears the user preferences and the tokens before it unregisters, so the registered
     * device id and the access token it was registered with are also kept here.
     */
    private String registeredDeviceId;
    private String registeredWithAccessToken;

    public static NotificationController getInstance() {
        return ourInstance;
    }

    private NotificationController() {
    }

    /**
     * Registers the device when push notifications are on.
     */
    public synchronized void init(Activity activity) {
        if (!PreferencesController.getInstance().isInitialized()) {
            PreferencesController.getInstance().init(activity.getApplicationContext());
        }
        // Nothing is registered without user preferences or with pushes switched off.
        if (PreferencesController.getInstance().getUserPrefs() != null
                && PreferencesController.getInstance().isPushNotificationsEnabled()) {
            registerDeviceForNotifications(activity.getApplicationContext());
        }
    }

    /** Registers the device under the push service's current token. */
    public void registerDeviceForNotifications(Context context) {
        // Asynchronous: registration happens only when the token arrives. A failed token request
        // registers nothing.
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token -> register(context, token));
    }

    private synchronized void register(Context context, String deviceId) {
        // The id is stored in the user preferences and also kept in memory, so unregistering still
        // finds it after logout has cleared the preferences.
        PreferencesController.getInstance().getUserPrefs().edit().putString(KEY_CLOUD_MESSAGING, deviceId).apply();
        registeredDeviceId = deviceId;
        // The token in use at registration, used to unregister if logout has removed it by then.
        registeredWithAccessToken = AccessTokensManager.getInstance(context).getAccessToken();

        final String sentDeviceId = deviceId;
        RetrofitSingleton.getAuth().create(NotificationService.class)
                .makeRequestForUnregisterOrRegister(deviceId, PUSH_PROVIDER, "true")
                .subscribe(result -> Log.appDev("Registered device for push notifications: " + sentDeviceId),
                        throwable -> Log.appError("Unable to register device for push notifications. " + throwable.getMessage()));
    }

    /**
     * Unregisters the stored device id, if any, and forgets it. Works after logout has cleared
     * the user data, with the id and token kept here.
     */
    public synchronized void unregisterDeviceForNotifications(Context context) {
        SharedPreferences userPrefs = PreferencesController.getInstance().getUserPrefs();
        // The stored id is preferred. The kept one is used when the preferences are gone or hold
        // no id.
        String deviceId = userPrefs != null ? userPrefs.getString(KEY_CLOUD_MESSAGING, "") : "";
        if (deviceId.isEmpty()) {
            deviceId = registeredDeviceId;
        }
        // Without user preferences the current token is not read, and the kept one is used.
        String accessToken = userPrefs != null ? AccessTokensManager.getInstance(context).getAccessToken() : null;
        if (accessToken == null) {
            accessToken = registeredWithAccessToken;
        }
        // Forgotten before the request is sent, so a later call does not retry a failed
        // unregister.
        registeredDeviceId = null;
        registeredWithAccessToken = null;
        if (userPrefs != null) {
            userPrefs.edit().remove(KEY_CLOUD_MESSAGING).apply();
        }
        // With no id there is nothing to unregister, and with no token the request cannot be
        // authorised.
        if (deviceId == null || deviceId.isEmpty() || accessToken == null) {
            return;
        }

        final String sentDeviceId = deviceId;
        withAccessToken(accessToken).create(NotificationService.class)
                .makeRequestForUnregisterOrRegister(deviceId, PUSH_PROVIDER, "false")
                .subscribe(result -> Log.appDev("Unregistered device for push notifications: " + sentDeviceId),
                        throwable -> Log.appError("Unable to unregister device for push notifications. " + throwable.getMessage()));
    }

    /**
     * The unauthenticated client with the given access token put on every URL, since the tokens
     * of the authenticated client may already be gone.
     */
    private static Retrofit withAccessToken(final String accessToken) {
        RetrofitSingleton.getInstance().init(false);
        Retrofit nonAuth = RetrofitSingleton.getNonAuth();
        // newBuilder makes a separate client, so the shared client does not get this interceptor.
        OkHttpClient client = ((OkHttpClient) nonAuth.callFactory()).newBuilder()
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    // setQueryParameter replaces any access_token already on the URL instead of
                    // adding a second one.
                    HttpUrl url = request.url().newBuilder().setQueryParameter("access_token", accessToken).build();
                    return chain.proceed(request.newBuilder().url(url).build());
                })
                .build();
        // A new Retrofit built on this client. The shared one is left as it was.
        return nonAuth.newBuilder().client(client).build();
    }
}
