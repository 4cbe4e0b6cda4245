/*
 * Keeps the registry of interstitial ad units, decides each unit's price floor, and sends its load
 * request once that unit's mediation source is initialized. initAdUnit registers a unit in two
 * lookup maps and either loads it right away or starts its source's init and waits. Units still
 * waiting when the wait ends go into pendingLoadAdUnits, and onSdkInitialized loads them later.
 * calculateFloorAndLoad is the one path to a load request: it picks a floor from historic CPM and
 * the handler's multipliers, then hands the unit name to decisionMaker.
 */
package `in`.mellavo.admon.multiMediation.adTypeModels.interstitialModel

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.constants.PostBidConstants
import `in`.mellavo.admon.model.adUnitModel.AdUnitIt
import `in`.mellavo.admon.multiMediation.MultiMediationDecisionMaker
import `in`.mellavo.admon.multiMediation.MultiMediationEligibility
import `in`.mellavo.admon.multiMediation.abInfra.AbInfra
import `in`.mellavo.admon.multiMediation.placementController.interstitialController.InterstitialHandler
import `in`.mellavo.admon.util.ExecutorUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import java.util.concurrent.CancellationException
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.Q0_2
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import ud.Mutex

class InterstitialModel(val decisionMaker: MultiMediationDecisionMaker) {

    /**
     * Handle of the current init-wait coroutine; launching a new wait cancels the previous one,
     * and onSdkInitialized cancels it early for the awaited source.
     */
    @Volatile
    private var initWaitJob: kotlinx.coroutines.D0? = null

    /**
     * Mediation source that the current wait is for; -1 means no wait is active, so
     * onSdkInitialized compares against it before cancelling.
     */
    @Volatile
    private var waitingForMediationInit: Int = -1

    /**
     * Held for the whole of initAdUnit, including its wait, so unit registrations and their init
     * waits run one after another.
     */
    private val initializationLock = Mutex()

    /**
     * Reverse index of nameToAdUnitMap, filled together with it only by updateNameToAdUnitMap.
     */
    private val adUnitIdToNameMap:HashMap<String, String> = HashMap()
    private val nameToAdUnitMap:HashMap<String, AdUnitIt> = HashMap()
    /**
     * Names whose wait ended before their source was initialized; drained per source by
     * checkAndLoadPendingAdUnits.
     */
    val pendingLoadAdUnits = mutableListOf<String>()
    /**
     * Sources already handled by checkAndLoadPendingAdUnits, so a repeated init callback for the
     * same source loads nothing a second time.
     */
    private val mediationInitReceived = mutableListOf<Int>()

    /**
     * The source is recorded before the empty check, so a unit added to pending after this runs is
     * not loaded by a later callback for that source.
     */
    private suspend fun checkAndLoadPendingAdUnits(mediationSource: Int){
        try {
            if(mediationSource in mediationInitReceived){
                return
            }
            mediationInitReceived += mediationSource
            if(pendingLoadAdUnits.isEmpty()){
                return
            }

            // Iterates over a copy because matching names are removed from pendingLoadAdUnits
            // inside the loop.
            val adUnitsToBeLoaded = pendingLoadAdUnits.toMutableList()
            for(adUnitName in adUnitsToBeLoaded){
                val adUnitModel = decisionMaker.getAdUnitForAdUnitName(adUnitName) ?: continue
                if(adUnitModel.mediationSource == mediationSource){
                    pendingLoadAdUnits.remove(adUnitName)
                    calculateFloorAndLoad(adUnitName, "initial_request")
                }
            }
        }catch (e:Exception){Logger.e("MultiMediation:", "Exception occurred", e)}
    }

