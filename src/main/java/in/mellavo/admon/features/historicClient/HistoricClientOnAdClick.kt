/*
 * Records a click on an ad. Clicks with adType 2 go into today's aggregated values in the model.
 * Any other click is added to the last full-screen impression that onImpressionReceived kept and
 * is saved again, so that call must come first. Failures are logged and never thrown.
 */
package `in`.mellavo.admon.features.historicClient

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.util.MediationUtil
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

internal suspend fun HistoricClient.onAdClick(
    adType: Int,
    gamePlacement: Int,
    mediationSource: Int,
    adUnitName: String,
) {
    try {
        if (adType == 2) {
            val data = ImpressionData(
                adType.toLong(),
                gamePlacement.toLong(),
                mediationSource.toLong(),
                0.0,
                MediationUtil.getTodayMidNightTimeStampLocalMs(),
                0,
                adUnitName,
            )
            // Only the click count changes here: revenue and impressions are passed as zero, keyed
            // to today's local midnight.
            historicClientModel!!.updateAggregatedValuesForImpression(data, 0.0, n_impressions = 0, n_clicks = 1)
            return
        }

        // When no full-screen impression has been kept yet, the click is dropped.
        fullScreenImpressionData?.let { impData ->
            ++impData.clicks
            settings!!.putString("FULL_SCREEN_IMPRESSION_DATA_STORE", Json.encodeToString(impData))
        }
    } catch (e: Exception) {
        AdmonMediation.instance.admonConfig.logException(e)
    }
}
