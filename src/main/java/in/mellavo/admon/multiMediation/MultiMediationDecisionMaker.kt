/*
 * Coordinates every ad source and placement controller of the mediation layer from one singleton.
 * It starts the eligible SDKs, sends load, show and hide calls to the wrapper chosen by each
 * AdUnit's mediationSource, and receives every SDK callback. Callbacks carry only an ad unit name.
 * That name is resolved through the per-type models, written into the AdUnit's state (loaded,
 * revenue, timestamps, gamePlacement) and forwarded to the handler for its placement or ad type.
 * Start-up runs in order: initialize, then one accepted SDK init, then, on the first SDK callback,
 * a staggered start of all controllers.
 */
package `in`.mellavo.admon.multiMediation

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adSources.admob.AdmobAds
import `in`.mellavo.admon.adSources.max.MaxAds
import `in`.mellavo.admon.adSources.prebid.PrebidAds
import `in`.mellavo.admon.adTypes.AdTypeController
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.constants.MediationConstants.Companion.REVENUE_PRECISION
import `in`.mellavo.admon.feature.customAdapter.CustomAdapterController
import `in`.mellavo.admon.feature.customAdapter.networks.ExternalCustomAdapterController
import `in`.mellavo.admon.mediation.MediationDecisionMaker
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.model.adUnitModel.AdUnitAo
import `in`.mellavo.admon.model.adUnitModel.AdUnitBanner
import `in`.mellavo.admon.model.adUnitModel.AdUnitIt
import `in`.mellavo.admon.model.adUnitModel.AdUnitRv
import `in`.mellavo.admon.multiMediation.abInfra.AbInfra
import `in`.mellavo.admon.multiMediation.adTypeModels.AudioAdRewardedModel
import `in`.mellavo.admon.multiMediation.adTypeModels.AudioAdSkippableModel
import `in`.mellavo.admon.multiMediation.adTypeModels.BannerModel
import `in`.mellavo.admon.multiMediation.adTypeModels.appOpenModel.AppOpenAdTypeRuntimes
import `in`.mellavo.admon.multiMediation.adTypeModels.appOpenModel.AppOpenCachingV3
import `in`.mellavo.admon.multiMediation.adTypeModels.appOpenModel.AppOpenModel
import `in`.mellavo.admon.multiMediation.adTypeModels.interstitialModel.InterstitialAdTypeRuntimes
import `in`.mellavo.admon.multiMediation.adTypeModels.interstitialModel.InterstitialCachingV3
import `in`.mellavo.admon.multiMediation.adTypeModels.interstitialModel.InterstitialModel
import `in`.mellavo.admon.multiMediation.adTypeModels.rewardedModel.RewardedAdTypeRuntimes
import `in`.mellavo.admon.multiMediation.adTypeModels.rewardedModel.RewardedCachingV3
import `in`.mellavo.admon.multiMediation.adTypeModels.rewardedModel.RewardedModel
import `in`.mellavo.admon.multiMediation.audio.audioMobAds.AudioMobAds
import `in`.mellavo.admon.multiMediation.audio.odeeo.OdeeoAds
import `in`.mellavo.admon.multiMediation.placementController.adsOnInactivityController.AdsOnInactivityController
import `in`.mellavo.admon.multiMediation.placementController.appOpenController.AppOpenController
import `in`.mellavo.admon.multiMediation.placementController.audioController.AudioCachingController
import `in`.mellavo.admon.multiMediation.placementController.bannerController.BannerController
import `in`.mellavo.admon.multiMediation.placementController.interstitialController.InterstitialHandler
import `in`.mellavo.admon.multiMediation.placementController.midPuzzleController.MidPuzzleController
import `in`.mellavo.admon.multiMediation.placementController.rewardedController.RewardedHandler
import `in`.mellavo.admon.multiMediation.placementController.screenTransitionController.ScreenTransitionController
import `in`.mellavo.admon.util.ExecutorUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import `in`.mellavo.admon.util.tracking.TrackingManager
import java.util.Locale
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

class MultiMediationDecisionMaker private constructor() : MediationDecisionMaker {

    /**
     * Created on first use and bound to this decision maker. maxxAds and prebiddAds below are
     * built the same way and are returned by getMaxAds and getPrebidAds.
     */
    private val adMobbAds: AdmobAds by lazy { AdmobAds(this) }

    /**
     * Holds the response ad unit name (a String?) and the cpm multiplier (a Number) written by
     * sendAdmobAuctionCompleteData. sendAdmobImpressionRequestData casts the two parts back to
     * these types, so a pair of other types stored through setAuctionData makes that cast throw.
     */
    private var auctionData: Pair<Any?, Any?>? = null

    /**
     * The placement handlers and controllers below stay null until their get method first runs.
     * That getter builds them with this instance and caches them, so all callers share one object.
     */
    private var bannerController: BannerController? = null
    private var interstitialHandler: InterstitialHandler? = null
    private var rewardedHandler: RewardedHandler? = null

    /**
     * Volatile, so a flag set by checkAndInitAdTypeControllers on one thread is seen by
     * onMediationSdkInitialized on another. That method reads it to choose between starting the
     * controllers and forwarding the SDK init to the models.
     */
    @Volatile
    private var controllerInitStarted = false // To prevent multiple initializations
    private var screenTransitionController: ScreenTransitionController? = null
    private var adsOnInactivityController: AdsOnInactivityController? = null
    private var midPuzzleController: MidPuzzleController? = null
    private var appOpenController:AppOpenController? = null
    private val maxxAds: MaxAds by lazy { MaxAds(this) }
    private val prebiddAds: PrebidAds by lazy { PrebidAds(this) }

    /**
     * Set by initialize before any SDK is started. While it is true, later initialize calls return
     * at once, including the ones made by grantConsent and revokeConsent.
     */
    private var isInitialized : Boolean = false

    /**
     * True from onAdDisplayed until onAdHidden or onAdDisplayFailed, for units whose
     * mediationAdType is interstitial, rewarded or app open. Banner and audio units never change
     * it.
     */
    private var isAnyFullScreenAdPlaying : Boolean = false
    /**
     * Null until initialize reads admonConfig.hasConsent() or a consent call writes true or false
     * through setConsentStatus.
     */
    private var consentStatus: Boolean? = null
    private var userId: String? = ""
    /**
     * True between onAppPause and onAppResume.
     */
    private var isAppPaused : Boolean = false

    private var bannerAdModel: BannerModel? = null
    /**
     * Interstitial, rewarded and app open each get their own AdTypeController instance.
     * checkAndInitAdTypeControllers initializes each with the matching caching and runtime
     * objects. The callback paths then query them for destroy eligibility, cpm-on-load, dynamic
     * bids and app-open events.
     */
    private var interstitialAdTypeController: AdTypeController? = null
    private var rewardedAdTypeController: AdTypeController? = null
    private var appOpenAdTypeController: AdTypeController? = null

    /**
     * Built lazily by their getters, like the placement controllers. The two audio models are also
     * searched by getAdUnitForAdUnitName and told about SDK inits.
     */
    private var audioCachingController: AudioCachingController?=null
    private var audioAdRewardedModel: AudioAdRewardedModel?=null
    private var audioAdSkippableModel: AudioAdSkippableModel?=null



    /**
     * Runs once while controllerInitStarted stays set: the first call sets the flag and launches
     * the whole start-up on the default executor, and later calls return at once. Ad-type
     * controllers start before the placement handlers, and the ad units of each type are created
     * one second apart. Resetting the flag through setControllerInitStarted lets a later SDK
     * callback run the sequence again.
     */
    private fun checkAndInitAdTypeControllers() {
        if (controllerInitStarted) return
        controllerInitStarted = true

        // All steps run inside one coroutine, so each starts only after the previous call and its
        // delay have returned.
        ExecutorUtil.launchDefault({
            getRewardedAdTypeController().initialize(
                MediationConstants.REWARDED,
                RewardedCachingV3(this@MultiMediationDecisionMaker), RewardedAdTypeRuntimes()
            )
            getInterstitialAdTypeController().initialize(
                MediationConstants.INTERSTITIAL,
                InterstitialCachingV3(this@MultiMediationDecisionMaker), InterstitialAdTypeRuntimes()
            )
            getAppOpenAdTypeController().initialize(
                MediationConstants.APP_OPEN,
                AppOpenCachingV3(this@MultiMediationDecisionMaker), AppOpenAdTypeRuntimes()
            )
            // The placement handlers are initialized only after all three ad-type controllers have
            // received their caching and runtime objects and a further second has passed.
            delay(1000)

            getBannerController().initialize()

            getInterstitialHandler().initialize()

            getRewardedHandler().initialize()

            getScreenTransitionController().initialize()

            getAdsOnInactivityController().initialize()
            delay(1000)

            // Ad units are created in the order interstitial, rewarded, app open, each one second
            // after the step before. The four delays make the whole sequence take at least four
            // seconds plus the work itself.
            getInterstitialAdTypeController().initializeAdUnits()

            delay(1000)
            getRewardedAdTypeController().initializeAdUnits()

            delay(1000)
            getAppOpenAdTypeController().initializeAdUnits()
            // Reports the placement set-up to unified tracking only after all ad units exist;
            // audioCaching is always passed as false here.
            val instance = AdmonMediation.instance
            instance.featureController.unifiedTracking.multiMedPlacementTypeInfo(instance.featureController.selectiveInit.isFeatureEnabled,
                audioCaching = false,
                isAudioBaseSurfacingEligible = instance.audioMediation.audioController.audioFeatureController.audioSurfacingEligibility)

            // Custom adapter data is fetched only when the config enables the feature. It uses the
            // game id, the environment, the first-session flag, the three A/B variants and the
            // consent status read from AdmonMediation.instance.mediation, not the consentStatus
            // field of this class.
            if(instance.admonConfig.featureCustomAdapterEnabled()) {
                CustomAdapterController.getInstance()
                    .loadCustomAdapterData(
                        instance.admonConfig.gameId(),
                        MediationUtil.getEnvString(),
                        instance.applicationData.getFirstSessionOfTheDay(),
                        AbInfra.getInstance().bannerVariant,
                        AbInfra.getInstance().interstitialVariant,
                        AbInfra.getInstance().rewardedVariant,
                        instance.mediation.consentStatus
                    )
            }
        })

    }

    /**
     * Starts a fresh floor calculation and load for an ad unit after it was hidden or failed to
     * show, through the model for its mediationAdType. Units that AdmobAds reports as preload
     * units are skipped. Banner and other types match no branch and are not reloaded.
     */
    private suspend fun checkAndReloadAdUnit(
        currentAdUnit: AdUnit,
        requestReason: String
    ) {
        if (getAdMobAds().isPreloadAdUnit(currentAdUnit.name)) {
            return
        }
        when (currentAdUnit.mediationAdType) {
            MediationConstants.INTERSTITIAL -> {
                getInterstitialModel().calculateFloorAndLoad(currentAdUnit.name, requestReason)
            }
            MediationConstants.REWARDED -> {
                getRewardedModel().calculateFloorAndLoad(currentAdUnit.name, requestReason)
            }
            MediationConstants.APP_OPEN -> {
                getAppOpenModel().calculateFloorAndLoad(currentAdUnit.name, requestReason)
            }
        }
    }

