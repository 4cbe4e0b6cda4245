/*
 * Routes every interstitial call to one of three backends, picked fresh on each call. The ad-type
 * controller comes first when its feature is on, then the multiple-interstitials model when IT
 * caching V3 is on, and otherwise the single-interstitial model. Because the choice is made again
 * on every call, a flag that changes between calls sends later calls to a backend other than the
 * one that initialized the ad units. Placement-level queries check the placement controller first
 * instead of the ad-type controller. initialize must run before show, reload and isAvailable,
 * which otherwise refuse. The class also serves as the back-to-back callback target and reloads
 * through the MAX controller when a sequence ends.
 */
package `in`.mellavo.admon.mediation.max.model.interstitial

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adTypes.AdTypeController
import `in`.mellavo.admon.health.MediationHealth
import `in`.mellavo.admon.mediation.max.MaxAdInfo
import `in`.mellavo.admon.mediation.max.MaxController
import `in`.mellavo.admon.mediation.max.model.backToBackAds.BackToBackAdInterface
import `in`.mellavo.admon.mediation.max.model.backToBackAds.BackToBackController
import `in`.mellavo.admon.mediation.max.model.interstitial.multipleInterstitial.InterstitialAdTypeRuntime
import `in`.mellavo.admon.mediation.max.model.interstitial.multipleInterstitial.InterstitialPlacementRuntime
import `in`.mellavo.admon.mediation.max.model.interstitial.multipleInterstitial.MaxMultipleInterstitials
import `in`.mellavo.admon.mediation.max.model.interstitial.multipleInterstitial.MaxMultipleInterstitialsV3
import `in`.mellavo.admon.mediation.max.model.interstitial.singleInterstitial.MaxInterstitials
import `in`.mellavo.admon.model.FullScreenAdModelInterface
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.model.adUnitModel.AdUnitIt
import `in`.mellavo.admon.placements.PlacementController
import `in`.mellavo.admon.util.ExecutorUtil
import `in`.mellavo.admon.util.Logger

/**
 * Holds no ad state of its own beyond the initialized flag; all ad bookkeeping lives in the
 * backends below.
 */
