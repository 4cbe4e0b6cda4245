/*
 * Runs one preloaded interstitial ad unit. Before each load it sets a CPM floor from the user's
 * average historic CPM and the number of loaded units, then asks the preload model to keep up to a
 * configured number of ads ready. It passes ad lifecycle callbacks to the wrapped interstitial
 * controller. When a show ends, the revenue of the last impression decides whether to destroy and
 * reload or to mark the unit loaded again. Calls share retryCount, loadedCountAtRequest (written
 * by the floor step and read after a show), prevImpressionRevenue (written by onRevenuePaid) and
 * prevAssignedAdUnitCpm (written by showAd).
 */
package `in`.mellavo.admon.adSources.admob.interstitial.preload

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adSources.AdData
import `in`.mellavo.admon.adSources.admob.interstitial.AdmobInterstitialController
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.multiMediation.placementController.MultiMediationDecisionMaker
import `in`.mellavo.admon.multiMediation.placementController.interstitialController.InterstitialCaching
import `in`.mellavo.admon.util.CoroutineManager
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import kotlin.math.max

class AdmobPreloadInterstitialController(private val interstitialController: AdmobInterstitialController, private val adUnitName: String) {

    /**
     * Counts only the load failures that happen while the preload model holds zero ads. It is
     * compared with getRetryCountBeforeFloorDecrease both here and in setCpmFloorForPreloadAdUnit,
     * and it goes back to 0 after a floor-decrease reload.
     */
    private var retryCount: Int = 0
    /**
     * The model is built with this controller and the unit name, and it holds the actual ad
     * inventory that the count and show checks query.
     */
    private val preloadModel: AdmobPreloadInterstitialModel = AdmobPreloadInterstitialModel(this, adUnitName)
    /**
     * Stays -1 until a floor is set successfully. After that it holds the loaded-unit count used
     * for the last request, which picks the destroy-threshold bucket in onAdShowCompleted.
     */
    private var loadedCountAtRequest: Int = -1
    /**
     * Keeps the latest revenue from onRevenuePaid. It stays 0.0 until the first paid impression,
     * so before that a threshold check can only pass through the bucketIndex == -1 case.
     */
    private var prevImpressionRevenue = 0.0
    /**
     * Holds the unit's cpm captured just before showing. It is put back on the unit after the show
     * if ads remain.
     */
    private var prevAssignedAdUnitCpm = 0.0
    /**
     * Set true after the first successful load status and never cleared in this class.
     */
    var initialLoadRequestSent: Boolean = false
    /**
     * Resolved once at construction, so the decision-maker singleton and its interstitial
     * controller must exist before this class is created.
     */
    private val interstitialCaching: InterstitialCaching = MultiMediationDecisionMaker.instance.interstitialController.cachingInstance

    // Called after an ad is closed or fails to display; decides whether to keep the preload session or reload
    private suspend fun onAdShowCompleted() {
        Logger.d("mediation log: adsSdk: multiMediation: interstitial: preload: onAdShowCompleted: start for $adUnitName")
        val interstitialModel = MultiMediationDecisionMaker.instance.interstitialModel
        val userHistoricCpm = interstitialModel.getAvgHistoricCpm()
        // The bucket is chosen by the loaded count recorded at the last floor request, not by the
        // current count.
        val (multiplier, bucketIndex) = interstitialCaching.getPreloadDestroyThresholdWithIndex(loadedCountAtRequest)
        Logger.d("mediation log: adsSdk: multiMediation: interstitial: preload: onAdShowCompleted: userHistoricCpm: $userHistoricCpm, loadedCountAtRequest: $loadedCountAtRequest")
        Logger.d("mediation log: adsSdk: multiMediation: interstitial: preload: onAdShowCompleted: prevImpressionRevenue: $prevImpressionRevenue")

        // Calculate revenue threshold (CPM to revenue conversion: CPM/1000)
        val revenueThreshold = (multiplier * userHistoricCpm) / 1000
        Logger.d("mediation log: adsSdk: multiMediation: interstitial: preload: onAdShowCompleted: calculated revenueThreshold: $revenueThreshold")

        // A bucket index of -1 always keeps the session. Example: multiplier 1.5 and historic CPM
        // 4.0 give a threshold of 0.006. Revenue of 0.008 keeps the session, while 0.004 (or an
        // equal 0.006) triggers a reload.
        val shouldContinueFurtherPreload = bucketIndex == -1 || (prevImpressionRevenue > revenueThreshold)
        if(!shouldContinueFurtherPreload) {
            Logger.d("mediation log: adsSdk: multiMediation: interstitial: preload: onAdShowCompleted: revenue below threshold, loading new ad")
            // Destroy tracking is recorded before the reload, because loadInterstitialAd resets
            // the unit's loaded flag and cpm.
            val adUnit = MultiMediationDecisionMaker.instance.getAdUnitForAdUnitName(adUnitName)
            AdmonMediation.instance.featureController.unifiedTracking.destroyTracking(
                adUnit,
                "admonPreloading",
                "IT_THRESHOLD_HIGHER",
                1
            )
            loadInterstitialAd("view_or_not_highest")
        } else if (preloadModel.isInterstitialLoaded()) {
            val adUnit = MultiMediationDecisionMaker.instance.getAdUnitForAdUnitName(adUnitName)
            adUnit?.loaded = true
            adUnit?.cpm = prevAssignedAdUnitCpm
        }
    }

