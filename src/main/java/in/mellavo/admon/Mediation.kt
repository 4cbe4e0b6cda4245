/*
 * Routes every ad call from the game to one of two decision makers. The choice is made once per
 * instance: the multi-mediation maker when both the config flag and the eligibility check pass,
 * and the single-mediation maker otherwise. getIsMultiMediationEnabled is the gate every method
 * goes through. Its first call creates the chosen maker and leaves the other null, so each `!!`
 * below depends on that call having run earlier in the same method. The suspending initialize must
 * finish before the availability and show calls can succeed, and most public methods return false
 * until AdmonMediation reports it is initialized. The class also holds the consent flag, forwards
 * app lifecycle events, keeps time-since-last-close counters and wraps TrackingManager with fixed
 * event keys.
 */
package `in`.mellavo.admon

import `in`.mellavo.admon.adSources.postbid.PostBidAds
import `in`.mellavo.admon.automation.AutomationData
import `in`.mellavo.admon.data.MediationData
import `in`.mellavo.admon.feature.DataBaseHelper
import `in`.mellavo.admon.feature.customAdapter.CustomAdapterController
import `in`.mellavo.admon.mediation.MediationDecisionMaker
import `in`.mellavo.admon.mediation.SingleMediationDecisionMaker
import `in`.mellavo.admon.mediation.config.ConfigDownloadManager
import `in`.mellavo.admon.mediation.config.MediationConfig
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.multiMediation.MultiMediationDecisionMaker
import `in`.mellavo.admon.multiMediation.MultiMediationEligibility
import `in`.mellavo.admon.multiMediation.abInfra.AbJsonDownloader
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import `in`.mellavo.admon.util.tracking.TrackingManager

/**
 * One instance is reached as AdmonMediation.getInstance().mediation, which is how initialize reads
 * the multi maker back when it wires up post-bid ads.
 */
class Mediation {

    /**
     * This value means something only once the checked flag below is true. Together the two cache
     * a single decision, so later changes to the config flag never switch makers on a live
     * instance.
     */
    private var isMultiMediationEnabled = false
    private var isMultiMediationEligibilityChecked = false

    /**
     * After the first eligibility check exactly one of these two is non-null, and nothing in this
     * class resets either one to null.
     */
    var multiMediationDecisionMaker: MultiMediationDecisionMaker? = null
    var singleMediationDecisionMaker: SingleMediationDecisionMaker? = null

    /**
     * Written by initialize, grantConsent and revokeConsent. Readers always go through
     * getConsentStatus, which hides the value until AdmonMediation is initialized.
     */
    private var consentStatus = false
    /**
     * Updated only on the single-mediation path, first from the downloaded config in initialize
     * and then with session settings.
     */
    val mediationConfig = MediationConfig()

    /**
     * Initialized only on the multi path when post-bid is enabled, yet onAppPause and onAppResume
     * forward to it in both modes.
     */
    var postBidAds = PostBidAds()

    /**
     * initialize sets this up only on the single path, but every pause saves it and
     * setScreenAfterAppPause writes to it in both modes.
     */
    val mediationData = MediationData()

    /**
     * Returns false before AdmonMediation is initialized, even if initialize already stored true
     * here.
     */
    fun getConsentStatus(): Boolean {
        if (!AdmonMediation.getInstance().isInitialized) {
            return false
        }
        Logger.d("Mediation:", "getConsentStatus - $consentStatus")
        return consentStatus
    }

