/*
 * Runs one full-screen ad type on top of a delegate that owns the ad units and the network calls,
 * while this code makes the decisions about when to initialize, load, retry, reload and what to
 * bid. `initialize` must come first: it fills the late-initialized delegate, runtime and
 * eligibility fields, loads the runtime and, only if that works, turns on `isFeatureEnabled`.
 * Every public entry checks that flag and returns a neutral value while it is off.
 * `initializeAdUnits` then starts a self-rescheduling chain that initializes units one at a time
 * and also starts a periodic check for stale loaded units. Loads go through `checkAndLoad`, which
 * computes a floor and ceiling from a bucket chosen by the loaded-unit count and from cached
 * revenue history before asking the delegate to load; delegate callbacks trigger retries and
 * reloads through the same path.
 */
package `in`.mellavo.admon.adTypes

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.health.FeatureHealth
import `in`.mellavo.admon.model.FullScreenAdModelInterface
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.util.DeviceUtil
import `in`.mellavo.admon.util.ExecutorUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.roundToInt

/**
 * Keeps its decision state (`_cpmFloor`, the session unit budget, the init retry counter and the
 * memoized unit maximum) in this instance, and reaches ad units only through `adTypeDelegate` or
 * the global mediation lookup. A few members (`getAdmobCpmOnLoad`, `getDefaultAdUnitName`,
 * `getMinFloorForCountry`, `calculateAndGetMaxAdUnitsForSession`) read the late-initialized fields
 * without checking the flag, so they may be called only after `initialize` has assigned them.
 */
class AdTypeController : FullScreenAdModelInterface {
    private val TAG = "AdTypeController"
    /**
     * Stays empty until `initialize` fills it, so anything logged earlier has no prefix.
     */
    private var logPrefix = ""

    /**
     * Stays -1 until `initialize`; `getAdTypeStr` knows only 3, 1 and 4 and labels every other
     * value UNKNOWN.
     */
    private var adType = -1
    /**
     * Assigned in `initialize` together with `runtime` and `adTypeFeatureEligibility`; reading any
     * of the three before that throws.
     */
    private lateinit var adTypeDelegate: AdTypeInterface
    private lateinit var runtime: AdTypeRuntime
    private lateinit var adTypeFeatureEligibility: AdTypeFeatureEligibility

    /**
     * Only `updateEligibility` sets this, and it only sets it to true; no shown code clears it
     * again.
     */
    var isFeatureEnabled = false
        private set

    /**
     * Minimum number of history records before `getReloadCpmThreshold` returns a non-zero
     * threshold.
     */
    private val MIN_HISTORIC_IMPRESSION_COUNT = 5

    /**
     * Holds the last floor computed by `calculateAndSetDynamicBids` or `onAdLoaded`, as a string,
     * starting at "0.0".
     */
    val cpmFloor: String
        get() = _cpmFloor

    /**
     * A null `otherSourceBucketChangeEligible` is passed to the delegate as false, the same way
     * `calculateAndGetRequestBucketData` counts loaded units.
     */
    override fun getLoadedAdUnitCount(): Int {
        if (!isFeatureEnabled) return 0
        return runtime.otherSourceBucketChangeEligible.let {
            adTypeDelegate.getLoadedAdUnitCount(it ?: false)
        }
    }

    /**
     * Remaining number of regular units the init chain may still initialize this session.
     * `initializeAdUnits` sets it and each successful step lowers it by one; the chain ends when
     * it reaches 0. The backfill unit does not use it up.
     */
    @Volatile
    private var totalAdUnitsAllowedInSession = 0

    /**
     * Counts back-to-back low-memory deferrals of the same unit in the init chain. It sets the
     * backoff delay, is written at the front of the init tracking string, and goes back to 0 after
     * a successful init.
     */
    @Volatile
    private var initRetryCount = 0

    @Volatile
    private var _cpmFloor = "0.0"

    /**
     * -1 means "not computed yet". Once set, the value is returned unchanged for the life of this
     * controller, so later memory changes do not affect it.
     */
    private var maxAdUnitsForSession = -1
    
    // Cache for ad unit initialization delays
    private var cachedAdUnitInitDelays: List<Int> = emptyList()

    /**
     * Used only to build the log prefix.
     */
    private fun getAdTypeStr(): String {
        return when (adType) {
            3 -> "RV"
            1 -> "IT"
            4 -> "AO"
            else -> "UNKNOWN"
        }
    }

    /**
     * Checked once, when `initialize` calls it, so the Multi/Single label reflects the mediation
     * mode at that moment.
     */
    private fun getLogPrefix(): String {
        val s =
            if (AdmonMediation.getInstance().mediation.getIsMultiMediationEnabled()) "Multi" else "Single"
        return "$TAG: ${getAdTypeStr()} ($s):"
    }

    /**
     * Key under which `FeatureHealth` records runtime and eligibility results; for example adType
     * 3 gives "AdType_3".
     */
    private fun getFeatureTag(): String {
        return "AdType_$adType"
    }

    /**
     * `loadRuntime` returns a pair whose first part is the success flag. Both parts plus the
     * runtime's text form go to `FeatureHealth` before the flag is returned to `initialize`.
     */
    private fun loadRuntime(): Boolean {
        val loadResult = runtime.loadRuntime()
        FeatureHealth.checkRuntime(
            getFeatureTag(), loadResult.first, loadResult.second, runtime.toString()
        )
        return loadResult.first
    }

    /**
     * Names that fail `MediationUtil.isValidString` are skipped with a warning and nothing reaches
     * the delegate. `delay` is the runtime init delay in the same unit the caller uses.
     */
    private suspend fun initializeAdUnit(adUnitName: String?, adUnitId: String?, delay: Int) {
        Logger.d("Mediation:", "$logPrefix initializeAdUnit - init for adUnitName=$adUnitName")
        if (!MediationUtil.isValidString(adUnitName)) {
            Logger.w("Feature:", "$logPrefix initializeAdUnit - Invalid adUnitName, returning")
            return
        }
        // The third argument is false only for the "RV_BACKFILL" unit and true for every other
        // name.
        adTypeDelegate.initializeAdUnit(
            adUnitName!!,
            adUnitId,
            "RV_BACKFILL" != adUnitName,
            delay
        )
    }

    /**
     * The only check is that `runtimeId` is not negative. Failure reasons and codes are written as
     * "@"-terminated pieces, so runtimeId -2 gives reason "runtime_variant@" and code "-2@".
     * Health is reported whether the check passes or fails.
     */
    private suspend fun updateEligibility() {
        Logger.d(
            "Mediation:",
            "$logPrefix updateEligibility - Starting eligibility update"
        )
        val failFeatureReason = StringBuilder()
        val failFeatureCode = StringBuilder()
        var isFeatureEligible = true
        val runtimeId = runtime.runtimeId
        if (runtimeId < 0) {
            isFeatureEligible = false
            failFeatureReason.append("runtime_variant").append("@")
            failFeatureCode.append(runtimeId).append("@")
            Logger.w(
                "Feature:",
                "$logPrefix updateEligibility - Invalid runtime ID: adType=$runtimeId"
            )
        }

        FeatureHealth.checkEligibility(
            getFeatureTag(),
            isFeatureEligible,
            failFeatureReason.toString(),
            failFeatureCode.toString()
        )
        // If the check fails, the flag stays false and every public entry keeps returning its
        // disabled default.
        if (!isFeatureEligible) return
        isFeatureEnabled = true
        Logger.d(
            "Mediation:",
            "$logPrefix updateEligibility - Feature enabled, updating sub-features"
        )
        // Sub-feature flags (multi-unit, dynamic bids, VI init) are worked out only after the main
        // flag is on; later reads rely on them.
        adTypeFeatureEligibility.updateSubFeaturesEligibility()
        Logger.d(
            "Mediation:",
            "$logPrefix updateEligibility - Eligibility update completed: " +
                    "feature=${isFeatureEnabled}, " +
                    "multiUnit=${adTypeFeatureEligibility.getSubFeatureEligibility(AdTypeFeatureEligibility.SubFeatures.MULTI_AD_UNIT_ELIGIBILITY)}, " +
                    "dynamicBids=${adTypeFeatureEligibility.getSubFeatureEligibility(AdTypeFeatureEligibility.SubFeatures.DYNAMIC_BIDS_ELIGIBILITY)}, " +
                    "vi=${adTypeFeatureEligibility.getSubFeatureEligibility(AdTypeFeatureEligibility.SubFeatures.VI_INIT_ELIGIBILITY)}"
        )
    }

    /**
     * Returns the per-index gap in seconds taken from the delegate's list. It falls back to the
     * default when the list is empty, the index is past its end, or the entry is negative. With
     * cache [0, 5, -1] and default 30: index 1 gives 5, index 2 gives 30 and index 3 gives 30.
     */
    private fun getAdUnitInitDelay(index: Int, defaultDelay: Int): Long {
        if (cachedAdUnitInitDelays.isEmpty()) return defaultDelay.toLong()
        
        return if (index < cachedAdUnitInitDelays.size && cachedAdUnitInitDelays[index] >= 0)
            cachedAdUnitInitDelays[index].toLong()
        else defaultDelay.toLong()
    }

