/*
 * Fetches an Amazon APS banner bid for a MAX banner view, then loads the view with the bid result
 * attached. All work runs on the UI thread. It falls back to a plain loadAd when APS init is not
 * done or there is no slot id for the game and device type. Otherwise it requests one size, 728 by
 * 90 on tablets and 320 by 50 on phones. Either callback stores the response or error on the view
 * and calls loadAd, so the view loads in both outcomes.
 */
package `in`.mellavo.admon.adSources.max.networks

import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdNetwork
import com.amazon.device.ads.DTBAdNetworkInfo
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.applovin.mediation.ads.MaxAdView
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AndroidData
import `in`.mellavo.admon.util.Logger

class MaxMediationAPSBanners private constructor() {

    companion object {
        private var instance: MaxMediationAPSBanners? = null

        /**
         * Created on the first call. The constructor is private, so this is the only way to get an
         * instance.
         */
        fun getInstance(): MaxMediationAPSBanners {
            if (instance == null) {
                instance = MaxMediationAPSBanners()
            }
            return instance!!
        }
    }

    //AMAZON APS BANNERS METHOD
    fun getAmazonBannerBids(maxAdView: MaxAdView) {
        // With no activity this returns before any load, so the banner is neither bid on nor
        // loaded.
        val activity = AndroidData.context

        if (activity == null) {
            Logger.d("mediation log: adsSdk: multiMediation: maxAPS: Android context is null, cannot initialize APS")
            return
        }

        activity.runOnUiThread {
            // Load ad without APS if APS is not initialized yet
            val maxAPS = MaxMediationAPS.getInstance()
            // initDone is read when the block runs, so a banner requested before APS init finishes
            // loads without a bid.
            if (!maxAPS.initDone) {
                Logger.d("mediation log: adsSdk: multiMediation: maxAPS: Banner - APS not initialized yet, loading without APS")
                maxAdView.loadAd()
                return@runOnUiThread
            }

            val gameId = AdmonMediation.getInstance().admonConfig.gid
            val isTablet = AdmonMediation.getInstance().admonConfig.isTablet

            // Different slot ID for tablet and phone
            val apsSlotId = if (isTablet) {
                ApsConstants.getBannerTabletSlotId(gameId)
            } else {
                ApsConstants.getBannerPhoneSlotId(gameId)
            }

            if (apsSlotId.isNullOrEmpty()) {
                Logger.d("mediation log: adsSdk: multiMediation: maxAPS: banner slot ID is null for gameId: $gameId, loading without APS")
                maxAdView.loadAd()
                return@runOnUiThread
            }

            // Set size based on device type
            val width = if (isTablet) 728 else 320
            val height = if (isTablet) 90 else 50

            try {
                // Fetch Amazon Bids
                val apsAdRequest = DTBAdRequest(DTBAdNetworkInfo(DTBAdNetwork.MAX))
                val apsAdSize = DTBAdSize(width, height, apsSlotId)
                apsAdRequest.setSizes(apsAdSize)

                Logger.d("mediation log: adsSdk: multiMediation: maxAPS: Banner - requesting bids with slotId: $apsSlotId, size: ${width}x${height}, gameId: $gameId")

                apsAdRequest.loadAd(object : DTBAdCallback {
                    override fun onFailure(adError: AdError) {
                        Logger.d("mediation log: adsSdk: multiMediation: maxAPS: banner on fail $adError")
                        Logger.d("mediation log: adsSdk: multiMediation: maxAPS: banner on fail ${adError.message}")

                        // The error is stored under amazon_ad_error and the view still loads, so a
                        // failed bid does not stop the banner.
                        maxAdView.setLocalExtraParameter("amazon_ad_error", adError)
                        maxAdView.loadAd()
                    }

                    override fun onSuccess(dtbAdResponse: DTBAdResponse) {
                        Logger.d("mediation log: adsSdk: multiMediation: maxAPS: banner on success $dtbAdResponse")
                        maxAdView.setLocalExtraParameter("amazon_ad_response", dtbAdResponse)
                        maxAdView.loadAd()
                    }
                })
            } catch (e: Exception) {
                // An exception while building or sending the request is only logged, and loadAd is
                // not called from this path.
                AdmonMediation.getInstance().admonConfig.logException(e)
            }
        }
    }
}
