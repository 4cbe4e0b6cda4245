/* Stand-in for Play Core in-app updates (com.google.android.play.core), under the shrunk names this project calls. No Play Store is reached: no update is ever available. Not the real library. */
package com.google.android.play.core.appupdate;

import android.app.Activity;

import com.google.android.play.core.tasks.d;

import java.util.ArrayList;
import java.util.List;

/** AppUpdateManager: the store has no newer version of this app, so nothing is downloaded or installed. */
public class b {
    private final List<com.google.android.play.core.install.b> listeners = new ArrayList<>();

    /** completeUpdate: fails, there is no downloaded update to install. */
    public d<Void> a() {
        return new d<>(null, new IllegalStateException("No downloaded update to install"));
    }

    /** getAppUpdateInfo: UPDATE_NOT_AVAILABLE, install status UNKNOWN. */
    public d<a> b() {
        return new d<>(new a(1, 0, 0), null);
    }

    /** registerListener: install state updates would reach it; with no update none comes. */
    public void c(com.google.android.play.core.install.b listener) {
        listeners.add(listener);
    }

    /** startUpdateFlowForResult: false, the info offers no update of that type. */
    public boolean d(a appUpdateInfo, int appUpdateType, Activity activity, int requestCode) {
        return appUpdateInfo.n(appUpdateType);
    }
}
