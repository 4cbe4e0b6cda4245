/* Stand-in for Play Core in-app updates (com.google.android.play.core), under the shrunk names this project calls. No Play Store is reached: an update is available only when a run names a newer version (-Dplay.update.versionCode=N). Not the real library. */
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Context;

import com.google.android.play.core.tasks.d;

/** AppUpdateManager: the store's newest version is the one a run supplies, if any; nothing is downloaded or installed. */
public class b {
    private final Context context;

    b(Context context) {
        this.context = context;
    }

    /** completeUpdate: fails, there is no downloaded update to install. */
    public d<Void> a() {
        return new d<>(null, new IllegalStateException("No downloaded update to install"));
    }

    /** getAppUpdateInfo: UPDATE_AVAILABLE when the store's version is newer than the installed one, install status UNKNOWN. */
    public d<a> b() {
        int storeVersion = Integer.parseInt(System.getProperty("play.update.versionCode", "0"));
        int installed = 0;
        try {
            installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
        }
        return storeVersion > installed ? new d<>(new a(2, 0, storeVersion), null) : new d<>(new a(1, 0, 0), null);
    }

    /** registerListener: with no update, no install state comes. */
    public void c(com.google.android.play.core.install.b listener) {
    }

    /** startUpdateFlowForResult: true when the info offers that update type; the user then leaves the flow, so no install state follows. */
    public boolean d(a appUpdateInfo, int appUpdateType, Activity activity, int requestCode) {
        return appUpdateInfo.n(appUpdateType);
    }
}
