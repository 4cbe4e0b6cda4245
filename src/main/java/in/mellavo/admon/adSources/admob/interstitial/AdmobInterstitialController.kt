/*
 * Routes AdMob interstitial loads and shows by ad unit name. A unit that AdmobAds marks as preload
 * goes to a preload controller, and any other unit goes to a regular interstitial model. Both
 * kinds of object are cached by name, created on the first load and reused after that. They report
 * their lifecycle events back through this class, which passes them on to AdmobAds. A unit can
 * only be shown after a load call has created its object.
 */
package `in`.mellavo.admon.adSources.admob.interstitial

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adSources.AdData
import `in`.mellavo.admon.adSources.admob.AdmobAds
import `in`.mellavo.admon.adSources.admob.interstitial.preload.AdmobPreloadInterstitialController
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.util.CoroutineManager
import `in`.mellavo.admon.util.Logger

class AdmobInterstitialController(private val admobAds: AdmobAds) {

    /**
     * Keyed by ad unit name. An entry is added on the first non-preload load and is never removed
     * in this class.
     */
    private val interstitialAds: MutableMap<String, AdmobInterstitialModel> = mutableMapOf()
    /**
     * Preload controllers keyed by ad unit name. onAdClosed scans every entry here, not just the
     * unit that closed.
     */
    private val preloadInterstitialAds: MutableMap<String, AdmobPreloadInterstitialController> = mutableMapOf()

    /**
     * Returns true as soon as the load is dispatched, not when an ad arrives. It returns false
     * only if dispatching throws. A preload load runs in a coroutine, so its failures arrive
     * through onAdFailedToLoad rather than this return value.
     */
    fun loadInterstitialAd(adUnit: AdUnit, requestReason: String): Boolean {
        Logger.d("mediation log: adsSdk: multiMediation: admob: interstitial: sending load call: ${adUnit.name}")
        try {
            if (admobAds.isPreloadAdUnit(adUnit.name)) {
                val admobPreloadInterstitialController = (preloadInterstitialAds[adUnit.name] ?: AdmobPreloadInterstitialController(admobInterstitialController = this, adUnitName = adUnit.name))
                // Storing the controller is what lets showAd and onAdClosed find it later. Without
                // this line, every load would build a fresh controller that nothing else could
                // reach.
                preloadInterstitialAds[adUnit.name] = admobPreloadInterstitialController
                CoroutineManager.launchDefault { admobPreloadInterstitialController.loadInterstitialAd(requestReason) }
                return true
            } else {
                var interstitialModel = interstitialAds[adUnit.name]
                if (interstitialModel == null) {
                    interstitialModel = AdmobInterstitialModel(admobInterstitialController = this, adUnitName = adUnit.name)
                }
                interstitialAds[adUnit.name] = interstitialModel
                // Unlike the preload path, this call runs on the caller's thread, so an exception
                // thrown inside it is caught below and gives false.
                interstitialModel.loadInterstitialAd(adUnit)
                return true
            }
        } catch (exception: Exception) {
            AdmonMediation.instance.admonConfig.logException(exception)
            return false
        }
    }

    fun onAdClicked(adUnitName: String) {
        admobAds.onAdClicked(adUnitName)
    }

    fun onAdClosed(adUnitName: String) {
        admobAds.onAdClosed(adUnitName)
        // Closing any ad starts the "initial_request" load for every preload controller whose
        // initialLoadRequestSent flag is still false. This happens even for units unrelated to the
        // one that closed.
        for (key in preloadInterstitialAds.keys) {
            val admobPreloadInterstitialController = preloadInterstitialAds[key]
            if (admobPreloadInterstitialController != null && !admobPreloadInterstitialController.initialLoadRequestSent) {
                CoroutineManager.launchDefault { admobPreloadInterstitialController.loadInterstitialAd("initial_request") }
            }
        }
    }

    fun onAdDisplayFailed(adUnitName: String, errorString: String) {
        admobAds.onAdDisplayFailed(adUnitName, errorString)
    }

    fun onAdFailedToLoad(adUnitName: String, errorString: String) {
        admobAds.onAdFailedToLoad(adUnitName, errorString)
    }

    fun onAdImpression(adUnitName: String, adData: AdData) {
        admobAds.onAdImpression(adUnitName, adData)
    }

    fun onAdLoaded(adUnitName: String, adData: AdData) {
        Logger.d("mediation log: adsSdk: multiMediation: admobInterController: interstitial: onAdLoaded")
        admobAds.onAdLoaded(adUnitName, adData)
    }

    fun onAdOpened(adUnitName: String, adData: AdData) {
        admobAds.onAdOpened(adUnitName, adData)
    }

    fun onRevenuePaid(adUnitName: String, value: Double, adData: AdData) {
        admobAds.onRevenuePaid(adUnitName, value, adData)
    }

    fun showAd(adUnit: AdUnit): Boolean {
        Logger.d("mediation log: adsSdk: multiMediation: admob: interstitialController: showAd: ${adUnit.name}")
        try {
            if (admobAds.isPreloadAdUnit(adUnit.name)) {
                // A preload unit that has no controller yet returns false at once, without
                // checking interstitialAds.
                val admobPreloadInterstitialController = preloadInterstitialAds[adUnit.name] ?: return false
                if (admobPreloadInterstitialController.isInterstitialLoaded()) {
                    Logger.d("mediation log: adsSdk: multiMediation: admob: interstitialController: sending show call to interstitialModel")
                    val returnValue = admobPreloadInterstitialController.showAd()
                    Logger.d("mediation log: adsSdk: multiMediation: admob: interstitialController: showAd: $returnValue, ${adUnit.name}")
                    return returnValue
                }
            }
            // A preload unit with nothing loaded falls back to the regular interstitial model
            val adUnitModel = interstitialAds[adUnit.name] ?: return false
            if (adUnitModel.isInterstitialLoaded) {
                Logger.d("mediation log: adsSdk: multiMediation: admob: interstitialController: sending show call to interstitialModel")
                val returnValue = adUnitModel.showInterstitialAd()
                Logger.d("mediation log: adsSdk: multiMediation: admob: interstitialController: showAd: $returnValue, ${adUnit.name}")
                return returnValue
            }
        } catch (exception: Exception) {
            AdmonMediation.instance.admonConfig.logException(exception)
        }
        // Reached when no object is loaded for the unit, or after an exception has been logged.
        return false
    }
}
