/*
 * Builds the rewarded-video placement runtime from three remote config strings, choosing the first
 * set whose variant list the user is eligible for. getRuntimeData joins the three sets with "##",
 * and loadRuntime splits them apart again. It then parses each set's colon-separated fields in
 * order and fills the inherited fields, from _runtimeId through _additionalReloadDelaySeconds. Any
 * parse error makes loadRuntime return false.
 */
package `in`.mellavo.admon.multiMediation.placementController.rewardedController.v2

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.placements.PlacementRuntime
import `in`.mellavo.admon.util.FeatureUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

class RewardedPlacementRuntimes : PlacementRuntime(3) {
    /**
     * Returns null unless all three config keys hold valid strings, so one missing set disables
     * every set, not just that one.
     */
    private fun getRuntimeData(): String? {
        val placementRuntime1 =
            AdmonMediation.getInstance().admonConfig
                .getRuntime("admon_multi_rv_game_placement_set1")
        val placementRuntime2 =
            AdmonMediation.getInstance().admonConfig
                .getRuntime("admon_multi_rv_game_placement_set2")
        val placementRuntime3 =
            AdmonMediation.getInstance().admonConfig
                .getRuntime("admon_multi_rv_game_placement_set3")
        if (MediationUtil.isValidString(placementRuntime1) &&
            MediationUtil.isValidString(placementRuntime2) &&
            MediationUtil.isValidString(placementRuntime3)
        ) {
            // "##" is the separator loadRuntime splits on, so the position of each set (0, 1 or 2)
            // becomes _runtimeId when that set is chosen.
            return "$placementRuntime1##$placementRuntime2##$placementRuntime3"
        }
        return null
    }

    // Each set: variants:adUnits:reloadAdTypes:reloadAdUnitCount:minAdAvailableBeforeDestroy:additionalReloadDelaySeconds
    override fun loadRuntime(): Boolean {
        val runtimeData = getRuntimeData()
        Logger.d(
            "Mediation:",
            "PlacementRuntime($placementType): loadRuntime: placement runtimeData - $runtimeData",
        )
        // Null or invalid combined data returns false without assigning any field.
        return if (MediationUtil.isValidString(runtimeData)) {
            try {
                val runtimeDataArray = runtimeData!!.split("##")
                // Sets are tried in order, and the first eligible one wins through the break
                // below; blank sets and sets with fewer than six colon fields are skipped
                // silently.
                for (index in runtimeDataArray.indices) {
                    val runtimeItem = runtimeDataArray[index]
                    if (MediationUtil.isValidString(runtimeItem)) {
                        val runtimeDataSplit = runtimeItem.split(":")
                        if (runtimeDataSplit.size >= 6) {
                            // Variant ids are underscore-separated integers, so "1_2" gives [1,
                            // 2]; a non-numeric id throws, and the catch below fails the whole
                            // load even if a later set would match.
                            val placementSegmentIdArray = runtimeDataSplit[0].split("_")
                            val placementSegmentIds = ArrayList<Int>()
                            for (placementSegmentId in placementSegmentIdArray) {
                                placementSegmentIds.add(placementSegmentId.toInt())
                            }
                            val isDataEligible: Boolean =
                                FeatureUtil.isUserVariantEligible(placementType, placementSegmentIds)
                            if (isDataEligible) {
                                _runtimeId = index
                                // Ad units are "@"-separated, each written "name_a_b"; for example
                                // "ad1_0_5@ad2_1_3@x" yields {ad1=[0, 5], ad2=[1, 3]}, while "x"
                                // becomes null and is dropped by filterNotNull, and parts beyond
                                // the third are ignored.
                                val runtimeAdUnits = runtimeDataSplit[1].split("@")
                                val adUnitsToShow = ArrayList<Pair<String, List<Int>>?>()
                                runtimeAdUnits.indices.forEach { i ->
                                    val adUnitString = runtimeAdUnits[i].split("_")

                                    val adUnitPair =
                                        if (adUnitString.size >= 3) {
                                            adUnitString[0] to listOf(adUnitString[1].toInt(), adUnitString[2].toInt())
                                        } else {
                                            null
                                        }

                                    adUnitsToShow.add(adUnitPair)
                                }
                                // toMap keeps the last entry when two units share a name.
                                _adTypesToShow = adUnitsToShow.filterNotNull().toMap()
                                // For a whole set "1_2:ad1_0_5:int_rv:2:1:30", this gives
                                // reloadAdTypes [int, rv], then reloadAdUnitCount 2,
                                // minAdAvailableBeforeDestroy 1 and additionalReloadDelaySeconds
                                // 30.
                                _reloadAdTypes = runtimeDataSplit[2].split("_").toMutableList()
                                _reloadAdUnitCount = runtimeDataSplit[3].toInt()
                                _minAdAvailableBeforeDestroy = runtimeDataSplit[4].toInt()
                                _additionalReloadDelaySeconds = runtimeDataSplit[5].toInt()
                                Logger.d(
                                    "Mediation:",
                                    "CachingRuntimeInterface($placementType): adUnitsToShow $_adTypesToShow",
                                )
                                Logger.d(
                                    "Mediation:",
                                    "CachingRuntimeInterface($placementType): reloadAdTypes $_reloadAdTypes",
                                )
                                Logger.d(
                                    "Mediation:",
                                    "CachingRuntimeInterface($placementType): reloadAdUnitCount $_reloadAdUnitCount",
                                )
                                Logger.d(
                                    "Mediation:",
                                    "CachingRuntimeInterface($placementType): minAdAvailableBeforeDestroy $_minAdAvailableBeforeDestroy",
                                )
                                Logger.d(
                                    "Mediation:",
                                    "CachingRuntimeInterface($placementType): additionalReloadDelaySeconds $_additionalReloadDelaySeconds",
                                )
                                break
                            } else {
                                Logger.d(
                                    "Mediation:",
                                    "PlacementRuntime($placementType): loadRuntime: required variant not present in $placementSegmentIds",
                                )
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // Reached on a NumberFormatException from any toInt; fields already assigned for
                // the matched set keep their new values, but false is returned.
                Logger.e(
                    "Feature:",
                    "CachingRuntimeInterface($placementType): Could not parse placement runtime ",
                    e,
                )
                return false
            }
            // True only when _runtimeId is not -1; this method assigns it only the index of an
            // eligible set, 0 to 2.
            _runtimeId != -1
        } else {
            false
        }
    }

    /**
     * Leaves _additionalReloadDelaySeconds and _runtimeId out of the summary.
     */
    override fun toString(): String = "$_adTypesToShow:$_reloadAdTypes:$_reloadAdUnitCount:$_minAdAvailableBeforeDestroy"
}
