/* Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): only the members this project calls. Not the real SDK. */
package com.google.android.gms.ads.mediation.rtb;

import android.content.Context;

import com.google.android.gms.ads.mediation.MediationConfiguration;

import java.util.List;

/** A signal request: the ad source configurations of one ad request. */
public class RtbSignalData {
    private final List<MediationConfiguration> configurations;

    public RtbSignalData(Context context, List<MediationConfiguration> configurations) {
        this.configurations = configurations;
    }

    public List<MediationConfiguration> getConfigurations() {
        return configurations;
    }
}