    /**
     * One step of the init chain. It initializes or defers the unit at `index` and then schedules
     * itself again, either with the next index or with the same index after a backoff. The same
     * mutable list is passed to every step, so removing the backfill at step 0 affects every later
     * step.
     */
    internal suspend fun scheduleAdUnitInitializer(adUnitsToInit: MutableList<String>, index: Int) {
        // A null or negative runtime value becomes 30; for example -1 gives 30.
        val initDelay = runtime.timeToInitialize.let {
            if (it == null || it < 0) null else it
        } ?: 30

        // The backfill unit is initialized first and then removed from the list. This shifts the
        // regular units down, so the unit now at position 0 is handled in this same call. This
        // path ignores both the memory gate and the session budget.
        if (index == 0 && adUnitsToInit.contains("RV_BACKFILL")) {
            val cawMeta = "0@0@" + DeviceUtil.getAvailableMemory()
            Logger.d(
                "Mediation:",
                "$logPrefix initializeAdUnits - Initializing RV Backfill adUnit: RV_BACKFILL"
            )
            initializeAdUnit(
                "RV_BACKFILL",
                cawMeta,
                initDelay
            )
            adUnitsToInit.remove("RV_BACKFILL")
        }

        val isMultiUnitEligible = adTypeFeatureEligibility.getSubFeatureEligibility(
            AdTypeFeatureEligibility.SubFeatures.MULTI_AD_UNIT_ELIGIBILITY
        )
        // Index 0 always qualifies, but later indices need multi-unit eligibility, remaining
        // budget and an entry in the list. With budget 2, list [a, b, c] and multi-unit on: a is
        // initialized (budget 1), then b (budget 0), and the next step finds the budget at 0 and
        // ends the chain.
        if ((index <= 0 || isMultiUnitEligible) && totalAdUnitsAllowedInSession > 0 && adUnitsToInit.size > index) {
            // Stays equal to `index` on the deferral path, so the same unit is tried again after
            // the backoff.
            var newIndex = index
            val adUnitName = adUnitsToInit[index]
            val adUnitToInitialise = adTypeDelegate.getAdUnitForName(adUnitsToInit[index])
            Logger.d(
                "Mediation:",
                ("$logPrefix initializeAdUnits: scheduleAdUnitInitializer - adUnit to init: " +
                        (if (adUnitToInitialise != null) (adUnitToInitialise.name + ":" + adUnitToInitialise.adUnitId) else "null"))
            )

            val availableMemory = DeviceUtil.getAvailableMemory()
            // -1 turns off the memory gate.
            val minMemoryThreshold = runtime.minMemoryAvailable ?: -1
            // Tracking string in the form retryCount@0@availableMemory.
            val cawMeta = initRetryCount.toString() + "@0@" + availableMemory
            Logger.d(
                "Mediation:",
                "$logPrefix initializeAdUnits: scheduleAdUnitInitializer - init try, memory: $availableMemory threshold: $minMemoryThreshold tryCount: $initRetryCount"
            )

            val delay: Long
            // The memory gate never applies to index 0, so the first regular unit is always
            // initialized regardless of free memory.
            if (index != 0 && minMemoryThreshold != -1 && availableMemory <= minMemoryThreshold) {
                Logger.d(
                    "Mediation:",
                    "$logPrefix initializeAdUnits: scheduleAdUnitInitializer - init not done, memory: $availableMemory threshold: $minMemoryThreshold"
                )
                // Raised before the delay is computed. The backoff is min(40, 10·2^(n−1)) seconds:
                // n = 1 gives 10 s, 2 gives 20 s, 3 gives 40 s and 4 is capped at 40 s.
                initRetryCount++
                val adUnitjson =
                    "${adUnitToInitialise?.adUnitId}@${adUnitName}"
                adTypeDelegate.sendInitTracking(
                    "failed",
                    adUnitjson, cawMeta
                )
                // Retry the same index with an exponential backoff capped at 40 seconds
                delay = if (initRetryCount == 0) 0L
                else (min(40.0, 10 * 2.0.pow(initRetryCount - 1)) * 1000).toLong()
            } else {
                // Success path: the unit is initialized, one slot of the budget is used and the
                // deferral counter starts over.
                initializeAdUnit(
                    adUnitName,
                    cawMeta,
                    initDelay
                )
                // decreasing adUnitCount
                totalAdUnitsAllowedInSession--
                initRetryCount = 0

                // The wait before the next index comes from this index's entry and is converted
                // from seconds to milliseconds; a cached 5 at index 0 means 5000 ms before index 1
                // starts.
                delay = getAdUnitInitDelay(index, initDelay) * 1000
                newIndex = index + 1
                Logger.d(
                    "Mediation:",
                    "$logPrefix initializeAdUnits: scheduleAdUnitInitializer - adUnit: $adUnitName index: $index initDelay: " + delay / 1000 + "s"
                )
            }
            // The next step always runs as a scheduled task, so every step after the first happens
            // after `initializeAdUnits` has returned. If scheduling fails, the error is only
            // logged and the chain stops there.
            ExecutorUtil.scheduleTask({
                scheduleAdUnitInitializer(
                    adUnitsToInit,
                    newIndex
                )
            }, delay, { e: Exception ->
                Logger.e("Feature:", "$TAG: Could not schedule scheduling initialization", e)
            })
        } else {
            // Reached when the list is used up or the budget or eligibility runs out. The delegate
            // gets the memoized session maximum, which can be larger than the number actually
            // initialized.
            Logger.d("Mediation:", "$logPrefix init logic: init completed for all adUnits")
            adTypeDelegate.onAdUnitsInitialized(calculateAndGetMaxAdUnitsForSession())
        }
    }

    /**
     * Sets up the stale-unit check only when `reloadNotShownCooldown` is configured. That value
     * becomes the age limit passed to `checkTimeoutReload`, and 300000 ms is the timing argument
     * given to the routine task.
     */
    private fun scheduleTimeoutReload() {
        Logger.d("Mediation:", "$logPrefix checkReloadTime start")
        val reloadNotShownCooldown = runtime.reloadNotShownCooldown
        if (reloadNotShownCooldown != null) {
            ExecutorUtil.scheduleRoutineTask({
                checkTimeoutReload(reloadNotShownCooldown)
            }, 300000L, { error: Exception ->
                Logger.e(
                    "Feature:",
                    "$logPrefix Could not schedule timeout reload check after every 30 seconds",
                    error
                )
            })
            return
        }
        Logger.w(
            "Feature:",
            "$logPrefix Could not schedule timeout reload check since runtime value is null"
        )
    }

    /**
     * For each name the delegate offers for timeout destroy, the unit is looked up through the
     * global mediation object rather than the delegate. Units that are missing or not loaded are
     * skipped, and older loaded ones are reloaded with reason "ad_exceed_not_shown", which makes
     * `reload` destroy them no matter what their CPM is. Exceptions are caught here so that one
     * failing pass does not reach the scheduler.
     */
    private suspend fun checkTimeoutReload(threshold: Int) {
        try {
            for (adUnitName in adTypeDelegate.getAdUnitNamesToTimeoutDestroy()) {
                val adUnit = AdmonMediation.getInstance().mediation.getAdUnitForName(adUnitName)
                if (adUnit == null || !adUnit.loaded) continue

                Logger.d(
                    "Mediation:",
                    "$logPrefix checkReloadTime: name - ${adUnit.name} time since not used - ${adUnit.adTimeSinceLoad}"
                )
                if (adUnit.adTimeSinceLoad > threshold) {
                    Logger.d(
                        "Mediation:",
                        "$logPrefix checkReloadTime: ${adUnit.name}"
                    )
                    AdmonMediation.getInstance().mediation.reloadAdUnit(
                        adUnit.mediationAdType,
                        adUnit.name,
                        "ad_exceed_not_shown",
                        adType
                    )
                }
            }
        } catch (e: Exception) {
            Logger.e("Feature:", "$logPrefix checkTimeoutReload: error during timeout reload check", e)
        }
    }

    /**
     * A unit enters the name map only when the delegate actually builds it; a null result is
     * logged and nothing is stored.
     */
    private fun createAdUnit(adUnitName: String, adUnitId: String) {
        val adUnit = adTypeDelegate.createAdUnit(adUnitName, adUnitId)
        if (adUnit == null) {
            Logger.w(
                "Feature:",
                "$logPrefix createAdUnit - Failed to create adUnit for name=$adUnitName, id=$adUnitId"
            )
            return
        }
        adTypeDelegate.updateNameToAdUnitMap(adUnitName, adUnit)
    }

    /**
     * Sets the delegate, runtime and adType before anything reads them, and registers this
     * controller with the delegate. It then builds eligibility from the runtime, computes the log
     * prefix, loads the runtime and, only if that succeeds, evaluates eligibility. If the load
     * fails the flag stays off and the controller stays inert.
     */
    suspend fun initialize(
        adType: Int, adTypeDelegate: AdTypeInterface, runtime: AdTypeRuntime
    ) {
        Logger.d(
            "Mediation:",
            "$TAG: $adType: initialize - Starting initialization adType controller"
        )
        this.adType = adType
        this.adTypeDelegate = adTypeDelegate
        this.runtime = runtime

        // Gives the delegate a reference back to this controller, before the runtime is loaded.
        this.adTypeDelegate.setCachingController(this)
        this.adTypeFeatureEligibility = AdTypeFeatureEligibility(adType, this.runtime)
        Logger.d(
            "Mediation:",
            "$logPrefix initialize - Created runtime and delegate for caching"
        )

        logPrefix = getLogPrefix()
        if (!loadRuntime()) {
            Logger.w(
                "Feature:",
                "$logPrefix Failed to load runtime, returning"
            )
            return
        }
        updateEligibility()
        Logger.d(
            "Mediation:",
            "$logPrefix: initialize - Completed initialization for caching"
        )
    }

    /**
     * Falls back to 1 unit while disabled.
     */
    override fun getMaxApplicableAdUnits(): Int {
        if (!isFeatureEnabled) return 1
        return calculateAndGetMaxAdUnitsForSession()
    }

