/*
 * Holds the tuning values for screen-transition ads and fills them from one colon-separated
 * runtime string. loadRuntimes splits that string into at least 20 positional fields and parses
 * each field into its matching property. It returns false when the string is malformed. Other code
 * reads the public properties, which keep their declared defaults until a load assigns them.
 * toString joins the current values with colons for logging.
 */
package `in`.mellavo.admon.feature.screenTransitionAds

import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

class ScreenTransitionAdsRuntime {

    /**
     * Read from field 0 as "a_b", and only the first two underscore parts are used; for example
     * "-1_14" gives [-1, 14].
     */
    var eligibleDiff: List<Int> = listOf(-1, 14)
    var minPuzzle: Int = 50

    var transitionFreqThreshold: Int = 3
    // cooldowns --------------------------------------------------
    var screenTransitionAdsCooldown: Int = 180
    /**
     * The cooldowns are filled from field 3, which holds six underscore-separated integers in this
     * order: screen transition, app open, audio, it, rv, mid puzzle.
     */
    var appOpenAdsCooldown: Int = 180
    var audioAdsCooldown: Int = -1
    var itAdsCooldown: Int = 120
    var rvAdsCooldown: Int = 60
    var midPuzzleAdsCooldown: Int = -1


    var puzzleGap: Int = 0
    var maxScreenTransitionAds: Int = 0
    /**
     * Filled from field 6 split on "@", with each entry passed through
     * sanitizeToLowercaseAlphabets. A value of "-1" leaves the previous list as it is.
     */
    var popUpConsiderationVals: MutableList<String> = mutableListOf()

    // transition switches --------------------------------------------------
    var puzzleTransitionSwitch: Boolean = true
    /**
     * Field 7 is "x_y", and each switch is true only when its part is exactly "1".
     */
    var otherScreensTransitionSwitch: Boolean = false

    // eligible screens for transition --------------------------------------------------
    var eligibleScreensData: MutableMap<String, Int> = mutableMapOf()

    // it comparison
    private var itCompareEligibleDiff: List<Int> = listOf(-1, 14)
    /**
     * Both multipliers come from field 10 as "m1_m2" and are parsed as doubles.
     */
    var itCompareMultiplier1: Double = 1.5
    var itCompareMultiplier2: Double = 1.2

    // reload adunits
    var reloadAdUnits: MutableList<String> = mutableListOf("AO")
    /**
     * The count comes from field 12, and the list above comes from field 11 split on "_".
     */
    var reloadAdUnitCount: Int = 0
    private var appOpenReloadCpmThreshold: Double = 0.0

    // rewards
    var rewardFlow: Boolean = false
    /**
     * rewardFlow comes from field 14 and is true only for "1". This value comes from field 15.
     */
    var rewardValue: Int = 0

    // splash screen transitions
    var splashScreenSwitch: Boolean = false

    /**
     * Parsed as an integer from field 17.
     */
    var showCallDelay: Int = 0

    // ad units to show, each mapped to two int values
    var adUnitsToShow: Map<String, List<Int>> = mapOf()

    // min ad available before destroy
    var minAdAvailableBeforeDestroy: Int = 0

    // parses "screen@count" entries separated by "^"
    private fun loadEligibleScreensData(runtimeValue: String) {
        // Entries that do not split into exactly two parts, or whose count is not an integer, are
        // dropped. For example, "Home@2^bad^Shop@x" keeps only the sanitized Home key mapped to 2.
        // If a key repeats, toMap keeps its last value.
        val sp = runtimeValue.split("^").map { item ->
            val data = item.split("@")
            if (data.size == 2) {
                val key = MediationUtil.sanitizeToLowercaseAlphabets(data[0])
                val value = data[1].toIntOrNull()
                if (value != null) {
                    key to value
                } else {
                    null
                }
            } else {
                null
            }
        }.filterNotNull().toMap()
        // Replaces the whole map instead of merging, so screens from an earlier load are gone.
        eligibleScreensData = sp as MutableMap<String, Int>
    }

