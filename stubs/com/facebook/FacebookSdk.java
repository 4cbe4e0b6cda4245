/*
 * Stand-in for the Facebook SDK's entry point (com.facebook.FacebookSdk). Not the real SDK: there is no Facebook
 * service behind it; initializing only logs.
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {
    public static void sdkInitialize(Context context) {
        Log.i("FacebookSdk", "initialized (stand-in, no Facebook service)");
    }
}