    fun getIsMultiMediationEnabled(): Boolean {

        // eligibility is evaluated once and the matching decision maker is created alongside
        if (isMultiMediationEligibilityChecked.not()) {
            // Both the admon config flag and MultiMediationEligibility must agree. If either one
            // says no, this instance uses the single path for its whole lifetime.
            if (AdmonMediation.getInstance().admonConfig.featureMultiMediationEnabled() &&
                MultiMediationEligibility.getInstance().checkIsMultiMediationEnabled()
            ) {
                isMultiMediationEnabled = true
            }

            // Setting this before the makers are built means a negative result is cached too, so
            // the eligibility check never runs a second time.
            isMultiMediationEligibilityChecked = true

            if (isMultiMediationEnabled) {
                multiMediationDecisionMaker = MultiMediationDecisionMaker.getInstance()

                // Unified tracking is wired to the historical client only if that client is
                // already initialized at this moment. Because this block runs once, a client that
                // initializes later is not picked up here.
                if (AdmonMediation.getInstance().featureController.historicalClient.isInitialized) {
                    AdmonMediation.getInstance().featureController.unifiedTracking.initialize(
                        AdmonMediation.getInstance().featureController.historicalClient
                    )
                }
            } else {
                singleMediationDecisionMaker = SingleMediationDecisionMaker()
            }
        }

        return isMultiMediationEnabled
    }

    /**
     * Returns the shared interface type. Calling getIsMultiMediationEnabled first ensures the
     * chosen maker exists before its field is read.
     */
    fun getDecisionMaker(): MediationDecisionMaker? {
        return if (getIsMultiMediationEnabled()) multiMediationDecisionMaker else singleMediationDecisionMaker
    }

    /**
     * The order matters on both paths because each step is awaited before the next begins. The
     * consent value is applied last, after all setup has returned.
     */
    suspend fun initialize(consentStatus: Boolean) {
        Logger.d("Mediation:", "initialize")

        if (getIsMultiMediationEnabled()) {
            // The ad unit JSON is downloaded and saved before the multi maker initializes, so that
            // step has finished by the time the maker starts.
            AbJsonDownloader.downloadAndSaveAdUnitJson()
            multiMediationDecisionMaker!!.initialize()

            // Post-bid is wired only when its feature flag is on and the multi maker exists. It
            // receives that maker together with the historical client.
            if (AdmonMediation.getInstance().admonConfig.featurePostBidEnabled() && (AdmonMediation.getInstance().mediation.multiMediationDecisionMaker != null)) {
                AdmonMediation.getInstance().mediation.postBidAds.initialize(
                    AdmonMediation.getInstance().mediation.multiMediationDecisionMaker!!,
                    AdmonMediation.getInstance().featureController.historicalClient
                )
            }

        } else {
            // Single path order: load the stored mediation data, download the config, push it into
            // mediationConfig, and only then build the ad types, placements and features from it.
            mediationData.initialize()
            val configDownloadManager = ConfigDownloadManager()
            configDownloadManager.initialize()
            mediationConfig.updateConfig(configDownloadManager)
            singleMediationDecisionMaker!!.initAdTypesAndPlacements()
            singleMediationDecisionMaker!!.initializeMediationFeatures()
        }

        if (getIsMultiMediationEnabled().not()) {
            // Runs after the config update above. If maxController is null, the safe call passes
            // null into updateSessionConfig. Consent is handed to the single maker only here,
            // while the multi path does not receive it during initialize.
            mediationConfig.updateSessionConfig(singleMediationDecisionMaker!!.maxController?.featureControllerInstance)
            singleMediationDecisionMaker!!.initializeMediation(consentStatus)
        }

        // Stored only after every setup step returns. If a step throws, the field keeps its
        // earlier value.
        this@Mediation.consentStatus = consentStatus
    }

    /**
     * Adds the time elapsed since the stored last resume to the per-type counter. For example,
     * type 3 with timeSinceLastRV 30000, a last resume of 1000000 and a current timestamp of
     * 1005000 gives 35000. Types other than 1, 3, 4, 5 and 7 return 0.
     */
    fun getTimeSinceLastClose(mediationAdType: Int): Long {
        var timeSinceLastClose: Long = 0

        try {
            val dataBaseHelper = DataBaseHelper.getInstance().primitiveSettings
            val applicationData = AdmonMediation.getInstance().applicationData
            // A missing key reads as 0, which makes the session term equal to the whole current
            // timestamp.
            val lastAppResumeTime = dataBaseHelper.getLong("last_app_resume_time", 0)

            val timeSinceYourLastSession = MediationUtil.getCurrentTimestamp() - lastAppResumeTime

            when (mediationAdType) {
                1 -> {
                    timeSinceLastClose = applicationData.timeSinceLastIT + timeSinceYourLastSession
                }
                3 -> {
                    timeSinceLastClose = applicationData.timeSinceLastRV + timeSinceYourLastSession
                }
                4 -> {
                    timeSinceLastClose = applicationData.timeSinceLastAO + timeSinceYourLastSession
                }
                5 -> {
                    timeSinceLastClose = applicationData.timeSinceLastMP + timeSinceYourLastSession
                }
                7 -> {
                    timeSinceLastClose = applicationData.timeSinceLastSTA + timeSinceYourLastSession
                }
            }
        } catch (e: Exception) {
            Logger.e(
                "AdmonMediation:",
                "getTimeSinceLastClose, caught exception $e while getting time since last close for $mediationAdType"
            )
        }

        return timeSinceLastClose
    }

