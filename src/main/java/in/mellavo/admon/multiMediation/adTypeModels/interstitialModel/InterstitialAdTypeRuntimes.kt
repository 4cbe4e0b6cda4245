/*
 * Picks the interstitial ad-type tuning set for the current user and loads its fields from remote
 * config. getRuntimeData joins three config strings, and loadRuntime splits them back into sets
 * and parses the first set whose variant ids the user is eligible for into the inherited
 * underscore fields. validateBucketSizes then checks that the per-bucket lists line up before the
 * load counts as a success. A parse error or a size mismatch makes loadRuntime report failure
 * along with the raw string. toString renders the parsed fields for logging.
 */
package `in`.mellavo.admon.multiMediation.adTypeModels.interstitialModel

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adTypes.AdTypeRuntime
import `in`.mellavo.admon.util.FeatureUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

/**
 * Subclass of AdTypeRuntime whose whole job is filling the inherited fields from three config
 * keys; it keeps no state of its own.
 */
class InterstitialAdTypeRuntimes : AdTypeRuntime(1) {

    /**
     * Returns the three sets joined by "##", e.g. "a", "b", "c" gives "a##b##c", or null if any
     * one of them fails isValidString, so one bad key disables all three sets.
     */
    private fun getRuntimeData(): String? {
        val lRuntimeData = AdmonMediation.instance.admonConfig.getRuntime("admon_multi_it_ad_type_set1")
        val lRuntimeData2 = AdmonMediation.instance.admonConfig.getRuntime("admon_multi_it_ad_type_set2")
        val lRuntimeData3 = AdmonMediation.instance.admonConfig.getRuntime("admon_multi_it_ad_type_set3")
        return if (MediationUtil.isValidString(lRuntimeData) && MediationUtil.isValidString(lRuntimeData2) && MediationUtil.isValidString(lRuntimeData3)) {
            "$lRuntimeData##$lRuntimeData2##$lRuntimeData3"
        } else null
    }

    /**
     * Checks that the parsed lists agree in length, using the number of entries in
     * _adLoadedBuckets as the bucket count.
     */
    private fun validateBucketSizes(): Boolean {
        // If the bucket list was never parsed there is no count to compare against, so the check
        // fails.
        val nFlatSize = _adLoadedBuckets?.size ?: return false
        val nBuckets = nFlatSize
        // Eleven lists must each have one entry per bucket, e.g. adLoadedBuckets "1_3_5" means 3
        // buckets, so bucketFloorMultiplier needs three "@"-groups. The last three pairs only have
        // to match each other. Lists built with mapNotNull drop malformed entries, which shortens
        // them and fails this check.
        if (_bucketFloorMultiplier?.size == nBuckets
            && _bucketCeilMultiplier?.size == nBuckets
            && _bucketReloadCap?.size == nBuckets
            && _bucketRetryTimeGap?.size == nBuckets
            && _admobFloorFixMultiplier?.size == nBuckets
            && _fallingFloorWithDeductLogic?.size == nBuckets
            && _minimumFloorValue?.size == nBuckets
            && _preloadFloorMultipliers?.size == nBuckets
            && _maxAdsToPreload?.size == nBuckets
            && _preloadDestroyThreshold?.size == nBuckets
            && _admobPreloadFloorFixMultiplier?.size == nBuckets
            && _minMemoryBucket?.size == _maxAdUnitsBucket?.size
            && _cpmBucket?.size == _cpmBucketFloorMultiplier?.size
            && _countryForFloors?.size == _floorValueForCountry?.size) {
            return true
        }
        // Logs every size in one line so a mismatched config field can be found without a
        // debugger.
        Logger.w(
            "Mediation:", "AdTypeRuntime($adType): size mismatch — adLoadedBuckets=$nFlatSize floorMul=${_bucketFloorMultiplier?.size}" +
                    " ceilMul=${_bucketCeilMultiplier?.size} reloadCap=${_bucketReloadCap?.size} bucketRetryTimeGap=${_bucketRetryTimeGap?.size} admobFloorFix=${_admobFloorFixMultiplier?.size}" +
                    " cpmBucket=${_cpmBucket?.size} cpmBucketFloorMul=${_cpmBucketFloorMultiplier?.size}" +
                    " fallingFloorWithDeductLogic=${_fallingFloorWithDeductLogic?.size} minimumFloorValue=${_minimumFloorValue?.size}" +
                    " preloadFloorMultipliers=${_preloadFloorMultipliers?.size} maxAdsToPreload=${_maxAdsToPreload?.size} preloadDestroyThreshold=${_preloadDestroyThreshold?.size}" +
                    " admobPreloadFloorFix=${_admobPreloadFloorFixMultiplier?.size}" +
                    " minMemoryBucket=${_minMemoryBucket?.size}" +
                    " maxAdUnitsBucket=${_maxAdUnitsBucket?.size}" +
                    "countryForFloors=${_countryForFloors?.size}" +
                    ".floorValueForCountry=${_floorValueForCountry?.size}."
        )
        return false
    }

