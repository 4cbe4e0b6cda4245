/*
 * Decides whether Amazon bidding runs for each MAX ad format by checking whether that format's
 * current MAX variant is in a list of variants parsed from a runtime setting. It initializes the
 * Amazon SDK for MAX only if at least one format qualifies. loadAdmonAPSEligibleVariants has to
 * fill the list before init; with an empty list or non-MAX mediation, every check is false and
 * init does nothing.
 */
package in.mellavo.common.amazon;

import android.app.Activity;

import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdNetwork;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.MRAIDPolicy;

import in.mellavo.common.Analytics;
import in.mellavo.common.PSAds;
import in.mellavo.common.PSRuntime;
import in.mellavo.common.max.PSMaxAds;

import java.util.ArrayList;
import java.util.List;

public class PSAmazonAds {
    private static final String apsEligibleVariantsRuntime = "aapsev";
    /**
     * Filled only by loadAdmonAPSEligibleVariants and never cleared; repeated loads add duplicate
     * entries, which contains() ignores.
     */
    private static final List<Integer> apsEligibleVariants = new ArrayList<>();

    public static void init(Activity activity) {
        if (!isAmazonAdsEnabled()) return;
        AdRegistration.getInstance("YOUR_APS_APP_KEY", activity);
        AdRegistration.setAdNetworkInfo(new DTBAdNetworkInfo(DTBAdNetwork.MAX));
        AdRegistration.setMRAIDSupportedVersions(new String[]{"1.0", "2.0", "3.0"});
        AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM);

        PSAmazonBannerAds.init();
    }

    public static boolean isAmazonAdsEnabled() {
        // The interstitial check is not listed separately because it tests the same interstitial
        // variant as the video-interstitial check.
        return isAmazonBannerAdsEnabled() || isAmazonVIAdsEnabled() || isAmazonRVAdsEnabled();
    }

    public static boolean isAmazonBannerAdsEnabled() {
        if (PSAds.isMaxMediation()) return apsEligibleVariants.contains(PSMaxAds.getMaxBannerVariant());
        return false;
    }

    public static boolean isAmazonITAdsEnabled() {
        if (PSAds.isMaxMediation()) return apsEligibleVariants.contains(PSMaxAds.getMaxInterstitialVariant());
        return false;
    }

    public static boolean isAmazonRVAdsEnabled() {
        if (PSAds.isMaxMediation()) return apsEligibleVariants.contains(PSMaxAds.getMaxVideoVariant());
        return false;
    }

    public static boolean isAmazonVIAdsEnabled() {
        if (PSAds.isMaxMediation()) return apsEligibleVariants.contains(PSMaxAds.getMaxInterstitialVariant());
        return false;
    }

    /**
     * Expects underscore-separated integers, so "3_5" adds 3 and 5. A missing value or "-1" adds
     * nothing, and a non-numeric part throws and is logged after the values before it were already
     * added.
     */
    public static void loadAdmonAPSEligibleVariants() {
        try {
            String apsRawData = PSRuntime.getRawRuntimeString(apsEligibleVariantsRuntime);
            if (apsRawData == null) return;
            if (apsRawData.equals("-1")) return;
            String[] splitVariants = apsRawData.split("_");
            for (String splitVariant : splitVariants) {
                apsEligibleVariants.add(Integer.parseInt(splitVariant));
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }
}
