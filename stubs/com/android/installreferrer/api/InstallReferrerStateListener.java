/* Stand-in for the Play Install Referrer listener (com.android.installreferrer.api.InstallReferrerStateListener). Not the real library. */
package com.android.installreferrer.api;

public interface InstallReferrerStateListener {
    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}
