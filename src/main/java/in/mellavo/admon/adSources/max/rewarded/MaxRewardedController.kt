/*
 * Keeps one MaxRewardedModel per ad unit name, forwards load and show requests to it, and passes
 * the model's SDK callbacks up to MaxAds. The rewardedAds map is the shared state. loadRewardedAd
 * creates or reuses an entry, and showAd reads it. A close, a load failure or a display failure
 * destroys that entry's ad before MaxAds is notified. Any exception is sent to the admon config
 * logger and makes the method return false.
 */
package `in`.mellavo.admon.adSources.max.rewarded

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adSources.AdData
import `in`.mellavo.admon.adSources.max.MaxAds
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.util.Logger

class MaxRewardedController(private val maxAds: MaxAds) {
    /**
     * Keyed by adUnit.name. Nothing here removes an entry, so repeated loads of the same unit
     * reuse one model.
     */
    private val rewardedAds: MutableMap<String, MaxRewardedModel> = LinkedHashMap<String, MaxRewardedModel>()

    fun loadRewardedAd(adUnit: AdUnit): Boolean {
        try {
            Logger.d("mediation log: adsSdk: multiMediation: max: rewarded: sending load call: " + adUnit.name)
            var maxRewardedModel = rewardedAds.get(adUnit.name)
            if (maxRewardedModel == null) {
                maxRewardedModel = MaxRewardedModel(this, maxAds, adUnit.name)
            }
            rewardedAds.put(adUnit.name, maxRewardedModel)
            // True means the load was sent, not that an ad arrived. The outcome comes later
            // through onAdLoaded or onAdFailedToLoad.
            return maxRewardedModel.loadRewardedAd(adUnit)
        } catch (exception: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(exception)
        }
        return false
    }

    /**
     * Only the model's ad is destroyed. The model stays in the map, ready for the next load.
     */
    private fun destroyRewardedAd(adUnitName: String) {
        try {
            val maxRewardedModel = this.rewardedAds[adUnitName]
            if (maxRewardedModel != null) {
                maxRewardedModel.destroyRewardedAd()
            }
            Logger.d("mediation log: adsSdk: multiMediation: max: rewardedController: destroyed rewarded ad: $adUnitName")
        } catch (exception: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(exception)
        }
    }

    fun showAd(adUnit: AdUnit): Boolean {
        try {
            Logger.d("mediation log: adsSdk: multiMediation: max: rewarded: showAd: " + adUnit.name)
            // A unit that was never loaded has no entry, so the method returns false at once.
            val maxRewardedModel = this.rewardedAds[adUnit.name] ?: return false

            // An ad that is not yet ready falls through to the false at the end.
            if (maxRewardedModel.isRewardedAdLoaded()) {
                Logger.d("mediation log: adsSdk: multiMediation: admob: rewardedController: sending show call to rewardedModel")
                val result = maxRewardedModel.showRewardedAd()
                Logger.d("mediation log: adsSdk: multiMediation: admob: rewardedController: showAd: $result, ${adUnit.name}")
                return result
            }
        } catch (exception: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(exception)
        }
        return false
    }

    fun onAdImpression(adUnitName: String, adData: AdData, revenue: Double) {
        maxAds.onAdImpression(adUnitName, adData, revenue)
    }

    fun onAdClosed(adUnitName: String) {
        // The spent ad is destroyed before MaxAds hears of the close, so it cannot be shown a
        // second time. The unit must be loaded again before its next show.
        destroyRewardedAd(adUnitName)
        maxAds.onAdClosed(adUnitName)
    }

    fun onAdLoaded(adUnitName: String, adData: AdData, adRevenue: Double) {
        Logger.d("mediation log: adsSdk: multiMediation: maxRewardedController: rewarded: onAdLoaded")
        maxAds.onAdLoaded(adUnitName, adData, adRevenue)
    }

    fun onAdFailedToLoad(adUnitName: String, errorString: String) {
        destroyRewardedAd(adUnitName)
        maxAds.onAdFailedToLoad(adUnitName, errorString)
    }

    fun onAdClicked(adUnitName: String) {
        maxAds.onAdClicked(adUnitName)
    }

    fun onUserEarnedReward(adUnitName: String) {
        maxAds.onUserEarnedReward(adUnitName)
    }

    fun onAdDisplayFailed(adUnitName: String, errorString: String) {
        destroyRewardedAd(adUnitName)
        maxAds.onAdDisplayFailed(adUnitName, errorString)
    }
}
