/*
 * Keeps the registry of rewarded ad units and drives each unit's first load request. initAdUnit
 * runs under a mutex and builds an AdUnitRv, which it stores in two lookup maps. It then loads the
 * unit at once if its mediation SDK is already up; otherwise it starts that SDK and waits in a
 * cancellable coroutine, and if the SDK is still down afterwards the unit name is parked in
 * pendingLoadAdUnits. onSdkInitialized cuts a matching wait short and drains pending names for
 * that source, once per source. Before every request, calculateFloorAndLoad attaches a price
 * floor, taken either from the dynamic-bid controller or from the user's historic average CPM and
 * the number of loaded units.
 */
package `in`.mellavo.admon.multiMediation.adTypeModels.rewardedModel

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.constants.PostBidConstants
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.model.adUnitModel.AdUnitRv
import `in`.mellavo.admon.multiMediation.MultiMediationDecisionMaker
import `in`.mellavo.admon.multiMediation.MultiMediationEligibility
import `in`.mellavo.admon.multiMediation.abInfra.AbInfra
import `in`.mellavo.admon.multiMediation.placementController.rewardedController.RewardedHandler
import `in`.mellavo.admon.util.ExecutorUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class RewardedModel(internal val decisionMaker: MultiMediationDecisionMaker) {
    /**
     * Reverse index from ad unit id to name, filled only by updateNameToAdUnitMap; a second unit
     * with the same id replaces the earlier name.
     */
    private val adUnitIdToNameMap = HashMap<String?, String?>()
    /**
     * Primary registry keyed by unit name; once a name is present, initAdUnit returns false for it
     * without rebuilding the unit.
     */
    private val nameToAdUnitMap = HashMap<String?, AdUnitRv?>()
    /**
     * Names whose mediation SDK was still not initialized when the init wait ended; removed and
     * loaded by checkAndLoadPendingAdUnits when their source reports in.
     */
    internal val pendingLoadAdUnits: MutableList<String?> = ArrayList()
    /**
     * Sources whose init notification has already been handled, so repeated notifications for one
     * source drain the pending list only once.
     */
    private val mediationInitReceived: MutableList<Int?> = ArrayList()

    /**
     * -1 means no wait is outstanding; set by initAdUnit before the wait and reset by
     * onSdkInitialized.
     */
    @Volatile
    private var waitingForMediationInit = -1 // Track which mediation source we're waiting for

    /**
     * Only one wait job is tracked; initAdUnit cancels the previous one before storing a new one.
     */
    @Volatile
    private var initWaitJob: Job? = null // Coroutine Job for cancelable wait

    // Mutex for thread-safe initialization to prevent multiple concurrent initializations
    // for the same ad unit
    private val initializationLock = Mutex()

    @Throws(Exception::class)
    private fun calculateAndSetFloor(
        rv: AdUnitRv,
        rvHandler: RewardedHandler,
        loadedAdUnitsSize: Int,
        currentAvgHistoricCpm: Double
    ) {
        // The pair's first value scales the historic CPM, and its second value scales the
        // placement's maximum CPM into a cap.
        val floorMultipliers = rvHandler.getFloorMultipliers(loadedAdUnitsSize)
        // Example: max placement CPM 3.0 with multipliers (0.8, 1.5) gives a cap of 4.5; a cap of
        // 0.0 is treated below as "no cap".
        val maxAllowedFloor = rvHandler.getMaxRvPlacementCpm() * floorMultipliers.second!!.toDouble()

        val floorMultValue1 = currentAvgHistoricCpm * floorMultipliers.first!!.toDouble()
        // When both products are zero, no floor is set and only the raw average is recorded in
        // noFloor.
        if (floorMultValue1 == 0.0 && maxAllowedFloor == 0.0) {
            rv.noFloor = currentAvgHistoricCpm
        } else if (floorMultValue1 == 0.0 || (maxAllowedFloor != 0.0 && floorMultValue1 > maxAllowedFloor)) {
            setFloor(
                rv,
                "floor_multiplier_2",
                floorMultipliers.second!!.toDouble(),
                maxAllowedFloor,
                MediationUtil.toNonScientificString(currentAvgHistoricCpm)
            )
        } else {
            // Example: an average of 2.0 gives 1.6, within the cap of 4.5, so the floor is 1.6
            // with multiplier 0.8.
            setFloor(
                rv,
                "floor_multiplier_1",
                floorMultipliers.first!!.toDouble(),
                floorMultValue1,
                MediationUtil.toNonScientificString(currentAvgHistoricCpm)
            )
        }
    }

    private suspend fun checkAndLoadPendingAdUnits(mediation: Int) {
        try {
            // The source is marked as handled before the pending list is checked, so a later call
            // for the same source returns here even if names were queued since.
            if (mediationInitReceived.contains(mediation)) return
            mediationInitReceived.add(mediation)
            if (pendingLoadAdUnits.isEmpty()) return
            // Iterates over a copy because matching names are removed from pendingLoadAdUnits
            // inside the loop.
            val pendingAdUnits: MutableList<String?> = ArrayList(pendingLoadAdUnits)
            for (adUnitName in pendingAdUnits) {
                val adUnit: AdUnit? = decisionMaker.getAdUnitForAdUnitName(adUnitName)
                if (adUnit == null) continue
                // Names belonging to other sources stay queued for their own source's
                // notification.
                if (adUnit.mediationSource != mediation) continue
                pendingLoadAdUnits.remove(adUnitName)
                calculateFloorAndLoad(adUnitName!!, "initial_request")
            }
        } catch (e: Exception) {
            // An exception stops the loop, and any names not yet reached remain pending.
            Logger.e(TAG, "Exception occurred", e)
        }
    }

    private fun setFloor(
        rv: AdUnitRv,
        floorType: String?,
        floorMultiplier: Double,
        floorValue: Double,
        currentAvgHistoricCpm: String?
    ) {
        // All numeric values are stored as strings through toNonScientificString, so small values
        // are not written in exponent form.
        rv.floorType = floorType
        rv.cpmFloorMultiplier = MediationUtil.toNonScientificString(floorMultiplier)
        rv.cpmFloor = MediationUtil.toNonScientificString(floorValue)
        rv.userAvgCpmAtRequest = currentAvgHistoricCpm
    }

    private suspend fun setFloorForAdUnit(rv: AdUnitRv, rvHandler: RewardedHandler) {
        // When the dynamic-bid feature is on, it alone sets the bids and the historic-CPM floor
        // logic below is skipped.
        if (decisionMaker.getRewardedAdTypeController().isFeatureEnabled()) {
            decisionMaker.getRewardedAdTypeController().calculateAndSetDynamicBids(rv)
            return
        }

        val loadedAdUnits = this.numberOfLoadedAdUnits
        val value = rvHandler.getBucketReloadCapValueIndex(loadedAdUnits)
        val currentAvgHistoricCpm = this.getAvgHistoricCpm()

        // A bucket index of -1 or an average of 0.0 (fewer than five impressions in
        // getAvgHistoricCpm) leaves the unit without a floor.
        if (value.second!!.toInt() == -1 || currentAvgHistoricCpm == 0.0) {
            Logger.d(
                TAG,
                "rewardedModel: historicImps not available/ bucket check error, not setting floors"
            )
            rv.noFloor = currentAvgHistoricCpm
            return
        }

        Logger.d(TAG, "rewardedModel: loadedCount:" + loadedAdUnits + " bucketReloadCap:" + value.first + "::" + value.second)
        rv.loadBucketIndex = value.second!!.toInt()
        // A reload cap of -1 means no cap; otherwise, for example, cap 2 with retry count 3
        // records noFloor instead of a floor.
        if (value.first!!.toInt() != -1 && rv.reloadBucketRetryCount > value.first!!.toInt()) {
            rv.noFloor = currentAvgHistoricCpm
        } else {
            calculateAndSetFloor(rv, rvHandler, loadedAdUnits, currentAvgHistoricCpm)
        }
    }

    @Throws(Exception::class)
    suspend fun calculateFloorAndLoad(adUnitName: String, loadReason: String) {
        Logger.d(TAG, "rewardedModel: calculating floor")
        val adUnit: AdUnit? = decisionMaker.getAdUnitForAdUnitName(adUnitName)
        if (adUnit == null) return
        // The cast assumes every unit returned for this name is an AdUnitRv and throws otherwise;
        // the caller's catch handles it.
        val adUnitRV = adUnit as AdUnitRv
        // Source 3 units, such as the post-bid unit from initPostBidAdUnits, are never loaded
        // through this path.
        if (adUnitRV.mediationSource == 3) return
        val rvModelHandler = decisionMaker.rewardedHandler

        // Floors are applied only when rewarded caching is on, but the request below is sent
        // either way.
        if (rvModelHandler.isRewardedCachingEnabled) {
            setFloorForAdUnit(adUnitRV, rvModelHandler)
        }
        Logger.d(
            TAG, "rewardedModel: finalValuesAssigned to adUnit " + "floorType:" + adUnitRV.floorType + ", floorMultiplier:" + adUnitRV.cpmFloorMultiplier + " floorValue:" + adUnitRV.cpmFloor
        )
        decisionMaker.sendRequestForAdUnit(adUnitRV.name, loadReason)
    }

    fun getAdUnitForAdUnitId(adUnitId: String?): AdUnitRv? {
        // Resolves the id to a name and then the name to a unit; a miss at either step returns
        // null.
        try {
            val adUnitName = this.getNameForAdUnitId(adUnitId)
            if (adUnitName != null) {
                return this.getAdUnitForName(adUnitName)
            }
        } catch (e: Exception) {
            Logger.e(TAG, "Exception occurred", e)
        }
        return null
    }

    fun getAdUnitForName(adUnitName: String?): AdUnitRv? {
        // Returns null both for unknown names and for names mapped to null.
        if (!this.nameToAdUnitMap.containsKey(adUnitName)) return null
        return this.nameToAdUnitMap[adUnitName]
    }

    fun getAdmobDefaultLoadedAdUnits(): MutableList<String?> {
        try {
            val adUnitNames: MutableList<String?> = ArrayList()
            for (adUnitName in this.nameToAdUnitMap.keys) {
                // Load state and CPM are read from the unit that decisionMaker returns for the
                // name, not from the entry in this map.
                val adUnit: AdUnit? = decisionMaker.getAdUnitForAdUnitName(adUnitName)
                if (adUnit != null) {
                    // Keeps only units with source 5 that are loaded and have a CPM of exactly
                    // 0.0.
                    if (adUnit.mediationSource != 5) continue
                    if (!adUnit.loaded) continue
                    if (adUnit.cpm != 0.0) continue
                    adUnitNames.add(adUnitName)
                }
            }
            try {
                // Sort numerically by the number after the two-character prefix
                adUnitNames.sortWith(Comparator { name1, name2 ->
                    val num1 = name1!!.substring(2).toIntOrNull() ?: 0
                    // Example: "ab10" and "ab2" sort as 2 before 10; a non-numeric suffix counts
                    // as 0.
                    val num2 = name2!!.substring(2).toIntOrNull() ?: 0
                    num1.compareTo(num2)
                })
            } catch (e: Exception) {
                // A name shorter than two characters makes substring throw; the error is logged
                // and the list is returned in map order.
                Logger.e(TAG, "Exception occurred", e)
            }
            return adUnitNames
        } catch (e: Exception) {
            Logger.e(TAG, "Exception occurred", e)
        }
        return ArrayList()
    }

    suspend fun getAvgHistoricCpm(adgroupId: Int = -1): Double {
        val result = AdmonMediation.getInstance().featureController.historicalClient
            .getImpsRevenueSumForAdType(3, 25, -1, adgroupId)
        // The pair holds an impression count and a revenue sum; below five impressions the average
        // is reported as 0.0.
        if (result.first!!.toInt() < 5) return 0.0
        // Revenue per thousand impressions, for example 0.02 over 10 impressions gives 2.0.
        return (result.second!!.toDouble() * 1000) / result.first!!.toDouble()
    }

    fun getNameForAdUnitId(adUnitId: String?): String? {
        if (!adUnitIdToNameMap.containsKey(adUnitId)) return null
        return this.adUnitIdToNameMap[adUnitId]
    }


    /**
     * Returns a new map without null entries, so callers can change it without touching the
     * registry.
     */
    fun getNameToAdUnitMap(): HashMap<String?, AdUnitRv?> {
        val nameToAdUnitMap: HashMap<String?, AdUnitRv?> = HashMap()
        for (name in this.nameToAdUnitMap.keys) {
            val adUnit = this.nameToAdUnitMap[name]
            if (adUnit != null) {
                nameToAdUnitMap[name] = adUnit
            }
        }
        return nameToAdUnitMap
    }

    val numberOfLoadedAdUnits: Int
        get() {
            // Counts only non-null units whose loaded flag is set; the result drives the bucket
            // and multiplier lookups in setFloorForAdUnit.
            var total = 0
            for (adUnitName in this.nameToAdUnitMap.keys) {
                val adUnit = this.nameToAdUnitMap[adUnitName]
                if (adUnit == null) continue
                if (!adUnit.loaded) continue
                total++
            }
            return total
        }

    /**
     * Thread-safe initialization of ad unit
     * Uses Mutex to prevent race conditions when multiple rapid calls arrive
     *
     * @param adUnitName               name of the ad unit
     * @param mediationInitWaitTime    timeout to wait for mediation SDK init (seconds)
     * @return true if the ad unit was initialized
     */
    suspend fun initAdUnit(adUnitName: String, mediationInitWaitTime: Int): Boolean {
        // The lock is held through the final join, so a second call waits until the first unit's
        // SDK wait has finished.
        return initializationLock.withLock {

            // Check if already initialized (inside lock to ensure atomicity)
            if (this.nameToAdUnitMap.containsKey(adUnitName)) return false

            val isAdTypeEligibleForModelInit = MediationUtil.getAdTypeForAdUnitName(adUnitName) == 3
            if (!isAdTypeEligibleForModelInit) return false

            val mediationSource = MediationUtil.getMediationSourceForAdUnitName(adUnitName)
            if (mediationSource == 3) {
                Logger.d(TAG, "interstitialModel: current adUnit is:" + adUnitName + ", not initializing postBid adUnits here.")
                return false
            }

            // When caching is disabled, only allow default ad unit to initialize
            val rewardedHandler = decisionMaker.getRewardedHandler()
            // With caching off, every unit except the default rewarded unit is refused.
            if (!rewardedHandler.isRewardedCachingEnabled && adUnitName != MultiMediationEligibility.instance.getDefaultAdUnitName(3)) {
                Logger.d("Mediation:", "rewardedModel: caching disabled, adUnit: " + adUnitName + ", Not Initializing..")
                return false
            }

            if (!MultiMediationEligibility.instance.isAdUnitMediationEligible(adUnitName)) {
                Logger.d(TAG, "rewardedModel: Mediation not eligible for adUnit: " + adUnitName + ", Not Initializing..")
                return false
            }

            if (mediationSource == -1) {
                Logger.d(TAG, "rewardedModel: invalid mediationSource/AdUnitId fetch for adUnit: $adUnitName, adUnitId:$adUnitName not initializing")
                return false
            }

            val defaultAdUnitId = AbInfra.instance.getDefaultAdUnitIdForAdUnit(adUnitName)
            if (defaultAdUnitId.isEmpty()) {
                Logger.d(TAG, "rewardedModel: invalid AdUnitId, not initializing")
                return false
            }

            // The unit is registered before any load is attempted, so a repeat call is refused
            // even if the load is deferred.
            val adUnitRv = AdUnitRv(adUnitName, 3, 3, defaultAdUnitId, "w2e", mediationSource)

            this.updateNameToAdUnitMap(adUnitName, adUnitRv)
            AdmonMediation.getInstance().featureController.unifiedTracking.multiMedAdUnitInit(adUnitRv)

            // Check if mediation SDK is already initialized before waiting
            val isMediationInitialized = decisionMaker.getInitStatusOfSource(mediationSource)

            if (isMediationInitialized) {
                calculateFloorAndLoad(adUnitRv.name, "initial_request")
            } else {
                Logger.d(TAG, "rewardedModel: checking initStatus: initializing mediation: $mediationSource")
                // Records the awaited source so that onSdkInitialized can end this wait early.
                waitingForMediationInit = mediationSource

                // Start initialization of the mediation SDK
                decisionMaker.initMediation(mediationSource)

                // Cancel any existing wait job before starting a new one
                initWaitJob?.cancel()

                // Use cancelable coroutine job
                initWaitJob = ExecutorUtil.launchDefault({
                    // delay throws CancellationException when the job is cancelled, and that path
                    // is logged separately from a timeout.
                    try {
                        // Wait for 'mediationInitWaitTime' seconds
                        val waitTimeInMillis = mediationInitWaitTime * 1000L
                        // Example: a wait time of 5 seconds gives a delay of 5000 ms.
                        delay(waitTimeInMillis)

                        Logger.d(TAG, "rewardedModel: wait timeout reached")
                    } catch (e: CancellationException) {
                        // Job was cancelled due to early init via onSdkInitialized()
                        Logger.d(TAG, "rewardedModel: wait cancelled - SDK initialized early")
                    } finally {
                        // Check if mediation is initialized and proceed
                        withContext(NonCancellable + Dispatchers.Main) {
                            try {
                                // Checks the init status again after the wait; a source that is
                                // still down leaves the name pending for
                                // checkAndLoadPendingAdUnits.
                                val isMediationInitializedNow = decisionMaker.getInitStatusOfSource(mediationSource)
                                if (!isMediationInitializedNow) {
                                    this@RewardedModel.pendingLoadAdUnits.add(adUnitName)
                                } else {
                                    this@RewardedModel.calculateFloorAndLoad(adUnitRv.name, "initial_request")
                                }
                            } catch (e: Exception) {
                                Logger.e(TAG, "Exception occurred", e)
                            }
                        }
                    }
                })

                // Wait for the job to complete (either normally or by cancellation)
                initWaitJob?.join()
            }
            // true means the unit was registered, even when its first load has been deferred.
            true
        }
    }


    fun initPostBidAdUnits() {
        try {
            // The post-bid unit uses a fixed id string and source 3, so initAdUnit and
            // calculateFloorAndLoad both skip it.
            if (AdmonMediation.getInstance().mediation.postBidAds.isRvEnabledForUser()) {
                val adUnitRv = AdUnitRv(
                    PostBidConstants.PB_REWARDED_AD_UNIT_NAME,
                    3,
                    3,
                    "pb_rv_adUnit",
                    "w2e",
                    3
                )
                this.updateNameToAdUnitMap(PostBidConstants.PB_REWARDED_AD_UNIT_NAME, adUnitRv)
                AdmonMediation.getInstance().featureController.unifiedTracking.multiMedAdUnitInit(adUnitRv)
            }
        } catch (e: Exception) {
            Logger.e(TAG, "Exception occurred", e)
        }
    }

    @Throws(Exception::class)
    fun initialize() {
        // Only logs; all unit setup happens in initAdUnit and initPostBidAdUnits.
        Logger.d(TAG, "rewardedModel: model initialize")
    }

    /**
     * Called when a mediation SDK is initialized
     * Cancels the current wait coroutine Job if waiting for this source and loads pending ad units
     */
    suspend fun onSdkInitialized(mediationSource: Int) {
        // If we were waiting for this source, cancel the wait coroutine
        if (mediationSource == waitingForMediationInit) {
            // Cancelling the job ends the delay early, so the wait moves on to its status check
            // without using the full timeout.
            initWaitJob?.cancel()
            initWaitJob = null
            waitingForMediationInit = -1
        }

        // Runs for every source reported, not only the one being waited on.
        this.checkAndLoadPendingAdUnits(mediationSource)
    }

    fun updateNameToAdUnitMap(adUnitName: String, adUnit: AdUnitRv) {
        // Overwrites both map entries when a name or id repeats.
        this.nameToAdUnitMap[adUnitName] = adUnit
        this.adUnitIdToNameMap[adUnit.adUnitId] = adUnitName
    }

    companion object {
        private const val TAG = "MultiMediation:"
    }
}
