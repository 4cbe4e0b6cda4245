/*
 * Owns one MAX interstitial for a single ad unit name and runs its create, load, show and destroy
 * steps on the activity's UI thread. The ad listener and revenue listener are built once by
 * MaxFunctionality, from the controller and MaxAds, and attached to every new ad instance. Each
 * load first queues destruction of the previous instance and then queues creation of a fresh one.
 * Both go through runOnUiThread from the same thread, so the destroy block runs first. Load and
 * show outcomes arrive later through the listeners, not through the Boolean returns.
 */
package `in`.mellavo.admon.adSources.max.interstitial

import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.ads.MaxInterstitialAd
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AndroidData
import `in`.mellavo.admon.adSources.max.MaxAds
import `in`.mellavo.admon.adSources.max.MaxFunctionality
import `in`.mellavo.admon.adSources.max.networks.MaxMediationAPS
import `in`.mellavo.admon.adSources.max.networks.MaxMediationAPSInterstitials
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.util.Logger

class MaxInterstitialModel(private val interstitialController: MaxInterstitialController,
                           private val maxAds: MaxAds, private val adUnitName: String) {

    /**
     * Null means there is no ad, so isInterstitialLoaded and showInterstitialAd report false.
     */
    private var interstitialAd: MaxInterstitialAd? = null

    private var interstitialAdListener: MaxAdListener? = null
    private var revenueListener: MaxAdRevenueListener? = null

    init {
        interstitialAdListener = MaxFunctionality.getInterstitialAdListener(interstitialController)
        revenueListener = MaxFunctionality.getRevenueListener(maxAds)
    }

    fun destroyInterstitialAd() {
        Logger.d("mediation log: adsSdk: " +
                "multiMediation: max: interstitial: destroyInterstitialAd")

        try {
            AndroidData.context?.runOnUiThread {
                interstitialAd?.let {
                    it.setListener(null) // Remove listener to avoid callbacks
                    it.setRevenueListener(null)
                    it.destroy()
                }
                interstitialAd = null // Set to null only after destroy completes
            }
        } catch (e: Exception) {
            // If queuing the UI block throws, the same teardown is tried on the calling thread,
            // and the field is cleared even if that also fails.
            Logger.d("mediation log: adsSdk: " +
                    "multiMediation: max: interstitial: Error during destroy, forcing cleanup: ${e.message}")
            // Force cleanup anyway
            try {
                interstitialAd?.let {
                    it.setListener(null)
                    it.setRevenueListener(null)
                    it.destroy()
                }
                interstitialAd = null
            } catch (cleanupError: Exception) {
                Logger.d("mediation log: adsSdk: " +
                        "multiMediation: max: interstitial: Critical cleanup error: ${cleanupError.message}")
                interstitialAd = null
            }
        }
    }

    fun isInterstitialLoaded(): Boolean {
        // A null ad counts as not loaded; otherwise MAX's isReady decides.
        return interstitialAd?.isReady ?: false
    }

    fun loadInterstitialAd(adUnit: AdUnit): Boolean {
        try {
            // A null context skips this destroy, and the !! below then throws, which is caught and
            // returns false.
            destroyInterstitialAd()
            AndroidData.context!!.runOnUiThread {
                try {
                    interstitialAd = MaxInterstitialAd(adUnit.adUnitId)
                    interstitialAd!!.setListener(interstitialAdListener)
                    // The values are compared as text, so the floor parameter is set for any value
                    // except the exact string "0.0".
                    if(adUnit.cpmFloor != "0.0") {
                        Logger.d("mediation log: adsSdk: " +
                                "multiMediation: max: loadInterstitialAd: assigningFloorValue: ${adUnit.cpmFloor}")
                        interstitialAd?.setExtraParameter("jC7Fp", adUnit.cpmFloor)
                    }
                    interstitialAd?.setRevenueListener(revenueListener)

                    // When interstitial APS is enabled, loading is handed to
                    // MaxMediationAPSInterstitials with this ad instead of calling loadAd here.
                    if (MaxMediationAPS.getInstance().isAmazonVIAdsEnabled && interstitialAd != null) {
                        Logger.d("mediation log: adsSdk: multiMediation: max: interstitial: APS enabled, loading APS bids: $adUnitName")
                        MaxMediationAPSInterstitials.getInstance().getAmazonVideoInterstitialBids(
                            interstitialAd!!
                        )
                    } else {
                        interstitialAd?.loadAd()
                    }
                } catch (e: Exception) {
                    AdmonMediation.getInstance().admonConfig.logException(e)
                }
            }
            // True only means the work was queued. Failures inside the block are logged and never
            // reach this return.
            return true
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
            return false

        }
    }

    fun showInterstitialAd(): Boolean {
        Logger.d("mediation log: adsSdk: multiMediation: " +
                "max: interstitial: gotShowCall to interstitial: $adUnitName")
        if (interstitialAd?.isReady == true) {
            return try {
                // Without an activity there is nothing to show on, so this returns false before
                // anything is queued.
                val activity = AndroidData.context ?: return false
                activity.runOnUiThread {
                    try {
                        Logger.d("mediation log: adsSdk: multiMediation: max: interstitial: showing interstitial ad")
                        interstitialAd?.showAd(adUnitName, activity)
                    } catch (e: Exception) { AdmonMediation.getInstance().admonConfig.logException(e) }
                }
                // True means showAd was queued. Display problems come back through the listener.
                true
            } catch (e: Exception) {
                AdmonMediation.getInstance().admonConfig.logException(e)
                false
            }
        }
        return false
    }
}
