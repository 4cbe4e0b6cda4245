/*
 * Routes every rewarded-video call to one of two models, chosen on each call by whether the
 * rewardedVideoAdType feature is enabled: the ad type controller, which is backed by the
 * multiple-video model, or the single-video MaxRewardedVideos. Setup runs in two steps.
 * initAdTypesAndPlacements builds the ad type and placement controllers, and initialize then sets
 * up ad units on whichever model is active at that moment. The isInitialized flag gates
 * isAvailable, reload and show, while ad callbacks are forwarded without that check.
 * Placement-level checks (reload sweeps, destroy eligibility) are consulted only when the
 * placement controller reports its feature enabled.
 */
package `in`.mellavo.admon.mediation.max.model.video

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adTypes.AdTypeController
import `in`.mellavo.admon.health.MediationHealth
import `in`.mellavo.admon.mediation.max.MaxAdInfo
import `in`.mellavo.admon.mediation.max.MaxController
import `in`.mellavo.admon.mediation.max.model.backToBackAds.BackToBackAdInterface
import `in`.mellavo.admon.mediation.max.model.backToBackAds.BackToBackController
import `in`.mellavo.admon.mediation.max.model.video.multipleVideo.MaxMultipleRewardedVideos
import `in`.mellavo.admon.mediation.max.model.video.multipleVideo.RewardedVideoAdTypeRuntime
import `in`.mellavo.admon.mediation.max.model.video.multipleVideo.RewardedVideosPlacementRuntime
import `in`.mellavo.admon.mediation.max.model.video.singleVideo.MaxRewardedVideos
import `in`.mellavo.admon.model.FullScreenAdModelInterface
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.model.adUnitModel.AdUnitRv
import `in`.mellavo.admon.placements.PlacementController
import `in`.mellavo.admon.util.Logger

/**
 * Unified rewarded video ad controller.
 *
 * ## Delegation pattern
 * A private [activeRVFunctionality] property returns whichever model is enabled:
 * - **[AdTypeController]** (`rewardedVideoAdType`) when its feature is enabled.
 * - **[MaxRewardedVideos]** (`maxRewardedVideos`) as the legacy fallback otherwise.
 *
 * 1. [initAdTypesAndPlacements] initializes [AdTypeController] and, only if the ad type
 *    ends up enabled, [PlacementController].
 * 2. When the ad type stays disabled, all methods route to maxRewardedVideos.
 * 3. [checkAndReload] calls rewardedVideoPlacement.checkAndReload() only if placement is enabled.
 *
 * @param maxController The parent MAX controller.
 *
 * @see MaxRewardedVideos
 * @see AdTypeController
 * @see PlacementController
 * @see MaxMultipleRewardedVideos
 */
class RewardedVideosController(maxController: MaxController) : BackToBackAdInterface {

    /**
     * Its enabled state is the switch read by activeRVFunctionality and by several methods
     * directly, so it must be initialized before any routing decision means anything.
     */
    val rewardedVideoAdType: AdTypeController = AdTypeController()

    /**
     * Initialized only after the ad type ends up enabled, so its feature check stays false
     * whenever the legacy model is in use.
     */
    val rewardedVideoPlacement: PlacementController = PlacementController()

    private val _maxController: MaxController = maxController

    /** Single-video rewarded implementation. */
    private val maxRewardedVideos = MaxRewardedVideos(maxController)

    /** Multiple-video rewarded implementation, handed to the ad type controller. */
    val maxMultipleRewardedVideos = MaxMultipleRewardedVideos(maxController)

    /**
     * Passes this controller as its BackToBackAdInterface, which is why the display, hidden,
     * failed, rewarded and setInterpretedAdType methods below are overrides.
     */
    internal var backToBackController = BackToBackController(this,3,9)

    /** Returns the active rewarded‑video functionality (adType vs legacy). */
    private val activeRVFunctionality: FullScreenAdModelInterface
            get() = if (rewardedVideoAdType.isFeatureEnabled()) rewardedVideoAdType else maxRewardedVideos

    /**
     * Set true only after initialize has run initializeAdUnits with rewarded mediation enabled; if
     * that call throws, the flag stays false and show, reload and isAvailable keep refusing.
     */
    private var isInitialized = false

    /**
     * A no-op unless the placement controller was initialized and enabled, which requires the ad
     * type to be enabled first.
     */
    suspend fun checkAndReload() {
        if (rewardedVideoPlacement.isFeatureEnabled()) {
            rewardedVideoPlacement.checkAndReload()
        }
    }

    fun getAdUnitForAdUnitId(adUnitId: String): AdUnit? {
        return activeRVFunctionality.getAdUnitForAdUnitId(adUnitId)
    }

