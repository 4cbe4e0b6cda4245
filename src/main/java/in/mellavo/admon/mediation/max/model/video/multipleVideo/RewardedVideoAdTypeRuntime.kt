/*
 * Reads three rewarded-video ad-type config sets and picks the first set whose variant list the
 * user is eligible for. It then fills the inherited bucket and threshold fields from that set's
 * colon-separated parts. getRuntimeData joins the sets into one "##"-delimited string, and
 * loadRuntime splits and parses it. Before a set is accepted, validateBucketSizes checks that the
 * per-bucket lists line up. loadRuntime must run before the fields are read, and toString then
 * renders them joined by colons.
 */
package `in`.mellavo.admon.mediation.max.model.video.multipleVideo

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adTypes.AdTypeRuntime
import `in`.mellavo.admon.util.FeatureUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

class RewardedVideoAdTypeRuntime() : AdTypeRuntime(3) {
    /**
     * Concatenates the three runtime config strings
     * with the "##" separator used by [loadRuntime] when parsing groups.
     * Returns null if any of the three strings is missing or invalid.
     */
    private fun getRuntimeData(): String? {
        // All three keys must yield valid strings. If any one is missing, the method returns null
        // and loadRuntime reports failure without parsing the other two.
        val runtimeSet1 = AdmonMediation.getInstance().getAdmonConfig().getRuntime("admon_rv_ad_type_set1")
        val runtimeSet2 = AdmonMediation.getInstance().getAdmonConfig().getRuntime("admon_rv_ad_type_set2")
        val runtimeSet3 = AdmonMediation.getInstance().getAdmonConfig().getRuntime("admon_rv_ad_type_set3")
        // For example, sets "a", "b" and "c" give "a##b##c". A set's position in this string
        // becomes the index that loadRuntime stores as the runtime id.
        return if (MediationUtil.isValidString(runtimeSet1)
            && MediationUtil.isValidString(runtimeSet2)
            && MediationUtil.isValidString(runtimeSet3)
        ) "$runtimeSet1##$runtimeSet2##$runtimeSet3" else null
    }

    /**
     * Returns true only if the floor, ceil and reload-cap lists have the same length as adLoadedBuckets
     * and minMemoryBucket has the same length as maxAdUnitsBucket.
     */
    private fun validateBucketSizes(): Boolean {
        // The bucket count comes from adLoadedBuckets, and a null list counts as a mismatch. A
        // null on any of the other three lists also fails, because null never equals n.
        val n = _adLoadedBuckets?.size ?: return false
        // Each loaded bucket needs its own floor multiplier group, ceil multiplier group and
        // reload cap. For example, three loaded buckets need three "@"-groups in parts 7 and 8 and
        // three reload caps in part 9.
        val sizesAligned = _bucketFloorMultiplier?.size == n
            && _bucketCeilMultiplier?.size  == n
            && _bucketReloadCap?.size       == n
        // The memory lists are checked only against each other, not against adLoadedBuckets, so
        // two memory buckets alongside five loaded buckets pass. Two null lists also compare equal
        // here.
        val memoryAligned = _minMemoryBucket?.size   == _maxAdUnitsBucket?.size
        if (!sizesAligned || !memoryAligned) {
            Logger.w(
                "Mediation:",
                "AdTypeRuntime($adType): size mismatch — " +
                "adLoadedBuckets=$n floorMul=${_bucketFloorMultiplier?.size} " +
                "ceilMul=${_bucketCeilMultiplier?.size} reloadCap=${_bucketReloadCap?.size} " +
                "minMemoryBucket=${_minMemoryBucket?.size} maxAdUnitsBucket=${_maxAdUnitsBucket?.size}. " +
                "Rolling back all to defaults."
            )
            return false
        }
        return true
    }

