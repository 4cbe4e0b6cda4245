/*
 * Parses a runtime string, split by colons and underscores, into parallel lists with one entry per
 * pack, and checks them. loadRuntimes fills the five lists. checkAndSortRuntimes then requires the
 * first four lists to have equal length and no -1 entries, and reorders them together by position.
 * Any failure returns false to the caller.
 */
package `in`.mellavo.admon.features.noAdsPricing

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

class NoAdsPricingModel {

    /**
     * Other classes can read these lists but only this class sets them, and index i across the
     * first four lists describes one pack.
     */
    var noAdsPackPos: List<Int> = emptyList()
        private set
    var noAdsPackDuration: List<Int> = emptyList()
        private set
    var noAdsPackCoins: List<Int> = emptyList()
        private set
    var noAdsPackPrice: List<Double> = emptyList()
        private set
    var noAdsPopupSwitch: List<Int> = emptyList()
        private set

    /**
     * Zips the four pack lists into NoAdsPackData so that sorting by pos moves each pack's
     * duration, coins and price with it. noAdsPopupSwitch is neither length-checked nor reordered.
     */
    private fun checkAndSortRuntimes(): Boolean {

        if (
            noAdsPackPos.size != noAdsPackDuration.size
            || noAdsPackPos.size != noAdsPackCoins.size
            || noAdsPackPos.size != noAdsPackPrice.size
        ) return false

        // A single -1 value in any of the four pack lists makes the whole set invalid.
        if (noAdsPackPos.any { it == -1 } || noAdsPackDuration.any { it == -1 }
            || noAdsPackCoins.any { it == -1 } || noAdsPackPrice.any { it == -1.0 }
        ) return false

        try {
            val noAdsPackData = mutableListOf<NoAdsPackData>()
            for (i in noAdsPackPos.indices) {
                noAdsPackData.add(
                    NoAdsPackData(
                        noAdsPackPos[i],
                        noAdsPackDuration[i],
                        noAdsPackCoins[i],
                        noAdsPackPrice[i]
                    )
                )
            }

            // For pos 2_1, duration 30_7, coins 100_50 and price 1.99_0.99, this yields pos [1,2],
            // duration [7,30], coins [50,100] and price [0.99,1.99].
            val sortedNoAdsPackData = noAdsPackData.sortedBy { it.pos }
            noAdsPackPos = sortedNoAdsPackData.map { it.pos }
            noAdsPackDuration = sortedNoAdsPackData.map { it.duration }
            noAdsPackCoins = sortedNoAdsPackData.map { it.coins }
            noAdsPackPrice = sortedNoAdsPackData.map { it.price }

            return true

        } catch (e: Exception) {
            Logger.d("mediation log: noAdsPricing: exception while parsing runtimes ${e}")
            AdmonMediation.instance.admonConfig.logException(e)
            return false
        }
    }

    fun loadRuntimes(runtimeString: String): Boolean {

        if (!MediationUtil.isStringValid(runtimeString))
            return false

        try {

            // Needs at least five colon-separated segments, and any segments after the fifth are
            // ignored.
            val runtimeList = runtimeString.split(":")
            if (runtimeList.size < 5) {
                Logger.d("mediation log: noAdsPricing: runtime length less ${runtimeList.size}")
                return false
            }

            // Each segment splits on underscores. An empty or non-numeric token throws
            // NumberFormatException, which the catch below turns into a false result.
            noAdsPackPos = runtimeList[0].split("_").map { it.toInt() }
            noAdsPackDuration = runtimeList[1].split("_").map { it.toInt() }
            noAdsPackCoins = runtimeList[2].split("_").map { it.toInt() }
            noAdsPackPrice = runtimeList[3].split("_").map { it.toDouble() }
            noAdsPopupSwitch = runtimeList[4].split("_").map { it.toInt() }

            Logger.d("mediation log: noAdsPricing: noAdsPackPos: ${noAdsPackPos}")
            Logger.d("mediation log: noAdsPricing: noAdsPackDuration ${noAdsPackDuration}")
            Logger.d("mediation log: noAdsPricing: noAdsPackCoins ${noAdsPackCoins}")
            Logger.d("mediation log: noAdsPricing: noAdsPackPrice ${noAdsPackPrice}")
            Logger.d("mediation log: noAdsPricing: noAdsPopupSwitch ${noAdsPopupSwitch}")

            return checkAndSortRuntimes()

        } catch (e: Exception) {
            Logger.d("mediation log: noAdsPricing: exception in parsing runtimes ${e}")
            AdmonMediation.instance.admonConfig.logException(e)
            return false
        }
    }

    /**
     * Groups one pack's values so the parallel lists can be sorted as a unit.
     */
    data class NoAdsPackData(
        val pos: Int,
        val duration: Int,
        val coins: Int,
        val price: Double
    )

}