    /**
     * When the interstitial ad type controller's feature is on, it sets dynamic bids instead and
     * none of the bucket logic below runs.
     */
    private suspend fun setFloorForAdUnit(adUnitModel:AdUnitIt, interstitialHandler: InterstitialHandler){

        if(decisionMaker.interstitialAdTypeController.isFeatureEnabled()){
            decisionMaker.interstitialAdTypeController.calculateAndSetDynamicBids(adUnitModel)
            return
        }

        val loadedAdUnits = getNumberOfLoadedAdUnits()

        val bucketReloadCap = interstitialHandler.getBucketReloadCapValueIndex(loadedAdUnits)
        val adUnitAvgCpm = getAvgHistoricCpm()

        // A bucket index of -1 or no usable historic average (fewer than 5 impressions) leaves the
        // unit without a floor, storing the average in noFloor.
        if(bucketReloadCap.second == -1 || adUnitAvgCpm == 0.0) {
            Logger.d(
                "MultiMediation:",
                "interstitialModel: historicImps not available / bucket check error, not setting floors"
            )
            adUnitModel.noFloor = adUnitAvgCpm
            return
        }
        Logger.d(
            "MultiMediation:","interstitialModel: loadedCount:"+loadedAdUnits+ " bucketReloadCap:"+bucketReloadCap.first+"::"+bucketReloadCap.second)

        adUnitModel.loadBucketIndex = bucketReloadCap.second

        // A cap of -1 disables the retry limit; with a cap of 2, a unit on its third reload retry
        // gets no floor.
        if(bucketReloadCap.first != -1 && adUnitModel.reloadBucketRetryCount > bucketReloadCap.first){
            adUnitModel.noFloor = adUnitAvgCpm
        }else{
            calculateAndSetFloor(adUnitModel, interstitialHandler, loadedAdUnits, adUnitAvgCpm)
        }
    }

    /**
     * Compares avg CPM times the first multiplier with the placement's max CPM times the second
     * and keeps the lower non-zero one. With avg 2.0, max 3.0 and multipliers (1.5, 0.8) the
     * values are 3.0 and 2.4, so floor_multiplier_2 sets a floor of 2.4. If the second value is
     * 0.0, the first is used.
     */
    private fun calculateAndSetFloor(adUnitModel:AdUnitIt, interstitialHandler: InterstitialHandler, loadedAdUnits:Int, adUnitAvgCpm:Double){
        val floorMultipliers = interstitialHandler.getFloorMultipliers(loadedAdUnits)
        val maxCpmOfAllThePlacementsAdUnits = interstitialHandler.maxItPlacementCpm

        val multiplier2CpmValue = maxCpmOfAllThePlacementsAdUnits * floorMultipliers.second
        val multiplier1CpmValue = adUnitAvgCpm * floorMultipliers.first

        // Both products are zero, for example when both multipliers are zero, so no floor can be
        // set.
        if(multiplier1CpmValue==0.0 && multiplier2CpmValue==0.0){
            adUnitModel.noFloor = adUnitAvgCpm
            return
        }

        val multiplier1ZeroCheck = multiplier1CpmValue == 0.0
        val multiplier2ZeroCheck = multiplier2CpmValue == 0.0
        val multiplier1GreaterCheck = multiplier1CpmValue > multiplier2CpmValue

        if(multiplier1ZeroCheck || (!multiplier2ZeroCheck && multiplier1GreaterCheck)){
            //set multiplier 2 if multiplier1 is 0.0, or multiplier2 is not 0.0 and lower than multiplier1
            val cpmConfigString = MediationUtil.toNonScientificString(adUnitAvgCpm)
            // The formatted historic average goes into the historic-average slot of setFloor on both
            // branches.
            setFloor(adUnitModel, "floor_multiplier_2", floorMultipliers.second, multiplier2CpmValue, cpmConfigString)
        }else{
            val cpmConfigString = MediationUtil.toNonScientificString(adUnitAvgCpm)
            //else set multiplier 1
            setFloor(adUnitModel, "floor_multiplier_1",
                floorMultipliers.first, multiplier1CpmValue, cpmConfigString)
        }
    }

    /**
     * Resolves the id through adUnitIdToNameMap and then the name through nameToAdUnitMap; null if
     * either lookup misses or throws.
     */
    fun getAdUnitForAdUnitId(adUnitId: String?): AdUnitIt? {
        try {
            val adUnitName: String? = getNameForAdUnitId(adUnitId)
            return adUnitName?.let { getAdUnitForName(it) }
        }catch (e:Exception){Logger.e("MultiMediation:", "Exception occurred", e)}
        return null
    }

    fun getAdUnitForName(adUnitName:String?): AdUnitIt? {
        return if (!nameToAdUnitMap.containsKey(adUnitName)) null else nameToAdUnitMap[adUnitName]
    }

