/*
 * Runs a set of interstitial ad units, plus one unit named RV_BACKFILL, through the maxPlatform
 * object of a MaxController, on behalf of an AdTypeController that must be attached with
 * setCachingController before any init, load or reload. Unit state is held in the platform's maps;
 * nameToAdUnitMap only hands out a copy, so each change to a unit is written back through
 * updateNameToAdUnitMap. A unit is built by createAdUnit and given a platform ad object by
 * initializeAdUnit, which then asks the controller to load it. loadAd sets the dynamic ceiling and
 * floor bids and sends the request, and the on* hooks update the unit's flags and report to the
 * mediation tracker and the single decision maker. Tracking payloads are fields joined with '@'.
 */
package `in`.mellavo.admon.mediation.max.model.interstitial.multipleInterstitial

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adTypes.AdTypeController
import `in`.mellavo.admon.adTypes.AdTypeInterface
import `in`.mellavo.admon.adTypes.RequestBucketData
import `in`.mellavo.admon.feature.customAdapter.networks.ExternalCustomAdapterController
import `in`.mellavo.admon.mediation.max.MaxController
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.model.adUnitModel.AdUnitIt
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

internal class MaxMultipleInterstitialsV3(private val _maxController: MaxController): AdTypeInterface {
    /**
     * Set only by setCachingController; reading it earlier throws
     * UninitializedPropertyAccessException, so initializeAdUnit, loadAd, reload and the tracking
     * helpers all depend on that call having run first.
     */
    lateinit var adTypeController: AdTypeController

    // "<first placement>-<cpm>" or empty when there is no placement or its cpm is zero
    private val highestAdjustedCpmKeyValue: String
        get() {
            var kV =""
            val placementNames = _maxController.interstitialPlacementNames

            // Only the first placement counts; an empty placement list returns "" at once.
            val starPlacementName = placementNames.firstOrNull() ?: return ""

            val adUnitPlacement = _maxController.getAdUnitForName(starPlacementName)

            var cpmString: String

            val cpmDouble : Double = adUnitPlacement?.cpm ?: 0.0

            // A missing unit and a unit with zero cpm both fall back to 0.0 and leave the key
            // empty. With placement interstitial_1 and cpm 1.5, the %.6f pattern gives a key like
            // interstitial_1-1.500000.
            if(cpmDouble!=0.0){
                cpmString = MediationUtil.formatStringDouble(cpmDouble, "%.6f")
                kV = starPlacementName + "-" + cpmString
            }

            return kV
        }

    /**
     * Stricter than getLoadedAdUnitCount: the unit must be an AdUnitIt, must not be RV_BACKFILL,
     * must have its loaded flag set, and the platform must also report it ready.
     */
    private val numberOfAdUnitsLoaded: Int
        get() {
            var loadedCount = 0
            for (adUnit in nameToAdUnitMap.values) {
                val adUnitIt = adUnit as? AdUnitIt
                if (adUnitIt != null && !adUnitIt.name.equals("RV_BACKFILL") && adUnitIt.loaded) {
                    if (_maxController.maxPlatform.interstitialIsReady(adUnitIt)) {
                        loadedCount += 1
                    }
                }
            }
            return loadedCount
        }

    override fun createAdUnit(adUnitName: String, adUnitId: String?): AdUnit? {
        if (!MediationUtil.isValidString(adUnitName)) return null
        // Only names containing INTERSTITIAL (in any case) or exactly RV_BACKFILL are accepted.
        // The !! below relies on this isValidString check having turned away a missing id.
        if (!MediationUtil.isValidString(adUnitId) || (!adUnitName.contains("INTERSTITIAL", true) && adUnitName != "RV_BACKFILL")) return null
        // An INTERSTITIAL name gets ad type 1 and the label "interstitial"; RV_BACKFILL, the only
        // other name that gets this far, gets 3 and "w2e".
        val adType = if (adUnitName.contains(
                "INTERSTITIAL", true)
        ) 1 else 3
        val adNetworkName =
            if (adUnitName.contains("INTERSTITIAL", true)) "interstitial" else "w2e"
        return AdUnitIt(
            adUnitName,
            1,
            adType,
            adUnitId!!,
            adNetworkName,
            1
        )
    }

