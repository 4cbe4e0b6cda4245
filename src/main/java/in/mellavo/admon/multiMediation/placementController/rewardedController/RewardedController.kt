/*
 * Manages rewarded ads across mediation networks. initialize() reads an experiment variant and
 * loads the caching config into RewardedCaching, then initializes the rewarded model and starts
 * staggered ad-unit initialization in a background coroutine. Load results come back through
 * onAdLoaded and onAdLoadFailed, where failures schedule exponential-backoff reloads bounded by
 * the caching bucket cap. Showing works from loaded units sorted by cpm, may prefer admob default
 * units, and falls back to pspn ads. The timing state set by onAdDisplayed and
 * setVideoSeenCompletely decides, in checkAndGrantReward, whether the reward or the closed
 * callback fires.
 */
package `in`.mellavo.admon.multiMediation.placementController.rewardedController

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.multiMediation.MultiMediationEligibility
import `in`.mellavo.admon.multiMediation.placementController.MultiMediationDecisionMaker
import `in`.mellavo.admon.util.CoroutineManager
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import kotlinx.coroutines.delay
import kotlin.math.min
import kotlin.math.pow

class RewardedController(private val decisionMaker: MultiMediationDecisionMaker) {
    /**
     * Stays 0 until initialize() reads the experiment variant, and RewardedCaching is configured
     * from this value.
     */
    var rewardedVariant = 0
        private set
    private val rewardedCaching: RewardedCaching = RewardedCaching()
    /**
     * Set from outside through setVideoSeenCompletely, and cleared only after a reward is granted.
     */
    private var videoSeenCompletely = false
    /**
     * Timestamp from MediationUtil.getCurrentTimestamp(), reset when an ad is displayed and after
     * each grant; checkAndGrantReward measures elapsed time from it.
     */
    private var videoStartedTime: Long = 0

    /**
     * Initializes units one after another inside a single coroutine, so the order of the list is
     * the order of initialization. Type 1 units go to interstitialModel and type 3 units go to
     * rewardedModel; any other type is skipped without a delay. When an init call returns true,
     * the loop pauses timeToInitialize seconds before the next unit.
     */
    private fun initializeAdUnits(adUnitsToInitialize: List<String>, timeToInitialize: Int) {
        Logger.d("mediation log: adsSdk: multiMediation: rewardedController: initializing rewarded adUnits.")
        if (adUnitsToInitialize.isEmpty()) {
            Logger.d("mediation log: adsSdk: multiMediation: rewardedController: adUnits empty, returning. ")
            return
        }
        Logger.d("mediation log: adsSdk: multiMediation: rewardedController: starting adUnit initialization")
        CoroutineManager.launchDefault {
            var index = 0
            for (adUnitName in adUnitsToInitialize) {
                Logger.d("mediation log: adsSdk: multiMediation: rewardedController: initializing adUnit: $adUnitName")
                // The first unit starts immediately, and every later unit first waits for free
                // memory.
                if(index != 0) {
                    MediationUtil.waitForMinMemoryAvailable(timeToInitialize)
                }
                val sleepNeeded = if (MediationUtil.getAdTypeForAdUnitName(adUnitName) == 1) {
                    decisionMaker.interstitialModel.initAdUnit(adUnitName, timeToInitialize)
                } else if (MediationUtil.getAdTypeForAdUnitName(adUnitName) == 3) {
                    decisionMaker.rewardedModel.initAdUnit(adUnitName, timeToInitialize)
                } else {
                    false
                }
                if (sleepNeeded) {
                    delay(timeToInitialize * 1000L)
                }
                index++
            }
        }
    }

    /**
     * Exponent rules: with cap -1 the exponent is the unit's retry attempt. At or below the cap it
     * is the attempt, or 0 when immediateReloadSwitch is on. Above the cap it is attempt minus
     * cap. For example, attempt 5 with cap 3 gives exponent 2, so the reload waits 4 s.
     */
    private fun scheduleAdUnitReload(unit: AdUnit, bucketReloadCap: Int) {
        var retryDelay: Int = unit.reloadBucketRetryAttempt
        if (bucketReloadCap != -1) {
            if (bucketReloadCap >= unit.reloadBucketRetryAttempt) {
                if (rewardedCaching.immediateReloadSwitch) retryDelay = 0
            } else retryDelay = unit.reloadBucketRetryAttempt - bucketReloadCap
        }
        Logger.d("mediation log: adsSdk: multiMediation: rewardedController: scheduling reload, bucketReloadCap: $bucketReloadCap, retryAttempt:${unit.reloadBucketRetryAttempt}, retryDelay:$retryDelay")
        // The exponent is capped at 6, so no retry waits longer than 64 s. An exponent of 0 still
        // waits 1 s.
        val delaySec = 2.0.pow(min(6, retryDelay))
        // The name is read before launching, so the delayed reload looks up the unit by name and
        // holds no reference to the AdUnit.
        val adUnitName = unit.name
        CoroutineManager.launchDefault {
            delay(delaySec.toLong() * 1000)
            decisionMaker.rewardedModel.calculateFloorAndLoad(adUnitName, "retry_request")
        }
    }

