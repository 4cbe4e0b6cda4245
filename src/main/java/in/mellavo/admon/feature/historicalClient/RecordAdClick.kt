/*
 * Counts an ad click in one of two stores depending on the ad type. For type 2, the historic
 * client model receives an aggregate update with one click and zero cost and impressions, keyed to
 * the midnight timestamp. Any other type increments the clicks on the in-memory full-screen
 * impression and saves it as JSON under a fixed settings key.
 */
package `in`.mellavo.admon.feature.historicalClient

import `in`.mellavo.admon.util.MediationUtil

import kotlinx.serialization.json.Json

/**
 * Records an ad click: ad type 2 updates the aggregated impression values,
 * any other type bumps the clicks of the stored full-screen impression.
 */
suspend fun HistoricalClient.recordAdClick(
    adType: Int,
    gamePlacement: Int,
    mediationSource: Int,
    adUnitName: String,
) {
    if (adType == 2) {
        val impressionData = ImpressionData(
            adType = adType,
            gamePlacement = gamePlacement,
            mediationSource = mediationSource,
            costPerImpressions = 0.000000,
            lastImpressionTime = MediationUtil.getMidnightTimestamp(),
            impressions = 0L,
            adUnitName = adUnitName,
        )

        historicClientModel!!.updateAggregatedValuesForImpression(
            impressionData = impressionData,
            diffCostPerImpressions = 0.000000,
            diffImpressions = 0L,
            diffClicks = 1L,
        )
    } else {
        // If no full-screen impression is held, this click is not recorded anywhere.
        fullScreenImpressionData?.let { data ->
            data.clicks = data.clicks + 1L
            settings!!.putString(
                "FULL_SCREEN_IMPRESSION_DATA_STORE",
                Json.encodeToString(
                    ImpressionData.serializer(),
                    data,
                ),
            )
        }
    }
}
