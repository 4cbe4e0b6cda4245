/* Stand-in for the AppLovin MAX SDK (com.applovin.mediation.MaxAdFormat): the banner format and its
   adaptive size (screen width; height 15% of it, kept within 50-90 dp). Not the real SDK. */
package com.applovin.mediation;

import android.content.Context;
import android.util.DisplayMetrics;

import com.applovin.sdk.AppLovinSdkUtils;

public class MaxAdFormat {
    public static final MaxAdFormat BANNER = new MaxAdFormat();

    public AppLovinSdkUtils.Size getAdaptiveSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int widthDp = (int) (metrics.widthPixels / metrics.density);
        int heightDp = Math.max(50, Math.min(90, Math.round(widthDp * 0.15f)));
        return new AppLovinSdkUtils.Size(widthDp, heightDp);
    }
}