    /**
     * Returns false, leaving the floor fields and loadedCountAtRequest untouched, on a -1 bucket,
     * a zero historic CPM, a malformed multiplier string or any exception. On success it writes
     * cpmFloor, userAvgCpmAtRequest, loadBucketIndex and loadedCountAtRequest.
     */
    private fun setCpmFloorForPreloadAdUnit(adUnit: AdUnit, loadedCount: Int, userHistoricCpm: Double): Boolean {
        try {
            Logger.d("mediation log: adsSdk: multiMediation: interstitial: preload: setCpmFloor: start - loadedCount: $loadedCount, userHistoricCpm: $userHistoricCpm, retryCount: $retryCount")

            // Get multiplier and bucket index for the current loaded count
            val (multiplierString, newBucketIndex) = interstitialCaching.getPreloadMultiplierThresholdWithIndex(loadedCount)
            Logger.d("mediation log: adsSdk: multiMediation: interstitial: preload: setCpmFloor: multipliers: $multiplierString, bucketIndex: $newBucketIndex")

            if (newBucketIndex == -1) {
                Logger.d("mediation log: adsSdk: multiMediation: interstitial: preload: setCpmFloor: invalid multiplier bucket index")
                return false
            }
            if (userHistoricCpm == 0.0) {
                Logger.d("mediation log: adsSdk: multiMediation: interstitial: preload: setCpmFloor: userHistoricCpm is 0.0")
                return false
            }

            // Parse multiplier string (format: "multiplier1_multiplier2")
            val multipliers = multiplierString.split("_")
            if (multipliers.size != 2) {
                Logger.d("mediation log: adsSdk: multiMediation: interstitial: preload: setCpmFloor: invalid floor multiplier format: $multiplierString")
                return false
            }

            val multiplier1 = multipliers[0]
            val multiplier2 = multipliers[1]
            Logger.d("mediation log: adsSdk: multiMediation: interstitial: preload: setCpmFloor: floorMultipliers: [$multiplier1, $multiplier2]")

            // An empty or unparseable stored floor counts as 0.0, which forces the multiplier1
            // path once retries exceed the threshold.
            val currentCpmFloor = adUnit.cpmFloor.toDoubleOrNull() ?: 0.0
            Logger.d("mediation log: adsSdk: multiMediation: interstitial: preload: setCpmFloor: current cpmFloor: $currentCpmFloor")

            // The comparison is strict. With a threshold of 2, the decrease logic starts on the
            // third failure that found no ads.
            val cpmFloor = if (retryCount > interstitialCaching.admobPreloadRuntimes.getRetryCountBeforeFloorDecrease()) {
                Logger.d("mediation log: adsSdk: multiMediation: interstitial: preload: setCpmFloor: retry count exceeded threshold, applying floor decrease logic")
                // A bucket change since the last request also restarts from multiplier1, so a
                // floor from another bucket is never decreased. An unparseable multiplier1 falls
                // back to 1.0.
                if (currentCpmFloor == 0.0 || newBucketIndex != adUnit.loadBucketIndex) {
                    // Set cpmFloor to multiplier1 * userHistoricCpm
                    val newCpmFloor = userHistoricCpm * (multiplier1.toDoubleOrNull() ?: 1.0)
                    Logger.d("mediation log: adsSdk: multiMediation: interstitial: preload: setCpmFloor: setting floor with multiplier 1: $newCpmFloor")
                    adUnit.cpmFloorMultiplier = multiplier1.toDoubleOrNull()?.toString() ?: "1.0"
                    adUnit.floorType = "fm1"
                    Logger.d("mediation log: adsSdk: multiMediation: interstitial: preload: setCpmFloor: set floor type to MULTIPLIER_1")
                    newCpmFloor
                } else {
                    // Decrease cpmFloor by floorDecreaseMultiplier factor
                    val decreasedFloor = currentCpmFloor - (interstitialCaching.admobPreloadRuntimes.getFloorDecreaseMultiplier() * currentCpmFloor)
                    val minFloor = userHistoricCpm * (multiplier2.toDoubleOrNull() ?: 1.0)
                    Logger.d("mediation log: adsSdk: multiMediation: interstitial: preload: setCpmFloor: decreasedFloor: $decreasedFloor, minFloor: $minFloor")
                    val finalFloor = max(minFloor, decreasedFloor)
                    Logger.d("mediation log: adsSdk: multiMediation: interstitial: preload: setCpmFloor: final cpmFloor after max: $finalFloor")
                    // When the decreased floor stays above the minimum, floorType and
                    // cpmFloorMultiplier keep their earlier values.
                    if (finalFloor == minFloor) {
                        adUnit.cpmFloorMultiplier = multiplier2.toDoubleOrNull()?.toString() ?: "1.0"
                        adUnit.floorType = "min_floor"
                    }
                    finalFloor
                }
            } else {
                // Set cpmFloor to multiplier1 * userHistoricCpm
                val newCpmFloor = userHistoricCpm * (multiplier1.toDoubleOrNull() ?: 1.0)
                Logger.d("mediation log: adsSdk: multiMediation: interstitial: preload: setCpmFloor: retry count below threshold, using multiplier 1: $newCpmFloor")
                adUnit.cpmFloorMultiplier = multiplier1.toDoubleOrNull()?.toString() ?: "1.0"
                adUnit.floorType = "fm1"
                newCpmFloor
            }

            // Double.toString can use exponent notation for very small or large values. The user
            // average goes through MediationUtil.toNonScientificString instead.
            adUnit.cpmFloor = cpmFloor.toString()
            adUnit.userAvgCpmAtRequest = MediationUtil.toNonScientificString(userHistoricCpm)
            adUnit.loadBucketIndex = newBucketIndex
            loadedCountAtRequest = loadedCount

            return true
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
            return false
        }
    }

