/*
 * Builds the interstitial placement's runtime settings from three remote config strings.
 * getRuntimeData joins the three sets with "##", and loadRuntime splits them apart again. It picks
 * the first set whose variant list the user is eligible for and parses that set's colon-separated
 * fields into the inherited underscore-prefixed fields. The chosen set's index goes into
 * _runtimeId, and loadRuntime reports success by comparing it with -1. A missing config string or
 * an unparsable number makes the load return false, while a set with too few fields is simply
 * skipped.
 */
package `in`.mellavo.admon.mediation.max.model.interstitial.multipleInterstitial

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.placements.PlacementRuntime
import `in`.mellavo.admon.util.FeatureUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

class InterstitialPlacementRuntime : PlacementRuntime(
    1
) {
    /**
     * Returns null unless all three keys give a valid string, so one missing set disables the
     * whole runtime; for example "a", "b", "c" become "a##b##c".
     */
    private fun getRuntimeData(): String? {
        val rt1 = AdmonMediation.instance.admonConfig.getRuntime("admon_it_game_placement_set1")
        val rt2 = AdmonMediation.instance.admonConfig.getRuntime("admon_it_game_placement_set2")
        val rt3 = AdmonMediation.instance.admonConfig.getRuntime("admon_it_game_placement_set3")
        if (MediationUtil.isValidString(rt1) && MediationUtil.isValidString(rt2) && MediationUtil.isValidString(rt3)) {
            return "$rt1##$rt2##$rt3"
        }
        return null
    }

    override fun loadRuntime(): Boolean {
        val runtimeData = getRuntimeData()
        Logger.d(
            "Mediation:",
            "PlacementRuntime($placementType): loadRuntime: placement runtimeData - $runtimeData"
        )

        // A null or invalid join ends the load before parsing, which is also what keeps the
        // non-null assertion below from throwing.
        if (!MediationUtil.isValidString(runtimeData)) return false

        try {
            // The split gives one entry per set in config order, so i is 0, 1 or 2 unless a set
            // itself contains "##".
            val list = runtimeData!!.split("##")
            for (i in list.indices) {
                if (MediationUtil.isValidString(list[i])) {
                    val options = list[i].split(":")
                    // Sets with fewer than 13 colon fields are passed over without any log line,
                    // and fields past the thirteenth are ignored.
                    if (options.size >= 13) {
                        // A non-numeric variant such as "1_x" throws here, and the catch below
                        // then fails the whole load, not just this set.
                        val variants = options[0].split("_").map { it.toInt() }
                        if (FeatureUtil.isUserVariantEligible(placementType, variants)) {
                            // The first eligible set wins; the break at the end of this branch
                            // stops later sets from overwriting these fields.
                            _runtimeId = i
                            // Each @ entry has the form name_int_int. For example, "a_1_2@b_3"
                            // gives {a=[1, 2]}, because entries with fewer than three parts are
                            // dropped, and a repeated name keeps its last values.
                            _adTypesToShow = options[1].split("@").mapNotNull {
                                val adtype = it.split("_")
                                if (adtype.size >= 3) {
                                    adtype[0] to listOf(adtype[1].toInt(), adtype[2].toInt())
                                } else null
                            }.toMap()
                            _reloadAdTypes = options[2].split("_").toMutableList()
                            _reloadAdUnitCount = options[3].toInt()

                            _minW2eDauDaysRvInIt = options[4].split("_").map { it.toInt() }
                            _maxAvgW2eDauDayRvInIt = options[5].split("_").map { it.toDouble() }
                            _rvInItMinFloorSwitch = options[6].toInt()
                            _maxAvgW2ePlacementDayDays = options[7].split("_").map { it.toDouble() }
                            _rvToItRatio = options[8].split("_").map { it.toDouble() }
                            // This field needs two @ halves, each an underscore list of ints:
                            // "1_2@3_4" gives ([1, 2], [3, 4]). With no @ the field becomes null,
                            // and parts past the second are ignored.
                            _minDiffRvBucket = options[9].split("@").takeIf { it.size >= 2 }?.let { minDiffString ->
                                minDiffString[0].split("_").map { it.toInt() } to minDiffString[1].split("_").map { it.toInt() }
                            }

                            _rvMultiplierForBucket = options[10].split("@").takeIf { it.size >= 2 }?.let { multiplierString ->
                                multiplierString[0].split("_").map { it.toDouble() } to multiplierString[1].split("_").map { it.toDouble() }
                            }
                            _minAdAvailableBeforeDestroy = options[11].toInt()
                            _additionalReloadDelaySeconds = options[12].toInt()

                            Logger.d(
                                "Mediation:",
                                "CachingRuntimeInterface($placementType): adUnitsToShow $_adTypesToShow"
                            )
                            Logger.d(
                                "Mediation:",
                                "CachingRuntimeInterface($placementType): reloadAdTypes $_reloadAdTypes"
                            )
                            Logger.d(
                                "Mediation:",
                                "CachingRuntimeInterface($placementType): reloadAdUnitCount $_reloadAdUnitCount"
                            )
                            Logger.d(
                                "Mediation:",
                                "CachingRuntimeInterface($placementType): minW2eDauDaysRvInIt $_minW2eDauDaysRvInIt"
                            )
                            Logger.d(
                                "Mediation:",
                                "CachingRuntimeInterface($placementType): maxAvgW2eDauDayRvInIt $_maxAvgW2eDauDayRvInIt"
                            )
                            Logger.d(
                                "Mediation:",
                                "CachingRuntimeInterface($placementType): rvInItMinFloorSwitch $_rvInItMinFloorSwitch"
                            )
                            Logger.d(
                                "Mediation:",
                                "CachingRuntimeInterface($placementType): maxAvgW2ePlacementDayDays $_maxAvgW2ePlacementDayDays"
                            )
                            Logger.d(
                                "Mediation:",
                                "CachingRuntimeInterface($placementType): rvToItRatio $_rvToItRatio"
                            )
                            Logger.d(
                                "Mediation:",
                                "CachingRuntimeInterface($placementType): minDiffRvInItBucket $_minDiffRvBucket"
                            )
                            Logger.d(
                                "Mediation:",
                                "CachingRuntimeInterface($placementType): rvInItMultiplierForBucket $_rvMultiplierForBucket"
                            )
                            Logger.d(
                                "Mediation:",
                                "CachingRuntimeInterface($placementType): minAdAvailableBeforeDestroy $_minAdAvailableBeforeDestroy"
                            )
                            Logger.d(
                                "Mediation:",
                                "CachingRuntimeInterface($placementType): additionalReloadDelaySeconds $_additionalReloadDelaySeconds"
                            )
                            break
                        } else {
                            Logger.d(
                                "Mediation:",
                                "PlacementRuntime($placementType): loadRuntime: required variant not present in $variants"
                            )
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Logger.e(
                "Feature:",
                "CachingRuntimeInterface($placementType): Could not parse placement runtime ",
                e
            )
            return false
        }
        // Success means _runtimeId is no longer -1, and in this method only the eligible-set
        // branch assigns it.
        return _runtimeId != -1
    }

    /**
     * Shows only the ad types, reload types and reload count, joined with colons; the other parsed
     * fields are left out.
     */
    override fun toString(): String {
        return "$_adTypesToShow:$_reloadAdTypes:$_reloadAdUnitCount"
    }
}
