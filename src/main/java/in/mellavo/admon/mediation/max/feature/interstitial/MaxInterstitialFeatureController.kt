/*
 * Keeps one ITCachingV3 for Max interstitials: initialize() turns it on from config at startup,
 * and each impression adds its revenue and may schedule a dynamic-bids eligibility check.
 */
package `in`.mellavo.admon.mediation.max.feature.interstitial

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.mediation.max.feature.interstitial.itCachingV3.ITCachingV3
import `in`.mellavo.admon.util.ExecutorUtil

class MaxInterstitialFeatureController {

    val  itCachingV3: ITCachingV3 = ITCachingV3()

    suspend fun initialize(){
        val admonConfig = AdmonMediation.getInstance().admonConfig
        if (admonConfig.featureITCachingV3Enabled()) {
            // Runs only when the interstitial ad type explicitly reports false; a null anywhere in
            // this chain also skips initialization.
            if(AdmonMediation.getInstance().mediation.singleMediationDecisionMaker?.maxController?.interstitialController?.interstitialAdType?.isFeatureEnabled == false){
                itCachingV3.initialize()
            }
        }
    }

    fun onInterstitialImpressionReceived(revenue: Double) {
        itCachingV3.updateRevenueCache(revenue)
        // Revenue is always cached, but the recheck runs through ExecutorUtil.launchDefault only
        // until dynamic bids turn on.
        if (itCachingV3.isFeatureEnabled && !itCachingV3.isDynamicBidsEnabled) {
            ExecutorUtil.launchDefault({
                itCachingV3.updateDynamicBidsEligibility()
            })
        }
    }

}
