/*
 * Coordinates the interstitial placement across several mediation sources. It decides which ad
 * units to initialize, tracks which are loaded, chooses which one to show and schedules reloads
 * after failures or dismissals. Its settings live in an InterstitialCaching instance that
 * initialize() loads from an experiment variant, so initialize() must run before the other methods
 * give meaningful answers. Load results arrive through onAdLoaded and onAdLoadFailed, which reset
 * or grow each unit's retry count and schedule delayed reloads through the decision maker's
 * interstitial model. After an ad is hidden, one low-cpm cached unit may be destroyed and
 * reloaded, and showAnyAdAvailable tries loaded units from the highest cpm down.
 */
package `in`.mellavo.admon.multiMediation.placementController.interstitialController

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.model.adUnitModel.AdUnitIt
import `in`.mellavo.admon.multiMediation.MultiMediationEligibility
import `in`.mellavo.admon.multiMediation.placementController.MultiMediationDecisionMaker
import `in`.mellavo.admon.util.CoroutineManager
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import kotlinx.coroutines.delay
import kotlin.math.min
import kotlin.math.pow

/**
 * Keeps no per-unit state of its own: loaded flags, cpm and retry counters live on the AdUnit
 * objects, which are looked up by name from the decision maker on every call.
 */
class InterstitialController(private val decisionMaker: MultiMediationDecisionMaker) {

    /**
     * Stays 0 until initialize() reads the experiment variant, and only this class can change it.
     */
    var interstitialVariant = 0
        private set
    val cachingInstance = InterstitialCaching()
    /**
     * Recomputed on every access, so each read reflects the current loaded flags and cpm values.
     * Unloaded units are dropped before sorting, which means the empty list is the "nothing to
     * show" signal used by isAnyAdAvailable and showAnyAdAvailable.
     */
    val sortedAdUnitNames
        get() = run {
            val eligibleNames =
                if (!isInterstitialCachingEnabled) mutableListOf(
                    MultiMediationEligibility.instance.getDefaultAdUnitName(1)
                )
                else cachingInstance.adUnitsToInit.toMutableList()
            // A name with no matching ad unit counts as not loaded and is removed.
            eligibleNames.removeAll {
                !(MultiMediationDecisionMaker.instance.getAdUnitForAdUnitName(it)?.loaded ?: false)
            }
            // highest cpm first; mediation ad type 3 uses the adjusted cpm
            eligibleNames.sortByDescending {
                val adUnit = MultiMediationDecisionMaker.instance.getAdUnitForAdUnitName(it)
                when {
                    adUnit == null -> 0.0
                    // getRvInItAdjustedCpm currently returns the plain cpm, so type 3 units sort
                    // by cpm like the rest.
                    adUnit.mediationAdType == 3 -> getRvInItAdjustedCpm(adUnit)
                    else -> adUnit.cpm
                }
            }
            eligibleNames
        }

    /**
     * Uses the same source lists as sortedAdUnitNames but does no loaded filter and no sorting.
     */
    val eligibleAdUnitNames
        get() = run {
            if (cachingInstance.interstitialCachingEnabled)
                cachingInstance.adUnitsToInit.toMutableList()
            else mutableListOf(MultiMediationEligibility.instance.getDefaultAdUnitName(1))
        }


    val isInterstitialCachingEnabled
        get() = cachingInstance.interstitialCachingEnabled

    fun onAdLoaded(
        adUnitName: String
    ) {
        // Names without an ad unit are ignored. A successful load resets the retry count, so the
        // next failure starts from the shortest backoff.
        val au =
            (decisionMaker.getAdUnitForAdUnitName(adUnitName) ?: return) as AdUnitIt
        au.resetReloadBucketRetryAttempt()
    }

    suspend fun onAdHidden(
        adUnitName: String
    ) {
        val config = AdmonMediation.instance.admonConfig
        config.sendInterstitialAdDismissCallback()
        Logger.d("mediation log: adsSdk: multiMediation: interstitialController: onAdHidden received for $adUnitName")
        checkAndDestroyLowestCpmAd()
    }

