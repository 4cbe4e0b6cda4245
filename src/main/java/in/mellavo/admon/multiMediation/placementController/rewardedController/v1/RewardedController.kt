/*
 * Runs the rewarded ad placement for multi-mediation. Initialization loads a caching configuration
 * for the current AB variant, then initializes the rewarded model and each ad unit in turn, with
 * memory waits and pauses between units. Load failures turn each unit's bucket retry count and
 * reload cap into an exponential backoff, and the reload runs on a background coroutine. Showing
 * ranks loaded eligible units by cpm and tries them in order through the decision maker; default
 * admob units go first when their estimated cpm wins, and a cross-promo ad is the last fallback.
 * Display and hide callbacks share the video start time and completion flag that decide reward
 * granting.
 */
package `in`.mellavo.admon.multiMediation.placementController.rewardedController.v1

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.multiMediation.MultiMediationDecisionMaker
import `in`.mellavo.admon.multiMediation.MultiMediationEligibility
import `in`.mellavo.admon.multiMediation.abInfra.AbInfra
import `in`.mellavo.admon.util.ExecutorUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import kotlinx.coroutines.delay
import kotlin.math.pow

class RewardedController(private val decisionMaker: MultiMediationDecisionMaker) {

    /**
     * Guards initialize so it runs at most once; it is set before the suspending work, so a repeat
     * call during initialization also returns early.
     */
    private var isInitialized = false
    /**
     * Set from outside through setVideoSeenCompletely; checkAndGrantReward clears it after
     * granting so one completion grants once.
     */
    private var videoSeenCompletely = false
    /**
     * Baseline for the reward duration check; set when an ad is displayed and again after a grant.
     */
    private var videoStartedTime: Long = 0
    private val rewardedCaching = RewardedCaching()
    /**
     * Starts true and is cleared the first time isAnyAdAvailable finds a loaded unit; nothing in
     * this class sets it back to true.
     */
    private var xPromoAdsEligibility = true

    /**
     * Initializes units one by one and routes each by ad type: type 1 goes to the interstitial
     * model, type 3 to the rewarded model, and any other type is skipped as a failure.
     */
    private suspend fun initializeAdUnits(adUnits: List<String>, timeToInitialize: Int) {
        Logger.d("MultiMediation:", "rewardedController: initializing rewarded adUnits.")
        if (adUnits.isEmpty()) {
            Logger.d("MultiMediation:", "rewardedController: adUnits empty, returning. ")
            return
        }
        Logger.d("MultiMediation:", "rewardedController: starting adUnit initialization")
        adUnits.forEachIndexed { index, name ->
            var status = false
            Logger.d("MultiMediation:", "rewardedController: initializing adUnit: $name")
            // The first unit starts at once; each later unit first waits until enough memory is
            // free.
            if (index != 0) {
                MediationUtil.waitForMinMemoryAvailable(timeToInitialize)
            }

            status = when (MediationUtil.getAdTypeForAdUnitName(name)) {
                1 -> decisionMaker.interstitialModel.initAdUnit(name, timeToInitialize)
                3 -> decisionMaker.rewardedModel.initAdUnit(name, timeToInitialize)
                else -> {
                    false
                }
            }

            // Pauses only after a successful init, for timeToInitialize seconds (30 gives 30000
            // ms); failed units move straight on.
            if (status) delay(timeToInitialize * 1000L)
        }
    }

    /**
     * Does nothing while the rewarded ad type feature is enabled. A cap of -1 means no cap, so the
     * raw retry count is used. Count 5 with cap 3 gives attempt 2, which is a 4 s delay. Count 2
     * with cap 3 keeps 2, or drops to 0 (a 1 s delay) when immediateReloadSwitch is on.
     */
    private fun scheduleAdUnitReload(adUnit: AdUnit, bucketReloadCap: Int) {
        if (decisionMaker.rewardedAdTypeController.isFeatureEnabled()) return
        var retryAttempt = adUnit.reloadBucketRetryCount

        if (bucketReloadCap != -1)
            retryAttempt = if (bucketReloadCap >= adUnit.reloadBucketRetryCount) {
                if (rewardedCaching.immediateReloadSwitch) 0 else
                    retryAttempt
            } else adUnit.reloadBucketRetryCount - bucketReloadCap

        Logger.d("MultiMediation:", "rewardedController: scheduling reload, bucketReloadCap: $bucketReloadCap, retryAttempt: ${adUnit.reloadBucketRetryCount}, retryDelay: $retryAttempt")
        // Exponential backoff in seconds, capped at 2^6
        val retryDelay = 2.0.pow(retryAttempt.coerceAtMost(6))
        val name = adUnit.name

        // The delay runs in a background coroutine, so the failure callback returns at once; the
        // reload is then tagged as a retry request.
        ExecutorUtil.launchDefault({
            delay(retryDelay.toLong() * 1000)
            decisionMaker.rewardedModel.calculateFloorAndLoad(name, "retry_request")
        })
    }

