/*
 * Manages interstitial ads for multi-mediation: it sets up ad units, ranks the loaded ones by cpm,
 * shows the best one, destroys weak ones and schedules reloads after load failures. initialize
 * must run first, because it loads the InterstitialCaching config and every later eligibility,
 * threshold and multiplier lookup reads that shared instance. Loaded state and cpm come from the
 * decision maker's ad units, so getSortedAdUnitNames reflects live load status on every call.
 * Showing first defers to the back-to-back controller, then to admob default units when their
 * adjusted historic cpm wins, and then to the cpm-ranked list. Ad callbacks are forwarded to the
 * app's mediation listeners.
 */
package `in`.mellavo.admon.multiMediation.placementController.interstitialController.v1

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.model.adUnitModel.AdUnitIt
import `in`.mellavo.admon.multiMediation.MultiMediationDecisionMaker
import `in`.mellavo.admon.multiMediation.MultiMediationEligibility
import `in`.mellavo.admon.multiMediation.abInfra.AbInfra
import `in`.mellavo.admon.multiMediation.placementController.backToBack.BackToBackAdMultiController
import `in`.mellavo.admon.multiMediation.placementController.backToBackController.BackToBackAdMultiInterface
import `in`.mellavo.admon.util.ExecutorUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import kotlinx.coroutines.delay