    /**
     * Collects registered units from mediation source 5 that are loaded with a CPM of 0.0, looked
     * up through decisionMaker rather than the local map.
     */
    fun getAdmobDefaultLoadedAdUnits():List<String>{
        try {
            val loadedDefaultAdmobAdUnits = mutableListOf<String>()
            for (adUnitName in nameToAdUnitMap.keys) {
                val adUnitItModel = decisionMaker.getAdUnitForAdUnitName(adUnitName) ?: continue
                if (adUnitItModel.mediationSource == 5
                    && adUnitItModel.loaded
                    && adUnitItModel.cpm == 0.0
                ) {
                    loadedDefaultAdmobAdUnits += adUnitName
                }
            }

            try {
                loadedDefaultAdmobAdUnits.sortBy {
                    // Orders by the number in the name from its third character on, so a tail of
                    // "12" sorts as 12 and a non-numeric tail as 0. A name shorter than two
                    // characters throws, and the list is still returned.
                    it.substring(2).toIntOrNull() ?: 0
                }
            }catch (e:Exception){
                Logger.e("MultiMediation:", "Exception occurred", e)
            }
            return loadedDefaultAdmobAdUnits
        }catch (e:Exception){Logger.e("MultiMediation:", "Exception occurred", e)}
        return ArrayList()
    }

    fun getNameForAdUnitId(adUnitId: String?): String? {
        return if (!adUnitIdToNameMap.containsKey(adUnitId)) null else adUnitIdToNameMap[adUnitId]
    }

    /**
     * Returns a new map, so callers may add or remove entries without touching the registry,
     * though the AdUnitIt objects are shared.
     */
    fun getNameToAdUnitMap(): HashMap<String, AdUnitIt> {
        val relevantNameToAdUnitMap: HashMap<String, AdUnitIt> = HashMap()
        for (adUnitName in nameToAdUnitMap.keys) {
            val adUnitModel = nameToAdUnitMap[adUnitName]
            if (adUnitModel != null) {
                relevantNameToAdUnitMap[adUnitName] = adUnitModel
            }
        }
        return relevantNameToAdUnitMap
    }

    /**
     * Counts every registered unit marked loaded, the post-bid unit included; setFloorForAdUnit
     * uses this count to pick a bucket and multipliers.
     */
    fun getNumberOfLoadedAdUnits():Int{
        var loadedAdUnitsCount = 0
        for(adUnit in nameToAdUnitMap.keys){
            val adUnitModel = nameToAdUnitMap.get(adUnit) ?: continue
            if(adUnitModel.loaded) {
                loadedAdUnitsCount += 1
            }
        }
        return loadedAdUnitsCount
    }

    /**
     * Drops units that are not loaded or unknown to the decision maker, then orders the rest by
     * CPM, highest first; a unit with CPM 5.0 comes before one with 2.0.
     */
    fun getSortedInterstitialAdUnits(): List<String> {
        val pbAdUnitList = nameToAdUnitMap.keys.toMutableList()
        pbAdUnitList.removeAll {
            val adUnitModel = MultiMediationDecisionMaker.instance.getAdUnitForAdUnitName(it)
            if(adUnitModel != null){
                !adUnitModel.loaded
            }else{
                true
            }
        }
        pbAdUnitList.sortByDescending {
            val adUnitModel = MultiMediationDecisionMaker.instance.getAdUnitForAdUnitName(it)
            if(adUnitModel != null){
                adUnitModel.cpm
            }else{
                0.0
            }
        }
        return pbAdUnitList
    }

    /**
     * Average CPM is revenue per impression times 1000; 10 impressions with revenue 0.05 give 5.0.
     * Fewer than 5 impressions return 0.0, which the floor logic treats as no history.
     */
    suspend fun getAvgHistoricCpm(mediationSource:Int = -1):Double{
        val historicImpsInfo = AdmonMediation.instance.featureController.historicalClient.getImpsRevenueSumForAdType(
            1, 25, -1, mediationSource)
        return if(historicImpsInfo.first < 5){
            0.0
        }else{
            historicImpsInfo.second * 1000/historicImpsInfo.first
        }
    }