    /**
     * Computes the session maximum once and caches it in `maxAdUnitsForSession`. The result is the
     * smaller of the feature controller's limit for this ad type and a memory-based value: the
     * `maxAdUnitsBucket` entry at the last `minMemoryBucket` index whose threshold is below
     * available memory. It is 1 when multi-unit is off or no threshold matches.
     */
    fun calculateAndGetMaxAdUnitsForSession(): Int {
        if (maxAdUnitsForSession != -1) return maxAdUnitsForSession

        val adTypeStr = MediationUtil.getAdTypeStringForAdType(adType)
        val adUnitCountAllowedInSession = AdmonMediation.getInstance().featureController.limitedAdTypesInit
            .getMaxNumOfAdUnitsToInit(adTypeStr)

        // Uses whatever unit `DeviceUtil` reports, truncated to Int, so it matches the scale of
        // the runtime's memory thresholds.
        val availableMemory = DeviceUtil.getAvailableMemory().toInt()
        val minMemoryToMaxApplicableAdUnitsMapping = runtime.minMemoryBucket
        val maxAdUnitsAllowedWithMemory = runtime.maxAdUnitsBucket

        if (minMemoryToMaxApplicableAdUnitsMapping == null || maxAdUnitsAllowedWithMemory == null) {
            // Without both bucket lists the result is at most 1, and it is 0 when the limit is 0.
            maxAdUnitsForSession = min(1, adUnitCountAllowedInSession)
            return maxAdUnitsForSession
        }

        // Takes the last index, not the first, whose threshold is strictly below memory. With
        // thresholds [500, 1000, 2000] and memory 1500, indices 0 and 1 match, so 1 is chosen;
        // with memory 400 none match and the result is -1.
        val selectedBucket = minMemoryToMaxApplicableAdUnitsMapping.indices
            .lastOrNull { i -> availableMemory > minMemoryToMaxApplicableAdUnitsMapping[i] } ?: -1

        // `maxAdUnitsBucket` is read at the chosen index, so it must be at least as long as
        // `minMemoryBucket`. With [1, 2, 3] and bucket 1 this gives 2.
        maxAdUnitsForSession = if (adTypeFeatureEligibility.getSubFeatureEligibility(
                AdTypeFeatureEligibility.SubFeatures.MULTI_AD_UNIT_ELIGIBILITY
            ) && selectedBucket != -1
        ) maxAdUnitsAllowedWithMemory[selectedBucket]
        else 1

        Logger.d(
            "Mediation:",
            "$logPrefix getMaxAdUnitsForMemory - availableMemory=$availableMemory, " +
                    "selectedBucket=$selectedBucket, maxAdUnitsForSession=$maxAdUnitsForSession"
        )

        // The limit is applied last; a memory result of 2 with a limit of 1 gives 1.
        maxAdUnitsForSession = min(maxAdUnitsForSession, adUnitCountAllowedInSession)
        return maxAdUnitsForSession
    }

    /**
     * Builds the bid settings for the next request. It returns null when dynamic bids are off, any
     * of the five bucket runtime lists is missing, no bucket matches the loaded count, there is no
     * revenue history, or any step throws. The chosen bucket index is also what the preload, retry
     * and floor-fix getters use to index their own runtime lists.
     */
    fun calculateAndGetRequestBucketData(): RequestBucketData? {
        Logger.d(
            "Mediation:",
            "$logPrefix calculateAndGetRequestBucketData - Calculating caching bucket data"
        )
        if (!adTypeFeatureEligibility.getSubFeatureEligibility(AdTypeFeatureEligibility.SubFeatures.DYNAMIC_BIDS_ELIGIBILITY)) {
            Logger.d(
                "Mediation:",
                "$logPrefix calculateAndGetRequestBucketData - Dynamic bids not enabled or revenue cache not initialized, returning null"
            )
            return null
        }

        val currentLoadedAdUnitsBuckets = runtime.adLoadedBuckets
        val cpmCeilingBucketMultipliers = runtime.bucketCeilMultiplier
        val cpmFloorBucketMultipliers = runtime.bucketFloorMultiplier
        val reloadCapPerBucket = runtime.bucketReloadCap
        val priceHistImps = runtime.priceHistImps

        if (currentLoadedAdUnitsBuckets == null || cpmCeilingBucketMultipliers == null || cpmFloorBucketMultipliers == null || reloadCapPerBucket == null || priceHistImps == null) {
            Logger.w(
                "Feature:",
                "$logPrefix calculateAndGetRequestBucketData - runtime values are null " + currentLoadedAdUnitsBuckets + ", " + cpmCeilingBucketMultipliers + ", " + cpmFloorBucketMultipliers + ", " + reloadCapPerBucket + ", " + priceHistImps
            )
            return null
        }

        try {
            // Get current loaded adUnits count
            val rearrangeBuckets = runtime.otherSourceBucketChangeEligible
            // The loaded count decides the bucket, so the same call gives different results as
            // units load and are shown.
            val currentLoadedAdUnits = adTypeDelegate.getLoadedAdUnitCount(
                rearrangeBuckets ?: false
            )
            Logger.d(
                "Mediation:",
                "$logPrefix calculateAndGetRequestBucketData - Current loaded count: $currentLoadedAdUnits"
            )

            // Find matching bucket
            var requestBucket = -1
            // The thresholds are read in order and the scan stops at the first one above the
            // loaded count, keeping the previous index. With [0, 2, 4] and 3 loaded the bucket is
            // 1; with [1, 3] and 0 loaded no bucket is kept and the method returns null.
            for (i in currentLoadedAdUnitsBuckets.indices) {
                if (currentLoadedAdUnitsBuckets[i] > currentLoadedAdUnits) break
                requestBucket = i
            }

            if (requestBucket == -1) {
                Logger.d(
                    "Mediation:",
                    "$logPrefix calculateAndGetRequestBucketData - No matching bucket found, returning null"
                )
                return null
            }

            Logger.d(
                "Mediation:",
                "$logPrefix calculateAndGetRequestBucketData - Selected bucket: $requestBucket"
            )

            // Get cached revenue impressions and sort them
            val logImps = AdmonMediation.getInstance().featureController.historicalClient.getRevenueCache(
                adType, -1, -1, priceHistImps
            ).toMutableList()
            Logger.d(
                "Mediation:",
                "$logPrefix calculateAndGetRequestBucketData - Using $logImps revenue impressions for calculations"
            )

            // Sorted ascending so the percentile picks below read positions in rank order.
            logImps.sort()

            // An empty history ends the method here; averaging nothing would not give a usable
            // CPM.
            if (logImps.isEmpty()) {
                Logger.w(
                    "Feature:",
                    "$logPrefix calculateAndGetRequestBucketData - No revenue impressions available, returning null"
                )
                return null
            }
            val cpmCeilMultipliers = cpmCeilingBucketMultipliers[requestBucket]
            val cpmFloorMultipliers = cpmFloorBucketMultipliers[requestBucket]
            // Revenue per impression times 1000; history [0.001, 0.002, 0.003] gives an average
            // CPM of 2.0.
            val averageCpm = logImps.average() * 1000
            // A null decision maker throws here; the catch below turns that into a null result.
            val manager = AdmonMediation.getInstance().mediation.decisionMaker!!
            // On the same ×1000 scale as `averageCpm`; 0.0 is treated below as "nothing loaded to
            // compare against".
            val maxCpm = manager.getMaxLoadedAdjustedRevenueForGamePlacement(adType) * 1000

            Logger.d(
                "Mediation:",
                "$logPrefix calculateAndGetRequestBucketData - Average CPM: $averageCpm, ceil multiplier: $cpmCeilMultipliers, floor multiplier: $cpmFloorMultipliers, max Cpm: $maxCpm"
            )

            // With fewer than two ceiling multipliers the ceiling stays "1000.0" and its tracking
            // type and multiplier stay empty.
            var ceil = "1000.0"
            var ceilType = ""
            var ceilMultiplier = ""
            if (cpmCeilMultipliers.size >= 2) {
                val cmCeil1 = averageCpm * cpmCeilMultipliers[0]

                // Get 80th, 85th and 90th percentiles if available
                val index1 = (logImps.size * 0.8).roundToInt()
                val percentile80 = if (index1 > 0) logImps[index1 - 1] * 1000 else 0.0

                val index2 = (logImps.size * 0.85).roundToInt()
                val percentile85 = if (index2 > 0) logImps[index2 - 1] * 1000 else 0.0

                val index3 = (logImps.size * 0.9).roundToInt()
                val percentile90 = if (index3 > 0) logImps[index3 - 1] * 1000 else 0.0

                // The mean of the three high percentiles, times the second multiplier.
                val cmCeil2 = (percentile80 + percentile85 + percentile90) / 3 * cpmCeilMultipliers[1]

                // The larger candidate becomes the ceiling; on a tie cm2 is chosen.
                if (cmCeil1 > cmCeil2) {
                    ceil = cmCeil1.toString()
                    ceilType = "cm1"
                    ceilMultiplier = cpmCeilMultipliers[0].toString()
                } else {
                    ceil = cmCeil2.toString()
                    ceilType = "cm2"
                    ceilMultiplier = cpmCeilMultipliers[1].toString()
                }
            }

            // With fewer than two floor multipliers the floor stays "0.0" and its tracking fields
            // stay empty.
            var floor = "0.0"
            var floorType = ""
            var floorMultiplier = ""
            if (cpmFloorMultipliers.size >= 2) {
                floorType = "fm1"
                // With nothing loaded only the average-based floor is used. Otherwise the smaller
                // of the two wins: average 2.0, multipliers [0.5, 0.8] and max 3.0 give fm1 = 1.0
                // and fm2 = 2.4, so the floor is 1.0 with type fm1. A tie picks fm2.
                if (maxCpm == 0.0) {
                    floor = (averageCpm * cpmFloorMultipliers[0]).toString()
                    floorMultiplier = cpmFloorMultipliers[0].toString()
                } else {
                    val fm1 = averageCpm * cpmFloorMultipliers[0]
                    val fm2 = maxCpm * cpmFloorMultipliers[1]
                    if (fm1 < fm2) {
                        floor = fm1.toString()
                        floorMultiplier = cpmFloorMultipliers[0].toString()
                    } else {
                        floor = fm2.toString()
                        floorType = "fm2"
                        floorMultiplier = cpmFloorMultipliers[1].toString()
                    }
                }
            }

            // Indexed by the bucket, so the list must cover it; if it does not, the exception is
            // caught below and the result is null.
            val reloadCapValue = reloadCapPerBucket[requestBucket]
            val trackingData =
                averageCpm.toString() + "@" + floorType + "@" + floorMultiplier + "@" + ceilType + "@" + ceilMultiplier
            
            // A per-bucket gap list takes priority over the single `retryTimeGap`. A bucket past
            // the end of that list gives null instead of falling back.
            val bucketRetryTimeGap = runtime.bucketRetryTimeGap
            val retryTimeGapValue =
                if (bucketRetryTimeGap == null)
                    runtime.retryTimeGap
                else
                    runtime.bucketRetryTimeGap?.getOrNull(requestBucket)
            
            val bucketData = RequestBucketData(
                requestBucket,
                floor,
                ceil,
                reloadCapValue,
                trackingData,
                retryTimeGapValue
            )
            
            Logger.d(
                "Mediation:",
                "$logPrefix calculateAndGetRequestBucketData - Final bucket data: " +
                        "bucket=${requestBucket}, " +
                        "floor=${floor}, " +
                        "ceil=${ceil}, " +
                        "reloadCap=${reloadCapValue}"
            )

            return bucketData
        } catch (e: Exception) {
            Logger.e(
                "Feature:",
                "$logPrefix calculateAndGetRequestBucketData - Exception during calculation",
                e
            )
            return null
        }
    }

