/*
 * Static helpers that read the AdMob or Ad Manager server parameters of mediation configurations.
 * They map the banner slot size to an APS format, look up the app ID, slot ID and ad format, and
 * check that a winning bid matches the configured price point. The find methods scan a signal
 * request's configurations and return the first non-null result, so configuration order decides
 * which entry wins. Invalid slot sizes are logged under AmazonBidLoadingAdapter.TAG and returned
 * as null rather than thrown.
 */
package com.google.ads.mediation.amazon;

import android.os.BaseBundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.amazon.aps.ads.model.ApsAdFormat;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.rtb.RtbSignalData;

import common.AdapterErrors;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class AmazonAdUtils {
    // Maps the configured banner slot size to the matching APS ad format.
    static ApsAdFormat getBannerAdFormat(MediationConfiguration adSourceConfig) {
        // Non-banner formats, and configurations missing either slot key, return null without
        // logging.
        AdFormat adFormat = adSourceConfig.getFormat();
        if (adFormat != AdFormat.BANNER) {
            return null;
        }
        BaseBundle serverParameters = adSourceConfig.getServerParameters();
        if (!serverParameters.containsKey("slot_width") || !serverParameters.containsKey("slot_height")) {
            return null;
        }
        try {
            // getString may return null or a non-number, and Integer.parseInt throws
            // NumberFormatException for both, which lands in the catch below. Example: "300" and
            // "250" map to MREC, while "300" and "600" parse but match no size and also return
            // null.
            int slotWidth = Integer.parseInt(serverParameters.getString("slot_width"));
            int slotHeight = Integer.parseInt(serverParameters.getString("slot_height"));
            if (slotWidth == 320 && slotHeight == 50) {
                return ApsAdFormat.BANNER;
            }
            if (slotWidth == 300 && slotHeight == 250) {
                return ApsAdFormat.MREC;
            }
            if (slotWidth == 728 && slotHeight == 90) {
                return ApsAdFormat.LEADERBOARD;
            }
            Log.w(AmazonBidLoadingAdapter.TAG, "The Amazon banner ad slot size specified on Admob/GAM UI is invalid. Please fix.");
            return null;
        } catch (NumberFormatException invalidTypeInAdmob) {
            Log.w(AmazonBidLoadingAdapter.TAG, "The Amazon banner ad slot size specified on Admob/GAM UI is invalid. Please fix.");
        }
        return null;
    }

    static ApsAdFormat findBannerAdFormat(RtbSignalData signalConfig) {
        for (MediationConfiguration configuration : signalConfig.getConfigurations()) {
            // Stops at the first banner configuration with a supported size; non-banner entries
            // return null and are skipped.
            ApsAdFormat bannerFormat = getBannerAdFormat(configuration);
            if (bannerFormat != null) {
                return bannerFormat;
            }
        }
        return null;
    }

    static String getAppId(List<MediationConfiguration> configurationList) {
        // The set collapses identical app IDs, so only distinct values count as a conflict.
        Set<String> appIdSet = new HashSet<>();
        for (MediationConfiguration configuration : configurationList) {
            BaseBundle serverParameters = configuration.getServerParameters();
            if (serverParameters.containsKey("app_id")) {
                appIdSet.add(serverParameters.getString("app_id"));
            }
        }
        if (appIdSet.isEmpty()) {
            return null;
        }
        // When there are several distinct IDs, the one returned follows HashSet iteration order,
        // not configuration order, and the warning names it.
        String appId = appIdSet.iterator().next();
        if (appIdSet.size() > 1) {
            Log.w(AmazonBidLoadingAdapter.TAG, "Found more than one app ID in your Admob/GAM configuration. Using " + appId);
        }
        return appId;
    }

    // Returns the format of the first configuration, if any.
    static AdFormat getAdFormat(RtbSignalData signalConfig) {
        for (MediationConfiguration configuration : signalConfig.getConfigurations()) {
            return configuration.getFormat();
        }
        return null;
    }

    static String getSlotId(MediationConfiguration adSourceConfig) {
        // Returns null when slot_id is absent, and findSlotId takes that as a reason to try the
        // next configuration.
        return adSourceConfig.getServerParameters().getString("slot_id");
    }

    static String findSlotId(RtbSignalData signalConfig) {
        for (MediationConfiguration configuration : signalConfig.getConfigurations()) {
            String id = getSlotId(configuration);
            if (id != null) {
                return id;
            }
        }
        return null;
    }

    @Nullable
    public static AdError validateAmazonAdFetchParams(@Nullable String configuredPricePoint, @Nullable String winningBidPointEncoded, @Nullable String winningBidInfo) {
        // The checks run in order and only the first failure is reported. An empty configured
        // price point gives 101, logged as an error. An empty winning price or bid info gives 102,
        // logged as a warning. A price mismatch gives 103 and is not logged. With all three
        // present and the prices equal, the result is null.
        AdError error = null;
        if (TextUtils.isEmpty(configuredPricePoint)) {
            error = AdapterErrors.createAdapterError(101, "Missing or invalid encoded price point configured for this ad source instance in the AdMob or Ad Manager UI.");
            Log.e(AmazonBidLoadingAdapter.TAG, error.toString());
        } else {
            if (TextUtils.isEmpty(winningBidPointEncoded) || TextUtils.isEmpty(winningBidInfo)) {
                error = AdapterErrors.createAdapterError(102, "Missing or invalid encoded price point or bid info in extras. If the Amazon Publisher Services SDK returns a success callback from the bid request, use AmazonCustomEventAdapter.getAmazonExtrasBundle() to build an extras bundle, and pass it to the custom event in the ad request through addNetworkExtrasBundle(AmazonCustomEventAdapter.class, bundle).");
                Log.w(AmazonBidLoadingAdapter.TAG, error.toString());
            } else if (!configuredPricePoint.equals(winningBidPointEncoded)) {
                error = AdapterErrors.createAdapterError(103, String.format("Encoded price point of the winning bid: %s doesn't match the one: %s configured for this ad source instance in the AdMob or Ad Manager UI.", winningBidPointEncoded, configuredPricePoint));
            }
        }
        return error;
    }
}
