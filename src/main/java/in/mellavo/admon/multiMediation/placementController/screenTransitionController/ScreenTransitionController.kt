/*
 * Decides whether and which ad to show at a screen transition, on top of a PlacementController set
 * up for placement 7 with a ScreenTransitionPlacementRuntime. initialize must pass the feature
 * eligibility check before the placement is set up. After that, showAnyAdAvailable takes the
 * placement's eligible names, keeps the loaded ones sorted by CPM, and filters them one of two
 * ways depending on whether an app-open ad is loaded. It then reweights interstitial-type units by
 * the configured multiplier and hands the ordered list to the decision maker. The ad-break flag is
 * the only mutable state shared between the show path, its delayed task and callers that read it.
 */
package `in`.mellavo.admon.multiMediation.placementController.screenTransitionController

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.multiMediation.MultiMediationDecisionMaker
import `in`.mellavo.admon.placements.PlacementController
import `in`.mellavo.admon.util.ExecutorUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

/**
 * Controller for Screen Transition Ads (STA) shown between screen / flow transitions.
 *
 * Placement handling is delegated to [PlacementController], initialized with [ScreenTransitionPlacementRuntime].
 */
internal class ScreenTransitionController(private val decisionMaker: MultiMediationDecisionMaker) {

    private val screenTransitionPlacement = PlacementController()
    /**
     * Set only after the eligibility check passes, so an ineligible first call leaves it false and
     * a later call tries again.
     */
    private var isInitialized = false
    /**
     * True from the moment the ad-break screen is requested until the show finishes or
     * scheduling fails.
     */
    var isAdBreakScreenVisibleForSta = false
        private set

    // ------------------------------------------------------------------
    // Lifecycle
    // ------------------------------------------------------------------

    suspend fun initialize() {
        if (isInitialized) return

        val featureEligible =
            AdmonMediation.instance.featureController.screenTransitionAds.featureEligibility

        if (!featureEligible) {
            Logger.d("MultiMediation:", "staController: STA feature not eligible, skip init")
            return
        }

        val runtime = ScreenTransitionPlacementRuntime()

        // Placement id 7 is the same value stamped onto ad units and passed to checkAndShowAd
        // below, so these must stay in step.
        screenTransitionPlacement.initialize(7, runtime)
        isInitialized = true
    }

    suspend fun checkAndDestroyAdUnits() {
        // Delegates to the placement's checkAndReload; nothing is destroyed here directly.
        screenTransitionPlacement.checkAndReload()
    }

    fun isFeatureEnabled(): Boolean {
        return screenTransitionPlacement.isFeatureEnabled()
    }

    fun isAnyAdAvailable(): Boolean {
        // Available means at least one eligible name resolves to a loaded ad unit.
        if (!this.isFeatureEnabled()) return false
        val adUnits = this.getSortedAdUnitNames()
        Logger.d("MultiMediation:", "staController: loadedAdUnits:$adUnits")
        return adUnits.isNotEmpty()
    }

    fun onAdDisplayed(adUnitName: String) {
        Logger.d("MultiMediation:", "staController: onAdDisplayed received for $adUnitName")
        // Records screen_transition as the screen after app pause before notifying the feature
        // config, then the listeners if they are set.
        AdmonMediation.instance.mediation.mediationData.screenAfterAppPause = "screen_transition"
        AdmonMediation.instance.featureController.screenTransitionAds.onAdDisplayed()
        AdmonMediation.instance.mediationListeners?.onScreenTransitionAdDisplayed()
    }

    fun onAdHidden(adUnitName: String) {
        AdmonMediation.instance.applicationData.timeSinceLastSTA = 0
        val stConfig = AdmonMediation.instance.featureController.screenTransitionAds
        // The listener gets the reward only when all three conditions hold, otherwise 0; e.g.
        // rewardValue 5 with rewardFlowSwitch off reports 0.
        val rewardAmount = if (stConfig.featureEligibility && stConfig.rewardFlowSwitch && stConfig.rewardValue > 0) {
            stConfig.rewardValue
        } else 0
        AdmonMediation.instance.mediationListeners?.onScreenTransitionAdHidden(rewardAmount)
    }

    fun getCpmComparisonMultiplier(adUnit: AdUnit): Double {
        // Result is 1.0 unless all of these hold: the unit is on placement 7, it is
        // interstitial-type (name contains INTERSTITIAL in any case, or is exactly RV_BACKFILL),
        // at least two multipliers are configured, the IT switch is on and an app-open unit is
        // loaded. In that case it is the first multiplier.
        return when {
            adUnit.gamePlacement != 7 -> 1.0
            !(adUnit.name.contains("INTERSTITIAL", true) || adUnit.name == "RV_BACKFILL") -> 1.0
            else -> {
                val multipliers = this.itCompareMultipliers
                when {
                    multipliers.size < 2 -> 1.0
                    this.itCompareSwitch && this.numberOfAppOpenAdUnitsLoaded() > 0 -> multipliers[0]
                    else -> 1.0
                }
            }
        }
    }