    /**
     * Only AdUnitIt units are handled. After the platform object is destroyed, revenue and loaded
     * are cleared and written back, and the unit is then re-created in place through
     * initializeAdUnit with tracking off. That call ends by asking the controller to load again
     * under the reason "initial_request".
     */
    override suspend fun destroyAd(_adUnit: AdUnit, reason: String) {
        if (_adUnit !is AdUnitIt) {
            return
        }
        val adUnit = _adUnit
        _maxController.maxPlatform.interstitialDestroy(adUnit)
        adUnit.revenue = 0.0
        adUnit.loaded = false
        updateNameToAdUnitMap(_adUnit.name, adUnit)
        initializeAdUnit(_adUnit.name, "", shouldTrack = false)
    }

    override fun getAdUnitForAdUnitId(adUnitId: String): AdUnit? {
        return _maxController.maxPlatform.getInterstitialAdUnitForAdUnitId(adUnitId)
    }

    override fun getAdUnitForName(adUnitName: String): AdUnit? {
        val adUnit = _maxController.maxPlatform.getInterstitialAdUnitForName(adUnitName)
        return if (adUnit is AdUnit) {
            adUnit
        } else {
            null
        }
    }

    // Ordered by the number after "interstitial_"; names without one go last
    override fun getAdUnitNamesToInit(arrayList: MutableList<String>): MutableList<String> {
        // The sort is numeric, not by text: interstitial_10, interstitial_2 and RV_BACKFILL come
        // out as interstitial_2, interstitial_10, RV_BACKFILL, because names without a number sort
        // as Int.MAX_VALUE. The list passed in is not read.
        val nameList: MutableList<String> = nameToAdUnitMap.keys.sortedBy { Regex("interstitial_(\\d+)").find(it)?.groupValues?.get(1)?.toIntOrNull() ?: Int.MAX_VALUE }.toMutableList()
        return nameList
    }

    /**
     * Every known unit except RV_BACKFILL. The list is a fresh copy, so callers may change it.
     */
    override val adUnitNamesToTimeoutDestroy: MutableList<String>
        get() {
            val nameList: MutableList<String> = nameToAdUnitMap.keys.toMutableList()
            nameList.remove("RV_BACKFILL")
            return nameList
        }

    override val cPMDataForAllAdUnits: String
        get() {
            val stringBuilder = StringBuilder()
            // Each loaded unit other than RV_BACKFILL adds "IT", the last character of its name,
            // "-", revenue times 1000 and "@". For example, interstitial_2 with revenue 0.5 adds
            // IT2-500.0@.
            nameToAdUnitMap.values.forEach {

                if (it?.loaded==true && it.name?.equals("RV_BACKFILL") == false){
                    stringBuilder.append("IT${it.name?.last()}-")
                    stringBuilder.append(it.revenue * 1000)
                    stringBuilder.append("@")
                }
            }
            // Drops the trailing '@'. When no unit qualifies, the result is "".
            return if (stringBuilder.isNotEmpty()) {
                stringBuilder.substring(0, stringBuilder.length - 1)
            } else ""
        }

    override val initializedPlacementNames: MutableList<String>
        get() {
            return _maxController.maxPlatform.interstitialInitializedPlacementNames
        }

    override fun getLoadedAdUnitCount(shouldBeInitialized: Boolean): Int{
        // Counts by the loaded flag alone, with no platform readiness check, so it can be higher
        // than numberOfAdUnitsLoaded.
        return nameToAdUnitMap.filter {
            it.value?.name != "RV_BACKFILL" &&
                    it.value?.loaded == true
        }.count()
    }

    override val nameToAdUnitMap: HashMap<String, AdUnit?>
        get() {
            // A shallow copy: adding or removing keys here does not reach the platform, but the
            // AdUnit objects are shared. Changes to a unit persist only once updateNameToAdUnitMap
            // is called.
            return HashMap(_maxController.maxPlatform.interstitialNameToAdUnitMap)
        }

    override val numberOfAdUnitsInitialised: Int
        get() {
            return _maxController.maxPlatform.interstitialNumberOfAdUnitsInitialised
        }

