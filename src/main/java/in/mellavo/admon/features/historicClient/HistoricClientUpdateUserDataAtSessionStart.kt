/*
 * Pushes purchase and payer details into the model at session start, then writes the wallet
 * balance for today's local midnight. On the first session it also copies the balance to the last
 * active day if that day is recent, and sometimes sends tracking.
 */
package `in`.mellavo.admon.features.historicClient

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.util.MediationUtil
import kotlin.random.Random

@Suppress("LongParameterList")
internal suspend fun HistoricClient.updateUserDataAtSessionStart(
    lastPurchaseTime: Long, // utc
    isPayer: Boolean,
    totalIapAmt: Double,
    isSubscription: Boolean,
    isNoAdsPackageBuyer: Boolean,
    puzzleNum: Int,
    isFirstSession: Boolean,
    walletBalance: Int,
) {
    try {
        val lastPurchaseTimeSeconds =
            if (lastPurchaseTime > 0) {
                MediationUtil.convertToMilliSeconds(MediationUtil.convertUtcToLocalSeconds(lastPurchaseTime))
            } else {
                -1
            }
        historicClientModel!!.setUserData(
            isPayer,
            totalIapAmt,
            lastPurchaseTimeSeconds,
            isSubscription,
            isNoAdsPackageBuyer,
            puzzleNum,
        )
        if (isFirstSession) {
            // store the current balance for the last active day too, if it lies within the past 28 days
            val lastDauLocalMidnightTimestamp = historicClientModel!!.getLastDauMidNightTimeStamp()
            // Zero means no last active day is known. Otherwise the day must be no earlier than
            // the local midnight 28 days back.
            if (lastDauLocalMidnightTimestamp != 0L && lastDauLocalMidnightTimestamp >= MediationUtil.getDMinusNthDayMidnightTimestampLocalMs(28)) {
                historicClientModel!!.upsertUserWalletBalance(walletBalance.toLong(), lastDauLocalMidnightTimestamp)
            }
        }

        historicClientModel!!.upsertUserWalletBalance(walletBalance.toLong(), MediationUtil.getTodayMidNightTimeStampLocalMs())
        if (isFirstSession) {
            // nextInt(100) yields 0 to 99 and the test passes for 0 to 10, so about 11 of 100
            // first sessions send tracking.
            if (Random.nextInt(100) <= 10) {
                sendHistoricClientTracking()
            }
        }
    } catch (e: Exception) {
        AdmonMediation.instance.admonConfig.logException(e)
    }
}