    // ------------------------------------------------------------------
    // Screen-transition specific ad-unit helpers
    // ------------------------------------------------------------------

    fun getEligibleAdUnits(): List<String> {
        // Returns a fresh copy, so callers can reorder or remove entries without changing the
        // placement's list.
        return screenTransitionPlacement.adUnitsToShow.toMutableList()
    }

    fun getPlacementDestroyEligibility(adUnit: AdUnit): Boolean {
        return screenTransitionPlacement.canDestroyAdForPlacement(adUnit)
    }

    fun getSortedAdUnitNames(): MutableList<String> {
        val mmdm = MultiMediationDecisionMaker.instance
        // Names that do not resolve or are not loaded are dropped; e.g. loaded A at cpm 2.0 and B
        // at 3.5 give [B, A].
        return this.getEligibleAdUnits()
            .mapNotNull { name ->
                mmdm.getAdUnitForAdUnitName(name)
                    ?.takeIf { it.loaded }
                    ?.let { name to it }
            }
            .sortedByDescending { (_, adUnit) -> adUnit.cpm }
            .map { it.first }
            .toMutableList()
    }

    suspend fun showAnyAdAvailable(): Boolean {
        if (!this.isFeatureEnabled()) return false
        if (!this.isAnyAdAvailable()) return false

        val mmdm = MultiMediationDecisionMaker.instance
        val multipliers = this.itCompareMultipliers
        // Any count other than exactly two falls back to a neutral 1.0 for both multipliers.
        val (itAsStaMultiplier1, itAsStaMultiplier2) = when {
            multipliers.size == 2 -> multipliers[0] to multipliers[1]
            else -> 1.0 to 1.0
        }

        val appOpenAvailable = this.numberOfAppOpenAdUnitsLoaded() > 0
        val adUnitData = this.getSortedAdUnitNames()

        if (appOpenAvailable) {
            // When an app-open ad is loaded, a non-positive first multiplier removes
            // interstitial-type units outright instead of scaling their CPM.
            if (itAsStaMultiplier1 <= 0.0) {
                adUnitData.removeAll { it.contains("INTERSTITIAL", ignoreCase = true) || it == "RV_BACKFILL" }
                Logger.d(
                    "MultiMediation:",
                    "staController: app open available, removed all IT placements since multiplier1 <= 0 $adUnitData"
                )
            }
            if (adUnitData.isEmpty()) {
                Logger.w("MultiMediation:", "staController: app open available, but adUnitData is empty $adUnitData")
                return false
            }
        } else {
            // Without a loaded app-open ad, a unit survives only if its CPM beats this historical
            // average times the second multiplier.
            val avg25 = AdmonMediation.instance.featureController.historicalClient
                .getAvgRevenue(-1, 7, -1, 0, 25, 1)
                .toDouble()
            Logger.d("MultiMediation:", "staController: app open not available, avg25 - multiplier2: $avg25 - $itAsStaMultiplier2")

            // An explicit iterator allows removing entries while traversing the list.
            val iter = adUnitData.iterator()
            while (iter.hasNext()) {
                val adUnitName = iter.next()
                val cpm = mmdm.getAdUnitForAdUnitName(adUnitName)?.cpm ?: 0.0
                // App-open names are always removed here. The comparison is strict: with average
                // 1.2 and multiplier 1.5 the threshold is 1.8, so cpm 1.8 is dropped and 2.0 is
                // kept. Unresolved names count as cpm 0.0.
                if (adUnitName.contains("APP_OPEN", ignoreCase = true) || cpm <= avg25 * itAsStaMultiplier2) {
                    iter.remove()
                }
            }

            Logger.d("MultiMediation:", "staController: updated adUnits post avg comparison $adUnitData")

            if (adUnitData.isEmpty()) {
                Logger.d(
                    "MultiMediation:",
                    "staController: none available, avg*multiplier2 >= all adUnit CPMs ${avg25 * itAsStaMultiplier2}"
                )
                // Reports the failed threshold along with the interstitial-type CPMs before giving
                // up.
                fireMultiplier2FailTracking(itAsStaMultiplier2, avg25)
                return false
            }
        }

        // Reweighting applies only when the IT switch is on and an app-open ad is loaded;
        // otherwise the order stays by raw CPM.
        val itAsStaMultiplier = when {
            !(this.itCompareSwitch && appOpenAvailable) -> 1.0
            else -> itAsStaMultiplier1
        }

        // Re-sorts the CPM-sorted list with interstitial-type CPMs scaled, so other units can
        // overtake them.
        adUnitData.sortWith(Comparator { o1, o2 -> compareByMultiplier(mmdm, itAsStaMultiplier, o1, o2) })
        Logger.d("MultiMediation:", "staController: final ordered adUnits: $adUnitData (itAsStaMultiplier=$itAsStaMultiplier)")

        val staConfig = AdmonMediation.instance.featureController.screenTransitionAds
        val showScreen = staConfig.splashScreenSwitch
        val reward = staConfig.rewardFlowSwitch
        val rewardVal = staConfig.rewardValue
        var delay = staConfig.showCallDelayVal

        // The ad-break screen appears only when the reward flow, the splash screen switch and a
        // positive reward all hold. Otherwise the delay is zeroed and the show happens at once.
        if (reward && showScreen && rewardVal > 0) {
            isAdBreakScreenVisibleForSta = true
            AdmonMediation.instance.featureListeners?.showScreenTransitionAdBreakScreen(delay, rewardVal, "SCREEN_TRANSITION")
        } else {
            delay = 0
        }

        // With an ad-break screen shown, the ad is shown after the configured delay
        if (delay > 0) {
            // Returns true as soon as the task is scheduled, whether or not an ad later shows. The
            // flag is cleared after the show attempt or on a scheduling error.
            ExecutorUtil.scheduleTask({
                showFirstAvailable(adUnitData)
                isAdBreakScreenVisibleForSta = false
            }, delay * 1000L) { exception: Exception ->
                isAdBreakScreenVisibleForSta = false
                Logger.e("MultiMediation:", "staController: error while scheduling show call", exception)
            }
            return true
        }
        val shown = showFirstAvailable(adUnitData)
        if (reward && showScreen && rewardVal > 0) isAdBreakScreenVisibleForSta = false
        return shown
    }