    /**
     * Looks up a floor factor from the average historical CPM (×1000): it takes the last
     * `cpmBucket` index whose threshold is not above that average and reads
     * `cpmBucketFloorMultiplier` there. Thresholds [0, 1, 3] with average 2 give index 1. A
     * missing configuration list or a negative multiplier gives a factor of 1.0.
     */
    private fun getCpmBucketFloorMultiplierValue(): Double {
        val cpmBuckets = runtime.cpmBucket
        val floorMultipliers = runtime.cpmBucketFloorMultiplier
        val priceHistImps = runtime.priceHistImps

        if (cpmBuckets == null || floorMultipliers == null || priceHistImps == null) return 1.0

        // Get average CPM over the cached impressions
        val avgCpm1000X =
            AdmonMediation.getInstance().featureController.historicalClient.getRevenueCache(
                adType, -1, -1, priceHistImps
            ).toMutableList().average() * 1000

        // Find matching bucket
        var bucketIndex = -1
        for (i in cpmBuckets.indices) {
            if (avgCpm1000X < cpmBuckets[i]) break
            bucketIndex = i
        }

        // Get multiplier for the bucket
        if (bucketIndex == -1) return 1.0
        val multiplier = floorMultipliers[bucketIndex]
        return if (multiplier < 0) 1.0 else multiplier
    }

    /**
     * Each runtime triple is a half-open hour range [first, second) with a factor. The first range
     * containing the current hour wins, so (18, 24, 1.2) at hour 20 gives 1.2. A negative factor,
     * no matching range, a missing list or an exception all give 1.0.
     */
    private val localTimeModifierValue: Double
        get() {
            try {
                val currentHour = MediationUtil.getCurrentHour()
                if (runtime.localTimeFloorModifier == null) {
                    return 1.0
                }

                for (range in runtime.localTimeFloorModifier!!) {
                    if (currentHour >= range.first && currentHour < range.second) {
                        Logger.d(
                            "Mediation:",
                            "$logPrefix getLocalTimeModifier range - " + range.first + "-" + range.second + " value - " + range.third
                        )
                        return if (range.third < 0) 1.0 else range.third
                    }
                }
            } catch (e: Exception) {
                Logger.e(
                    "Mediation:",
                    "$logPrefix could not calculate local time floor modifier",
                    e
                )
            }
            return 1.0
        }

    /**
     * Turns a base floor into the value that is sent. The steps are: falling-floor adjustment,
     * then multiply by the local-time and CPM-bucket factors, then raise to at least the country
     * minimum. Base 2.0 with factors 1.2 and 0.9 gives 2.16; a country minimum of 2.5 lifts it to
     * 2.5 and marks the country floor as used. An empty input is returned unchanged, and a parse
     * or other failure returns the input as it was.
     */
    fun getUpdatedFloorValue(floorValue: String, adUnit: AdUnit?): String {
        try {
            if (floorValue.isEmpty()) return floorValue
            // With a null unit (as from `onAdLoaded`) the falling-floor step returns the floor
            // unchanged and writes nothing.
            val floor = calculateFallingFloorValue(floorValue.toDouble(), adUnit).first
            Logger.d(
                "Mediation:",
                "$logPrefix checkAndLoad - floor after falling floor calculation: $floor"
            )
            val trendFactor = localTimeModifierValue
            val cpmFactor = getCpmBucketFloorMultiplierValue()
            Logger.d(
                "Mediation:",
                "$logPrefix checkAndLoad - localTimeMultiplier:$trendFactor cpmBucketMultiplier:$cpmFactor"
            )

            val finalFloor = floor * trendFactor * cpmFactor
            Logger.d(
                "Mediation:",
                "$logPrefix checkAndLoad - floor after all multiplier calculation: $finalFloor"
            )

            val minFloorForCountry = getMinFloorForCountry()
            // The factors and the country-floor flag are recorded on the unit only when one is
            // given, so that unit's tracking shows how its floor was built.
            adUnit?.let { it.localTimeFloorMultiplier = trendFactor.toString() }
            adUnit?.let { it.cpmBucketFloorMultiplier = cpmFactor.toString() }
            adUnit?.let { it.countryFloorUsedStatus = finalFloor < minFloorForCountry }
            return max(finalFloor, minFloorForCountry).toString()
        } catch (e: Exception) {
            Logger.e(
                "Mediation:",
                "$logPrefix checkAndLoad - exception while floor multiplier calculations $e"
            )
            return floorValue
        }
    }

    /**
     * Highest revenue among loaded units other than the backfill, read from `nameToAdUnitMap`.
     * That map is empty while disabled, so the result is 0.0 in that case or when nothing is
     * loaded.
     */
    fun getMaxLoadedRevenue(): Double {
        var maxLoadedRevenue = 0.0
        for ((_, adUnit) in nameToAdUnitMap.entries) {
            if (adUnit == null) continue
            if (adUnit.loaded && adUnit.name != "RV_BACKFILL") maxLoadedRevenue =
                max(maxLoadedRevenue, adUnit.revenue)
        }
        return maxLoadedRevenue
    }

    /**
     * Writes the placement type onto the unit and stores it back in the delegate's map; unknown
     * names are only logged.
     */
    override fun setInterpretedAdType(placementName: String, interpretedAdType: Int) {
        if (!isFeatureEnabled) return
        val adUnit = adTypeDelegate.getAdUnitForName(placementName)
        if (adUnit == null) {
            Logger.w(
                "Feature:",
                "$logPrefix setInterpretedAdType - AdUnit not found for placement: $placementName"
            )
            return
        }
        adUnit.gamePlacement = interpretedAdType
        adTypeDelegate.updateNameToAdUnitMap(adUnit.name, adUnit)
    }

    /**
     * Clears the placement type on every unit in the delegate's map and stores each one back.
     */
    override fun resetInterpretedAdType() {
        if (!isFeatureEnabled) return
        for ((_, adUnit) in adTypeDelegate.getNameToAdUnitMap().entries) {
            if (adUnit == null) continue
            adUnit.resetGamePlacement()
            adTypeDelegate.updateNameToAdUnitMap(adUnit.name, adUnit)
        }
    }

    /**
     * Public load entry; it uses the same guards and bid calculation as retries and reloads, with
     * reason "initial_request".
     */
    override fun load(placementName: String): Boolean {
        if (!isFeatureEnabled) return false
        Logger.d(
            "Mediation:",
            "$logPrefix load - Load requested for placement: $placementName"
        )
        return checkAndLoad(placementName, "initial_request")
    }

    override fun isAvailable(placementName: String): Boolean {
        if (!isFeatureEnabled) return false
        return adTypeDelegate.isAvailable(placementName)
    }

    /**
     * A unit that is not registered is refused here before the delegate is asked to show it.
     */
    override fun show(placementName: String): Boolean {
        if (!isFeatureEnabled) {
            return false
        }

        Logger.d("Mediation:", "$logPrefix show - Show requested for placement: $placementName")

        if (adTypeDelegate.getAdUnitForName(placementName) == null) {
            Logger.e(
                "Feature:",
                "$logPrefix show - AdUnit not present for placement: $placementName, returning false"
            )
            return false
        }

        return adTypeDelegate.show(placementName)
    }

    fun getInitializedPlacementNames(): List<String> {
        return if (!isFeatureEnabled) emptyList() else adTypeDelegate.initializedPlacementNames
    }

