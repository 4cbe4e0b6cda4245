/*
 * Works out the app open ad settings for this user from three remote config strings.
 * getRuntimeData joins the strings into one runtime text, and loadRuntime splits it into candidate
 * sets. The first set whose variant list fits the user fills the inherited runtime fields and sets
 * _runtimeId. The Boolean in the returned pair tells whether any set was applied, and the string
 * is the raw text, kept for callers.
 */
package `in`.mellavo.admon.multiMediation.adTypeModels.appOpenModel

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adTypes.AdTypeRuntime
import `in`.mellavo.admon.util.FeatureUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

// 4 is the app open ad type
class AppOpenAdTypeRuntimes: AdTypeRuntime(4) {

    /**
     * Returns null unless all three config values are valid strings, so a missing key disables the
     * app open runtime entirely.
     */
    private fun getRuntimeData(): String? {
        val enhanceRuntime =
            AdmonMediation.getInstance().admonConfig.getRuntime("admon_multi_ao_ad_type_set1")
        val adUnitToInit =
            AdmonMediation.getInstance().admonConfig.getRuntime("admon_multi_ao_ad_type_set2")
        val defaultRuntime =
            AdmonMediation.getInstance().admonConfig.getRuntime("admon_multi_ao_ad_type_set3")
        return if (MediationUtil.isValidString(enhanceRuntime) && MediationUtil.isValidString(adUnitToInit) && MediationUtil.isValidString(
                defaultRuntime
            )
        ) "$enhanceRuntime##$adUnitToInit##$defaultRuntime" else null
    }

    override fun loadRuntime(): Pair<Boolean, String> {
        val runtimeData = getRuntimeData()
        Logger.d("Mediation:", "AdTypeRuntime($adType): loadRuntime: appOpen runtimeData - $runtimeData")
        // The text is passed back even on failure so the caller can see what was rejected.
        if (!MediationUtil.isValidString(runtimeData)) return Pair(false, runtimeData ?: "null")
        try {
            // Each "##" segment is one candidate set, and its position in the list becomes the
            // runtime id when it is chosen.
            val list = runtimeData!!.split("##")
            for (i in list.indices) {
                val currentVariantData = list[i]
                if (!MediationUtil.isValidString(currentVariantData)) continue

                val values = currentVariantData.split(":")
                // A set needs seven colon fields (variants, min memory, ad units, max ad units,
                // reload CPM, show multiplier, destroy multiplier), and shorter sets are skipped.
                if (values.size < 7) continue

                // Non-numeric entries are dropped, so "1_2_x" gives [1, 2].
                val variantsList = values[0].split("_").mapNotNull(String::toIntOrNull)

                // Sets are tried in order and the first eligible one wins because of the break, so
                // later matching sets are never used.
                if (FeatureUtil.isUserVariantEligible(adType, variantsList)) {
                    _runtimeId = i
                    _minMemoryAvailable = values[1].toIntOrNull() ?: -1
                    // "-1" means no ad units. Otherwise "a@b" gives ["a", "b"].
                    _adUnitsToInit = if (values[2] == "-1") listOf() else values[2].split("@")
                    val maxAdUnits = values[3].toIntOrNull() ?: 1
                    // The bucket is never below 1. For example "0", "-1" and "abc" all give 1, and
                    // "3" gives 3.
                    val maxAdUnitsBucket = if (maxAdUnits == -1 || maxAdUnits < 1) 1 else maxAdUnits
                    _minMemoryBucket = listOf(0)
                    _maxAdUnitsBucket = listOf(maxAdUnitsBucket)
                    _reloadCpmThreshold = values[4].toDoubleOrNull() ?: 0.0
                    // These two stay null when unparsable, unlike the reload threshold, which
                    // falls back to 0.0.
                    _admobDefaultShowMultiplier = values[5].toDoubleOrNull()
                    _admobDefaultDestroyMultiplier = values[6].toDoubleOrNull()
                    Logger.d("Mediation:", "AdTypeRuntime($adType): minMemoryAvailable $_minMemoryAvailable")
                    Logger.d("Mediation:", "AdTypeRuntime($adType): adUnitsToInit $_adUnitsToInit")
                    Logger.d("Mediation:", "AdTypeRuntime($adType): minMemoryBucket $_minMemoryBucket")
                    Logger.d("Mediation:", "AdTypeRuntime($adType): maxAdUnitsBucket $_maxAdUnitsBucket")
                    Logger.d("Mediation:", "AdTypeRuntime($adType): reloadCpmThreshold $_reloadCpmThreshold")
                    Logger.d(
                        "Mediation:",
                        "AdTypeRuntime($adType): admobDefaultShowMultiplier $_admobDefaultShowMultiplier"
                    )
                    Logger.d(
                        "Mediation:",
                        "AdTypeRuntime($adType): admobDefaultDestroyMultiplier $_admobDefaultDestroyMultiplier"
                    )
                    break
                } else {
                    Logger.d("Mediation:", "AdTypeRuntime($adType): loadRuntime: required variant not present in $variantsList")
                }
            }
        } catch (exception: Exception) {
            // Any parse exception discards the whole runtime as failed, even if some fields were
            // already assigned.
            Logger.e("Mediation:", "AdTypeRuntime($adType): Could not parse app open runtime", exception)
            return Pair(false, runtimeData ?: "null")
        }
        // Success depends only on whether _runtimeId ended up other than -1, which happens only
        // when a set matched.
        return Pair(_runtimeId != -1, runtimeData)
    }

    override fun toString(): String {
        // The memory bucket and runtime id are not part of this string.
        return "$_minMemoryAvailable:$_adUnitsToInit:$_maxAdUnitsBucket:$_reloadCpmThreshold:" +
                "$_admobDefaultShowMultiplier:$_admobDefaultDestroyMultiplier"
    }
}