    fun isRewardedVideoAvailable(isUserTriggered: Boolean): Boolean {
        if (AdmonMediation.getInstance().isInitialized.not()) {
            return false
        }

        Logger.d("Mediation:", "isRewardedVideoAvailable")

        // The multi path checks type 3 and forwards isUserTriggered. The single path ignores that
        // flag.
        if (getIsMultiMediationEnabled()) {
            return multiMediationDecisionMaker!!.isAnyAdAvailable(
                3,
                isUserTriggered
            )
        } else {
            return singleMediationDecisionMaker!!.isRewardedVideoAvailable()
        }
    }

    @JvmOverloads
    fun showRewardedVideo(data: String = ""): Boolean {
        if (AdmonMediation.getInstance().isInitialized.not()) {
            return false
        }
        Logger.d("Mediation:", "showRewardedVideo - data: $data")

        // The trigger parameters are recorded before the show attempt, so they are set even when
        // nothing is shown.
        AdmonMediation.getInstance().featureController.rewardedVideoFeatureController.setRvTriggerParameters(
            data
        )

        val shown = if (getIsMultiMediationEnabled()) multiMediationDecisionMaker!!.showAnyAdAvailable(
            3
        ) else singleMediationDecisionMaker!!.showRewardedVideo()

        // The cap and session counters move only after a successful show. showInterstitial updates
        // no counters like these.
        if (shown) {
            AdmonMediation.getInstance().applicationData.incrementCapRVCount()
            AdmonMediation.getInstance().applicationData.incrementSessionRVWatched()
        }

        return shown
    }

    /**
     * The P2E checks go straight to p2EAdTuning and never touch either decision maker, so they do
     * not trigger the eligibility check.
     */
    fun canShowP2EInterstitial(puzzleNum: Int): Boolean {
        if (AdmonMediation.getInstance().isInitialized.not()) {
            return false
        }

        Logger.d("Mediation:", "canShowP2EInterstitial: puzzleNum: $puzzleNum")

        return AdmonMediation.getInstance().featureController.p2EAdTuning.canShowIT(puzzleNum)
    }

    fun canShowP2ERewardedVideo(puzzleNum: Int): Boolean {
        if (AdmonMediation.getInstance().isInitialized.not()) {
            return false
        }

        Logger.d("Mediation:", "canShowP2ERewardedVideo: puzzleNum: $puzzleNum")

        return AdmonMediation.getInstance().featureController.p2EAdTuning.canShowRewardedVideo(puzzleNum)
    }

    fun showMediationDebugger() {
        if (!AdmonMediation.getInstance().isInitialized) {
            return
        }

        Logger.d("Mediation:", "showMediationDebugger")

        if (getIsMultiMediationEnabled()) {
            // The multi maker takes an argument, and this call always passes 1.
            multiMediationDecisionMaker!!.showMediationDebugger(1)
        } else {
            singleMediationDecisionMaker!!.showMediationDebugger()
        }
    }

    fun isInterstitialAvailable(isUserTriggered: Boolean): Boolean {
        if (AdmonMediation.getInstance().isInitialized.not()) {
            return false
        }

        Logger.d("Mediation:", "isInterstitialAvailable")

        // Same split as rewarded video, with type 1. The single path again ignores
        // isUserTriggered.
        if (getIsMultiMediationEnabled()) {
            return multiMediationDecisionMaker!!.isAnyAdAvailable(
                1,
                isUserTriggered
            )
        } else {
            return singleMediationDecisionMaker!!.isInterstitialAvailable()
        }
    }

