/*
 * Stores a puzzle clear in the model, then records the puzzle number.
 */
package `in`.mellavo.admon.features.historicClient

import `in`.mellavo.admon.AdmonMediation

internal suspend fun HistoricClient.onPuzzleClear(
    clearTime: String,
    puzzleType: String,
    puzzleNum: Int,
) {
    try {
        val data =
            PuzzleClearData(
                category = puzzleType,
                clearTimeNum = clearTime.toLong(),
                isPuzzleStartApp = false,
            )
        historicClientModel!!.upsertPuzzleClearData(data)
        historicClientModel!!.setPuzzleNumber(puzzleNum)
    } catch (e: Exception) {
        AdmonMediation.instance.admonConfig.logException(e)
    }
}