class InterstitialController(private val decisionMaker: MultiMediationDecisionMaker) :
    BackToBackAdMultiInterface {

    /**
     * Shared caching config, filled by initialize; until then its flags keep their initial values,
     * so callers see the non-caching paths.
     */
    private val interstitialCaching = InterstitialCaching()
    /**
     * Set before any suspending work in initialize, so a second call made while the first is
     * suspended returns at once.
     */
    private var isInitialized = false
    /**
     * Hands this controller in as its BackToBackAdMultiInterface; showAnyAdAvailable asks it first
     * before trying single ads.
     */
    internal val backToBackMultiController: BackToBackAdMultiController =
        BackToBackAdMultiController(this, 1, 8)

    fun setTimeForNextInterstitial(timeInSeconds: String) {

    }

    fun sendITAvailableTrackingNative(
        puzzleType: String,
        userCooldownTime: String,
        puzzleClearTime: String
    ) {

    }

    fun sendITGameViewRequestTrackingNative(puzzleType: String) {

    }


    fun updateUserCoolDownTimeNative(userCooldownTime: String) {
    }

    fun checkAndScheduleNextItCall(overridePriorCallCheck: Boolean) {
    }

    /**
     * Initializes the units one at a time, in list order; nothing runs in parallel.
     */
    private suspend fun initializeAdUnits(adUnits: List<String>, timeToInitialize: Int) {
        Logger.d("MultiMediation:", "interstitialController: initializing interstitial adUnits.")

        if (adUnits.isEmpty()) {
            Logger.d("MultiMediation:", "interstitialController: adUnits empty, returning.")
            return
        }

        Logger.d("MultiMediation:", "interstitialController: starting adUnit initialization")

        for (adUnitName in adUnits.withIndex()) {
            // The first unit starts at once, and each later unit first waits for memory, with
            // timeToInitialize passed as the wait budget.
            if (adUnitName.index != 0)
                MediationUtil.waitForMinMemoryAvailable(timeToInitialize)

            Logger.d("MultiMediation:", "interstitialController: initializing adUnit: ${adUnitName.value}")
            val initStatus: Boolean
            // Units of ad type 3 are skipped entirely, with no log and no delay; only ad type 1 is
            // initialized through the interstitial model.
            if (MediationUtil.getAdTypeForAdUnitName(adUnitName.value) == 3) continue
            else if (MediationUtil.getAdTypeForAdUnitName(adUnitName.value) == 1) {
                initStatus = decisionMaker.interstitialModel.initAdUnit(
                    adUnitName.value,
                    timeToInitialize
                )
            } else {
                initStatus = false
            }
            Logger.d(
                "MultiMediation:",
                "interstitialController: InitStatus: ${adUnitName.value}::${initStatus}"
            )

            // Only a successful init pauses before the next unit, e.g. timeToInitialize 30 gives
            // delay(30000); failed or other-type units move on at once.
            if (initStatus) {
                val initDelay = timeToInitialize.toLong() * 1000
                delay(initDelay)
            }
        }
    }

    suspend fun initialize() {
        // While the interstitial ad-type feature is enabled this controller stays inert, and
        // scheduleAdUnitReload checks the same flag.
        if (isInitialized || decisionMaker.interstitialAdTypeController.isFeatureEnabled()) return
        isInitialized = true
        Logger.d("MultiMediation:", "interstitialController: controller initialize")

        // Must come before getAdUnitsToInit and the timeout choice below, since both read the
        // caching flags this call fills in.
        interstitialCaching.loadInterstitialCaching(AbInfra.getInstance().interstitialVariant)

        Logger.d("MultiMediation:", "interstitialController: initializing adModel")
        decisionMaker.interstitialModel.initialize()

        initializeAdUnits(
            getAdUnitsToInit(),
            if (interstitialCaching.interstitialCachingEnabled) interstitialCaching.timeToInitialize else 30
        )
    }

    /**
     * Returns cpm unchanged, so both branches of the sort key in getSortedAdUnitNames give the
     * same value.
     */
    private fun getRvInItAdjustedCpm(adUnit: AdUnit): Double {
        return adUnit.cpm
    }

    /**
     * Keeps only eligible names whose ad unit exists and is loaded, then orders them by cpm,
     * highest first; e.g. A loaded at 2.0, B loaded at 5.0 and C unloaded give [B, A].
     */
    fun getSortedAdUnitNames(): MutableList<String> {
        val multiMediationDecisionMaker = MultiMediationDecisionMaker.getInstance()
        return getEligibleAdUnits().mapNotNull { adUnitName ->
            val adUnit = multiMediationDecisionMaker.getAdUnitForAdUnitName(adUnitName)
                ?.takeIf { it.loaded }
            adUnit?.let { Pair(adUnitName, it) }
        }.sortedByDescending {
            if (it.second.mediationAdType == 3) getRvInItAdjustedCpm(it.second)
            else it.second.cpm
        }.map {
            it.first
        }.toMutableList()
    }

    /**
     * Returns the same list as getEligibleAdUnits: the caching list when caching is on, otherwise
     * just the default unit for ad type 1.
     */
    fun getEligibleAdUnitNames(): MutableList<String> {
        if (interstitialCaching.interstitialCachingEnabled)
            return interstitialCaching.adUnitsToInit.toMutableList()

        return mutableListOf(MultiMediationEligibility.getInstance().getDefaultAdUnitName(1))
    }

    fun getEligibleAdUnits(): MutableList<String> {
        return if (!interstitialCaching.interstitialCachingEnabled)
            mutableListOf(MultiMediationEligibility.getInstance().getDefaultAdUnitName(1))
        else interstitialCaching.adUnitsToInit.toMutableList()
    }

    /**
     * Starts from the same eligible set and cuts it to the configured maximum for "INTERSTITIAL";
     * the MAX_VALUE check returns the full list without copying it.
     */
    fun getAdUnitsToInit(): List<String> {
        val defaultAdUnit = MultiMediationEligibility.getInstance()
            .getDefaultAdUnitName(1)

        var adUnits: List<String> = listOf(defaultAdUnit)

        if (interstitialCaching.interstitialCachingEnabled)
            adUnits = interstitialCaching.adUnitsToInit

        val maxAdUnits =
            AdmonMediation.getInstance().featureController.limitedAdTypesInit.getMaxNumOfAdUnitsToInit(
                "INTERSTITIAL"
            )
        if (maxAdUnits == Integer.MAX_VALUE) return adUnits

        return adUnits.take(maxAdUnits)
    }

    fun isInterstitialCachingEnabled() = interstitialCaching.interstitialCachingEnabled

    fun getCachingInstance(): InterstitialCaching = interstitialCaching

    /**
     * Pure pass-throughs to the caching config; the numLoadedAds and index arguments pick a bucket
     * there.
     */
    fun getMaxAdsToPreload(numLoadedAds: Int): Int {
        return interstitialCaching.getMaxAdsToPreload(numLoadedAds)
    }

    fun getBucketReloadCapValueIndex(numLoadedAds: Int): Pair<Int, Int> {
        return interstitialCaching.getBucketReloadCapValueIndex(numLoadedAds)
    }

    fun getFloorMultipliers(numLoadedAds: Int): Pair<Double, Double> {
        return interstitialCaching.getBucketFloorMultiplier(numLoadedAds)
    }

    fun getPreloadDestroyThresholdWithIndex(index: Int): Pair<Double, Double> {
        return interstitialCaching.getPreloadDestroyThresholdWithIndex(index)
    }

    fun getPreloadMultiplierThresholdWithIndex(index: Int): Pair<Double, Double> {
        return interstitialCaching.getPreloadMultiplierThresholdWithIndex(index)
    }

    fun getAdmobPreloadRuntimes(): AdmobPreloadRuntimes {
        return interstitialCaching.admobPreloadRuntimes
    }

    fun getAdmobDefaultShowMultiplier(): Double {
        return interstitialCaching.admobDefaultShowMultiplier
    }

    /**
     * With caching off the multiplier is a neutral 1.0, so callers can apply it unconditionally.
     */
    fun getAdmobFloorFixMultiplier(currentBucketIndex: Int, didMaxLastTime: Boolean): Double {
        return if (isInterstitialCachingEnabled())
            interstitialCaching.getAdmobFloorFixMultiplier(currentBucketIndex, didMaxLastTime)
        else
            1.0
    }

    /**
     * Returns the cpm of the top-ranked loaded unit, or 0.0 when nothing is loaded or the lookup
     * misses.
     */
    fun getMaxItPlacementCpm(): Double {
        if (getSortedAdUnitNames().isNotEmpty()) {
            val maxCpmAdUnitName = getSortedAdUnitNames()[0]
            return decisionMaker.getAdUnitForAdUnitName(maxCpmAdUnitName)?.cpm
                ?: 0.0
        }
        return 0.0
    }

    /**
     * Retries the unit's load after a delay of 2^n seconds, where n comes from scheduleAfterSec
     * and the unit's retry count.
     */
    private fun scheduleAdUnitReload(adUnit: AdUnitIt, scheduleAfterSec: Int) {
        if (decisionMaker.interstitialAdTypeController.isFeatureEnabled()) return

        // Example with reloadBucketRetryCount 3: scheduleAfterSec 1 gives n = 3 - 1 = 2, a 4 s
        // delay; scheduleAfterSec 5 gives n = 0 (1 s) if immediateReloadSwitch is on, else n = 3
        // (8 s); -1 always uses the count.
        val scheduleAfterSecLocal: Int = if (scheduleAfterSec != -1) {
            if (scheduleAfterSec >= (adUnit.reloadBucketRetryCount)) {
                if (interstitialCaching.immediateReloadSwitch) 0
                else adUnit.reloadBucketRetryCount
            } else {
                adUnit.reloadBucketRetryCount - scheduleAfterSec
            }
        } else {
            adUnit.reloadBucketRetryCount
        }

        // Exponential backoff, capped at 2^6 seconds
        val scheduleSecondsExpo = Math.pow(2.0, Math.min(6, scheduleAfterSecLocal).toDouble())
        // The name is captured before launching, so the delayed job looks the unit up by name
        // rather than holding this reference.
        val adUnitName = adUnit.name
        ExecutorUtil.launchDefault({
            delay(scheduleSecondsExpo.toLong() * 1000)
            decisionMaker.interstitialModel.calculateFloorAndLoad(adUnitName, "retry_request")
        })
    }

    /**
     * Ignores shouldTriggerItCall; the answer is only whether any eligible unit is loaded right
     * now.
     */
    fun isAnyAdAvailable(shouldTriggerItCall: Boolean): Boolean {
        Logger.d("MultiMediation:", "interstitialController: loadedAdUnits:${getSortedAdUnitNames()}")
        return getSortedAdUnitNames().isNotEmpty()
    }

    /**
     * Returns true once some unit accepts a show call; a started back-to-back sequence also counts
     * as shown.
     */
    suspend fun showAnyAdAvailable(): Boolean {
        if (backToBackMultiController.showAnyAdAvailable()) {
            Logger.d("MultiMediation:", "interstitialController: back-to-back sequence started")
            return true
        }

        val displayOrderList = getSortedAdUnitNames()
        if (displayOrderList.isEmpty()) return false

        val admobDefaultAdUnits = decisionMaker.interstitialModel.admobDefaultLoadedAdUnits
        Logger.d("MultiMediation:", "interstitialController: admobDefaultAdUnits:$admobDefaultAdUnits")

        var isAdDisplayed = false
        var updatedAdmobCpm = 0.0

        // Example: historicAvg 4.0 with multiplier 1.2 gives 4.8, which beats a top loaded cpm of
        // 4.5, so default units are tried first in their own order.
        if (admobDefaultAdUnits.isNotEmpty()) {
            val historicAvg = decisionMaker.interstitialModel.getAvgHistoricCpm()
            val defaultShowMultiplier = getAdmobDefaultShowMultiplier()
            val highestLoadedAdCpm =
                decisionMaker.getAdUnitForAdUnitName(displayOrderList[0])?.cpm ?: 0.0

            updatedAdmobCpm = historicAvg * defaultShowMultiplier
            Logger.d(
                "MultiMediation:",
                "interstitialController: historicAvg:$historicAvg, defaultShowMultiplier:$defaultShowMultiplier, highestLoadedAdCpm: $highestLoadedAdCpm"
            )

            if (updatedAdmobCpm >= highestLoadedAdCpm) {
                run loop@{
                    admobDefaultAdUnits.forEachIndexed { index, value ->
                        Logger.d("MultiMediation:", "interstitialController: sending showCall default: $value")
                        // The fallback order for each default is the defaults after it, then the
                        // ranked list, with the candidate itself removed.
                        val showOrder =
                            (admobDefaultAdUnits.drop(index + 1) + displayOrderList).filter { it != value }
                        if (MultiMediationDecisionMaker.getInstance().checkAndShowAd(
                                value,
                                1,
                                showOrder
                            )
                        ) {
                            isAdDisplayed = true
                            return@loop
                        }
                    }
                }
            }
        }

        // Also runs when every admob default was tried and none showed.
        if (!isAdDisplayed) {
            // Admob default units take the adjusted historic cpm
            val cpmDataHashMap = LinkedHashMap<String, Double>()
            displayOrderList.forEach {
                // Defaults are written after the ranked units, so a unit in both lists is ranked
                // at updatedAdmobCpm; this stays 0.0 only when there are no defaults, and then
                // this loop does nothing.
                cpmDataHashMap[it] =
                    MultiMediationDecisionMaker.getInstance().getAdUnitForAdUnitName(it)?.cpm ?: 0.0
            }
            admobDefaultAdUnits.forEach {
                cpmDataHashMap[it] = updatedAdmobCpm
            }

            val displayOrderSet = displayOrderList.toSet()
            // Defaults already in the ranked list are left out here so they are not added twice to
            // the fallback order.
            val remainingAdmobAdUnits = admobDefaultAdUnits.filter { it !in displayOrderSet }

            Logger.d("MultiMediation:", "interstitialController: sending showCall: $displayOrderList")

            run loop@{
                displayOrderList.forEachIndexed { index, value ->
                    Logger.d(
                        "MultiMediation:",
                        "interstitialController: sending showCall Normal: $value"
                    )
                    // The fallback order for each candidate is the lower-ranked units plus the
                    // remaining defaults, re-sorted by the cpm map and with the candidate removed.
                    val showOrder =
                        (displayOrderList.drop(index + 1) + remainingAdmobAdUnits).sortedByDescending { cpmDataHashMap[it] ?: 0.0 }
                            .filter { it != value }
                    if (MultiMediationDecisionMaker.getInstance().checkAndShowAd(
                            value,
                            1,
                            showOrder
                        )
                    ) {
                        isAdDisplayed = true
                        return@loop
                    }
                }
            }
        }

        Logger.d("MultiMediation:", "interstitialController: showStatus: $isAdDisplayed")
        return isAdDisplayed
    }

    /**
     * Marks the unit unloaded with zero revenue and reports the destroy; only ad type 1 units are
     * then sent back to load, so other types stay unloaded.
     */
    suspend fun destroyAndReloadAdUnit(adUnit: AdUnit, reason: String) {
        adUnit.loaded = false
        adUnit.revenue = 0.0
        AdmonMediation.getInstance().featureController.unifiedTracking.destroyTracking(
            adUnit,
            "multiMediationItCaching",
            reason,
            1,
            "success",
            ""
        )

        if (adUnit.mediationAdType == 1) {
            decisionMaker.interstitialModel.calculateFloorAndLoad(adUnit.name, "IT_THRESHOLD_HIGHER")
        }
    }

    /**
     * Both public entry points share one implementation.
     */
    suspend fun checkAndDestroyAdUnits() {
        checkAndDestroyLowestCpmAd()
    }

    suspend fun checkAndDestroyLowestCpmInterstitialAd() {
        checkAndDestroyLowestCpmAd()
    }

    /**
     * Destroys at most one unit per call, walking up from the lowest cpm; caching and its reload
     * flag must both be on.
     */
    internal suspend fun checkAndDestroyLowestCpmAd() {
        Logger.d("MultiMediation:", "interstitialController: checkAndDestroyLowestCpmAd 1")
        if (!interstitialCaching.interstitialCachingEnabled) return

        Logger.d("MultiMediation:", "interstitialController: checkAndDestroyLowestCpmAd 2")
        if (!interstitialCaching.reloadAdUnitFlag) return

        Logger.d("MultiMediation:", "interstitialController: checkAndDestroyLowestCpmAd 3")
        val displayOrderList = decisionMaker.interstitialModel.getSortedInterstitialAdUnits()
        // Units with mediationSource 3 are never destroyed here; the model's list is changed in
        // place by this removal and the reverse below.
        displayOrderList.removeAll {
            val adUnit = MultiMediationDecisionMaker.getInstance().getAdUnitForAdUnitName(it)
            adUnit != null && adUnit.mediationSource == 3
        }

        Logger.d(
            "MultiMediation:",
            "interstitialController: checkAndDestroyLowestCpmAd 4: $displayOrderList"
        )
        if (displayOrderList.isEmpty()) return

        val sortedAdUnitNames = getSortedAdUnitNames()
        if (sortedAdUnitNames.isEmpty()) return

        val highestLoadedAdCpm =
            decisionMaker.getAdUnitForAdUnitName(sortedAdUnitNames[0])?.cpm ?: 0.0
        val historicAvg = decisionMaker.interstitialModel.getAvgHistoricCpm()
        val admobAvg = decisionMaker.interstitialModel.getAvgHistoricCpm(5)

        Logger.d(
            "MultiMediation:",
            "interstitialController: checkAndDestroyLowestCpmAd 5: $historicAvg, $admobAvg, $highestLoadedAdCpm"
        )
        // With no historic average there is nothing to compare against, so nothing is destroyed.
        if (historicAvg == 0.0) return
        displayOrderList.reverse()
        var didDestroy = false

        // Walk from the lowest cpm upwards and destroy at most one ad unit
        run loop@{
            displayOrderList.forEach {
                val adUnit = decisionMaker.getAdUnitForAdUnitName(it) ?: return@forEach

                // Zero-cpm units from mediationSource 5 are judged by the top loaded cpm against
                // admobDefaultDestroyMultiplier times the source-5 average, not by their own cpm.
                if (adUnit.mediationSource == 5 && adUnit.cpm == 0.0) {
                    if (admobAvg == 0.0) return@forEach
                    if (highestLoadedAdCpm >= interstitialCaching.admobDefaultDestroyMultiplier * admobAvg) {
                        Logger.d(
                            "MultiMediation:",
                            "interstitialController: checkAndDestroyLowestCpmAd 6: destroying ${adUnit.name}"
                        )
                        destroyAndReloadAdUnit(adUnit, "ADMOB_DEFAULT_DESTROY")
                        didDestroy = true
                    }
                } else {
                    // Example: reloadCpmThreshold 0.5 and historicAvg 4.0 destroy a unit under
                    // 2.0; units above the cutoff are passed over and the walk goes on upward.
                    if (adUnit.cpm < interstitialCaching.reloadCpmThreshold * historicAvg) {
                        Logger.d(
                            "MultiMediation:",
                            "interstitialController: checkAndDestroyLowestCpmAd 7: destroying ${adUnit.name}"
                        )
                        destroyAndReloadAdUnit(adUnit, "IT_THRESHOLD_HIGHER")
                        didDestroy = true
                    }
                }

                if (didDestroy) return@loop
            }
        }
    }

    /**
     * Unknown names are ignored; a found unit must be an AdUnitIt, or the cast throws
     * ClassCastException.
     */
    fun onAdLoadFailed(adUnitName: String) {
        val adUnit = decisionMaker.getAdUnitForAdUnitName(adUnitName) ?: return
        adUnit as AdUnitIt

        if (interstitialCaching.interstitialCachingEnabled) {
            val currentBucketReloadCap =
                getBucketReloadCapValueIndex(decisionMaker.interstitialModel.numberOfLoadedAdUnits)

            Logger.d(
                "MultiMediation:",
                "interstitialController: onAdLoadFailed: currentBucketReloadCap: ${currentBucketReloadCap.first}"
            )
            // Index -1 means no bucket could be resolved; the retry is scheduled without touching
            // the unit's bucket index or retry count.
            if (currentBucketReloadCap.second == -1) {
                Logger.d(
                    "MultiMediation:",
                    "interstitialController: onAdLoadFailed: error in getting reloadCpm, scheduling exponential retry"
                )
                scheduleAdUnitReload(adUnit, currentBucketReloadCap.first)
                return
            }

            // A bucket change starts backoff over; e.g. count 4 under the old bucket becomes 1
            // after the reset and increment below.
            if (currentBucketReloadCap.second != adUnit.loadBucketIndex) {
                Logger.d(
                    "MultiMediation:",
                    "interstitialController: onAdLoadFailed: reloadCapIndex has changed, resetting retry attempt:"
                )
                adUnit.resetReloadBucketRetryCount()
            }

            adUnit.loadBucketIndex = currentBucketReloadCap.second
            // The count is increased before scheduling, so the first failure in a bucket already
            // backs off at n = 1 when scheduleAfterSec is -1.
            adUnit.incReloadBucketRetryCount()
            scheduleAdUnitReload(adUnit, currentBucketReloadCap.first)
        } else {
            Logger.d(
                "MultiMediation:",
                "interstitialController: caching disabled, scheduling exponential retry"
            )
            // Without caching the backoff depends only on the unit's stored retry count, which
            // is increased before scheduling.
            adUnit.incReloadBucketRetryCount()
            scheduleAdUnitReload(adUnit, scheduleAfterSec = -1)
        }
    }

    override fun onAdDisplayed(adUnitName: String) {
        Logger.d("MultiMediation:", "interstitialController: onAdDisplayed received for $adUnitName")
        // Records that an interstitial was the last screen shown before the listener is told.
        AdmonMediation.getInstance().mediation.mediationData.screenAfterAppPause = "IT"
        AdmonMediation.getInstance().mediationListeners?.onInterstitialAdDisplayed()
    }

    override fun onAdDisplayFailed(adUnitName: String, error: String) {
        AdmonMediation.getInstance().mediationListeners?.onInterstitialAdDisplayFailed(error)
    }

    override fun onAdHidden(adUnitName: String) {
        AdmonMediation.getInstance().mediationListeners?.onInterstitialAdHidden()
        Logger.d("MultiMediation:", "interstitialController: onAdHidden received for $adUnitName")
        // Records the close time and resets timeSinceLastIT, both on the shared application data.
        AdmonMediation.getInstance().applicationData.setLastInterstitialCloseTime()
        AdmonMediation.getInstance().applicationData.timeSinceLastIT = 0L
    }
}
