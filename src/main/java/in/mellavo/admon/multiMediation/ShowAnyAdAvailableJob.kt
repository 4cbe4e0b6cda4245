/*
 * Runs one show request for a game placement. It counts the request, tracks a view request for
 * non-banner placements, and asks the controller for that placement to show whatever ad is ready.
 * The outcome is reported through the shared deferred: the result itself, or false when an
 * Exception is thrown. A caller awaiting the deferred, for example through
 * ShowAnyAdAvailableWithTimeout, therefore gets true or false.
 */
package `in`.mellavo.admon.multiMediation

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import kotlinx.coroutines.CompletableDeferred

class ShowAnyAdAvailableJob(
    private val gamePlacement : Int,
    private val maker: MultiMediationDecisionMaker,
    private val future : CompletableDeferred<Boolean>
) {
    suspend fun run(){
        try {
            // The request count is raised for every placement, including banner and unknown ones,
            // before any show attempt.
            AdmonMediation.getInstance().featureController.historicalClient.incGameRequestCountForPlacement(gamePlacement)
            // Placement 2 is the banner placement
            if (gamePlacement != 2) {
                AdmonMediation.getInstance()
                    .featureController.unifiedTracking.gameViewRequest(gamePlacement)
            }
            // Each placement maps to its own controller; for example, placement 5 goes to the
            // mid-puzzle controller. A placement without a branch, such as 4, yields false without
            // showing anything.
            val adIsPlaying = when (gamePlacement) {
                1 -> {
                    maker.getInterstitialHandler().showAnyAdAvailable()
                }

                3 -> {
                    maker.getRewardedHandler().showAnyAdAvailable()
                }

                2 ->{
                    maker.getBannerController().showAnyAdAvailable(true)
                }
                
                5 ->{
                    maker.getMidPuzzleController().showAnyAdAvailable()
                }
                
                10 ->{
                    maker.getAdsOnInactivityController().showAnyAdAvailable()
                }
                7 ->{
                    maker.getScreenTransitionController().showAnyAdAvailable()
                }
                else -> {
                    false
                }
            }
            // Mark the app as paused for an ad when a non-banner ad is being shown
            if (adIsPlaying && gamePlacement != 2) {
                // The pause status is recorded under the placement's name as given by
                // MediationUtil.
                AdmonMediation.getInstance().applicationData.setAdAppPauseStatus(
                    true, MediationUtil.getNameForGamePlacement(
                        gamePlacement
                    )
                )
            }
            future.complete(adIsPlaying)
        }
        catch (e : Exception){
            Logger.e("MultiMediation:", "Exception in showAnyAdAvailable", e)
            // Completing with false on failure gives an awaiting caller an answer instead of
            // leaving it waiting until a timeout.
            future.complete(false)
        }
    }
}
