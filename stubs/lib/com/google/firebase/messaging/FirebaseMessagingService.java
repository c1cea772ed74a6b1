// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (com.google.firebase:firebase-messaging),
// which no registry here serves. Written from its one caller, seltavan.app.pushnotifications.PushNotificationListener:
// an Android Service whose subclass overrides onMessageReceived(RemoteMessage) and onNewToken(String).
// Nothing delivers pushes here: whoever plays the push service builds a RemoteMessage and calls
// onMessageReceived on the service, and calls onNewToken to rotate the token, which FirebaseMessaging then holds.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** Called for each push that arrives; does nothing unless overridden. */
    public void onMessageReceived(RemoteMessage message) {
    }

    /** Called when the push token changes; the new token becomes the current one. */
    public void onNewToken(String token) {
        // The real base method does nothing, while here it replaces the current token.
        FirebaseMessaging.getInstance().setToken(token);
    }

    /** The service is started, not bound. */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
