/*
 * Routes interstitial ad callbacks, show requests, availability checks and preload tuning values
 * to either a v1 or a V2 controller. Each property and method reads its flag when it is called.
 * Callbacks, showing and destroy checks follow the V2 controller's own flag, while most preload
 * and floor values follow the decision maker's interstitial ad type controller flag, so the two
 * choices can disagree. When the type-controller flag is off, values come from the v1 controller's
 * AdMob preload runtimes. A back-to-back controller is asked first when showing an ad and when
 * deciding whether an ad unit may be destroyed.
 */
package `in`.mellavo.admon.multiMediation.placementController.interstitialController

import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.multiMediation.MultiMediationDecisionMaker
import `in`.mellavo.admon.multiMediation.placementController.backToBack.BackToBackAdMultiController
import `in`.mellavo.admon.multiMediation.placementController.backToBackController.BackToBackAdMultiInterface
import `in`.mellavo.admon.multiMediation.placementController.interstitialController.v1.InterstitialController
import `in`.mellavo.admon.multiMediation.placementController.interstitialController.v2.InterstitialControllerV2
import `in`.mellavo.admon.util.Logger

class InterstitialHandler(private val decisionMaker: MultiMediationDecisionMaker) : BackToBackAdMultiInterface {

    /**
     * Both controllers are built eagerly on the same decision maker, though each call uses only
     * one of them.
     */
    private val interstitialController = InterstitialController(decisionMaker)
    private val interstitialControllerV2 = InterstitialControllerV2(decisionMaker)


    /**
     * Caching counts as enabled if either the type-controller flag or the v1 caching setting is
     * on.
     */
    val isInterstitialCachingEnabled: Boolean
        get() = decisionMaker.getInterstitialAdTypeController()
            .isFeatureEnabled() || interstitialController.isInterstitialCachingEnabled()

    private val isV2Enabled: Boolean
        get() = interstitialControllerV2.isFeatureEnabled()

    /**
     * With the type-controller flag on, the threshold comes from the type controller, otherwise
     * from v1's AdMob preload runtimes; the multiplier below follows the same rule.
     */
    val preloadRetryCountThreshold: Int
        get() {
            return if (decisionMaker.getInterstitialAdTypeController()
                    .isFeatureEnabled()
            ) decisionMaker.getInterstitialAdTypeController()
                .getPreloadRetryCountThreshold() else interstitialController.getAdmobPreloadRuntimes()
                .getRetryCountBeforeFloorDecrease()
        }

    val preloadFloorDecreaseMultiplier: Double
        get() {
            return if (decisionMaker.getInterstitialAdTypeController()
                    .isFeatureEnabled()
            ) decisionMaker.getInterstitialAdTypeController()
                .getPreloadFloorDecreaseMultiplier() else interstitialController.getAdmobPreloadRuntimes()
                .getFloorDecreaseMultiplier()
        }

    /**
     * Receives this handler as its BackToBackAdMultiInterface, so display, hide and
     * display-failure callbacks reach the handler.
     */
    internal val backToBackMultiController = BackToBackAdMultiController(
        this,
        1,
        8
    )

    /**
     * The V2 flag is read on each callback, so if it changes between display and hide, onAdHidden
     * goes to a different controller than onAdDisplayed did.
     */
    override fun onAdDisplayed(adUnitName: String) {
        if (isV2Enabled) {
            interstitialControllerV2.onAdDisplayed(adUnitName)
        } else {
            interstitialController.onAdDisplayed(adUnitName)
        }
    }

    override fun onAdHidden(adUnitName: String) {
        if (isV2Enabled) {
            interstitialControllerV2.onAdHidden(adUnitName)
        } else {
            interstitialController.onAdHidden(adUnitName)
        }
    }


    override fun onAdDisplayFailed(adUnitName: String, error: String) {
        if (isV2Enabled) {
            interstitialControllerV2.onAdDisplayFailed(adUnitName, error)
        } else {
            interstitialController.onAdDisplayFailed(adUnitName, error)
        }
    }

