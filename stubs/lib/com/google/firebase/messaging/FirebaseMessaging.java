// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (com.google.firebase:firebase-messaging), which no
// registry here serves. Written from its one caller, seltavan.app.pushnotifications.NotificationController, which
// asks for the push token to register the device under. It holds the current token as the push service would:
// one is made on first use, and a new one handed to FirebaseMessagingService.onNewToken becomes the current one.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {

    private static final FirebaseMessaging instance = new FirebaseMessaging();

    private String token;

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    /** The current push token of this app on this device. */
    public synchronized Task<String> getToken() {
        if (token == null) {
            // A random UUID made on the spot, while the real token comes from the push service.
            token = UUID.randomUUID().toString();
        }
        return Tasks.forResult(token);
    }

    synchronized void setToken(String token) {
        this.token = token;
    }
}