    /**
     * Gets the ordered list of eligible mediation codes, waits one second, then tries each code's
     * source until an initMediation call returns true. For example, if the first of three codes
     * returns false and the second true, the third is never tried. The AdmobAds app-open utility
     * is launched afterwards whatever the outcome, even when no source accepted.
     */
    private suspend fun initializeEligibleMediation() {
        var eligibleMedList: List<String>

        eligibleMedList =
            MultiMediationEligibility.getInstance().getEligibleMediationList()

        Logger.d(
            MediationConstants.MULTI_MEDIATION,
            "eligible mediation list: $eligibleMedList"
        )

        delay(1000)

        // Stops at the first mediation whose init call is accepted
        for (mediationCode in eligibleMedList) {
            // Codes in the eligibility list are strings; MediationUtil maps each to the integer
            // source constant that initMediation switches on.
            val eligibleMediationCode = MediationUtil.getMediationSourceForMediationCode(mediationCode)
            if (initMediation(eligibleMediationCode)) {
                break
            }
        }

        ExecutorUtil.launchDefault({
            AdmobAds.getInstance().initializeAppOpenUtil()
        })
    }

    /**
     * Returns true only when "AM" is in the eligible mediation list and the eligible interstitial
     * and rewarded unit names hold one that starts with "AM". That name must also contain "IT" for
     * INTERSTITIAL or "RV" for REWARDED. For example, ["AMIT_1", "MXRV_2"] gives true for
     * INTERSTITIAL and false for REWARDED. Other adType values, or an empty list, give false.
     */
    fun admobEnabledForAdType(adType: Int): Boolean {
        val eligibleMedList =
            MultiMediationEligibility.getInstance().getEligibleMediationList()
        if (!eligibleMedList.contains("AM")) {
            return false
        }
        // Both handlers' lists are merged, so the type is decided by the substring in each name,
        // not by the handler that returned it. Entries are dereferenced with !!, so each must be
        // non-null.
        val adUnitList = ArrayList<String?>()
        adUnitList.addAll(getInterstitialHandler().getEligibleAdUnits())
        adUnitList.addAll(getRewardedHandler().getEligibleAdUnits())
        when (adType) {
            MediationConstants.INTERSTITIAL -> {
                if (adUnitList.isNotEmpty()) {
                    for (adUnit in adUnitList) {
                        if (adUnit!!.contains("IT") && adUnit.startsWith(
                                "AM"
                            )
                        ) {
                            return true
                        }
                    }
                }
            }
            MediationConstants.REWARDED -> {
                if (adUnitList.isNotEmpty()) {
                    for (adUnit in adUnitList) {
                        if (adUnit!!.contains("RV") && adUnit.startsWith(
                                "AM"
                            )
                        ) {
                            return true
                        }
                    }
                }
            }
        }
        return false
    }

    /**
     * Asks the controller that owns a placement to destroy ad units it no longer needs. MID_PUZZLE
     * shares the interstitial handler; banner, app open and other placements destroy nothing.
     * onAdHidden calls this last, with the placement the unit had before it was reset.
     */
    suspend fun checkAndDestroyAdUnits(gamePlacement: Int) {
        when (gamePlacement) {
            MediationConstants.INTERSTITIAL -> {
                getInterstitialHandler().checkAndDestroyAdUnits()
            }
            MediationConstants.REWARDED -> {
                getRewardedHandler().checkAndDestroyAdUnits()
            }
            MediationConstants.MID_PUZZLE -> {
                getInterstitialHandler().checkAndDestroyAdUnits()
            }
            MediationConstants.SCREEN_TRANSITION -> {
                getScreenTransitionController().checkAndDestroyAdUnits()
            }
        }
    }

    /**
     * Shows one named ad unit for a game placement and returns whether its source accepted the
     * show call. An unknown name or an unhandled source returns false. restAdUnitNames, the other
     * candidate names, is passed on to the auction data step.
     */
    override fun checkAndShowAd(
        adUnitName: String,
        gamePlacement: Int,
        restAdUnitNames: List<String>
    ): Boolean {
        Logger.d(
            MediationConstants.MULTI_MEDIATION,
            "DM: showAdUnitForAdUnitName: $adUnitName"
        )
        val nextAdUnit: AdUnit? = getAdUnitForAdUnitName(adUnitName)
        if (nextAdUnit != null) {
            val mediationSource = nextAdUnit.mediationSource
            // The placement is set before the show call so that display, click and hide callbacks
            // for this unit are routed to this placement. The reset first clears any placement
            // left from an earlier show.
            nextAdUnit.resetGamePlacement()
            nextAdUnit.gamePlacement = gamePlacement
            Logger.d(
                MediationConstants.MULTI_MEDIATION,
                "DM: sending show call: " + nextAdUnit.name
            )
            // The source constant picks the wrapper. Post-bid shows any available ad for the unit
            // name, the two audio sources show through their singletons, and any other source
            // refuses the show.
            val showCallAccepted: Boolean = when (mediationSource) {
                MediationConstants.MEDIATION_MAPPING_INT_MAX -> {
                    getMaxAds().showAd(nextAdUnit)
                }
                MediationConstants.MEDIATION_MAPPING_INT_ADMOB -> {
                    getAdMobAds().showAd(nextAdUnit)
                }
                MediationConstants.MEDIATION_MAPPING_INT_PREBID -> {
                    getPrebidAds().showAd(nextAdUnit)
                }
                MediationConstants.MEDIATION_MAPPING_INT_POST_BID -> {
                    AdmonMediation.instance.mediation.postBidAds.showAnyAdUnitAvailable(
                        adUnitName
                    )
                }
                MediationConstants.MEDIATION_MAPPING_INT_ODEEO -> {
                    OdeeoAds.showAnyAdUnitAvailable(nextAdUnit)
                }
                MediationConstants.MEDIATION_MAPPING_INT_AUDIOMOB -> {
                    AudioMobAds.showAnyAdUnitAvailable(nextAdUnit)
                }
                else -> {
                    false
                }
            }
            if (showCallAccepted) {
                //record view here
                AdmonMediation.instance.featureController.unifiedTracking.viewRequest(
                    nextAdUnit
                )
                // sendAdmobAuctionCompleteData reads nextAdUnit.revenue as a bid, so it must run
                // before revenue is zeroed below.
                sendAdmobAuctionCompleteData(
                    adUnitShown = nextAdUnit, restAdUnitNames
                )

                // A shown unit is treated as spent. revenue and loaded are cleared, so best-cpm
                // and availability checks skip it until a new load. The placement is written again
                // for the callbacks that follow.
                nextAdUnit.revenue = 0.0
                nextAdUnit.loaded = false
                nextAdUnit.gamePlacement = gamePlacement
                return true
            } else {
                // On a refused show the placement is cleared, so a later callback for this unit is
                // not routed to this placement.
                nextAdUnit.resetGamePlacement()
            }
        }
        return false
    }

    fun getAdMobAds(): AdmobAds{
        return adMobbAds;
    }

    /**
     * Returns the destroyEligibility flag of the matching ad-type controller; banner and other
     * types always give false.
     */
    fun getAdTypeDestroyEligibility(adType:Int):Boolean{
        return when(adType){
            MediationConstants.INTERSTITIAL->getInterstitialAdTypeController().destroyEligibility
            MediationConstants.REWARDED->getRewardedAdTypeController().destroyEligibility
            MediationConstants.APP_OPEN->getAppOpenAdTypeController().destroyEligibility
            else->false
        }
    }

    /**
     * Searches the banner, interstitial, rewarded and app-open models in that order and returns
     * the first match, so an id present in two models resolves to the earlier one. The audio
     * models are not searched by id. An id rejected by MediationUtil.isValidString, or not found
     * anywhere, gives null.
     */
    override fun getAdUnitForAdUnitId(adUnitId: String): AdUnit? {
        if (!MediationUtil.isValidString(adUnitId)) {
            return null
        }
        var foundAdUnit: AdUnit? =
            getBannerAdModel().getAdUnitForAdUnitId(adUnitId)
        if (foundAdUnit == null) {
            foundAdUnit =
                getInterstitialModel().getAdUnitForAdUnitId(adUnitId)
        }
        if (foundAdUnit == null) {
            foundAdUnit =
                getRewardedModel().getAdUnitForAdUnitId(adUnitId)
        }
        if (foundAdUnit == null) {
            foundAdUnit = getAppOpenModel().getAdUnitForAdUnitId(adUnitId)
        }
        return foundAdUnit
    }

    /**
     * Uses the same order as the id lookup, then the rewarded and skippable audio models. Every
     * callback in this class resolves its unit through this method, so a name missing from all six
     * models makes those callbacks return early.
     */
    override fun getAdUnitForAdUnitName(adUnitName: String): AdUnit? {
        if (!MediationUtil.isValidString(adUnitName)) {
            return null
        }
        var foundAdUnit: AdUnit? =
            getBannerAdModel().getAdUnitForName(adUnitName)
        if (foundAdUnit == null) {
            foundAdUnit =
                getInterstitialModel().getAdUnitForName(adUnitName)
        }
        if (foundAdUnit == null) {
            foundAdUnit =
                getRewardedModel().getAdUnitForName(adUnitName)
        }
        if (foundAdUnit == null) {
            foundAdUnit =
                getAppOpenModel().getAdUnitForName(adUnitName)
        }
        if (foundAdUnit == null) {
            foundAdUnit = getAudioAdRewardedModel().getAdUnitForName(adUnitName)
        }
        if (foundAdUnit == null) {
            foundAdUnit = getAudioAdSkippableModel().getAdUnitForName(adUnitName)
        }
        return foundAdUnit
    }

    /**
     * Scans the loaded units of the type and keeps the id with the strictly highest revenue,
     * starting from 0.0. A unit with zero revenue is never picked, and on a tie the first in map
     * order wins. Example: A loaded at 0.002, B loaded at 0.005 and C not loaded at 0.01 give B's
     * id. With nothing loaded, or for app open and other types, the result is the empty string.
     */
    override fun getAdUnitIdWithBestLoadedCpm(adType: Int): String {
        val adUnitCollection: Collection<AdUnit?> = when (adType) {
            MediationConstants.INTERSTITIAL ->
                getInterstitialModel().getNameToAdUnitMap().values
            MediationConstants.REWARDED -> getRewardedModel().getNameToAdUnitMap().values
            MediationConstants.BANNER -> getBannerAdModel().getNameToAdUnitMap().values
            else -> emptyList()
        }
        var bestLoadedAdUnitId: String? = ""
        var highestRevenue = 0.0
        for (unit in adUnitCollection) {
            if (unit != null && unit.loaded) {
                if (unit.revenue > highestRevenue) {
                    bestLoadedAdUnitId = unit.adUnitId
                    highestRevenue = unit.revenue
                }
            }
        }
        return bestLoadedAdUnitId!!
    }

    /**
     * Takes the ad type as its text name ("INTERSTITIAL", "REWARDED", "BANNER", "APP_OPEN"), not
     * the integer constant; any other text gives an empty list. Each entry is the AdUnit's own
     * name field, read from the map values rather than the keys.
     */
    override fun getAdUnitNamesForAdType(adType: String): List<String> {
        val adUnitNameList = ArrayList<String>()
        when (adType) {
            "INTERSTITIAL" -> {
                val nameToAdUnitMap =
                    getInterstitialModel().getNameToAdUnitMap()
                for ((_, value) in nameToAdUnitMap) {
                    adUnitNameList.add(value.name)
                }
            }
            "REWARDED" -> {
                val nameToAdUnitMap1 =
                    getRewardedModel().getNameToAdUnitMap()
                for ((_, value) in nameToAdUnitMap1) {
                    adUnitNameList.add(value.name)
                }
            }
            "BANNER" -> {
                val nameToAdUnitMap2 = getBannerAdModel().getNameToAdUnitMap()
                for ((_, value) in nameToAdUnitMap2) {
                    adUnitNameList.add(value.name)
                }
            }
            "APP_OPEN" -> {
                val nameToAdUnitMap3 = getAppOpenModel().getNameToAdUnitMap()
                for ((_, value) in nameToAdUnitMap3) {
                    adUnitNameList.add(value.name)
                }
            }
        }
        return adUnitNameList
    }