    suspend fun showAnyAdAvailable(): Boolean {
        // A started back-to-back sequence counts as shown and skips both controllers.
        if (backToBackMultiController.showAnyAdAvailable()) {
            Logger.d("MultiMediation:", "interstitialController: back-to-back sequence started")
            return true
        }

        return if (isV2Enabled) {
            interstitialControllerV2.showAnyAdAvailable()
        } else {
            interstitialController.showAnyAdAvailable()
        }
    }

    val sortedAdUnitNames: List<String>
        get() = if (decisionMaker.getInterstitialAdTypeController().isFeatureEnabled()) {
            interstitialControllerV2.getSortedAdUnitNames()
        } else {
            interstitialController.getSortedAdUnitNames()
        }

    //todo:: need to refactor and remove below functions from controlller v2
    val eligibleAdUnitNames: List<String>
        get() = if (decisionMaker.getInterstitialAdTypeController().isFeatureEnabled()) {
            // With the type-controller flag on, eligibleAdUnitNames and eligibleAdUnits return the
            // same V2 list; only the v1 path gives them separate sources.
            interstitialControllerV2.getEligibleAdUnits()
        } else {
            interstitialController.getEligibleAdUnitNames()
        }

    //todo:: need to refactor and remove below functions from controlller v2
    val eligibleAdUnits: List<String>
        get() = if (decisionMaker.getInterstitialAdTypeController().isFeatureEnabled()) {
            interstitialControllerV2.getEligibleAdUnits()
        } else {
            interstitialController.getEligibleAdUnits()
        }


    fun getCpmComparisonMultiplier(baseCpm: Int): Double{
        // On the v1 path the multiplier is 1.0, so a CPM multiplied by it stays the same, e.g. 120
        // stays 120.
        return if(isV2Enabled) {
            interstitialControllerV2.getCpmComparisonMultiplier(baseCpm)
        } else {
            1.0
        }
    }

    fun isAnyAdAvailable(isPoi: Boolean): Boolean {
        // The isPoi flag is passed through unchanged to whichever controller is active.
        return if (isV2Enabled) {
            interstitialControllerV2.isAnyAdAvailable(isPoi)
        } else {
            interstitialController.isAnyAdAvailable(isPoi)
        }
    }

    val maxItPlacementCpm: Double
        get() = if (isV2Enabled) {
            interstitialControllerV2.getMaxItPlacementCpm()
        } else {
            interstitialController.getMaxItPlacementCpm()
        }

    fun getPreloadDestroyThresholdWithIndex(destroyThreshold: Int): Pair<Int, Int> {
        // When the type-controller flag is on, destroyThreshold is ignored and the pair comes from
        // the type controller alone.
        return if (decisionMaker.getInterstitialAdTypeController()
                .isFeatureEnabled()
        ) {
            decisionMaker.getInterstitialAdTypeController()
                .getPreloadDestroyThresholdWithIndex()
        } else {
            interstitialController.getPreloadDestroyThresholdWithIndex(destroyThreshold)
        }
    }

    fun getAdmobFloorFixMultiplier(insIndex: Int, admobReFixFloor: Boolean): Double {

        // insIndex is used only on the v1 path; the type controller reads only admobReFixFloor.
        return if (decisionMaker.getInterstitialAdTypeController()
                .isFeatureEnabled()
        ) {
            decisionMaker.getInterstitialAdTypeController()
                .getAdmobFloorFixMultiplier(admobReFixFloor)
        } else {
            interstitialController.getAdmobFloorFixMultiplier(insIndex, admobReFixFloor)
        }
    }