    /**
     * Any exception from the model is logged and reported as not loaded.
     */
    fun isInterstitialLoaded(): Boolean {
        return try {
            val numAdsAvailable = preloadModel.getNumAdsAvailable()
            val isLoaded = numAdsAvailable > 0
            Logger.d("mediation log: adsSdk: multiMediation: interstitial: preload: isInterstitialLoaded: numAds: $numAdsAvailable, isLoaded: $isLoaded")
            isLoaded
        } catch (e: Exception) {
            Logger.d("mediation log: adsSdk: multiMediation: interstitial: preload: isInterstitialLoaded: exception: ${e.message}")
            AdmonMediation.instance.admonConfig.logException(e)
            false
        }
    }

    /**
     * Steps run in this order: reset the unit, set the floor, check the preload limit, load. The
     * resets at the top stay in effect even when a later check aborts with false.
     */
    suspend fun loadInterstitialAd(requestReason: String): Boolean {
        return try {
            Logger.d("mediation log: adsSdk: multiMediation: interstitial: preload: loadInterstitialAd: start for $adUnitName")
            val adUnit = MultiMediationDecisionMaker.instance.getAdUnitForAdUnitName(adUnitName)
            if (adUnit == null) {
                Logger.d("mediation log: adsSdk: multiMediation: interstitial: preload: loadInterstitialAd: adUnit not found for $adUnitName")
                return false
            }
            Logger.d("mediation log: adsSdk: multiMediation: interstitial: preload: sending load call: ${adUnit.name}")

            adUnit.loaded = false
            adUnit.cpm = 0.0
            adUnit.resetRetryAttempt()
            adUnit.updateDataBeforeRequest(requestReason)

            // Get user historic stats for interstitial
            val interstitialModel = MultiMediationDecisionMaker.instance.interstitialModel
            val currLoadedCount = interstitialModel.getNumberOfLoadedAdUnits()
            val userHistoricCpm = interstitialModel.getAvgHistoricCpm()
            Logger.d("mediation log: adsSdk: multiMediation: interstitial: preload: currLoadedCount: $currLoadedCount, userHistoricCpm: $userHistoricCpm")
            // The floor is computed before the max-preload check, so a -1 limit still leaves the
            // new floor written on the unit.
            val isFloorSetForApp = setCpmFloorForPreloadAdUnit(adUnit, currLoadedCount, userHistoricCpm)
            val maxAdsToPreLoadInCurrentSession = interstitialCaching.getMaxAdsToPreload(currLoadedCount)
            Logger.d("mediation log: adsSdk: multiMediation: interstitial: preload: floorStatus: $isFloorSetForApp, maxAdsToPreload: $maxAdsToPreLoadInCurrentSession")
            if (!isFloorSetForApp) {
                Logger.d("mediation log: adsSdk: multiMediation: interstitial: preload: floor setting failed, aborting load")
                return false
            }
            if (maxAdsToPreLoadInCurrentSession == -1) {
                Logger.d("mediation log: adsSdk: multiMediation: interstitial: preload: invalid maxAdsToPreload config, aborting load")
                return false
            }

            val loadStatus = preloadModel.loadInterstitialAd(adUnit, maxAdsToPreLoadInCurrentSession)
            Logger.d("mediation log: adsSdk: multiMediation: interstitial: preload: preloadModel loadStatus: $loadStatus")
            // Recorded after the load call whether or not it succeeded, so it reflects the model's
            // count at this moment.
            adUnit.preloadAdCountAtRequest = preloadModel.getNumAdsAvailable()

            if (loadStatus) {
                initialLoadRequestSent = true
                // The start counter fires only for the "initial_request" reason, not for reloads
                // named "view_or_not_highest" or "floor_decrease".
                if (requestReason == "initial_request") {
                    AdmonMediation.instance.admonConfig.trackCounter("ad_tracking_ampreload", "interstitial", "preload_request_start", "", "", "", adUnit.adUnitId + "." + adUnitName)
                }
                Logger.d("mediation log: adsSdk: multiMediation: interstitial: preload: initial load request sent successfully")
            }

            loadStatus
        } catch (e: Exception) {
            Logger.d("mediation log: adsSdk: multiMediation: interstitial: preload: loadInterstitialAd: exception: ${e.message}")
            AdmonMediation.instance.admonConfig.logException(e)
            false
        }
    }

