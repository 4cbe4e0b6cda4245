/* Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): only the members this project calls. Not the real SDK. */
package com.google.android.gms.ads.mediation;

import android.content.Context;

/** What the SDK hands an adapter for one load: the context and the winning bid's response. */
public class MediationAdConfiguration {
    private final Context context;
    private final String bidResponse;

    public MediationAdConfiguration(Context context, String bidResponse) {
        this.context = context;
        this.bidResponse = bidResponse;
    }

    public Context getContext() {
        return context;
    }

    public String getBidResponse() {
        return bidResponse;
    }
}
