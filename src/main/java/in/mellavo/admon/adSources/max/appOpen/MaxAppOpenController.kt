/*
 * Keeps one MaxAppOpenModel per ad unit name and routes calls between the mediation layer and
 * those models. A load creates or reuses the model for the name, and a show proceeds only when
 * that model reports a ready ad. The models' listener callbacks come back here and are forwarded
 * to MaxAds. A close, a display failure or a load failure each destroys the underlying ad before
 * MaxAds is notified, so the next load starts from a fresh ad object.
 */
package `in`.mellavo.admon.adSources.max.appOpen

import `in`.mellavo.admon.adSources.AdData
import `in`.mellavo.admon.adSources.max.MaxAds
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.util.Logger

class MaxAppOpenController(private val maxAds: MaxAds){
    /**
     * The map is keyed by AdUnit.name, not adUnitId. Entries are never removed, only their ad
     * objects are destroyed, so a name keeps its model for the controller's lifetime.
     */
    private val appOpenAds: MutableMap<String, MaxAppOpenModel> = mutableMapOf()

    private fun destroyAppOpenAd(adUnitName: String) {
        try {
            this.appOpenAds[adUnitName]?.destroyAppOpenAd()
            Logger.d("MultiMediation:","max: appOpenController: destroyed appOpen ad: $adUnitName")
        } catch (ex: Exception) {
            Logger.e("MultiMediation:", "appOpen: max", ex)
        }
    }

    fun isAdAvailable(adUnitName: String) : Boolean {
        return this.appOpenAds[adUnitName]?.isAppOpenLoaded() ?: false
    }

    /**
     * Returns the model's result, which is true once the load has been scheduled, not when the ad
     * has loaded. Readiness is reported later through onAdLoaded or onAdFailedToLoad.
     */
    fun loadAppOpenAd(adUnit: AdUnit) : Boolean {
        try {
            Logger.d("MultiMediation:", "max: appOpenController: sending load call: ${adUnit.name}")
            val appOpenModel = this.appOpenAds[adUnit.name] ?: MaxAppOpenModel(this, this.maxAds, adUnit.name)
            this.appOpenAds[adUnit.name] = appOpenModel
            return appOpenModel.loadAppOpenAd(adUnit)
        } catch (e: Exception) {
            Logger.e("MultiMediation:", "Exception occurred", e)
            return false
        }
    }

    fun onAdClicked(adUnitName: String) {
        this.maxAds.onAdClicked(adUnitName)
    }

    /**
     * The closed ad is destroyed here, so a later show fails until loadAppOpenAd builds a new one.
     */
    fun onAdClosed(adUnitName: String) {
        this.destroyAppOpenAd(adUnitName)

        this.maxAds.onAdClosed(adUnitName)
    }

    fun onAdDisplayFailed(adUnitName: String, errorString: String) {
        this.destroyAppOpenAd(adUnitName)

        this.maxAds.onAdDisplayFailed(adUnitName, errorString)
    }

    fun onAdFailedToLoad(adUnitName: String, errorString: String) {
        this.destroyAppOpenAd(adUnitName)

        this.maxAds.onAdFailedToLoad(adUnitName, errorString)
    }

    fun onAdImpression(adUnitName: String, adData: AdData, adRevenue: Double) {
        this.maxAds.onAdImpression(adUnitName, adData, adRevenue)
    }

    fun onAdLoaded(adUnitName: String, adData: AdData, adRevenue: Double) {
        Logger.d("MultiMediation:","maxAppOpenController: appOpen: onAdLoaded")
        this.maxAds.onAdLoaded(adUnitName, adData, adRevenue)
    }

    /**
     * Returns false when no model exists for the name or its ad is not ready. True only means the
     * show was handed to the UI thread.
     */
    fun showAd(adUnit: AdUnit) : Boolean {
        try {
            Logger.d("MultiMediation:","max: appOpenController: showAd: ${adUnit.name}")
            val appOpenModel = this.appOpenAds[adUnit.name]
            if (appOpenModel == null) {
                return false
            } else {
                if (appOpenModel.isAppOpenLoaded()) {
                    Logger.d("MultiMediation:","max: appOpenController: sending show call to appOpenModel")
                    val shown = appOpenModel.showAppOpenAd()
                    Logger.d("MultiMediation:","max: appOpenController: showAd: $shown, ${adUnit.name}")
                    return shown
                } else {
                    return false
                }
            }
        } catch (e: Exception) {
            Logger.e("MultiMediation:", "Exception occurred", e)
            return false
        }
    }
}