    fun onAdClicked(adUnitName: String) {
        Logger.d("mediation log: adsSdk: multiMediation: interstitial: preload: onAdClicked - adUnitName: $adUnitName")
        interstitialController.onAdClicked(adUnitName)
    }

    fun onAdClosed(adUnitName: String) {
        // Runs in a coroutine because onAdShowCompleted suspends. The wrapped controller handles
        // the close before the reload-or-keep decision is made.
        CoroutineManager.launchDefault {

            Logger.d("mediation log: adsSdk: multiMediation: interstitial: preload: onAdClosed - adUnitName: $adUnitName")
            interstitialController.onAdClosed(adUnitName)
            onAdShowCompleted()
        }
    }

    fun onAdDisplayFailed(adUnitName: String, errorString: String) {
        // Goes through the same post-show decision as a close, so a failed display can also
        // trigger a reload.
        CoroutineManager.launchDefault {

            Logger.d("mediation log: adsSdk: multiMediation: interstitial: preload: onAdDisplayFailed - adUnitName: $adUnitName, error: $errorString")
            interstitialController.onAdDisplayFailed(adUnitName, errorString)
            onAdShowCompleted()
        }
    }

    fun onAdFailedToLoad(adUnitName: String, errorString: String) {
        Logger.d("mediation log: adsSdk: multiMediation: interstitial: preload: onAdFailedToLoad - adUnitName: $adUnitName, error: $errorString")
        CoroutineManager.launchDefault {
            // The model's count splits the handling. If ads remain, only load-fail tracking and
            // the unit's retry attempt change. If none remain, the wrapped controller is told and
            // retryCount grows.
            val numAdsAvailable = preloadModel.getNumAdsAvailable()
            Logger.d("mediation log: adsSdk: multiMediation: interstitial: preload: onAdFailedToLoad: numAdsAvailable: $numAdsAvailable")
            val adUnit = MultiMediationDecisionMaker.instance.getAdUnitForAdUnitName(adUnitName)
            // The count is read again here, after the value logged above.
            adUnit?.preloadAdCountAtRequest = preloadModel.getNumAdsAvailable()
            AdmonMediation.instance.featureController.unifiedTracking.requestTracking(adUnit, "initial_request")
            if(numAdsAvailable != 0) {
                AdmonMediation.instance.featureController.unifiedTracking.loadFail(adUnit, errorString)
                adUnit?.incRetryAttempt()
            } else {
                interstitialController.onAdFailedToLoad(adUnitName, errorString)
                retryCount++
                Logger.d("mediation log: adsSdk: multiMediation: interstitial: preload: onAdFailedToLoad: retryCount incremented to: $retryCount")
                val retryThreshold = interstitialCaching.admobPreloadRuntimes.getRetryCountBeforeFloorDecrease()
                Logger.d("mediation log: adsSdk: multiMediation: interstitial: preload: onAdFailedToLoad: retryThreshold: $retryThreshold")
                if (retryCount > retryThreshold) {
                    Logger.d("mediation log: adsSdk: multiMediation: interstitial: preload: onAdFailedToLoad: destroying current preload session and reloading with decreased floor")
                    preloadModel.destroyPreloadInterstitialAd()
                    // The reload runs before retryCount is reset, so setCpmFloorForPreloadAdUnit
                    // still sees the exceeded count and takes the floor-decrease branch.
                    loadInterstitialAd("floor_decrease")
                    retryCount = 0
                }
            }
            // Runs on both branches, and after any reload, so the next request data on the unit is
            // tagged "retry_request".
            adUnit?.updateDataBeforeRequest("retry_request")

        }
    }

