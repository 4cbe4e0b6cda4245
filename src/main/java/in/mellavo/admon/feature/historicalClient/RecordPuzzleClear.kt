/*
 * Converts a clear time to Long and wraps it in PuzzleClearData, using the puzzle type as the
 * event name and marking it as not a first clear, then upserts it through the historic client
 * model.
 */
package `in`.mellavo.admon.feature.historicalClient

/**
 * Records the latest clear time for a puzzle event.
 */
suspend fun HistoricalClient.recordPuzzleClear(
    clearTime: Int,
    puzzleType: String,
) {
    val event = PuzzleClearData(
        eventName = puzzleType,
        puzzleClearTime = clearTime.toLong(),
        isFirstClear = false,
    )
    historicClientModel!!.upsertPuzzleClearData(event)
}
