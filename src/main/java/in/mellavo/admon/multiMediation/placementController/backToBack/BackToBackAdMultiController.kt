/*
 * Runs a two-ad sequence for one game placement. showAnyAdAvailable picks the two best eligible ad
 * units and requests the first through MultiMediationDecisionMaker. After that, the ad callbacks
 * drive the rest: when the first ad is hidden, the second is requested on backToBackPlacement.
 * When the second ad is hidden, or a request or display fails, the counter and black-screen UI are
 * hidden, the shown count is updated and placementController is told the sequence ended. Volatile
 * flags and the stored second unit and fallback list carry state from one callback to the next.
 */
package `in`.mellavo.admon.multiMediation.placementController.backToBack

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.feature.backToBackAds.BackToBackAds
import `in`.mellavo.admon.multiMediation.MultiMediationDecisionMaker
import `in`.mellavo.admon.multiMediation.placementController.backToBackController.BackToBackAdMultiInterface
import `in`.mellavo.admon.placements.PlacementController
import `in`.mellavo.admon.util.ExecutorUtil
import `in`.mellavo.admon.util.Logger

class BackToBackAdMultiController(
    private val placementController: BackToBackAdMultiInterface,
    private val actualGamePlacement: Int,
    private val backToBackPlacement: Int
) {


    /**
     * Set true whenever either ad displays and cleared once the sequence ends or a display fails.
     */
    @Volatile
    private var isAdPlaying = false

    /**
     * True only between an accepted first-ad request and that ad being hidden or failing; every
     * callback branches on it to tell the first ad from the second, and it is mirrored into
     * applicationData.
     */
    @Volatile
    private var isFirstAdPlaying = false

    @Volatile
    private var adUnitToShow = ""

    @Volatile
    private var secondAdUnitToShow = ""

    /**
     * All eligible units except the first; passed as the alternatives list to both checkAndShowAd
     * calls and reset to empty when a sequence ends.
     */
    @Volatile
    private var adUnitsNotShown = listOf<String>()


    // For regular back-to-back ads
    internal val backToBackAds: BackToBackAds = BackToBackAds(actualGamePlacement, backToBackPlacement)
    /**
     * Initialized in init with the back-to-back runtime and then passed to
     * getSortedEligibleAdUnits to rank the units.
     */
    val backToBackPlacementController = PlacementController()

    /**
     * Setup is handed to ExecutorUtil.launchDefault rather than run inline in the constructor.
     */
    init {
        ExecutorUtil.launchDefault({
            backToBackAds.initialize()
            backToBackPlacementController.initialize(
                backToBackPlacement,
                backToBackAds.backToBackRuntime
            )
            Logger.d(
                "Feature:",
                "BackToBack: BackToBackMultiController: initialized for gamePlacement $actualGamePlacement"
            )
        })
    }

    /**
     * Hides the counter and bumps the shown count, then fires reward, hidden and sequence-complete
     * on placementController in that order, so the reward is granted before the hide is reported.
     */
    private fun notifySequenceComplete(adUnitName: String) {
        AdmonMediation.instance.featureController.featurePlatform.hideAdCounterForBackToBack()
        backToBackAds.updateBackToBackAdsShownCount()

        Logger.d(
            "Feature:",
            "BackToBack: BackToBackMultiController: notifySequenceComplete: Updated back-to-back count after sequence completion"
        )
        placementController.onUserRewardedLogic(adUnitName)
        placementController.onAdHidden(adUnitName)
        placementController.onBackToBackSequenceComplete(adUnitName)
    }

    /**
     * If the first ad fails, the failure is forwarded to placementController and no second ad
     * follows, because secondAdUnitToShow is cleared. If the first-ad flag is already false, the
     * failure is treated as the end of the sequence and goes through notifySequenceComplete,
     * reward included.
     */
    fun onAdDisplayFailed(adUnitName: String, error: String) {
        Logger.d("Feature:", "BackToBack: BackToBackMultiController: onAdDisplayFailed: Ad failed")
        secondAdUnitToShow = ""
        adUnitsNotShown = listOf<String>()
        AdmonMediation.instance.featureController.featurePlatform.hideAdLoadingBlackScreen()
        AdmonMediation.instance.featureController.featurePlatform.hideAdCounterForBackToBack()

        if (!isFirstAdPlaying) {
            notifySequenceComplete(adUnitName)
        } else {
            placementController.onAdDisplayFailed(adUnitName, error)
        }

        isFirstAdPlaying = false
        AdmonMediation.instance.applicationData.setIsBackToBackFirstAdPlaying(isFirstAdPlaying)
        isAdPlaying = false
    }

    /**
     * The first ad shows counter 1 and the loading black screen; that screen stays up until the
     * second ad displays or the sequence is cleaned up.
     */
    fun onAdDisplayed(adUnitName: String) {
        Logger.d("Feature:", "BackToBack: BackToBackMultiController: onAdDisplayed: Ad displayed")
        isAdPlaying = true

        if (isFirstAdPlaying) {
            Logger.d(
                "Feature:",
                "BackToBack: BackToBackMultiController: onAdDisplayed: First ad playing, showing counter 1"
            )
            AdmonMediation.instance.featureController.featurePlatform.showAdCounterForBackToBack(1)
            AdmonMediation.instance.featureController.featurePlatform.showAdLoadingBlackScreen()
            placementController.onAdDisplayed(adUnitName)
        } else {
            Logger.d(
                "Feature:",
                "BackToBack: BackToBackMultiController: onAdDisplayed: Second ad playing, showing counter 2 and hiding loading screen"
            )
            AdmonMediation.instance.featureController.featurePlatform.showAdCounterForBackToBack(2)
            AdmonMediation.instance.featureController.featurePlatform.hideAdLoadingBlackScreen()
        }
        // Update back-to-back availability when any ad is shown
        backToBackAds.sendBackToBackAvailability()
    }

    /**
     * Tracking is sent with adUnitToShow for position 1 and secondAdUnitToShow for position 2.
     */
    fun onAdHidden(adUnitName: String) {

        Logger.d("Feature:", "BackToBack: BackToBackMultiController: onAdHidden: Ad hidden")
        if (isFirstAdPlaying) {
            // First ad finished, request second ad immediately
            backToBackAds.sendBackToBackAdShownTracking(adUnitToShow, 1)
            // Cleared before the second request so that the second ad's display and hide callbacks
            // take the second-ad branches.
            isFirstAdPlaying = false
            AdmonMediation.instance.applicationData.setIsBackToBackFirstAdPlaying(isFirstAdPlaying)
            Logger.d(
                "Feature:",
                "BackToBack: BackToBackMultiController: onAdHidden: First ad finished, requesting second ad"
            )

            // Request second ad immediately
            val firstAdIsRequested = MultiMediationDecisionMaker.instance.checkAndShowAd(
                secondAdUnitToShow,
                backToBackPlacement,
                adUnitsNotShown
            )
            // The logged value is the result of the second-ad request.
            Logger.d(
                "Feature:",
                "BackToBack: BackToBackMultiController: onAdHidden: Second ad request result: $firstAdIsRequested"
            )

            // If second ad failed to show, clean up
            if (!firstAdIsRequested) {
                Logger.d(
                    "Feature:",
                    "BackToBack: BackToBackMultiController: onAdHidden: Second ad failed to show, cleaning up"
                )
                // No second ad will display to hide the black screen, so it is hidden here before
                // the sequence is closed.
                AdmonMediation.instance.featureController.featurePlatform.hideAdLoadingBlackScreen()
                notifySequenceComplete(secondAdUnitToShow)
                secondAdUnitToShow = ""
                adUnitsNotShown = listOf<String>()
                isAdPlaying = false
            }
        } else {
            backToBackAds.sendBackToBackAdShownTracking(secondAdUnitToShow, 2)

            // Second ad finished, back-to-back sequence complete
            Logger.d(
                "Feature:",
                "BackToBack: BackToBackMultiController: onAdHidden: Second ad finished, back-to-back sequence complete"
            )
            // Called before secondAdUnitToShow is cleared, because the callbacks need the unit
            // name.
            notifySequenceComplete(secondAdUnitToShow)
            secondAdUnitToShow = ""
            adUnitsNotShown = listOf<String>()
            isAdPlaying = false


        }
    }


    /**
     * Returns true only when the first ad request was accepted; on false, no flags or tracking are
     * set for this attempt.
     */
    fun showAnyAdAvailable(): Boolean {
        if (!backToBackAds.canShowBackToBackAds(actualGamePlacement)) {
            Logger.d(
                "Feature:",
                "BackToBack: BackToBackMultiController: showAnyAdAvailable: cannot show ad for gamePlacement: $actualGamePlacement"
            )
            return false
        }

        Logger.d(
            "Feature:",
            "BackToBack: BackToBackMultiController: showAnyAdAvailable: Starting for gamePlacement: $actualGamePlacement"
        )

        val availableAdUnits =
            backToBackAds.getSortedEligibleAdUnits(backToBackPlacementController)

        Logger.d(
            "Feature:",
            "BackToBack: BackToBackMultiController: showAnyAdAvailable: Got ${availableAdUnits.size} ad units"
        )

        // A back-to-back pair needs two distinct units; for example, a single eligible unit ["a"]
        // returns false without requesting anything.
        if (availableAdUnits.size < 2) {
            Logger.d(
                "Feature:",
                "BackToBack: BackToBackMultiController: showAnyAdAvailable: Not enough ad units, returning false"
            )
            return false
        }


        //the first 2 ad units are available to show
        adUnitToShow = availableAdUnits[0]
        secondAdUnitToShow = availableAdUnits[1]

        Logger.d(
            "Feature:",
            "BackToBack: BackToBackMultiController: showAnyAdAvailable: adUnitToShow=$adUnitToShow, secondAdUnitToShow=$secondAdUnitToShow, shouldForceCloseSecondAd=${AdmonMediation.instance.applicationData.shouldForceCloseBackToBackAd}"
        )

        // With eligible units ["a","b","c"], adUnitToShow is "a", secondAdUnitToShow is "b" and
        // adUnitsNotShown is ["b","c"], so the planned second unit also heads the fallback list.
        adUnitsNotShown = availableAdUnits.drop(1).toList()

        // Request first ad
        val isShowingAd = MultiMediationDecisionMaker.instance.checkAndShowAd(
            adUnitToShow,
            backToBackPlacement,
            adUnitsNotShown
        )
        Logger.d(
            "Feature:",
            "BackToBack: BackToBackMultiController: showAnyAdAvailable: First ad request result: $isShowingAd"
        )

        // Only set isFirstAdPlaying to true if ad actually started loading/showing
        if (isShowingAd) {
            // View tracking is sent only after the first request is accepted, naming both planned
            // units.
            backToBackAds.sendViewTracking(adUnitToShow,secondAdUnitToShow)

            isFirstAdPlaying = true
            AdmonMediation.instance.applicationData.setIsBackToBackFirstAdPlaying(isFirstAdPlaying)
            Logger.d(
                "Feature:",
                "BackToBack: BackToBackMultiController: showAnyAdAvailable: Set isFirstAdPlaying to true"
            )
        }
        Logger.d(
            "Feature:",
            "BackToBack: BackToBackMultiController: showAnyAdAvailable: Returning: $isShowingAd"
        )
        return isShowingAd
    }


}
