/*
 * Picks and parses the rewarded ad type's runtime tuning from remote config. getRuntimeData joins
 * three config sets into one string, and loadRuntime walks those sets in order, taking the first
 * set whose variant list makes the user eligible. Its 21 positional params are written into the
 * base class's underscore fields, and validateBucketSizes then checks that the per-bucket lists
 * agree in length. loadRuntime reports success together with the raw string so the caller can log
 * or report it.
 */
package `in`.mellavo.admon.multiMediation.adTypeModels.rewardedModel

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adTypes.AdTypeRuntime
import `in`.mellavo.admon.util.FeatureUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

class RewardedAdTypeRuntimes : AdTypeRuntime(3) {

    /**
     * Returns (success, raw data). A missing or invalid config gives (false, "null"), and any
     * parse exception gives (false, raw). Success is judged by _runtimeId differing from -1, and
     * only the matched-set branch assigns it here.
     */
    override fun loadRuntime(): Pair<Boolean, String?> {
        val runtData = getRuntimeData()
        Logger.d("Mediation:", "AdTypeRuntime($adType): loadRuntime: adType runtimeData - $runtData")
        if (!MediationUtil.isValidString(runtData)) return Pair(false, runtData ?: "null")

        try {
            // Runtime sets are joined by "##"; each set holds at least 21 ":"-separated params
            val allAdTypeRuntime = runtData!!.split("##")
            val allAdTypeRuntimeLen = allAdTypeRuntime.size
            // Index i is the set's position in the joined string, so 0 is set1, 1 is set2 and 2 is
            // set3. Earlier sets win because the loop breaks on the first eligible one.
            for (i in 0 until allAdTypeRuntimeLen) {
                if (MediationUtil.isValidString(allAdTypeRuntime[i])) {
                    val runtimeParams = allAdTypeRuntime[i].split(":")
                    // A set with fewer than 21 params is skipped silently rather than failing the
                    // whole load.
                    if (runtimeParams.size < 21) continue
                    // mapNotNull drops non-numeric parts, so "2_5_x" yields [2, 5] instead of
                    // throwing.
                    val userVariantCount = runtimeParams[0].split("_").mapNotNull { it.toIntOrNull() }

                    if (FeatureUtil.isUserVariantEligible(adType, userVariantCount)){
                        this._runtimeId = i
                        this._payerNonPayerMinDiff = runtimeParams[1].split("_").map { it.toInt() }
                        this._minMemoryAvailable = runtimeParams[2].toInt()
                        this._adLoadedBuckets = runtimeParams[3].split("_").map { it.toInt() }
                        this._priceHistImps = runtimeParams[4].toInt()
                        this._floorSwitch = runtimeParams[5].toInt()
                        this._bucketFloorMultiplier = runtimeParams[6].split("@").map {
                            it.split("_").map { n -> n.toDouble() }
                        }
                        this._bucketCeilMultiplier = runtimeParams[7].split("@").map {
                            it.split("_").map { n -> n.toDouble() }
                        }
                        this._bucketReloadCap = runtimeParams[8].split("_").map { it.toInt() }
                        this._payerEligibleDiffForVi = runtimeParams[9].split("_").map { it.toInt() }
                        this._timeToInitialize = runtimeParams[10].toInt()
                        this._reloadNotShownCooldown = runtimeParams[11].toInt()
                        val p = runtimeParams[12].split("_")
                        // "30_60" gives Pair(30, 60). A single value such as "30" gives null, and
                        // any parts beyond the second are ignored.
                        this._retryTimeGap = if (p.size < 2) null else Pair(p[0].toInt(), p[1].toInt())
                        this._reloadCpmThreshold = runtimeParams[13].toDouble()
                        this._minMemoryBucket = runtimeParams[14].split("_").map { it.toInt() }
                        this._maxAdUnitsBucket = runtimeParams[15].split("_").map { it.toInt() }
                        // Kept as raw strings, one per "@"-separated entry, with no numeric
                        // parsing.
                        this._adUnitsToInit = runtimeParams[16].split("@")
                        this._admobFloorFixMultiplier = runtimeParams[17].split("_").map { it.toDouble() }
                        this._admobDefaultShowMultiplier = runtimeParams[18].toDouble()
                        this._admobCpmOnLoad = runtimeParams[19].toInt()
                        // Only the exact text "1" enables this. "true", "01" or an empty value all
                        // give false.
                        this._otherSourceBucketChangeEligible = runtimeParams[20] == "1"

                        // The check runs after all fields have been assigned, so a size mismatch
                        // returns failure with the fields already holding this set's values.
                        if (!validateBucketSizes()) return Pair(false, runtData)

                        // These lines are reached only for the matched set, just before the break.
                        Logger.d("Mediation:", "AdTypeRuntime($adType): payerNonPayerMinDiff ${_payerNonPayerMinDiff}")
                        Logger.d("Mediation:", "AdTypeRuntime($adType): minMemoryAvailable ${_minMemoryAvailable}")
                        Logger.d("Mediation:", "AdTypeRuntime($adType): adLoadedBuckets ${_adLoadedBuckets}")
                        Logger.d("Mediation:", "AdTypeRuntime($adType): priceHistImps ${_priceHistImps}")
                        Logger.d("Mediation:", "AdTypeRuntime($adType): floorSwitch ${_floorSwitch}")
                        Logger.d("Mediation:", "AdTypeRuntime($adType): bucketFloorMultiplier ${_bucketFloorMultiplier}")
                        Logger.d("Mediation:", "AdTypeRuntime($adType): bucketCeilMultiplier ${_bucketCeilMultiplier}")
                        Logger.d("Mediation:", "AdTypeRuntime($adType): bucketReloadCap ${_bucketReloadCap}")
                        Logger.d("Mediation:", "AdTypeRuntime($adType): payerEligibleDiffForVi ${_payerEligibleDiffForVi}")
                        Logger.d("Mediation:", "AdTypeRuntime($adType): timeToInitialize ${_timeToInitialize}")
                        Logger.d("Mediation:", "AdTypeRuntime($adType): reloadCpmThreshold ${_reloadCpmThreshold}")
                        Logger.d("Mediation:", "AdTypeRuntime($adType): reloadNotShownCooldown ${_reloadNotShownCooldown}")
                        Logger.d("Mediation:", "AdTypeRuntime($adType): retryTimeGap ${_retryTimeGap}")
                        Logger.d("Mediation:", "AdTypeRuntime($adType): minMemoryBucket ${_minMemoryBucket}")
                        Logger.d("Mediation:", "AdTypeRuntime($adType): maxAdUnitsBucket ${_maxAdUnitsBucket}")
                        Logger.d("Mediation:", "AdTypeRuntime($adType): adUnitsToInit ${_adUnitsToInit}")
                        Logger.d("Mediation:", "AdTypeRuntime($adType): admobFloorFixMultiplier ${_admobFloorFixMultiplier}")
                        Logger.d("Mediation:", "AdTypeRuntime($adType): admobDefaultShowMultiplier ${_admobDefaultShowMultiplier}")
                        Logger.d("Mediation:", "AdTypeRuntime($adType): admobCpmOnLoad ${_admobCpmOnLoad}")
                        Logger.d("Mediation:", "AdTypeRuntime($adType): otherSourceBucketChangeEligible ${_otherSourceBucketChangeEligible}")
                        break
                    }
                    // Logged only for a valid set whose variants are not eligible, because the
                    // eligible branch breaks before this line.
                    Logger.d("Mediation:", "AdTypeRuntime($adType): loadRuntime: required variant not present in $userVariantCount")
                }
            }
        }catch (e: Exception) {
            Logger.e("Mediation:", "AdTypeRuntime($adType): Could not parse adType runtime ", e)
            return Pair(false, runtData ?: "null")
        }
        return Pair(this._runtimeId != -1, runtData)
    }