    fun getCPMDataForAllAdUnits(): String {
        return activeRVFunctionality.getCPMDataForAllAdUnits()
    }

    fun getLoadedAdUnitCount(): Int {
        return activeRVFunctionality.getLoadedAdUnitCount()
    }

    fun getMaxApplicableAdUnits(): Int {
        return activeRVFunctionality.getMaxApplicableAdUnits()
    }

    fun getMaxLoadedRevenue(): Double {
        // Uses the same feature check as activeRVFunctionality, but calls each model directly
        // rather than through the shared interface.
        return if (rewardedVideoAdType.isFeatureEnabled()) rewardedVideoAdType.getMaxLoadedRevenue()
        else maxRewardedVideos.getMaxLoadedRevenue()
    }

    fun getNameForAdUnitId(adUnitId: String): String? {
        return activeRVFunctionality.getNameForAdUnitId(adUnitId)
    }

    /**
     * The ad type branch builds a new map from mapValues, so changes to the returned map do not
     * touch rewardedVideoAdType.nameToAdUnitMap.
     */
    fun getNameToAdUnitMap(): HashMap<String?, AdUnitRv?> {
        // Entries that are not rewarded ad units are kept with a null value
        return if (rewardedVideoAdType.isFeatureEnabled()) HashMap(rewardedVideoAdType.nameToAdUnitMap
            .mapValues { it.value as? AdUnitRv })
        else maxRewardedVideos.getNameToAdUnitMap()
    }

    fun getNumberOfAdUnitsInitialised(): Int {
        return activeRVFunctionality.getNumberOfAdUnitsInitialised()
    }

    fun getPlacementDestroyEligibility(adUnit: AdUnit): Boolean {
        // With placements disabled, every ad unit is reported destroyable.
        return if (rewardedVideoPlacement.isFeatureEnabled()) rewardedVideoPlacement.canDestroyAdForPlacement(adUnit)
        else true
    }

    fun getVideoPlacementNames(): List<String?> {
        val videoPlacementNames = ArrayList<String?>()

        if(rewardedVideoAdType.isFeatureEnabled()) {
            videoPlacementNames.addAll(rewardedVideoAdType.getInitializedPlacementNames())
        }
        else{
            // The legacy model always exposes these two fixed names, the same slots that
            // updateAdUnit fills.
            videoPlacementNames.addAll(listOf("VIDEO_1", "VIDEO_2"))
        }

        return videoPlacementNames
    }

    /**
     * Initializes ad type controller and placement controller.
     */
    suspend fun initAdTypesAndPlacements() {
        // Runs first because its outcome decides both whether placements initialize below and
        // which model initialize() will set up.
        rewardedVideoAdType.initialize(3,maxMultipleRewardedVideos, RewardedVideoAdTypeRuntime())

        if (!rewardedVideoAdType.isFeatureEnabled()) {
            Logger.d("Mediation:", "rewardedController: RV adType not initialized, aborting RV placement init")
            return
        }

        // Placement init only runs once the ad type controller is enabled.
        rewardedVideoPlacement.initialize(3,RewardedVideosPlacementRuntime())
    }

    /**
     * Initializes rewarded video advertising unit pool.
     */
    suspend fun initialize() {
        // Reports the integration status before the enabled check, so the health record is made
        // even when rewarded mediation is turned off.
        MediationHealth.checkIntegration("REWARDED",
            AdmonMediation.instance.admonConfig.mediationRewardedVideoEnabled())

        if(!AdmonMediation.instance.admonConfig.mediationRewardedVideoEnabled()) return

        // Which model gets its ad units set up depends on the ad type state at this moment, so
        // initAdTypesAndPlacements needs to have run before this.
        activeRVFunctionality.initializeAdUnits()
        isInitialized = true
    }

    fun isAvailable(placement: String): Boolean {
        // Returns false before initialize has completed, whatever the underlying model holds.
        if(!isInitialized) {
            Logger.e("Mediation: Max:","RewardedVideosController: isAvailable: Rewarded video not initialized")
            return false
        }
        return activeRVFunctionality.isAvailable(placement)
    }

    /**
     * Callbacks forward only the placement from MaxAdInfo and are not gated by isInitialized.
     */
    fun onAdClickedLogic(ad: MaxAdInfo) {
        activeRVFunctionality.onAdClickedLogic(ad.placement)
    }

    fun onAdClickedProperties(ad: MaxAdInfo) {
        activeRVFunctionality.onAdClickedProperties(ad.placement)
    }

    override fun onAdDisplayFailedLogic(ad: MaxAdInfo, error: String) {
        activeRVFunctionality.onAdDisplayFailedLogic(ad.placement, error)
    }

