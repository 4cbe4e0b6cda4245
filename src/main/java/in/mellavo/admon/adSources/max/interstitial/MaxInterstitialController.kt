/*
 * Routes interstitial requests for MAX ad units to one MaxInterstitialModel per ad unit name and
 * relays that model's ad events to MaxAds. Loading creates or reuses the model stored under the
 * unit's name and asks it to load. Showing looks up the same model and only goes ahead once it
 * reports a ready ad. Close, display failure and load failure each destroy the model's ad before
 * the event is forwarded, so showAd on that name returns false until a new load completes.
 * Exceptions are logged through the admon config and turned into false.
 */
package `in`.mellavo.admon.adSources.max.interstitial

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adSources.AdData
import `in`.mellavo.admon.adSources.max.MaxAds
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.util.Logger

class MaxInterstitialController(private val maxAds: MaxAds) {

    /**
     * Keyed by AdUnit.name. Entries stay after their ad is destroyed and are reused by the next
     * load, so units sharing a name share one model.
     */
    private val interstitialAds: MutableMap<String, MaxInterstitialModel> = mutableMapOf()
    fun loadInterstitialAd(adUnit: AdUnit): Boolean {
        try {
            Logger.d("mediation log: adsSdk: multiMediation: " +
                "max: interstitialController: sending load call: ${adUnit.name}")
            // Reusing the model keeps the listeners built at its first load. A true result only
            // means the model queued the load, not that an ad arrived.
            var interModel = interstitialAds[adUnit.name]

            if(interModel == null) {
                interModel = MaxInterstitialModel(this, maxAds, adUnit.name)
            }
            interstitialAds[adUnit.name] = interModel

            return interModel.loadInterstitialAd(adUnit)
        }catch (e:Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
            return false
        }
    }

    fun onAdClicked(adUnitName: String) {
        maxAds.onAdClicked(adUnitName)
    }

    fun onAdClosed(adUnitName: String) {
        // Destroying before forwarding clears the ready ad, so nothing reacting to the close can
        // show the same ad again.
        destroyInterstitialAd(adUnitName)
        maxAds.onAdClosed(adUnitName)
    }

    fun onAdDisplayFailed(adUnitName: String, errorString: String) {
        destroyInterstitialAd(adUnitName)
        maxAds.onAdDisplayFailed(adUnitName, errorString)
    }

    fun onAdFailedToLoad(adUnitName: String, errorString: String) {
        destroyInterstitialAd(adUnitName)
        maxAds.onAdFailedToLoad(adUnitName, errorString)
    }

    fun onAdImpression(adUnitName: String, adData: AdData, impressionLevelRevenue: Double) {
        maxAds.onAdImpression(adUnitName, adData, impressionLevelRevenue)
    }

    /**
     * Unlike close and the failure events, a load leaves the model in place so showAd can find the
     * ready ad.
     */
    fun onAdLoaded(adUnitName: String, adData: AdData, revenue: Double) {
        Logger.d("mediation log: adsSdk: multiMediation: " +
                "maxInterController: interstitial: onAdLoaded")
        maxAds.onAdLoaded(adUnitName, adData, revenue)
    }

    fun showAd(adUnit: AdUnit) : Boolean {
        try {
            Logger.d("mediation log: adsSdk: multiMediation: " +
                    "max: interstitialController: showAd: ${adUnit.name}")
            // A name that was never loaded has no model and yields false.
            val interModel = interstitialAds[adUnit.name]?: return false

            if(interModel.isInterstitialLoaded()) {
                Logger.d("mediation log: adsSdk: multiMediation: " +
                        "max: interstitialController: sending show call to interstitialModel")
               val inter =  interModel.showInterstitialAd()
                Logger.d("mediation log: adsSdk: multiMediation: " +
                        "max: interstitialController: showAd: $inter, ${adUnit.name}")
               return inter
            }
        }catch (e:Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
        return false
    }

    private fun destroyInterstitialAd(adUnitName: String) {
        try {
            val interModel = interstitialAds[adUnitName]
            interModel?.destroyInterstitialAd()
            Logger.d("mediation log: adsSdk: multiMediation: " +
                    "max: interstitialController: destroyed interstitial ad: $adUnitName")
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }
}