    /**
     * Joins the parsed values with ":", but lists print through their own toString (for example,
     * "[1, 2]"), so the result is not the "_"/"@" input format. Here reloadCpmThreshold comes
     * before reloadNotShownCooldown, the reverse of their parse positions.
     */
    override fun toString(): String {
        return (_payerNonPayerMinDiff.toString() + ":" + _minMemoryAvailable + ":" +
                _adLoadedBuckets + ":" + _priceHistImps + ":" + _floorSwitch + ":" +
                _bucketFloorMultiplier + ":" + _bucketCeilMultiplier + ":" + _bucketReloadCap + ":" +
                _payerEligibleDiffForVi + ":" + _timeToInitialize + ":" + _reloadCpmThreshold + ":" + _reloadNotShownCooldown + ":" +
                _retryTimeGap + ":" + _minMemoryBucket + ":" + _maxAdUnitsBucket + ":" + _adUnitsToInit + ":"
                + _admobFloorFixMultiplier + ":"
                + _admobDefaultShowMultiplier + ":"
                + _admobCpmOnLoad + ":" + _otherSourceBucketChangeEligible)
    }

    /**
     * Returns non-null only when all three sets are valid strings, joined in set1, set2, set3
     * order with "##". If any one is invalid, the whole rewarded runtime is treated as missing.
     */
    private fun getRuntimeData(): String? {
        val runtData_1 = AdmonMediation.instance.admonConfig.getRuntime("admon_multi_rv_ad_type_set1")
        val runtData_2 = AdmonMediation.instance.admonConfig.getRuntime("admon_multi_rv_ad_type_set2")
        val runtData_3 = AdmonMediation.instance.admonConfig.getRuntime("admon_multi_rv_ad_type_set3")
        return if (MediationUtil.isValidString(runtData_1) && MediationUtil.isValidString(runtData_2) && MediationUtil.isValidString(runtData_3)) "$runtData_1##$runtData_2##$runtData_3" else null
    }

    /**
     * Every per-bucket list must have one entry per adLoadedBuckets element. For example, 3 loaded
     * buckets need 3 floor rows, 3 ceil rows, 3 reload caps and 3 AdMob floor fixes.
     * minMemoryBucket and maxAdUnitsBucket need only match each other.
     */
    private fun validateBucketSizes(): Boolean {
        // A null adLoadedBuckets fails immediately, before any other list is compared.
        val bucketCount = _adLoadedBuckets?.size ?: return false
        if (_bucketFloorMultiplier?.size != bucketCount ||
            _bucketCeilMultiplier?.size != bucketCount ||
            _bucketReloadCap?.size != bucketCount ||
            _admobFloorFixMultiplier?.size != bucketCount ||
            _minMemoryBucket?.size != _maxAdUnitsBucket?.size) {
            Logger.w("Mediation:", "AdTypeRuntime($adType): size mismatch — adLoadedBuckets=$bucketCount " +
                    "floorMul=${_bucketFloorMultiplier?.size} ceilMul=${_bucketCeilMultiplier?.size} " +
                    "reloadCap=${_bucketReloadCap?.size} admobFloorFix=${_admobFloorFixMultiplier?.size} " +
                    "minMemoryBucket=${_minMemoryBucket?.size} maxAdUnitsBucket=${_maxAdUnitsBucket?.size}. Rolling back all to defaults.")
            return false
        }
        return true
    }
}