    fun onAdDisplayed(
        adUnitName: String
    ) {
        Logger.d("mediation log: adsSdk: multiMediation: interstitialController: onAdDisplayed received for $adUnitName")
    }

    fun onAdLoadFailed(adUnitName: String) {
        val au =
            (decisionMaker.getAdUnitForAdUnitName(adUnitName) ?: return) as AdUnitIt
        // With caching on, the retry count is kept per reload-cap bucket, and the bucket is chosen
        // by how many interstitial units are currently loaded.
        if (cachingInstance.interstitialCachingEnabled) {
            // Returns a pair: first is the bucket's reload cap and second is its index, with -1 as
            // the index when no cap could be found.
            val currentBucketReloadCap =
                getBucketReloadCapValueIndex(decisionMaker.interstitialModel.numberOfLoadedAdUnits)
            Logger.d("mediation log: adsSdk: multiMediation: interstitialController: onAdLoadFailed: currentBucketReloadCap: ${currentBucketReloadCap.first}")
            // On lookup failure the retry count is left unchanged, so the delay comes only from
            // the existing count and the returned cap.
            if (currentBucketReloadCap.second == -1) {
                Logger.d("mediation log: adsSdk: multiMediation: interstitialController: onAdLoadFailed: error in getting reloadCpm, scheduling exponential retry")
                scheduleAdUnitReload(au, currentBucketReloadCap.first)
                return
            }
            // When the loaded-unit count moves the unit into another bucket, the count restarts,
            // so after the increment below it is 1.
            if (currentBucketReloadCap.second != au.loadBucketIndex) {
                Logger.d("mediation log: adsSdk: multiMediation: interstitialController: onAdLoadFailed: reloadCapIndex has changed, resetting retry attempt:")
                au.resetReloadBucketRetryAttempt()
            }
            au.loadBucketIndex = currentBucketReloadCap.second
            au.incReloadBucketRetryAttempt()
            scheduleAdUnitReload(au, currentBucketReloadCap.first)
        } else {
            Logger.d("mediation log: adsSdk: multiMediation: interstitialController: caching disabled, scheduling exponential retry")
            // A cap of -1 makes scheduleAdUnitReload use pure exponential backoff. The retry count
            // grows with each failure on this path.
            au.incReloadBucketRetryAttempt()
            scheduleAdUnitReload(au, -1)
        }
    }

    /**
     * Turns the retry count and the bucket cap into a delay of 2^n seconds, with n capped at 6 (64
     * s). Example: attempt 4 and cap 2 give n = 2, so 4 s; attempt 4 and cap 5 give n = 0 (1 s) if
     * immediateReloadSwitch is on, otherwise n = 4 (16 s); cap -1 with attempt 3 gives 8 s.
     */
    private fun scheduleAdUnitReload(
        adUnit: AdUnitIt,
        bucketReloadCap: Int
    ) {
        var retryDelay = adUnit.reloadBucketRetryAttempt
        if (bucketReloadCap != -1) {
            // if bucketReloadCap is at least retryAttempt, reload immediately when immediateReloadSwitch is on
            // if bucketReloadCap is less than retryAttempt, we will wait for (retryAttempt - bucketReloadCap)
            if (bucketReloadCap >= adUnit.reloadBucketRetryAttempt)
                retryDelay =
                    if (cachingInstance.immediateReloadSwitch) 0
                    else retryDelay
            // retryDelay minus bucketReloadCap value to shed equivalent time of exp backoff
            else retryDelay -= bucketReloadCap
        }
        Logger.d("mediation log: adsSdk: multiMediation: interstitialController: scheduling reload, bucketReloadCap: $bucketReloadCap,retryAttempt:${adUnit.reloadBucketRetryAttempt}, retryDelay:$retryDelay")
        val delayTime = 2.0.pow(min(6, retryDelay))
        // The name is captured before launching, so the delayed reload looks the unit up again by
        // name rather than relying on the AdUnitIt instance.
        val adUnitName = adUnit.name
        CoroutineManager.launchDefault {
            delay(delayTime.toLong() * 1000)
            decisionMaker.interstitialModel.calculateFloorAndLoad(
                adUnitName,
                "retry_request"
            )
        }
    }

