/* Stand-in for Play Core in-app updates (com.google.android.play.core), under the shrunk names this project calls. No Play Store is reached: an update is available only when a run names a newer version (-Dplay.update.versionCode=N). Not the real library. */
package com.google.android.play.core.appupdate;

/** AppUpdateInfo */
public class a {
    private final int updateAvailability;
    private final int installStatus;
    private final int availableVersionCode;

    a(int updateAvailability, int installStatus, int availableVersionCode) {
        this.updateAvailability = updateAvailability;
        this.installStatus = installStatus;
        this.availableVersionCode = availableVersionCode;
    }

    /** availableVersionCode */
    public int b() {
        return availableVersionCode;
    }

    /** installStatus (0 UNKNOWN, 11 DOWNLOADED ...) */
    public int m() {
        return installStatus;
    }

    /** isUpdateTypeAllowed (0 FLEXIBLE, 1 IMMEDIATE): only when an update is available. */
    public boolean n(int appUpdateType) {
        return updateAvailability == 2;
    }

    /** updateAvailability (1 UPDATE_NOT_AVAILABLE, 2 UPDATE_AVAILABLE, 3 DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) */
    public int r() {
        return updateAvailability;
    }
}