    override suspend fun initializeAdUnit(adUnitName: String, trackS: String, shouldTrack: Boolean, timeToLoad: Int) {
        // A name the platform does not know, or a unit that is not an AdUnitIt, ends the call
        // before any object is created or any load is asked for.
        val _adUnit = getAdUnitForName(adUnitName)
        val adUnit =  if (_adUnit is AdUnitIt) {
            _adUnit
        }else {
            return
        }
        _maxController.maxPlatform.interstitialCreateAdObj(adUnit)
        // destroyAd passes an empty trackS with shouldTrack false, so re-creating a unit sends no
        // init event.
        if (MediationUtil.isValidString(trackS) && shouldTrack) {
            sendInitTracking("success", adUnit.adUnitId + "@" + adUnit.name, trackS)
        }
        this.adTypeController.checkAndLoad(adUnitName, "initial_request")
    }

    override fun isAvailable(adUnitName: String): Boolean {
        val adTypeInterface = getAdUnitForName(adUnitName)
        var adUnit = if (adTypeInterface is AdUnitIt) {
            adTypeInterface
        }else {
            Logger.e("Mediation: Max:", "MaxMultipleInterstitialsV3: adUnit not present for interstitial in isAvailable $adUnitName")
            return false
        }
        // Both checks must pass: the local loaded flag, which the display and failure hooks clear,
        // and the platform's own readiness.
        return adUnit.loaded && _maxController.maxPlatform.interstitialIsReady(adUnit)
    }

    override fun loadAd(adUnitName: String, reason: String): Boolean {
        val adTypeInterface = getAdUnitForName(adUnitName)
        val adUnit = if (adTypeInterface is AdUnitIt) {
            adTypeInterface
        }else {
            Logger.e("Mediation: Max:", "MaxMultipleInterstitialsV3: adUnit not present for rewarded video in load $adUnitName")
            return false
        }

        // The "no_ceil" and "no_floor" types send null for that bound; any other type sends the
        // stored string value.
        val cpmCeil = if (adUnit.ceilType == "no_ceil")  null else adUnit.cpmCeil
        val cpmFloor = if (adUnit.floorType == "no_floor") null else adUnit.cpmFloor

        _maxController.maxPlatform.interstitialSetDynamicBids(adUnit, cpmCeil, cpmFloor, true)

        Logger.d("Mediation: Max:", "MaxMultipleInterstitialsV3: setting ceil: $cpmCeil and floor: $cpmFloor")
        // The in-progress flag, the request time and the pre-request data are set, and then
        // written back, before the load call so that a fast load or fail hook sees this request's
        // state.
        adUnit.loadInProgress = true
        adUnit.setRequestTimeStamp()

        adUnit.updateDataBeforeRequest(reason, true)

        updateNameToAdUnitMap(adUnit.name, adUnit)

        // Pushes UID tokens to the networks before each request so that the request can carry
        // them.
        AdmonMediation.instance.featureController.uidIntegration.setUidTokenToNetworks()

        val loadResult = _maxController.maxPlatform.interstitialLoad(adUnit, _maxController.maxAmazon.isInterstitialEligible())
        // When the platform refuses the load, the call returns false at once, and neither the
        // custom adapter nor the request tracking hears of it.
        if (!loadResult) return false
        ExternalCustomAdapterController.instance.processLoadAdEvent(adUnit.adUnitId, 1)
        // The strings 0.0 and 1000.0 count as unset bounds; for example, a cpmCeil of "1000.0"
        // reports false here.
        val isCpmCeilSet = MediationUtil.isValidString(adUnit.cpmCeil) && adUnit.cpmCeil != "0.0" && adUnit.cpmCeil != "1000.0"
        val isCpmFloorSet = MediationUtil.isValidString(adUnit.cpmFloor) && adUnit.cpmFloor != "0.0" && adUnit.cpmFloor != "1000.0"
        // Shared count block, also built in onAdLoadFailed and onAdLoaded: ready units,
        // initialised units, whether RV_BACKFILL is available, and the session's maximum unit
        // count.
        val adCount = "${numberOfAdUnitsLoaded}@$numberOfAdUnitsInitialised@${AdmonMediation.instance.mediation.isAdAvailable(_maxController.getAdUnitForName("RV_BACKFILL"))}@${this.adTypeController.calculateAndGetMaxAdUnitsForSession()}"
        val adRetryInfo = "${adUnit.retryCount}@${adUnit.adUnitRequestId}@${adUnit.fallingFloorStatus}"
        val adRequestParamInfo = "${adUnit.requestBucket}@${adUnit.cpmCeil}@${isCpmCeilSet}@${adUnit.cpmFloor}@${isCpmFloorSet}@${adUnit.userAvgCpmAtRequest}" +
                "@${adUnit.floorType}@${adUnit.cpmFloorMultiplier}@${adUnit.ceilType}@${adUnit.cpmCeilMultiplier}@${adUnit.localTimeFloorMultiplier}@${adUnit.cpmBucketFloorMultiplier}" +
                "@${adUnit.minimumFloorValueMultiplier}@${adUnit.minimumFloorValueUsedStatus}@${adUnit.countryFloorUsedStatus}"
        val adIdInfo = "${adUnit.adUnitId}@${adUnit.name}@${this.highestAdjustedCpmKeyValue}"
        AdmonMediation.instance.mediation.trackAd("multiple_interstitials", "request", adCount, adRetryInfo, adRequestParamInfo, adIdInfo)
        // A retryCount of 1 or less is reported as "fresh" and 2 or more as "retry"; this is
        // followed by the ceiling and floor strings.
        val adUnitIdentifier = "${if (adUnit.retryCount > 1) "retry" else "fresh"}@${adUnit.cpmCeil}@${adUnit.cpmFloor}"
        val additionalData = "${adUnit.adUnitId}@@@${adUnit.requestCount}"
        AdmonMediation.instance.mediation.trackAdWithAdUnit(adUnit, "request", adUnit.adTimeSinceView.toString(), adUnitIdentifier, additionalData)
        return true
    }

