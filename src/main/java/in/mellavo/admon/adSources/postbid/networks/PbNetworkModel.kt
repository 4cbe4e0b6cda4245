/*
 * Manages up to two network objects of one network key for post-bid loads, so a new load can run
 * while an earlier ad of the same type is still held. create builds the callbacks, links them to
 * the model and initializes the primary instance. Load requests go to the primary instance unless
 * it already holds an ad of that type; in that case a second instance is made once and reused.
 * Show requests try the primary instance first, then the second. Loss handling picks the loaded
 * instance with the lower revenue, notifies it and destroys it through destroyRequest, which finds
 * instances by requestId.
 */
package `in`.mellavo.admon.adSources.postbid.networks

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adSources.postbid.PostBidAds
import `in`.mellavo.admon.adSources.postbid.PostBidConstants
import `in`.mellavo.admon.adSources.postbid.adFormats.PbAdModel
import `in`.mellavo.admon.networks.BidmachineNet
import `in`.mellavo.admon.networks.InmobiNet
import `in`.mellavo.admon.networks.NetworkInterface
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

/**
 * The constructor is private, so instances come only from create, which also wires the callbacks
 * and runs initialize.
 */
class PbNetworkModel private constructor(
        private val pbNetworkCallbacks: PbNetworkCallbacks,
        private val networkKey: String):
        PbNetworkInterface{

    /**
     * Set true only when an adType 1 load request is accepted; isRequestActive reads it, and this
     * class never sets it back to false.
     */
    var isItReqActive = false
    var isRvReqActive = false
    var sdkInitCallbackSent = false

    /**
     * Assigned only when a load finds the primary instance already holding an ad of that type, and
     * never reset to null in this class.
     */
    private var secondNetworkInstance: NetworkInterface? = null

    /**
     * Built during construction from networkKey; it stays null for an unknown key or when
     * construction throws, and then every public method returns early or returns false.
     */
    private var primaryNetworkInstance: NetworkInterface? = getNetworkObjectForKey()

    companion object{

        // Shared by all models and replaced on each create call; reading it before the first
        // create throws because it is lateinit.
        lateinit var callbacks: PbNetworkCallbacks

        fun create(callbackInterface: PbAdModel.NetworkCallbacks, networkKey: String): PbNetworkModel{
            callbacks = PbNetworkCallbacks(callbackInterface)
            val networkModel = PbNetworkModel(callbacks, networkKey)
            // The model must exist before the callbacks can point at it, and initialize runs last
            // so that callbacks from initialization can already reach the model.
            callbacks.setNetworkInstance(networkModel, networkKey)
            networkModel.initialize()

            return networkModel
        }
    }

    // When both instances hold a loaded ad, the one with the lower revenue is picked.
    private fun getInstanceToDestroy(adType: Int): NetworkInterface?{
        if(primaryNetworkInstance == null) return null

        Logger.d("mediation log: adsSdk: postBid: $adType: $networkKey: Getting instance to destroy.")

        // With only the primary instance present, it is chosen only if it holds a loaded ad of
        // this type.
        if(secondNetworkInstance == null){
            if(primaryNetworkInstance!!.isAdLoaded(adType)) return primaryNetworkInstance
            return null
        }

        val isPrimaryLoaded = primaryNetworkInstance!!.isAdLoaded(adType)
        val isSecondLoaded = secondNetworkInstance!!.isAdLoaded(adType)

        if(isPrimaryLoaded && isSecondLoaded){
            // Equal revenues fall through to the primary instance; for example, primary 0.004 and
            // second 0.002 returns the second instance, while 0.002 and 0.002 returns the primary.
            if(primaryNetworkInstance!!.getRevenue(adType) > secondNetworkInstance!!.getRevenue(adType))
                return secondNetworkInstance

            return primaryNetworkInstance
        }

        else if(isPrimaryLoaded)
            return primaryNetworkInstance

        else if(isSecondLoaded)
            return secondNetworkInstance

        else
            return null

    }

    private fun getNetworkObjectForKey(): NetworkInterface?{
        try {
            // "im" and "bd" each map to one network class; any other key, or an exception while
            // constructing, gives null, and the exception is logged.
            when(networkKey) {
                "im" -> {
                    return InmobiNet()
                }
                "bd" -> {
                    return BidmachineNet()
                }
                else -> {
                    return null
                }
            }
        }catch (e: Exception){
            AdmonMediation.instance.admonConfig.logException(e)
        }

        return null
    }

    private fun getNetworkPlacementIdForAdType(adType: Int): String?{
        // Returns null when the current gid has no map for this network or the map has no entry
        // for adType.
        val placementIdMap = getPlacementIdMapForNetwork()
        return placementIdMap?.get(adType)
    }

    fun destroyRequest(adType: Int, sendTracking: Boolean, trackingData: MutableMap<String, String>, requestId: Int){

        try {
            if(primaryNetworkInstance == null)
                return

            var networkObjToDestroy: NetworkInterface? = null

            // The primary instance is checked first, so if both instances carried the same
            // requestId, only the primary would be destroyed.
            if (primaryNetworkInstance!!.requestId == requestId)
                networkObjToDestroy = primaryNetworkInstance
            else if (secondNetworkInstance != null
                    && secondNetworkInstance!!.requestId == requestId)
                networkObjToDestroy = secondNetworkInstance

            if (networkObjToDestroy == null)
                return

            // trackingData is the caller's map and is changed in place.
            if (sendTracking) {
                trackingData["network"] = networkKey
                // Revenue is scaled by 1000 into a CPM; for example, revenue 0.0025 gives "2.5".
                // The non-scientific string keeps small values out of exponent form such as
                // 2.5E-4.
                trackingData["current_used_cpm"] =
                        MediationUtil.toNonScientificString(networkObjToDestroy!!.getRevenue(adType) * 1000)
                trackingData["requestId"] = networkObjToDestroy!!.requestId.toString()

                PostBidAds.sendPostBidTracking("destroy", adType, trackingData)
            }

            // Runs after tracking, because the tracking fields read this instance's revenue and
            // requestId.
            networkObjToDestroy!!.destroy(adType)
        }catch (e: Exception){
            AdmonMediation.instance.admonConfig.logException(e)
        }

    }

    fun getPlacementIdMapForNetwork(): Map<Int, String>?{
        // One gid selects the placement table for either network; a key other than "im" or "bd"
        // gets null.
        val gid = AdmonMediation.instance.admonConfig.gid
        if(networkKey == "im"){
            return PostBidConstants.PB_INMOBI_PLACEMENT_ID[gid]
        }
        else if(networkKey == "bd"){
            return PostBidConstants.PB_BIDMACHINE_PLACEMENT_ID[gid]
        }

        return null
    }

    fun initialize(){
        // Only the primary instance is initialized here; a second instance is used without this
        // call.
        primaryNetworkInstance?.initialize(pbNetworkCallbacks)
    }

    override fun isRequestActive(adType: Int): Boolean {
        // adType 1 is the one used by the interstitial methods and 3 by the rewarded methods;
        // every other type reports false.
        return when(adType){
            1 -> isItReqActive
            3 -> isRvReqActive
            else -> false
        }
    }

    override fun sendInterLoadRequest(price: Double, timeout: Int): Boolean {

        try {
            if (primaryNetworkInstance == null) {
                Logger.d("mediation log: adsSdk: postBid: 1: $networkKey: load: primary ad object is null, returning..")
                return false
            }

            val placementId =
                    getNetworkPlacementIdForAdType(1)
            // A missing or blank placement id is rejected before any instance is touched, so no
            // second instance is created for it.
            if (placementId == null || placementId.isBlank()) {
                Logger.d("mediation log: adsSdk: postBid: 1: $networkKey: load: invalid network placement id, returning..")
                return false
            }

            var isRequestSent = false

            // The primary instance already holds an ad, so the request goes to a second instance.
            if (primaryNetworkInstance!!.isAdLoaded(1)) {
                // A second instance made here is kept and reused by later loads of either ad type.
                if (secondNetworkInstance == null) {
                    Logger.d("mediation log: adsSdk: postBid: 1: $networkKey: Creating second instance.")
                    secondNetworkInstance = getNetworkObjectForKey()
                }

                Logger.d("mediation log: adsSdk: postBid: 1: $networkKey: Sending load request to second instance.")

                isRequestSent = secondNetworkInstance!!.loadInterstitialAd(
                        placementId,
                        price,
                        timeout,
                        pbNetworkCallbacks)
            } else {
                Logger.d("mediation log: adsSdk: postBid: 1: $networkKey: sending load request on primary instance")

                isRequestSent = primaryNetworkInstance!!.loadInterstitialAd(
                        placementId,
                        price,
                        timeout,
                        pbNetworkCallbacks)
            }

            // The flag is set only on success; a failed send leaves its earlier value unchanged.
            if (isRequestSent)
                isItReqActive = true

            return isRequestSent
        }
        catch (e: Exception){
            Logger.d("mediation log: adsSdk: postBid: 1: $networkKey: Exception in sending load request: $e")
            AdmonMediation.instance.admonConfig.logException(e)
        }

        return false
    }

    override fun sendInterShowRequest(): Boolean{
        try {
            if (primaryNetworkInstance == null) {
                Logger.d("mediation log: adsSdk: postBid: 1: $networkKey: show: primary ad object is null, returning..")
                return false
            }
            val placementId =
                    getNetworkPlacementIdForAdType(1)
            if (placementId == null || placementId.isBlank()) {
                Logger.d("mediation log: adsSdk: postBid: 1: $networkKey: show: invalid network placement id, returning..")
                return false
            }

            // The primary instance wins when both instances hold a loaded ad.
            if (primaryNetworkInstance!!.isAdLoaded(1)) {
                Logger.d("mediation log: adsSdk: postBid: 1: $networkKey: show: sending request to primary instance.")

                val isShowSent = primaryNetworkInstance!!.showInterstitialAd(placementId)
                // View tracking is sent whatever showInterstitialAd returned, using the requestId
                // of the instance that was asked to show.
                pbNetworkCallbacks.sendViewRequestTracking(primaryNetworkInstance!!.requestId, 1, placementId)
                return isShowSent
            } else if (secondNetworkInstance != null 
                    && secondNetworkInstance!!.isAdLoaded(1)){
                Logger.d("mediation log: adsSdk: postBid: 1: $networkKey: show: sending request to second instance.")

                val isShowSent = secondNetworkInstance!!.showInterstitialAd(placementId)
                pbNetworkCallbacks.sendViewRequestTracking(secondNetworkInstance!!.requestId, 1, placementId)
                return isShowSent
            }
        }
        catch (e: Exception){
            AdmonMediation.instance.admonConfig.logException(e)
        }

        return false
    }

    override fun sendLossNotifAndDestroy(
            adType: Int,
            winnerNetwork: String,
            lossAmount: Double,
            trackingData: MutableMap<String, String>
    ) {
        if(primaryNetworkInstance == null)
            return

        Logger.d("mediation log: adsSdk: postBid: $adType: $networkKey: sending loss notification to network.")

        // Returns without notifying or destroying when neither instance holds a loaded ad of this
        // type.
        val networkInstance = getInstanceToDestroy(adType) ?: return

        val networkName = MediationUtil.getNetworkNameForKey(winnerNetwork)
        // When the winner's key equals this model's own key, a fixed name literal is passed
        // instead of the name looked up for the key.
        networkInstance.sendLossNotif(adType,
                if(winnerNetwork == networkKey) "applovin" else networkName,
                lossAmount)

        Logger.d("mediation log: adsSdk: postBid: $adType: $networkKey: destroying request.")
        // Passing the chosen instance's requestId lets destroyRequest find that same instance
        // again; tracking is always sent on this path.
        destroyRequest(adType, true, trackingData, networkInstance.requestId)
    }

    override fun sendRewardedLoadRequest(price: Double, timeout: Int): Boolean {

        try {
            if (primaryNetworkInstance == null) {
                Logger.d("mediation log: adsSdk: postBid: 3: $networkKey: show: primary ad object is null, returning..")
                return false
            }

            val placementId =
                    getNetworkPlacementIdForAdType(3)
            if (placementId == null || placementId.isBlank()) {
                Logger.d("mediation log: adsSdk: postBid: 3: $networkKey: show: invalid network placement id, returning..")
                return false
            }

            var isRequestSent = false

            // The primary instance already holds an ad, so the request goes to a second instance.
            if (primaryNetworkInstance!!.isAdLoaded(3)) {
                if (secondNetworkInstance == null) {
                    Logger.d("mediation log: adsSdk: postBid: 3: $networkKey: Creating second instance.")
                    // Same lazy creation as the interstitial path; the second instance is shared
                    // between both ad types.
                    secondNetworkInstance = getNetworkObjectForKey()
                }

                Logger.d("mediation log: adsSdk: postBid: 3: $networkKey: Sending load request to second instance.")

                isRequestSent = secondNetworkInstance!!.loadRewardedAd(
                        placementId,
                        price,
                        timeout,
                        pbNetworkCallbacks)
            } else {
                Logger.d("mediation log: adsSdk: postBid: 3: $networkKey: sending load request on primary instance")

                isRequestSent = primaryNetworkInstance!!.loadRewardedAd(
                        placementId,
                        price,
                        timeout,
                        pbNetworkCallbacks)
            }

            // Mirrors the interstitial path, but sets the rewarded flag that isRequestActive reads
            // for adType 3.
            if (isRequestSent)
                isRvReqActive = true

            return isRequestSent
        }
        catch (e: Exception){
            Logger.d("mediation log: adsSdk: postBid: 3: $networkKey: Exception in sending load request: $e")
            AdmonMediation.instance.admonConfig.logException(e)
        }

        return false
    }

    override fun sendRewardedShowRequest(): Boolean{
        try {
            if (primaryNetworkInstance == null) {
                Logger.d("mediation log: adsSdk: postBid: 3: $networkKey: show: primary ad object is null, returning..")
                return false
            }
            val placementId =
                    getNetworkPlacementIdForAdType(3)
            if (placementId == null || placementId.isBlank()) {
                Logger.d("mediation log: adsSdk: postBid: 3: $networkKey: show: invalid network placement id, returning..")
                return false
            }

            // Same order as the interstitial show: the primary instance first, then the second,
            // each followed by view tracking.
            if (primaryNetworkInstance!!.isAdLoaded(3)) {
                Logger.d("mediation log: adsSdk: postBid: 3: $networkKey: show: sending request to primary instance.")

                val isShowSent = primaryNetworkInstance!!.showRewardedAd(placementId)
                pbNetworkCallbacks.sendViewRequestTracking(primaryNetworkInstance!!.requestId, 3, placementId)
                return isShowSent
            } else if (secondNetworkInstance != null
                    && secondNetworkInstance!!.isAdLoaded(3)){
                Logger.d("mediation log: adsSdk: postBid: 3: $networkKey: show: sending request to second instance.")

                val isShowSent = secondNetworkInstance!!.showRewardedAd(placementId)
                pbNetworkCallbacks.sendViewRequestTracking(secondNetworkInstance!!.requestId, 3, placementId)
                return isShowSent
            }
        }
        catch (e: Exception){
            AdmonMediation.instance.admonConfig.logException(e)
        }

        return false
    }

    override fun terminateRequest(adType: Int, requestId: Int) {
        if(primaryNetworkInstance == null)
            return

        Logger.d("mediation log: adsSdk: postBid: $adType: $networkKey: Terminating live request.")

        // Looks up the placement id for the given adType, so unlisted types get no failure report.
        val placementId = getNetworkPlacementIdForAdType(adType)

        if(placementId != null && !placementId.isBlank())
            // Reports a failure with the reason "request_timeout" through this model's callbacks,
            // and does not call the network instance itself.
            pbNetworkCallbacks.onAdLoadFailed(placementId, networkKey, "request_timeout", requestId)
    }
}