    /**
     * Returns a pair of a success flag and the raw joined config string, so callers get the data
     * that was tried even on failure. A null string is reported as the text "null".
     */
    override fun loadRuntime(): Pair<Boolean, String?> {
        val runtimeData = getRuntimeData()
        Logger.d("Mediation:", "AdTypeRuntime($adType): loadRuntime: adType runtimeData - $runtimeData")
        if (!MediationUtil.isValidString(runtimeData)) return Pair(false, runtimeData ?: "null")
        /* Each "##"-separated set is a ":"-separated list of at least 20 parts.
            1) First part is the "_"-separated list of variants the set applies to. */
        try {
            // Sets are tried in order 0, 1, 2. A set that is blank or has fewer than 20 colon
            // parts is skipped silently rather than treated as an error.
            for ((index, runtime) in runtimeData!!.split("##").withIndex()) {
                if (MediationUtil.isValidString(runtime)) {
                    val variantDetailsArr: List<String> = runtime.split(":")
                    if (variantDetailsArr.size >= 20) {
                        // Use the first set whose variants the user is eligible for
                        val variantArr = variantDetailsArr[0].split("_").mapNotNull { it.toIntOrNull() }
                        if (FeatureUtil.isUserVariantEligible(adType, variantArr)) {
                            // Records which of the three sets was chosen. The final return treats
                            // any value other than -1 as a match.
                            this._runtimeId = index

                            /*2) 2nd part represents payerNonPayerMinDiff, "_"-separated ints.*/
                            _payerNonPayerMinDiff = variantDetailsArr[1].split("_").map { it.toInt() }

                            /*3) 3rd part represents minMemoryAvailable, an int.*/
                            _minMemoryAvailable = variantDetailsArr[2].toInt()

                            /* 4) 4th part represents adLoadedBuckets, "_"-separated ints.*/
                            _adLoadedBuckets = variantDetailsArr[3].split("_").map { it.toInt() }

                            /*5) 5th part represents priceHistImps, an int.*/
                            _priceHistImps = variantDetailsArr[4].toInt()

                            /*6) 6th part represents floorSwitch, an int.*/
                            _floorSwitch = variantDetailsArr[5].toInt()

                            /*7) 7th part represents bucketFloorMultiplier, "@"-separated groups of "_"-separated doubles.*/
                            val floorGroups = variantDetailsArr[6].split("@")
                            _bucketFloorMultiplier = floorGroups.map { it.split("_").map { value -> value.toDouble() } }

                            /*8) 8th part represents bucketCeilMultiplier, in the same format as bucketFloorMultiplier.*/
                            _bucketCeilMultiplier =
                                variantDetailsArr[7].split("@")
                                    .map { group -> group.split("_").map { value -> value.toDouble() } }

                            /*9) 9th part represents bucketReloadCap, "_"-separated ints.*/
                            _bucketReloadCap = variantDetailsArr[8].split("_").map { it.toInt() }

                            /*10) 10th part represents payerEligibleDiffForVi, "_"-separated ints.*/
                            _payerEligibleDiffForVi = variantDetailsArr[9].split("_").map { it.toInt() }

                            /*11) 11th part represents timeToInitialize, an int.*/
                            _timeToInitialize = variantDetailsArr[10].toInt()

                            /*12) 12th part represents reloadNotShownCooldown, an int.*/
                            _reloadNotShownCooldown = variantDetailsArr[11].toInt()

                            /*13) 13th part represents retryTimeGap, two "_"-separated ints.*/
                            val retryTimeArr = variantDetailsArr[12].split("_")
                            // Only the first two values are used. "30_60" gives (30, 60), a single
                            // "30" leaves the gap null, and "30_60_90" ignores the 90.
                            _retryTimeGap = if (retryTimeArr.size < 2) null else Pair(
                                retryTimeArr[0].toInt(),
                                retryTimeArr[1].toInt()
                            )

                            /*14) 14th part represents reloadCpmThreshold, a double.*/
                            _reloadCpmThreshold = variantDetailsArr[13].toDouble()

                            /*15) 15th part represents minMemoryBucket, "_"-separated ints.*/
                            _minMemoryBucket = variantDetailsArr[14].split("_").map { it.toInt() }

                            /*16) 16th part represents maxAdUnitsBucket, "_"-separated ints.*/
                            _maxAdUnitsBucket = variantDetailsArr[15].split("_").map { it.toInt() }

                            /*17) 17th part represents adUnitsToInit, "@"-separated names.*/
                            _adUnitsToInit = variantDetailsArr[16].split("@")

                            /*18) 18th part represents admobFloorFixMultiplier, "_"-separated doubles.*/
                            _admobFloorFixMultiplier = variantDetailsArr[17].split("_").map { it.toDouble() }

                            /*19) 19th part represents admobDefaultShowMultiplier, a double.*/
                            _admobDefaultShowMultiplier = variantDetailsArr[18].toDouble()

                            /*20) 20th part "1" enables otherSourceBucketChangeEligible.*/
                            _otherSourceBucketChangeEligible = variantDetailsArr[19] == "1"

                            // Validate all bucket arrays are size-matched before accepting this variant
                            if (!validateBucketSizes()) return Pair(false, runtimeData)

                            // These lines log only after validation passes, so they show the
                            // values accepted for the chosen set.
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
                            Logger.d("Mediation:", "AdTypeRuntime($adType): otherSourceBucketChangeEligible $_otherSourceBucketChangeEligible")
                            // Stops at the first eligible set, so later sets are never parsed.
                            break
                        } else {
                            // An ineligible set is not an error, and the loop moves on to the next
                            // set.
                            Logger.d("Mediation:", "AdTypeRuntime($adType): loadRuntime: required variant not present in $variantArr")
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // A number-format or index error in the chosen set ends the whole load with failure.
            // The remaining sets are not tried as a fallback.
            Logger.e("Mediation:", "AdTypeRuntime($adType): Could not parse adType runtime ", e)
            return Pair(false, runtimeData ?: "null")
        }
        // Success depends only on the runtime id. If no set was eligible, the id keeps its prior
        // value, so failure is reported only when that value is -1.
        return Pair(_runtimeId != -1, runtimeData)
    }

    /**
     * Produces a colon-separated string of the runtime fields.
     */
    override fun toString(): String {
        // Fields appear in parse order. Lists print in Kotlin's bracket form, not in the config's
        // "_"-separated format.
        return "$_payerNonPayerMinDiff" +
                ":$_minMemoryAvailable" +
                ":$_adLoadedBuckets" +
                ":$_priceHistImps" +
                ":$_floorSwitch" +
                ":$_bucketFloorMultiplier" +
                ":$_bucketCeilMultiplier" +
                ":$_bucketReloadCap" +
                ":$_payerEligibleDiffForVi" +
                ":$_timeToInitialize" +
                ":$_reloadCpmThreshold" +
                ":$_reloadNotShownCooldown" +
                ":$_retryTimeGap" +
                ":$_minMemoryBucket" +
                ":$_maxAdUnitsBucket" +
                ":$_adUnitsToInit" +
                ":$_admobFloorFixMultiplier" +
                ":$_admobDefaultShowMultiplier" +
                ":$_otherSourceBucketChangeEligible"
    }
}