    fun showInterstitial(): Boolean {
        if (AdmonMediation.getInstance().isInitialized.not()) {
            return false
        }

        Logger.d("Mediation:", "showInterstitial")

        return if (getIsMultiMediationEnabled()) multiMediationDecisionMaker!!.showAnyAdAvailable(
            1
        ) else singleMediationDecisionMaker!!.showInterstitial()
    }

    fun isScreenTransitionAdsAvailable(): Boolean {
        Logger.d("Mediation:", "sta: isScreenTransitionAdsAvailable called")
        if (AdmonMediation.getInstance().isInitialized.not()) {
            Logger.d("Mediation:", "sta: AdmonMediation not initialized")
            return false
        }

        // Screen transition checks use type 7 and always pass false for the user-triggered flag.
        if (getIsMultiMediationEnabled()) {
            Logger.d("Mediation:", "sta: using multiMediationDecisionMaker flow")
            return multiMediationDecisionMaker!!.isAnyAdAvailable(
                7,
                false
            )
        } else {
            Logger.d("Mediation:", "sta: using singleMediationDecisionMaker flow")
            return singleMediationDecisionMaker!!.isScreenTransitionAdsAvailable()
        }
    }

    /**
     * Has no initialization guard. A null anywhere in either safe-call chain yields false instead
     * of throwing.
     */
    fun isAdBreakScreenVisibleForSta(): Boolean {
        if (getIsMultiMediationEnabled()) {
            return multiMediationDecisionMaker?.screenTransitionController?.isAdBreakScreenVisibleForSta()
                ?: false
        } else {
            return singleMediationDecisionMaker!!
                .maxController
                ?.maxFeatureControllerInstance
                ?.mediationStaHandler
                ?.isAdBreakScreenVisibleForSta()
                ?: false
        }
    }

    /**
     * Both branches are awaited from a coroutine. The multi branch calls the same
     * showAnyAdAvailable that the non-suspending show methods use.
     */
    suspend fun showScreenTransitionAds(): Boolean {
        Logger.d("Mediation:", "sta: showScreenTransitionAds called")
        if (AdmonMediation.getInstance().isInitialized.not()) {
            Logger.d("Mediation:", "sta: AdmonMediation not initialized")
            return false
        }

        if (getIsMultiMediationEnabled()) {
            Logger.d("Mediation:", "sta: using multiMediationDecisionMaker flow")
            return multiMediationDecisionMaker!!.showAnyAdAvailable(7)
        } else {
            Logger.d("Mediation:", "sta: using singleMediationDecisionMaker flow")
            return singleMediationDecisionMaker!!.showScreenTransitionAds()
        }
    }

    fun isMidPuzzleAdAvailable(isUserTriggered: Boolean): Boolean {
        Logger.d("Mediation:", "MidPuzzleAds: isMidPuzzleAdAvailable called with isUserTriggered: $isUserTriggered")
        if (AdmonMediation.getInstance().isInitialized.not()) {
            Logger.d("Mediation:", "MidPuzzleAds: AdmonMediation not initialized")
            return false
        }

        // Mid-puzzle checks use type 5 on the multi path.
        if (getIsMultiMediationEnabled()) {
            Logger.d("Mediation:", "MidPuzzleAds: using multiMediationDecisionMaker flow")
            return multiMediationDecisionMaker!!.isAnyAdAvailable(
                5,
                isUserTriggered
            )
        } else {
            Logger.d("Mediation:", "MidPuzzleAds: using singleMediationDecisionMaker flow")
            return singleMediationDecisionMaker!!.isMidPuzzleAdAvailable()
        }
    }

