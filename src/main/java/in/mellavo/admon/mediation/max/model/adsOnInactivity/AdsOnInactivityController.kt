/*
 * Handles Max callbacks for ads shown on inactivity. Each handler logs, then reports the event to
 * the single mediation decision maker under the tag "AD_ON_INACTIVITY". Hide and display failure
 * also notify the adsOnInactivity feature controller first. On display, interstitial view CPM is
 * tracked when a caching or placement feature is on.
 */
package `in`.mellavo.admon.mediation.max.model.adsOnInactivity

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.mediation.max.MaxAdInfo
import `in`.mellavo.admon.mediation.max.MaxController
import `in`.mellavo.admon.model.adUnitModel.AdUnitIt
import `in`.mellavo.admon.util.Logger

class AdsOnInactivityController(private val _maxController: MaxController) {

    fun onAdDisplayedLogic(ad: MaxAdInfo) {
        Logger.d("Mediation: Max:", "AdsOnInactivity: onAdDisplayedLogic called for placement: ${ad.placement}, network: ${ad.networkName}")

        // An unknown ad unit id returns early, so neither screenAfterAppPause nor the decision
        // maker hears of this display.
        val adUnit = _maxController.getAdUnitForAdUnitId(ad.adUnitId)
        if (adUnit == null) {
            Logger.e("Mediation: Max:", "AdsOnInactivity: onAdDisplayedLogic: adUnit not found for adUnitId: ${ad.adUnitId}")
            return
        }

        // mediation ad type 1 is interstitial
        if(adUnit.mediationAdType == 1 && adUnit is AdUnitIt){
            // Tracking needs an interstitial unit plus either ITCachingV3 or interstitial
            // placement enabled; the name map is updated before the CPM event fires.
            if(_maxController.getMaxFeatureControllerInstance().itCachingV3.isFeatureEnabled || _maxController.interstitialController.interstitialPlacement.isFeatureEnabled) {
                _maxController.updateNameToAdUnitMap(adUnit)
                _maxController.fireItViewCpmTracking(ad)
            }
        }

        // Set before onAdDisplayed is reported, so the value is already in place when the decision
        // maker runs.
        AdmonMediation.getInstance().mediation.mediationData.screenAfterAppPause = "ad_on_inactivity"
        AdmonMediation.getInstance().mediation.singleMediationDecisionMaker?.onAdDisplayed("AD_ON_INACTIVITY")
    }

    fun onAdHiddenLogic(ad: MaxAdInfo) {
        Logger.d("Mediation: Max:", "AdsOnInactivity: onAdHiddenLogic called for placement: ${ad.placement}")
        // The feature controller is always notified; if singleMediationDecisionMaker is null, the
        // ?. call skips only the second report.
        AdmonMediation.getInstance().getFeatureController().adsOnInactivity.onAdHidden()
        AdmonMediation.getInstance().mediation.singleMediationDecisionMaker?.onAdHidden("AD_ON_INACTIVITY")
    }

    fun onAdClickedLogic(ad: MaxAdInfo) {
        Logger.d("Mediation: Max:", "AdsOnInactivity: onAdClickedLogic called for placement: ${ad.placement}")
        AdmonMediation.getInstance().mediation.singleMediationDecisionMaker?.onAdClicked("AD_ON_INACTIVITY")
    }

    fun onAdDisplayFailedLogic(ad: MaxAdInfo, error: String) {
        Logger.d("Mediation: Max:", "AdsOnInactivity: onAdDisplayFailedLogic called for placement: ${ad.placement}, error: $error")
        AdmonMediation.getInstance().getFeatureController().adsOnInactivity.onAdDisplayFailed()
        AdmonMediation.getInstance().mediation.singleMediationDecisionMaker?.onAdDisplayFailed("AD_ON_INACTIVITY", error)
    }
}