    /**
     * The order matters. Per-index delays are cached first because the init chain reads them, and
     * the session budget is set before the chain starts because the chain checks it. The first
     * chain step runs inside this call, and the periodic stale-unit check is scheduled last.
     */
    override suspend fun initializeAdUnits() {
        if (!isFeatureEnabled) return
        Logger.d(
            "Mediation:",
            "$logPrefix initializeAdUnits - Starting adUnits initialization"
        )
        // Get ad unit names to initialize from runtime
        val adUnitsToInit = runtime.adUnitsToInit ?: emptyList()
        val adUnitNamesList =
            adTypeDelegate.getAdUnitNamesToInit(adUnitsToInit)
        // With no names, neither the init chain nor the stale-unit check is started.
        if (adUnitNamesList.isEmpty()) {
            Logger.w(
                "Feature:",
                "$logPrefix initializeAdUnits - No adUnit names to initialize, returning"
            )
            return
        }

        // Cache the ad unit initialization delays
        val adUnitInitDelays = adTypeDelegate.getAdUnitInitDelays(adUnitsToInit)
        cachedAdUnitInitDelays = adUnitInitDelays
        Logger.d(
            "Mediation:",
            "$logPrefix initializeAdUnits - cachedAdUnitInitDelays: $adUnitInitDelays"
        )

        Logger.d(
            "Mediation:",
            "$logPrefix initializeAdUnits - Found " + adUnitNamesList.size + " adUnits to initialize: " + adUnitNamesList
        )

        // Calculate how many adUnits may be initialized in this session
        totalAdUnitsAllowedInSession = calculateAndGetMaxAdUnitsForSession()
        // Saved into the shared budget that each successful init step lowers by one.
        Logger.d(
            "Mediation:",
            "$logPrefix initializeAdUnits - adUnit count to initialize: $totalAdUnitsAllowedInSession"
        )

        // Recursively initialize adUnits one by one
        scheduleAdUnitInitializer(adUnitNamesList, 0)

        // Schedule timeout reload scheduler
        scheduleTimeoutReload()
    }

    /**
     * Gives "" while disabled or for an unknown id, so callers never receive null even though the
     * return type allows it.
     */
    override fun getNameForAdUnitId(adUnitId: String): String? {
        return if (!isFeatureEnabled) "" else adTypeDelegate.getAdUnitForAdUnitId(adUnitId)?.name
            ?: ""
    }

    override fun getAdUnitForAdUnitId(adUnitId: String): AdUnit? {
        return if (!isFeatureEnabled) null else adTypeDelegate.getAdUnitForAdUnitId(adUnitId)
    }

    /**
     * Gate for every load. Already-loaded and in-flight units count as success without a new
     * request, while a disabled controller or an unknown name gives false. The bids are set on the
     * unit before `loadAd`, so the request carries them.
     */
    fun checkAndLoad(adUnitName: String, reason: String): Boolean {
        if (!isFeatureEnabled) return false
        Logger.d(
            "Mediation:",
            "$logPrefix checkAndLoad - Starting load for adUnit: $adUnitName"
        )

        val adUnit = adTypeDelegate.getAdUnitForName(adUnitName)
        if (adUnit == null) {
            Logger.w(
                "Feature:",
                "$logPrefix checkAndLoad - AdUnit not present for name: $adUnitName"
            )
            return false
        }

        if (adUnit.loaded) {
            Logger.d(
                "Mediation:",
                "$logPrefix checkAndLoad - AdUnit already loaded for: $adUnitName"
            )
            return true
        }

        if (adUnit.loadInProgress) {
            Logger.d(
                "Mediation:",
                "$logPrefix checkAndLoad - Load already in progress for: $adUnitName"
            )
            return true
        }

        calculateAndSetDynamicBids(adUnit)
        return adTypeDelegate.loadAd(adUnit.name, reason)
    }

    /**
     * Resets the unit to no ceiling and no floor first, so a load without bucket data never reuses
     * old bids. Then, when dynamic bids apply and the unit is not the backfill, it writes the
     * ceiling, the floor from `getUpdatedFloorValue` and their tracking fields. Each change is
     * stored back through the delegate.
     */
    fun calculateAndSetDynamicBids(adUnit: AdUnit) {
        if (!isFeatureEnabled) return

        Logger.d(
            "Mediation:",
            ("$logPrefix checkAndLoad - Calculating dynamic bids for adUnit: " + adUnit.name)
        )

        val bucketData = calculateAndGetRequestBucketData()
        // Defaults used when no bucket data exists: bucket -1, empty ceiling and floor, and a
        // reload cap of 0.
        val requestBucket = bucketData?.bucketIndex ?: -1
        val ceil = bucketData?.ceiling ?: ""
        val floor = bucketData?.floor ?: ""
        val reloadCap = bucketData?.reloadCap ?: 0
        val trackingData: List<String> = bucketData?.trackingData?.split("@") ?: emptyList()

        // Taken before the reset so it can later be compared with the new floor.
        val oldFloor = adUnit.cpmFloor
        adUnit.setNoCeil()
        // Position 0 of the tracking data is the average CPM; without bucket data 0.0 is passed.
        adUnit.setNoFloor(trackingData.firstOrNull()?.toDoubleOrNull() ?: 0.0)
        adTypeDelegate.updateNameToAdUnitMap(adUnit.name, adUnit)

        if (adTypeFeatureEligibility.getSubFeatureEligibility(AdTypeFeatureEligibility.SubFeatures.DYNAMIC_BIDS_ELIGIBILITY) && bucketData != null && adUnit.name != "RV_BACKFILL") {
            Logger.d(
                "Mediation:",
                ("$logPrefix checkAndLoad - Dynamic bids enabled, setting bids for adUnit: " + adUnit.name)
            )
            // if caching is applicable for this load request
            adUnit.userAvgCpmAtRequest = trackingData.getOrNull(0) ?: "0.0"
            adUnit.requestBucket = requestBucket

            adUnit.loadBucketIndex = requestBucket

            if (MediationUtil.isValidString(ceil)) {
                adUnit.ceilType = trackingData.getOrNull(3) ?: ""
                adUnit.cpmCeilMultiplier = trackingData.getOrNull(4) ?: "0.0"
                adUnit.cpmCeil = ceil
            }
            // Passing the unit enables the falling-floor step, which also sets the unit's
            // `fallingFloorStatus` that the check below reads.
            _cpmFloor = getUpdatedFloorValue(floor, adUnit)
            // The calculated floor is applied only when the switch is explicitly true; null or
            // false leads to the no-floor path further down.
            if (runtime.floorSwitch == true) {
                Logger.d(
                    "Mediation:",
                    ("$logPrefix checkAndLoad - dynamic bids, floor switch is on")
                )
                // The floor is dropped when retries have passed the bucket's cap (a cap of -1
                // never does) while falling floor is inactive, or when the computed floor is not a
                // valid string. Cap 3, `retryCount` 4 and falling floor off mean the request goes
                // out without a floor.
                if ((reloadCap != -1 && adUnit.retryCount > reloadCap && !adUnit.fallingFloorStatus) || !MediationUtil.isValidString(
                        _cpmFloor
                    )
                ) {
                    Logger.d(
                        "Mediation:",
                        ("$logPrefix checkAndLoad - dynamic bids, sending without floor")
                    )
                    adUnit.floorType = ""
                    adUnit.cpmFloorMultiplier = "0.0"
                    adUnit.cpmFloor = "0.0"
                    adUnit.fallingFloorStatus = false
                    adUnit.localTimeFloorMultiplier = "1.0"
                    adUnit.cpmBucketFloorMultiplier = "1.0"
                    adUnit.minimumFloorValueMultiplier = "-1.0"
                    adUnit.minimumFloorValueUsedStatus = false
                    adUnit.countryFloorUsedStatus = false
                } else {
                    Logger.d(
                        "Mediation:",
                        ("$logPrefix checkAndLoad - dynamic bids, setting calculated floor")
                    )
                    adUnit.floorType = trackingData.getOrNull(1) ?: ""
                    adUnit.cpmFloorMultiplier = trackingData.getOrNull(2) ?: "0.0"
                    adUnit.cpmFloor = _cpmFloor
                    Logger.d(
                        "Mediation:",
                        ("$logPrefix checkAndLoad - oldFloor: $oldFloor newFloor: $_cpmFloor")
                    )
                    // A changed floor restarts the retry counts, so backoff and cap counting start
                    // again from the new price.
                    if (_cpmFloor != oldFloor) {
                        adUnit.resetRetryCount()
                        adUnit.resetRetryCountTracking()
                    }
                }
            } else {
                adUnit.setNoFloor(trackingData.firstOrNull()?.toDoubleOrNull() ?: 0.0)
            }
            Logger.d(
                "Mediation:",
                ("$logPrefix checkAndLoad - set values for " + adUnit.name + " ceil:" + adUnit.cpmCeil + " floor:" + adUnit.cpmFloor)
            )
            adTypeDelegate.updateNameToAdUnitMap(adUnit.name, adUnit)
        } else {
            Logger.d(
                "Mediation:",
                "$logPrefix checkAndLoad - Dynamic bids not enabled or no bucket data"
            )
        }
    }

