/*
 * Parses a colon-separated runtime string into per-user day thresholds and tile-number lists. Each
 * field is narrowed by payer status and then by a bucket built from the user's recent clears per
 * active day. loadRuntimes first computes clears per active day over a seven-day window from
 * historic data. getUserBucket then maps that average to a bucket index, and the index picks one
 * tile list from each of the last three fields. All public fields are written only by loadRuntimes
 * and read by the controller. When it returns false partway through, values assigned before the
 * failure remain.
 */
package `in`.mellavo.admon.features.wordMasterWithAds

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

class WordMasterWithAdsModel {
    /**
     * A value of -1 means unset, and the controller treats it as the trigger being off.
     */
    var gateLogicMinDiff = -1
        private set

    var doubleLogicMinDiff = -1
        private set

    var autoTriggerLogicMinDiff = -1
        private set

    /**
     * Each read returns a new ascending list; the stored lists keep the order given in the
     * runtime.
     */
    val gateTileNumbers get() = gateNumbers.sorted()
    val doubleTileNumbers get() = doubleNumbers.sorted()
    val autoTriggerTileNumbers get() = autoTriggerNumbers.sorted()

    private var gateNumbers = emptyList<Int>()
    private var doubleNumbers = emptyList<Int>()
    private var autoTriggerNumbers = emptyList<Int>()

    var clearsPerDauDays = 0.0
        private set

    var clearBucket = -1
        private set

    /**
     * Boundaries are "_"-separated numbers, and the result is the highest index whose boundary is
     * at or below clearsPerDay. For example, "0_2.5_5" with 3.1 fails at 5, matches at 2.5, and
     * returns 1. A value below every boundary gives -1.
     */
    private fun getUserBucket(runtimeBucket: String, clearsPerDay: Double): Int {
        if (MediationUtil.isStringValid(runtimeBucket) === false) {
            return -1
        }
        // The string "-1" marks bucketing as unconfigured for this payer slice, which makes
        // loadRuntimes return false.
        if (runtimeBucket == "-1") {
            return -1
        }
        try {
            val arr = runtimeBucket.split("_").map { it.toDouble() }
            for (i in arr.size - 1 downTo 0) {
                if (clearsPerDay >= arr[i]) {
                    return i
                }
            }
        } catch (e: Exception) {
            Logger.d("mediation log: wordMaster: exception while calculating bucket ${runtimeBucket} ${e}")
            AdmonMediation.instance.admonConfig.logException(e)
            return -1
        }
        return -1
    }

    /**
     * Fields 0 to 2 are "_" lists of minimum days indexed by payer key, and field 3 holds
     * "^"-separated boundary lists. Fields 4 to 6 split first by "^" for payer, then by "@" for
     * bucket, then by "_" into tile numbers. For example, "1_2@3_4^5@6" for a non-payer in bucket
     * 1 yields [6]. Fields after the seventh are ignored.
     */
    suspend fun loadRuntimes(runtime: String): Boolean {
        if (MediationUtil.isStringValid(runtime) === false) {
            return false
        }

        try {
            val split = runtime.split(":")
            if (split.size < 7) {
                Logger.d("mediation log: wordMaster: runtime length less ${split.size}")
                return false
            }

            // Both windows run from seven days back to one day back. Puzzle clears use local-time
            // midnights, and active days use UTC midnights.
            val lastDayMidnightTimestampUtc =
                MediationUtil.getDMinusNthDayMidnightTimestampUtcMs(1)
            val lastDayMinus6MidnightTimestampUtc =
                MediationUtil.getDMinusNthDayMidnightTimestampUtcMs(7)
            val lastDayMidnightTimestampLocal =
                MediationUtil.getDMinusNthDayMidnightTimestampLocalMs(1)
            val lastDayMinus6MidnightTimestampLocal =
                MediationUtil.getDMinusNthDayMidnightTimestampLocalMs(7)

            // A payer reads slot 0, and any status other than true reads slot 1.
            val payerKey =
                when (AdmonMediation.instance.featureController.historicClient.userPayerStatus) {
                    true -> 0
                    else -> 1
                }
            val totalCalendarDay =
                AdmonMediation.instance.featureController.historicClient.calenderDayForUser
            val pzClearInfo =
                AdmonMediation.instance.featureController.historicClient.getPuzzleClearDetailsLastNDays(lastDayMinus6MidnightTimestampLocal,
                    lastDayMidnightTimestampLocal,
                    "main")
            // Only the first element of the returned pair is used.
            val totalPuzzleClears = pzClearInfo.first
            val dauDaysInLast7Days =
                AdmonMediation.instance.featureController.historicClient.getDauDaysLastNDays(
                    lastDayMinus6MidnightTimestampUtc, lastDayMidnightTimestampUtc)
            // Zero active days gives 0.0 instead of dividing by zero; 21 clears over 6 days gives
            // 3.5.
            val clearsPerDauDays =
                if (dauDaysInLast7Days == 0) 0.0 else totalPuzzleClears.toDouble() / dauDaysInLast7Days
            // This is stored before any field parsing, so it keeps its value even if a later step
            // fails.
            this.clearsPerDauDays = clearsPerDauDays
            Logger.d("mediation log: wordMaster: calendarDay: $totalCalendarDay")
            Logger.d("mediation log: wordMaster: totalPuzzleClears: $totalPuzzleClears")
            Logger.d("mediation log: wordMaster: dauDaysInLast7Days: $dauDaysInLast7Days")
            Logger.d("mediation log: wordMaster: clearsPerDauDays: $clearsPerDauDays")

            // A missing slot or a non-integer value throws, which the catch below turns into
            // false.
            gateLogicMinDiff = split[0].split("_")[payerKey].toInt()
            doubleLogicMinDiff = split[1].split("_")[payerKey].toInt()
            autoTriggerLogicMinDiff = split[2].split("_")[payerKey].toInt()
            val bucketBoundaries = split[3].split("^")[payerKey]
            clearBucket = getUserBucket(bucketBoundaries, clearsPerDauDays)
            // A negative bucket cannot index the "@" lists, so parsing stops here.
            if (clearBucket < 0) {
                Logger.d("mediation log: wordMaster: clear bucket not calculated correctly $clearBucket")
                return false
            }

            gateNumbers =
                split[4].split("^")[payerKey].split("@")[clearBucket].split("_").map { it.toInt() }
            doubleNumbers =
                split[5].split("^")[payerKey].split("@")[clearBucket].split("_").map { it.toInt() }
            autoTriggerNumbers =
                split[6].split("^")[payerKey].split("@")[clearBucket].split("_").map { it.toInt() }

            Logger.d("mediation log: wordMaster: clearBucket: $clearBucket")
            Logger.d("mediation log: wordMaster: gateLogicMinDiff $gateLogicMinDiff")
            Logger.d("mediation log: wordMaster: doubleLogicMinDiff $doubleLogicMinDiff")
            Logger.d("mediation log: wordMaster: autoTriggerLogicMinDiff $autoTriggerLogicMinDiff")
            Logger.d("mediation log: wordMaster: gateTileNumbers $gateNumbers")
            Logger.d("mediation log: wordMaster: doubleTileNumbers $doubleNumbers")
            Logger.d("mediation log: wordMaster: autoTriggerTileNumbers $autoTriggerNumbers")
            return true
        } catch (e: Exception) {
            Logger.d("mediation log: wordMaster: exception in parsing runtimes ${e}")
            AdmonMediation.instance.admonConfig.logException(e)
            return false
        }
    }
}
