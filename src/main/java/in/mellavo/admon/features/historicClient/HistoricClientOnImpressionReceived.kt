/*
 * Builds one impression record and counts it per placement for the session. adType 2 and 6 are
 * handed to the model and stop there. Every other type replaces the kept full-screen impression
 * and saves it as JSON, and later clicks from onAdClick increment that same record.
 */
package `in`.mellavo.admon.features.historicClient

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.util.MediationUtil
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

internal suspend fun HistoricClient.onImpressionReceived(
    adType: Int,
    gamePlacement: Int,
    mediationSource: Int,
    revenue: Double,
    adUnitName: String,
    multiplierValue: Double,
) {
    try {
        val data =
            ImpressionData(
                adType.toLong(),
                gamePlacement.toLong(),
                mediationSource.toLong(),
                revenue,
                MediationUtil.getLocalTimestampMs(),
                0,
                adUnitName,
                multiplierValue,
            )
        // Counted before the adType branch, so every type is counted; a placement seen for the
        // first time goes from absent to 1.
        placementImpsCurrSession[gamePlacement] = (placementImpsCurrSession[gamePlacement] ?: 0) + 1
        if (adType == 2) {
            historicClientModel!!.updateForAdImpression(data)
            return
        } else if (adType == 6) {
            historicClientModel!!.updateImpressionLevelData(data)
            return
        }

        fullScreenImpressionData = data
        if (gamePlacement == 1) {
            // Only placement 1 triggers this extra model update, and only for full-screen types.
            historicClientModel!!.updateInterstitialSeenOnPuzzleClear()
        }
        settings!!.putString("FULL_SCREEN_IMPRESSION_DATA_STORE", Json.encodeToString(fullScreenImpressionData))
    } catch (e: Exception) {
        AdmonMediation.instance.admonConfig.logException(e)
    }
}