    /**
     * Runs after each dismissal and destroys at most one cached unit, then reloads it. Nothing
     * happens unless caching is enabled and the caching config's reload flag is set.
     */
    private suspend fun checkAndDestroyLowestCpmAd() {
        Logger.d("mediation log: adsSdk: multiMediation: interstitialController: checkAndDestroyLowestCpmAd 1")
        if (!cachingInstance.interstitialCachingEnabled)
            return
        Logger.d("mediation log: adsSdk: multiMediation: interstitialController: checkAndDestroyLowestCpmAd 2")
        if (!cachingInstance.getReloadAdUnitFlag()) return
        Logger.d("mediation log: adsSdk: multiMediation: interstitialController: checkAndDestroyLowestCpmAd 3")

        // Units are expected in ascending cpm order, so the loop reaches the cheapest unit first.
        // Mediation source 3 units are never candidates.
        val increasingCpmAdUnits =
            decisionMaker.interstitialModel.getIncreasingCpmInterstitialAdUnits()
        increasingCpmAdUnits.removeAll {
            val au = MultiMediationDecisionMaker.instance.getAdUnitForAdUnitName(it)
            au?.mediationSource == 3
        }

        Logger.d("mediation log: adsSdk: multiMediation: interstitialController: checkAndDestroyLowestCpmAd 4: $increasingCpmAdUnits")
        if (increasingCpmAdUnits.isEmpty()) return

        val sortedAdUnitNames = this@InterstitialController.sortedAdUnitNames
        val cpmOfHighestCPMLoadedAdUnit =
            sortedAdUnitNames.getOrNull(0)?.let { decisionMaker.getAdUnitForAdUnitName(it)?.cpm } ?: 0.0
        val historicAvg = decisionMaker.interstitialModel.getAvgHistoricCpm()
        val last5AdsHistoricAvg =
            decisionMaker.interstitialModel.getAvgHistoricCpm(5)

        Logger.d("mediation log: adsSdk: multiMediation: interstitialController: checkAndDestroyLowestCpmAd 5: $historicAvg, $last5AdsHistoricAvg, $cpmOfHighestCPMLoadedAdUnit")
        // Without any historic cpm there is nothing to compare against, so no unit is destroyed.
        if (historicAvg == 0.0)
            return

        for (au in increasingCpmAdUnits) {
            val adUnit = decisionMaker.getAdUnitForAdUnitName(au) ?: continue

            // A source 5 unit with zero cpm is judged against the last five ads instead. Example:
            // last-5 average 1.0 and multiplier 3 mean it is destroyed once the best loaded cpm
            // reaches 3.0.
            if (adUnit.mediationSource == 5 && adUnit.cpm == 0.0) {
                // for admob default, destroy the ad if the highest loaded cpm
                // reaches last5AdsAvg * admobDefaultDestroyMultiplier
                if (last5AdsHistoricAvg == 0.0)
                    continue
                if (cpmOfHighestCPMLoadedAdUnit >= cachingInstance.admobDefaultDestroyMultiplier * last5AdsHistoricAvg) {
                    Logger.d("mediation log: adsSdk: multiMediation: interstitialController: checkAndDestroyLowestCpmAd 6: destroying ${adUnit.name}")
                    destroyAndReloadAdUnit(adUnit, "ADMOB_DEFAULT_DESTROY")
                    break
                }

            } else if (adUnit.cpm < cachingInstance.reloadCpmThreshold * historicAvg) {
                // Other units are destroyed when their cpm falls below threshold × historic
                // average. Example: average 2.0 and threshold 0.5 mean the first unit under 1.0 is
                // replaced.
                Logger.d("mediation log: adsSdk: multiMediation: interstitialController: checkAndDestroyLowestCpmAd 7: destroying ${adUnit.name}")
                destroyAndReloadAdUnit(adUnit, "IT_THRESHOLD_HIGHER")
                break
            }
        }
    }

