/* Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging): only the members this project calls. No FCM server is reached. Not the real SDK. */
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.i;

import java.util.UUID;

public class FirebaseMessaging {
    private final Context context;

    private FirebaseMessaging(Context context) {
        this.context = context;
    }

    /** Needs the default FirebaseApp (FirebaseApp.initializeApp) as the SDK does. */
    public static FirebaseMessaging getInstance() {
        return new FirebaseMessaging(i.context());
    }

    /** This install's registration token: a random one made on first use and kept in SharedPreferences. */
    public Task<String> getToken() {
        SharedPreferences prefs = context.getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).apply();
        }
        return Tasks.forResult(token);
    }
}
