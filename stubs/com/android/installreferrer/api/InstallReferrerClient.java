/*
 * Stand-in for the Play Install Referrer client (com.android.installreferrer.api.InstallReferrerClient), which asks
 * the Play Store's service for the referrer of this install. Not the real library: the run plays the Play Store and
 * supplies the referrer as the JVM system property "install.referrer" (e.g.
 * -Dinstall.referrer=utm_source=google-play&utm_medium=organic), with the click time in seconds optionally in
 * "install.referrer.click_ts" (default 0). With a referrer, startConnection answers OK (on the main thread) and
 * getInstallReferrer() returns it, the install begin time being the package's first install time. Without one,
 * there is no Play Store service to bind: SERVICE_UNAVAILABLE.
 */
package com.android.installreferrer.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

public class InstallReferrerClient {
    public static final String REFERRER_PROPERTY = "install.referrer";
    public static final String CLICK_TS_PROPERTY = "install.referrer.click_ts";

    private final Context context;
    private boolean connected;

    private InstallReferrerClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public void startConnection(InstallReferrerStateListener listener) {
        boolean supplied = System.getProperty(REFERRER_PROPERTY) != null;
        connected = supplied;
        int responseCode = supplied ? InstallReferrerResponse.OK : InstallReferrerResponse.SERVICE_UNAVAILABLE;
        new Handler(Looper.getMainLooper()).post(() -> listener.onInstallReferrerSetupFinished(responseCode));
    }

    public ReferrerDetails getInstallReferrer() throws RemoteException {
        if (!connected) {
            throw new IllegalStateException("Service not connected. Please start a connection before using the service.");
        }
        long installBegin = 0;
        try {
            installBegin = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime / 1000;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RemoteException(e.getMessage());
        }
        long click = Long.parseLong(System.getProperty(CLICK_TS_PROPERTY, "0"));
        return new ReferrerDetails(System.getProperty(REFERRER_PROPERTY), click, installBegin);
    }

    public void endConnection() {
        connected = false;
    }

    public static final class Builder {
        private final Context context;

        private Builder(Context context) {
            this.context = context;
        }

        public InstallReferrerClient build() {
            return new InstallReferrerClient(context);
        }
    }

    public static final class InstallReferrerResponse {
        public static final int OK = 0;
        public static final int SERVICE_UNAVAILABLE = 1;
        public static final int FEATURE_NOT_SUPPORTED = 2;
    }
}
