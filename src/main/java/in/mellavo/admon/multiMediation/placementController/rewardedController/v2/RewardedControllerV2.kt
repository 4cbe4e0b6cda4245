/*
 * Drives the rewarded-video placement: it sets up a PlacementController once the rewarded ad type
 * is enabled, ranks loaded eligible ad units by cpm and picks which unit to show, trying default
 * ad units first when their weighted historic cpm beats the best loaded one. The display and hide
 * callbacks share the video start time and the completion flag, so onAdDisplayed has to run before
 * onAdHidden for play time to be measured from the show. Cross-promo eligibility is turned off for
 * good once any loaded unit is seen. If no show succeeds, the cross-promo listener is called
 * instead.
 */
package `in`.mellavo.admon.multiMediation.placementController.rewardedController.v2

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.multiMediation.MultiMediationDecisionMaker
import `in`.mellavo.admon.placements.PlacementController
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

class RewardedControllerV2(private val decisionMaker: MultiMediationDecisionMaker) {

    /**
     * Stays false when the rewarded ad type is disabled, so a later initialize call tries again;
     * once true, further calls return at once.
     */
    private var isInitialized = false

    /**
     * Stays 0 until the first onAdDisplayed and is reset after each granted reward, so play time
     * is always measured from the latest of these two events.
     */
    private var videoStartedTime: Long = 0

    private fun setVideoStartTime() {
        videoStartedTime = MediationUtil.getCurrentTimestamp()
    }

    /**
     * Set from outside through setVideoSeenCompletely and cleared only when a reward is granted.
     */
    private var videoSeenCompletely = false

    private val rewardedVideoPlacement = PlacementController()

    /**
     * Only ever switched from true to false, in isAnyAdAvailable.
     */
    private var xPromoAdsEligibility = true

    suspend fun initialize() {

        if (isInitialized) return

        Logger.d("MultiMediation:", "rewardedController: controller initialize")

        if (!decisionMaker.rewardedAdTypeController.isFeatureEnabled()) {
            Logger.d("MultiMediation:", "rewardedController: RV adType not initialized, aborting RV placement init")
            return
        }

        // The controller is marked initialized only after the placement has been set up.
        rewardedVideoPlacement.initialize(3, RewardedPlacementRuntimes())
        isInitialized = true
    }

    suspend fun checkAndDestroyAdUnits() {
        rewardedVideoPlacement.checkAndReload()
    }

    fun getPlacementDestroyEligibility(adUnit: AdUnit): Boolean {
        return rewardedVideoPlacement.canDestroyAdForPlacement(adUnit)
    }

    fun isFeatureEnabled(): Boolean {
        return rewardedVideoPlacement.isFeatureEnabled()
    }

    /**
     * When the placement feature is off, this falls back to a single default ad unit name; both
     * branches return a fresh list the caller may change.
     */
    fun getEligibleAdUnits(): MutableList<String> {
        if (isFeatureEnabled()) {
            return rewardedVideoPlacement.adUnitsToShow.toMutableList()
        } else {
            return mutableListOf(decisionMaker.rewardedAdTypeController.getDefaultAdUnitName())
        }
    }

    /**
     * Any loaded unit makes this true and switches off cross-promo eligibility; otherwise the
     * result depends on that flag and on the config allowing cross-promo ads.
     */
    fun isAnyAdAvailable(checkOnly: Boolean): Boolean {
        Logger.d("MultiMediation:", "rewardedController: loadedAdUnits:" + getSortedAdUnitNames())
        if (getSortedAdUnitNames().isNotEmpty()) {
            xPromoAdsEligibility = false
            return true
        }
        return xPromoAdsEligibility && AdmonMediation.instance.admonConfig.canShowXPromoAds()
    }

    fun onAdHidden(adUnitName: String) {

        // An unknown name returns without telling any listener that the ad was hidden.
        val adUnit = decisionMaker.getAdUnitForAdUnitName(adUnitName) ?: return

        // Units of type 1 also get a reward notice through the decision maker, and they are
        // granted by the completion flag alone in checkAndGrantReward.
        if (adUnit.mediationAdType == 1) {
            decisionMaker.onUserRewarded(adUnitName)
        }
        checkAndGrantReward(adUnit)
        Logger.d("MultiMediation:", "rewardedController: onAdHidden: $adUnitName")
        AdmonMediation.instance.applicationData.timeSinceLastRV = 0
    }