    /**
     * Ignores in-progress units. The rest runs inside the block given to
     * `ExecutorUtil.launchDefault` because the threshold lookup suspends, so the destroy decision
     * and the tracking call happen there and not before `reload` returns.
     */
    override fun reload(placementName: String, gamePlacement: Int, reason: String) {
        if (!isFeatureEnabled) return
        Logger.d(
            "Mediation:",
            "$logPrefix reload - Reload requested for placement: $placementName, reason: $reason"
        )

        val adUnit = adTypeDelegate.getAdUnitForName(placementName)
        if (adUnit == null) {
            Logger.e(
                "Feature:",
                "$logPrefix reload - AdUnit not present for placement: $placementName"
            )
            return
        }

        // Skip if a load is already in progress
        if (adUnit.loadInProgress) {
            Logger.w(
                "Feature:",
                "$logPrefix reload - Load already in progress for adUnit: " + adUnit.name
            )
            return
        }

        Logger.d(
            "Mediation:",
            ("$logPrefix reload - Destroying and reloading adUnit: " + adUnit.name + ", adUnitId: " + adUnit.adUnitId)
        )
        ExecutorUtil.launchDefault({
            // Get reload threshold from historical average CPM
            val destroyCpmThreshold = getReloadCpmThreshold(adUnit)

            // Destroy and reload if adUnit's CPM is below threshold
            val adUnitCpm = adUnit.revenue * 1000
            val eligibleForDestroy = AdmonMediation.getInstance().mediation.getPlacementDestroyEligibility(adUnit)

            Logger.d(
                "Mediation:",
                "$logPrefix reload - Destroying and reloading adUnit: " + adUnit.name + ", adUnitCpm: " + adUnitCpm + " reloadCpmThreshold: " + destroyCpmThreshold + " placementDestroyEligibility: " + eligibleForDestroy
            )

            val status: String?
            if (((adUnitCpm < destroyCpmThreshold) && eligibleForDestroy) || "ad_exceed_not_shown" == reason) {
                adTypeDelegate.destroyAd(adUnit, reason)
                checkAndLoad(placementName, reason)
                status = "success"
            } else status = "fail"

            // Tracking gets unitCpm@threshold; "fail" means nothing was destroyed, and it is still
            // reported.
            val cawMeta = adUnitCpm.toString() + "@" + destroyCpmThreshold
            adTypeDelegate.sendDestroyTracking(
                status,
                reason,
                cawMeta,
                adUnit,
                gamePlacement
            )
        })
    }

    /**
     * Threshold is the average historical revenue ×1000 times a runtime multiplier, for example
     * 0.002 → 2.0 × 0.8 = 1.6. It is 0.0 while disabled, without `priceHistImps`, or with fewer
     * than 5 records. A unit with mediation source 5 and zero cpm is compared against request type
     * 5 history and its own multiplier; every other unit uses -1 and `reloadCpmThreshold`.
     */
    suspend fun getReloadCpmThreshold(adUnit: AdUnit): Double {
        if (!isFeatureEnabled) return 0.0
        val isAdmobLateRequest =
            adUnit.mediationSource == 5 && adUnit.cpm == 0.0

        val cpmHist = runtime.priceHistImps ?: return 0.0
        val requestType =
            if (isAdmobLateRequest) 5
            else -1

        val impCount = AdmonMediation.getInstance().featureController.historicalClient
            .getRecordCountForAdType(
                adType, -1, requestType
            ).toInt()

        if (impCount < MIN_HISTORIC_IMPRESSION_COUNT) {
            Logger.w(
                "Feature:",
                "$logPrefix getReloadCpmThreshold - imps count " + impCount + " < " + MIN_HISTORIC_IMPRESSION_COUNT + " returning 0"
            )
            return 0.0
        }

        val avgCpm1000X = AdmonMediation.getInstance().featureController.historicalClient.getAvgRevenue(
            adType, -1, requestType, 0, cpmHist, 0
        ) * 1000
        val reloadThresholdMultiplier = if (isAdmobLateRequest) runtime
            .admobDefaultDestroyMultiplier else runtime.reloadCpmThreshold
        Logger.w(
            "Feature:",
            "$logPrefix getReloadCpmThreshold - averageCpm: $avgCpm1000X reloadThresholdMultiplier: $reloadThresholdMultiplier"
        )
        // A missing multiplier makes the threshold 0.0.
        return avgCpm1000X * (reloadThresholdMultiplier ?: 0.0)
    }

    /**
     * A load changes the loaded count and so may change the bucket, so the shared floor is
     * recomputed before the delegate is told. No unit is passed, so no falling-floor fields are
     * written; without bucket data the base floor is "0.0".
     */
    override fun onAdLoaded(adUnitName: String) {
        if (!isFeatureEnabled) return

        val adUnit = adTypeDelegate.getAdUnitForName(adUnitName)
        if (adUnit == null) {
            Logger.e(
                "Feature:",
                "$logPrefix onAdLoaded - adUnit not present for name: $adUnitName, returning"
            )
            return
        }

        Logger.d(
            "Mediation:",
            "$logPrefix onAdLoaded - ad loaded for adUnit: " + adUnitName + " revenue: " + adUnit.revenue
        )

        val bucketData = calculateAndGetRequestBucketData()
        val floor = bucketData?.floor ?: "0.0"
        _cpmFloor = getUpdatedFloorValue(floor, null)
        adTypeDelegate.onAdLoaded(adUnit)
    }

    /**
     * Looks up by ad unit id, not by name. The delegate hears of the failure first; the counters
     * are raised before the retry values are read, so the backoff uses the new count. The retry
     * then goes through `checkAndLoad`, which recomputes bids and skips if the unit has loaded in
     * the meantime.
     */
    override fun onAdLoadFailed(adUnitId: String, error: String, errorDetails: String?) {
        if (!isFeatureEnabled) return
        Logger.d(
            "Mediation:",
            "$logPrefix onAdLoadFailed - ad load failed for adUnitId: $adUnitId, error: $error"
        )

        val adUnit = adTypeDelegate.getAdUnitForAdUnitId(adUnitId)
        if (adUnit == null) {
            Logger.e(
                "Feature:",
                "$logPrefix onAdLoadFailed - adUnit not present for adUnitId: $adUnitId"
            )
            return
        }

        adTypeDelegate.onAdLoadFailed(adUnit)
        adUnit.incRetryCount()
        adUnit.incRetryCountTracking()

        Logger.d(
            "Mediation:",
            "$logPrefix onAdLoadFailed - Incremented retry count to: " + adUnit.retryCount + " for adUnit: " + adUnit.name
        )

        val retryValues = getRetryLogicValues(adUnit)
        val baseMultiplier = retryValues.first
        val power = retryValues.second
        val maxValue = retryValues.third

        // Calculate time to schedule
        var time = min(baseMultiplier * 2.0.pow(power.toDouble()), maxValue).toLong() * 1000
        // Any result that truncates to 0 ms, for example 0.5 s or a max of 0.0, is raised to 100
        // ms.
        if (time < 100) time = 100
        Logger.d(
            "Mediation:",
            "$logPrefix onAdLoadFailed - Scheduling retry load after " + time + "ms for adUnit: " + adUnit.name
        )

        ExecutorUtil.scheduleTask({
            Logger.d(
                "Mediation:",
                "$logPrefix onAdLoadFailed - Executing scheduled retry load for adUnit: " + adUnit.name
            )
            checkAndLoad(adUnit.name, "retry_request")
        }, time, { e: Exception ->
            Logger.e(
                "Feature:",
                "$logPrefix onAdLoadFailed - Could not schedule retrying load for adUnit: " + adUnit.name,
                e
            )
        })
    }

    /**
     * Chooses (base, power, max) for the retry backoff in one of four ways, described at each
     * branch. Getting the decay gap calls `calculateFallingFloorValue`, which also updates the
     * unit's floor tracking fields and stores the unit.
     */
    fun getRetryLogicValues(adUnit: AdUnit): Triple<Int, Int, Double> {
        var power: Int
        var maxValue = 0.0
        val bucketData = calculateAndGetRequestBucketData()
        val reloadCap = bucketData?.reloadCap
        val timeGap = bucketData?.retryTimeGap
        var baseMultiplier = 1
        val floor = adUnit.cpmFloor.toDoubleOrNull() ?: 0.0
        val fallingFloorDecayGap = calculateFallingFloorValue(floor, adUnit).second

        // Backfill units, or any case without bucket data: base 1, power = `retryCount`, at most
        // 64 s, so retry 3 waits 8 s.
        if (adUnit.name == "RV_BACKFILL" || reloadCap == null
        ) {
            Logger.d(
                "Mediation:",
                "$logPrefix onAdLoadFailed - RV Backfill adUnit or reload cap is null"
            )
            power = adUnit.retryCount
            maxValue = 64.0
        } else if ((fallingFloorDecayGap > 0) && timeGap != null) {
            Logger.d(
                "Mediation:",
                "$logPrefix onAdLoadFailed - falling floor logic is on"
            )
            baseMultiplier = timeGap.first
            power = (adUnit.retryCount - 1) % fallingFloorDecayGap
            maxValue =  timeGap.second.toDouble()
        } else if (adUnit.retryCount <= reloadCap) {
            if (timeGap != null) {
                Logger.d(
                    "Mediation:",
                    "$logPrefix onAdLoadFailed - retry time gap not exhausted"
                )
                baseMultiplier = timeGap.first
                power = (adUnit.retryCount - 1)
                maxValue = timeGap.second.toDouble()
            } else power = 0
        } else {
            Logger.d(
                "Mediation:",
                "$logPrefix onAdLoadFailed - retry time gap exhausted"
            )
            power = adUnit.retryCount - reloadCap
            maxValue = 64.0
        }
        Logger.d(
            "Mediation:",
            "$logPrefix onAdLoadFailed - baseMultiplier: $baseMultiplier power: $power maxValue: $maxValue"
        )
        return Triple(baseMultiplier, power, maxValue)
    }

    /**
     * Logic callbacks only forward the name; the matching properties callbacks resolve the unit
     * first.
     */
    override fun onAdDisplayFailedLogic(adUnitName: String, error: String) {
        if (!isFeatureEnabled) return
        Logger.d(
            "Mediation:",
            "$logPrefix onAdDisplayFailedLogic - ad display failed logic callback for adUnit: $adUnitName, error: $error"
        )
        adTypeDelegate.onAdDisplayFailedLogic(adUnitName, error)
    }