    override fun onAdClickedLogic(adUnitName: String) {
        // The Logic hooks forward an event to the single decision maker under the type
        // "INTERSTITIAL"; the !! throws if no decision maker is set.
        AdmonMediation.instance.mediation.singleMediationDecisionMaker!!.onAdClicked("INTERSTITIAL")
    }

    override fun onAdDisplayFailedLogic(adUnitName: String, errMsg: String) {
        AdmonMediation.instance.mediation.singleMediationDecisionMaker!!.onAdDisplayFailed("INTERSTITIAL", errMsg)
    }

    /**
     * A failed display also clears revenue and loaded, so isAvailable turns false and the unit is
     * no longer counted as loaded.
     */
    override fun onAdDisplayFailedProperties(adUnit: AdUnit) {
        adUnit.revenue = 0.0
        adUnit.loaded = false
        updateNameToAdUnitMap(adUnit.name, adUnit)
    }

    override fun onAdDisplayedLogic(adUnitName: String) {
        // Records that an interstitial was viewed and stamps the show time; onAdLoaded later
        // reports the time elapsed since this stamp.
        AdmonMediation.instance.applicationData.setInterstitialView(true)
        AdmonMediation.instance.applicationData.setLastInterstitialShowTime()
        AdmonMediation.instance.mediation.singleMediationDecisionMaker!!.onAdDisplayed("INTERSTITIAL")
        AdmonMediation.instance.mediation.mediationData.screenAfterAppPause =  "IT"
    }

    override fun onAdDisplayedProperties(adUnit: AdUnit) {
        // Once shown, a unit cannot be shown again: revenue and loaded are cleared, the view count
        // is raised and the view time is stamped.
        adUnit.revenue = 0.0
        adUnit.incViewCount()
        adUnit.loaded = false
        adUnit.setViewTimeStamp()
        updateNameToAdUnitMap(adUnit.name, adUnit)
    }

    override fun onAdHiddenLogic(adUnitName: String) {
        AdmonMediation.instance.applicationData.setLastInterstitialCloseTime()
        AdmonMediation.instance.mediation.singleMediationDecisionMaker!!.onAdHidden("INTERSTITIAL")
    }