    private fun setVideoStartTime() {
        videoStartedTime = MediationUtil.getCurrentTimestamp()
    }

    /**
     * Grants when the video is complete and at least 5 units of timestamp time have passed, or
     * when 15 have passed regardless, or when the video is complete on a mediationAdType 1 unit at
     * any duration. For example, a completed type 3 video at 3 is refused, and at 5 it is granted.
     */
    fun checkAndGrantReward(adUnit: AdUnit) {
        val duration = MediationUtil.getCurrentTimestamp() - videoStartedTime
        if ((videoSeenCompletely && duration >= 5) || (duration >= 15)
            || videoSeenCompletely && (adUnit.mediationAdType == 1)
        ) {
            // Clearing the flag and restarting the clock means an immediate second call fails
            // every condition, so there is no double grant.
            setVideoSeenCompletely(false)
            setVideoStartTime()
            AdmonMediation.instance.featureController.getUnifiedTracking().grantTracking(adUnit)
            val finalData = AdmonMediation.instance.featureController.getRewardedVideoFeatureController()
                .onRewardedVideoCompleted(false)
            AdmonMediation.instance.mediationListeners?.onRewardedVideoAdHidden(true, finalData)
        } else AdmonMediation.instance.mediationListeners?.onRewardedVideoAdHidden(false, "")
    }

    /**
     * With caching on, the configured list is used; otherwise the single default rewarded unit.
     * Int.MAX_VALUE means no limit, and a limit of 2 on four units keeps the first two.
     */
    fun getAdUnitsToInit(): List<String> {
        val adUnits = listOf(MultiMediationEligibility.instance.getDefaultAdUnitName(3))
        val adUnitsToInit = if (rewardedCaching.rewardedCachingEnabled) rewardedCaching.adUnitsToInit else adUnits
        val limitedNo = AdmonMediation.instance.featureController
            .getLimitedAdTypesInit().getMaxNumOfAdUnitsToInit("REWARDED")
        return if (limitedNo == Int.MAX_VALUE) adUnitsToInit else adUnitsToInit.take(limitedNo)
    }

    fun getAdmobFloorFixMultiplier(appDate: Int): Double {
        // A multiplier of 1.0 leaves the floor unchanged when caching is off.
        return if (isRewardedCachingEnabled()) rewardedCaching.getAdmobFloorFixMultiplier(appDate)
        else 1.0
    }

    /**
     * Returns a pair: first is the reload cap and second is the bucket index, with -1 marking a
     * failed lookup, as onAdLoadFailed reads it.
     */
    fun getBucketReloadCapValueIndex(adUnitInfoSize: Int) = rewardedCaching.getBucketReloadCapValueIndex(adUnitInfoSize)

    /**
     * Same source as getAdUnitsToInit but without the init limit.
     */
    fun getEligibleAdUnits(): MutableList<String> {
        if (rewardedCaching.rewardedCachingEnabled) return rewardedCaching.adUnitsToInit.toMutableList()
        return mutableListOf(MultiMediationEligibility.instance.getDefaultAdUnitName(3))
    }

    fun getFloorMultipliers(rewardedShowCount: Int) = rewardedCaching.getBucketFloorMultiplier(rewardedShowCount)

    fun getMaxRvPlacementCpm(): Double {
        val sortedAdNames = getSortedAdUnitNames()
        if (sortedAdNames.isEmpty()) return 0.0
        // The list is sorted by cpm, so its first entry is the maximum; the result is 0.0 when
        // nothing is loaded or the unit is unknown.
        return decisionMaker.getAdUnitForAdUnitName(sortedAdNames[0])?.cpm ?: 0.0
    }

    // Loaded eligible ad units, highest cpm first
    fun getSortedAdUnitNames(): List<String> {
        // Names with no AdUnit or not yet loaded are dropped; the stable sort keeps eligible-list
        // order for equal cpm.
        val decisionMakerInstance = MultiMediationDecisionMaker.instance
        return getEligibleAdUnits().mapNotNull { name ->
            decisionMakerInstance.getAdUnitForAdUnitName(name)?.takeIf { it.loaded }?.let { name to it }
        }.sortedByDescending { it.second.cpm }.map { it.first }.toMutableList()
    }

