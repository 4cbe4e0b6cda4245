/* Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging): only the members this project calls. No FCM server is reached. Not the real SDK. */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * A message as FCM delivers it, read from the delivery intent's extras: "from", the data pairs (keys other than
 * "from", "collapse_key", "message_type" and the "google." / "gcm." ones), and the notification part
 * ("gcm.n.*" / "gcm.notification.*" keys).
 */
public class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle != null ? bundle : new Bundle();
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                    && !key.equals("from") && !key.equals("collapse_key") && !key.equals("message_type")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    /** getNotification: null when the message has no notification part. */
    public Notification B0() {
        for (String key : bundle.keySet()) {
            if (key.startsWith("gcm.n.") || key.startsWith("gcm.notification.")) {
                return new Notification(bundle);
            }
        }
        return null;
    }

    public static class Notification {
        private final Bundle bundle;

        Notification(Bundle bundle) {
            this.bundle = bundle;
        }

        /** getBody */
        public String a() {
            String body = bundle.getString("gcm.n.body");
            return body != null ? body : bundle.getString("gcm.notification.body");
        }
    }
}
