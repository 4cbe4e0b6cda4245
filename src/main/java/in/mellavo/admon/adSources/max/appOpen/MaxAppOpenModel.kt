/*
 * Wraps a single AppLovin MAX app open ad for one ad unit name. It creates, shows and destroys
 * that ad on the UI thread of the activity held by AdmonMediationSettings. The listener and
 * revenue listener are built once per model from MaxFunctionality and attached to every new ad, so
 * callbacks from any load reach the same controller and MaxAds. Each load first destroys the
 * previous ad. Both steps are posted to the UI thread in order, so the old ad is torn down before
 * the new one is created.
 */
package `in`.mellavo.admon.adSources.max.appOpen

import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.ads.MaxAppOpenAd
import `in`.mellavo.admon.AdmonMediationSettings
import `in`.mellavo.admon.adSources.max.MaxAds
import `in`.mellavo.admon.adSources.max.MaxFunctionality
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.util.Logger

class MaxAppOpenModel(
    private val appOpenController: MaxAppOpenController,
    private val maxAds: MaxAds,
    private val adUnitName: String
) {
    private var appOpenAd: MaxAppOpenAd? = null
    private var appOpenAdListener: MaxAdListener? = MaxFunctionality.getAppOpenAdListener(this.appOpenController)
    private var revenueListener: MaxAdRevenueListener? = MaxFunctionality.getRevenueListener(this.maxAds)

    /**
     * If the activity is null, the !! throws before anything is posted. The catch then detaches
     * and destroys the ad on the calling thread. If that also fails, the reference is still
     * cleared, so isAppOpenLoaded returns false.
     */
    fun destroyAppOpenAd() {
        Logger.d("MultiMediation:","max: appOpen: destroyAppOpenAd")
        try {
            val admonMediationSettings = AdmonMediationSettings.getInstance()
            val context = admonMediationSettings.activity
            context!!.runOnUiThread {
                if (this.appOpenAd != null) {
                    // The listeners are detached before destroy so the old ad cannot report
                    // further events for this ad unit.
                    this.appOpenAd!!.setListener(null)
                    this.appOpenAd!!.setRevenueListener(null)
                    this.appOpenAd!!.destroy()
                }
                this.appOpenAd = null
            }
        } catch (ex: Exception) {
            Logger.d("MultiMediation:","max: appOpen: Error during destroy, forcing cleanup: ${ex.message}")
            try {
                if (this.appOpenAd != null) {
                    this.appOpenAd!!.setListener(null)
                    this.appOpenAd!!.setRevenueListener(null)
                    this.appOpenAd!!.destroy()
                }
                this.appOpenAd = null
            } catch (fallbackEx: Exception) {
                Logger.d("MultiMediation:","max: appOpen: Critical cleanup error: ${fallbackEx.message}")
                this.appOpenAd = null
            }
        }
    }

    fun isAppOpenLoaded(): Boolean {
        return this.appOpenAd?.isReady ?: false
    }

    /**
     * Returns true as soon as the work is posted. Errors while creating or loading on the UI
     * thread are only logged, and success or failure arrives later through the attached listener.
     */
    fun loadAppOpenAd(adUnit: AdUnit) : Boolean {
        try {
            this.destroyAppOpenAd()

            val admonMediationSettings = AdmonMediationSettings.getInstance()
            val context = admonMediationSettings.activity
            context!!.runOnUiThread {
                try {
                    // A fresh MaxAppOpenAd is built on every load rather than reusing the old one,
                    // which matches the destroy done just before.
                    this.appOpenAd = MaxAppOpenAd(adUnit.adUnitId)
                    this.appOpenAd?.setListener(this.appOpenAdListener)
                    this.appOpenAd?.setRevenueListener(this.revenueListener)
                    this.appOpenAd?.loadAd()
                } catch (e: Exception) {
                    Logger.e("MultiMediation:", "Exception occurred", e)
                }
            }

            return true
        } catch (e: Exception) {
            Logger.e("MultiMediation:", "Exception occurred", e)
            return false
        }
    }

    fun showAppOpenAd(): Boolean {
        Logger.d("MultiMediation:","max: appOpen: gotShowCall to appOpen: $adUnitName")
        // This check runs on the calling thread, and the posted block reads the ad again. A
        // destroy that runs in between turns the show into a no-op while this method still returns
        // true.
        if(this.appOpenAd == null || this.appOpenAd?.isReady == false) return false

        try {
            val admonMediationSettings = AdmonMediationSettings.getInstance()
            val context = admonMediationSettings.activity
            if(context == null) return false
            context.runOnUiThread {
                try {
                    Logger.d("MultiMediation:","max: appOpen: showing app open ad")
                    // adUnitName is passed as the placement argument of the show call.
                    this.appOpenAd?.showAd(this.adUnitName)
                } catch (e: Exception) {
                    Logger.e("MultiMediation:", "Exception occurred", e)
                }
            }
            return true
        } catch (e: Exception) {
            Logger.e("MultiMediation:", "Exception occurred", e)
            return false
        }
    }
}