    fun showMidPuzzleAds(): Boolean {
        Logger.d("Mediation:", "MidPuzzleAds: showMidPuzzleAds called")
        if (AdmonMediation.getInstance().isInitialized.not()) {
            Logger.d("Mediation:", "MidPuzzleAds: AdmonMediation not initialized")
            return false
        }

        if (getIsMultiMediationEnabled()) {
            Logger.d("Mediation:", "MidPuzzleAds: using multiMediationDecisionMaker flow")
            return multiMediationDecisionMaker!!.showAnyAdAvailable(5)
        } else {
            Logger.d("Mediation:", "MidPuzzleAds: using singleMediationDecisionMaker flow")
            return singleMediationDecisionMaker!!.showMidPuzzleAd()
        }
    }

    fun showOrHideFlutterBanner(show: Boolean): Boolean {
        if (AdmonMediation.getInstance().isInitialized.not()) {
            return false
        }

        Logger.d("Mediation:", "showOrHideFlutterBanner $show")

        // Passes the show or hide request straight through and returns the maker's result.
        return if (getIsMultiMediationEnabled()) multiMediationDecisionMaker!!.showOrHideFlutterBanner(
            show
        ) else singleMediationDecisionMaker!!.showOrHideFlutterBanner(show)
    }

    /**
     * This and the other lookups below have no initialization guard. Calling one before initialize
     * still runs the eligibility check and creates a maker.
     */
    fun isAnyFullScreenAdPlaying(): Boolean {
        return if (getIsMultiMediationEnabled()) multiMediationDecisionMaker!!.isAnyFullScreenAdPlaying() else singleMediationDecisionMaker!!.isAnyFullScreenAdPlaying()
    }

    /**
     * The same ad type number is passed to whichever maker is active.
     */
    fun getAdUnitIdWithBestLoadedCpm(mediationAdType: Int): String {
        return if (getIsMultiMediationEnabled()) multiMediationDecisionMaker!!.getAdUnitIdWithBestLoadedCpm(
            mediationAdType
        ) else singleMediationDecisionMaker!!.getAdUnitIdWithBestLoadedCpm(mediationAdType)
    }

    fun getAdUnitNamesForAdType(adType: String): List<String> {
        return if (getIsMultiMediationEnabled()) multiMediationDecisionMaker!!.getAdUnitNamesForAdType(
            adType
        ) else singleMediationDecisionMaker!!.getAdUnitNamesForAdType(adType)
    }

    fun showBanner(): Boolean {
        if (!AdmonMediation.getInstance().isInitialized) {
            return false
        }

        // During automation, a valid ShowBanner value other than "1" suppresses the banner. A
        // missing or invalid value does not block it.
        if (AdmonMediation.getInstance().isAutomationRunning) {
            val show = AutomationData.getInstance().getPrimitiveUserData("ShowBanner")
            if (MediationUtil.isValidString(show) && show != "1") {
                return false
            }
        }

        Logger.d("Mediation:", "showBanner")

        // On the multi path banners go through showAnyAdAvailable with type 2.
        return if (getIsMultiMediationEnabled()) multiMediationDecisionMaker!!.showAnyAdAvailable(
            2
        ) else singleMediationDecisionMaker!!.showBanner()
    }

    fun hideBanner(): Boolean {
        if (!AdmonMediation.getInstance().isInitialized) {
            return false
        }

        Logger.d("Mediation:", "hideBanner")

        if (getIsMultiMediationEnabled()) {
            // The multi path hides through its banner controller, always passing true.
            return multiMediationDecisionMaker!!.getBannerController().hideBanner(
                true
            )
        } else {
            return singleMediationDecisionMaker!!.hideBanner()
        }
    }

    /**
     * Mediation data is saved first, then the active maker pauses, followed by post-bid and the
     * custom adapters.
     */
    fun onAppPause() {
        mediationData.saveData()

        if (getIsMultiMediationEnabled()) {
            multiMediationDecisionMaker!!.onAppPause()
        } else {
            singleMediationDecisionMaker!!.onAppPause()
        }

        postBidAds.onAppPause()

            CustomAdapterController.getInstance().onAppPause()
        }


        /**
         * Resume does not notify CustomAdapterController, unlike pause. Post-bid resumes after the
         * active maker.
         */
        fun onAppResume(shouldShowAds: Boolean) {
            if (getIsMultiMediationEnabled()) {
                multiMediationDecisionMaker!!.onAppResume(shouldShowAds)
            } else {
                singleMediationDecisionMaker!!.onAppResume(shouldShowAds)
            }

            postBidAds.onAppResume()
        }