    /**
     * Gives the unit's 1-based position in the placement's multiplier-adjusted sorted cpm list, as
     * a string, but only while its adjusted cpm is above zero. Example: ["A:4.0","B:0","C:1.5"]
     * gives "1" for A, "" for B and "3" for C. An unknown name, a placement without a sorted list,
     * a name not in the list or a parse error all give the empty string.
     */
    fun getAdUnitRankForPlacement(placement: Int, adUnitName: String): String {
        try {
            val adUnit = getAdUnitForAdUnitName(adUnitName) ?: return ""
            val sortedCpmArray = getSortedCpmArray(placement, true)
            if (sortedCpmArray.isEmpty()) {
                return ""
            }
            for (i in sortedCpmArray.indices) {
                // Entries have the form "name:cpm". A name that itself holds a colon splits into
                // more than two parts and is skipped.
                val cpmData = sortedCpmArray[i].split(":")
                if (cpmData.size == 2) {
                    if (cpmData[0] == adUnit.name) {
                        return if (cpmData[1].toDouble() > 0) (i + 1).toString() + "" else ""
                    }
                }
            }
        } catch (e: Exception) {
            Logger.e(
                MediationConstants.MULTI_MEDIATION,
                "Exception occurred",
                e
            )
        }
        return ""
    }

    /**
     * Joins the model's map keys with ":", so keys A, B and C give "A:B:C". An unhandled type
     * gives the empty string.
     */
    fun getAdUnitsForAdType(adType: Int): String {
        var genericMap: List<String> = mutableListOf()
        when (adType) {
            MediationConstants.INTERSTITIAL -> genericMap =
                getInterstitialModel().getNameToAdUnitMap().keys.toMutableList()
            MediationConstants.BANNER -> genericMap =
                getBannerAdModel().getNameToAdUnitMap().keys.toMutableList()
            MediationConstants.REWARDED -> genericMap =
                getRewardedModel().getNameToAdUnitMap().keys.toMutableList()
            MediationConstants.APP_OPEN -> genericMap =
                getAppOpenModel().getNameToAdUnitMap().keys.toMutableList()
        }
        return genericMap.joinToString(":")
    }

    /**
     * Returns the ad-type controller's admobCpmOnLoad only while that controller's feature is
     * enabled. Otherwise, and for every type except interstitial and rewarded, it returns 0.
     */
    fun getAdmobCpmOnLoadForAdType(adType: Int): Int {
        var cpmOnLoad = 0
        when (adType) {
            MediationConstants.INTERSTITIAL -> if (getInterstitialAdTypeController().isFeatureEnabled) {
                cpmOnLoad = getInterstitialAdTypeController().admobCpmOnLoad
            }
            MediationConstants.REWARDED -> if (getRewardedAdTypeController().isFeatureEnabled) {
                cpmOnLoad = getRewardedAdTypeController().admobCpmOnLoad
            }
        }
        return cpmOnLoad
    }

    /**
     * Built on the first call with this instance and kept in the field, so later calls return the
     * same controller. The other controller and handler getters below follow the same pattern.
     */
    fun getAdsOnInactivityController(): AdsOnInactivityController {
        return adsOnInactivityController ?: AdsOnInactivityController(this).also {
            adsOnInactivityController = it
        }
    }

    fun getAppOpenAdTypeController(): AdTypeController {
        return appOpenAdTypeController ?: AdTypeController().also {
            appOpenAdTypeController = it
        }
    }

    fun getAppOpenController(): AppOpenController {
        return appOpenController ?: AppOpenController().also {
            appOpenController = it
        }
    }

    /**
     * The app-open model is held by AppOpenCachingV3, not by this class, so this returns the model
     * that class exposes. The interstitial and rewarded models are fetched the same way from their
     * caching classes.
     */
    fun getAppOpenModel(): AppOpenModel {
        return AppOpenCachingV3.getAppOpenAdModel()
    }

    fun getAuctionData(): Pair<Any?, Any?>? {
        return auctionData
    }

    override fun getAudioAdRewardedModel():AudioAdRewardedModel{
        return audioAdRewardedModel ?: AudioAdRewardedModel().also { audioAdRewardedModel = it }
    }

    override fun getAudioAdSkippableModel(): AudioAdSkippableModel {
        return audioAdSkippableModel ?: AudioAdSkippableModel().also { audioAdSkippableModel = it }
    }

    /**
     * Builds the controller on the first call, so the nullable return type never yields null here;
     * isAnyAdAvailable depends on this through its !!.
     */
    override fun getAudioCachingController(): AudioCachingController? {
        if (audioCachingController == null) {
            audioCachingController = AudioCachingController(this)
        }
        return audioCachingController
    }

    fun getBannerAdModel(): BannerModel {
        return bannerAdModel ?: BannerModel(this).also {
            bannerAdModel = it
        }
    }

    fun getBannerController(): BannerController {
        return bannerController ?: BannerController(this).also {
            bannerController = it
        }
    }

    /**
     * This and the other banner timing getters only pass through to the banner model.
     */
    fun getBannerHiddenCount(): Int {
        return getBannerAdModel().getBannerHiddenCount()
    }

    fun getConsentStatus(): Boolean? {
        return consentStatus
    }

    fun getControllerInitStarted(): Boolean {
        return controllerInitStarted
    }

    /**
     * Asks the handler of the current placement how a unit of mediationAdType is weighed inside
     * that placement. For example, a rewarded unit compared in the interstitial placement uses the
     * interstitial handler's rewarded multiplier. Placements other than interstitial and rewarded
     * give 1.0, so the cpm is compared unchanged.
     */
    fun getCpmComparisonMultiplier(mediationAdType: Int, currAdType: Int): Double {
        var showMul = 1.0
        when (currAdType) {
            MediationConstants.INTERSTITIAL -> {
                showMul = getInterstitialHandler().getCpmComparisonMultiplier(mediationAdType)
            }
            MediationConstants.REWARDED -> {
                showMul = getRewardedHandler().getCpmComparisonMultiplier(mediationAdType)
            }
        }
        return showMul
    }

    /**
     * Joins the placement controller's eligible units with ":". App open and other placements give
     * the empty string. The rewarded branch reads getEligibleAdUnits, the same list
     * admobEnabledForAdType reads.
     */
    fun getEligibleAdUnitNamesForPlacement(adType: Int): String{
        var eligibleAdUnits:List<String> = ArrayList()

        when(adType){
            MediationConstants.INTERSTITIAL->{
                eligibleAdUnits = getInterstitialHandler().getEligibleAdUnitNames()
            }

            MediationConstants.BANNER->{
                eligibleAdUnits = getBannerController().getEligibleAdUnitNames()
            }

            MediationConstants.REWARDED->{
                eligibleAdUnits = getRewardedHandler().getEligibleAdUnits()
            }
        }
        return eligibleAdUnits.joinToString(":")
    }

    /**
     * Reads the init state that each source wrapper or singleton keeps; an unknown source counts
     * as not initialized.
     */
    override fun getInitStatusOfSource(mediationSource: Int): Boolean {
        var initStatus = false
        initStatus = when (mediationSource) {
            MediationConstants.MEDIATION_MAPPING_INT_ADMOB -> {
                getAdMobAds().sdkInitStatus

            }
            MediationConstants.MEDIATION_MAPPING_INT_MAX -> {
                getMaxAds().sdkInitStatus
            }
            MediationConstants.MEDIATION_MAPPING_INT_POST_BID -> {
                AdmonMediation.instance.mediation.postBidAds.isInitialized
            }
            MediationConstants.MEDIATION_MAPPING_INT_PREBID -> {
                getPrebidAds().sdkInitStatus
            }
            MediationConstants.MEDIATION_MAPPING_INT_ODEEO -> {
                OdeeoAds.getIsSdkInitialized()
            }
            MediationConstants.MEDIATION_MAPPING_INT_AUDIOMOB -> {
                AudioMobAds.getIsSdkInitialized()
            }
            else -> {
                false
            }
        }
        return initStatus
    }

    fun getInterstitialAdTypeController(): AdTypeController {
        return interstitialAdTypeController ?: AdTypeController().also {
            interstitialAdTypeController = it
        }
    }

    fun getInterstitialHandler(): InterstitialHandler {
        return interstitialHandler ?: InterstitialHandler(this).also {
            interstitialHandler = it
        }
    }

    fun getInterstitialModel(): InterstitialModel {
        return InterstitialCachingV3.getInterstitialAdModel()
    }

    fun getIsAppPaused(): Boolean {
        return isAppPaused
    }

    fun getLastBannerLoadTime(): Long {
        return getBannerAdModel().getLastBannerLoadTime()
    }

    fun getMaxAds(): MaxAds {
        return maxxAds
    }

    /**
     * Turns the handler's highest placement cpm into per-impression revenue by dividing by 1000; a
     * cpm of 5.0 gives 0.005. Placements other than interstitial and rewarded give 0.0.
     */
    override fun getMaxLoadedAdjustedRevenueForGamePlacement(gamePlacement: Int): Double {
        var adjustedRevenue = 0.0
        when (gamePlacement) {
            MediationConstants.INTERSTITIAL -> {
                adjustedRevenue =
                    getInterstitialHandler().getMaxItPlacementCpm() / 1000.0
            }
            MediationConstants.REWARDED -> {
                adjustedRevenue =
                    getRewardedHandler().getMaxRvPlacementCpm() / 1000.0
            }
        }
        return adjustedRevenue
    }

    fun getMidPuzzleController(): MidPuzzleController {
        return midPuzzleController ?: MidPuzzleController(this).also {
            midPuzzleController = it
        }
    }

    /**
     * A unit may be destroyed only when the interstitial, rewarded, screen-transition and
     * ads-on-inactivity controllers all allow it. The && chain stops at the first one that
     * refuses.
     */
    fun getPlacementDestroyEligibility(adUnit: AdUnit): Boolean {
        return getInterstitialHandler().getPlacementDestroyEligibility(adUnit) && getRewardedHandler().getPlacementDestroyEligibility(adUnit) && getScreenTransitionController().getPlacementDestroyEligibility(
            adUnit
        ) && AdmonMediation.instance.featureController.adsOnInactivity.adsOnInactivityPlacementController.canDestroyAdForPlacement(
            adUnit
        )
    }

    fun getPrebidAds(): PrebidAds {
        return prebiddAds
    }

    fun getRewardedAdTypeController(): AdTypeController {
        return rewardedAdTypeController ?: AdTypeController().also {
            rewardedAdTypeController = it
        }
    }

    fun getRewardedHandler(): RewardedHandler {
        return rewardedHandler ?: RewardedHandler(this).also {
            rewardedHandler = it
        }
    }

    fun getRewardedModel(): RewardedModel {
        return RewardedCachingV3.getRewardedAdModel()
    }

    fun getScreenTransitionController(): ScreenTransitionController {
        return screenTransitionController ?: ScreenTransitionController(this).also {
            screenTransitionController = it
        }
    }

