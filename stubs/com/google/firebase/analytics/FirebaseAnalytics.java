/* Stand-in for Firebase Analytics (com.google.firebase.analytics), under the shrunk member names this project calls. Events are written to the log, not sent. Not the real SDK. */
package com.google.firebase.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private final Context context;

    private FirebaseAnalytics(Context context) {
        this.context = context;
    }

    public static FirebaseAnalytics getInstance(Context context) {
        Context app = context.getApplicationContext();
        return new FirebaseAnalytics(app != null ? app : context);
    }

    /** getAppInstanceId: a random id made on first use and kept in SharedPreferences. */
    public Task<String> a() {
        SharedPreferences prefs = context.getSharedPreferences("com.google.firebase.analytics", Context.MODE_PRIVATE);
        String id = prefs.getString("app_instance_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("app_instance_id", id).apply();
        }
        return Tasks.forResult(id);
    }

    /** logEvent */
    public void b(String name, Bundle params) {
        Log.i(TAG, "logEvent " + name + " " + params);
    }

    /** setUserId */
    public void c(String id) {
        Log.i(TAG, "setUserId " + id);
    }

    /** setUserProperty */
    public void d(String name, String value) {
        Log.i(TAG, "setUserProperty " + name + "=" + value);
    }
}