        fun isAdsOnInactivityAvailable(): Boolean {
            if (AdmonMediation.getInstance().isInitialized.not()) {
                return false
            }

            Logger.d("Mediation:", "isAdsOnInactivityAvailable")

            // Inactivity ads use type 10 on the multi path, with the user-triggered flag fixed to
            // false.
            if (getIsMultiMediationEnabled()) {
                return multiMediationDecisionMaker!!.isAnyAdAvailable(
                    10,
                    false
                )
            } else {
                return singleMediationDecisionMaker!!.isAdsOnInactivityAvailable()
            }
        }

        fun showAdsOnInactivity(): Boolean {
            if (AdmonMediation.getInstance().isInitialized.not()) {
                return false
            }

            Logger.d("Mediation:", "showAdsOnInactivity")

            return if (getIsMultiMediationEnabled()) multiMediationDecisionMaker!!.showAnyAdAvailable(
                10
            ) else singleMediationDecisionMaker!!.showAdsOnInactivity()
        }

        fun onPuzzleClear() {
            // Only the single maker receives puzzle-clear events. On the multi path this call does
            // nothing beyond the eligibility check.
            if (getIsMultiMediationEnabled().not()) {
                singleMediationDecisionMaker!!.onPuzzleClear()
            }
        }

        fun setScreenAfterAppPause(screen: String) {
            mediationData.setScreenAfterAppPause(screen)
        }

        /**
         * Ignored before initialization, which leaves the field unchanged. Otherwise the field is
         * set first and the same value then goes to the active maker, the custom adapters and the
         * feature platform.
         */
        fun grantConsent() {
            if (AdmonMediation.getInstance().isInitialized.not()) {
                return
            }

            Logger.d("Mediation:", "grantConsent")

            consentStatus = true

            if (getIsMultiMediationEnabled()) {
                // The multi maker takes an argument, and this call always passes true.
                multiMediationDecisionMaker!!.grantConsent(true)
            } else {
                singleMediationDecisionMaker!!.grantConsent()
            }

            CustomAdapterController.getInstance().updateConsentStatus(consentStatus)

            AdmonMediation.getInstance().featureController.featurePlatform.setConsentStatus(
                consentStatus
            )
        }

        /**
         * Mirrors grantConsent with false, updating the same listeners in the same order.
         */
        fun revokeConsent() {
            if (AdmonMediation.getInstance().isInitialized.not()) {
                return
            }

            Logger.d("Mediation:", "revokeConsent")

            consentStatus = false

            if (getIsMultiMediationEnabled()) {
                multiMediationDecisionMaker!!.revokeConsent(true)
            } else {
                singleMediationDecisionMaker!!.revokeConsent()
            }

            CustomAdapterController.getInstance().updateConsentStatus(consentStatus)

            AdmonMediation.getInstance().featureController.featurePlatform.setConsentStatus(
                consentStatus
            )
        }

        fun isAdAvailable(adUnit: AdUnit?): Boolean {
            // A null unit returns false without running the eligibility check.
            if (adUnit == null) {
                return false
            }

            return if (getIsMultiMediationEnabled()) multiMediationDecisionMaker!!.isAdAvailable(
                adUnit
            ) else singleMediationDecisionMaker!!.isAdAvailable(adUnit)
        }

        fun updateUserIdentifier(userId: String) {
            if (AdmonMediation.getInstance().isInitialized.not()) {
                return
            }

            Logger.d("Mediation:", "updateUserIdentifier")

            // In multi mode the user id is dropped.
            if (getIsMultiMediationEnabled().not()) {
                singleMediationDecisionMaker!!.updateUserIdentifier(userId)
            }
        }

        fun getAdUnitForName(name: String): AdUnit? {
            // A name lookup that returns null when the active maker has no unit with that name.
            return if (getIsMultiMediationEnabled()) multiMediationDecisionMaker!!.getAdUnitForAdUnitName(
                name
            ) else singleMediationDecisionMaker!!.getAdUnitForAdUnitName(name)
        }