    /**
     * Returns "adUnitName:cpm" entries in the placement's sorted order; with [multiplier]
     * the cpm is scaled by the cpm comparison multiplier for the placement.
     */
    fun getSortedCpmArray(placement: Int, multiplier: Boolean): Array<String> {
        // Each handler supplies its own sorted name order, and this method keeps that order. Names
        // that no model knows are skipped. With the multiplier, a cpm of 4.0 and a multiplier of
        // 0.8 give the entry "name:3.2".
        val eligibleAdUnits: List<String>? = when (placement) {
            MediationConstants.INTERSTITIAL -> getInterstitialHandler().getSortedAdUnitNames()
            MediationConstants.BANNER -> getBannerController().getSortedAdUnitNames()
            MediationConstants.REWARDED -> getRewardedHandler().getSortedAdUnitNames()
            else -> null
        }
        if (eligibleAdUnits == null) {
            return emptyArray()
        }
        val cpmDataList = ArrayList<String>()
        for (adUnitName in eligibleAdUnits) {
            val adUnit = getAdUnitForAdUnitName(adUnitName) ?: continue
            if (multiplier) {
                cpmDataList.add(
                    adUnit.name + ":" + MediationUtil.toNonScientificString(
                        adUnit.cpm * getCpmComparisonMultiplier(adUnit.mediationAdType, placement)
                    )
                )
            } else {
                cpmDataList.add(adUnit.name + ":" + MediationUtil.toNonScientificString(adUnit.cpm))
            }
        }
        return cpmDataList.toTypedArray()
    }

    fun getTimeFromLastBannerHide(): Long {
        return getBannerAdModel().getTimeFromLastBannerHide()
    }

    fun getTimeFromLastBannerViewRequest(): Long {
        return getBannerAdModel().getTimeFromLastGameViewRequest()
    }

    /**
     * Counts the entries of the multiplier-adjusted sorted list whose cpm is above zero. For
     * example, ["A:2.5","B:0","C:1.2"] gives 2. A placement without a list or a parse error gives
     * 0.
     */
    fun getTotalLoadedAdUnits(placement: Int): Int {
        try {
            val sortedCpmData = getSortedCpmArray(placement, true)
            if (sortedCpmData.isEmpty()) {
                return 0
            }
            var totalAdUnitsLoaded = 0
            for (i in sortedCpmData.indices) {
                val cpmStringArray = sortedCpmData[i].split(":")
                if (cpmStringArray.size == 2) {
                    if (cpmStringArray[1].toDouble() > 0) {
                        totalAdUnitsLoaded++
                    }
                }
            }
            return totalAdUnitsLoaded
        } catch (e: Exception) {
            Logger.e(
                MediationConstants.MULTI_MEDIATION,
                "Exception occurred",
                e
            )
        }
        return 0
    }

    fun getUserId(): String? {
        return userId
    }

    /**
     * Sets consent to true, then calls initialize on the default executor. On the first initialize
     * call the value is replaced by admonConfig.hasConsent(). If initialization has already
     * happened, initialize returns at once and the value set here stays.
     */
    fun grantConsent(userAlreadyProvidedConsent: Boolean) {
        ExecutorUtil.launchDefault({
            Logger.d(MediationConstants.MULTI_MEDIATION, "consent: got grant consent call")
            setConsentStatus(true)
            initialize()
        })
    }

    /**
     * Picks the source from the ad unit name itself through MediationUtil, not from a looked-up
     * AdUnit, and calls that wrapper's hideBanner. Sources without a banner branch leave the
     * result false.
     */
    fun hideBanner(adUnitName: String): Boolean {
        var hideBannerCallSuccess = false
        val hideBannerSource = MediationUtil.getMediationSourceForAdUnitName(adUnitName)
        when (hideBannerSource) {
            MediationConstants.MEDIATION_MAPPING_INT_MAX -> {
                hideBannerCallSuccess = getMaxAds().hideBanner(adUnitName)
            }
            MediationConstants.MEDIATION_MAPPING_INT_ADMOB -> {
                hideBannerCallSuccess = getAdMobAds().hideBanner(adUnitName)
            }
            MediationConstants.MEDIATION_MAPPING_INT_PREBID -> {
                hideBannerCallSuccess = getPrebidAds().hideBanner(adUnitName)
            }
        }
        Logger.d(
            MediationConstants.MULTI_MEDIATION,
            "bannerHideCall: status: $hideBannerCallSuccess"
        )
        return hideBannerCallSuccess
    }

    /**
     * Builds the audio caching controller if needed and initializes it on the default executor
     * instead of the caller's thread.
     */
    override fun initAudioCachingController() {
        ExecutorUtil.launchDefault({
            getAudioCachingController()?.initialize();
        })

    }

    /**
     * Starts the SDK of one source and returns whether that source accepted the init call;
     * initializeEligibleMediation stops trying sources at the first true. Unknown sources return
     * false.
     */
    override fun initMediation(mediationSource: Int): Boolean {
        return when (mediationSource) {
            MediationConstants.MEDIATION_MAPPING_INT_MAX -> {
                getMaxAds().initialize()
            }
            MediationConstants.MEDIATION_MAPPING_INT_ADMOB -> {
                getAdMobAds().initialize()
            }
            MediationConstants.MEDIATION_MAPPING_INT_PREBID -> {
                getPrebidAds().initialize()
            }
            MediationConstants.MEDIATION_MAPPING_INT_ODEEO -> {
                OdeeoAds.initialize()
            }
            MediationConstants.MEDIATION_MAPPING_INT_AUDIOMOB -> {
                AudioMobAds.initialize()
            }
            else -> false
        }
    }

    /**
     * Runs the start-up once. It reads consent from the config, then marks the instance
     * initialized before the slow steps, so repeated calls during or after start-up return early.
     * It loads the A/B ad unit data before any SDK init is attempted.
     */
    suspend fun initialize() {
        synchronized(this) {
            if (isInitialized == true) {
                return
            }
            isInitialized = true
        }
        //Check consent before proceeding
        consentStatus = AdmonMediation.instance.admonConfig.hasConsent()

        Logger.d(
            MediationConstants.MULTI_MEDIATION,
            "got initialize call on DM, initializing Mediation"
        )
        isInitialized = true

        AbInfra.getInstance().loadAdUnitData()

        initializeEligibleMediation()
    }

    /**
     * Only the MaxAds, AdmobAds and post-bid sources are asked; prebid, audio and unknown sources
     * always report no ad. Post-bid checks by unit name, the other two by the AdUnit.
     */
    override fun isAdAvailable(adUnit: AdUnit): Boolean {
        val mediationSource = adUnit.mediationSource
        return when (mediationSource) {

            MediationConstants.MEDIATION_MAPPING_INT_MAX -> {
                getMaxAds().isAdAvailable(adUnit)
            }
            MediationConstants.MEDIATION_MAPPING_INT_ADMOB -> {
                getAdMobAds().isAdAvailable(adUnit)
            }
            MediationConstants.MEDIATION_MAPPING_INT_POST_BID -> {
                AdmonMediation.instance.mediation.postBidAds.isAnyAdUnitAvailable(adUnit.name)
            }
            else -> {
                false
            }
        }
    }

    fun isAdmobPreloadingAdUnit(adUnit: AdUnit): Boolean {
        return adUnit.mediationSource == MediationConstants.MEDIATION_MAPPING_INT_ADMOB && getAdMobAds().isPreloadAdUnit(
            adUnit.name
        )
    }

    /**
     * Delegates to the placement's controller. bypassAdLoadingStatus reaches only the
     * interstitial, rewarded and mid-puzzle checks. BANNER always answers true, and the audio
     * check uses the first value of the pair its controller returns. Other placements, app open
     * included, give false.
     */
    fun isAnyAdAvailable(
        gamePlacement: Int,
        bypassAdLoadingStatus: Boolean
    ): Boolean {
        Logger.d(
            MediationConstants.MULTI_MEDIATION,
            "isAnyAdAvailable: $gamePlacement"
        )
        when (gamePlacement) {
            MediationConstants.INTERSTITIAL -> return getInterstitialHandler().isAnyAdAvailable(
                bypassAdLoadingStatus
            )
            MediationConstants.REWARDED -> return getRewardedHandler().isAnyAdAvailable(
                bypassAdLoadingStatus
            )
            MediationConstants.MID_PUZZLE -> return getMidPuzzleController().isAnyAdAvailable(
                bypassAdLoadingStatus
            )
            MediationConstants.BANNER -> return true
            MediationConstants.SCREEN_TRANSITION -> return getScreenTransitionController().isAnyAdAvailable()
            MediationConstants.ADS_ON_INACTIVITY -> return getAdsOnInactivityController().isAnyAdAvailable()
            MediationConstants.AUDIO -> {
                return getAudioCachingController()!!.isAnyAdAvailable().first
            }
        }
        return false
    }

    fun isAnyFullScreenAdPlaying(): Boolean {
        return isAnyFullScreenAdPlaying
    }

    fun isCachingMultipleItEnabledForUser(): Boolean {
        return getInterstitialHandler().isInterstitialCachingEnabled()
    }

    /**
     * Stamps the click time first. A banner click records an app pause attributed to the banner
     * screen and is not passed to featureController.onAdClicked; other types notify the feature
     * controller. The listener is chosen by the placement the unit was shown for, so a rewarded
     * unit shown in the interstitial placement raises onInterstitialAdClicked. Historical and
     * unified click tracking always follow.
     */
    override fun onAdClicked(mediationSource: Int, adUnitName: String) {
        val currentAdUnit = getAdUnitForAdUnitName(adUnitName) ?: return
        currentAdUnit.setClickTimeStamp()
        if (currentAdUnit.mediationAdType == MediationConstants.BANNER) {
            AdmonMediation.instance.applicationData.setAdAppPauseStatus(true, "BANNER")
            AdmonMediation.instance.mediation.mediationData.screenAfterAppPause = MediationUtil.getNameForGamePlacement(MediationConstants.BANNER)
        } else {
            AdmonMediation.instance.featureController.onAdClicked(currentAdUnit, mediationSource)
        }
        when (currentAdUnit.gamePlacement) {
            MediationConstants.INTERSTITIAL -> {
                AdmonMediation.instance.mediationListeners?.onInterstitialAdClicked()
            }

            MediationConstants.REWARDED -> {
                AdmonMediation.instance.mediationListeners?.onRewardedVideoAdClicked()
            }
            MediationConstants.APP_OPEN -> {
                getAppOpenAdTypeController().onAdClickedLogic(adUnitName)
                getAppOpenAdTypeController().onAdClickedProperties(adUnitName)
            }
            MediationConstants.MID_PUZZLE -> {
                AdmonMediation.instance.mediationListeners?.onMidPuzzleAdClicked()
            }
            MediationConstants.SCREEN_TRANSITION -> {
                AdmonMediation.instance.mediationListeners?.onScreenTransitionAdClicked()
            }
            MediationConstants.ADS_ON_INACTIVITY -> {
                AdmonMediation.instance.mediationListeners?.onAdOnInactivityClicked()
            }
        }
        AdmonMediation.instance.featureController.historicalClient.onAdClick(
            currentAdUnit.gamePlacement,
            currentAdUnit.gamePlacement,
            mediationSource,
            currentAdUnit.name
        )

        AdmonMediation.instance.featureController.unifiedTracking.clickTracking(currentAdUnit)
    }

