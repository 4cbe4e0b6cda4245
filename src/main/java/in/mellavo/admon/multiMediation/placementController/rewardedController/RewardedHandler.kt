/*
 * Routes the rewarded placement's calls to either the v1 RewardedController or
 * RewardedControllerV2, and puts a back-to-back controller in front of both for showing. Two
 * switches decide the route. isV2Enabled, the v2 controller's own flag, governs display,
 * availability, lifecycle and destroy calls. The flag of decisionMaker.rewardedAdTypeController
 * governs floor, bucket and ad-unit-list queries, sending them to v2 or to fixed values. Both
 * controllers are built eagerly, and initialize sets up v2 first and then uses its flag to decide
 * whether v1 is initialized at all.
 */
package `in`.mellavo.admon.multiMediation.placementController.rewardedController

import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.multiMediation.MultiMediationDecisionMaker
import `in`.mellavo.admon.multiMediation.placementController.backToBack.BackToBackAdMultiController
import `in`.mellavo.admon.multiMediation.placementController.backToBackController.BackToBackAdMultiInterface
import `in`.mellavo.admon.multiMediation.placementController.rewardedController.v1.RewardedController
import `in`.mellavo.admon.multiMediation.placementController.rewardedController.v2.RewardedControllerV2
import `in`.mellavo.admon.util.Logger

internal class RewardedHandler(private val decisionMaker: MultiMediationDecisionMaker): BackToBackAdMultiInterface{

    private val rewardedController = RewardedController(decisionMaker)
    private val rewardedControllerV2 = RewardedControllerV2(decisionMaker)

    private val isV2Enabled: Boolean
        get() = rewardedControllerV2.isFeatureEnabled

    /**
     * Receives this handler as its BackToBackAdMultiInterface, alongside two fixed integer
     * arguments.
     */
    internal val backToBackMultiController: BackToBackAdMultiController = BackToBackAdMultiController(this, 3, 9)

    /**
     * Only v2 destroys ad units, so in v1 mode this call does nothing.
     */
    suspend fun checkAndDestroyAdUnits() {
        if(isV2Enabled) {
            rewardedControllerV2.checkAndDestroyAdUnits()
        }
    }

    /**
     * When the ad type controller is on, count is ignored and false is passed to that controller
     * instead.
     */
    fun getAdmobFloorFixMultiplier(count: Int): Double {
        if (decisionMaker.rewardedAdTypeController.isFeatureEnabled) {
            return decisionMaker.rewardedAdTypeController.getAdmobFloorFixMultiplier(false)
        }
        return rewardedController.getAdmobFloorFixMultiplier(count)
    }

    /**
     * When the ad type controller is on, the fixed Pair(-1, -1) is returned and count is unused.
     */
    fun getBucketReloadCapValueIndex(count: Int): Pair<Int, Int> {
        if (decisionMaker.rewardedAdTypeController.isFeatureEnabled) {
            return Pair(-1,-1)
        }
        return rewardedController.getBucketReloadCapValueIndex(count)
    }

    /**
     * Always returns 1.0, whatever cnt is and whichever controller is active.
     */
    fun getCpmComparisonMultiplier(cnt: Int) = 1.0

    fun getEligibleAdUnits(): List<String?> {
        if (decisionMaker.rewardedAdTypeController.isFeatureEnabled) {
            return rewardedControllerV2.eligibleAdUnits
        }
        return rewardedController.eligibleAdUnits
    }

    /**
     * When the ad type controller is on, the fixed Pair(0.0, 0.0) is returned and count is unused.
     */
    fun getFloorMultipliers(count: Int): Pair<Double, Double> {
        if (decisionMaker.rewardedAdTypeController.isFeatureEnabled) {
            return Pair(0.0, 0.0)
        }
        return rewardedController.getFloorMultipliers(count)
    }

    fun isAnyAdAvailable(ignoreIfNextQueued: Boolean): Boolean {
        if(isV2Enabled) {
            return rewardedControllerV2.isAnyAdAvailable(ignoreIfNextQueued)
        }
        return rewardedController.isAnyAdAvailable(ignoreIfNextQueued)
    }

