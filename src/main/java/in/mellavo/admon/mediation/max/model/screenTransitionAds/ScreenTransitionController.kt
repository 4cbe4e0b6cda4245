/*
 * Handles MAX callbacks for screen transition ads and passes each one to the single mediation
 * decision maker under the "SCREEN_TRANSITION" tag. Display and hide first resolve the ad unit
 * through the shared MaxController and stop if none is found. On display, interstitial units also
 * update the controller's name map and view CPM tracking when either interstitial feature is
 * enabled. After a display, the mediation data also records the screen as screen_transition.
 */
package `in`.mellavo.admon.mediation.max.model.screenTransitionAds

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.mediation.max.MaxAdInfo
import `in`.mellavo.admon.mediation.max.MaxController
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.model.adUnitModel.AdUnitIt
import `in`.mellavo.admon.util.Logger

class ScreenTransitionController(
    /**
     * Controller functional dependencies
     */
    private val _maxController: MaxController
) {
    fun onAdClickedLogic(ad: MaxAdInfo) {
        Logger.d(
            "Mediation: Max:",
            "sta: onStaAdClicked called for placement: ${ad.placement}"
        )
        // The safe call means that when there is no decision maker, the click produces only the
        // log line.
        AdmonMediation.instance.mediation.singleMediationDecisionMaker?.onAdClicked("SCREEN_TRANSITION")
    }

    fun onAdDisplayFailedLogic(ad: MaxAdInfo, error: String) {
        Logger.d(
            "Mediation: Max:",
            "sta: onStaAdDisplayFailed called for placement: ${ad.placement}, error: $error"
        )
        // The error string is passed through unchanged with the tag, and no ad unit lookup is
        // needed here.
        AdmonMediation.instance.mediation.singleMediationDecisionMaker?.onAdDisplayFailed(
            "SCREEN_TRANSITION",
            error
        )
    }

    fun onAdDisplayedLogic(ad: MaxAdInfo) {
        Logger.d(
            "Mediation: Max:",
            "sta: onStaAdDisplayed called for placement: ${ad.placement}, network: ${ad.networkName}"
        )
        val adUnit: AdUnit? = _maxController.getAdUnitForAdUnitId(ad.adUnitId)
        if (adUnit == null) {
            Logger.e(
                "Mediation: Max:",
                "sta: onAdDisplayedLogic: adUnit not found for adUnitId: ${ad.adUnitId}"
            )
            // Returning here also skips the decision maker notice and the screen_transition record
            // below.
            return
        }
        // Interstitial ad units feed the name map and view CPM tracking
        if (adUnit.mediationAdType == 1 && adUnit is AdUnitIt && (_maxController
                .maxFeatureControllerInstance
                .itCachingV3
                .isFeatureEnabled() || _maxController
                .interstitialController.interstitialPlacement.isFeatureEnabled())
        ) {
            // Both calls happen only for AdUnitIt units with mediationAdType 1 while either
            // itCachingV3 or the interstitial placement feature is on.
            _maxController.updateNameToAdUnitMap(adUnit)
            _maxController.fireItViewCpmTracking(ad)
        }

        AdmonMediation.instance.mediation.singleMediationDecisionMaker?.onAdDisplayed("SCREEN_TRANSITION")


        // Store the current screen for the screen transition ads
        AdmonMediation.instance.mediation.mediationData.screenAfterAppPause = "screen_transition"

    }

    fun onAdHiddenLogic(ad: MaxAdInfo) {
        Logger.d(
            "Mediation: Max:",
            "sta: onStaAdHidden called for placement: ${ad.placement}"
        )
        val adUnit: AdUnit? = _maxController.getAdUnitForAdUnitId(ad.adUnitId)
        if (adUnit == null) {
            Logger.e(
                "Mediation: Max:",
                "sta: onAdHiddenLogic: adUnit not found for adUnitId: ${ad.adUnitId}"
            )
            // An unknown ad unit means onAdHidden is never sent, even though the unit is not
            // otherwise used afterwards.
            return
        }
        AdmonMediation.instance.mediation.singleMediationDecisionMaker?.onAdHidden("SCREEN_TRANSITION")
    }
}