    /**
     * Returns (true, raw string) only when an eligible set was parsed and validated; otherwise
     * returns false with the raw string, or "null" when none was built.
     */
    override fun loadRuntime(): Pair<Boolean, String?> {
        val runtimeData = getRuntimeData()
        Logger.d("Mediation:", "AdTypeRuntime($adType): loadRuntime: adType runtimeData - $runtimeData")
        // Covers the case where getRuntimeData returned null because one of the three keys was
        // invalid.
        if (!MediationUtil.isValidString(runtimeData)) {
            return Pair(false, runtimeData ?: "null")
        }
        try {
            // Splitting on "##" restores the sets in key order, so index 0, 1 and 2 map to set1,
            // set2 and set3 as long as no set itself contains "##".
            val runtimeDataList = runtimeData!!.split("##")
            for (i in runtimeDataList.indices) {
                if (MediationUtil.isValidString(runtimeDataList[i])) {
                    // ':'-separated fields; the first one lists the variant ids this set applies to
                    val runtimes = runtimeDataList[i].split(":")
                    // Sets with fewer than 33 fields are skipped without a log; fields after index
                    // 32 are ignored.
                    if (runtimes.size >= 33) {
                        val varIdsString = runtimes[0].split("_")
                        // Non-numeric ids are dropped, e.g. "1_2_x" gives [1, 2], so a typo
                        // narrows the set's audience instead of failing the parse.
                        val varIds = varIdsString.mapNotNull { it.toIntOrNull() }

                        if (FeatureUtil.isUserVariantEligible(adType, varIds)) {
                            // Records which set was chosen; the final return treats any value
                            // other than -1 as a successful load.
                            _runtimeId = i
                            _payerNonPayerMinDiff = runtimes[1].split("_").map { it.toInt() }
                            _minMemoryAvailable = runtimes[2].toInt()
                            _adLoadedBuckets = runtimes[3].split("_").map { it.toInt() }
                            _priceHistImps = runtimes[4].toInt()
                            _floorSwitch = runtimes[5].toInt()
                            _bucketFloorMultiplier = runtimes[6].split("@").map { it.split("_").map { it.toDouble() } }
                            _bucketCeilMultiplier = runtimes[7].split("@").map { it.split("_").map { it.toDouble() } }
                            _bucketReloadCap = runtimes[8].split("_").map { it.toInt() }
                            _reloadCpmThreshold = runtimes[9].toDouble()
                            _timeToInitialize = runtimes[10].toInt()
                            _reloadNotShownCooldown = runtimes[11].toInt()
                            // Each "@"-entry is split on both "_" and "^", e.g. "9_17^1.2" gives
                            // Triple(9, 17, 1.2). Entries with fewer than three parts are dropped,
                            // and parts after the third are ignored.
                            _localTimeFloorModifier = runtimes[12].split("@").mapNotNull {
                                val lRuntimeData = it.split("_", "^")
                                if (lRuntimeData.size < 3) null else Triple(lRuntimeData[0].toInt(), lRuntimeData[1].toInt(), lRuntimeData[2].toDouble())
                            }
                            _minMemoryBucket = runtimes[13].split("_").map { it.toInt() }
                            _maxAdUnitsBucket = runtimes[14].split("_").map { it.toInt() }
                            // Only the exact text "1" enables this; any other value, including
                            // "true", disables it.
                            _otherSourceBucketChangeEligible = runtimes[15] == "1"
                            _cpmBucket = runtimes[16].split("_").map { it.toDouble() }
                            _cpmBucketFloorMultiplier = runtimes[17].split("_").map { it.toDouble() }
                            // Each "@"-entry needs at least two "_" parts, e.g. "2_30@3_60" gives
                            // [(2, 30), (3, 60)]. Shorter entries are dropped, which then fails
                            // the size check.
                            _bucketRetryTimeGap = runtimes[18].split("@").mapNotNull {
                                val lRuntimeData = it.split("_")
                                if (lRuntimeData.size < 2) null else Pair(lRuntimeData[0].toInt(), lRuntimeData[1].toInt())
                            }
                            _fallingFloorWithDeductLogic = runtimes[19].split("_").mapNotNull {
                                val lRuntimeData = it.split("@")
                                if (lRuntimeData.size < 2) null else Pair(lRuntimeData[0].toInt(), lRuntimeData[1].toDouble())
                            }
                            _minimumFloorValue = runtimes[20].split("_").map { it.toDouble() }
                            // Kept as strings, and matched by position with the values parsed on
                            // the next line.
                            _countryForFloors = runtimes[21].split("_")
                            _floorValueForCountry = runtimes[22].split("_").map { it.toDouble() }
                            // Ad unit entries are separated by "@", not "_", and no entries are
                            // dropped, so an empty field yields a list holding one empty string.
                            _adUnitsToInit = runtimes[23].split("@")
                            _admobFloorFixMultiplier = runtimes[24].split("_").map { it.toDouble() }
                            _admobDefaultShowMultiplier = runtimes[25].toDouble()
                            _admobDefaultDestroyMultiplier = runtimes[26].toDouble()

                            _preloadFloorMultipliers = runtimes[27].split("@").mapNotNull {
                                val lRuntimeData = it.split("_")
                                if (lRuntimeData.size < 2) null else Pair(lRuntimeData[0].toDouble(), lRuntimeData[1].toDouble())
                            }
                            _maxAdsToPreload = runtimes[28].split("_").map { it.toInt() }
                            _preloadDestroyThreshold = runtimes[29].split("_").map { it.toDouble() }
                            // A single pair for the whole ad type, e.g. "3_0.1" gives (3, 0.1).
                            // With fewer than two parts it becomes null instead of failing, and
                            // extra parts are ignored.
                            _preloadRetryFloorDeduct =
                                runtimes[30].split("_").takeIf { it.size >= 2 }?.let { Pair(it[0].toInt(), it[1].toDouble()) }
                            _admobPreloadFloorFixMultiplier = runtimes[31].split("_").map { it.toDouble() }
                            _admobCpmOnLoad = runtimes[32].toInt()

                            // Validation runs only after every field is assigned. On a mismatch
                            // the fields and _runtimeId stay as set, but the load is reported as
                            // failed.
                            if (!validateBucketSizes()) return Pair(false, runtimeData)

                            Logger.d("Mediation:", "AdTypeRuntime($adType): payerNonPayerMinDiff $_payerNonPayerMinDiff")
                            Logger.d("Mediation:", "AdTypeRuntime($adType): minMemoryAvailable $_minMemoryAvailable")
                            Logger.d("Mediation:", "AdTypeRuntime($adType): adLoadedBuckets $_adLoadedBuckets")
                            Logger.d("Mediation:", "AdTypeRuntime($adType): priceHistImps $_priceHistImps")
                            Logger.d("Mediation:", "AdTypeRuntime($adType): floorSwitch $_floorSwitch")
                            Logger.d("Mediation:", "AdTypeRuntime($adType): bucketFloorMultiplier $_bucketFloorMultiplier")
                            Logger.d("Mediation:", "AdTypeRuntime($adType): bucketCeilMultiplier $_bucketCeilMultiplier")
                            Logger.d("Mediation:", "AdTypeRuntime($adType): bucketReloadCap $_bucketReloadCap")
                            Logger.d("Mediation:", "AdTypeRuntime($adType): timeToInitialize $_timeToInitialize")
                            Logger.d("Mediation:", "AdTypeRuntime($adType): reloadCpmThreshold $_reloadCpmThreshold")
                            Logger.d("Mediation:", "AdTypeRuntime($adType): reloadNotShownCooldown $_reloadNotShownCooldown")
                            Logger.d("Mediation:", "AdTypeRuntime($adType): minMemoryBucket $_minMemoryBucket")
                            Logger.d("Mediation:", "AdTypeRuntime($adType): maxAdUnitsBucket $_maxAdUnitsBucket")
                            Logger.d("Mediation:", "AdTypeRuntime($adType): localTimeFloorModifier $_localTimeFloorModifier")
                            Logger.d("Mediation:", "AdTypeRuntime($adType): otherSourceBucketChangeEligible $_otherSourceBucketChangeEligible")
                            Logger.d("Mediation:", "AdTypeRuntime($adType): cpmBucket $_cpmBucket")
                            Logger.d("Mediation:", "AdTypeRuntime($adType): cpmBucketFloorMultiplier $_cpmBucketFloorMultiplier")
                            Logger.d("Mediation:", "AdTypeRuntime($adType): bucketRetryTimeGap $_bucketRetryTimeGap")
                            Logger.d("Mediation:", "AdTypeRuntime($adType): fallingFloorWithDeductLogic $_fallingFloorWithDeductLogic")
                            Logger.d("Mediation:", "AdTypeRuntime($adType): minimumFloorValue $_minimumFloorValue")
                            Logger.d("Mediation:", "AdTypeRuntime($adType): countryForFloors $_countryForFloors")
                            Logger.d("Mediation:", "AdTypeRuntime($adType): floorValueForCountry $_floorValueForCountry")
                            Logger.d("Mediation:", "AdTypeRuntime($adType): adUnitsToInit $_adUnitsToInit")
                            Logger.d("Mediation:", "AdTypeRuntime($adType): admobFloorFixMultiplier $_admobFloorFixMultiplier")
                            Logger.d("Mediation:", "AdTypeRuntime($adType): admobDefaultShowMultiplier $_admobDefaultShowMultiplier")
                            Logger.d("Mediation:", "AdTypeRuntime($adType): admobDefaultDestroyMultiplier $_admobDefaultDestroyMultiplier")

                            Logger.d("Mediation:", "AdTypeRuntime($adType): preloadFloorMultipliers $_preloadFloorMultipliers")
                            Logger.d("Mediation:", "AdTypeRuntime($adType): maxAdsToPreload $_maxAdsToPreload")
                            Logger.d("Mediation:", "AdTypeRuntime($adType): preloadDestroyThreshold $_preloadDestroyThreshold")
                            Logger.d("Mediation:", "AdTypeRuntime($adType): preloadRetryFloorDeduct $_preloadRetryFloorDeduct")
                            Logger.d("Mediation:", "AdTypeRuntime($adType): admobPreloadFloorFixMultiplier $_admobPreloadFloorFixMultiplier")
                            Logger.d("Mediation:", "AdTypeRuntime($adType): admobCpmOnLoad $_admobCpmOnLoad")

                            // The first eligible set wins, so set order in config decides priority
                            // and later sets are never read.
                            break
                        } else {
                            // An ineligible set is logged and the loop moves to the next set. If
                            // no set matches, _runtimeId is left untouched.
                            Logger.d("Mediation:", "AdTypeRuntime($adType): loadRuntime: required variant not present in $varIds")
                            continue
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Catches any parse exception from the field conversions and reports failure with the
            // raw string.
            Logger.e("Mediation:", "AdTypeRuntime($adType): Could not parse adType runtime ", e)
            return Pair(false, runtimeData ?: "null")
        }
        // Also reached when no set was eligible or long enough. In that case the result depends on
        // _runtimeId still holding -1.
        return Pair(_runtimeId != -1, runtimeData)
    }

    /**
     * Joins the parsed fields with ":" for debugging. Lists print in Kotlin's bracketed form, such
     * as "[1, 2]", so the output cannot be fed back to loadRuntime, and _runtimeId is not
     * included.
     */
    override fun toString(): String {
        return (_payerNonPayerMinDiff.toString() + ":"
                + _minMemoryAvailable + ":"
                + _adLoadedBuckets + ":"
                + _priceHistImps + ":"
                + _floorSwitch + ":"
                + _bucketFloorMultiplier + ":"
                + _bucketCeilMultiplier + ":"
                + _bucketReloadCap + ":"
                + _timeToInitialize + ":"
                + _reloadCpmThreshold + ":"
                + _reloadNotShownCooldown + ":"
                + _localTimeFloorModifier + ":"
                + _minMemoryBucket + ":"
                + _maxAdUnitsBucket + ":"
                + _otherSourceBucketChangeEligible + ":"
                + _cpmBucket + ":"
                + _cpmBucketFloorMultiplier + ":"
                + _bucketRetryTimeGap + ":"
                + _fallingFloorWithDeductLogic + ":"
                + _minimumFloorValue + ":"
                + _countryForFloors + ":"
                + _floorValueForCountry + ":"
                + _adUnitsToInit + ":"
                + _admobFloorFixMultiplier + ":"
                + _admobDefaultShowMultiplier + ":"
                + _admobDefaultDestroyMultiplier + ":"
                + _preloadFloorMultipliers + ":"
                + _maxAdsToPreload + ":"
                + _preloadDestroyThreshold + ":"
                + _preloadRetryFloorDeduct + ":"
                + _admobPreloadFloorFixMultiplier + ":"
                + _admobCpmOnLoad)
    }
}