    /**
     * True if either the ad type controller is on or v1 reports caching, independent of
     * isV2Enabled.
     */
    fun isRewardedCachingEnabled(): Boolean {
        return decisionMaker.rewardedAdTypeController.isFeatureEnabled || rewardedController.isRewardedCachingEnabled
    }

    fun getMaxRvPlacementCpm(): Double {
        if(isV2Enabled) {
            return rewardedControllerV2.maxRvPlacementCpm
        }
        return rewardedController.maxRvPlacementCpm
    }

    /**
     * In v2 mode an ad unit may be destroyed only if both v2 and the back-to-back placement
     * controller allow it. In v1 mode destroying is always allowed.
     */
    fun getPlacementDestroyEligibility(adUnit: AdUnit): Boolean {
        if(isV2Enabled) {
            return rewardedControllerV2.getPlacementDestroyEligibility(adUnit) && backToBackMultiController.backToBackPlacementController.canDestroyAdForPlacement(adUnit)
        }
        return true
    }

    fun getSortedAdUnitNames(): List<String?> {
        if (decisionMaker.rewardedAdTypeController.isFeatureEnabled) {
            return rewardedControllerV2.sortedAdUnitNames
        }
        return rewardedController.sortedAdUnitNames
    }

    override fun onAdDisplayed(adUnitName: String) {
        if(isV2Enabled) {
            rewardedControllerV2.onAdDisplayed(adUnitName)
        } else {
            rewardedController.onAdDisplayed(adUnitName)
        }
    }

    /**
     * A load success reaches only the ad type controller, and only in v2 mode, so v1 receives no
     * call here.
     */
    fun onAdLoaded(adUnitName: String) {
        if(isV2Enabled) {
            decisionMaker.rewardedAdTypeController.onAdLoaded(adUnitName)
        }
    }

    fun onAdLoadFailed(adUnitName: String, error: String) {
        // An unknown ad unit name returns early, so neither controller learns of the failure. V2
        // receives the ad unit id with an empty third argument, while v1 receives the name.
        val adUnit = decisionMaker.getAdUnitForAdUnitName(adUnitName) ?: return
        if(isV2Enabled) {
            decisionMaker.rewardedAdTypeController.onAdLoadFailed(adUnit.adUnitId, error, "")
        } else {
            rewardedController.onAdLoadFailed(adUnitName)
        }
    }

    override fun onAdDisplayFailed(adUnitName: String, error: String) {
        if(isV2Enabled) {
            rewardedControllerV2.onAdDisplayFailed(adUnitName, error)
        } else {
            rewardedController.onAdDisplayFailed(adUnitName, error)
        }
    }

    override fun onAdHidden(adUnitName: String) {
        if(isV2Enabled) {
            rewardedControllerV2.onAdHidden(adUnitName)
        } else {
            rewardedController.onAdHidden(adUnitName)
        }
    }

    fun setVideoSeenCompletely(seenVideoCompletely: Boolean) {
        if(isV2Enabled) {
            rewardedControllerV2.setVideoSeenCompletely(seenVideoCompletely)
        } else {
            rewardedController.setVideoSeenCompletely(seenVideoCompletely)
        }
    }

    /**
     * A started back-to-back sequence takes priority and counts as shown. Only otherwise does the
     * active controller try to show a single ad.
     */
    suspend fun showAnyAdAvailable(): Boolean {
        if(backToBackMultiController.showAnyAdAvailable()) {
            Logger.d("MultiMediation:", "rewardedController: back-to-back sequence started")
            return true
        }
        if(isV2Enabled) {
            return rewardedControllerV2.showAnyAdAvailable()
        }
        return rewardedController.showAnyAdAvailable()
    }

    /**
     * V2 is always initialized, even when v1 ends up handling the placement.
     */
    suspend fun initialize() {
        rewardedControllerV2.initialize()
        if(isV2Enabled){
            return
        }
        rewardedController.initialize()
    }
}