    /**
     * Clearing loaded and cpm first drops the unit from sortedAdUnitNames and from the cpm
     * comparisons before tracking and the reload happen. Only ad type 1 units are reloaded here.
     */
    private suspend fun destroyAndReloadAdUnit(
        adUnit: AdUnit,
        reason: String
    ) {
        adUnit.loaded = false
        adUnit.cpm = 0.0
        AdmonMediation.instance.featureController.unifiedTracking.destroyTracking(
            adUnit,
            "multiMediationItCaching",
            reason,
            1
        )
        if (adUnit.mediationAdType == 1)
            decisionMaker.interstitialModel.calculateFloorAndLoad(
                adUnit.name,
                "IT_THRESHOLD_HIGHER"
            )
    }

    private fun getRvInItAdjustedCpm(adUnit: AdUnit): Double {
        return adUnit.cpm
    }

    fun initialize() {
        Logger.d("mediation log: adsSdk: multiMediation: interstitialController: controller initialize")
        // The variant has to be read first, because loadInterstitialCaching picks its settings
        // from it.
        interstitialVariant =
            AdmonMediation.instance.admonConfig.getExperimentVariant("admon_multi_mediation_inter_psg")

        Logger.d("mediation log: adsSdk: multiMediation: interstitialController: interstitial variant is: $interstitialVariant")
        cachingInstance.loadInterstitialCaching(interstitialVariant)

        Logger.d("mediation log: adsSdk: multiMediation: interstitialController: initializing adModel")
        // The model is initialized before any ad unit init is launched, since initializeAdUnits
        // calls into it.
        decisionMaker.interstitialModel.initialize()
        // With caching off, only the default type 1 unit is initialized, with a fixed 30 s
        // spacing.
        if (cachingInstance.interstitialCachingEnabled)
            initializeAdUnits(cachingInstance.adUnitsToInit, cachingInstance.timeToInitialize)
        else initializeAdUnits(
            mutableListOf(
                MultiMediationEligibility.instance.getDefaultAdUnitName(1)
            ), 30
        )
    }

    /**
     * Returns 1.0 when caching is off, which leaves the floor unchanged when used as a multiplier.
     */
    fun getAdmobFloorFixMultiplier(
        index: Int,
        defaultCapping: Boolean
    ): Double {
        return if (isInterstitialCachingEnabled) cachingInstance.getAdmobFloorFixMultiplier(
            index, defaultCapping
        )
        else 1.0
    }

    fun getBucketReloadCapValueIndex(index: Int) =
        cachingInstance.getBucketReloadCapValueIndex(index)

    fun getFloorMultipliers(index: Int) =
        cachingInstance.getBucketFloorMultiplier(index)

    /**
     * The first sorted name is the loaded unit with the highest cpm; 0.0 means nothing is loaded.
     */
    fun getMaxItPlacementCpm(): Double {
        if (sortedAdUnitNames.isNotEmpty())
            return decisionMaker.getAdUnitForAdUnitName(sortedAdUnitNames[0])?.cpm ?: 0.0
        else return 0.0
    }

    /**
     * Initializes units one at a time in a background coroutine, in list order, so earlier names
     * in the list start first.
     */
    private fun initializeAdUnits(adUnitsToInitialize: List<String>, timeToInitialize: Int) {
        Logger.d("mediation log: adsSdk: multiMediation: interstitialController: initializing interstitial adUnits.")
        if (adUnitsToInitialize.isEmpty()) {
            Logger.d("mediation log: adsSdk: multiMediation: interstitialController: adUnits empty, returning. ")
            return
        }
        Logger.d("mediation log: adsSdk: multiMediation: interstitialController: starting adUnit initialization")
        CoroutineManager.launchDefault {
            var adsInitialized = 0
            for (adUnit in adUnitsToInitialize) {
                // Every unit after the first waits for enough free memory before it is
                // initialized.
                if (adsInitialized != 0)
                    MediationUtil.waitForMinMemoryAvailable(timeToInitialize)
                adsInitialized += 1
                Logger.d("mediation log: adsSdk: multiMediation: interstitialController: initializing adUnit: $adUnit")
                // Type 3 names are skipped entirely. Other non-1 types get no init call, so
                // initStatus stays false and no delay follows.
                if (MediationUtil.getAdTypeForAdUnitName(adUnit) != 3) {
                    var initStatus = false
                    if (MediationUtil.getAdTypeForAdUnitName(adUnit) == 1)
                        initStatus =
                            decisionMaker.interstitialModel.initAdUnit(adUnit, timeToInitialize)
                    Logger.d("mediation log: adsSdk: multiMediation: interstitialController: InitStatus: $adUnit::$initStatus")
                    if (initStatus) { // Wait for time to initialize only when there is a new adUnit to initialize
                        delay(timeToInitialize.toLong() * 1000)
                    }
                }
            }
        }
    }

