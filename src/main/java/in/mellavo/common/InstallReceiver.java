/*
 * Hands each install broadcast to the Adjust referrer receiver and then the Google Analytics
 * campaign receiver, so both libraries see the same intent.
 */
package in.mellavo.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.adjust.sdk.AdjustReferrerReceiver;
import com.google.android.gms.analytics.CampaignTrackingReceiver;

public class InstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            AdjustReferrerReceiver adjustReferrerReceiver = new AdjustReferrerReceiver();
            adjustReferrerReceiver.onReceive(context, intent);
        } catch(Exception x) {
            Analytics.logException(x);
        }

        // Each hand-off has its own try, so if the first throws it is logged and the second still
        // runs.
        try {
            CampaignTrackingReceiver googleReferrerReceiver = new CampaignTrackingReceiver();
            googleReferrerReceiver.onReceive(context, intent);
        } catch (Exception x) {
            Analytics.logException(x);
        }
    }
}