class InterstitialController(private val _maxController: MaxController) :
    BackToBackAdInterface {

    private val maxInterstitials = MaxInterstitials(_maxController)
    private val maxMultipleInterstitials = MaxMultipleInterstitials(_maxController)
    /**
     * Never picked by getActiveITFunctionality; it is only handed to interstitialAdType during
     * initAdTypesAndPlacements.
     */
    private val maxMultipleInterstitialsV3 = MaxMultipleInterstitialsV3(_maxController)
    /**
     * This instance is passed as the callback interface, so the overridden display, hide, failure
     * and reward methods below are the ones it reaches; the numeric arguments are passed through
     * unchanged.
     */
    internal val backToBackController: BackToBackController = BackToBackController(this, 1, 8)
    val interstitialAdType = AdTypeController()
    val interstitialPlacement = PlacementController()
    /**
     * Set only by initialize, and only when the config enables interstitial mediation; show,
     * reload and isAvailable return early while it is false.
     */
    private var isInitialized = false

    /* -------------------- INTERNAL FUNCTIONALITY SELECTOR -------------------- */

    private fun getActiveITFunctionality(): FullScreenAdModelInterface {
        // Priority order matters. If the ad-type feature and caching V3 are both on, the ad-type
        // controller wins and the multiple-interstitials model is ignored.
        return if (interstitialAdType.isFeatureEnabled()) {
            interstitialAdType
        } else if (_maxController.getMaxFeatureControllerInstance().getItCachingV3()
                .isFeatureEnabled()
        ) {
            maxMultipleInterstitials
        } else {
            maxInterstitials
        }
    }

    /* -------------------- REFRESH & LIFECYCLE -------------------- */

    suspend fun checkAndReload() {
        // Uses the placement flag rather than the ad-type flag, so with placements off every
        // reload goes through the MAX controller.
        if (interstitialPlacement.isFeatureEnabled()) {
            interstitialPlacement.checkAndReload()
        } else {
            _maxController.checkAndReload()
        }
    }


    /* -------------------- AD UNIT HELPERS -------------------- */

    fun getAdUnitForAdUnitId(adUnitId: String): AdUnit? {
        // Returns null when the active backend does not know the id.
        return getActiveITFunctionality().getAdUnitForAdUnitId(adUnitId)
    }

    /**
     * Always returns exactly one name. The ad-type branch builds "interstitial_0", V3 asks the
     * multiple model for its first name, and the fallback is the fixed "INTERSTITIAL".
     */
    fun getAppOpenPlacementNames(): List<String> {
        val result = mutableListOf<String>()

        when {
            interstitialAdType.isFeatureEnabled() -> {
                result.add("INTERSTITIAL".lowercase() + "_0")
            }

            _maxController.getMaxFeatureControllerInstance()
                .getItCachingV3().isFeatureEnabled() -> {
                result.add(maxMultipleInterstitials.getFirstInterstitialName())
            }

            else -> {
                result.add("INTERSTITIAL")
            }
        }
        return result
    }

    fun getCPMDataForAllAdUnits(): String {
        return when {
            interstitialAdType.isFeatureEnabled() -> {
                interstitialAdType.getCPMDataForAllAdUnits()
            }

            _maxController.getMaxFeatureControllerInstance().getItCachingV3()
                .isFeatureEnabled() -> {
                maxMultipleInterstitials.getCPMDataForAllAdUnits()
            }

            else -> {
                maxInterstitials.getCPMDataForAllAdUnits()
            }
        }
    }

    /**
     * The V3 branch yields null when no loaded-bucket data exists, while the fallback always
     * returns the literal string "0.0".
     */
    fun getCpmFloor(): String? {
        return when {
            interstitialAdType.isFeatureEnabled() -> {
                interstitialAdType.getCpmFloor()
            }

            _maxController.getMaxFeatureControllerInstance().getItCachingV3()
                .isFeatureEnabled() -> {
                _maxController.getMaxFeatureControllerInstance()
                    .getItCachingV3().getAdLoadedBucketData()?.cpmFloor
            }

            else -> {
                "0.0"
            }
        }
    }

    /**
     * Checks the placement feature, not the ad-type feature, first. Under V3 only "RV_BACKFILL"
     * and "REWARDED" can return true, each governed by its own inclusion switch; any other type,
     * or neither feature on, gives false.
     */
    fun getCrossAdTypeShowEligibility(adType: String): Boolean {
        return when {
            interstitialPlacement.isFeatureEnabled() -> {
                return interstitialPlacement.getCrossAdTypeEligibility(adType)
            }


            _maxController.getMaxFeatureControllerInstance().getItCachingV3()
                .isFeatureEnabled() -> {
                return if (adType == "RV_BACKFILL") {
                    _maxController.getMaxFeatureControllerInstance().getItCachingV3()
                        .isRewardedVideoBackfillInclusionEnabled()
                } else if (adType == "REWARDED") {
                    _maxController.getMaxFeatureControllerInstance().getItCachingV3()
                        .isRewardedVideoInclusionEnabled()
                } else {
                    false
                }
            }


            else -> {
                return false
            }
        }
    }

    /**
     * Ad-type and V3 branches list only placements their backend has initialized, so the list can
     * be empty before initialization; the fallback always lists "INTERSTITIAL".
     */
    fun getInterstitialPlacementNames(): List<String> {
        val result = mutableListOf<String>()

        when {
            interstitialAdType.isFeatureEnabled() -> {
                result.addAll(interstitialAdType.getInitializedPlacementNames())
            }

            _maxController.getMaxFeatureControllerInstance().getItCachingV3()
                .isFeatureEnabled() -> {
                result.addAll(maxMultipleInterstitials.getInitializedPlacementNames())
            }

            else -> {
                result.add("INTERSTITIAL")
            }
        }
        return result
    }

    /**
     * The single-interstitial model has only one slot, so its count is 1 or 0 depending on whether
     * "INTERSTITIAL" is ready.
     */
    fun getLoadedAdUnitCount(): Int {
        return when {
            interstitialAdType.isFeatureEnabled() -> {
                interstitialAdType.getLoadedAdUnitCount()
            }

            _maxController.getMaxFeatureControllerInstance().getItCachingV3()
                .isFeatureEnabled() -> {
                maxMultipleInterstitials.getLoadedAdUnitCount()
            }

            else -> {
                if (maxInterstitials.isAvailable("INTERSTITIAL"))
                    return 1
                else
                    return 0
            }
        }
    }

    fun getMaxApplicableAdUnits(): Int {
        return getActiveITFunctionality().getMaxApplicableAdUnits()
    }

    /**
     * Only the V3 and fallback values are multiplied by 1000; the ad-type value is returned
     * unscaled. For example, a legacy max revenue of 0.0025 reports 2.5.
     */
    fun getMaxLoadedCpmCount(): Double {
        return when {
            interstitialAdType.isFeatureEnabled() -> {
                interstitialAdType.getMaxLoadedRevenue()
            }

            _maxController.getMaxFeatureControllerInstance().getItCachingV3()
                .isFeatureEnabled() -> {
                maxMultipleInterstitials.getMaxLoadedRevenue() * 1000
            }

            else -> {
                maxInterstitials.getMaxLoadedRevenue() * 1000
            }
        }
    }

    /**
     * Off (false) unless the placement feature or caching V3 supplies a value.
     */
    fun getMinFloorSwitchForRv(): Boolean {
        return when {
            interstitialPlacement.isFeatureEnabled() -> {
                interstitialPlacement.getMinFloorSwitchForRv()
            }

            _maxController.getMaxFeatureControllerInstance().getItCachingV3()
                .isFeatureEnabled() -> {
                _maxController.getMaxFeatureControllerInstance()
                    .getItCachingV3().getMinFloorSwitchForRv()
            }

            else -> {
                false
            }
        }
    }

    fun getNameForAdUnitId(adUnitId: String): String? {
        return getActiveITFunctionality().getNameForAdUnitId(adUnitId)
    }

    /**
     * The ad-type branch rebuilds the map into a new HashMap, while the other branches return
     * whatever map their backend hands back.
     */
    fun getNameToAdUnitMap(): HashMap<String, AdUnitIt?> {
        return when {
            interstitialAdType.isFeatureEnabled() -> {
                // values that are not AdUnitIt are mapped to null
                @Suppress("UNCHECKED_CAST")
                HashMap<String, AdUnitIt?>(
                    interstitialAdType.getNameToAdUnitMap()
                        .mapValues { it.value as? AdUnitIt }
                )
            }

            _maxController.getMaxFeatureControllerInstance().getItCachingV3()
                .isFeatureEnabled() -> {
                maxMultipleInterstitials.getNameToAdUnitMap()
            }

            else -> {
                maxInterstitials.getNameToAdUnitMap()
            }
        }
    }

    fun getNumberOfAdUnitsInitialised(): Int {
        return getActiveITFunctionality().getNumberOfAdUnitsInitialised()
    }

    /**
     * Without the placement feature every ad unit may be destroyed.
     */
    fun getPlacementDestroyEligibility(adUnit: AdUnit): Boolean {
        return when {
            interstitialPlacement.isFeatureEnabled() -> {
                interstitialPlacement.canDestroyAdForPlacement(adUnit)
            }

            else -> {
                true
            }
        }
    }

    /**
     * 1.0 is returned when neither feature is on, leaving any value it scales unchanged.
     */
    fun getRewardedVideoMultiplier(): Double {
        return when {
            interstitialPlacement.isFeatureEnabled() -> {
                interstitialPlacement.getCrossAdTypeMultiplier(3)
            }

            _maxController.getMaxFeatureControllerInstance().getItCachingV3()
                .isFeatureEnabled() -> {
               _maxController.getMaxFeatureControllerInstance()
                    .getItCachingV3().getRewardedVideoInclusionMultipliers()
            }

            else -> {
                1.0
            }
        }
    }

    /**
     * Builds the interstitial names that may serve rewarded requests. "interstitial_0" or the
     * first V3 name always comes first.
     */
    fun getRewardedVideoPlacementNames(): List<String> {
        val result = mutableListOf<String>()

        when {
            interstitialAdType.isFeatureEnabled() -> {
                // first placement
                result.add("INTERSTITIAL".lowercase() + "_0")

                // optional placements using inclusion switch
                val inclusionSwitch =
                    AdmonMediation.getInstance().getFeatureController()
                        .getRvCaching().getItInclusionSwitch()

                // Switch index i maps to "interstitial_{i+1}". A switch of [1,0,1] adds
                // "interstitial_1" and "interstitial_3", but only if an ad unit exists under that
                // name in the MAX controller.
                inclusionSwitch.forEachIndexed { index, status ->
                    val name = "INTERSTITIAL".lowercase() + "_${index + 1}"
                    if (status.toInt() == 1 && _maxController.getAdUnitForName(name) != null) {
                        result.add(name)
                    }
                }
            }

            _maxController.getMaxFeatureControllerInstance().getItCachingV3()
                .isFeatureEnabled() -> {
                // first interstitial
                result.add(maxMultipleInterstitials.getFirstInterstitialName())

                // multiple interstitials
                if (_maxController.getMaxFeatureControllerInstance().getItCachingV3().isMultipleInterstitialsEnabled()) {
                    val inclusionSwitch =
                        AdmonMediation.getInstance().getFeatureController()
                            .getRvCaching().getItInclusionSwitch()

                    inclusionSwitch.forEachIndexed { index, status ->
                        val name = "INTERSTITIAL".lowercase() + "_${index + 1}"
                        // Unlike the ad-type branch, existence is checked against the
                        // multiple-interstitials model's own name map.
                        if (status.toInt() == 1 && maxMultipleInterstitials.getAdUnitForName(name) != null) {
                            result.add(name)
                        }
                    }
                }
            }

            else -> {
                result.add("INTERSTITIAL")
            }
        }


        return result
    }

    suspend fun initAdTypesAndPlacements() {
        // The ad type must be initialized first because the placement layer is skipped whenever
        // the ad-type feature ends up disabled.
        interstitialAdType.initialize(1,maxMultipleInterstitialsV3,InterstitialAdTypeRuntime())
        if(!interstitialAdType.isFeatureEnabled()) {
            Logger.d("Mediation:", "interstitialController: IT adType not initialized, aborting IT placement init")
            return
        }
        interstitialPlacement.initialize(1,InterstitialPlacementRuntime())
    }

    suspend fun initialize() {
        // The integration health check runs even when interstitials are disabled, and receives
        // that enabled state.
        MediationHealth.checkIntegration(
            "INTERSTITIAL",
            AdmonMediation.getInstance().getAdmonConfig().mediationInterstitialEnabled()
        )
        if (!AdmonMediation.getInstance().getAdmonConfig().mediationInterstitialEnabled()) {
            return
        }
        isInitialized = true

        // Initializes ad units only on the backend active at this moment; a backend that becomes
        // active later is not initialized here.
        getActiveITFunctionality().initializeAdUnits()
    }

    fun isAvailable(placement: String): Boolean {
        if (!isInitialized) {
            Logger.e("Mediation: Max:", "InterstitialController: isAvailable: Interstitial not initialized")
            return false
        }
        return getActiveITFunctionality().isAvailable(placement)
    }

    /* -------------------- MAX CALLBACK FORWARDING -------------------- */

    fun onAdClickedLogic(ad: MaxAdInfo) {
        getActiveITFunctionality().onAdClickedLogic(ad.placement)
    }

    fun onAdClickedProperties(ad: MaxAdInfo) {
        getActiveITFunctionality().onAdClickedProperties(ad.placement)
    }

    override fun onAdDisplayFailedLogic(ad: MaxAdInfo, error: String) {
        getActiveITFunctionality().onAdDisplayFailedLogic(ad.placement, error)
    }

    fun onAdDisplayFailedProperties(ad: MaxAdInfo) {
        getActiveITFunctionality().onAdDisplayFailedProperties(ad.placement)
    }

    override fun onAdDisplayedLogic(ad: MaxAdInfo) {
        getActiveITFunctionality().onAdDisplayedLogic(ad.placement)
    }

    fun onAdDisplayedProperties(ad: MaxAdInfo) {
        getActiveITFunctionality().onAdDisplayedProperties(ad.placement)
    }

    override fun onAdHiddenLogic(ad: MaxAdInfo) {
        // A missing waterfall name is forwarded as an empty string, so backends never receive
        // null.
        getActiveITFunctionality().onAdHiddenLogic(ad.placement, ad.waterfallName ?: "")
    }

    fun onAdHiddenProperties(ad: MaxAdInfo) {
        getActiveITFunctionality().onAdHiddenProperties(ad.placement)
    }

    /**
     * Load failures arrive before a placement is known, so they are routed by ad unit id instead.
     */
    fun onAdLoadFailed(adUnitId: String, error: String, errorMessage: String?) {
        getActiveITFunctionality().onAdLoadFailed(adUnitId, error, errorMessage)
    }

    fun onAdLoaded(ad: MaxAdInfo) {
        getActiveITFunctionality().onAdLoaded(ad.placement)
    }

    /**
     * Runs the reload on a background coroutine so the callback returns at once; it always uses
     * the MAX controller's reload, even when the placement feature is on.
     */
    override fun onBackToBackSequenceComplete(ad: MaxAdInfo) {
        ExecutorUtil.launchDefault({
            _maxController.checkAndReload()
        })
    }

    /**
     * Adds nothing of its own and defers to the interface's default reward handling.
     */
    override fun onUserRewardedLogic(info: MaxAdInfo) {
        super.onUserRewardedLogic(info)
    }

    /* -------------------- RELOAD & SHOW -------------------- */

    fun reload(placement: String, retryCount: Int, reason: String) {
        if (!isInitialized) {
            Logger.e("Mediation: Max:", "InterstitialController: reload: Interstitial not initialized")
            return
        }
        // retryCount and reason pass through unchanged; this layer does no retry counting.
        getActiveITFunctionality().reload(placement, retryCount, reason)
    }

    /**
     * Affects only the backend active now; if flags switch, a value set on another backend stays
     * as it was.
     */
    fun resetInterpretedAdType() {
        getActiveITFunctionality().resetInterpretedAdType()
    }

    override fun setInterpretedAdType(placementName: String, interpretedAdType: Int) {
        getActiveITFunctionality().setInterpretedAdType(placementName, interpretedAdType)
    }

    fun show(placement: String): Boolean {
        Logger.d("Feature:", "InterstitialController: backtoback: show: call for show intersitial gameplacement = $placement")
        if (!isInitialized) {
            Logger.e("Mediation: Max:", "InterstitialController: show: Interstitial not initialized")
            return false
        }
        // Returns the backend's result, or false when initialize has not yet enabled
        // interstitials.
        return getActiveITFunctionality().show(placement)
    }

    /* -------------------- BOOK-KEEPING -------------------- */

    fun updateAdUnit(placementName: String, adUnitIds: List<String>) {
        // Silently ignored when interstitial mediation is disabled, matching initialize's early
        // return.
        if (!AdmonMediation.getInstance().getAdmonConfig().mediationInterstitialEnabled()) return
        getActiveITFunctionality().updateAdUnit(placementName, adUnitIds)
    }

    fun updateDynamicBidsEligibility() {
        // Only acts for the ad-type backend and only while it is not yet eligible, so repeated
        // calls after eligibility do nothing.
        if (interstitialAdType.isFeatureEnabled() && !interstitialAdType.getIsDynamicBidsEligible()) {
            interstitialAdType.updateDynamicBidsEligibility()
        }
    }

    /**
     * Writes to the backend chosen by the same priority as getNameToAdUnitMap, so a later lookup
     * reads the same map while flags stay unchanged.
     */
    fun updateNameToAdUnitMap(name: String, adUnit: AdUnitIt) {
        when {
            interstitialAdType.isFeatureEnabled() -> {
                interstitialAdType.updateNameToAdUnitMap(name, adUnit)
            }

            _maxController.getMaxFeatureControllerInstance().getItCachingV3()
                .isFeatureEnabled() -> {
                maxMultipleInterstitials.updateNameToAdUnitMap(name, adUnit)
            }

            else -> {
                maxInterstitials.updateNameToAdUnitMap(name, adUnit)
            }
        }
    }

}