    fun isAnyAdAvailable(AdToRecahe: Boolean): Boolean {
        Logger.d(
            "mediation log: adsSdk: multiMediation: interstitialController: loadedAdUnits:${sortedAdUnitNames}"
        )
        return sortedAdUnitNames.isNotEmpty()
    }

    fun checkAndScheduleNextItCall(b: Boolean) {
        //do nothing for multimediation
    }

    /**
     * Returns true as soon as one show call succeeds, and false if the loaded list is empty or
     * every attempt fails.
     */
    suspend fun showAnyAdAvailable(): Boolean {
        val adUnitsSortedName = sortedAdUnitNames
        if (adUnitsSortedName.isEmpty())
            return false
        // Default units get first try only when they are not clearly outbid. Example: historic
        // average 2.0 and show multiplier 1.5 give 3.0, so a best loaded cpm of 2.5 lets the
        // defaults go first, while 3.5 does not.
        val admobDefaultAdUnits = decisionMaker.interstitialModel.getAdmobDefaultLoadedAdUnits()
        Logger.d("mediation log: adsSdk: multiMediation: interstitialController: admobDefaultAdUnits:$admobDefaultAdUnits")
        var showStatus = false
        if (admobDefaultAdUnits.isNotEmpty()) {
            val historicAvg = decisionMaker.interstitialModel.getAvgHistoricCpm()
            val defaultShowMultiplier = cachingInstance.getAdmobDefaultShowMultiplier()
            val highestLoadedAdCpm =
                decisionMaker.getAdUnitForAdUnitName(adUnitsSortedName[0])?.cpm ?: 0.0
            Logger.d("mediation log: adsSdk: multiMediation: interstitialController: historicAvg:$historicAvg, defaultShowMultiplier:$defaultShowMultiplier, highestLoadedAdCpm: $highestLoadedAdCpm")
            if (historicAvg * defaultShowMultiplier >= highestLoadedAdCpm) {
                for (mod in admobDefaultAdUnits) {
                    Logger.d("mediation log: adsSdk: multiMediation: interstitialController: sending showCall default: $mod")
                    showStatus =
                        MultiMediationDecisionMaker.instance.checkAndShowAd(
                            mod,
                            1
                        )
                    if (showStatus) {
                        break
                    }
                }
            }
        }
        // Falls back to every loaded unit from the highest cpm down, which may retry default units
        // that already failed above.
        if (!showStatus) {
            Logger.d("mediation log: adsSdk: multiMediation: interstitialController: sending showCall: $adUnitsSortedName")
            for (adUnitName in adUnitsSortedName) {
                Logger.d("mediation log: adsSdk: multiMediation: interstitialController: sending showCall Normal: $adUnitName")
                showStatus = MultiMediationDecisionMaker.instance.checkAndShowAd(
                    adUnitName, 1
                )
                if (showStatus) {
                    break
                }
            }
        }
        Logger.d("mediation log: adsSdk: multiMediation: interstitialController: showStatus: $showStatus")
        return showStatus
    }

    fun sendITAvailableTrackingNative(
        puzzleType: String,
        userCooldownTime: String,
        puzzleClearTime: String
    ) {
        //do nothing for multimediation
    }

    fun updateUserCoolDownTimeNative(userCooldownTime: String) {
        //do nothing for multimediation
    }

    fun setTimeForNextInterstitial(timeInSeconds: String) {
        //do nothing for multimediation
    }

    fun sendITGameViewRequestTrackingNative(puzzleType: String) {
        //do nothing for multimediation
    }
}
