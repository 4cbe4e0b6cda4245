/*
 * Turns three remote config strings into the interstitial tuning values held in the inherited
 * AdTypeRuntime fields. loadRuntime gets the three sets joined by getRuntimeData and splits them
 * apart again. It takes the first set whose variant list fits the current user and parses its 23
 * colon-separated params into the fields. validateBucketSizes then checks that the lists meant to
 * match per bucket line up. The returned pair holds the success flag and the raw config string.
 */
package `in`.mellavo.admon.mediation.max.model.interstitial.multipleInterstitial

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adTypes.AdTypeRuntime
import `in`.mellavo.admon.util.FeatureUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

class InterstitialAdTypeRuntime : AdTypeRuntime(1) {
    /**
     * Returns the three sets joined with "##", for example "a", "b", "c" gives "a##b##c". If any
     * one set is invalid the result is null, so a single missing set stops loadRuntime from using
     * the other two.
     */
    private fun getRuntimeData(): String? {
        val admonTypeRuntime1 = AdmonMediation.instance.admonConfig.getRuntime("admon_it_ad_type_set1")
        val admonTypeRuntime2 = AdmonMediation.instance.admonConfig.getRuntime("admon_it_ad_type_set2")
        val admonTypeRuntime3 = AdmonMediation.instance.admonConfig.getRuntime("admon_it_ad_type_set3")

        return if (MediationUtil.isValidString(admonTypeRuntime1) &&
            MediationUtil.isValidString(admonTypeRuntime2) &&
            MediationUtil.isValidString(admonTypeRuntime3)
        ) {
            "$admonTypeRuntime1##$admonTypeRuntime2##$admonTypeRuntime3"
        } else {
            null
        }
    }

    /**
     * Passes only when adLoadedBuckets is present and every per-bucket list has its length. The
     * paired lists must also match each other in length. It reads the fields that loadRuntime has
     * just assigned, so it must run after parsing.
     */
    private fun validateBucketSizes(): Boolean {
        if (_adLoadedBuckets != null) {
            val bucketCount = _adLoadedBuckets!!.size
            // A null list gives a null size, which never equals the Int bucketCount, so any
            // missing per-bucket list fails this check.
            val isValidBasicSizes =
                _bucketFloorMultiplier?.size == bucketCount &&
                        _bucketCeilMultiplier?.size == bucketCount &&
                        _bucketReloadCap?.size == bucketCount &&
                        _bucketRetryTimeGap?.size == bucketCount &&
                        _minimumFloorValue?.size == bucketCount &&
                        _fallingFloorWithDeductLogic?.size == bucketCount
            // These paired lists are compared only with each other and not with bucketCount, and
            // two null lists compare equal, so that pair passes.
            val isValidMemorySizes = _minMemoryBucket?.size == _maxAdUnitsBucket?.size
            val isValidCpmSizes = _cpmBucket?.size == _cpmBucketFloorMultiplier?.size
            val isValidCountryBucketSizes = _countryForFloors?.size == _floorValueForCountry?.size

            // log the size mismatch
            if (!(isValidBasicSizes && isValidMemorySizes && isValidCpmSizes && isValidCountryBucketSizes)) {
                Logger.w(
                    "Mediation:",
                    "AdTypeRuntime($adType): size mismatch — " +
                            "adLoadedBuckets=$bucketCount " +
                            "floorMul=${_bucketFloorMultiplier?.size} " +
                            "ceilMul=${_bucketCeilMultiplier?.size} " +
                            "reloadCap=${_bucketReloadCap?.size} " +
                            "bucketRetryTimeGap=${_bucketRetryTimeGap?.size} " +
                            "minimumFloorValue=${_minimumFloorValue?.size} " +
                            "fallingFloorWithDeductLogic=${_fallingFloorWithDeductLogic?.size} " +
                            "cpmBucket=${_cpmBucket?.size} " +
                            "cpmBucketFloorMul=${_cpmBucketFloorMultiplier?.size} " +
                            "minMemoryBucket=${_minMemoryBucket?.size} " +
                            "maxAdUnitsBucket=${_maxAdUnitsBucket?.size}." +
                            "countryForFloors=${_countryForFloors?.size}." +
                            "floorValueForCountry=${_floorValueForCountry?.size}."
                )
            }

            return isValidBasicSizes && isValidMemorySizes && isValidCpmSizes && isValidCountryBucketSizes
        }
        return false
    }