    private fun numberOfAppOpenAdUnitsLoaded(): Int {
        return decisionMaker.getAppOpenModel().getNumberOfLoadedAdUnits()
    }

    private val itCompareMultipliers: DoubleArray
        get() = AdmonMediation.instance.featureController.screenTransitionAds.itCompareMultipliers

    private val itCompareSwitch: Boolean
        get() = AdmonMediation.instance.featureController.screenTransitionAds.itAdsEligibility

    private fun fireMultiplier2FailTracking(multiplier1: Double, multiplier2: Double) {
        val maker = MultiMediationDecisionMaker.instance
        val sb = StringBuilder()
        this.getEligibleAdUnits()
            .asSequence()
            .filter { it.contains("INTERSTITIAL", ignoreCase = true) || it == "RV_BACKFILL" }
            .map { maker.getAdUnitForAdUnitName(it) }
            .map { (it?.cpm ?: 0.0) * 1000 }
            .forEach { formatted ->
                sb.append(MediationUtil.formatStringDouble(formatted, "%.2f")).append("@")
            }
        // Drops the trailing @ left by the last append.
        if (sb.isNotEmpty()) sb.deleteCharAt(sb.length - 1)
        val trackingMethod = "$multiplier1@${multiplier2 * 1000}"
        AdmonMediation.instance.mediation.trackAd("screen_transition", "multiplier2_fail_condition", "", trackingMethod, sb.toString(), "")
    }

    private fun compareByMultiplier(maker: MultiMediationDecisionMaker, multiplier: Double, o1: String, o2: String): Int {
        val cpm1 = (maker.getAdUnitForAdUnitName(o1)?.cpm ?: 0.0)
        val cpm2 = (maker.getAdUnitForAdUnitName(o2)?.cpm ?: 0.0)
        // Only interstitial-type names are scaled. With multiplier 0.8, an interstitial at cpm 2.0
        // weighs 1.6 and sorts after another unit at 1.7.
        val d1 = if (o1.contains("INTERSTITIAL", ignoreCase = true) || o1 == "RV_BACKFILL") cpm1 * multiplier else cpm1
        val d2 = if (o2.contains("INTERSTITIAL", ignoreCase = true) || o2 == "RV_BACKFILL") cpm2 * multiplier else cpm2
        // Descending by weighted cpm (i.e. o2 value before o1)
        return d2.compareTo(d1)
    }

    private fun showFirstAvailable(adUnitData: MutableList<String>): Boolean {
        val maker = MultiMediationDecisionMaker.instance
        // Tries the names in order and stops at the first successful show. It returns false if
        // every attempt fails or the list is empty.
        for ((i, adUnitName) in adUnitData.withIndex()) {
            val adUnit = maker.getAdUnitForAdUnitName(adUnitName)
            if (adUnit != null) {
                // Stamps placement 7 first, because getCpmComparisonMultiplier checks that
                // placement.
                adUnit.gamePlacement = 7
                adUnit.showMultiplier = this.getCpmComparisonMultiplier(adUnit)
                // Passes the later names as fallbacks, leaving out repeats of the current name.
                val remaining = adUnitData.drop(i + 1).filter { it != adUnitName }
                if (maker.checkAndShowAd(adUnitName, 7, remaining)) return true
            } else {
                // An unresolved name is still offered to checkAndShowAd, just without a stamped
                // placement or multiplier.
                val remaining2 = adUnitData.drop(i + 1).filter { it != adUnitName }
                if (maker.checkAndShowAd(adUnitName, 7, remaining2)) return true
            }
        }
        return false
    }
}