    suspend fun initialize() {
        if (isInitialized) return
        // When the feature is enabled, isInitialized stays false, so a later call checks again.
        if (decisionMaker.rewardedAdTypeController.isFeatureEnabled()) return

        isInitialized = true
        Logger.d("MultiMediation:", "rewardedController: controller initialize")
        // Must come before getAdUnitsToInit and timeToInitialize below, since both read the
        // caching configuration loaded here.
        rewardedCaching.loadRewardedCaching(AbInfra.instance.getRewardedVariant())
        Logger.d("MultiMediation:", "rewardedController: initializing adModel")
        decisionMaker.rewardedModel.initialize()
        initializeAdUnits(getAdUnitsToInit(), if (rewardedCaching.rewardedCachingEnabled) rewardedCaching.timeToInitialize else 30)
    }

    fun isAnyAdAvailable(flag: Boolean): Boolean {
        Logger.d("MultiMediation:", "rewardedController: loadedAdUnits:${getSortedAdUnitNames()}")
        return if (getSortedAdUnitNames().isNotEmpty()) {
            xPromoAdsEligibility = false
            true
        } else xPromoAdsEligibility && AdmonMediation.instance.admonConfig.canShowXPromoAds()
    }

    fun isRewardedCachingEnabled(): Boolean = rewardedCaching.rewardedCachingEnabled

    fun onAdDisplayFailed(adUnitName: String, error: String) {
        Logger.d("MultiMediation:", "rewardedController: onAdDisplayFailed received for $adUnitName")
        AdmonMediation.instance.mediationListeners?.onRewardedVideoAdDisplayFailed(error)
    }

    fun onAdDisplayed(adUnitName: String) {
        Logger.d("MultiMediation:", "rewardedController: onAdDisplayed received for $adUnitName")
        // This timestamp is what checkAndGrantReward measures the watch duration from.
        setVideoStartTime()
        AdmonMediation.instance.featureListeners?.rvAfterRewardData(AdmonMediation.instance.featureController.getGrantApprovedData().toString())

        AdmonMediation.instance.mediation.mediationData.setScreenAfterAppPause("RV")
        AdmonMediation.instance.mediationListeners?.onRewardedVideoAdDisplayed()
    }

    fun onAdHidden(adUnitName: String) {
        val adUnit = decisionMaker.getAdUnitForAdUnitName(adUnitName) ?: return

        // Type 1 units are reported to the decision maker as rewarded before the duration check;
        // unknown names are ignored by the early return.
        if (adUnit.mediationAdType == 1) decisionMaker.onUserRewarded(adUnitName)
        checkAndGrantReward(adUnit)
        AdmonMediation.instance.applicationData.setTimeSinceLastRV(0)
        Logger.d("MultiMediation:", "rewardedController: onAdHidden: $adUnitName")

    }

    /**
     * Caching on: the unit's retry count resets when the bucket index moves, then increments, so
     * the first failure in a new bucket counts as 1 before the backoff is computed.
     */
    fun onAdLoadFailed(adUnitName: String) {
        val adUnit = decisionMaker.getAdUnitForAdUnitName(adUnitName) ?: return

        if (isRewardedCachingEnabled()) {
            val reloadCapInfo = getBucketReloadCapValueIndex(decisionMaker.rewardedModel.getNumberOfLoadedAdUnits())
            Logger.d("MultiMediation:", "rewardedController: onAdLoadFailed: currentBucketReloadCap: ${reloadCapInfo.first}")
            // A failed bucket lookup skips the bucket bookkeeping and schedules the backoff from
            // the unit's current count.
            if (reloadCapInfo.second == -1) {
                Logger.d("MultiMediation:", "rewardedController: onAdLoadFailed: error in getting reloadCpm, scheduling exponential retry")
                scheduleAdUnitReload(adUnit, reloadCapInfo.first as Int)
                return
            }
            if (reloadCapInfo.second != adUnit.loadBucketIndex) {
                Logger.d("MultiMediation:", "interstitialController: onAdLoadFailed: reloadCapIndex has changed, resetting retry attempt:")
                adUnit.resetReloadBucketRetryCount()
            }
            adUnit.loadBucketIndex = reloadCapInfo.second
            adUnit.incReloadBucketRetryCount()
            scheduleAdUnitReload(adUnit, reloadCapInfo.first)
        } else {
            Logger.d("MultiMediation:", "interstitialController: caching disabled, scheduling exponential retry.")
            // -1 disables the cap, so the backoff uses the unit's current retry count.
            scheduleAdUnitReload(adUnit, -1)
        }
    }