    private fun setVideoStartTime() {
        videoStartedTime = MediationUtil.getCurrentTimestamp()
    }

    /**
     * Grants when the video was seen completely and at least 5 time units passed, when 15 or more
     * passed regardless of completion, or when it was seen completely on a unit with
     * mediationAdType 1. For example, a type-3 unit completed after 3 units gets the closed
     * callback. A grant clears the flag and restarts the timer, so an immediate second call falls
     * to the closed callback.
     */
    fun checkAndGrantReward(adUnit: AdUnit) {
        val videoTime = MediationUtil.getCurrentTimestamp() - videoStartedTime
        if ((videoSeenCompletely && videoTime >= 5) || videoTime >= 15 || (videoSeenCompletely && adUnit.mediationAdType == 1)) {
            setVideoSeenCompletely(false)
            setVideoStartTime()
            AdmonMediation.instance.featureController.unifiedTracking.grantTracking(adUnit)
            AdmonMediation.instance.admonConfig.rvGrantRewardCallback()
        } else {
            AdmonMediation.instance.admonConfig.rvClosedCallback()
        }
    }

    /**
     * Returns the neutral multiplier 1.0 when caching is off.
     */
    fun getAdmobFloorFixMultiplier(notUsed: Int): Double {
        if (isRewardedCachingEnabled()) {
            return rewardedCaching.getAdmobFloorFixMultiplier(notUsed)
        }
        return 1.0
    }


    fun getBucketReloadCapValueIndex(loadedAdUnits: Int): Pair<Number, Number> {
        return rewardedCaching.getBucketReloadCapValueIndex(loadedAdUnits)
    }

    /**
     * Returns a fresh copy of the caching list, or just the default type-3 unit when caching is
     * off.
     */
    fun getEligibleAdUnitNames(): List<String> {
        return if (rewardedCaching.rewardedCachingEnabled) ArrayList(rewardedCaching.adUnitsToInit) else mutableListOf(
            MultiMediationEligibility.instance.getDefaultAdUnitName(
                3
            )
        )
    }

    fun getFloorMultipliers(numberOfLoadedAdUnits: Int): Pair<Number, Number> {
        return rewardedCaching.getBucketFloorMultiplier(numberOfLoadedAdUnits)
    }

    /**
     * Returns the cpm of the highest-priced loaded unit, or 0.0 when nothing is loaded or the top
     * unit can no longer be found.
     */
    fun getMaxRvPlacementCpm(): Double {
        val sortedAdUnitNames: List<String> = getSortedAdUnitNames()
        if (sortedAdUnitNames.isEmpty()) return 0.0
        val adUnit = decisionMaker.getAdUnitForAdUnitName(sortedAdUnitNames[0])
        return adUnit?.cpm ?: 0.0
    }

    /**
     * Builds a new candidate list, drops unknown or unloaded units, then orders the rest by cpm
     * from high to low. For example, loaded cpms 1.5, 3.0 and 0.8 come back in the order 3.0, 1.5,
     * 0.8.
     */
    fun getSortedAdUnitNames(): List<String> {
        val loadedAdUnitNames = if (!rewardedCaching.rewardedCachingEnabled) {
            mutableListOf(
                MultiMediationEligibility.instance.getDefaultAdUnitName(3)
            )
        } else {
            ArrayList(rewardedCaching.adUnitsToInit)
        }
        loadedAdUnitNames.removeAll { adUnitName: String ->
            val adUnit =
                MultiMediationDecisionMaker.instance.getAdUnitForAdUnitName(adUnitName)
            adUnit == null || !adUnit.loaded
        }
        loadedAdUnitNames.sortByDescending { adUnitName: String ->
            val adUnit =
                MultiMediationDecisionMaker.instance.getAdUnitForAdUnitName(adUnitName)
            adUnit?.cpm ?: 0.0
        }
        return loadedAdUnitNames
    }

