/* Stand-in for Google Analytics' install-referrer receiver (com.google.android.gms.analytics): only the members this project calls. Not the real library. */
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/** Takes the INSTALL_REFERRER broadcast; there is no Analytics service to hand it to, so the referrer is logged. */
public class CampaignTrackingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && "com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {
            Log.i("CampaignTrackingReceiver", "referrer: " + intent.getStringExtra("referrer"));
        }
    }
}