    fun setVideoSeenCompletely(videoSeenCompletely: Boolean) {
        this.videoSeenCompletely = videoSeenCompletely
    }

    /**
     * Returns false only when nothing is loaded. If every show attempt fails, it requests a
     * cross-promo ad and still returns true.
     */
    suspend fun showAnyAdAvailable(): Boolean {
        var showStatus = false
        var admobDefaultShowCpm = 0.0
        val loadedAdUnits = getSortedAdUnitNames()
        if (loadedAdUnits.isEmpty()) return false

        val admobDefaultAdUnits = decisionMaker.rewardedModel.getAdmobDefaultLoadedAdUnits()
        Logger.d("MultiMediation:", "rewardedController: admobDefaultAdUnits:$admobDefaultAdUnits")
        // Default units go first when historic average times multiplier meets the best loaded cpm:
        // an average of 2.0 times 1.5 gives 3.0, which beats 2.5.
        if (admobDefaultAdUnits.isNotEmpty()) {
            val historicAvg = decisionMaker.rewardedModel.getAvgHistoricCpm()
            val defaultShowMultiplier = rewardedCaching.admobDefaultShowMultiplier
            val highestLoadedAdCpm = decisionMaker.getAdUnitForAdUnitName(loadedAdUnits[0])?.cpm ?: 0.0
            admobDefaultShowCpm = historicAvg * defaultShowMultiplier

            Logger.d("MultiMediation:", "rewardedController: historicAvg:$historicAvg, defaultShowMultiplier:$defaultShowMultiplier, highestLoadedAdCpm: $highestLoadedAdCpm")
            if (admobDefaultShowCpm >= highestLoadedAdCpm) {
                for ((index, adUnit) in admobDefaultAdUnits.withIndex()) {
                    Logger.d("MultiMediation:", "rewardedController: sending showCall default: $adUnit")
                    // The fallback list handed to the decision maker is the untried defaults plus
                    // all loaded units, minus the one being shown.
                    val allAdUnitNamesList = admobDefaultAdUnits.drop(index) + loadedAdUnits
                    val remainingAdUnits = allAdUnitNamesList.filter { it != adUnit }
                    showStatus = MultiMediationDecisionMaker.instance.checkAndShowAd(adUnit, 3, remainingAdUnits)
                    if (showStatus) break
                }
            }
        }
        if (!showStatus) {
            val adUnitsCpmInfo = loadedAdUnits.associateWith { loadedAdUnit: String ->
                MultiMediationDecisionMaker.instance.getAdUnitForAdUnitName(loadedAdUnit)?.cpm ?: 0.0
            }

            // Defaults take admobDefaultShowCpm, overriding a loaded cpm for the same name; this
            // stays 0.0 if the default branch never ran.
            val adUnitsToShowCpm = adUnitsCpmInfo + admobDefaultAdUnits.associateWith { _ ->
                admobDefaultShowCpm
            }

            // Only defaults not already in the loaded list are added, so no name appears twice in
            // the fallback.
            val admobUniqueAdUnits = admobDefaultAdUnits - loadedAdUnits.toSet()
            Logger.d("MultiMediation:", "rewardedController: sending showCall: $loadedAdUnits")
            for ((index, adUnitName) in loadedAdUnits.withIndex()) {
                Logger.d("MultiMediation:", "rewardedController: sending showCall Normal: $adUnitName")
                val allAdUnitNamesList =
                    (loadedAdUnits.drop(index) + admobUniqueAdUnits).sortedByDescending {
                        adUnitsToShowCpm[it] ?: 0.0
                    }
                val remainingAdUnits = allAdUnitNamesList.filter { it != adUnitName }
                showStatus = MultiMediationDecisionMaker.instance.checkAndShowAd(adUnitName, 3, remainingAdUnits)
                if (showStatus) break
            }
        }

        Logger.d("MultiMediation:", "rewardedController: showStatus: $showStatus")
        if (!showStatus) {
            AdmonMediation.instance.mediationListeners?.showXPromoAd()
            return true
        }

        return showStatus
    }
}
