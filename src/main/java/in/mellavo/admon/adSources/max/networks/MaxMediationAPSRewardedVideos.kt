/*
 * Loads a MAX rewarded ad and attaches an Amazon APS video bid only the first time each ad unit is
 * loaded. Each call posts to the UI thread, falls back to a plain load when MaxMediationAPS is not
 * yet initialized or the game has no rewarded slot, and otherwise sends a DTB request. Whichever
 * callback fires stores the response or the error on the ad, then calls loadAd. A single shared
 * instance keeps the per-unit flags.
 */
package `in`.mellavo.admon.adSources.max.networks

import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdNetwork
import com.amazon.device.ads.DTBAdNetworkInfo
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.applovin.mediation.ads.MaxRewardedAd
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AndroidData
import `in`.mellavo.admon.util.Logger

class MaxMediationAPSRewardedVideos private constructor() {
    
    /**
     * Maps rewarded ad unit ids to whether their one bid attempt has started. Entries are never
     * removed, so each unit gets at most one bid attempt for the life of the instance.
     */
    private val initialLoadDone = mutableMapOf<String, Boolean>()
    
    companion object {
        private var instance: MaxMediationAPSRewardedVideos? = null
        
        // Lazily builds the one instance and returns it on every later call, so all callers share
        // initialLoadDone.
        fun getInstance(): MaxMediationAPSRewardedVideos {
            if (instance == null) {
                instance = MaxMediationAPSRewardedVideos()
            }
            return instance!!
        }
    }
    
    /**
     * APS-enhanced method for MAX rewarded video loading
     */
    fun getAmazonRewardedVideoBids(maxRewardedAd: MaxRewardedAd) {
        // A null context ends the call with no load and no bid.
        val context = AndroidData.context
        if (context == null) {
            Logger.d("mediation log: adsSdk: multiMediation: maxAPS: Android context is null, cannot initialize APS")
            return
        }
        
        // The checks, the request and the direct loadAd calls start on the UI thread after this
        // method has returned.
        context.runOnUiThread {
            // Check if APS is already initialized
            val mediationAPS = MaxMediationAPS.getInstance()
            // Returning here leaves the unit unmarked, so it keeps its chance at a bid once
            // initialization is done.
            if (!mediationAPS.initDone) {
                Logger.d("mediation log: adsSdk: multiMediation: maxAPS: Rewarded - APS not initialized yet, loading without APS")
                maxRewardedAd.loadAd()
                return@runOnUiThread
            }
            
            val adUnitId = maxRewardedAd.adUnitId
            
            // Amazon bids are requested only on the first load of each ad unit
            if (initialLoadDone[adUnitId] != true) {
                // Set before the slot is known, so the flag turns true even when no bid is sent.
                // With unit "R", the first call goes through the bid path and every later call
                // takes the else branch.
                initialLoadDone[adUnitId] = true
                
                // Get the game ID and corresponding slot ID
                val gameId = AdmonMediation.getInstance().getAdmonConfig().getGid()
                // The rewarded slot for this game id, where null or empty means a plain load
                // without APS.
                val slotId = ApsConstants.getRewardedVideoSlotId(gameId)
                
                if (slotId == null || slotId.isEmpty()) {
                    Logger.d("mediation log: adsSdk: multiMediation: maxAPS: rewarded video slot ID is null for gameId: $gameId, loading without APS")
                    maxRewardedAd.loadAd()
                    return@runOnUiThread
                }
                
                try {
                    // Create APS ad request
                    val dtbAdRequest = DTBAdRequest(DTBAdNetworkInfo(DTBAdNetwork.MAX))
                    // A single 320 by 480 video size for the slot, in a request tagged for the MAX
                    // network.
                    dtbAdRequest.setSizes(DTBAdSize.DTBVideo(320, 480, slotId))
                    
                    Logger.d("mediation log: adsSdk: multiMediation: maxAPS: Rewarded - requesting bids with slotId: $slotId, gameId: $gameId, adUnitId: $adUnitId")
                    
                    // Request the APS bid, then load the MAX ad with its result
                    dtbAdRequest.loadAd(object : DTBAdCallback {
                        // A failed bid still ends in loadAd, with the error placed under
                        // amazon_ad_error first.
                        override fun onFailure(adError: AdError) {
                            Logger.d("mediation log: adsSdk: multiMediation: maxAPS: rewarded video on fail $adError")
                            Logger.d("mediation log: adsSdk: multiMediation: maxAPS: rewarded video on fail ${adError.message}")
                            
                            // Set error in MAX ad
                            maxRewardedAd.setLocalExtraParameter("amazon_ad_error", adError)
                            maxRewardedAd.loadAd()
                        }
                        
                        override fun onSuccess(dtbAdResponse: DTBAdResponse) {
                            Logger.d("mediation log: adsSdk: multiMediation: maxAPS: rewarded video on success $dtbAdResponse")
                            
                            // Set response in MAX ad
                            maxRewardedAd.setLocalExtraParameter("amazon_ad_response", dtbAdResponse)
                            // The response goes in under amazon_ad_response before this load, so
                            // MAX sees it on this request.
                            maxRewardedAd.loadAd()
                        }
                    })
                } catch (e: Exception) {
                    // Any exception from creating or sending the request is passed to the config's
                    // exception logger.
                    AdmonMediation.getInstance().getAdmonConfig().logException(e)
                    maxRewardedAd.loadAd()
                }
            } else {
                // Load normally for subsequent requests
                maxRewardedAd.loadAd()
            }
        }
    }
}
