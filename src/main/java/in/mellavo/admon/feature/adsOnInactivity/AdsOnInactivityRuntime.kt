/*
 * Holds the tuning values for ads shown after player inactivity, parsed from a colon-separated
 * config string. getRuntimeData picks one of two config sets by experiment variant, and
 * loadRuntime splits that string into the fields below. loadRuntime then rewrites excludeNetworks
 * through updateExcludeNetworks. updateEligibleAdUnits is a separate one-time step that rewrites
 * the ad unit names in place through the mediation controller.
 */
package `in`.mellavo.admon.feature.adsOnInactivity

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.placements.PlacementRuntime
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

public class AdsOnInactivityRuntime : PlacementRuntime(10) {

    public var payerMinDiff: List<Int> = listOf(-1, 14)

    public var minPuzzle: Int = 50

    public var inactivityTime: Int = 90

    public var dailyCap: Int = 1000

    public var toasterTime: Int = 3

    /**
     * Each pair comes from one "a_b" group of the config. For example, "30_2@15_-1" gives [(30,
     * 2), (15, -1)].
     */
    public var timeBetweenAds: List<Pair<Int, Int>> = listOf(Pair(30, 2), Pair(15, -1))

    public var forceCloseTime: List<Int> = listOf(30, 45)

    /**
     * networks to be blocked
     */
    public var excludeNetworks: List<String> = listOf("-1")

    /**
     * Mutable so that updateEligibleAdUnits can swap entries in place without replacing the list.
     */
    public var eligibleAdUnits: MutableList<String> = mutableListOf()

    public var appOpenMultiplier: Double = 1.0

    public var rvMultiplier: Double = 0.6

    public var viMultiplier: Double = 1.0

    public var uiSwitch: Int = 1

    public var screenGap: Int = 0

    /**
     * Set once updateEligibleAdUnits has run; loadRuntime never clears it, so a reload does not
     * trigger another rewrite.
     */
    public var isEligibleAdUnitsUpdated: Boolean = false

    /**
     * Replaces the network abbreviations in excludeNetworks with the matching network names
     */
    private fun updateExcludeNetworks() {
        // Keeps each map key whose value appears in the current list, so the list ends up holding
        // keys instead of values. Entries that match no map value are dropped.
        val keys = MediationConstants.NETWORK_NAMES_ABBREVIATIONS.keys
        val abbreviations: MutableList<String> = mutableListOf()
        for (key in keys) {
            if (excludeNetworks.contains(MediationConstants.NETWORK_NAMES_ABBREVIATIONS[key])) {
                abbreviations.add(key)
            }
        }
        excludeNetworks = abbreviations
    }

    public fun getRuntimeData(): String? {
        val runtimeDataSet1 = AdmonMediation.getInstance().admonConfig.getRuntime("admon_ad_on_inactivity_set1")
        val runtimeDataSet2 = AdmonMediation.getInstance().admonConfig.getRuntime("admon_ad_on_inactivity_set2")
        // Both sets must be valid strings, even though only one is returned.
        if (MediationUtil.isValidString(runtimeDataSet1) && MediationUtil.isValidString(runtimeDataSet2)) {
            val variants: Int = AdmonMediation.getInstance().admonConfig.getExperimentVariant("admon_ad_on_inactivity")
            // Variants other than 1 or 2 fall through to null, and loadRuntime then treats that as
            // no runtime.
            when (variants) {
                1 -> return runtimeDataSet1
                2 -> return runtimeDataSet2
            }
        }
        return null
    }