    /**
     * Returns true only when the unit was registered. Checks run in a fixed order: duplicate, ad
     * type 1, not post-bid, caching enabled or the default unit, mediation eligibility, non-empty
     * id, known source. Every rejection returns false before the unit enters the maps.
     */
    suspend fun initAdUnit(adUnitName: String, timeToInitialize:Int): Boolean {

        initializationLock.lock()
        try {
            Logger.d(
                "MultiMediation:",
                "interstitialModel: current adUnit is:$adUnitName start"
            )
            if (nameToAdUnitMap.containsKey(adUnitName)) {
                Logger.d(
                    "MultiMediation:",
                    "interstitialModel: current adUnit is:$adUnitName already in map"
                )
                return false
            }

            if (MediationUtil.getAdTypeForAdUnitName(adUnitName) != 1) {
                Logger.d(
                    "MultiMediation:",
                    "interstitialModel: current adUnit is:$adUnitName not correct type"
                )
                return false
            }
            val mediationSource = MediationUtil.getMediationSourceForAdUnitName(adUnitName)

            //postBid adUnits are initialized separately in initPostBidAdUnits
            if (mediationSource == 3) {
                Logger.d(
                    "MultiMediation:",
                    "interstitialModel: current adUnit is:$adUnitName, not initializing postBid adUnits here."
                )
                return false
            }

            // With caching off, only the default interstitial unit passes this check.
            if (!(decisionMaker.interstitialHandler.isInterstitialCachingEnabled() || adUnitName == MultiMediationEligibility.instance.getDefaultAdUnitName(
                    1
                ))
            ) {
                Logger.d(
                    "MultiMediation:",
                    "interstitialModel: current adUnit is:$adUnitName caching not enabled"
                )
                return false
            }

            if (!MultiMediationEligibility.instance.isAdUnitMediationEligible(adUnitName)) {
                Logger.d(
                    "MultiMediation:",
                    "interstitialModel: Mediation not eligible for adUnit: $adUnitName, Not Initializing.."
                )
                return false
            }

            val adUnitId: String = AbInfra.instance.getDefaultAdUnitIdForAdUnit(adUnitName)
            if (adUnitId.isEmpty()) {
                Logger.d(
                    "MultiMediation:",
                    "interstitialModel: invalid adUnitId for adUnit: $adUnitName, not initializing"
                )
                return false
            }

            if (mediationSource == -1) {
                Logger.d(
                    "MultiMediation:",
                    "interstitialModel: invalid mediation source fetch for adUnit: $adUnitName, not initializing"
                )
                return false
            }

            val adUnitModel = AdUnitIt(
                adUnitName,
                1,
                1,
                adUnitId,
                "interstitial",
                mediationSource
            )
            // Registered before the init decision, so lookups by name or id work while the wait
            // below is pending.
            updateNameToAdUnitMap(adUnitName, adUnitModel)

            AdmonMediation.instance.featureController.unifiedTracking.multiMedAdUnitInit(adUnitModel)

            // load right away if the mediation is initialized,
            // else init the mediation and wait up to timeToInitialize seconds before loading.
            val mediationInitStatus = decisionMaker.getInitStatusOfSource(mediationSource)
            if (mediationInitStatus) {
                calculateFloorAndLoad(
                    adUnitModel.name,
                    "initial_request"
                )
                return true
            } else {
                Logger.d(
                    "MultiMediation:",
                    "interstitialModel: checking initStatus: initializing mediation: $mediationSource"
                )
                // Set before initMediation so that an init callback arriving during that call
                // matches and cancels the wait.
                waitingForMediationInit = mediationSource
                decisionMaker.initMediation(mediationSource)
                initWaitJob?.cancel()
                initWaitJob = ExecutorUtil.launchDefault({
                    try {
                        delay(timeToInitialize * 1000L)
                        Logger.d("MultiMediation:", "interstitialModel: wait timeout reached")
                    } catch (e: CancellationException) {
                        Logger.d("MultiMediation:", "interstitialModel: wait cancelled - SDK initialized early")
                    } finally {
                        // The finally block loads the unit if its source is now initialized and
                        // otherwise queues it, so the unit is either requested or put in pending
                        // when the wait ends.
                        withContext(NonCancellable + Q0_2.e) {
                            try {
                                if (decisionMaker.getInitStatusOfSource(mediationSource)) {
                                    calculateFloorAndLoad(adUnitModel.name, "initial_request")
                                } else {
                                    pendingLoadAdUnits += adUnitName
                                }
                            } catch (e: Exception) {
                                Logger.e("MultiMediation:", "Exception occurred", e)
                            }
                        }
                    }
                })
                // Suspends until the wait finishes, which keeps initializationLock held for up to
                // timeToInitialize seconds.
                initWaitJob?.join()
                return true
            }
        } finally {
            initializationLock.unlock()
        }
    }