    fun onAdDisplayed(adUnitName: String) {
        Logger.d("MultiMediation:", "rewardedController: onAdDisplayed received for $adUnitName")
        setVideoStartTime()
        AdmonMediation.instance.featureListeners?.rvAfterRewardData(AdmonMediation.instance.featureController.grantApprovedData.toString())
        AdmonMediation.instance.mediation.mediationData.screenAfterAppPause = "RV"
        AdmonMediation.instance.mediationListeners?.onRewardedVideoAdDisplayed()
    }

    fun onAdDisplayFailed(adUnitName: String, error: String) {
        Logger.d("MultiMediation:", "rewardedController: onAdDisplayFailed received for $adUnitName")
        AdmonMediation.instance.mediationListeners?.onRewardedVideoAdDisplayFailed(error)
    }

    /**
     * Returns 0.0 when nothing is loaded or the top name has no ad unit.
     */
    fun getMaxRvPlacementCpm(): Double {
        val sortedAdUnits = getSortedAdUnitNames()
        if (sortedAdUnits.isEmpty()) {
            return 0.0
        }
        return decisionMaker.getAdUnitForAdUnitName(sortedAdUnits[0])?.cpm ?: 0.0
    }

    // Loaded eligible ad units, highest cpm first
    fun getSortedAdUnitNames(): List<String> {

        val instance = MultiMediationDecisionMaker.instance

        // Names with no ad unit, or whose unit is not loaded, are dropped by returning null from
        // mapNotNull; the sort is stable, so units with equal cpm keep their eligible order.
        return getEligibleAdUnits().mapNotNull { it to (instance.getAdUnitForAdUnitName(it)?.takeIf { a -> a.loaded } ?: return@mapNotNull null) }
            .sortedByDescending { (_, value) -> value.cpm }
            .map { (key) -> key }
    }

    fun checkAndGrantReward(adUnit: AdUnit) {
        val timeDiffVideoPlay = MediationUtil.getCurrentTimestamp() - videoStartedTime

        // Reward when the video was completed and played long enough, or it simply played long enough
        if (videoSeenCompletely && timeDiffVideoPlay >= 5L || timeDiffVideoPlay >= 15L || (videoSeenCompletely == true && adUnit.mediationAdType == 1)) {
            // Clearing the flag and restarting the timer make a repeated hide right after a grant
            // fail the check, so the reward is not granted twice.
            videoSeenCompletely = false
            setVideoStartTime()
            AdmonMediation.instance.featureController.unifiedTracking.grantTracking(adUnit)
            val featureCodeFromFeatureController =
                AdmonMediation.instance.featureController.getRewardedVideoFeatureController()
                    .onRewardedVideoCompleted(
                        false
                    )
            AdmonMediation.instance.mediationListeners?.onRewardedVideoAdHidden(
                true, featureCodeFromFeatureController
            )
        } else {
            AdmonMediation.instance.mediationListeners?.onRewardedVideoAdHidden(
                false, ""
            )
        }
    }

    fun setVideoSeenCompletely(videoSeenCompletely: Boolean) {
        this.videoSeenCompletely = videoSeenCompletely
    }

