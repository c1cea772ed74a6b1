// Stand-in for Firebase Cloud Messaging's RemoteMessage (com.google.firebase:firebase-messaging), which no
// registry here serves. Written from its one caller, PushNotificationListener, which reads `data`
// (a Map<String, String>) and `from`. Whoever plays the push service builds one with the constructor.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;
    private final String from;

    /**
     * @param data the push's key/value payload (copied; null means empty)
     * @param from the sender
     */
    public RemoteMessage(Map<String, String> data, String from) {
        this.data = data == null
                ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new LinkedHashMap<>(data));
        this.from = from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public String getFrom() {
        return from;
    }
}