    fun getPreloadMultiplierThresholdWithIndex(thresholdWithIndex: Int): Pair<Double, Double> {
        // Like the other index-based getters, the index argument matters only when the v1
        // controller answers.
        return if (decisionMaker.getInterstitialAdTypeController()
                .isFeatureEnabled()
        ) {
            decisionMaker.getInterstitialAdTypeController()
                .getPreloadMultiplierThresholdWithIndex()
        } else {
            interstitialController.getPreloadMultiplierThresholdWithIndex(thresholdWithIndex)
        }
    }

    fun getMaxAdsToPreload(index: Int): Int {
        return if (decisionMaker.getInterstitialAdTypeController()
                .isFeatureEnabled()
        ) {
            decisionMaker.getInterstitialAdTypeController().getMaxAdsToPreload()
        } else {
            interstitialController.getMaxAdsToPreload(index)
        }
    }

    fun getAdmobDefaultShowMultiplier(): Double {
        return if (decisionMaker.getInterstitialAdTypeController()
                .isFeatureEnabled()
        ) {
            decisionMaker.getInterstitialAdTypeController().getAdmobDefaultShowMultiplier()
        } else {
            interstitialController.getAdmobDefaultShowMultiplier()
        }
    }

    fun getBucketReloadCapValueIndex(bucketReloadCap: Int): Pair<Int, Int> {
        // With the type-controller flag on, the pair is fixed at (-1, -1) and bucketReloadCap is
        // ignored.
        return if(decisionMaker.getInterstitialAdTypeController().isFeatureEnabled()) {
            Pair(-1, -1)
        } else {
            interstitialController.getBucketReloadCapValueIndex(bucketReloadCap)
        }
    }

    fun getFloorMultipliers(loopIndex: Int): Pair<Double, Double> {
        // With the type-controller flag on, the pair is fixed at (0.0, 0.0), whatever loopIndex
        // is.
        return if(decisionMaker.getInterstitialAdTypeController().isFeatureEnabled()) {
            Pair(0.0, 0.0)
        } else {
            interstitialController.getFloorMultipliers(loopIndex)
        }
    }

    fun onAdLoadFailed(adUnitName: String, error: String) {
        val activeAdUnit = decisionMaker.getAdUnitForAdUnitName(adUnitName)
        // If the name matches no ad unit, the failure is dropped and neither controller hears of
        // it.
        activeAdUnit?.let {

            if (isV2Enabled) {
                // The V2 path passes the ad unit's id, while the v1 path below passes the name.
                decisionMaker.getInterstitialAdTypeController().onAdLoadFailed(activeAdUnit.getAdUnitId(), error,"")
            } else {
                interstitialController.onAdLoadFailed(adUnitName)
            }

        }
    }

    fun onAdLoaded(adUnitName: String) {
        // Only V2 is told of loads; with V2 off this call does nothing.
        if (isV2Enabled) {
            decisionMaker.getInterstitialAdTypeController().onAdLoaded(adUnitName)
        }
    }

    suspend fun initialize() {
        // V2 is initialized every time and before its flag is read, while v1 is initialized only
        // when V2 is off.
        interstitialControllerV2.initialize()
        if (isV2Enabled) {
            //here we don't need to init interstitial controller
        } else {
            interstitialController.initialize()
        }
    }

    suspend fun checkAndDestroyAdUnits() {
        // The flag chooses which controller's destroy pass runs, and only one of them runs.
        if (isV2Enabled) {
            interstitialControllerV2.checkAndDestroyAdUnits()
        } else {
            interstitialController.checkAndDestroyAdUnits()
        }
    }

    fun getPlacementDestroyEligibility(adUnit: AdUnit): Boolean {
        // Because && binds tighter than ||, this returns true whenever V2 is off; with V2 on, V2
        // and the back-to-back controller must both allow it, e.g. true and false give false.
        return !isV2Enabled || interstitialControllerV2.getPlacementDestroyEligibility(adUnit) &&
                backToBackMultiController.getBackToBackPlacementController().canDestroyAdForPlacement(adUnit)
    }
}