    suspend fun showAnyAdAvailable(): Boolean {

        val sortedLoadedAdUnits = getSortedAdUnitNames()

        if (sortedLoadedAdUnits.isEmpty() && !(xPromoAdsEligibility && AdmonMediation.instance.admonConfig.canShowXPromoAds())) {
            return false
        }

        // Default units may be shown even though they are not in the eligible loaded list.
        val currentDefaultAdUnits = decisionMaker.rewardedModel.getAdmobDefaultLoadedAdUnits()

        Logger.d("MultiMediation:", "rewardedController: admobDefaultAdUnits:$currentDefaultAdUnits")

        var showStatus = false

        var bestLoadedAdUnitCpm = 0.0

        if (currentDefaultAdUnits.isNotEmpty()) {

            val rewardedModel = decisionMaker.rewardedModel

            val historicAvg: Double = rewardedModel.getAvgHistoricCpm()
            val defaultShowMultiplier: Double = decisionMaker.rewardedAdTypeController.getAdmobDefaultShowMultiplier()

            val highestLoadedAdCpm: Double = sortedLoadedAdUnits.firstOrNull()?.let { decisionMaker.getAdUnitForAdUnitName(it) }?.cpm ?: 0.0

            // Despite its name, this holds the weighted historic cpm, which is later used as the
            // cpm for the default units; with an average of 2.0, a multiplier of 1.5 and a top
            // loaded cpm of 2.5, it is 3.0, so the defaults are tried first.
            bestLoadedAdUnitCpm = historicAvg * defaultShowMultiplier

            Logger.d("MultiMediation:", "rewardedController: historicAvg:$historicAvg, defaultShowMultiplier:$defaultShowMultiplier, highestLoadedAdCpm: $highestLoadedAdCpm")

            // Default ad units go first when their weighted historic cpm beats the best loaded one
            if (bestLoadedAdUnitCpm >= highestLoadedAdCpm) {

                val sortedDefaultAdUnits = currentDefaultAdUnits

                for ((index, item1) in sortedDefaultAdUnits.withIndex()) {

                    Logger.d("MultiMediation:", "rewardedController: sending showCall default: $item1")

                    // The fallback list handed to checkAndShowAd is the remaining defaults
                    // followed by all loaded units, with the current unit left out.
                    val otherAdUnits =
                        (sortedDefaultAdUnits.drop(index + 1) + sortedLoadedAdUnits).filter { it != item1 }

                    showStatus = MultiMediationDecisionMaker.instance.checkAndShowAd(
                        item1,
                        3,
                        otherAdUnits
                    )

                    if (showStatus) {
                        break
                    }
                }
            }
        }


        // Reached when the defaults lost on cpm or every default show failed.
        if (!showStatus) {

            val instance = MultiMediationDecisionMaker.instance

            val adCpmMap = mutableMapOf<String, Double>()

            for (item in sortedLoadedAdUnits) {
                adCpmMap[item] = instance.getAdUnitForAdUnitName(item)?.cpm ?: 0.0
            }

            // A default that is also a loaded unit gets its cpm replaced by the weighted historic
            // value.
            for (item in currentDefaultAdUnits) {
                adCpmMap[item] = bestLoadedAdUnitCpm
            }

            val sortedAdUnits = sortedLoadedAdUnits

            val sortedAdUnitsPlusDefaults = sortedLoadedAdUnits.toSet()
            // Only defaults that are not already loaded units are added as extra fallbacks.
            val sortedDefaultAdUnits = currentDefaultAdUnits.filter { it !in sortedAdUnitsPlusDefaults }


            Logger.d("MultiMediation:", "rewardedController: sending showCall: $sortedLoadedAdUnits")

            for ((index, item1) in sortedAdUnits.withIndex()) {

                Logger.d("MultiMediation:", "rewardedController: sending showCall Normal: $item1")

                // Fallbacks are ordered by adCpmMap, so a default rated 3.0 comes before a
                // remaining loaded unit of 2.5.
                val otherAdUnits =
                    (sortedAdUnits.drop(index + 1) + sortedDefaultAdUnits).sortedByDescending { adCpmMap[it] ?: 0.0 }
                        .filter { it != item1 }

                showStatus = MultiMediationDecisionMaker.instance.checkAndShowAd(item1, 3, otherAdUnits)

                if (showStatus) {
                    break
                }
            }
        }

        Logger.d("MultiMediation:", "rewardedController: showStatus: $showStatus")

        // After the cross-promo request the result is still true, so this method returns false
        // only when no loaded unit exists and cross-promo ads are not allowed.
        if (!showStatus) {
            AdmonMediation.instance.mediationListeners?.showXPromoAd()
            return true
        }
        return showStatus
    }
}
