/*
 * Reads three remote runtime strings and joins them into one list of "##"-separated variants. It
 * then fills the interstitial placement settings from the first variant whose user-variant list
 * makes the user eligible. loadRuntime is the entry point. getRuntimeData gathers the config, and
 * each variant is split on ":" so its fields can be parsed into the inherited underscore fields of
 * PlacementRuntime. The result is true only when a variant was chosen and parsed without error,
 * and toString summarizes three of the parsed settings.
 */
package `in`.mellavo.admon.multiMediation.placementController.interstitialController.v2

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.placements.PlacementRuntime
import `in`.mellavo.admon.util.FeatureUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

internal class InterstitialPlacementRuntimes :  PlacementRuntime(1) {

    /**
     * Returns null unless all three config sets are valid strings, so one missing set disables the
     * whole runtime. Joining with "##" lets each set also hold several variants of its own, which
     * loadRuntime splits back into one indexed list.
     */
    private fun getRuntimeData(): String? {
        val data1 = AdmonMediation.instance.admonConfig.getRuntime("admon_multi_it_game_placement_set1")
        val data2 = AdmonMediation.instance.admonConfig.getRuntime("admon_multi_it_game_placement_set2")
        val data3 = AdmonMediation.instance.admonConfig.getRuntime("admon_multi_it_game_placement_set3")
        if(MediationUtil.isValidString(data1) && MediationUtil.isValidString(data2) && MediationUtil.isValidString(data3)) {
            return "$data1##$data2##$data3"
        }
        return null
    }

    override fun loadRuntime(): Boolean {
        val runtimeData = getRuntimeData()
        Logger.d("Mediation:","PlacementRuntime($placementType): loadRuntime: placement runtimeData - $runtimeData")
        // An invalid or null joined string ends the load with false before any field is assigned.
        val allRuntimeVariants = if (MediationUtil.isValidString(runtimeData)) runtimeData?.split("##") else return false

        // Variants are separated by "##"; each variant needs at least 13 ":"-separated fields,
        // the first one listing the user variants it applies to
        try {
            // Indices run across all three sets combined, so the index stored in _runtimeId counts
            // variants from the first set onward.
            for (i in allRuntimeVariants!!.indices) {
                if(MediationUtil.isValidString(allRuntimeVariants[i])) {
                    val componentRuntimeArray = allRuntimeVariants[i].split(":")
                    // A variant with fewer than 13 fields is skipped quietly instead of failing
                    // the load.
                    if (componentRuntimeArray.size < 13) {
                        continue
                    }
                    // Field 0 such as "2_5" becomes [2, 5]. A non-numeric entry throws, and the
                    // catch below makes the whole load return false without trying later variants.
                    val userVariants = componentRuntimeArray[0].split("_").map { it.toInt() }
                    if (!FeatureUtil.isUserVariantEligible(placementType, userVariants)) {
                        Logger.d("Mediation:","PlacementRuntime($placementType): loadRuntime: required variant not present in $userVariants")
                        continue
                    }
                    // This is set before the remaining fields are parsed, so the final success
                    // check depends only on an eligible variant having been reached.
                    _runtimeId = i

                    // "@"-separated entries of adType_value_value; entries with fewer than three parts are skipped
                    val strAdUnitsToShow = componentRuntimeArray[1]
                    // Example: "a_2_5@b_1_3" yields {a=[2, 5], b=[1, 3]}. Parts past the third are
                    // ignored, and a repeated adType keeps its last entry because toMap overwrites
                    // earlier keys.
                    _adTypesToShow = strAdUnitsToShow.split("@").mapNotNull {
                        val arr = it.split("_")
                        if (arr.size < 3) null else arr[0] to listOf(arr[1].toInt(), arr[2].toInt())
                    }.toMap()

                    _reloadAdTypes = componentRuntimeArray[2].split("_").toMutableList()
                    _reloadAdUnitCount = componentRuntimeArray[3].toInt()
                    _minW2eDauDaysRvInIt = componentRuntimeArray[4].split("_").map { it.toInt() }
                    _maxAvgW2eDauDayRvInIt = componentRuntimeArray[5].split("_").map { it.toDouble() }
                    _rvInItMinFloorSwitch = componentRuntimeArray[6].toInt()
                    _maxAvgW2ePlacementDayDays = componentRuntimeArray[7].split("_").map { it.toDouble() }
                    _rvToItRatio = componentRuntimeArray[8].split("_").map { it.toDouble() }
                    // Holds two "@"-separated integer lists, so "1_2@3_4" gives Pair([1, 2], [3,
                    // 4]). Without an "@" the field becomes null instead of throwing.
                    _minDiffRvBucket = componentRuntimeArray[9].split("@").let {
                        if (it.size < 2) null else Pair(it[0].split("_").map { it.toInt() }, it[1].split("_").map { it.toInt() })
                    }
                    _rvMultiplierForBucket = componentRuntimeArray[10].split("@").let {
                        if (it.size < 2) null else Pair(it[0].split("_").map { it.toDouble() }, it[1].split("_").map { it.toDouble() })
                    }

                    _minAdAvailableBeforeDestroy = componentRuntimeArray[11].toInt()
                    _additionalReloadDelaySeconds = componentRuntimeArray[12].toInt()

                    Logger.d("Mediation:","CachingRuntimeInterface($placementType): adUnitsToShow $_adTypesToShow")
                    Logger.d("Mediation:","CachingRuntimeInterface($placementType): reloadAdTypes $_reloadAdTypes")
                    Logger.d("Mediation:","CachingRuntimeInterface($placementType): reloadAdUnitCount $_reloadAdUnitCount")
                    Logger.d("Mediation:","CachingRuntimeInterface($placementType): minW2eDauDaysRvInIt $_minW2eDauDaysRvInIt")
                    Logger.d("Mediation:","CachingRuntimeInterface($placementType): maxAvgW2eDauDayRvInIt $_maxAvgW2eDauDayRvInIt")
                    Logger.d("Mediation:","CachingRuntimeInterface($placementType): rvInItMinFloorSwitch $_rvInItMinFloorSwitch")
                    Logger.d("Mediation:","CachingRuntimeInterface($placementType): maxAvgW2ePlacementDayDays $_maxAvgW2ePlacementDayDays")
                    Logger.d("Mediation:","CachingRuntimeInterface($placementType): rvToItRatio $_rvToItRatio")
                    Logger.d("Mediation:","CachingRuntimeInterface($placementType): minDiffRvInItBucket $_minDiffRvBucket")
                    Logger.d("Mediation:","CachingRuntimeInterface($placementType): rvInItMultiplierForBucket $_rvMultiplierForBucket")
                    Logger.d("Mediation:","CachingRuntimeInterface($placementType): minAdAvailableBeforeDestroy $_minAdAvailableBeforeDestroy")
                    Logger.d("Mediation:","CachingRuntimeInterface($placementType): additionalReloadDelaySeconds $_additionalReloadDelaySeconds")

                    // The first eligible variant wins, and later variants are never examined.
                    break
                }
            }
        } catch (e: Exception) {
            Logger.e("Feature:", "CachingRuntimeInterface($placementType): Could not parse placement runtime ", e)
            return false
        }
        // Returns true only when an eligible variant assigned _runtimeId, treating -1 as no
        // variant chosen.
        return _runtimeId != -1
    }

    /**
     * Only the ad types, reload ad types and reload count appear, joined with ":".
     */
    override fun toString(): String {
        return "$_adTypesToShow:$_reloadAdTypes:$_reloadAdUnitCount"
    }
}