    override fun onAdDisplayFailedProperties(adUnitName: String) {
        if (!isFeatureEnabled) return
        Logger.d(
            "Mediation:",
            "$logPrefix onAdDisplayFailedProperties - ad display failed properties callback for adUnit: $adUnitName"
        )
        val adUnit = adTypeDelegate.getAdUnitForName(adUnitName)
        if (adUnit == null) {
            Logger.e(
                "Feature:",
                "$logPrefix onAdDisplayFailedProperties - adUnit not present for name: $adUnitName, returning"
            )
            return
        }
        adTypeDelegate.onAdDisplayFailedProperties(adUnit)

        // After a display failure, the next ad is requested right away with reason "view_failed".
        checkAndLoad(adUnitName, "view_failed")
    }

    override fun onAdDisplayedLogic(adUnitName: String) {
        if (!isFeatureEnabled) return
        Logger.d(
            "Mediation:",
            "$logPrefix onAdDisplayedLogic - ad displayed logic callback for adUnit: $adUnitName"
        )
        adTypeDelegate.onAdDisplayedLogic(adUnitName)
    }

    override fun onAdDisplayedProperties(adUnitName: String) {
        if (!isFeatureEnabled) return
        Logger.d(
            "Mediation:",
            "$logPrefix onAdDisplayedProperties - ad displayed properties callback for adUnit: $adUnitName"
        )
        val adUnit = adTypeDelegate.getAdUnitForName(adUnitName)
        if (adUnit == null) {
            Logger.e(
                "Feature:",
                "$logPrefix onAdDisplayedProperties - AdUnit not present for name: $adUnitName, returning"
            )
            return
        }
        adTypeDelegate.onAdDisplayedProperties(adUnit)
    }

    override fun onAdHiddenLogic(adUnitName: String, waterfallName: String) {
        if (!isFeatureEnabled) return
        Logger.d(
            "Mediation:",
            "$logPrefix onAdHiddenLogic - ad hidden logic callback for adUnit: $adUnitName"
        )
        adTypeDelegate.onAdHiddenLogic(adUnitName)
    }

    override fun onAdHiddenProperties(adUnitName: String) {
        if (!isFeatureEnabled) return
        Logger.d(
            "Mediation:",
            "$logPrefix onAdHiddenProperties - ad hidden properties callback for adUnit: $adUnitName"
        )
        val adUnit = adTypeDelegate.getAdUnitForName(adUnitName)
        if (adUnit == null) {
            Logger.e(
                "Feature:",
                "$logPrefix onAdHiddenProperties - adUnit not present for name: $adUnitName, returning"
            )
            return
        }
        adTypeDelegate.onAdHiddenProperties(adUnit)

        // Once an ad is hidden, the next one is requested with reason "view"; `checkAndLoad` skips
        // this if the unit is already loaded or loading.
        checkAndLoad(adUnitName, "view")
    }

    override fun onAdClickedLogic(adUnitName: String) {
        if (!isFeatureEnabled) return
        Logger.d(
            "Mediation:",
            "$logPrefix onAdClickedLogic - ad clicked logic callback for adUnit: $adUnitName"
        )
        adTypeDelegate.onAdClickedLogic(adUnitName)
    }

    override fun onAdClickedProperties(adUnitName: String) {
        if (!isFeatureEnabled) return
        Logger.d(
            "Mediation:",
            "$logPrefix onAdClickedProperties - ad clicked properties callback for adUnit: $adUnitName"
        )
        val adUnit = adTypeDelegate.getAdUnitForName(adUnitName)
        if (adUnit == null) {
            Logger.e(
                "Feature:",
                "$logPrefix onAdClickedProperties - adUnit not present for name: $adUnitName, returning"
            )
            return
        }
        adTypeDelegate.onAdClickedProperties(adUnit)
    }

    /**
     * Returns false whether or not the feature is enabled.
     */
    override fun hide(): Boolean {
        if (!isFeatureEnabled) return false
        return false
    }

    override fun onUserRewardedLogic(adUnitName: String) {
        if (!isFeatureEnabled) return
        adTypeDelegate.onUserRewardedLogic(adUnitName)
    }

    override fun onUserRewardedProperties(adUnitName: String) {
        if (!isFeatureEnabled) return
        adTypeDelegate.onUserRewardedProperties(adUnitName)
    }

    /**
     * While disabled this gives a fresh empty map, so reads find nothing and anything put into it
     * is lost.
     */
    val nameToAdUnitMap: HashMap<String, AdUnit?>
        get() = if (!isFeatureEnabled) hashMapOf() else adTypeDelegate.getNameToAdUnitMap()

    /**
     * The backfill placement gets one unit, using the first id or "" when the list is empty, and
     * only if its limit is above 0. Any other placement gets one unit per id up to the session
     * maximum, named by lowercased placement plus index: placement "RV" with ids [a, b, c] and a
     * maximum of 2 gives "rv_0" and "rv_1".
     */
    override fun updateAdUnit(placementName: String, adUnitIds: List<String>) {
        if (!isFeatureEnabled) return

        if (placementName == "RV_BACKFILL") {
            val maxAdCount = AdmonMediation.getInstance().featureController.limitedAdTypesInit.getMaxNumOfAdUnitsToInit(
                "RV_BACKFILL"
            )
            if (maxAdCount <= 0) return
            Logger.d(
                "Mediation:",
                "$logPrefix updateAdUnit - Creating adUnit: name=RV_BACKFILL, id=${adUnitIds.firstOrNull()}"
            )
            createAdUnit("RV_BACKFILL", adUnitIds.firstOrNull()?:"")
            return
        }

        // Initialise all adUnits of adType
        for (i in adUnitIds.indices) {
            // If adUnit count is already completed, break the loop
            if (i >= calculateAndGetMaxAdUnitsForSession())  break
            // name_i because adUnit names are the keys
            val adUnitId = adUnitIds[i]
            val adUnitName = "${placementName.lowercase()}_$i"
            Logger.d(
                "Mediation:",
                "$logPrefix updateAdUnit - Creating adUnit: name=$adUnitName, id=$adUnitId"
            )
            createAdUnit(adUnitName, adUnitId)
        }
    }

    override fun getNumberOfAdUnitsInitialised(): Int {
        if (!isFeatureEnabled) return 0
        return adTypeDelegate.numberOfAdUnitsInitialised
    }

    override fun getCPMDataForAllAdUnits(): String {
        return if (!isFeatureEnabled) "" else adTypeDelegate.getCPMDataForAllAdUnits()
    }

    /**
     * Reads the runtime without checking the flag, so it must be called only after `initialize`; a
     * missing value gives 0.
     */
    fun getAdmobCpmOnLoad(): Int {
        val admobCpmOnLoad = runtime.admobCpmOnLoad
        return admobCpmOnLoad ?: 0
    }

    fun getAdmobDefaultShowMultiplier(): Double {
        if (!isFeatureEnabled) return 0.0
        val defaultShowMultiplier = runtime.admobDefaultShowMultiplier
        return defaultShowMultiplier ?: 0.0
    }

    /**
     * `directLoad` selects the preload list instead of the regular one. The current request bucket
     * indexes it, so bucket 1 with [1, 0.9, 0.8] gives 0.9. No list, no bucket or a bucket past
     * the end gives 1.0.
     */
    fun getAdmobFloorFixMultiplier(directLoad: Boolean): Double {
        if (!isFeatureEnabled) return 1.0
        val bucketData = calculateAndGetRequestBucketData()
        val bucket = bucketData?.bucketIndex ?: -1
        val multiplierValues = if(directLoad) runtime.admobPreloadFloorFixMultiplier
        else runtime.admobFloorFixMultiplier
        if (multiplierValues == null) {
            Logger.w(
                "Feature:",
                "$logPrefix getAdmobFloorFixMultiplier - Admob floor fix multiplier runtime null"
            )
            return 1.0
        }
        if (bucket == -1 || bucket >= multiplierValues.size) {
            Logger.w(
                "Feature:",
                "$logPrefix getAdmobFloorFixMultiplier - Admob floor fix multiplier, invalid bucket $bucket"
            )
            return 1.0
        }
        Logger.w(
            "Feature:",
            "$logPrefix getAdmobFloorFixMultiplier - Admob floor fix multiplier: " + multiplierValues[bucket]
        )
        return multiplierValues[bucket].toDouble()
    }

    /**
     * -1 means no limit is available: disabled, nothing configured, or no bucket, or a bucket past
     * the list.
     */
    fun getMaxAdsToPreload(): Int {
        if (!isFeatureEnabled) return -1
        val maxAdsToPreload = runtime.maxAdsToPreload
        val bucketData = calculateAndGetRequestBucketData()
        val requestBucket = bucketData?.bucketIndex?:-1
        return if (maxAdsToPreload == null || requestBucket < 0 || requestBucket >= maxAdsToPreload.size) -1
        else maxAdsToPreload[requestBucket]
    }

    /**
     * While disabled this reports true, so VI init is not blocked by a feature that never started.
     */
    val isViEligible: Boolean
        get() {
            if (!isFeatureEnabled) return true
            return adTypeFeatureEligibility.getSubFeatureEligibility(
                AdTypeFeatureEligibility.SubFeatures.VI_INIT_ELIGIBILITY
            )
        }

    fun updateDynamicBidsEligibility() {
        if (!isFeatureEnabled) return
        adTypeFeatureEligibility.updateDynamicBidsEligibility()
    }