    // this function will not check for the AdUnit eligibility for Mediation
    fun initPostBidAdUnits(){
        try {
            // Registers the single post-bid unit with a fixed id and source 3 only when post-bid
            // is enabled for the user. It is never loaded here, because calculateFloorAndLoad
            // returns early for source 3.
            if(AdmonMediation.instance.mediation.postBidAds.isItEnabledForUser()){
                val adUnitModel = AdUnitIt(
                    PostBidConstants.PB_INTERSTITIAL_AD_UNIT_NAME,
                    1,
                    1,
                    "pb_it_adUnit",
                    "interstitial",
                    3
                )
                updateNameToAdUnitMap(PostBidConstants.PB_INTERSTITIAL_AD_UNIT_NAME, adUnitModel)

                AdmonMediation.instance.featureController.unifiedTracking.multiMedAdUnitInit(adUnitModel)
            }
        }catch (e:Exception){Logger.e("MultiMediation:", "Exception occurred", e)}
    }

    fun initialize(){
        Logger.d("MultiMediation:", "interstitialModel: model initialize")
    }

    /**
     * Only a callback for the source being waited on ends the wait early; any source still goes
     * through the pending check.
     */
    suspend fun onSdkInitialized(mediationSource: Int) {
        if (mediationSource == waitingForMediationInit) {
            initWaitJob?.cancel()
            initWaitJob = null
            waitingForMediationInit = -1
        }
        checkAndLoadPendingAdUnits(mediationSource)
    }

    // function checks for adUnitName, do not pass adUnitId to this function.
    suspend fun calculateFloorAndLoad(adUnitName: String, loadReason: String) {
        Logger.d("MultiMediation:", "interstitialModel: calculating floor")

        // Returns without loading if decisionMaker does not know the name.
        val adUnitBuild = decisionMaker.getAdUnitForAdUnitName(adUnitName) ?: return

        val adUnitModel = adUnitBuild as AdUnitIt
        if(adUnitModel.mediationSource == 3) {
            return
        }

        val interstitialHandler = decisionMaker.interstitialHandler

        // Floors are set only with caching enabled and for units that are not admob preloading
        // units; other units are requested with whatever floor fields they already hold.
        if(interstitialHandler.isInterstitialCachingEnabled() && !decisionMaker.isAdmobPreloadingAdUnit(adUnitModel)){
            setFloorForAdUnit(adUnitModel, interstitialHandler)
        }

        Logger.d("MultiMediation:", "interstitialModel: finalValuesAssigned to adUnit"
                + " floorType:"+adUnitModel.floorType + ", floorMultiplier:"+adUnitModel.cpmFloorMultiplier + " floorValue:"+adUnitModel.cpmFloor)
        decisionMaker.sendRequestForAdUnit(adUnitModel.name, loadReason)
    }

    /**
     * Both maps are written together, so an id resolves to a name exactly when the name was
     * registered with that id.
     */
    fun updateNameToAdUnitMap(adUnitName:String, adUnit: AdUnitIt){
        nameToAdUnitMap[adUnitName] = adUnit
        adUnitIdToNameMap[adUnit.adUnitId] = adUnitName
    }

    // updates the actual model value.
    private fun setFloor(adUnitModel:AdUnitIt, floorType:String, floorMultiplier:Double, floorValue:Double, historicCpmAvg:String){
        adUnitModel.floorType = floorType
        adUnitModel.cpmFloorMultiplier = MediationUtil.toNonScientificString(floorMultiplier)
        adUnitModel.cpmFloor = MediationUtil.toNonScientificString(floorValue)
        adUnitModel.userAvgCpmAtRequest = historicCpmAvg
    }
}
