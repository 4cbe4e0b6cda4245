/*
 * Wraps one MAX rewarded ad for a single ad unit name. It creates and loads the ad, shows it and
 * tears it down, with all SDK work posted to the UI thread through AndroidData.context. Each load
 * first destroys the previous ad, then builds a new instance with the shared listeners and an
 * optional CPM floor. The new instance is handed either to the APS bid helper or to a direct
 * loadAd. A true result from load or show only means the work was queued.
 */
package `in`.mellavo.admon.adSources.max.rewarded

import android.app.Activity

import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AndroidData
import `in`.mellavo.admon.adSources.max.MaxAds
import `in`.mellavo.admon.adSources.max.MaxFunctionality
import `in`.mellavo.admon.adSources.max.networks.MaxMediationAPS
import `in`.mellavo.admon.adSources.max.networks.MaxMediationAPSRewardedVideos
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.util.Logger

class MaxRewardedModel(
    private val rewardedController: MaxRewardedController,
    private val maxAds: MaxAds,
    private val adUnitName: String
) {
    /**
     * Both listeners are built once per model and attached again to each new MaxRewardedAd,
     * because destroy detaches them from the old one.
     */
    private var rewardedCallback: MaxRewardedAdListener? =
        MaxFunctionality.getRewardedAdListener(rewardedController)
    private var revenueListener: MaxAdRevenueListener? =
        MaxFunctionality.getRevenueListener(maxAds)
    /**
     * Null from the moment a destroy task runs until the next load task assigns a new instance.
     */
    private var rewardedAd: MaxRewardedAd? = null

    fun isRewardedAdLoaded(): Boolean = rewardedAd != null && rewardedAd!!.isReady

    fun loadRewardedAd(adUnit: AdUnit): Boolean {
        try {
            // Destroy posts its UI task before the load task is posted, so the old ad is released
            // and nulled before the new one is assigned.
            destroyRewardedAd()
            // A null context throws here. The outer catch then logs it and returns false.
            val activity: Activity = AndroidData.context!!
            activity.runOnUiThread {
                try {
                    rewardedAd = MaxRewardedAd.getInstance(adUnit.adUnitId)
                    rewardedAd?.setListener(rewardedCallback)
                    // Only the exact string "0.0" skips the floor. Any other text, such as "0", is
                    // passed to the SDK unchanged.
                    if (adUnit.cpmFloor != "0.0") {
                        Logger.d("mediation log: adsSdk: multiMediation: max: loadRewardedAd: assigningFloorValue: ${adUnit.cpmFloor}")
                        rewardedAd?.setExtraParameter("jC7Fp", adUnit.cpmFloor)
                    }
                    rewardedAd?.setRevenueListener(revenueListener)

                    // With APS enabled, the APS helper receives the ad and loadAd is not called in
                    // this method.
                    if (MaxMediationAPS.instance.isAmazonRVAdsEnabled() && rewardedAd != null) {
                        Logger.d("mediation log: adsSdk: multiMediation: max: rewarded: APS enabled, loading APS bids: $adUnitName")
                        MaxMediationAPSRewardedVideos.getInstance()
                            .getAmazonRewardedVideoBids(rewardedAd!!)
                    } else {
                        rewardedAd?.loadAd()
                    }
                } catch (exception: Exception) {
                    AdmonMediation.getInstance().admonConfig.logException(exception)
                }
            }
        } catch (exception: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(exception)
            return false
        }
        // Errors inside the UI task are only logged, so true can be returned even when the ad
        // never loads.
        return true
    }

    fun showRewardedAd(): Boolean {
        Logger.d("mediation log: adsSdk: multiMediation: max: rewarded: gotShowCall to rewarded: $adUnitName")
        return if (rewardedAd != null && rewardedAd!!.isReady) {
            try {
                // Without an activity nothing is queued and the show is reported as failed.
                val activity = AndroidData.context ?: return false
                activity.runOnUiThread {
                    try {
                        Logger.d("mediation log: adsSdk: multiMediation: max: rewarded: showing rewarded ad")
                        // adUnitName is passed as the placement string along with the current
                        // activity.
                        rewardedAd?.showAd(adUnitName, activity)
                    } catch (exception: Exception) {
                        AdmonMediation.getInstance().admonConfig.logException(exception)
                    }
                }
                // True is returned as soon as the task is queued, without waiting for the ad to
                // appear.
                true
            } catch (exception: Exception) {
                AdmonMediation.getInstance().admonConfig.logException(exception)
                false
            }
        } else {
            false
        }
    }

    fun destroyRewardedAd() {
        Logger.d("mediation log: adsSdk: multiMediation: max: rewarded: destroyRewardedAd")
        try {
            val activity = AndroidData.context
            // With no activity, no cleanup runs and rewardedAd keeps its current value.
            activity?.runOnUiThread {
                rewardedAd?.apply {
                    setListener(null)
                    setRevenueListener(null)
                    destroy()
                }
                // Clearing the field makes isRewardedAdLoaded and showRewardedAd report false
                // until the next load.
                rewardedAd = null
            }
        } catch (e: Exception) {
            // This fallback runs the same cleanup directly on the calling thread rather than
            // posting it.
            Logger.d("mediation log: adsSdk: multiMediation: max: rewarded: Error during destroy, forcing cleanup: ${e.message}")
            try {
                rewardedAd?.apply {
                    setListener(null)
                    setRevenueListener(null)
                    destroy()
                }
                rewardedAd = null
            } catch (innerException: Exception) {
                Logger.d("mediation log: adsSdk: multiMediation: max: rewarded: Critical cleanup error: ${innerException.message}")
                // The field is nulled even when destroy throws, so the next load never reuses a
                // half-destroyed ad.
                rewardedAd = null
            }
        }
    }
}
