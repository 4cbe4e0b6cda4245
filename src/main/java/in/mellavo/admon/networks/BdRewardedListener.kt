/*
 * Bridges BidMachine rewarded-ad events to the mediation layer's NetworkCallbackInterface for one
 * placement, writing rewardedAd and rvLoadedRevenue on the shared BidmachineNet. Load and
 * impression events store the ad and compute revenue from its auction price, while show failure,
 * close and expiry reset that revenue to 0.0. The reward is not reported when the SDK signals it:
 * onAdRewarded only sets a flag, and onAdClosed then emits onUserRewarded just before onAdHidden.
 * Every handler returns early while callbacks are unset and logs any exception through the config
 * instead of throwing.
 */
package `in`.mellavo.admon.networks

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.util.Logger
import io.bidmachine.rewarded.RewardedAd
import io.bidmachine.rewarded.RewardedListener
import io.bidmachine.utils.BMError

class BdRewardedListener(
    private val bidmachineNet: BidmachineNet,
    private val networkPlacementId: String
) : RewardedListener {

    private var networkCallbacks: NetworkCallbackInterface? = null
    fun setCallbacks(networkCallbacks: NetworkCallbackInterface?) {
        this.networkCallbacks = networkCallbacks
    }

    /**
     * Set by onAdRewarded and read in onAdClosed, so the reward reaches the callbacks only at
     * close, and only if the reward event arrived earlier on this same listener instance.
     */
    private var shouldGrantReward = false
    override fun onAdLoaded(ad: RewardedAd) {
        try {
            if (networkCallbacks == null) {
                Logger.d("mediation log: adsSdk: postBid: Bidmachine: rewarded: onAdLoaded, pbNetworkCallbacks is null, returning")
                return
            }
            Logger.d("mediation log: adsSdk: postBid: Bidmachine: rewarded: onAdLoaded.")
            bidmachineNet.rewardedAd = ad
            // Uses the auction price of the stored ad, or 0.0 without an auction result. For
            // example, a price of 1.2 gives 0.0012 after the division below.
            bidmachineNet.rvLoadedRevenue = if (bidmachineNet.rewardedAd?.auctionResult != null) bidmachineNet.rewardedAd!!.auctionResult!!.price else 0.0
            bidmachineNet.rvLoadedRevenue = bidmachineNet.rvLoadedRevenue / 1000
            Logger.d("mediation log: adsSdk: postBid: Bidmachine: rewarded: onAdLoaded Revenue: " + bidmachineNet.rvLoadedRevenue)
            var creativeId: String? = null
            if (ad.auctionResult != null) creativeId = ad.auctionResult.creativeId

            // Passes the placement, the scaled revenue, the "bd" tag and the creativeId, which may
            // be null.
            networkCallbacks!!.onAdLoaded(networkPlacementId, bidmachineNet.rvLoadedRevenue, "bd", creativeId)
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    override fun onAdLoadFailed(ad: RewardedAd, error: BMError) {
        try {
            if (networkCallbacks == null) {
                Logger.d("mediation log: adsSdk: postBid: Bidmachine: rewarded: onAdLoadFailed, pbNetworkCallbacks is null, returning")
                return
            }
            Logger.d("mediation log: adsSdk: postBid: Bidmachine: rewarded: onAdLoadFail. Error: $error")
            // Forwards the SDK error message, and the stored ad and revenue are not touched.
            networkCallbacks!!.onAdLoadFailed(networkPlacementId, "bd", error.message, bidmachineNet.instanceRequestId)
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    override fun onAdShowFailed(ad: RewardedAd, error: BMError) {
        try {
            if (networkCallbacks == null) {
                Logger.d("mediation log: adsSdk: postBid: Bidmachine: rewarded: onAdDisplayFailed, pbNetworkCallbacks is null, returning")
                return
            }
            Logger.d("mediation log: adsSdk: postBid: Bidmachine: rewarded: onAdDisplayFailed.")
            // Clears rvLoadedRevenue so a failed show leaves no value behind.
            bidmachineNet.rvLoadedRevenue = 0.0
            networkCallbacks!!.onAdDisplayFailed(networkPlacementId, bidmachineNet.instanceRequestId)
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    override fun onAdImpression(ad: RewardedAd) {
        try {
            if (networkCallbacks == null) {
                Logger.d("mediation log: adsSdk: postBid: Bidmachine: rewarded: onAdDisplayed, pbNetworkCallbacks is null, returning")
                return
            }
            Logger.d("mediation log: adsSdk: postBid: Bidmachine: rewarded: onAdDisplayed.")
            bidmachineNet.rewardedAd = ad
            // Recomputed from the ad reported at impression and tagged "bidmachine" rather than
            // the load-time "bd". For example, a price of 5.0 gives 0.005.
            bidmachineNet.rvLoadedRevenue = if (bidmachineNet.rewardedAd?.auctionResult != null) bidmachineNet.rewardedAd!!.auctionResult!!.price else 0.0
            bidmachineNet.rvLoadedRevenue = bidmachineNet.rvLoadedRevenue / 1000
            networkCallbacks!!.onAdDisplayed(networkPlacementId, bidmachineNet.rvLoadedRevenue, "bidmachine", bidmachineNet.instanceRequestId)
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    override fun onAdClicked(ad: RewardedAd) {
        try {
            if (networkCallbacks == null) {
                Logger.d("mediation log: adsSdk: postBid: Bidmachine: rewarded: onAdClicked, pbNetworkCallbacks is null, returning")
                return
            }
            Logger.d("mediation log: adsSdk: postBid: Bidmachine: rewarded: onAdClicked.")
            networkCallbacks!!.onAdClicked(networkPlacementId, bidmachineNet.instanceRequestId)
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    override fun onAdClosed(ad: RewardedAd, finished: Boolean) {
        try {
            if (networkCallbacks == null) {
                Logger.d("mediation log: adsSdk: postBid: Bidmachine: rewarded: onAdHidden, pbNetworkCallbacks is null, returning")
                return
            }
            Logger.d("mediation log: adsSdk: postBid: Bidmachine: rewarded: onAdHidden.")
            // Revenue is reset before forwarding, so any read of rvLoadedRevenue during the
            // forwarded calls gets 0.0.
            bidmachineNet.rvLoadedRevenue = 0.0
            // Order matters: onUserRewarded is sent before onAdHidden, so the receiver learns of
            // the reward before the ad is reported closed. The finished parameter is not used.
            if (shouldGrantReward) {
                shouldGrantReward = false
                networkCallbacks!!.onUserRewarded(networkPlacementId, bidmachineNet.instanceRequestId)
            }
            networkCallbacks!!.onAdHidden(networkPlacementId, bidmachineNet.instanceRequestId)
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    override fun onAdExpired(ad: RewardedAd) {
        try {
            if (networkCallbacks == null) {
                Logger.d("mediation log: adsSdk: postBid: Bidmachine: rewarded: onAdExpired, pbNetworkCallbacks is null, returning")
                return
            }
            Logger.d("mediation log: adsSdk: postBid: Bidmachine: rewarded: onAdExpired:")
            // Only zeroes revenue; the expiry is not forwarded.
            bidmachineNet.rvLoadedRevenue = 0.0
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    override fun onAdRewarded(ad: RewardedAd) {
        try {
            if (networkCallbacks == null) {
                Logger.d("mediation log: adsSdk: postBid: Bidmachine: rewarded: onAdRewarded, pbNetworkCallbacks is null, returning")
                return
            }
            Logger.d("mediation log: adsSdk: postBid: Bidmachine: rewarded: onAdRewarded.")
            // The grant is deferred and delivered from onAdClosed. If the callbacks are null at
            // this point, the flag is not set and no reward follows at close.
            shouldGrantReward = true
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }
}
