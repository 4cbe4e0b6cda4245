/* Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): only the members this project calls. Not the real SDK. */
package com.google.android.gms.ads.mediation.rtb;

import android.content.Context;

import com.google.android.gms.ads.mediation.MediationConfiguration;

import java.util.List;

/** A signal request: the ad source configurations of one ad request. */
public class RtbSignalData {
    private final Context context;
    private final List<MediationConfiguration> configurations;

    public RtbSignalData(Context context, List<MediationConfiguration> configurations) {
        this.context = context;
        this.configurations = configurations;
    }

    public Context getContext() {
        return context;
    }

    public List<MediationConfiguration> getConfigurations() {
        return configurations;
    }
}