    /**
     * Tracks the failure and clears the full-screen flag for interstitial, rewarded and app-open
     * units. It then informs the feature controller and the placement's listener or controller,
     * and schedules a reload with reason "view" on the default executor. Back-to-back and
     * ads-on-inactivity failures go to their controllers instead of a listener.
     */
    override fun onAdDisplayFailed(
        mediationSource: Int,
        adUnitName: String,
        error: String
    ) {
        val currentAdUnit = getAdUnitForAdUnitName(adUnitName) ?: return
        AdmonMediation.instance.featureController.unifiedTracking.viewFailTracking(
            currentAdUnit,
            error
        )
        if (currentAdUnit.mediationAdType == MediationConstants.INTERSTITIAL || currentAdUnit.mediationAdType == MediationConstants.REWARDED || currentAdUnit.mediationAdType == MediationConstants.APP_OPEN) {
            isAnyFullScreenAdPlaying = false
        }
        AdmonMediation.instance.featureController.onAdDisplayFailed(currentAdUnit)
        when (currentAdUnit.gamePlacement) {
            MediationConstants.INTERSTITIAL -> {
                AdmonMediation.instance.mediationListeners?.onInterstitialAdDisplayFailed(error)
            }
            MediationConstants.REWARDED -> {
                AdmonMediation.instance.mediationListeners?.onRewardedVideoAdDisplayFailed(error)
            }
            MediationConstants.APP_OPEN -> {
                getAppOpenController().onAdDisplayFailed(error)
                getAppOpenAdTypeController().onAdDisplayFailedLogic(adUnitName, error)
                getAppOpenAdTypeController().onAdDisplayFailedProperties(adUnitName)
                AdmonMediation.instance.mediationListeners?.onAppOpenAdDisplayFailed(error)
            }
            MediationConstants.MID_PUZZLE -> {
                AdmonMediation.instance.mediationListeners?.onMidPuzzleAdDisplayFailed(error)
            }
            MediationConstants.SCREEN_TRANSITION -> {
                AdmonMediation.instance.mediationListeners?.onScreenTransitionAdDisplayFailed(
                    error
                )
            }
            MediationConstants.INTERSTITIAL_BACK_TO_BACK -> {
                getInterstitialHandler().getBackToBackMultiController()
                    .onAdDisplayFailed(adUnitName, error)
            }
            MediationConstants.REWARDED_BACK_TO_BACK -> {
                getRewardedHandler().getBackToBackMultiController()
                    .onAdDisplayFailed(adUnitName, error)
            }
            MediationConstants.ADS_ON_INACTIVITY -> {
                getAdsOnInactivityController().onAdDisplayFailed(adUnitName, error)
            }
        }
        ExecutorUtil.launchDefault({
            checkAndReloadAdUnit(currentAdUnit, "view")
        })
    }

    /**
     * Runs on the caller's thread, unlike onAdHidden and onAdLoaded. Full-screen units set the
     * playing flag, send creative and device-volume tracking and supply the force-close time;
     * other units pass -1. View tracking gets the revenue times 1000, so 0.004 becomes 4.0. The
     * view time and count are updated before the placement's controller is told.
     */
    override fun onAdDisplayed(
        mediationSource: Int,
        adUnitName: String,
        revenue: Double
    ) {
        Logger.d(
            MediationConstants.MULTI_MEDIATION, "decisionMaker: onAdDisplayed received for source:"
                    + mediationSource + " name:" + adUnitName + ", revenue:" + revenue
        )
        val currentAdUnit: AdUnit = getAdUnitForAdUnitName(adUnitName) ?: return

       val maxForceCloseTime: Int =
            if (currentAdUnit.mediationAdType == MediationConstants.INTERSTITIAL || currentAdUnit.mediationAdType == MediationConstants.REWARDED || currentAdUnit.mediationAdType == MediationConstants.APP_OPEN) {
                isAnyFullScreenAdPlaying = true

                val forceCloseTime = AdmonMediation.instance.featureController.forceClose.forceCloseTime
                AdmonMediation.instance.featureController.unifiedTracking.creativeTracking(currentAdUnit, revenue)

                // Mid-puzzle views are tracked under the fixed label "MID_INTERSTITIAL" instead of
                // the unit name; onAdHidden uses the same label for the matching "end" event.
                val eventLabelForDeviceVolumeTrack = if (currentAdUnit.gamePlacement == MediationConstants.MID_PUZZLE) "MID_INTERSTITIAL" else currentAdUnit.name
                AdmonMediation.instance.featureController.unifiedTracking.trackDeviceVolumePercentage(eventLabelForDeviceVolumeTrack, "start")

                AdmonMediation.instance.featureController.onAdDisplayed(currentAdUnit)
                AdmonMediation.instance.mediation.mediationData.screenAfterAppPause = MediationUtil.getNameForGamePlacement(currentAdUnit.gamePlacement)
                // On iOS the app-pause parameters are set when a full-screen ad opens; onAdHidden
                // sets the resume parameters when it closes.
                if (MediationUtil.isIOS()) {
                    AdmonMediation.instance.checkAndSetAppPauseParams()
                }

                forceCloseTime
            } else {
                -1
            }
        AdmonMediation.instance.featureController.unifiedTracking.viewTracking(
            currentAdUnit,
            (1000 * revenue),
            maxForceCloseTime
        )
        currentAdUnit.setViewTimeStamp()

        currentAdUnit.incViewCount()

        // Branch switch based on game placement
        when (currentAdUnit.gamePlacement) {
            MediationConstants.INTERSTITIAL -> {
                getInterstitialHandler().onAdDisplayed(adUnitName)
            }
            MediationConstants.BANNER -> {
                getBannerController().onAdDisplayed(adUnitName)
            }
            MediationConstants.REWARDED -> {
                getRewardedHandler().onAdDisplayed(adUnitName)
            }
            MediationConstants.APP_OPEN -> {
                getAppOpenController().onAdDisplayed()
                getAppOpenAdTypeController().onAdDisplayedLogic(adUnitName)
                getAppOpenAdTypeController().onAdDisplayedProperties(adUnitName)
                AdmonMediation.instance.mediationListeners?.onAppOpenAdDisplayed()
            }
            MediationConstants.MID_PUZZLE -> {
                getMidPuzzleController().onAdDisplayed(adUnitName)
                AdmonMediation.instance.mediationListeners?.onMidPuzzleAdDisplayed()
            }
            MediationConstants.SCREEN_TRANSITION -> {
                getScreenTransitionController().onAdDisplayed(adUnitName)
            }
            MediationConstants.INTERSTITIAL_BACK_TO_BACK -> {
                getInterstitialHandler().getBackToBackMultiController()
                    .onAdDisplayed(adUnitName)
            }
            MediationConstants.REWARDED_BACK_TO_BACK -> {
                getRewardedHandler().getBackToBackMultiController()
                    .onAdDisplayed(adUnitName)
            }
            MediationConstants.ADS_ON_INACTIVITY -> {
                getAdsOnInactivityController().onAdDisplayed(adUnitName)
            }
        }
    }

    /**
     * All close handling runs on the default executor. Full-screen units clear the playing flag,
     * stamp the close time and report a force close. After the placement's controller is told, the
     * listener gets fresh availability, the placement is reset, the unit is reloaded and the
     * placement's spare units are destroyed.
     */
    override fun onAdHidden(mediationSource: Int, adUnitName: String) {
        ExecutorUtil.launchDefault({
            val currentAdUnit: AdUnit = getAdUnitForAdUnitName(adUnitName) ?: return@launchDefault
            if (currentAdUnit.mediationAdType == MediationConstants.INTERSTITIAL || currentAdUnit.mediationAdType == MediationConstants.REWARDED || currentAdUnit.mediationAdType == MediationConstants.APP_OPEN) {
                isAnyFullScreenAdPlaying = false
                currentAdUnit.setCloseTimeStamp()
                // The ad counts as force-closed if any of the three force-close features reports
                // it; the result goes only to close tracking.
                val isForceClosed = AdmonMediation.instance.featureController.forceClose.didForceCloseAd() || AdmonMediation.instance.featureController.forceCloseV2.didForceCloseAd || AdmonMediation.instance.featureController.p2EAdTuning.didForceCloseAd()
                AdmonMediation.instance.featureController.unifiedTracking.closeTracking(currentAdUnit, isForceClosed)

                val eventLabelForDeviceVolumeTrack = if (currentAdUnit.gamePlacement == MediationConstants.MID_PUZZLE) "MID_INTERSTITIAL" else currentAdUnit.name
                AdmonMediation.instance.featureController.unifiedTracking.trackDeviceVolumePercentage(eventLabelForDeviceVolumeTrack, "end")

                AdmonMediation.instance.featureController.onAdHidden(currentAdUnit)
                if (MediationUtil.isIOS()) {
                    AdmonMediation.instance.checkAndSetAppResumeParams()
                }
            }
            // The placement is kept in a local before resetGamePlacement below, because
            // checkAndDestroyAdUnits needs the placement the ad was shown for.
            val gamePlacement = currentAdUnit.gamePlacement
            when(gamePlacement) {
                MediationConstants.INTERSTITIAL -> {
                    getInterstitialHandler().onAdHidden(adUnitName)
                }
                MediationConstants.REWARDED -> {
                    getRewardedHandler().onAdHidden(adUnitName)
                }
                MediationConstants.MID_PUZZLE -> {
                    getMidPuzzleController().onAdHidden(adUnitName);
                }
                MediationConstants.SCREEN_TRANSITION -> {
                    getScreenTransitionController().onAdHidden(adUnitName)
                }
                MediationConstants.INTERSTITIAL_BACK_TO_BACK -> {
                    getInterstitialHandler().getBackToBackMultiController().onAdHidden(adUnitName)
                    AdmonMediation.instance.applicationData.timeSinceLastIT = 0L
                }
                MediationConstants.REWARDED_BACK_TO_BACK -> {
                    getRewardedHandler().getBackToBackMultiController().onAdHidden(adUnitName);
                    AdmonMediation.instance.applicationData.timeSinceLastRV = 0L
                }
                MediationConstants.ADS_ON_INACTIVITY -> {
                    getAdsOnInactivityController().onAdHidden(adUnitName)
                }
            }
            // Availability is read only after the controllers have handled the close, so the
            // listener sees their updated state.
            val isInterstitialAvailable = AdmonMediation.instance.mediation.isInterstitialAvailable(false)
            val isRewardedViewAvailable = AdmonMediation.instance.mediation.isRewardedVideoAvailable(false)
            AdmonMediation.instance.mediationListeners?.onAdAvailabilityChanged(isInterstitialAvailable, isRewardedViewAvailable)
            currentAdUnit.resetGamePlacement()
            checkAndReloadAdUnit(currentAdUnit, "view")
            checkAndDestroyAdUnits(gamePlacement)
        })
    }

    /**
     * Tracks the failure, marks the unit neither loaded nor loading and raises its retry count.
     * These updates happen even for preload units, which then stop before custom adapter tracking
     * and controller routing. Post-bid units are left out of historical tracking. The handler is
     * picked by mediationAdType, not by gamePlacement.
     */
    override fun onAdLoadFailed(
        mediationSource: Int,
        adUnitName: String,
        error: String
    ) {
        val unit = getAdUnitForAdUnitName(adUnitName) ?: return

        AdmonMediation.instance.featureController.unifiedTracking.loadFail(unit, error)
        val currentAdUnit = unit
        currentAdUnit.loadInProgress = false
        currentAdUnit.loaded = false
        currentAdUnit.incRetryCount()
        if (unit.mediationSource.toInt() != MediationConstants.MEDIATION_MAPPING_INT_POST_BID) {
            AdmonMediation.instance.featureController.historicalClient.onAdLoadFailed(unit.name)
        }
        if (getAdMobAds().isPreloadAdUnit(currentAdUnit.name)) {
            Logger.d(
                MediationConstants.MULTI_MEDIATION,
                "onAdLoadFailed: current adUnit is PRELOAD adUnit, not forwarding request to controllers to reload"
            )
            return
        }

        ExternalCustomAdapterController.getInstance().fireRequestTrackingForExternalFlowLogic(
            currentAdUnit.mediationAdType,
            currentAdUnit.adUnitId,
            false
        )
        Logger.d(
            MediationConstants.MULTI_MEDIATION, "onAdLoadFailed: mediationSource:"
                    + mediationSource + " adUnitName:" + adUnitName
        )

        // Branch switch based on ad type
        when (currentAdUnit.mediationAdType) {
            MediationConstants.INTERSTITIAL -> {
                getInterstitialHandler().onAdLoadFailed(adUnitName, error)
            }
            MediationConstants.BANNER -> {
                getBannerController().onAdLoadFailed(adUnitName)
            }
            MediationConstants.REWARDED -> {
                getRewardedHandler().onAdLoadFailed(adUnitName, error)
            }
            MediationConstants.APP_OPEN -> {
                getAppOpenAdTypeController().onAdLoadFailed(unit.adUnitId, error, "")
            }
        }
    }

