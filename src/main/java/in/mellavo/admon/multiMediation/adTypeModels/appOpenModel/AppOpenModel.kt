/*
 * Registers app-open ad units for multi-mediation, waits for each unit's mediation SDK to
 * initialize, then sets a floor from historical revenue and asks the decision maker to request the
 * unit. initAdUnit holds a mutex while it builds an AdUnitAo, records it in two lookup maps, and
 * then either loads it at once or starts a timed wait job and suspends until that job ends.
 * onSdkInitialized cancels the wait when the awaited source reports in, then drains any units
 * queued for that source. The lookup and listing methods read the maps, along with each unit's
 * loaded flag and cpm.
 */
package `in`.mellavo.admon.multiMediation.adTypeModels.appOpenModel

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.model.adUnitModel.AdUnitAo
import `in`.mellavo.admon.multiMediation.MultiMediationDecisionMaker
import `in`.mellavo.admon.multiMediation.MultiMediationEligibility
import `in`.mellavo.admon.multiMediation.abInfra.AbInfra
import `in`.mellavo.admon.util.ExecutorUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import java.util.ArrayList
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class AppOpenModel internal constructor(private val decisionMaker: MultiMediationDecisionMaker) {
    private val adUnitIdToNameMap = HashMap<String, String>()
    private val nameToAdUnitMap = HashMap<String, AdUnitAo>()
    /**
     * Holds names whose wait ended before their source was initialized; only
     * checkAndLoadPendingAdUnits removes entries, when that source's first init callback arrives.
     */
    internal val pendingLoadAdUnits: MutableList<String> = ArrayList() // Track adUnits waiting for SDK init
    /**
     * Each source is added once, so only the first callback for a source drains the pending queue.
     */
    private val mediationInitReceived: MutableList<Int> = ArrayList() // Mediation sources that have received onInitialized callback

    /**
     * Guards pendingLoadAdUnits and mediationInitReceived, which the init callback and the wait job
     * touch from different threads.
     */
    private val pendingLock = Mutex()

    /**
     * Volatile because onSdkInitialized can run on a different thread from the job that initAdUnit
     * launches and joins.
     */
    @Volatile
    private var initWaitJob: Job? = null
    /**
     * A value of -1 means nothing is awaited; initAdUnit rejects source -1, so it never matches a
     * real source.
     */
    @Volatile
    private var waitingForMediationInit: Int = -1
    /**
     * The lock covers the join as well, so a second initAdUnit call waits until the first unit's
     * wait has finished.
     */
    private val initializationLock = Mutex()

    fun initialize() {
        Logger.d(TAG, "appOpenModel: model initialize")
    }

    /**
     * Called when SDK is initialized for a mediation source.
     * 1. Cancels the wait coroutine
     * 2. Checks if there are pending adUnits that should now be loaded
     */
    suspend fun onSdkInitialized(mediationSource: Int) {
        // Cancel the wait if this is the mediation we're waiting for
        if (mediationSource == waitingForMediationInit) {
            // Cancelling ends the pending delay early; the job's finally block still runs and
            // loads the unit if the source now reports initialized.
            initWaitJob?.cancel()
            initWaitJob = null
            waitingForMediationInit = -1
        }
        // Continue with existing pending load logic
        checkAndLoadPendingAdUnits(mediationSource)
    }

    /**
     * Checks if there are any pending adUnits that should be loaded now that SDK is initialized.
     */
    private suspend fun checkAndLoadPendingAdUnits(mediationSource: Int) {
        try {
            val remainingAdUnits = pendingLock.withLock {
                // Repeated callbacks for a source return here without touching the queue.
                if (mediationInitReceived.contains(mediationSource)) {
                    return
                }
                mediationInitReceived.add(mediationSource)

                if (pendingLoadAdUnits.isEmpty()) {
                    return
                }

                // Check if any pending adUnit is using the source that just initialized
                pendingLoadAdUnits.toMutableList() // Create copy to iterate
            }
            for (adUnitName in remainingAdUnits) {
                val adUnit = decisionMaker.getAdUnitForAdUnitName(adUnitName)
                if (adUnit != null && adUnit.mediationSource == mediationSource) {
                    pendingLock.withLock { pendingLoadAdUnits.remove(adUnitName) }
                    // Units for other sources stay queued until their own source's first callback.
                    calculateFloorAndLoad(adUnitName, "initial_request")
                }
            }
        } catch (e: Exception) {
            Logger.e(TAG, "Exception occurred", e)
        }
    }

    private suspend fun getAvgHistoricCpm(mediationSource: Int = -1): Double {
        val result = AdmonMediation.instance.featureController.historicalClient.getImpsRevenueSumForAdType(
            4,
            25, -1, mediationSource)
        // With fewer than 5 in the pair's first value the average is 0.0. Example: first = 10,
        // second = 0.5 gives 0.5 * 1000 / 10 = 50.0.
        return if (result.first < 5) {
            0.0
        } else {
            result.second * 1000 / result.first
        }
    }

    suspend fun calculateFloorAndLoad(adUnitName: String, loadReason: String) {
        val adUnit = decisionMaker.getAdUnitForAdUnitName(adUnitName) ?: return
        val adUnitAo = adUnit as? AdUnitAo ?: return
        val avgHistoricCpm = getAvgHistoricCpm(adUnitAo.mediationSource)
        // The floor is the average for this unit's own source, and 0.0 when history is too thin.
        adUnitAo.noFloor = avgHistoricCpm
        // Units that are not AdUnitAo, or unknown names, return above without any request.
        decisionMaker.sendRequestForAdUnit(adUnitAo.name, loadReason)
    }

    fun getAdUnitForAdUnitId(adUnitId: String?): AdUnitAo? {
        try {
            val adUnitName = getNameForAdUnitId(adUnitId)
            if (adUnitName != null) {
                return getAdUnitForName(adUnitName)
            }
        } catch (e: Exception) {
            Logger.e(TAG, "Exception occurred", e)
        }
        return null
    }

    fun getAdUnitForName(adUnitName: String?): AdUnitAo? {
        if (adUnitName == null || !nameToAdUnitMap.containsKey(adUnitName)) return null
        return nameToAdUnitMap[adUnitName]
    }

    fun getNameForAdUnitId(adUnitId: String?): String? {
        // Reverse lookup filled only by updateNameToAdUnitMap, so only ids of registered units
        // resolve.
        if (adUnitId == null || !adUnitIdToNameMap.containsKey(adUnitId)) return null
        return adUnitIdToNameMap[adUnitId]
    }

    /**
     * Returns a new map, so callers can add or remove entries without changing the model's map;
     * the AdUnitAo objects themselves are shared.
     */
    fun getNameToAdUnitMap(): HashMap<String, AdUnitAo> {
        val resultMap = HashMap<String, AdUnitAo>()
        for (adUnitName in nameToAdUnitMap.keys) {
            val adUnit = nameToAdUnitMap[adUnitName]
            if (adUnit != null) {
                resultMap[adUnitName] = adUnit
            }
        }
        return resultMap
    }

    fun getNumberOfLoadedAdUnits(): Int {
        var loadedAppOpens = 0
        for (adUnitName in nameToAdUnitMap.keys) {
            val adUnit = nameToAdUnitMap[adUnitName]
            if (adUnit != null && adUnit.loaded) {
                loadedAppOpens++
            }
        }
        return loadedAppOpens
    }

    fun getSortedAppOpenAdUnits(): List<String> {
        val adUnitNameList: MutableList<String> = nameToAdUnitMap.keys.toMutableList()
        //remove all not loaded adUnits
        adUnitNameList.removeAll { ad: String ->
            val adUnit = MultiMediationDecisionMaker.instance.getAdUnitForAdUnitName(ad)
            !(adUnit != null && adUnit.loaded)
        }
        //now sort them by cpm, highest first
        adUnitNameList.sortByDescending { adUnitName: String ->
            val adUnit = MultiMediationDecisionMaker.instance.getAdUnitForAdUnitName(adUnitName)
            (adUnit?.cpm ?: 0.0)
        }
        return adUnitNameList
    }

    suspend fun initAdUnit(adUnitName: String, timeToInitialize: Int): Boolean {
        initializationLock.withLock {
            // Checking inside the lock keeps two concurrent calls for the same name from both
            // creating a unit.
            if (nameToAdUnitMap.containsKey(adUnitName)) {
                return false //already initialized
            }
            // Only app open adUnits are handled here
            val adType = MediationUtil.getAdTypeForAdUnitName(adUnitName)
            if (adType != 4) {
                return false //not an app open adUnit
            }
            if (!MultiMediationEligibility.instance.isAdUnitMediationEligible(adUnitName)) {
                Logger.d(TAG, "appOpenModel: Mediation not eligible for adUnit: $adUnitName, not initializing")
                return false
            }
            val mediationSource = MediationUtil.getMediationSourceForAdUnitName(adUnitName)
            if (mediationSource == -1) {
                Logger.d(TAG, "appOpenModel: invalid mediation source for adUnit: $adUnitName, not initializing")
                return false
            }
            val adUnitId = AbInfra.instance.getDefaultAdUnitIdForAdUnit(adUnitName)
            if (adUnitId.isEmpty()) {
                Logger.d(TAG, "appOpenModel: invalid adUnitId for adUnit: $adUnitName, not initializing")
                return false
            }
            
            val adUnit = AdUnitAo(adUnitName, 4, 4, adUnitId, "app_open", mediationSource)
            // Registering before the load step lets getAdUnitForAdUnitId resolve callbacks that
            // arrive for this id during loading.
            updateNameToAdUnitMap(adUnitName, adUnit)
            AdmonMediation.instance.featureController.unifiedTracking.multiMedAdUnitInit(adUnit)

            val isInitialized = decisionMaker.getInitStatusOfSource(mediationSource)
            if (isInitialized) {
                // SDK already initialized - load immediately
                calculateFloorAndLoad(adUnit.name, "initial_request")
                return true
            } else {
                Logger.d(TAG, "appOpenModel: initializing mediation: $mediationSource")
                decisionMaker.initMediation(mediationSource)
                waitingForMediationInit = mediationSource
                // A previous wait is cancelled, but its finally block still runs, so its unit is
                // still loaded or queued rather than dropped.
                initWaitJob?.cancel()
                // Wait for SDK initialization with timeout
                initWaitJob = ExecutorUtil.launchDefault({
                    try {
                        // timeToInitialize is in seconds: 5 waits 5000 ms, and 0 or a negative
                        // value ends the delay at once.
                        delay(timeToInitialize.toLong() * 1000L)
                        Logger.d(TAG, "appOpenModel: wait timeout reached")
                    } catch (_: CancellationException) {
                        Logger.d(TAG, "appOpenModel: wait cancelled - SDK initialized early")
                    } finally {
                        // NonCancellable lets the suspending load below run even though this job
                        // may have been cancelled.
                        withContext(NonCancellable) {
                            // Load the adUnit after initialization completes or times out
                            try {
                                // Queue the adUnit while the SDK isn't initialized yet, else load it now
                                val queued = pendingLock.withLock {
                                    if (!decisionMaker.getInitStatusOfSource(mediationSource) &&
                                        !mediationInitReceived.contains(mediationSource)) {
                                        // The unit is queued until the source's first init callback
                                        // triggers checkAndLoadPendingAdUnits.
                                        pendingLoadAdUnits.add(adUnitName)
                                        true
                                    } else {
                                        false
                                    }
                                }
                                if (!queued) {
                                    calculateFloorAndLoad(adUnit.name, "initial_request")
                                }
                            } catch (e: Exception) {
                                Logger.e(TAG, "Exception occurred", e)
                            }
                        }
                    }
                })
                
                // Suspend until wait completes
                initWaitJob?.join()
                return true
            }
        }
    }

    fun updateNameToAdUnitMap(adUnitName: String, adUnit: AdUnitAo) {
        // Both maps are written together so the id lookup and the name lookup stay consistent; a
        // second unit with the same id replaces the earlier id entry.
        nameToAdUnitMap[adUnitName] = adUnit
        adUnitIdToNameMap[adUnit.adUnitId] = adUnitName
    }

    companion object {
        private const val TAG = "MultiMediation:"
    }
}