    override fun loadRuntime(): Boolean {
        val runtimeData = getRuntimeData()
        if (!MediationUtil.isValidString(runtimeData)) {
            Logger.d("Feature:", "AdsOnInactivity: loadRuntime: invalid runtimeData")
            return false
        } else {
            Logger.d("Feature:", "AdsOnInactivity: loadRuntime: runtimeData - $runtimeData")
            try {
                // fields are ':'-separated
                val data = runtimeData?.split(":") ?: emptyList()
                // Rejects a short string before any field is assigned.
                if (data.size < 16) {
                    return false
                }
                // "-1_14" parses to [-1, 14]. A non-numeric part throws and is caught below,
                // returning false.
                payerMinDiff = data[0].split("_").map { it.toInt() }
                minPuzzle = data[1].toInt()
                inactivityTime = data[2].toInt()
                screenGap = data[3].toInt()
                dailyCap = data[4].toInt()
                toasterTime = data[5].toInt()
                timeBetweenAds = data[6].split("@").map { it.split("_").let { Pair(it[0].toInt(), it[1].toInt()) } }
                forceCloseTime = data[7].split("_").map { it.toInt() }
                // Groups are '@'-separated here, unlike the '_' used by most list fields.
                excludeNetworks = data[8].split("@")
                eligibleAdUnits = data[9].split("_").toMutableList()
                appOpenMultiplier = data[10].toDouble()
                rvMultiplier = data[11].toDouble()
                viMultiplier = data[12].toDouble()
                uiSwitch = data[13].toInt()
                // Each '@' group "name_x_y" becomes name -> [x, y]. For example, "rv_1_2" maps
                // "rv" to [1, 2]. If a name repeats, toMap keeps the last group.
                val adTypesToShow = data[14].split("@").map {
                    val adTypeParts = it.split("_")
                    adTypeParts[0] to listOf(adTypeParts[1].toInt(), adTypeParts[2].toInt())
                }.toMap()
                _adTypesToShow = adTypesToShow
                _minAdAvailableBeforeDestroy = data[15].toInt()

                // Must run after data[8] is assigned, because it converts the freshly parsed
                // values.
                updateExcludeNetworks()

                Logger.d("Feature:", "AdsOnInactivity: payerMinDiff: $payerMinDiff")
                Logger.d("Feature:", "AdsOnInactivity: minPuzzle: $minPuzzle")
                Logger.d("Feature:", "AdsOnInactivity: inactivityTime: $inactivityTime")
                Logger.d("Feature:", "AdsOnInactivity: screenGap: $screenGap")
                Logger.d("Feature:", "AdsOnInactivity: dailyCap: $dailyCap")
                Logger.d("Feature:", "AdsOnInactivity: toasterTime: $toasterTime")
                Logger.d("Feature:", "AdsOnInactivity: timeBetweenAds: $timeBetweenAds")
                Logger.d("Feature:", "AdsOnInactivity: forceCloseTime: $forceCloseTime")
                Logger.d("Feature:", "AdsOnInactivity: excludeNetworks: $excludeNetworks")
                Logger.d("Feature:", "AdsOnInactivity: eligibleAdUnits: $eligibleAdUnits")
                Logger.d("Feature:", "AdsOnInactivity: appOpenMultiplier: $appOpenMultiplier")
                Logger.d("Feature:", "AdsOnInactivity: rvMultiplier: $rvMultiplier")
                Logger.d("Feature:", "AdsOnInactivity: viMultiplier: $viMultiplier")
                Logger.d("Feature:", "AdsOnInactivity: uiSwitch: $uiSwitch")
                Logger.d("Feature:", "AdsOnInactivity: adTypesToShow: $_adTypesToShow")
                Logger.d("Feature:", "AdsOnInactivity: minAdAvailableBeforeDestroy: $_minAdAvailableBeforeDestroy")

            } catch (e: Exception) {
                Logger.e("Feature:", "AdsOnInactivity: Could not parse runtime", e)
                return false
            }
        }
        // Set only on a full successful parse.
        _runtimeId = 1
        return true
    }

    override fun toString(): String {
        // Mirrors the first fourteen config fields in parse order, with lists in their default
        // toString form. The ad-type map and minimum-ad count are not included.
        return "$payerMinDiff:$minPuzzle:$inactivityTime:$screenGap:$dailyCap:$toasterTime:${timeBetweenAds}:${forceCloseTime}:${excludeNetworks}:$eligibleAdUnits:$appOpenMultiplier:$rvMultiplier:$viMultiplier:$uiSwitch"
    }

    /**
     * for each placement in the eligibleAdUnits list, this function gets the actual placement name from the third party and updates the eligibleAdUnits list
     */
    public fun updateEligibleAdUnits() {
        // Guard makes the rewrite happen at most once.
        if (isEligibleAdUnitsUpdated) {
            return
        }
        for (i in eligibleAdUnits.indices) {
            // The !! throws if singleMediationDecisionMaker is null. A null maxController or a
            // null lookup leaves that entry unchanged.
            AdmonMediation.getInstance().mediation.singleMediationDecisionMaker!!.maxController
                ?.getPlacementNameForRuntimeName(eligibleAdUnits[i])
                ?.let {
                    eligibleAdUnits[i] = it
                }
        }
        isEligibleAdUnitsUpdated = true
    }
}
