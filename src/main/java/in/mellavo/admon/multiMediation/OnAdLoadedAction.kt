/*
 * Handles a successful ad load reported for an ad unit name. It marks the matching ad unit as
 * loaded with its revenue, records load tracking, and pushes fresh interstitial and rewarded
 * availability to the registered listeners. It then updates historical and post-bid state, custom
 * adapter counters and the handler for the unit's ad type, and notifies the feature controller
 * last. Each run works on a single ad unit looked up through the decision maker.
 */
package `in`.mellavo.admon.multiMediation

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.callbacks.MediationListeners
import `in`.mellavo.admon.feature.customAdapter.CustomAdapterController
import `in`.mellavo.admon.feature.customAdapter.networks.ExternalCustomAdapterController
import `in`.mellavo.admon.util.Logger

class OnAdLoadedAction(
    private val mediationSource: Int,
    private val adUnitName: String,
    private val revenue: Double,
    private val maker: MultiMediationDecisionMaker
) {
    fun run() {
        Logger.d("MultiMediation:", "decisionMaker: onAdLoaded. mediationSource: $mediationSource"
                + " adUnitName: $adUnitName" + " revenue: $revenue")
        // An unknown ad unit name ends the run here, so no state, tracking or listener is touched.
        val adUnit = maker.getAdUnitForAdUnitName(adUnitName) ?: return
        // The load flags are set before availability is queried below, so the availability checks
        // run against the updated state of this unit.
        adUnit.setLoadInProgress(false)
        adUnit.setRevenue(revenue)
        adUnit.setLoaded(true)
        AdmonMediation.getInstance().featureController.unifiedTracking.loadTracking(adUnit)
        val isInterstitialAvailable =
            AdmonMediation.getInstance().mediation.isInterstitialAvailable(false)
        val isRewardedVideoAvailable =
            AdmonMediation.getInstance().mediation.isRewardedVideoAvailable(false)
        val mediationListeners: MediationListeners? =
            AdmonMediation.getInstance().mediationListeners
        // The listener call is skipped when no listener is registered. When one is, it receives
        // both flags even if only one of them changed.
        if (mediationListeners != null) {
            mediationListeners.onAdAvailabilityChanged(
                isInterstitialAvailable,
                isRewardedVideoAvailable
            )
        }
        // A successful load clears the retry counters, so later failures start counting from zero.
        adUnit.setLoadTimeStamp()
        adUnit.resetRetryCount()
        // Mediation source 3 is skipped for historical and post-bid handling
        if (adUnit.mediationSource != 3) {
            // The check uses the ad unit's own mediationSource, not the constructor value, which
            // is only logged.
            AdmonMediation.getInstance().featureController.historicalClient.onAdLoaded(adUnit.name)
            // Ad types 1 (interstitial), 3 (rewarded) and 4 (app open)
            if (adUnit.mediationAdType == 1 ||
                adUnit.mediationAdType == 3 ||
                adUnit.mediationAdType == 4
            ) {
                // Post-bid logic is told that a load for this placement came from another source,
                // and then decides whether a reload is needed.
                AdmonMediation.getInstance().mediation.postBidAds.adLoadedOtherSourcesCallback(adUnit.gamePlacement)
                AdmonMediation.getInstance().mediation.postBidAds.checkReloadRequired()
            }
        }
        CustomAdapterController.getInstance()
            .incrementLoadCountForAdUnit(adUnit.adUnitId)
        ExternalCustomAdapterController.getInstance()
            .fireRequestTrackingForExternalFlowLogic(
                adUnit.mediationAdType,
                adUnit.adUnitId, true
            )
        Logger.d(
            "MultiMediation:", "onAdLoaded4 " +
                    "mediationSource: " + mediationSource + " adUnitName: " + adUnitName +
                    " revenue: " + revenue
        )
        // Type 2 goes to the banner controller. Any other unmatched type gets no handler call but
        // still reaches the steps below.
        when (adUnit.mediationAdType) {
            1 -> maker.getInterstitialHandler().onAdLoaded(
                adUnitName
            )

            3 -> maker.getRewardedHandler().onAdLoaded(
                adUnitName
            )

            2 -> maker.getBannerController().onAdLoaded(adUnitName)
            4 -> maker.getAppOpenAdTypeController().onAdLoaded(adUnitName)
        }
        adUnit.resetReloadBucketRetryCount()
        // The feature controller is notified last, after the per-type handler has seen the load.
        AdmonMediation.getInstance().featureController.onAdLoaded(adUnit)
    }
}
