/*
 * Decides, for one ad type, which sub-features are switched on by running a fixed list of checks
 * for each sub-feature and caching the results in an immutable map. updateSubFeaturesEligibility
 * runs every configured check, reports each outcome to FeatureHealth, and then swaps in a fresh
 * map under a mutex. getSubFeatureEligibility reads that map without locking and relies on the
 * volatile field. updateDynamicBidsEligibility is a narrower follow-up: it re-runs only the
 * dynamic-bids checks on a background coroutine and can only turn that entry on. Check inputs come
 * from the shared AdTypeRuntime, and the impression check also fills the historical revenue cache.
 */
package `in`.mellavo.admon.adTypes

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.health.FeatureHealth
import `in`.mellavo.admon.util.EligibilityCheckResult
import `in`.mellavo.admon.util.ExecutorUtil
import `in`.mellavo.admon.util.FeatureUtil
import `in`.mellavo.admon.util.Logger
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.math.max

/**
 * Handles eligibility checks for sub-features
 */
internal class AdTypeFeatureEligibility(
    private val adType: Int,
    private val runtime: AdTypeRuntime
) {
    private val TAG = "AdTypeController"
    /**
     * Lower bound on the impression requirement: checkImpCount raises its fetch size to at least
     * this value and compares the count it finds against that fetch size.
     */
    private val MIN_HISTORIC_IMPRESSION_COUNT = 5
    private val eligibilityLock = Mutex()

    @Volatile
    private var subFeatureEligibility: Map<SubFeatures, Boolean> = emptyMap()

    /** Sub-features whose eligibility is evaluated per ad type */
    enum class SubFeatures(val logValue: String) {
        MULTI_AD_UNIT_ELIGIBILITY("multiAdUnitEligibility"),
        DYNAMIC_BIDS_ELIGIBILITY("dynamicBidsEligibility"),
        VI_INIT_ELIGIBILITY("viInitEligibility")
    }

    /** Eligibility checks */
    private enum class EligibilityChecks {
        CALENDAR_DAY,
        IMP_COUNT
    }

    /** Feature config for each ad type (1 = IT, 3 = RV, 4 = AO) - Maps features to their eligibility checks */
    private val placementCheckConfig: Map<SubFeatures, List<EligibilityChecks>> by lazy {
        // Built once, on first use; an unknown ad type gets an empty map, so updates leave every
        // sub-feature false, while an empty check list, as for type 4, passes without any check.
        when (adType) {
            3 -> mapOf(
                SubFeatures.MULTI_AD_UNIT_ELIGIBILITY to listOf(EligibilityChecks.CALENDAR_DAY),
                SubFeatures.DYNAMIC_BIDS_ELIGIBILITY to listOf(EligibilityChecks.CALENDAR_DAY, EligibilityChecks.IMP_COUNT),
                SubFeatures.VI_INIT_ELIGIBILITY to listOf(EligibilityChecks.CALENDAR_DAY)
            )

            1 -> mapOf(
                SubFeatures.MULTI_AD_UNIT_ELIGIBILITY to listOf(EligibilityChecks.CALENDAR_DAY),
                SubFeatures.DYNAMIC_BIDS_ELIGIBILITY to listOf(EligibilityChecks.CALENDAR_DAY, EligibilityChecks.IMP_COUNT)
            )

            4 -> mapOf(
                SubFeatures.MULTI_AD_UNIT_ELIGIBILITY to emptyList()
            )

            else -> emptyMap()
        }
    }

    /**
     * Prefix of the FeatureHealth key; for example, ad type 3 with dynamic bids gives
     * "AdType_3_dynamicBidsEligibility".
     */
    private fun getFeatureTag(): String = "AdType_$adType"

    private fun getLogPrefix(): String {
        val adTypeName = when (adType) {
            1 -> "IT"
            3 -> "RV"
            4 -> "AO"
            else -> "UNKNOWN"
        }
        // Asks the mediation singleton on every call, so the label shows the setting in force when
        // the line is logged.
        val mediationType = if (AdmonMediation.getInstance().mediation.getIsMultiMediationEnabled()) "Multi" else "Single"
        return "$TAG: $adTypeName ($mediationType):"
    }

    /**
     * Get eligibility for a specific sub-feature of this ad type
     */
    fun getSubFeatureEligibility(subFeature: SubFeatures): Boolean {
        // A sub-feature missing from the map, whether before the first update or because this ad
        // type does not configure it, reads as false.
        return subFeatureEligibility[subFeature] ?: false
    }

    /**
     * Re-evaluates dynamic bids eligibility if it is not enabled yet
     */
    fun updateDynamicBidsEligibility() {
        // Once the entry is true it stays on until a full update computes it again, so the work is
        // not launched again.
        if (getSubFeatureEligibility(SubFeatures.DYNAMIC_BIDS_ELIGIBILITY)) {
            return
        }
        // Runs away from the caller's thread, so a read made straight after this call can still
        // return false.
        ExecutorUtil.launchDefault({
            // Only update this specific feature, not all features
            val checks = placementCheckConfig[SubFeatures.DYNAMIC_BIDS_ELIGIBILITY] ?: return@launchDefault
            var passed = true
            // Stops at the first failing check, the same short-circuit the full update uses.
            for (check in checks) {
                val result = evaluateSubFeatureEligibility(SubFeatures.DYNAMIC_BIDS_ELIGIBILITY, check)
                if (!result.passed) {
                    passed = false
                    break
                }
            }
            // A failure here never writes false; the existing entry is left as it is.
            if (!passed) return@launchDefault
            Logger.d("Mediation:", "${getLogPrefix()} updateSubFeaturesEligibility - ${SubFeatures.DYNAMIC_BIDS_ELIGIBILITY.logValue} enabled")
            // The copy-and-add happens under the lock so it cannot interleave with a full update,
            // though a full update that finishes later replaces this entry.
            eligibilityLock.withLock {
                subFeatureEligibility = subFeatureEligibility + (SubFeatures.DYNAMIC_BIDS_ELIGIBILITY to true)
            }
        })
    }

    /**
     * Update all sub-features eligibility
     */
    suspend fun updateSubFeaturesEligibility() {
        Logger.d("Mediation:", "${getLogPrefix()} updateSubFeaturesEligibility - Starting sub-features eligibility update")
        
        val newEligibility = mutableMapOf<SubFeatures, Boolean>()
        // Checks run in list order and stop at the first failure, so each reason string holds at
        // most one entry ending in "@".
        placementCheckConfig.forEach { (features, checks) ->
            Logger.d("Mediation:", "${getLogPrefix()} updateSubFeaturesEligibility - Checking ${features.logValue} eligibility")
            
            var reasons = StringBuilder()
            var reasonValues = StringBuilder()
            var passed = true
            for (check in checks) {
                val result = evaluateSubFeatureEligibility(features, check)
                if (!result.passed) {
                    reasons.append("${result.reason}@")
                    reasonValues.append("${result.reasonValue}@")
                    passed = false
                    break
                }
            }

            // Reported for every configured sub-feature, pass or fail; on a pass both reason
            // strings are empty.
            FeatureHealth.checkEligibility("${getFeatureTag()}_${features.logValue}", passed, reasons.toString(), reasonValues.toString())

            if (!passed) {
                Logger.w("Feature:", "${getLogPrefix()} updateSubFeaturesEligibility - ${features.logValue} not eligible: $reasons reasonValue: $reasonValues")
                newEligibility[features] = false
            } else {
                Logger.d("Mediation:", "${getLogPrefix()} updateSubFeaturesEligibility - ${features.logValue} enabled")
                newEligibility[features] = true
            }
        }
        
        // The map is built off the lock and published in one assignment, so readers never see a
        // partly updated set.
        eligibilityLock.withLock {
            subFeatureEligibility = newEligibility.toMap()
        }
        
        Logger.d("Mediation:", "${getLogPrefix()} updateSubFeaturesEligibility - Sub-features eligibility update completed: $subFeatureEligibility")
    }

    private suspend fun evaluateSubFeatureEligibility(
        features: SubFeatures,
        checks: EligibilityChecks
    ): EligibilityCheckResult {
        // The when covers every SubFeatures constant, so adding a constant requires a new branch
        // here.
        return when (features) {
            SubFeatures.MULTI_AD_UNIT_ELIGIBILITY -> evaluateMultiAdUnitEligibility(checks)
            SubFeatures.DYNAMIC_BIDS_ELIGIBILITY -> evaluateDynamicBidsEligibility(checks)
            SubFeatures.VI_INIT_ELIGIBILITY -> evaluateViInitEligibility(checks)
        }
    }

    private fun evaluateMultiAdUnitEligibility(checks: EligibilityChecks): EligibilityCheckResult {
        return when (checks) {
            // When the runtime has no value, the list (-1, -1) is passed to
            // FeatureUtil.checkCalendarDay instead.
            EligibilityChecks.CALENDAR_DAY -> FeatureUtil.checkCalendarDay(runtime.payerNonPayerMinDiff ?: listOf(-1, -1))
            else -> EligibilityCheckResult(false, "Wrong eligibility check", checks.toString())
        }
    }

    private suspend fun evaluateDynamicBidsEligibility(checks: EligibilityChecks): EligibilityCheckResult {
        return when (checks) {
            EligibilityChecks.CALENDAR_DAY -> FeatureUtil.checkCalendarDay(runtime.payerNonPayerMinDiff ?: listOf(-1, -1))
            EligibilityChecks.IMP_COUNT -> checkImpCount()
        }
    }

    private fun evaluateViInitEligibility(checks: EligibilityChecks): EligibilityCheckResult {
        return when (checks) {
            // Unlike the other two sub-features, this runtime value is passed as it is, with no
            // fallback.
            EligibilityChecks.CALENDAR_DAY -> FeatureUtil.checkCalendarDay(runtime.payerEligibleDiffForVi)
            else -> EligibilityCheckResult(false, "Wrong eligibility check", checks.toString())
        }
    }

    private suspend fun checkImpCount(): EligibilityCheckResult {
        // A null runtime value fails the check, and the reason value names the missing data.
        val dynamicBidsImpsEligibility = runtime.priceHistImps ?: return EligibilityCheckResult(false, "imps_eligibility", "price hist imps is null")
        // For example, priceHistImps of 3 gives minImpressions 5, and 20 gives 20.
        val minImpressions = max(MIN_HISTORIC_IMPRESSION_COUNT, dynamicBidsImpsEligibility)
        // The cache for this ad type is initialised before it is read, and both calls take
        // minImpressions; the count is the size of the returned list.
        AdmonMediation.getInstance().featureController.historicalClient.initializeRevenueCache(adType, minImpressions, -1, -1)
        val actualImpressionCount = AdmonMediation.getInstance().featureController.historicalClient.getRevenueCache(adType, -1, -1, minImpressions).size

        // The comparison uses minImpressions: for example, 8 entries fail when minImpressions is
        // 20.
        if (actualImpressionCount < minImpressions) {
            return EligibilityCheckResult(false, "imps_eligibility", actualImpressionCount.toString())
        }
        return EligibilityCheckResult(true)
    }
}
