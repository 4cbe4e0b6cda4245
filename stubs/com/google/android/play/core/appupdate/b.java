/* Stand-in for Play Core in-app updates (com.google.android.play.core), under the shrunk names this project calls. No Play Store is reached: an update is available only when a run names a newer version (-Dplay.update.versionCode=N). A flexible update flow then "downloads" at once: nothing is really downloaded or installed. Not the real library. */
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Context;

import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.tasks.d;

import java.util.ArrayList;
import java.util.List;

/** AppUpdateManager: the store's newest version is the one a run supplies, if any; nothing is downloaded or installed. */
public class b {
    /** An update "downloaded" by a flexible flow, waiting for completeUpdate (the store's, so for every manager). */
    private static boolean downloaded;
    private final Context context;
    private final List<com.google.android.play.core.install.b> listeners = new ArrayList<>();

    b(Context context) {
        this.context = context;
    }

    /** completeUpdate: succeeds while a downloaded update waits (it is then done), else fails. */
    public d<Void> a() {
        if (downloaded) {
            downloaded = false;
            return new d<>(null, null);
        }
        return new d<>(null, new IllegalStateException("No downloaded update to install"));
    }

    /** getAppUpdateInfo: UPDATE_AVAILABLE when the store's version is newer than the installed one, install status DOWNLOADED while that update waits, else UNKNOWN. */
    public d<a> b() {
        int storeVersion = Integer.parseInt(System.getProperty("play.update.versionCode", "0"));
        int installed = 0;
        try {
            installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
        }
        return storeVersion > installed ? new d<>(new a(2, downloaded ? 11 : 0, storeVersion), null) : new d<>(new a(1, 0, 0), null);
    }

    /** registerListener */
    public void c(com.google.android.play.core.install.b listener) {
        listeners.add(listener);
    }

    /** startUpdateFlowForResult: true when the info offers that update type. The user accepts a flexible (0) flow: this manager's listeners hear DOWNLOADING (2), then DOWNLOADED (11) and the update waits; an immediate (1) flow the user leaves, so no install state follows. */
    public boolean d(a appUpdateInfo, int appUpdateType, Activity activity, int requestCode) {
        if (appUpdateInfo.n(appUpdateType) && appUpdateType == 0) {
            report(2);
            downloaded = true;
            report(11);
        }
        return appUpdateInfo.n(appUpdateType);
    }

    private void report(int status) {
        for (com.google.android.play.core.install.b listener : new ArrayList<>(listeners)) {
            listener.onStateUpdate(new InstallState() {
                @Override
                public int d() {
                    return status;
                }
            });
        }
    }
}