    fun onAdImpression(adUnitName: String, adData: AdData) {
        Logger.d("mediation log: adsSdk: multiMediation: interstitial: preload: onAdImpression - adUnitName: $adUnitName")
        interstitialController.onAdImpression(adUnitName, adData)
    }

    fun onAdLoaded(adUnitName: String, adData: AdData) {
        Logger.d("mediation log: adsSdk: multiMediation: interstitial: preload: admobPreloadInterController: interstitial: onAdLoaded - adUnitName: $adUnitName")
        // Lookup and tracking failures are only logged, so the wrapped controller's onAdLoaded
        // below is always reached.
        try {
            val adUnit = MultiMediationDecisionMaker.instance.getAdUnitForAdUnitName(adUnitName);
            MultiMediationDecisionMaker.instance.updateAdInfo(adUnitName, adData.networkName, adData.networkPlacement, adData.creativeId, adData.creativeId, null);
            adUnit?.preloadAdCountAtRequest = preloadModel.getNumAdsAvailable();
            AdmonMediation.instance.featureController.unifiedTracking.requestTracking(adUnit, "initial_request");
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e);
        }

        interstitialController.onAdLoaded(adUnitName, adData)
    }

    fun onAdOpened(adUnitName: String, adData: AdData) {
        Logger.d("mediation log: adsSdk: multiMediation: interstitial: preload: onAdOpened - adUnitName: $adUnitName")
        interstitialController.onAdOpened(adUnitName, adData)
    }

    fun onRevenuePaid(adUnitName: String, revenue: Double, adData: AdData) {
        Logger.d("mediation log: adsSdk: multiMediation: interstitial: preload: onRevenuePaid - adUnitName: $adUnitName, revenue: $revenue")
        // Each paid impression overwrites the stored value. Only the most recent revenue takes
        // part in the post-show threshold check.
        prevImpressionRevenue = revenue
        interstitialController.onRevenuePaid(adUnitName, revenue, adData)
    }

    fun showAd(): Boolean {
        Logger.d("mediation log: adsSdk: multiMediation: interstitial: preload: preloadInterstitialController: showAd: $adUnitName")
        try {
            // Returns false without touching prevAssignedAdUnitCpm when nothing is loaded.
            // Exceptions are logged and also give false.
            if(preloadModel.isInterstitialLoaded()) {
                val adUnit = MultiMediationDecisionMaker.instance.getAdUnitForAdUnitName(adUnitName)
                // The cpm is captured before showing so onAdShowCompleted can restore it on the
                // unit if the session is kept.
                prevAssignedAdUnitCpm = adUnit?.cpm ?: 0.0
                val adShown = preloadModel.showInterstitialAd()
                Logger.d("mediation log: adsSdk: multiMediation: interstitial: preload: preloadInterstitialController: showAd: $adShown, $adUnitName")
                return adShown
            }
        } catch(e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
        }
        return false
    }
}