    /**
     * Runs on the default executor and marks the unit loaded with the reported revenue, which the
     * best-cpm and show paths read later. A unit with mediationAdType -1 gets a ten-second load
     * delay timeout. Preload units stop after historical tracking. Others notify the feature
     * controller and AdmobAds.onAdReceived, then the handler for their mediationAdType.
     */
    override fun onAdLoaded(
        mediationSource: Int,
        adUnitName: String,
        revenue: Double
    ) {
        ExecutorUtil.launchDefault({
            val unit = getAdUnitForAdUnitName(adUnitName) ?: return@launchDefault
            AdmonMediation.instance.featureController.unifiedTracking.loadSuccess(unit)

            if (unit.mediationAdType == -1) {
                unit.loadDelayTimeOut = MediationConstants.MILLI_SECS_IN_10_SECONDS
            }
            unit.loaded = true
            unit.loadInProgress = false
            unit.revenue = revenue
            if (unit.mediationSource.toInt() != MediationConstants.MEDIATION_MAPPING_INT_POST_BID) {
                AdmonMediation.instance.featureController.historicalClient.onAdLoaded(unit.name)
            }

            if (getAdMobAds().isPreloadAdUnit(unit.name)) {
                Logger.d(
                    MediationConstants.MULTI_MEDIATION, "onAdLoaded: current " +
                            "adUnit is PRELOAD adUnit, " +
                            "not forwarding request to controllers"
                )
                return@launchDefault
            }
            AdmonMediation.instance.featureController.onAdLoaded(unit)
            Logger.d(
                MediationConstants.MULTI_MEDIATION, "onAdLoaded: adUnit loaded with mediationSource: "
                        + mediationSource + " and adUnit name: " + adUnitName +
                        " loadDelayTimeOut: " + unit.loadDelayTimeOut
            )

            // A unit whose placement is app open needs the AdmobAds SDK initialized. If it is not,
            // the callback ends here with the unit already marked loaded, and neither onAdReceived
            // nor the app-open controller is called.
            when (unit.gamePlacement){
                MediationConstants.APP_OPEN->if(!AdmobAds.getInstance().initializationStatus)return@launchDefault
            }

            AdmobAds.getInstance().onAdReceived(unit)

            // Branch switch based on ad type
            when (unit.mediationAdType) {
                MediationConstants.INTERSTITIAL -> {
                    getInterstitialHandler().onAdLoaded(adUnitName)
                }
                MediationConstants.BANNER -> {
                    getBannerController().onAdLoaded(adUnitName)
                }
                MediationConstants.REWARDED -> {
                    getRewardedHandler().onAdLoaded(adUnitName)
                }
                MediationConstants.APP_OPEN-> {
                    getAppOpenAdTypeController().onAdLoaded(unit.adUnitId,"")
                }
            }
        })
    }

    /**
     * Marks the app paused and has the banner controller hide the current banner.
     */
    override fun onAppPause() {
        isAppPaused = true
        getBannerController().hideBanner(false)
    }

    /**
     * Clears the pause flag. When isMaxBannerEnabled is false, the banner wrappers first switch
     * their attached activity with false as the resume argument. Then the banner controller shows
     * any loaded banner and the banner model is told of the resume.
     */
    override fun onAppResume(isMaxBannerEnabled: Boolean) {
        isAppPaused = false

        if(!isMaxBannerEnabled)
            switchAttachedActivityForBannerMediations(false)
        getBannerController().showAnyAdAvailable(false)
        getBannerAdModel().onResume()
    }

    /**
     * The first SDK callback starts the controller sequence and is not forwarded to the models;
     * that sequence creates the ad units later. Every later callback, from another source or a
     * repeat, is forwarded to all six models on the default executor.
     */
    override fun onMediationSdkInitialized(mediationSource: Int) {
        Logger.d(
            MediationConstants.MULTI_MEDIATION,
            "initializingMediation: gotInitCallback: $mediationSource"
        )
        AdmonMediation.instance.featureController.unifiedTracking.initCallback(mediationSource)
        if (!controllerInitStarted) {
            checkAndInitAdTypeControllers()
        } else {
            ExecutorUtil.launchDefault({
                getBannerAdModel().onSdkInitialized(mediationSource)
                getInterstitialModel().onSdkInitialized(mediationSource)
                getRewardedModel().onSdkInitialized(mediationSource)
                getAppOpenModel().onSdkInitialized(mediationSource)
                getAudioAdRewardedModel().onSdkInitialized(mediationSource)
                getAudioAdSkippableModel().onSdkInitialized(mediationSource)
            })
        }
    }

    /**
     * Builds the impression-level revenue tracking event and passes the revenue on to historical
     * data, dynamic bids, the listener and the AdmobAds sharing step. Any exception, including a
     * ClassCastException from auctionData, is caught and logged, and the remaining steps are
     * skipped. sendAdmobImpressionRequestData receives the revenue as reported, not the
     * custom-adapter replacement.
     */
    override fun onRevenuePaid(
        mediationSource: Int,
        adUnitName: String,
        revenue: Double,
        revenueRealTime: Boolean,
        revenueData: String,
        dummy: String,
        adLabel: String,
        networkName: String,
        precision: REVENUE_PRECISION
    ) {
        var trackedRevenueData = revenueData
        try {
            val currentAdUnit: AdUnit =
                getAdUnitForAdUnitName(adUnitName) ?: return
            var trackingLabel = AdmonMediation.instance.applicationData.screen
            // For non-banner units, "#" and the w2e trigger source are appended when that source
            // is not blank; screen "home" and source "shop" give "home#shop". The source is
            // asserted non-null, but banner units never reach that check because the && stops
            // first.
            val w2eSrcSuffix =
                if (currentAdUnit.mediationAdType != MediationConstants.BANNER && AdmonMediation.instance.applicationData.w2eTriggerSource!!
                        .isNotBlank()
                ) {
                    "#" + AdmonMediation.instance.applicationData.w2eTriggerSource
                } else {
                    ""
                }
            trackingLabel += w2eSrcSuffix
            currentAdUnit.setRevenueReceivedTimeStamp()

            val customAdapterController = ExternalCustomAdapterController.getInstance()
            customAdapterController.handleAdShownEvent(
                adUnitName,
                currentAdUnit.loadedNetwork
            )

            var newRevenue = revenue
            var sourceNetwork = ""
            // When the loaded network name contains "custom event" or "psmaxcustomadapter" in any
            // case, the revenue is replaced by the cpm the custom adapter recorded for the network
            // it showed, and that network is added as "@name". A reported revenue of -1.0 keeps
            // both the revenue and trackedRevenueData as received. The shown network is then reset
            // for this ad type.
            if (currentAdUnit.loadedNetwork.lowercase(Locale.ROOT)
                    .contains("custom event")
                || currentAdUnit.loadedNetwork.lowercase(Locale.ROOT)
                    .contains("psmaxcustomadapter")
            ) {
                newRevenue = customAdapterController.getAdShownNetworkCpm(currentAdUnit.mediationAdType)
                val sourceString =
                    customAdapterController.getNetworkShown(currentAdUnit.mediationAdType)

                if (revenue == -1.0) {
                    newRevenue = revenue
                } else {
                    trackedRevenueData = MediationUtil.toNonScientificString(newRevenue)
                }
                sourceNetwork = "@$sourceString"
                customAdapterController.resetNetworkShown(currentAdUnit.mediationAdType)
            }

            trackingLabel = currentAdUnit.loadedNetwork + sourceNetwork + "." + trackingLabel

            // Placement suffix appended to the ILRD tracking label
            val trackingSubLabel: String = when (currentAdUnit.mediationAdType) {
                MediationConstants.INTERSTITIAL -> {
                    if (currentAdUnit.gamePlacement == MediationConstants.APP_OPEN) {
                        "app_open"
                    } else if (currentAdUnit.gamePlacement == MediationConstants.REWARDED &&
                        currentAdUnit.name != "RV_BACKFILL"
                    ) {
                        "w2e"
                    } else if (currentAdUnit.gamePlacement == MediationConstants.INTERSTITIAL &&
                        currentAdUnit.name == "RV_BACKFILL"
                    ) {
                        "inter"
                    } else if (currentAdUnit.gamePlacement == MediationConstants.MID_PUZZLE) {
                        "mid_interstitial"
                    } else if (currentAdUnit.gamePlacement == MediationConstants.REWARDED_BACK_TO_BACK) {
                        "btobRV" + AdmonMediation.instance.applicationData.backToBackShownCount
                    } else if (currentAdUnit.gamePlacement == MediationConstants.INTERSTITIAL_BACK_TO_BACK) {
                        "btobIT" + AdmonMediation.instance.applicationData.backToBackShownCount
                    }
                    else if (currentAdUnit.gamePlacement == MediationConstants.SCREEN_TRANSITION) {
                        "screen_transition"
                    }
                    else if (currentAdUnit.gamePlacement == MediationConstants.ADS_ON_INACTIVITY) {
                        "ad_on_inactivity"
                    }
                    else {
                        ""
                    }
                }
                MediationConstants.REWARDED -> {
                    if (currentAdUnit.gamePlacement == MediationConstants.INTERSTITIAL) {
                        "inter"
                    } else if (currentAdUnit.gamePlacement == MediationConstants.MID_PUZZLE) {
                        "mid_interstitial"
                    } else if (currentAdUnit.gamePlacement == MediationConstants.INTERSTITIAL_BACK_TO_BACK) {
                        "btobIT" + AdmonMediation.instance.applicationData.backToBackShownCount
                    } else if (currentAdUnit.gamePlacement == MediationConstants.REWARDED_BACK_TO_BACK) {
                        "btobRV" + AdmonMediation.instance.applicationData.backToBackShownCount
                    }
                    else if (currentAdUnit.gamePlacement == MediationConstants.SCREEN_TRANSITION) {
                        "screen_transition"
                    }
                    else if (currentAdUnit.gamePlacement == MediationConstants.ADS_ON_INACTIVITY) {
                        "ad_on_inactivity"
                    }
                    else {
                        ""
                    }
                }
                MediationConstants.APP_OPEN->{
                    if (currentAdUnit.gamePlacement == MediationConstants.INTERSTITIAL) {
                        "inter"
                    } else if (currentAdUnit.gamePlacement == MediationConstants.REWARDED) {
                        "w2e"
                    }
                    else if (currentAdUnit.gamePlacement == MediationConstants.SCREEN_TRANSITION) {
                        "screen_transition"
                    }
                    else if (currentAdUnit.gamePlacement == MediationConstants.ADS_ON_INACTIVITY) {
                        "ad_on_inactivity"
                    }
                    else {
                        ""
                    }
                }
                else -> {
                    ""
                }
            }

            if (trackingSubLabel.isNotEmpty()) {
                trackingLabel += ".$trackingSubLabel"
            }
            val trackNameILRD = MediationUtil.getILRDTrackK(mediationSource)

            // Joins creative id and unit name with "@", so creative "c123" on unit "U1" gives
            // "c123@U1".
            val mKey = currentAdUnit.creativeId + "@" + currentAdUnit.name

            val trackAdType = MediationUtil.getTrackAdType(currentAdUnit.mediationAdType)
            TrackingManager.getInstance().track(
                trackNameILRD,
                currentAdUnit.networkPlacement,
                trackAdType,
                currentAdUnit.adUnitId,
                trackingLabel,
                mKey,
                trackedRevenueData
            )

            // The possibly replaced revenue as a plain decimal string; this is the form the
            // listener receives.
            val revenue1 = MediationUtil.toNonScientificString(newRevenue)
            // Only real-time revenue reaches historical tracking and the per-type follow-up:
            // interstitial and rewarded controllers recompute dynamic bid eligibility, and banners
            // update their model. The listener and sharing steps below run for every event.
            if (revenueRealTime) {

                AdmonMediation.instance.featureController.historicalClient.onImpressionReceived(
                    adUnitName,
                    currentAdUnit.mediationAdType,
                    currentAdUnit.gamePlacement,
                    mediationSource,
                    newRevenue,
                    currentAdUnit.showMultiplier
                )

                // Branch switch based on ad type
                when (currentAdUnit.mediationAdType) {
                    MediationConstants.INTERSTITIAL -> {
                        getInterstitialAdTypeController().updateDynamicBidsEligibility()
                    }
                    MediationConstants.BANNER -> {
                        getBannerAdModel().onBannerRevenuePaid()
                    }
                    MediationConstants.REWARDED -> {
                        getRewardedAdTypeController().updateDynamicBidsEligibility()
                    }
                }
            }

            AdmonMediation.instance.mediationListeners?.onAdRevenuePaid(
                currentAdUnit.name, currentAdUnit.adUnitId, currentAdUnit.loadedNetwork,
                currentAdUnit.networkPlacement, revenue1, adLabel,
                mediationSource, MediationUtil.getNameForGamePlacement(currentAdUnit.gamePlacement)
            )

            // Firebase logging
            sendImpressionInfoToFirebase(currentAdUnit, newRevenue)
            sendAdmobImpressionRequestData(
                mediationSource,
                currentAdUnit.mediationAdType,
                revenue,
                precision
            )
        } catch (exception: Exception) {
            Logger.e(
                MediationConstants.MULTI_MEDIATION,
                "Exception occurred ILRD:",
                exception
            )
        }
    }