    fun initialize() {
        Logger.d("mediation log: adsSdk: multiMediation: rewardedController: controller initialize")
        // Must run before loadRewardedCaching, which selects its config from this variant.
        rewardedVariant =
            AdmonMediation.instance.admonConfig.getExperimentVariant("admon_multi_mediation_w2e_psg")
        Logger.d("mediation log: adsSdk: multiMediation: rewardedController: rewarded variant is: $rewardedVariant")
        rewardedCaching.loadRewardedCaching(rewardedVariant)
        Logger.d("mediation log: adsSdk: multiMediation: rewardedController: initializing adModel")
        // The model is initialized before any unit init calls reach it.
        decisionMaker.rewardedModel.initialize()
        if (rewardedCaching.rewardedCachingEnabled) {
            initializeAdUnits(rewardedCaching.adUnitsToInit, rewardedCaching.timeToInitialize)
        } else {
            // Without caching, only the default unit is initialized, with a fixed 30-second pause.
            initializeAdUnits(
                mutableListOf(MultiMediationEligibility.instance.getDefaultAdUnitName(3)),
                30
            )
        }
    }

    /**
     * When any unit is loaded, turns off the pspn rewarded flow and reports true. Otherwise the
     * answer comes from canShowPspnAds.
     */
    fun isAnyAdAvailable(pspnFlag: Boolean): Boolean {
        val loadedAdUnits: List<String> = getSortedAdUnitNames()
        Logger.d("mediation log: adsSdk: multiMediation: rewardedController: loadedAdUnits:$loadedAdUnits")
        if (getSortedAdUnitNames().isNotEmpty()) {
            AdmonMediation.instance.admonConfig.turnOffPspnRewardedFlow()
            return true
        }
        return AdmonMediation.instance.admonConfig.canShowPspnAds(pspnFlag)
    }

    fun isRewardedCachingEnabled(): Boolean {
        return rewardedCaching.rewardedCachingEnabled
    }

    fun onAdDisplayed(adUnitName: String) {
        Logger.d("mediation log: adsSdk: multiMediation: rewardedController: onAdDisplayed received for $adUnitName")
        // Starts the watch timer that checkAndGrantReward measures.
        setVideoStartTime()
    }

    /**
     * With rv button fill enabled, reports the best remaining loaded unit as loaded. Nothing is
     * reported when no unit is loaded.
     */
    fun onAdHidden(adUnitName: String) {
        Logger.d("mediation log: adsSdk: multiMediation: rewardedController: onAdHidden: $adUnitName")
        if (AdmonMediation.instance.admonConfig.isRvButtonFillEnabled) {
            val sortedAdUnitNames = getSortedAdUnitNames()
            if(sortedAdUnitNames.isNotEmpty()) {
                val bestAdUnit =
                    MultiMediationDecisionMaker.instance.getAdUnitForAdUnitName(sortedAdUnitNames[0])
                if(bestAdUnit != null) {
                    AdmonMediation.instance.admonConfig.updateAdUnitLoadStatus(true, bestAdUnit)
                }
            }
        }
    }

    fun onAdLoadFailed(adUnitName: String) {
        // Failures for unknown unit names are ignored.
        val adUnit = decisionMaker.getAdUnitForAdUnitName(adUnitName) ?: return
        if (isRewardedCachingEnabled()) {
            val numberOfLoadedAdUnits: Int = decisionMaker.rewardedModel.numberOfLoadedAdUnits
            val bucketReloadCapValueIndex: Pair<Number, Number> =
                getBucketReloadCapValueIndex(numberOfLoadedAdUnits)
            Logger.d("mediation log: adsSdk: multiMediation: rewardedController: onAdLoadFailed: currentBucketReloadCap: " + bucketReloadCapValueIndex.first)
            // An index of -1 retries without touching the attempt count or the stored bucket
            // index.
            if (bucketReloadCapValueIndex.second.toInt() == -1) {
                Logger.d("mediation log: adsSdk: multiMediation: rewardedController: onAdLoadFailed: error in getting reloadCpm, scheduling exponential retry")
                scheduleAdUnitReload(adUnit, bucketReloadCapValueIndex.first.toInt())
                return
            }
            //reset retry delay
            if (bucketReloadCapValueIndex.second.toInt() != adUnit.loadBucketIndex) {
                Logger.d("mediation log: adsSdk: multiMediation: interstitialController: onAdLoadFailed: reloadCapIndex has changed, resetting retry attempt:" )
                adUnit.resetReloadBucketRetryAttempt()
            }
            adUnit.loadBucketIndex = bucketReloadCapValueIndex.second.toInt()
            // Incremented before scheduling, so the first failure in a bucket uses attempt 1. With
            // cap 2 and the switch off, attempts 1, 2 and 3 wait 2 s, 4 s and 2 s.
            adUnit.incReloadBucketRetryAttempt()
            scheduleAdUnitReload(adUnit, bucketReloadCapValueIndex.first.toInt())
        } else {
            Logger.d("mediation log: adsSdk: multiMediation: interstitialController: caching disabled, scheduling exponential retry.")
            // A cap of -1 makes the delay depend only on the unit's current attempt count.
            adUnit.incReloadBucketRetryAttempt()
            scheduleAdUnitReload(adUnit, -1)
        }
    }

