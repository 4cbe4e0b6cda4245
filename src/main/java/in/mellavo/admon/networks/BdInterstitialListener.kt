/*
 * Bridges BidMachine interstitial events to the mediation layer's NetworkCallbackInterface for one
 * placement. Each SDK callback first checks that callbacks have been set. It then updates the
 * shared BidmachineNet state (interstitialAd and itLoadedRevenue) and forwards the event tagged
 * with networkPlacementId and, for most events, bidmachineNet.instanceRequestId. setCallbacks must
 * run before the SDK fires events, since every handler returns early while the callbacks are null
 * and records nothing. Exceptions inside any handler are caught and passed to the config's
 * logException, so they never propagate back into the SDK.
 */
package `in`.mellavo.admon.networks

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.util.Logger
import io.bidmachine.interstitial.InterstitialAd
import io.bidmachine.interstitial.InterstitialListener
import io.bidmachine.utils.BMError

/**
 * One instance is tied to a single BidmachineNet and placement id, and the ad and revenue it
 * writes live on that shared BidmachineNet object.
 */
class BdInterstitialListener(
    private val bidmachineNet: BidmachineNet,
    private val networkPlacementId: String
) : InterstitialListener {

    /**
     * Receiver of forwarded events. It is null until setCallbacks runs, and setting it back to
     * null mutes every handler.
     */
    private var networkCallbacks: NetworkCallbackInterface? = null
    fun setCallbacks(networkCallbacks: NetworkCallbackInterface?) {
        this.networkCallbacks = networkCallbacks
    }

    override fun onAdLoaded(ad: InterstitialAd) {
        try {
            // Guard shared by every handler: with no receiver, the loaded ad is not stored and no
            // revenue is recorded.
            if (networkCallbacks == null) {
                Logger.d("mediation log: adsSdk: postBid: Bidmachine: interstitial: onAdLoaded, pbNetworkCallbacks is null, returning")
                return
            }
            Logger.d("mediation log: adsSdk: postBid: Bidmachine: interstitial: onAdLoaded.")
            bidmachineNet.interstitialAd = ad
            // Revenue comes from the auction price of the ad just stored, and a missing auction
            // result gives 0.0. For example, a price of 2.5 becomes 0.0025 after the division on
            // the next line.
            bidmachineNet.itLoadedRevenue = if (bidmachineNet.interstitialAd?.auctionResult != null) bidmachineNet.interstitialAd!!.auctionResult!!.price else 0.0
            bidmachineNet.itLoadedRevenue = bidmachineNet.itLoadedRevenue / 1000
            Logger.d("mediation log: adsSdk: postBid: Bidmachine: interstitial: onAdLoaded Revenue: " + bidmachineNet.itLoadedRevenue)
            var creativeId: String? = null
            // creativeId stays null when the auction result is absent and is passed on as null.
            if (ad.auctionResult != null) creativeId = ad.auctionResult.creativeId

            // The network tag here is "bd", whereas onAdImpression reports "bidmachine".
            networkCallbacks!!.onAdLoaded(networkPlacementId, bidmachineNet.itLoadedRevenue, "bd", creativeId)
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    override fun onAdLoadFailed(ad: InterstitialAd, error: BMError) {
        try {
            if (networkCallbacks == null) {
                Logger.d("mediation log: adsSdk: postBid: Bidmachine: interstitial: onAdLoadFailed, pbNetworkCallbacks is null, returning")
                return
            }
            Logger.d("mediation log: adsSdk: postBid: Bidmachine: interstitial: onAdLoadFail. Error: $error")
            // The SDK error message is forwarded as the reason, and the stored ad and revenue are
            // left unchanged.
            networkCallbacks!!.onAdLoadFailed(networkPlacementId, "bd", error.message, bidmachineNet.instanceRequestId)
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    override fun onAdShowFailed(ad: InterstitialAd, error: BMError) {
        try {
            if (networkCallbacks == null) {
                Logger.d("mediation log: adsSdk: postBid: Bidmachine: interstitial: onAdDisplayFailed, pbNetworkCallbacks is null, returning")
                return
            }
            Logger.d("mediation log: adsSdk: postBid: Bidmachine: interstitial: onAdDisplayFailed.")
            // Zeroing revenue means a failed show leaves no earlier value in itLoadedRevenue.
            bidmachineNet.itLoadedRevenue = 0.0
            networkCallbacks!!.onAdDisplayFailed(networkPlacementId, bidmachineNet.instanceRequestId)
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    override fun onAdImpression(ad: InterstitialAd) {
        try {
            if (networkCallbacks == null) {
                Logger.d("mediation log: adsSdk: postBid: Bidmachine: interstitial: onAdDisplayed, pbNetworkCallbacks is null, returning")
                return
            }
            Logger.d("mediation log: adsSdk: postBid: Bidmachine: interstitial: onAdDisplayed.")
            bidmachineNet.interstitialAd = ad
            // Revenue is recomputed from the ad passed at impression rather than reused from load,
            // so the displayed ad's own price is reported; for example, 3.0 becomes 0.003.
            bidmachineNet.itLoadedRevenue = if (bidmachineNet.interstitialAd?.auctionResult != null) bidmachineNet.interstitialAd!!.auctionResult!!.price else 0.0
            bidmachineNet.itLoadedRevenue = bidmachineNet.itLoadedRevenue / 1000
            networkCallbacks!!.onAdDisplayed(networkPlacementId, bidmachineNet.itLoadedRevenue, "bidmachine", bidmachineNet.instanceRequestId)
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    override fun onAdClicked(ad: InterstitialAd) {
        try {
            if (networkCallbacks == null) {
                Logger.d("mediation log: adsSdk: postBid: Bidmachine: interstitial: onAdClicked, pbNetworkCallbacks is null, returning")
                return
            }
            Logger.d("mediation log: adsSdk: postBid: Bidmachine: interstitial: onAdClicked.")
            networkCallbacks!!.onAdClicked(networkPlacementId, bidmachineNet.instanceRequestId)
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    override fun onAdClosed(ad: InterstitialAd, finished: Boolean) {
        try {
            if (networkCallbacks == null) {
                Logger.d("mediation log: adsSdk: postBid: Bidmachine: interstitial: onAdHidden, pbNetworkCallbacks is null, returning")
                return
            }
            Logger.d("mediation log: adsSdk: postBid: Bidmachine: interstitial: onAdHidden.")
            // Revenue is cleared once the ad closes, and the finished flag is not consulted.
            bidmachineNet.itLoadedRevenue = 0.0
            networkCallbacks!!.onAdHidden(networkPlacementId, bidmachineNet.instanceRequestId)
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    override fun onAdExpired(ad: InterstitialAd) {
        try {
            if (networkCallbacks == null) {
                Logger.d("mediation log: adsSdk: postBid: Bidmachine: interstitial: onAdExpired, pbNetworkCallbacks is null, returning")
                return
            }
            Logger.d("mediation log: adsSdk: postBid: Bidmachine: interstitial: onAdExpired:")
            // Expiry only zeroes revenue; nothing is forwarded to the callbacks.
            bidmachineNet.itLoadedRevenue = 0.0
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }
}
