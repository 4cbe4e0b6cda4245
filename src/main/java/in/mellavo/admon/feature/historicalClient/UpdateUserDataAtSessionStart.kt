/*
 * Refreshes user payment data and wallet history in the historic client model at session start.
 * Payment fields are written first, with the last purchase time shifted by the local time offset
 * and then converted to milliseconds. The wallet balance is always stored under today's local
 * midnight. On a first session it is also stored under the last recorded DAU midnight when that is
 * recent, and a sample of first sessions sends tracking.
 */
package `in`.mellavo.admon.feature.historicalClient

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.util.MediationUtil

import kotlin.random.Random

/**
 * Updates session-scoped user payment data and wallet snapshots.
 */
suspend fun HistoricalClient.updateUserDataAtSessionStart(
    lastPurchaseTime: Long,
    isPayer: Boolean,
    totalIapAmt: Double,
    isSubscription: Boolean,
    isNoAdsBuyer: Boolean,
    isFirstSession: Boolean,
    walletBalance: Int,
) {
    val convertedIapGMTTimeStamp =
        lastPurchaseTime + ((AdmonMediation.instance.utilPlatform.localTimeOffset) / 1000)

    historicClientModel!!.setUserData(
        isUserPayer = isPayer,
        iapAmount = totalIapAmt,
        lastIapTimeStamp = MediationUtil.convertToMilliSeconds(convertedIapGMTTimeStamp),
        subscriptionSubscriber = isSubscription,
        noAdsBuyer = isNoAdsBuyer,
        puzzleNumber = AdmonMediation.instance.admonConfig.puzzleNumber(),
    )

    if (isFirstSession) {
        val timeStampWalletData = historicClientModel!!.getLastDauMidNightTimeStamp()

        // Backfill wallet history only when the last known activity is within the last 28 days.
        if (timeStampWalletData != 0L &&
            timeStampWalletData >= MediationUtil.getDMinusNthDayMidnightTimestamp(28L)
        ) {
            historicClientModel!!.upsertUserWalletBalance(
                walletBalance.toLong(),
                timeStampWalletData,
            )
        }
    }

    historicClientModel!!.upsertUserWalletBalance(
        walletBalance.toLong(),
        MediationUtil.getLocalMidnightTimestamp(),
    )

    // Send tracking for a sampled share of first sessions.
    if (isFirstSession && Random.nextInt(100) <= 10) {
        sendHistoricClientTracking()
    }
}