        fun getAdUnitForAdUnitId(adUnitId: String): AdUnit? {
            return if (getIsMultiMediationEnabled()) multiMediationDecisionMaker!!.getAdUnitForAdUnitId(
                adUnitId
            ) else singleMediationDecisionMaker!!.getAdUnitForAdUnitId(adUnitId)
        }

        fun getPlacementNameForRuntimeName(runtimeAdUnitName: String): String {
            // multi mediation already uses placement names at runtime
            if (getIsMultiMediationEnabled()) {
                return runtimeAdUnitName
            }

            // On the single path the result is empty when the maker or its maxController is
            // missing.
            return singleMediationDecisionMaker?.maxController?.getPlacementNameForRuntimeName(runtimeAdUnitName)
                ?: ""
        }

        /**
         * This method takes the reason before the retry count, but it passes retryCount before
         * reloadReason to both makers.
         */
        suspend fun reloadAdUnit(mediationAdType: Int, adUnitName: String, reloadReason: String, retryCount: Int) {
            if (getIsMultiMediationEnabled()) {
                multiMediationDecisionMaker!!.reloadAdUnit(mediationAdType, adUnitName, retryCount, reloadReason)
            } else {
                singleMediationDecisionMaker!!.reloadAdUnit(mediationAdType, adUnitName, retryCount, reloadReason)
            }
        }

        fun updateNameToAdUnitMap(adUnit: AdUnit) {
            // The multi maker takes the type, name and unit separately, while the single maker
            // reads them from the unit itself.
            if (getIsMultiMediationEnabled()) {
                multiMediationDecisionMaker!!.updateNameToAdUnitMap(
                    adUnit.mediationAdType,
                    adUnit.name,
                    adUnit
                )
            } else {
                singleMediationDecisionMaker!!.updateNameToAdUnitMap(adUnit)
            }
        }

        /**
         * Both destroy-eligibility checks pass their argument through unchanged to the active
         * maker.
         */
        fun getPlacementDestroyEligibility(adUnit: AdUnit): Boolean {
            return if (getIsMultiMediationEnabled()) multiMediationDecisionMaker!!.getPlacementDestroyEligibility(
                adUnit
            ) else singleMediationDecisionMaker!!.getPlacementDestroyEligibility(adUnit)
        }

        fun getAdTypeDestroyEligibility(mediationAdType: Int): Boolean {
            return if (getIsMultiMediationEnabled()) multiMediationDecisionMaker!!.getAdTypeDestroyEligibility(
                mediationAdType
            ) else singleMediationDecisionMaker!!.getAdTypeDestroyEligibility(mediationAdType)
        }

        fun trackAdWithAdUnit(
            adUnit: AdUnit,
            c: String,
            f: String,
            g: String,
            s: String
        ) {
            // non-banner ads carry the watch-to-earn trigger source next to the screen
            val tempSource = if (adUnit.mediationAdType != 2 && !AdmonMediation.getInstance().applicationData.w2eTriggerSource.isBlank()) {
                // For example, screen "home" with trigger source "daily" gives "home#daily". A
                // blank source, or a unit of type 2, gives just the screen.
                AdmonMediation.getInstance().applicationData.screen + "#" + AdmonMediation.getInstance().applicationData.w2eTriggerSource
            } else {
                AdmonMediation.getInstance().applicationData.screen
            }

            // Sent under the ad_tracking_max key, with the unit's game placement turned into a
            // name by MediationUtil.
            TrackingManager.getInstance().track(
                "ad_tracking_max",
                MediationUtil.getNameForGamePlacement(adUnit.gamePlacement),
                c,
                tempSource,
                f,
                g,
                s
            )
        }

        /**
         * Uses the same key as trackAdWithAdUnit, but the caller supplies the placement and source
         * as they are, with no trigger suffix.
         */
        fun trackAd(p: String, c: String, o: String, f: String, g: String, s: String) {
            TrackingManager.getInstance().track(
                "ad_tracking_max",
                p,
                c,
                o,
                f,
                g,
                s
            )
        }