    /**
     * Clears both flags before tracking, so the counts in the payload no longer include this unit.
     */
    override fun onAdLoadFailed(adUnit: AdUnit) {
        adUnit.loadInProgress = false
        adUnit.loaded = false
        updateNameToAdUnitMap(adUnit.name, adUnit)
        val requestBucketData: RequestBucketData? = this.adTypeController.calculateAndGetRequestBucketData()
        // -1 stands in the payload when the controller returns no bucket data.
        val bucketIndex = requestBucketData?.bucketIndex ?: -1
        val adCount = "${numberOfAdUnitsLoaded}@$numberOfAdUnitsInitialised@${AdmonMediation.instance.mediation.isAdAvailable(_maxController.getAdUnitForName("RV_BACKFILL"))}@${this.adTypeController.calculateAndGetMaxAdUnitsForSession()}"
        val adTimeTrackingData = "${adUnit.adTimeSinceRequest}@${adUnit.retryCountTrackingAtRequest}@${adUnit.adUnitRequestId}@${adUnit.fallingFloorStatus}"
        val adRequestParamInfo = "${adUnit.cpmCeil}@${adUnit.cpmCeil != "0.0" && adUnit.cpmCeil != "1000.0"}@${adUnit.cpmFloor}@" +
                "${adUnit.cpmFloor != "0.0"}@${adUnit.requestBucket}@$bucketIndex@${adUnit.userAvgCpmAtRequest}" +
                "@${adUnit.floorType}@${adUnit.cpmFloorMultiplier}@${adUnit.ceilType}@${adUnit.cpmCeilMultiplier}@${adUnit.localTimeFloorMultiplier}@${adUnit.cpmBucketFloorMultiplier}" +
                "@${adUnit.minimumFloorValueMultiplier}@${adUnit.minimumFloorValueUsedStatus}@${adUnit.countryFloorUsedStatus}"
        val adIdInfo = "${adUnit.adUnitId}@${adUnit.name}@${this.highestAdjustedCpmKeyValue}"
        AdmonMediation.instance.mediation.trackAd("multiple_interstitials", "load_fail", adCount, adTimeTrackingData, adRequestParamInfo, adIdInfo)
    }

    override fun onAdLoaded(_loadedAdUnit: AdUnit) {
        if (_loadedAdUnit !is AdUnitIt) {
            return
        }
        val loadedAdUnit =  _loadedAdUnit
        loadedAdUnit.loadInProgress = false
        // The first write-back stores the cleared in-progress flag before the counts are taken.
        // The second, after the retry counters are reset, stores those resets.
        updateNameToAdUnitMap(loadedAdUnit.name, loadedAdUnit)

        var bucketIndex = -1

        val requestBucketData = this.adTypeController.calculateAndGetRequestBucketData()
        if (requestBucketData != null) {
            bucketIndex = requestBucketData.bucketIndex
        }

        val loadedAdUnitCount = numberOfAdUnitsLoaded
        val nameToAdUnitMapCount = numberOfAdUnitsInitialised

        val adCount = "${loadedAdUnitCount}@$nameToAdUnitMapCount@${
            AdmonMediation.instance.mediation.isAdAvailable(
                _maxController.getAdUnitForName("RV_BACKFILL"))
        }@${adTypeController.calculateAndGetMaxAdUnitsForSession()}"

        // The second field is the current time minus the last interstitial show time.
        val adTimeTrackingData = "${loadedAdUnit.adTimeSinceRequest}@${MediationUtil.getCurrentTimestamp() - AdmonMediation.instance.applicationData.lastInterstitialShowTime}" +
                "@${loadedAdUnit.retryCountTrackingAtRequest}@${loadedAdUnit.adUnitRequestId}@${loadedAdUnit.fallingFloorStatus}"

        var networkName = loadedAdUnit.loadedNetwork
        var revenue = loadedAdUnit.cpm
        // An empty ceiling is reported as "1000.0" and an empty floor as "0.0". A bound counts as
        // set only when it is non-empty and differs from that default.
        var cpmCeil = if (loadedAdUnit.cpmCeil.isEmpty()) "1000.0" else loadedAdUnit.cpmCeil
        var isCeilSet = loadedAdUnit.cpmCeil != "" && loadedAdUnit.cpmCeil != "1000.0"
        var cpmFloor = if (loadedAdUnit.cpmFloor.isEmpty()) "0.0" else loadedAdUnit.cpmFloor
        var isFloorSet = loadedAdUnit.cpmFloor != "" && loadedAdUnit.cpmFloor != "0.0"
        var requestBucket = loadedAdUnit.requestBucket
        var userAvgCpm = loadedAdUnit.userAvgCpmAtRequest

        var adRequestParams = "${networkName}@${revenue}@${cpmCeil}@${isCeilSet}@${cpmFloor}@${isFloorSet}@${requestBucket}@${bucketIndex}" +
                "@${userAvgCpm}@${loadedAdUnit.floorType}@${loadedAdUnit.cpmFloorMultiplier}@${loadedAdUnit.ceilType}@${loadedAdUnit.cpmCeilMultiplier}" +
                "@${loadedAdUnit.localTimeFloorMultiplier}@${loadedAdUnit.cpmBucketFloorMultiplier}@${loadedAdUnit.minimumFloorValueMultiplier}" +
                "@${loadedAdUnit.minimumFloorValueUsedStatus}@${loadedAdUnit.countryFloorUsedStatus}"