    fun onAdDisplayFailedProperties(ad: MaxAdInfo) {
        activeRVFunctionality.onAdDisplayFailedProperties(ad.placement)
    }

    override fun onAdDisplayedLogic(ad: MaxAdInfo) {
        activeRVFunctionality.onAdDisplayedLogic(ad.placement)
    }

    fun onAdDisplayedProperties(ad: MaxAdInfo) {
        activeRVFunctionality.onAdDisplayedProperties(ad.placement)
    }

    override fun onAdHiddenLogic(ad: MaxAdInfo) {
        // A missing waterfall name is passed on as an empty string rather than null.
        activeRVFunctionality.onAdHiddenLogic(ad.placement, ad.waterfallName ?: "")
    }

    fun onAdHiddenProperties(ad: MaxAdInfo) {
        activeRVFunctionality.onAdHiddenProperties(ad.placement)
    }

    /**
     * Unlike the other callbacks, this one is keyed by ad unit id and name rather than by a
     * MaxAdInfo placement.
     */
    fun onAdLoadFailed(adUnitId: String, error: String, name: String?) {
        activeRVFunctionality.onAdLoadFailed(adUnitId, error, name)
    }

    fun onAdLoaded(ad: MaxAdInfo) {
        activeRVFunctionality.onAdLoaded(ad.placement)
    }

    override fun onUserRewardedLogic(ad: MaxAdInfo) {
        activeRVFunctionality.onUserRewardedLogic(ad.placement)
    }

    fun onUserRewardedProperties(ad: MaxAdInfo) {
        activeRVFunctionality.onUserRewardedProperties(ad.placement)
    }

    /**
     * Initiates ad loading for specified placement.
     */
    fun reload(
        placement: String,
        delayAfterSeconds: Int,
        reason: String
    ) {
        // Calls made before initialize are logged and dropped; nothing is queued for later.
        if( !isInitialized){
            Logger.e("Mediation: Max:","RewardedVideosController: reload: Rewarded video not initialized")
            return
        }
        activeRVFunctionality.reload(placement, delayAfterSeconds, reason)
    }

    fun resetInterpretedAdType() {
        activeRVFunctionality.resetInterpretedAdType()
    }

    override fun setInterpretedAdType(placementName: String,interpretedVisibleAdType: Int ) {
        activeRVFunctionality.setInterpretedAdType(placementName,interpretedVisibleAdType)
    }

    fun show(placement: String): Boolean {
        if(!isInitialized){
            Logger.e("Mediation: Max:","RewardedVideosController: show: Rewarded video not initialized")
            return false
        }
        return activeRVFunctionality.show(placement)
    }

    /**
     * Also returns early when rewarded mediation is disabled, matching initialize.
     */
    fun updateAdUnit(placementName: String, adUnitIds: List<String>) {

        if(!AdmonMediation.instance.admonConfig.mediationRewardedVideoEnabled()) return

        // If adType is live, forward to its updateAdUnit.
        if (rewardedVideoAdType.isFeatureEnabled()) {
            rewardedVideoAdType.updateAdUnit(placementName, adUnitIds)
        }
        else{
            // The legacy path ignores placementName and writes the same ids into fixed slots. For
            // example, ids [a, b] go to VIDEO_1 and also to VIDEO_2, unless reducedRewardedVideo
            // is enabled, in which case only VIDEO_1 receives them.
            maxRewardedVideos.updateAdUnit("VIDEO_1", adUnitIds)
            if(!AdmonMediation.instance.featureController.reducedRewardedVideo.isFeatureEnabled()) {
                maxRewardedVideos.updateAdUnit("VIDEO_2", adUnitIds)
            }
        }

    }

    /**
     * Only calls through when the ad type is enabled and not yet eligible, so once eligibility is
     * set, repeated calls do nothing; in legacy mode it never acts.
     */
    fun updateDynamicBidsEligibility() {
        if (rewardedVideoAdType.isFeatureEnabled()) {
            if(!rewardedVideoAdType.isDynamicBidsEligible)rewardedVideoAdType.updateDynamicBidsEligibility()
        }
    }

    /**
     * Uses the same feature check as the other routing methods, so updates land in the map that
     * getNameToAdUnitMap reads at that time.
     */
    fun updateNameToAdUnitMap(placementName: String, adUnit: AdUnitRv?) {
        if (rewardedVideoAdType.isFeatureEnabled()) {
            rewardedVideoAdType.updateNameToAdUnitMap(placementName, adUnit)
        }
        else{
            maxRewardedVideos.updateNameToAdUnitMap(placementName, adUnit)
        }
    }
}