        fun trackCreativeWithAdUnit(
            adUnit: AdUnit,
            c: String,
            o: String,
            f: String,
            g: String,
            s: String
        ) {
            // Sent under the creative key. The source is passed through as it is, unlike
            // trackAdWithAdUnit.
            TrackingManager.getInstance().track(
                "ad_tracking_creative",
                MediationUtil.getNameForGamePlacement(adUnit.gamePlacement),
                c,
                o,
                f,
                g,
                s
            )
        }

        /**
         * Each helper from here to trackId fixes only the event key and forwards the six remaining
         * strings in the same order.
         */
        fun trackILRD(p: String, c: String, o: String, f: String, g: String, s: String) {
            TrackingManager.getInstance().track(
                "max_ilrd",
                p,
                c,
                o,
                f,
                g,
                s
            )
        }

        fun trackException(p: String, c: String, o: String, f: String, g: String, s: String) {
            TrackingManager.getInstance().track(
                "exception",
                p,
                c,
                o,
                f,
                g,
                s
            )
        }

        fun trackDebug(p: String, c: String, o: String, f: String, g: String, s: String) {
            TrackingManager.getInstance().track(
                "debug",
                p,
                c,
                o,
                f,
                g,
                s
            )
        }

        fun trackHealth(c: String, o: String, f: String, g: String, s: String) {
            // When health tracking is disabled the event is dropped without logging. The placement
            // slot is always "health".
            if (AdmonMediation.getInstance().isHealthTrackingEnabled) {
                TrackingManager.getInstance().track(
                    "ad_tracking_max",
                    "health",
                    c,
                    o,
                    f,
                    g,
                    s
                )
            }
        }

        /**
         * The only wrapper where the caller chooses the event key.
         */
        fun track(k: String, p: String, c: String, o: String, f: String, g: String, s: String) {
            TrackingManager.getInstance().track(
                k,
                p,
                c,
                o,
                f,
                g,
                s
            )
        }

        /**
         * Consent events use the consent key. The SDK-level variant below uses consent_sdk.
         */
        fun trackConsent(p: String, c: String, o: String, f: String, g: String, s: String) {
            TrackingManager.getInstance().track(
                "consent",
                p,
                c,
                o,
                f,
                g,
                s
            )
        }

        fun trackConsentSdk(p: String, c: String, o: String, f: String, g: String, s: String) {
            TrackingManager.getInstance().track(
                "consent_sdk",
                p,
                c,
                o,
                f,
                g,
                s
            )
        }

        /**
         * Identifier events use the ad_tracking_id key.
         */
        fun trackId(p: String, c: String, o: String, f: String, g: String, s: String) {
            TrackingManager.getInstance().track(
                "ad_tracking_id",
                p,
                c,
                o,
                f,
                g,
                s
            )
        }

        /**
         * Adds the stored pause time minus the stored resume time to all five counters that
         * getTimeSinceLastClose reads. For example, a resume at 1000 and a pause at 6000 add 5000
         * to each.
         */
        fun updateTimeSinceLastCloseOfEligibleAds() {
            val preferences = DataBaseHelper.getInstance().primitiveSettings
            val lastAppResumeTime = preferences.getLong("last_app_resume_time", 0)
            val lastAppPauseTime = preferences.getLong("last_app_pause_time", 0)
            val timeSpentInBackground = lastAppPauseTime - lastAppResumeTime

            // When the difference is zero or negative, for instance with no stored pause time
            // (read as 0), the counters stay as they are.
            if (timeSpentInBackground > 0) {
                val applicationData = AdmonMediation.getInstance().applicationData

                applicationData.timeSinceLastIT =
                    applicationData.timeSinceLastIT + timeSpentInBackground
                applicationData.timeSinceLastRV =
                    applicationData.timeSinceLastRV + timeSpentInBackground
                applicationData.timeSinceLastAO =
                    applicationData.timeSinceLastAO + timeSpentInBackground
                applicationData.timeSinceLastMP =
                    applicationData.timeSinceLastMP + timeSpentInBackground
                applicationData.timeSinceLastSTA =
                    applicationData.timeSinceLastSTA + timeSpentInBackground
            }
        }
    }
