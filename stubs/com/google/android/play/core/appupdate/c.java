/* Stand-in for Play Core in-app updates (com.google.android.play.core), under the shrunk names this project calls. No Play Store is reached: an update is available only when a run names a newer version (-Dplay.update.versionCode=N). Not the real library. */
package com.google.android.play.core.appupdate;

import android.content.Context;

/** AppUpdateManagerFactory */
public class c {
    /** create */
    public static b a(Context context) {
        return new b(context);
    }
}
