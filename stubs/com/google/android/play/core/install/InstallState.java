/* Stand-in for Play Core in-app updates (com.google.android.play.core), under the shrunk names this project calls. No Play Store is reached: an update is available only when a run names a newer version (-Dplay.update.versionCode=N). Not the real library. */
package com.google.android.play.core.install;

/** An install's progress; d() is the InstallStatus (2 downloading, 3 installing, 4 installed, 5 failed, 6 canceled, 11 downloaded). The update manager stand-in makes those of a flexible flow. */
public abstract class InstallState {
    /** installStatus */
    public abstract int d();
}
