/*
 * Suspends for thirty seconds, then has the decision maker check and initialize ad type
 * controllers.
 */
package `in`.mellavo.admon.multiMediation

import kotlinx.coroutines.delay

class InitializeEligibleMediationDelay(
    private val maker: MultiMediationDecisionMaker
) {
    suspend fun run() {
        delay(30_000)
        maker.checkAndInitAdTypeControllers()
    }
}