    /**
     * Grants the reward unless the unit is shown in the interstitial placement and is a rewarded
     * unit or is named "RV_BACKFILL". A rewarded unit in the rewarded placement grants, the same
     * unit used as an interstitial does not, and an interstitial unit with another name grants in
     * any placement. Granting marks the video as fully seen, tracks the grant and informs the
     * feature controller.
     */
    fun onUserRewarded(adUnitName: String) {
        val currentAdUnit =
            getAdUnitForAdUnitName(adUnitName) ?: return
        if ((currentAdUnit.mediationAdType != MediationConstants.REWARDED &&
                    currentAdUnit.name != "RV_BACKFILL") ||
                    currentAdUnit.gamePlacement != MediationConstants.INTERSTITIAL) {
            getRewardedHandler().setVideoSeenCompletely(true)
            AdmonMediation.instance.featureController.unifiedTracking.grantApprovedTracking(currentAdUnit)

            AdmonMediation.instance.featureController.onUserRewarded()
        }
    }

    /**
     * Creates the post-bid ad units in the interstitial and rewarded models; banner and app open
     * get none here.
     */
    fun postBidInitComplete() {
        getInterstitialModel().initPostBidAdUnits()
        getRewardedModel().initPostBidAdUnits()
    }

    /**
     * Hands a reload, with its retry attempt and reason, to the interstitial or rewarded ad-type
     * controller. Names unknown to every model and other types do nothing.
     */
    suspend fun reloadAdUnit(
        adType:Int,
        adUnitName:String,
        retryAttempt:Int,
        requestReason:String
    ){
        val unit = getAdUnitForAdUnitName(adUnitName)?:return
        when(adType){
            MediationConstants.INTERSTITIAL->{
                getInterstitialAdTypeController().reload(
                    adUnitName,
                    retryAttempt,
                    requestReason
                )
            }
            MediationConstants.REWARDED->{
                getRewardedAdTypeController().reload(
                    adUnitName,
                    retryAttempt,
                    requestReason
                )
            }
        }
    }


    /**
     * Sets consent to false, then calls initialize. As with grantConsent, a first initialize call
     * replaces the value with the config's consent, and a later call leaves it.
     */
    fun revokeConsent(userAlreadyProvidedConsent: Boolean) {
        ExecutorUtil.launchDefault({
            Logger.d(MediationConstants.MULTI_MEDIATION, "consent: got revoke  consent call")
            setConsentStatus(false)
            initialize()
        })
    }

    /**
     * Shares the auction result of a shown interstitial/rewarded ad with the admob sdk.
     * The response ad unit and cpm multiplier are kept in [auctionData] for the impression event.
     */
    fun sendAdmobAuctionCompleteData(
        adUnitShown: AdUnit,
        adUnitNames: List<String>
    ) {

        // While the AdmobAds SDK is not initialized, or the shown unit is neither interstitial nor
        // rewarded, nothing is shared and auctionData keeps its earlier value.
        if (!AdmobAds.getAdmobFunctionality().initializationStatus) {
            Logger.d(
                MediationConstants.MULTI_MEDIATION,
                "admobDataSharing: admob sdk is not initialized"
            )
            return
        }
        if (adUnitShown.mediationAdType != MediationConstants.INTERSTITIAL && adUnitShown.mediationAdType != MediationConstants.REWARDED) {
            return
        }
        Logger.d(
            MediationConstants.MULTI_MEDIATION, "admobDataSharing: view request: adUnitShown: " + adUnitShown.name + " nextAdUnits: " + adUnitNames
        )
        val highestOtherBid: Double
        val responseIdAdUnitName: String?
        val sourceIdAdUnitName: String?
        var showAdUnitCpmMultiplier = 1.0

        // The other bid comes from the first name of the competing source in restAdUnitNames
        // order. For a MaxAds interstitial, the first "AMIT" name becomes the response unit and
        // the shown unit's revenue is the bid. For MaxAds rewarded the first "AM" name is used; if
        // it is an interstitial unit, the shown revenue is scaled by the interstitial handler's
        // rewarded multiplier (0.01 × 0.8 gives 0.008), and that multiplier is stored.
        when (adUnitShown.mediationSource) {
            MediationConstants.MEDIATION_MAPPING_INT_MAX -> {
                when (adUnitShown.mediationAdType) {
                    MediationConstants.INTERSTITIAL -> {
                        sourceIdAdUnitName =
                            adUnitNames.firstOrNull { it.startsWith("AMIT") }
                        highestOtherBid = adUnitShown.revenue
                        responseIdAdUnitName = sourceIdAdUnitName
                    }
                    MediationConstants.REWARDED -> {
                        sourceIdAdUnitName =
                            adUnitNames.firstOrNull { it.startsWith("AM") }
                        if (sourceIdAdUnitName == null) {
                            highestOtherBid = adUnitShown.revenue
                        } else {
                            // A candidate name no model knows, or one of another ad type, ends the
                            // method without touching auctionData.
                            val hwcpmAdUnit = getAdUnitForAdUnitName(sourceIdAdUnitName) ?: return
                            if (hwcpmAdUnit.mediationAdType == MediationConstants.REWARDED) {
                                highestOtherBid = adUnitShown.revenue
                            } else if (hwcpmAdUnit.mediationAdType == MediationConstants.INTERSTITIAL) {
                                showAdUnitCpmMultiplier =
                                    getInterstitialHandler().getCpmComparisonMultiplier(MediationConstants.REWARDED)
                                highestOtherBid =
                                    adUnitShown.revenue * showAdUnitCpmMultiplier
                            } else {
                                return
                            }
                        }
                        responseIdAdUnitName = sourceIdAdUnitName
                    }
                    else -> {
                        return
                    }
                }
            }
            // When AdmobAds shows, the response unit is the shown one, and the bid comes from the
            // first "MX" candidate, or is 0.0 when there is none. For a shown interstitial, a
            // rewarded candidate's revenue is scaled by the rewarded multiplier, so 0.02 × 0.5
            // gives 0.01. The stored multiplier stays 1.0 in this branch.
            MediationConstants.MEDIATION_MAPPING_INT_ADMOB -> {
                when (adUnitShown.mediationAdType) {
                    MediationConstants.INTERSTITIAL -> {
                        sourceIdAdUnitName =
                            adUnitNames.firstOrNull { it.startsWith("MX") }
                        if (sourceIdAdUnitName != null) {
                            val highestRevenueAdUnit = getAdUnitForAdUnitName(sourceIdAdUnitName) ?: return
                            if (highestRevenueAdUnit.mediationAdType == MediationConstants.REWARDED) {
                                val rewardedCpmMultiplier =
                                    getInterstitialHandler().getCpmComparisonMultiplier(MediationConstants.REWARDED)
                                highestOtherBid =
                                    highestRevenueAdUnit.revenue * rewardedCpmMultiplier
                            } else if (highestRevenueAdUnit.mediationAdType == MediationConstants.INTERSTITIAL) {
                                highestOtherBid = highestRevenueAdUnit.revenue
                            } else {
                                return
                            }
                        } else {
                            highestOtherBid = 0.0
                        }
                        responseIdAdUnitName = adUnitShown.name
                    }
                    MediationConstants.REWARDED -> {
                        sourceIdAdUnitName =
                            adUnitNames.firstOrNull { it.startsWith("MX") }
                        if (sourceIdAdUnitName == null) {
                            highestOtherBid = 0.0
                        } else {
                            val highestRevenueAdUnit = getAdUnitForAdUnitName(sourceIdAdUnitName) ?: return
                            highestOtherBid = highestRevenueAdUnit.revenue
                        }
                        responseIdAdUnitName = adUnitShown.name
                    }
                    else -> {
                        return
                    }
                }
            }
            else -> {
                return
            }
        }
        // Stored before the event is recorded, so the revenue callback for this impression can
        // find the response unit and multiplier.
        auctionData = Pair(responseIdAdUnitName, showAdUnitCpmMultiplier)
        Logger.d(
            MediationConstants.MULTI_MEDIATION, "admobDataSharing: sending admob auction complete data: showAdUnitRevenue: " + adUnitShown.revenue
                    + " responseIdAdUnitName: " + responseIdAdUnitName + " highestOtherBid: " + MediationUtil.toNonScientificString(highestOtherBid)
        )

        getAdMobAds().recordAuctionEvent(
            if (responseIdAdUnitName != null) getAdUnitForAdUnitName(responseIdAdUnitName) else null,
            MediationUtil.toNonScientificString(highestOtherBid)
        )
    }

    /**
     * Sends the revenue of an interstitial or rewarded impression from MaxAds or AdmobAds to the
     * AdmobAds SDK, scaled by the multiplier in auctionData; revenue 0.01 with multiplier 0.8 is
     * sent as 0.008. Nothing is sent while the SDK is not initialized or no auction data exists.
     * auctionData is not cleared here, so a later impression without a new show reuses it.
     */
    fun sendAdmobImpressionRequestData(
        mediationSource: Int, currentAdTypeInt: Int,
        revenue: Double, revenuePrecisionTier: REVENUE_PRECISION
    ) {

        if (!AdmobAds.getAdmobFunctionality().initializationStatus) {
            Logger.d(
                MediationConstants.MULTI_MEDIATION,
                "admobDataSharing: admob sdk is not initialized"
            )
            return
        }

        if (mediationSource != MediationConstants.MEDIATION_MAPPING_INT_MAX && mediationSource != MediationConstants.MEDIATION_MAPPING_INT_ADMOB) {
            return
        }
        if (currentAdTypeInt != MediationConstants.INTERSTITIAL && currentAdTypeInt != MediationConstants.REWARDED) {
            return
        }
        val auctionData = this.auctionData ?: return
        // The casts expect the pair written by sendAdmobAuctionCompleteData: a String? name and a
        // Number multiplier.
        val adUnitName = auctionData.component1() as String?
        var showAdUnitCpmMultiplier = 1.0
        if (auctionData != null) {
            showAdUnitCpmMultiplier = (auctionData.component2() as Number).toDouble()
        }
        val currentAdUnit =
            if (adUnitName != null) getAdUnitForAdUnitName(adUnitName) else null
        val finalPublisherReceivedRevenue = revenue * showAdUnitCpmMultiplier
        Logger.d(MediationConstants.MULTI_MEDIATION,
            "admobDataSharing: sending admob impression " + "request data: responseAdUnitName: "
                    + adUnitName + " adValue: " + finalPublisherReceivedRevenue + " precision: " + revenuePrecisionTier)
        getAdMobAds().recordImpressionEvent(
            currentAdUnit,
            MediationUtil.toNonScientificString(finalPublisherReceivedRevenue),
            revenuePrecisionTier
        )
    }