    fun onAdLoaded(adUnitName: String) {
        Logger.d("mediation log: adsSdk: multiMediation: rewardedController: onAdLoaded: $adUnitName")
        val adUnit = decisionMaker.getAdUnitForAdUnitName(adUnitName) ?: return
        // A successful load clears the backoff, so the next failure starts from a short delay
        // again.
        adUnit.resetReloadBucketRetryAttempt()
    }

    fun setVideoSeenCompletely(videoSeenCompletely: Boolean) {
        this.videoSeenCompletely = videoSeenCompletely
    }

    /**
     * Returns false at once when nothing is loaded, so pspn ads are tried only after show attempts
     * on loaded units fail.
     */
    suspend fun showAnyAdAvailable(): Boolean {
        val sortedAdUnitNames: List<String> = getSortedAdUnitNames()
        if (sortedAdUnitNames.isEmpty()) {
            return false
        }
        var showStatus = false
        val admobDefaultAdUnits: List<String> =
            decisionMaker.rewardedModel.admobDefaultLoadedAdUnits
        Logger.d("mediation log: adsSdk: multiMediation: rewardedController: admobDefaultAdUnits:$admobDefaultAdUnits")
        // Loaded admob default units go first when the historic average cpm times the show
        // multiplier reaches the best loaded cpm. For example, an average of 2.0 with multiplier
        // 1.2 gives 2.4, which beats a top cpm of 2.0.
        if (admobDefaultAdUnits.isNotEmpty()) {
            val historicAvg: Double = decisionMaker.rewardedModel.getAvgHistoricCpm()
            val defaultShowMultiplier: Double = rewardedCaching.getAdmobDefaultShowMultiplier()
            var highestLoadedAdCpm = 0.0
            val firstAdUnit =
                decisionMaker.getAdUnitForAdUnitName(sortedAdUnitNames[0])
            if (firstAdUnit != null) {
                highestLoadedAdCpm = firstAdUnit.cpm
            }
            Logger.d("mediation log: adsSdk: multiMediation: rewardedController: historicAvg:" + historicAvg + ", defaultShowMultiplier:" + defaultShowMultiplier + ", highestLoadedAdCpm: " + highestLoadedAdCpm)
            if (historicAvg * defaultShowMultiplier >= highestLoadedAdCpm) {
                for (adUnitName in admobDefaultAdUnits) {
                    Logger.d("mediation log: adsSdk: multiMediation: rewardedController: sending showCall default: $adUnitName")
                    showStatus = MultiMediationDecisionMaker.instance.checkAndShowAd(adUnitName, 3)
                    if (showStatus) break
                }
            }
        }
        // Tries the loaded units in descending cpm order until one shows, and may retry units
        // already tried in the default pass.
        if (!showStatus) {
            Logger.d("mediation log: adsSdk: multiMediation: rewardedController: sending showCall: $sortedAdUnitNames")
            for (adUnitName in sortedAdUnitNames) {
                Logger.d("mediation log: adsSdk: multiMediation: rewardedController: sending showCall Normal: $adUnitName")
                showStatus = MultiMediationDecisionMaker.instance.checkAndShowAd(adUnitName, 3)
                if (showStatus) break
            }
        }
        Logger.d("mediation log: adsSdk: multiMediation: rewardedController: showStatus: $showStatus")
        // When every show call fails, the pspn ad decides the result.
        if (!showStatus) {
            return AdmonMediation.instance.admonConfig.checkAndShowPspnAd()
        }
        return true
    }
}
