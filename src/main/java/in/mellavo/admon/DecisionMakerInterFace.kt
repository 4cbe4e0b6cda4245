/*
 * Defines what a mediation decision maker must provide: ad sources report load, display, click,
 * hide, revenue and reward events through the on* callbacks, keyed by an int and an ad unit name,
 * and look up AdUnit objects by name or id. AdmobAds fills the adType slot with its source id 5.
 * The two default methods work only from getSortedCpmArray, whose entries they parse as
 * "name:value" strings. So an implementer gets ranking and counting by supplying that array.
 */
package `in`.mellavo.admon

import `in`.mellavo.admon.model.adTypeModel.AudioAdRewardedModel
import `in`.mellavo.admon.model.adTypeModel.AudioAdSkippableModel
import `in`.mellavo.admon.model.adUnitModel.AdUnit

interface DecisionMakerInterFace {

    fun checkAndInitAppOpenAds()
    fun onUserRewarded(adUnitName: String)

    fun onAdDisplayed(adType: Int, adUnitName: String, mRevenue: Double)

    fun onAdHidden(adType: Int, adUnitName: String)

    fun onAdClicked(adType: Int, adUnitName: String)

    fun onAdLoadFailed(adType: Int, adUnitName: String, errorReason: String)

    fun onAdLoaded(adType: Int, adUnitName: String, cpm: Double)

    fun onAdDisplayFailed(adType: Int, adUnitName: String?, errorReason: String)

    fun onRevenuePaid(
            adType: Int,
            adUnitName: String,
            revenue: Double,
            isPrecise: Boolean,
            sRevenue: String,
            precision: String,
            currencyCode: String,
            creativeId: String
    )


    fun getCpmComparisonMultiplier(adUnit: AdUnit): Double

    fun getAdUnitForAdUnitName(adUnitName: String): AdUnit?

    fun getAdUnitForAdUnitId(adUnitId: String): AdUnit?

    fun getAdUnitRankForPlacement(placement: Int, adUnitName: String): String {

        // Returns the 1-based position of adUnitName in getSortedCpmArray(placement, true), or ""
        // when the unit is unknown, the array is null or empty, the unit is absent, or its value
        // is not positive. Any exception is logged and also yields "".
        try {

            val adUnit = getAdUnitForAdUnitName(adUnitName)

            if (adUnit == null) {
                return ""
            }

            // The includeAll flag is true, so the rank counts positions among every entry the
            // implementation returns for this placement.
            val rankArray = getSortedCpmArray(placement, true)

            if (rankArray.isNullOrEmpty()) {
                return ""
            }

            // repeat is inline, so the return statements inside the lambda exit
            // getAdUnitRankForPlacement itself, not just the current iteration.
            repeat(rankArray.size) { index ->

                val rankArrayParts = rankArray[index].split(":")

                // Entries without exactly one colon are skipped. Example: ["A:0.5","B:0.2","C:0"]
                // gives "2" for B and "" for C. A non-numeric value throws here and ends in the
                // catch.
                if (rankArrayParts.size == 2 && rankArrayParts[0] == adUnit.getName()) {
                    return if (rankArrayParts[1].toDouble() > 0) {
                        (index + 1).toString()
                    } else {
                        ""
                    }
                }

            }

        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }

        return ""
    }

    /**
     * Counts the entries of getSortedCpmArray(placement, true) whose value after the colon is
     * above zero. For ["A:0.5","B:0.2","C:0"] that is 2. A single unparseable value throws, so the
     * whole result becomes 0 instead of a partial count.
     */
    fun getTotalLoadedAdUnits(placement: Int): Int {

        try {

            val rankArray = getSortedCpmArray(placement, true)

            if (rankArray.isNullOrEmpty()) {
                return 0
            }

            var loadedAdUnitCount = 0

            rankArray.forEach { it ->

                val rankArrayParts = it.split(":")

                if (rankArrayParts.size == 2 && rankArrayParts[1].toDouble() > 0) {
                    loadedAdUnitCount++
                }
            }

            return loadedAdUnitCount

        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }

        return 0
    }

    fun getSortedCpmArray(launchId: Int, includeAll: Boolean): Array<String>?

    fun getEligibleAdUnitNamesForPlacement(launchId: Int): String

    fun getIsAdUnitLoadedOnNetwork(adUnitName: String): Boolean

    fun getMaxLoadedRevenueForGamePlacement(adType: Int): Double

    fun updateNameToAdUnitMap(adType: Int, adUnitName: String, adUnit: AdUnit?)

    fun initMediation(source: Int): Boolean

    fun onMediationSdkInitialized(source: Int)

    fun getInitStatusOfSource(source: Int): Boolean

    fun sendRequestForAdUnit(adUnitName: String, requestReason: String): Boolean

    fun showAnyAdUnitAvailable(adUnitNames: Array<String>, adType: Int): Boolean

    fun postBidInitComplete()

    fun sendDataBeforeAdLoad()

    fun updateAdInfo(
            adUnitName: String?,
            networkName: String?,
            networkPlacement: String?,
            creativeId: String?,
            waterfallName: String?,
            adId: String?
    )

    fun getAdUnitsForAdType(adUnitName: Int): String

    val timeFromLastBannerViewRequest: Long

    val timeFromLastBannerHide: Long
    val lastBannerLoadTime: Long

    fun forceCloseAudioAd()

    val audioAdRewardedModel: AudioAdRewardedModel

    val audioAdSkippableModel: AudioAdSkippableModel

    val isAnyFullScreenAdPlaying: Boolean

    val bannerHiddenCount: Int

    val userPhaseLimitedAdTypes: Int
    val isCachingMultipleItEnabledForUser: Boolean

}