    /**
     * Destroy decisions need both the history size and the threshold multiplier that
     * `getReloadCpmThreshold` reads.
     */
    fun getDestroyEligibility(): Boolean {
        return isFeatureEnabled &&
                runtime.priceHistImps != null &&
                runtime.reloadCpmThreshold != null
    }

    fun updateNameToAdUnitMap(name: String, adUnit: AdUnit?) {
        if (!isFeatureEnabled) return
        adTypeDelegate.updateNameToAdUnitMap(name, adUnit)
    }

    /**
     * Builds "first_second" from the bucket's threshold pair, so a pair of 1.5 and 2 gives
     * "1.5_2", together with the bucket index. A missing list or bucket gives ("", -1).
     */
    fun getPreloadMultiplierThresholdWithIndex(): Pair<String, Int> {
        if (!isFeatureEnabled) return Pair("", -1)
        val multiplierThreshold = runtime.preloadFloorMultipliers
        val bucketData = calculateAndGetRequestBucketData()
        val requestBucket = bucketData?.bucketIndex?:-1
        return if (multiplierThreshold == null || requestBucket < 0 || requestBucket >= multiplierThreshold.size) Pair("", -1)
        else {
            val thresholdItem = multiplierThreshold[requestBucket]
            val thresholdStr = thresholdItem.first.toString() + "_" + thresholdItem.second
            return Pair(thresholdStr, requestBucket)
        }
    }

    /**
     * Returns the bucket's destroy threshold with its index, or (0.0, -1) when there is no list or
     * no usable bucket.
     */
    fun getPreloadDestroyThresholdWithIndex(): Pair<Double, Int> {
        if (!isFeatureEnabled) return Pair(0.0, -1)
        val preloadDestroyThreshold = runtime.preloadDestroyThreshold
        val bucketData = calculateAndGetRequestBucketData()
        val requestBucket = bucketData?.bucketIndex?:-1
        return if (preloadDestroyThreshold == null || requestBucket < 0 || requestBucket >= preloadDestroyThreshold.size) Pair(0.0, -1)
        else Pair(preloadDestroyThreshold[requestBucket], requestBucket)
    }

    /**
     * The second part of the runtime pair is the factor; a negative value or a missing pair gives
     * 1.0.
     */
    fun getPreloadFloorDecreaseMultiplier(): Double {
        if (!isFeatureEnabled) return 1.0
        val preloadRetryFloorDeduct = runtime.preloadRetryFloorDeduct ?: return 1.0
        val multiplier = preloadRetryFloorDeduct.second.toDouble()
        return if (multiplier < 0) 1.0 else multiplier
    }

    /**
     * The first part of the same pair, converted to Int, is the retry count threshold; -1 means
     * none is configured.
     */
    fun getPreloadRetryCountThreshold(): Int {
        if (!isFeatureEnabled) return -1
        val preloadRetryFloorDeduct = runtime.preloadRetryFloorDeduct ?: return -1
        return preloadRetryFloorDeduct.first.toInt()
    }

    /**
     * Reports true while disabled, like `isViEligible`.
     */
    fun getIsDynamicBidsEligible(): Boolean {
        if (!isFeatureEnabled) return true
        return adTypeFeatureEligibility.getSubFeatureEligibility(
            AdTypeFeatureEligibility.SubFeatures.DYNAMIC_BIDS_ELIGIBILITY
        )
    }

    /**
     * Returns the adjusted floor and the bucket's decay gap; -1 means falling floor did not apply.
     * It needs a unit, all three runtime lists, a bucket those lists cover, and bucket settings
     * with a gap above 0 and a deduction between 0 and 1. If any of these is missing, the floor
     * comes back unchanged with -1.
     */
    fun calculateFallingFloorValue(floor: Double, adUnit: AdUnit?): Pair<Double, Int> {
        var floor: Double = floor
        Logger.d(
            "Mediation:",
            "$logPrefix checkAndLoad - going to calculate falling floor logic"
        )
        var decayGap = -1
        if (adUnit == null) return Pair(floor, decayGap)
        val fallingFloorWithDeductLogic = runtime.fallingFloorWithDeductLogic
        val minimumFloorValue = runtime.minimumFloorValue
        val priceHistImps = runtime.priceHistImps

        if (fallingFloorWithDeductLogic == null || minimumFloorValue == null || priceHistImps == null) {
            Logger.d(
                "Mediation:",
                "$logPrefix checkAndLoad - falling floor logic is not present for this adType"
            )
            return Pair(floor, decayGap)
        }

        val bucketData = calculateAndGetRequestBucketData()
        val requestBucket = bucketData?.bucketIndex?:-1

        val retryCount = adUnit.retryCount

        Logger.d(
            "Mediation:",
            "$logPrefix checkAndLoad - falling floor logic requestBucket:$requestBucket retryCount:$retryCount"
        )

        if (requestBucket < 0 || fallingFloorWithDeductLogic.size <= requestBucket || minimumFloorValue.size <= requestBucket) {
            Logger.d(
                "Mediation:",
                "$logPrefix checkAndLoad - falling floor logic bucket mismatch"
            )
            return Pair(floor, decayGap)
        }

        if (fallingFloorWithDeductLogic[requestBucket].first <= 0 || fallingFloorWithDeductLogic[requestBucket].second < 0 || fallingFloorWithDeductLogic[requestBucket].second > 1) {
            Logger.d(
                "Mediation:",
                "$logPrefix checkAndLoad - falling floor logic disabled for bucket: ${fallingFloorWithDeductLogic[requestBucket]}"
            )
            return Pair(floor, decayGap)
        }
        // Floor multiplier based on the retry count
        var currentFloorValue = 1.0
        // The factor stays 1.0 while `retryCount` is at most the gap. After that it is
        // (1 − deduction) raised to the integer quotient of (`retryCount` − 1) by the gap, and a
        // negative result falls back to 1.0.
        if (retryCount > fallingFloorWithDeductLogic[requestBucket].first) {
            currentFloorValue = (1 - fallingFloorWithDeductLogic[requestBucket].second).pow((retryCount - 1) / fallingFloorWithDeductLogic[requestBucket].first)
            if (currentFloorValue < 0) currentFloorValue = 1.0
        }
        val oneWeekAvgCPM = AdmonMediation.getInstance().featureController.historicalClient.getRevenueCache(
            adType, -1, -1, priceHistImps
        ).toMutableList().average() * 1000

        // Set only after every check passed, which is how `getRetryLogicValues` can tell when
        // falling floor is active.
        decayGap = fallingFloorWithDeductLogic[requestBucket].first
        floor *= currentFloorValue

        Logger.d(
            "Mediation:",
            "$logPrefix checkAndLoad - falling floor logic finalFloor:$floor minFloorValue:${minimumFloorValue[requestBucket]} avgCpm: $oneWeekAvgCPM"
        )

        // Records the minimum multiplier, marks falling floor as active and notes whether the
        // minimum was needed, then stores the unit back. This is a side effect of every call that
        // gets this far, including those from `getRetryLogicValues`.
        adUnit.minimumFloorValueMultiplier = minimumFloorValue[requestBucket].toString()
        adUnit.fallingFloorStatus = true
        adUnit.minimumFloorValueUsedStatus = floor < minimumFloorValue[requestBucket] * oneWeekAvgCPM
        updateNameToAdUnitMap(adUnit.name, adUnit)
        // The floor never goes below minimum multiplier × average CPM. Floor 1.0, multiplier 0.6
        // and average 2.0 give a minimum of 1.2, so 1.2 is returned and the minimum is marked as
        // used.
        return Pair(max(floor, minimumFloorValue[requestBucket] * oneWeekAvgCPM), decayGap)
    }

    /**
     * Returns the first name the delegate would initialize, or "" when there is none. It does not
     * check the flag, so it needs `initialize` to have run.
     */
    fun getDefaultAdUnitName(): String {
        val adUnitsToInit = runtime.adUnitsToInit ?: emptyList()
        val adUnitNamesList = adTypeDelegate.getAdUnitNamesToInit(adUnitsToInit)
        if (adUnitNamesList.isEmpty()) {
            Logger.w(
                "Feature:",
                "$logPrefix getDefaultAdUnit - No adUnit name, returning"
            )
            return ""
        }
        return adUnitNamesList.getOrNull(0) ?: ""
    }

    /**
     * The two runtime lists are parallel. The first country entry that matches wins, either by the
     * device country code ignoring case or as "t1" when that code is in `T1_COUNTRIES`. For
     * example, entries ["t1", "xx"] with values [1.5, 0.8] give 1.5 for a device country in that
     * set. A missing value at the matched index leaves 0.0, and 0.0 is also the result when either
     * list is absent or nothing matches.
     */
    fun getMinFloorForCountry(): Double {
        if (runtime.countryForFloors == null || runtime.floorValueForCountry == null) {
            Logger.d(
                "Mediation:",
                "$logPrefix checkAndLoad - minFloorForCountry is not enabled for this adType"
            )
            return 0.0
        }
        var minFloor = 0.0
        for ((index, item) in runtime.countryForFloors!!.withIndex()) {
            if (item.equals(AdmonMediation.getInstance().admonConfig.countryCode(), ignoreCase = true) ||
                (item == "t1" && MediationConstants.T1_COUNTRIES.any {
                        it.equals(
                            AdmonMediation.getInstance().admonConfig.countryCode(),
                            ignoreCase = true
                        )
                    })) {
                minFloor = runtime.floorValueForCountry!!.getOrNull(index) ?: minFloor
                break
            }
        }
        Logger.d(
            "Mediation:",
            "$logPrefix checkAndLoad - minFloorForCountry $minFloor"
        )
        return minFloor
    }
}