        val adIdInfo = "${loadedAdUnit.adUnitId}@${loadedAdUnit.name}@${this.highestAdjustedCpmKeyValue}"
        AdmonMediation.instance.mediation.trackAd("multiple_interstitials", "load", adCount, adTimeTrackingData, adRequestParams, adIdInfo)

        // The retry counters are reset only after the load event is tracked, so the payload still
        // shows the retry counts of this request.
        loadedAdUnit.resetRetryCount()
        loadedAdUnit.resetRetryCountTracking()
        updateNameToAdUnitMap(loadedAdUnit.name, loadedAdUnit)
        AdmonMediation.instance.mediation.singleMediationDecisionMaker!!.onAdLoaded("INTERSTITIAL")
    }

    override suspend fun onAdUnitsInitialized(delay: Int) {
        // Sends a "completed" ad_unit_init event through sendInitTracking, then a separate
        // interstitial_init success event.
        sendInitTracking("completed", "", "")
        AdmonMediation.instance.mediation.trackAd("interstitial", "interstitial_init", "", "success", "", "");
    }

    /**
     * A name the platform does not know does nothing. Otherwise destroyAd re-creates the unit and
     * asks for a load with "initial_request", and then a second checkAndLoad is made with the
     * caller's reason.
     */
    suspend fun reload(adUnitName: String, reason: String) {
        val adUnit = getAdUnitForName(adUnitName)?: return
        destroyAd(adUnit, reason)
        this.adTypeController.checkAndLoad(adUnitName, reason)
    }

    override fun sendDestroyTracking(status: String, reason: String, trackG: String, adUnit: AdUnit, retries: Int) {
        val adIdInfo = "${adUnit.adUnitId}@${adUnit.name}"
        AdmonMediation.instance.mediation.trackAd("multiple_interstitials", "ad_destroy", status, reason, trackG, adIdInfo)
    }

    override fun sendInitTracking(trackF: String, trackG: String, trackS: String) {
        // Leads with the session's maximum unit count and the number of initialised units, joined
        // by '@'.
        val maxValue = "${adTypeController.calculateAndGetMaxAdUnitsForSession()}@${this.numberOfAdUnitsInitialised}"
        AdmonMediation.instance.mediation.trackAd("multiple_interstitials", "ad_unit_init", maxValue, trackF, trackG, trackS)
    }

    override fun setCachingController(cachingController: AdTypeController) {
        this.adTypeController = cachingController
    }

    override fun show(adUnitName: String): Boolean {
        val adTypeInterface = getAdUnitForName(adUnitName)
        val adUnit = if (adTypeInterface is AdUnitIt) {
            adTypeInterface
        }else {
            Logger.e("Mediation: Max:", "MaxMultipleInterstitialsV3: adUnit not present for interstitial in load $adUnitName")
            return false;
        }

        // Availability is checked before the view_request event, so that event is tracked only for
        // a unit that is loaded and ready. The result is whatever the platform's show call
        // returns.
        if (!isAvailable(adUnitName)) return false

        val additionalData = "${adUnit.adUnitId}@@@${adUnit.requestCount}@${adUnit.gameViewRequestCount}"
        AdmonMediation.instance.mediation.trackAdWithAdUnit(adUnit, "view_request", "", "", additionalData)
        return _maxController.maxPlatform.interstitialShow(adUnit)
    }

    override fun updateNameToAdUnitMap(adUnitName: String, _adUnit: AdUnit?) {
        // Units that are not AdUnitIt, null included, are ignored. Otherwise both the name map and
        // the id-to-name map are updated, so a lookup by name and a lookup by id find the same
        // unit.
        if (_adUnit !is AdUnitIt) {
            return
        }
        val adUnit = _adUnit
        _maxController.maxPlatform.updateInterstitialNameToAdUnitMap(adUnitName, adUnit)
        _maxController.maxPlatform.updateInterstitialAdUnitIdToNameMap(adUnit.adUnitId, adUnitName)
    }
}