    fun loadRuntimes(runtimeString: String): Boolean {
        // A string rejected here returns before any property changes.
        if(!MediationUtil.isValidString(runtimeString)) return false
        try {
            val runtime = runtimeString.split(":")
            // Fields past index 19 are ignored.
            if(runtime.size<20) return false
            // baseMin_baseMax : minPuzzle : transitionFreqThreshold : sta_ao_audio_it_rv_midpuzzle_cooldowns : puzzleGap : maxScreenTransitionAds : popUpConsiderationVals : transitionSwitches : eligibleScreensData : itCompareEligibleDiff : itCompareMultiplier1_itCompareMultiplier2 : reload ad units : reloadAdUnitCount : appOpenReloadCpmThreshold : rewardFlow : rewardValue : splashScreenSwitch : showCallDelay : adUnitsToShow : minAdAvailableBeforeDestroy
            val eligibleDiffVal = runtime[0].split("_")
            if(eligibleDiffVal.size<2) return false
            eligibleDiff = listOf(eligibleDiffVal[0].toInt(), eligibleDiffVal[1].toInt())
            minPuzzle = runtime[1].toInt()

            transitionFreqThreshold = runtime[2].toInt()

            val cooldowns = runtime[3].split("_")
            if(cooldowns.size<6) return false
            screenTransitionAdsCooldown = cooldowns[0].toInt()
            appOpenAdsCooldown = cooldowns[1].toInt()
            audioAdsCooldown = cooldowns[2].toInt()
            itAdsCooldown = cooldowns[3].toInt()
            rvAdsCooldown = cooldowns[4].toInt()
            midPuzzleAdsCooldown = cooldowns[5].toInt()

            puzzleGap = runtime[4].toInt()
            maxScreenTransitionAds = runtime[5].toInt()
            // "-1" marks the field as absent and keeps the earlier list.
            if(runtime[6]!="-1") {
                popUpConsiderationVals = runtime[6].split("@").toMutableList()
                for(i in popUpConsiderationVals.indices) {
                    popUpConsiderationVals[i] = MediationUtil.sanitizeToLowercaseAlphabets(popUpConsiderationVals[i])
                }
            }

            val transitionSwitch = runtime[7].split("_")
            if(transitionSwitch.size<2) return false
            puzzleTransitionSwitch = transitionSwitch[0]=="1"
            otherScreensTransitionSwitch = transitionSwitch[1]=="1"

            // eligible screens data is mandatory
            if(runtime[8]!="-1") {
                // Field 8 is required. "-1" makes the whole load return false, even though fields
                // 0 to 7 have already been assigned.
                loadEligibleScreensData(runtime[8])
            } else {
                return false
            }

            val itCompareDiff = runtime[9].split("_")
            if(itCompareDiff.size<2) return false
            itCompareEligibleDiff = listOf(itCompareDiff[0].toInt(), itCompareDiff[1].toInt())

            val itCompareMultipliers = runtime[10].split("_")
            if(itCompareMultipliers.size<2) return false
            itCompareMultiplier1 = itCompareMultipliers[0].toDouble()
            itCompareMultiplier2 = itCompareMultipliers[1].toDouble()

            // There is no "-1" check here, so "-1" becomes the one-element list ["-1"].
            reloadAdUnits = runtime[11].split("_").toMutableList()
            reloadAdUnitCount = runtime[12].toInt()
            appOpenReloadCpmThreshold = runtime[13].toDouble()

            rewardFlow = runtime[14]=="1"
            rewardValue = runtime[15].toInt()

            splashScreenSwitch = runtime[16]=="1"

            showCallDelay = runtime[17].toInt()

            if(runtime[18]!="-1") {
                // Entries are "name_a_b" joined by "@". For example, "AO_1_2@X_3" gives {AO=[1,
                // 2]}, and X is dropped because it has only two parts. Unlike field 6, "-1" here
                // resets to an empty map.
                adUnitsToShow = runtime[18].split("@").map { item ->
                    val data = item.split("_")
                    if (data.size == 3) {
                        val key = data[0]
                        val value1 = data[1].toIntOrNull()
                        val value2 = data[2].toIntOrNull()
                        if (value1 != null && value2 != null) {
                            key to listOf(value1, value2)
                        } else {
                            null
                        }
                    } else {
                        null
                    }
                }.filterNotNull().toMap()
            } else {
                adUnitsToShow = mapOf()
            }

            // Unlike the other integer fields, unparseable text here falls back to 0 instead of
            // failing the load.
            minAdAvailableBeforeDestroy = runtime[19].toIntOrNull()?:0

            // Logging happens only after every field has parsed.
            Logger.d("Feature:","sta: runtime: eligibleDiff: ${eligibleDiff}")
            Logger.d("Feature:","sta: runtime: minPuzzle: ${minPuzzle}")
            Logger.d("Feature:","sta: runtime: transitionFreqThreshold: ${transitionFreqThreshold}")
            Logger.d("Feature:","sta: runtime: placement cooldowns: ${cooldowns}")
            Logger.d("Feature:","sta: runtime: puzzleGap: ${puzzleGap}")
            Logger.d("Feature:","sta: runtime: maxScreenTransitionAds: ${maxScreenTransitionAds}")
            Logger.d("Feature:","sta: runtime: popUpConsiderationVals: ${popUpConsiderationVals}")
            Logger.d("Feature:","sta: runtime: transitionSwitches: ${transitionSwitch}")
            Logger.d("Feature:","sta: runtime: eligibleScreensData: ${eligibleScreensData}")
            Logger.d("Feature:","sta: runtime: itCompareMultipliersData: ${itCompareMultipliers}")
            Logger.d("Feature:","sta: runtime: reloadAdUnits: ${reloadAdUnits}")
            Logger.d("Feature:","sta: runtime: reloadAdUnitCount: ${reloadAdUnitCount}")
            Logger.d("Feature:","sta: runtime: rewardFlow: ${rewardFlow}")
            Logger.d("Feature:","sta: runtime: rewardValue: ${rewardValue}")
            Logger.d("Feature:","sta: runtime: splashScreenSwitch: ${splashScreenSwitch}")
            Logger.d("Feature:","sta: runtime: showCallDelay: ${showCallDelay}")
            Logger.d("Feature:","sta: runtime: adUnitsToShow: ${adUnitsToShow}")
            Logger.d("Feature:","sta: runtime: minAdAvailableBeforeDestroy: ${minAdAvailableBeforeDestroy}")

            return true
        } catch (e: Exception) {
            // Every parse exception is logged and reported as false. Properties set before the
            // exception stay changed.
            Logger.e("Feature:","sta: loadRuntime",e)
            return false
        }
    }

    override fun toString(): String {
        // Lists print with brackets and booleans as true or false, and the cooldowns are flattened
        // into separate colon fields. The output therefore does not match the layout that
        // loadRuntimes reads.
        return "${eligibleDiff}:${minPuzzle}:${transitionFreqThreshold}:${screenTransitionAdsCooldown}:${appOpenAdsCooldown}:${audioAdsCooldown}:${itAdsCooldown}:${rvAdsCooldown}:${midPuzzleAdsCooldown}:${puzzleGap}:${maxScreenTransitionAds}:${popUpConsiderationVals}:${puzzleTransitionSwitch}:${otherScreensTransitionSwitch}:${eligibleScreensData}:${itCompareEligibleDiff}:${itCompareMultiplier1}:${itCompareMultiplier2}:${reloadAdUnits}:${reloadAdUnitCount}:${appOpenReloadCpmThreshold}:${rewardFlow}:${rewardValue}:${splashScreenSwitch}:${showCallDelay}:${adUnitsToShow}:${minAdAvailableBeforeDestroy}"
    }
}