    /**
     * Pushes the UID token to the networks; sendRequestForAdUnit calls this before every new load
     * request.
     */
    fun sendDataBeforeAdLoad() {
        AdmonMediation.instance.featureController.uidIntegration.setUidTokenToNetworks()
    }

    /**
     * Returns true without a new request when the unit is already loaded or loading, so callers
     * treat both as success; an unknown name or source returns false. Only an accepted load marks
     * the unit as loading with revenue 0.0, tracks the request and notifies the custom adapter
     * controller. A request with reason "retry_request" keeps the earlier request time.
     */
    override suspend fun sendRequestForAdUnit(adUnitName: String, requestReason: String): Boolean {
        Logger.d(
            MediationConstants.MULTI_MEDIATION,
            "sending load call to adUnit $adUnitName"
        )
        val adUnit: AdUnit =
            getAdUnitForAdUnitName(adUnitName) ?: return false
        if (adUnit.loaded) {
            Logger.d(
                MediationConstants.MULTI_MEDIATION,
                "$adUnitName adUnit already loaded, returning "
            )
            return true
        }
        if (adUnit.loadInProgress) {
            Logger.d(
                MediationConstants.MULTI_MEDIATION,
                "$adUnitName adUnit load already in progress, returning "
            )
            return true
        }
        sendDataBeforeAdLoad()
        val mediationSource = adUnit.mediationSource
        var loadCallAccepted = false
        when (mediationSource) {
            MediationConstants.MEDIATION_MAPPING_INT_MAX -> {
                loadCallAccepted = getMaxAds().requestAdUnit(adUnit)
            }
            MediationConstants.MEDIATION_MAPPING_INT_ADMOB -> {
                loadCallAccepted = getAdMobAds().requestAdUnit(adUnit, requestReason)
            }
            MediationConstants.MEDIATION_MAPPING_INT_PREBID -> {
                loadCallAccepted = getPrebidAds().requestAdUnit(adUnit)
            }
            MediationConstants.MEDIATION_MAPPING_INT_ODEEO -> {
                loadCallAccepted = OdeeoAds.requestAdUnit(adUnit)
            }
            MediationConstants.MEDIATION_MAPPING_INT_AUDIOMOB -> {
                loadCallAccepted = AudioMobAds.requestAdUnit(adUnit)
            }
        }
        if (loadCallAccepted) {
            ExternalCustomAdapterController.getInstance()
                .processLoadAdEvent(adUnit.adUnitId, adUnit.mediationAdType)
            adUnit.updateDataBeforeRequest(requestReason)
            AdmonMediation.instance.featureController.unifiedTracking.requestTracking(
                adUnit,
                requestReason
            )

            adUnit.loaded = false
            adUnit.loadInProgress = true
            adUnit.revenue = 0.0
            if (requestReason != "retry_request") {
                adUnit.setRequestTimeStamp()
            }
        }
        return loadCallAccepted
    }

    fun setAuctionData(auctionData: Pair<Any?, Any?>?) {
        this.auctionData = auctionData
    }

    fun setConsentStatus(consentStatus: Boolean?) {
        this.consentStatus = consentStatus
    }

    /**
     * Setting this to false lets the next onMediationSdkInitialized run
     * checkAndInitAdTypeControllers again.
     */
    fun setControllerInitStarted(controllerInitStarted: Boolean) {
        this.controllerInitStarted = controllerInitStarted
    }

    /**
     * setMediationUid and setUserId both write the same userId field.
     */
    fun setMediationUid(uid: String?) {
        userId = uid
    }

    fun setUserId(userId: String?) {
        this.userId = userId
    }

    /**
     * Runs the placement's show on the default executor and waits for its answer. Only the
     * interstitial, rewarded and mid-puzzle placements can show; other placements complete with
     * false. An exception from the show completes the deferred exceptionally, which makes the wait
     * below fail.
     */
    override fun showAnyAdAvailable(gamePlacement: Int): Boolean {
        Logger.d(
            MediationConstants.MULTI_MEDIATION,
            "showAnyAdAvailable: " + gamePlacement + ""
        )

        val result = CompletableDeferred<Boolean>()
        val job = ExecutorUtil.launchDefault({
            try {
                when (gamePlacement) {
                    MediationConstants.INTERSTITIAL -> {
                        result.complete(getInterstitialHandler().showAnyAvailableAd(MediationConstants.NO_RETRY_ATTEMPT))
                    }

                    MediationConstants.REWARDED -> {
                        // complete on an already completed deferred returns false and keeps the
                        // first result; the isCompleted checks skip that second attempt.
                        if (!result.isCompleted) {
                            result.complete(getRewardedHandler().showAnyAvailableAdUnit(MediationConstants.NO_RETRY_ATTEMPT))
                        }
                    }

                    MediationConstants.MID_PUZZLE -> {
                        if (!result.isCompleted) {
                            result.complete(getMidPuzzleController().showAnyAvailableAd(MediationConstants.NO_RETRY_ATTEMPT))
                        }
                    }

                    else -> {
                        if (!result.isCompleted) {
                            result.complete(false)
                        }
                    }
                }
            } catch (e: Exception) {
                Logger.e(MediationConstants.MULTI_MEDIATION, "Exception in showAnyAdAvailable", e)
                result.completeExceptionally(e)
            }
        })

        return try {
            // Wait for result with timeout
            runBlocking {
                // runBlocking holds the calling thread, and withTimeout throws after 100 ms. The
                // catch below then cancels the job and returns false, so a slower show counts as
                // not shown.
                withTimeout(100) {
                    result.await()
                }
            }
        } catch (e: Exception) {
            Logger.e(MediationConstants.MULTI_MEDIATION, "Exception in showAnyAdAvailable return block", e)
            job.cancel() // Cancel the job if there's an exception
            false
        }
    }

    /**
     * Only MaxAds and AdmobAds have a debugger here; other sources are ignored.
     */
    fun showMediationDebugger(mediationSource: Int) {
        when (mediationSource) {
            MediationConstants.MEDIATION_MAPPING_INT_MAX -> {
                getMaxAds().showMediationDebugger()
            }
            MediationConstants.MEDIATION_MAPPING_INT_ADMOB -> {
                getAdMobAds().showMediationDebugger()
            }
        }
    }

    /**
     * Passes true to the banner controller's Flutter show or hide call and returns that
     * controller's result.
     */
    fun showOrHideFlutterBanner(showBanner: Boolean): Boolean {
        var showBannerCallSuccess = false
        Logger.d(
            MediationConstants.MULTI_MEDIATION,
            "flutterBanners: show call reached multi $showBanner"
        )
        if (showBanner) {
            showBannerCallSuccess = getBannerController().showFlutterBanner(true)
        } else {
            showBannerCallSuccess = getBannerController().hideFlutterBanner(true)
        }
        return showBannerCallSuccess
    }

    /**
     * Switches the attached activity of the banner controller in each of MaxAds and AdmobAds that
     * is initialized. Each switch has its own try, so a failure in one does not stop the other.
     * Returns true if either switch reported true; a source that throws counts as false.
     */
    fun switchAttachedActivityForBannerMediations(resume: Boolean): Boolean {
        var status = false

        try {
            if(getMaxAds().getMaxFunctionality().getInitializationStatus()) {
                status = getMaxAds().getMaxBannerController().switchAttachedActivity(resume)
            }
        }catch (e:Exception){
            Logger.e(
                MediationConstants.MULTI_MEDIATION,
                "flutterBanners: exception while switching max banners activity",e
            )
        }

        try {
            if(AdmobAds.getAdmobFunctionality().getInitializationStatus()) {
                // Admob banners are always switched, regardless of the max result
                status = getAdMobAds().getAdmobBannerController()
                    .switchAttachedActivity(resume) || status
            }
        }catch (e:Exception){
            Logger.e(
                MediationConstants.MULTI_MEDIATION,
                "flutterBanners: exception while switching admob banners activity",e
            )
        }
        return status
    }

    /**
     * Copies the ad details a source reports into the named AdUnit; each null argument leaves the
     * stored value as it was. onRevenuePaid later reads loadedNetwork, networkPlacement and
     * creativeId for its label and key.
     */
    fun updateAdInfo(
        adUnitName: String?,
        network: String?,
        networkPlacement: String?,
        creativeId: String?,
        creativeAdReviewId: String?,
        waterFallName: String?
    ) {
        if (adUnitName == null) {
            return
        }
        val adUnit = getAdUnitForAdUnitName(adUnitName) ?: return
        Logger.d(
            MediationConstants.MULTI_MEDIATION, "updating ad data for adUnit: " + adUnit.name
                    + " network: " + network + " networkPlacement: " + networkPlacement + " creativeId: " + creativeId
        )
        if (network != null) {
            adUnit.setLoadedNetwork(network)
        }
        if (networkPlacement != null) {
            adUnit.setNetworkPlacement(networkPlacement)
        }
        if (creativeId != null) {
            adUnit.setCreativeId(creativeId)
        }

        if (creativeAdReviewId != null) {
            adUnit.setAdReviewCreativeId(creativeAdReviewId);
        }

        if (waterFallName != null) {
            adUnit.setWaterFallName(waterFallName)
        }
    }

    /**
     * Stores newAdUnit under adUnitName in the model for adType after casting it to that model's
     * subclass. A unit of the wrong subclass throws a ClassCastException, which is caught and
     * logged, and the map is left unchanged. Null units and unhandled types do nothing.
     */
    fun updateNameToAdUnitMap(
        adType: Int,
        adUnitName: String,
        newAdUnit: AdUnit?
    ) {
        if (newAdUnit == null) {
            return
        }
        try {
            when (adType) {
                MediationConstants.INTERSTITIAL -> getInterstitialModel().updateNameToAdUnitMap(
                    adUnitName, newAdUnit as AdUnitIt
                )
                MediationConstants.BANNER -> getBannerAdModel().updateNameToAdUnitMap(
                    adUnitName, newAdUnit as AdUnitBanner
                )
                MediationConstants.REWARDED -> getRewardedModel().updateNameToAdUnitMap(
                    adUnitName, newAdUnit as AdUnitRv
                )
                MediationConstants.APP_OPEN -> getAppOpenModel().updateNameToAdUnitMap(
                    adUnitName, newAdUnit as AdUnitAo
                )
                else -> {
                }
            }
        } catch (e: Exception) {
            Logger.e(MediationConstants.MULTI_MEDIATION, "Exception occurred", e)
        }
    }

    /**
     * The constructor is private, so this lazily created instance is the only one. Kotlin's lazy
     * is synchronized by default, so it is created once even on concurrent first access.
     */
    companion object {
        // Singleton instance
        val instance: MultiMediationDecisionMaker by lazy { MultiMediationDecisionMaker() }
    }
}
