/*
 * Reads three rewarded-video placement config sets and applies the first set whose variant list
 * the user is eligible for. From that set it fills the inherited placement fields: which ad types
 * to show, with two numbers each, which ad types to reload, a reload unit count, a minimum
 * available count before destroy, and an extra reload delay. getRuntimeData joins the sets with
 * "##", and loadRuntime splits and parses them. loadRuntime must succeed before these fields are
 * read.
 */
package `in`.mellavo.admon.mediation.max.model.video.multipleVideo

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.placements.PlacementRuntime
import `in`.mellavo.admon.util.FeatureUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

class RewardedVideosPlacementRuntime() : PlacementRuntime(3) {
    /** Concatenates the three placement-runtime set strings with the "##" separator. */
    private fun getRuntimeData(): String? {
        // A missing or invalid value under any of the three keys makes the whole joined string
        // null, and loadRuntime then returns false.
        val runtimeSet1 = AdmonMediation.getInstance().getAdmonConfig().getRuntime("admon_rv_game_placement_set1")
        val runtimeSet2 = AdmonMediation.getInstance().getAdmonConfig().getRuntime("admon_rv_game_placement_set2")
        val runtimeSet3 = AdmonMediation.getInstance().getAdmonConfig().getRuntime("admon_rv_game_placement_set3")
        return if (MediationUtil.isValidString(runtimeSet1)
            && MediationUtil.isValidString(runtimeSet2)
            && MediationUtil.isValidString(runtimeSet3)
        ) "$runtimeSet1##$runtimeSet2##$runtimeSet3" else null
    }

    override fun loadRuntime(): Boolean {
        val runtimeData = getRuntimeData()
        Logger.d("Mediation:", "PlacementRuntime($placementType): loadRuntime: placement runtimeData - $runtimeData")
        if (!MediationUtil.isValidString(runtimeData)) return false
        try {
            // Sets are tried in order. Blank sets and sets with fewer than six colon parts are
            // skipped.
            for ((index, runtime) in runtimeData!!.split("##").withIndex()) {
                if (MediationUtil.isValidString(runtime)) {
                    val variantDetailsArr: List<String> = runtime.split(":")
                    if (variantDetailsArr.size >= 6) {
                        // Use the first set whose variants the user is eligible for
                        val variantArr = variantDetailsArr[0].split("_").map { it.toInt() }
                        // Variant parsing here uses toInt, so a non-numeric entry such as "1_x"
                        // throws and the whole load returns false instead of dropping the entry.
                        if (FeatureUtil.isUserVariantEligible(placementType, variantArr)) {
                            this._runtimeId = index

                            /* 2) 2nd part holds "@"-separated entries "adType_value1_value2", mapped to
                                    adType -> [value1, value2]; entries with fewer than three parts are skipped.*/

                            _adTypesToShow = variantDetailsArr[1].split("@").mapNotNull {
                                // For example, "rv_10_20@bad_1" gives a map holding only "rv" ->
                                // [10, 20], because the short "bad_1" entry is dropped. If an
                                // adType repeats, toMap keeps its last entry.
                                val arr = it.split("_")
                                if (arr.size < 3) null
                                else arr[0] to listOf(arr[1].toInt(), arr[2].toInt())
                            }.toMap()

                            /* 3) 3rd part holds the "_"-separated reloadAdTypes */
                            _reloadAdTypes = variantDetailsArr[2].split("_").toMutableList()

                            /* 4) 4th part represents reloadAdUnitCount, an int.*/
                            _reloadAdUnitCount = variantDetailsArr[3].toInt()

                            /* 5) 5th part represents minAdAvailableBeforeDestroy, an int.*/
                            _minAdAvailableBeforeDestroy = variantDetailsArr[4].toInt()

                            /* 6) 6th part represents additionalReloadDelaySeconds, an int.*/
                            _additionalReloadDelaySeconds = variantDetailsArr[5].toInt()

                            Logger.d("Mediation:", "CachingRuntimeInterface($placementType): adUnitsToShow $_adTypesToShow")
                            Logger.d("Mediation:", "CachingRuntimeInterface($placementType): reloadAdTypes $_reloadAdTypes")
                            Logger.d("Mediation:", "CachingRuntimeInterface($placementType): reloadAdUnitCount $_reloadAdUnitCount")
                            Logger.d(
                                "Mediation:", "CachingRuntimeInterface($placementType): minAdAvailableBeforeDestroy $_minAdAvailableBeforeDestroy"
                            )
                            Logger.d("Mediation:",
                                "CachingRuntimeInterface($placementType): additionalReloadDelaySeconds $_additionalReloadDelaySeconds"
                            )
                            // Only the first eligible set is applied, and later sets are ignored.
                            break
                        } else {
                            Logger.d(
                                "Mediation:", "PlacementRuntime($placementType): loadRuntime: required variant not present in $variantArr"
                            )
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Any parse failure in the chosen set ends the load with false. The remaining sets are
            // not tried.
            Logger.e("Feature:", "CachingRuntimeInterface($placementType): Could not parse placement runtime ", e)
            return false
        }
        // Success means a set was chosen, judged by the id differing from -1.
        return _runtimeId != -1
    }

    /**
     * Produces a colon-separated string of the runtime fields.
     */
    override fun toString(): String {
        // Only the first four parsed fields are rendered, so additionalReloadDelaySeconds does not
        // appear. The map and list print in Kotlin's default forms.
        return "$_adTypesToShow" +
                ":$_reloadAdTypes" +
                ":$_reloadAdUnitCount" +
                ":$_minAdAvailableBeforeDestroy"
    }
}