    /**
     * Any failure returns false with the raw string. That covers invalid data, a parse exception
     * or no eligible set.
     */
    override fun loadRuntime(): Pair<Boolean, String?> {
        val runtimeData = getRuntimeData()
        Logger.d("Mediation:", "AdTypeRuntime($adType): loadRuntime: adType runtimeData - $runtimeData")
        if (!MediationUtil.isValidString(runtimeData)) {
            // A null runtime string is reported as the text "null" rather than a null second
            // value.
            return Pair(false, runtimeData ?: "null")
        }
        try {
            // The index of each "##" segment becomes _runtimeId when that segment is chosen, so it
            // is 0, 1 or 2.
            runtimeData?.split("##")?.let { runtimes ->
                for (i in runtimes.indices) {
                    // Blank segments and segments with fewer than 23 params are skipped without
                    // logging. Params beyond the 23rd are ignored.
                    if (!MediationUtil.isValidString(runtimes[i])) {
                        continue
                    }
                    val runtimeParams = runtimes[i].split(":")
                    // each runtime set needs 23 colon-separated params
                    if (runtimeParams.size < 23) {
                        continue
                    }
                    // Non-numeric tokens are dropped, for example "3_5_x" gives [3, 5].
                    val variants = runtimeParams[0].split("_").mapNotNull { it.toIntOrNull() }
                    // Sets are tried in order and the first eligible one wins, because the break
                    // at the end of this block stops the loop.
                    if (FeatureUtil.isUserVariantEligible(adType, variants)) {
                        _runtimeId = i
                        _payerNonPayerMinDiff = runtimeParams[1].split("_").map { it.toInt() }
                        _minMemoryAvailable = runtimeParams[2].toInt()
                        _adLoadedBuckets = runtimeParams[3].split("_").map { it.toInt() }
                        _priceHistImps = runtimeParams[4].toInt()
                        _floorSwitch = runtimeParams[5].toInt()
                        _bucketFloorMultiplier =
                            runtimeParams[6].split("@").map { key -> key.split("_").map { it.toDouble() } }
                        _bucketCeilMultiplier =
                            runtimeParams[7].split("@").map { key -> key.split("_").map { it.toDouble() } }
                        _bucketReloadCap = runtimeParams[8].split("_").map { it.toInt() }
                        _reloadCpmThreshold = runtimeParams[9].toDouble()
                        _timeToInitialize = runtimeParams[10].toInt()
                        _reloadNotShownCooldown = runtimeParams[11].toInt()
                        // Each "@" entry is split on both "_" and "^", for example "8_12^1.1"
                        // gives Triple(8, 12, 1.1). Entries with fewer than three parts are
                        // dropped.
                        _localTimeFloorModifier = runtimeParams[12].split("@").mapNotNull { key ->
                            val parts = key.split("_", "^")
                            if (parts.size >= 3) Triple(
                                parts[0].toInt(),
                                parts[1].toInt(),
                                parts[2].toDouble()
                            ) else null
                        }
                        _minMemoryBucket = runtimeParams[13].split("_").map { it.toInt() }
                        _maxAdUnitsBucket = runtimeParams[14].split("_").map { it.toInt() }
                        // Only the exact text "1" counts as true; anything else is false.
                        _otherSourceBucketChangeEligible = runtimeParams[15] == "1"
                        _cpmBucket = runtimeParams[16].split("_").map { it.toDouble() }
                        _cpmBucketFloorMultiplier = runtimeParams[17].split("_").map { it.toDouble() }
                        // "30_60@45_90" gives [(30, 60), (45, 90)]. A short entry is dropped,
                        // which shrinks the list and can then fail the bucket-size check.
                        _bucketRetryTimeGap = runtimeParams[18].split("@").mapNotNull { key ->
                            val parts = key.split("_")
                            if (parts.size >= 2) Pair(parts[0].toInt(), parts[1].toInt()) else null
                        }
                        _fallingFloorWithDeductLogic = runtimeParams[19].split("_").mapNotNull { key ->
                            val parts = key.split("@")
                            if (parts.size >= 2) Pair(parts[0].toInt(), parts[1].toDouble()) else null
                        }
                        _minimumFloorValue = runtimeParams[20].split("_").map { it.toDouble() }
                        // Country tokens stay as strings. They pair by position with
                        // floorValueForCountry, so both lists must have the same count.
                        _countryForFloors = runtimeParams[21].split("_")
                        _floorValueForCountry = runtimeParams[22].split("_").map { it.toDouble() }

                        // A size mismatch rejects the whole config even though the matched set
                        // parsed, and the loop does not go on to try later sets.
                        if (!validateBucketSizes()) {
                            return Pair(false, runtimeData)
                        }

                        Logger.d("Mediation:", "AdTypeRuntime($adType): payerNonPayerMinDiff $_payerNonPayerMinDiff")
                        Logger.d("Mediation:", "AdTypeRuntime($adType): minMemoryAvailable $_minMemoryAvailable")
                        Logger.d("Mediation:", "AdTypeRuntime($adType): adLoadedBuckets $_adLoadedBuckets")
                        Logger.d("Mediation:", "AdTypeRuntime($adType): priceHistImps $_priceHistImps")
                        Logger.d("Mediation:", "AdTypeRuntime($adType): floorSwitch $_floorSwitch")
                        Logger.d("Mediation:", "AdTypeRuntime($adType): bucketFloorMultiplier $_bucketFloorMultiplier")
                        Logger.d("Mediation:", "AdTypeRuntime($adType): bucketCeilMultiplier $_bucketCeilMultiplier")
                        Logger.d("Mediation:", "AdTypeRuntime($adType): bucketReloadCap $_bucketReloadCap")
                        Logger.d("Mediation:", "AdTypeRuntime($adType): payerEligibleDiffForVi $_payerEligibleDiffForVi")
                        Logger.d("Mediation:", "AdTypeRuntime($adType): timeToInitialize $_timeToInitialize")
                        Logger.d("Mediation:", "AdTypeRuntime($adType): reloadCpmThreshold $_reloadCpmThreshold")
                        Logger.d("Mediation:", "AdTypeRuntime($adType): reloadNotShownCooldown $_reloadNotShownCooldown")
                        Logger.d("Mediation:", "AdTypeRuntime($adType): retryTimeGap $_retryTimeGap")
                        Logger.d("Mediation:", "AdTypeRuntime($adType): minMemoryBucket $_minMemoryBucket")
                        Logger.d("Mediation:", "AdTypeRuntime($adType): maxAdUnitsBucket $_maxAdUnitsBucket")
                        Logger.d("Mediation:", "AdTypeRuntime($adType): localTimeFloorModifier $_localTimeFloorModifier")
                        Logger.d(
                            "Mediation:",
                            "AdTypeRuntime($adType): otherSourceBucketChangeEligible $_otherSourceBucketChangeEligible"
                        )
                        Logger.d("Mediation:", "AdTypeRuntime($adType): cpmBucket $_cpmBucket")
                        Logger.d("Mediation:", "AdTypeRuntime($adType): cpmBucketFloorMultiplier $_cpmBucketFloorMultiplier")
                        Logger.d("Mediation:", "AdTypeRuntime($adType): bucketRetryTimeGap $_bucketRetryTimeGap")
                        Logger.d(
                            "Mediation:",
                            "AdTypeRuntime($adType): fallingFloorWithDeductLogic $_fallingFloorWithDeductLogic"
                        )
                        Logger.d("Mediation:", "AdTypeRuntime($adType): minimumFloorValue $_minimumFloorValue")
                        Logger.d("Mediation:", "AdTypeRuntime($adType): countryForFloors $_countryForFloors")
                        Logger.d("Mediation:", "AdTypeRuntime($adType): floorValueForCountry $_floorValueForCountry")
                        break
                    }
                    // This line runs for each valid set that does not match the user, before the
                    // next set is tried.
                    Logger.d("Mediation:", "AdTypeRuntime($adType): loadRuntime: required variant not present in $variants")
                }
            }
        } catch (e: Exception) {
            Logger.e("Mediation:", "AdTypeRuntime($adType): Could not parse adType runtime ", e)
            return Pair(false, runtimeData ?: "null")
        }
        // Success needs _runtimeId to differ from -1. Within this call, only a matched set assigns
        // it.
        return Pair(this._runtimeId != -1, runtimeData)
    }

    override fun toString(): String {
        // Fields are joined with ":", and lists print in Kotlin form such as [1, 2], so this text
        // does not follow the underscore-separated input format.
        return "${_payerNonPayerMinDiff}:${_minMemoryAvailable}:${_adLoadedBuckets}:${_priceHistImps}:${_floorSwitch}:${_bucketFloorMultiplier}:${_bucketCeilMultiplier}:${_bucketReloadCap}:${_payerEligibleDiffForVi}:${_timeToInitialize}:${_reloadCpmThreshold}:${_reloadNotShownCooldown}:${_localTimeFloorModifier}:${_minMemoryBucket}:${_maxAdUnitsBucket}:${_otherSourceBucketChangeEligible}:${_cpmBucket}:${_cpmBucketFloorMultiplier}:${_bucketRetryTimeGap}:${_fallingFloorWithDeductLogic}:${_minimumFloorValue}:${_countryForFloors}:${_floorValueForCountry}"
    }
}
