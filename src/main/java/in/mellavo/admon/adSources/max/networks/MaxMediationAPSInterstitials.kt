/*
 * Loads a MAX interstitial ad and attaches an Amazon APS video bid to the first load of each ad
 * unit. The caller passes in the MaxInterstitialAd, and the work is posted to the UI thread. There
 * it checks that MaxMediationAPS reports initialization done, then either loads at once or first
 * requests a DTB bid. The bid's success or failure callback stores the result on the ad as a local
 * extra and then loads it. The only state kept across calls is the set of ad unit ids already
 * handled, held by one shared instance.
 */
package `in`.mellavo.admon.adSources.max.networks

import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdNetwork
import com.amazon.device.ads.DTBAdNetworkInfo
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.applovin.mediation.ads.MaxInterstitialAd
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AndroidData
import `in`.mellavo.admon.util.Logger

class MaxMediationAPSInterstitials private constructor() {
    
    /**
     * Keyed by MAX ad unit id, where true means the bid path has already run for that unit and
     * later loads skip Amazon. It is only touched inside the UI-thread block and is never cleared.
     */
    private val initialLoadDone = mutableMapOf<String, Boolean>()
    
    companion object {
        private var instance: MaxMediationAPSInterstitials? = null
        
        // Creates the instance on the first call and returns that same object afterwards, which is
        // what lets initialLoadDone carry over between loads.
        fun getInstance(): MaxMediationAPSInterstitials {
            if (instance == null) {
                instance = MaxMediationAPSInterstitials()
            }
            return instance!!
        }
    }
    
    /**
     * APS-enhanced method for MAX interstitial loading
     */
    fun getAmazonVideoInterstitialBids(maxInterstitialAd: MaxInterstitialAd) {
        // With no context there is no UI thread to post to, so the method returns without calling
        // loadAd at all.
        val context = AndroidData.context
        if (context == null) {
            Logger.d("mediation log: adsSdk: multiMediation: maxAPS: Android context is null, cannot initialize APS")
            return
        }
        
        // Everything below runs later on the UI thread, and this method returns before any of it
        // happens.
        context.runOnUiThread {
            // Check if APS is already initialized
            val mediationAPS = MaxMediationAPS.getInstance()
            // The unit is not marked on this path, so a call made after APS finishes initializing
            // can still request a bid for it.
            if (!mediationAPS.initDone) {
                Logger.d("mediation log: adsSdk: multiMediation: maxAPS: Interstitial - APS not initialized yet, loading without APS")
                maxInterstitialAd.loadAd()
                return@runOnUiThread
            }
            
            val adUnitId = maxInterstitialAd.adUnitId
            
            // Amazon bids are requested only on the first load of each ad unit
            if (initialLoadDone[adUnitId] != true) {
                // Marked before the slot lookup and the request, so a unit with no slot, or whose
                // request throws, also counts as done. For example, two calls for unit "A" request
                // a bid on the first and call loadAd directly on the second.
                initialLoadDone[adUnitId] = true
                
                // Get the game ID and corresponding slot ID
                val gameId = AdmonMediation.getInstance().getAdmonConfig().getGid()
                // The slot id is looked up from the game id in the mediation config, and null or
                // empty means the ad loads with no bid.
                val slotId = ApsConstants.getVideoInterstitialSlotId(gameId)
                
                if (slotId == null || slotId.isEmpty()) {
                    Logger.d("mediation log: adsSdk: multiMediation: maxAPS: interstitial slot ID is null for gameId: $gameId, loading without APS")
                    maxInterstitialAd.loadAd()
                    return@runOnUiThread
                }
                
                try {
                    // Create APS ad request
                    val dtbAdRequest = DTBAdRequest(DTBAdNetworkInfo(DTBAdNetwork.MAX))
                    // Requests one 320 by 480 video size in that slot, with MAX named as the
                    // network in the request.
                    dtbAdRequest.setSizes(DTBAdSize.DTBVideo(320, 480, slotId))
                    
                    Logger.d("mediation log: adsSdk: multiMediation: maxAPS: Interstitial - requesting bids with slotId: $slotId, gameId: $gameId, adUnitId: $adUnitId")
                    
                    // Request the APS bid, then load the MAX ad with its result
                    dtbAdRequest.loadAd(object : DTBAdCallback {
                        // On failure the error object is stored under amazon_ad_error before
                        // loading, so MAX still loads on both outcomes.
                        override fun onFailure(adError: AdError) {
                            Logger.d("mediation log: adsSdk: multiMediation: maxAPS: interstitial on fail $adError")
                            Logger.d("mediation log: adsSdk: multiMediation: maxAPS: interstitial on fail ${adError.message}")
                            
                            // Set error in MAX ad
                            maxInterstitialAd.setLocalExtraParameter("amazon_ad_error", adError)
                            maxInterstitialAd.loadAd()
                        }
                        
                        override fun onSuccess(dtbAdResponse: DTBAdResponse) {
                            Logger.d("mediation log: adsSdk: multiMediation: maxAPS: interstitial on success $dtbAdResponse")
                            
                            // Set response in MAX ad
                            maxInterstitialAd.setLocalExtraParameter("amazon_ad_response", dtbAdResponse)
                            // The response is set before loadAd, so the bid is already on the ad
                            // when MAX starts this load.
                            maxInterstitialAd.loadAd()
                        }
                    })
                } catch (e: Exception) {
                    // Exceptions thrown while building or sending the request go to the config's
                    // exception logger.
                    AdmonMediation.getInstance().getAdmonConfig().logException(e)
                    maxInterstitialAd.loadAd()
                }
            } else {
                // Load normally for subsequent requests
                maxInterstitialAd.loadAd()
            }
        }
    }
}
