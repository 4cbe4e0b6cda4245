/*
 * Relays InMobi full-screen ad events for a rewarded placement to a mediation
 * NetworkCallbackInterface, tagging each event with the placement id and the owning InmobiNet's
 * request id. Load and display events write a bid-derived revenue into the shared
 * InmobiNet.rvLoadedRevenue, and dismissal or display failure set it back to zero. The reward
 * takes two steps: onRewardsUnlocked only sets a flag, and onAdDismissed later reports the reward
 * before the hide. Nothing is forwarded until setCallbacks supplies a non-null receiver.
 */
package `in`.mellavo.admon.networks

import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiInterstitial
import com.inmobi.ads.listeners.InterstitialAdEventListener
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.util.Logger

/**
 * Extends the SDK's interstitial listener, so the rewarded behaviour comes only from the reward
 * flag handled below.
 */
class ImRewardedListener(private val inmobiNet: InmobiNet, private val networkPlacementId: String) : InterstitialAdEventListener() {
    /**
     * Written by onRewardsUnlocked and read by onAdDismissed; nothing in this class sets it back
     * to false.
     */
    private var shouldGrantReward = false
    private var networkCallbacks: NetworkCallbackInterface? = null

    /**
     * Must be called before the ad events arrive, because while the receiver is null every handler
     * logs and returns without touching InmobiNet state.
     */
    fun setCallbacks(networkCallbacks: NetworkCallbackInterface?) {
        this.networkCallbacks = networkCallbacks
    }

    override fun onAdDisplayed(inMobiInterstitial: InMobiInterstitial, adMetaInfo: AdMetaInfo) {
        try {
            if (networkCallbacks == null) {
                Logger.d("mediation log: adsSdk: postBid: Inmobi: rewarded: onAdDisplayed, pbNetworkCallbacks is null, returning")
                return
            }
            Logger.d("mediation log: adsSdk: postBid: Inmobi: rewarded: onAdDisplayed.")
            val bid = adMetaInfo.bid
            // The bid is divided by 1000 before it is stored, so a bid of 2.5 becomes 0.0025. The
            // shared field is overwritten on each load or display event.
            inmobiNet.rvLoadedRevenue = bid / 1000
            networkCallbacks?.onAdDisplayed(networkPlacementId, inmobiNet.rvLoadedRevenue, "inmobi", inmobiNet.instanceRequestId)
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    override fun onAdLoadSucceeded(inMobiInterstitial: InMobiInterstitial, adMetaInfo: AdMetaInfo) {
        try {
            if (networkCallbacks == null) {
                Logger.d("mediation log: adsSdk: postBid: Inmobi: rewarded: onAdLoaded, pbNetworkCallbacks is null, returning")
                return
            }
            Logger.d("mediation log: adsSdk: postBid: Inmobi: rewarded: onAdLoaded.")
            val bid = adMetaInfo.bid
            inmobiNet.rvLoadedRevenue = bid / 1000
            Logger.d("mediation log: adsSdk: postBid: Inmobi: rewarded: onAdLoaded Revenue: " + inmobiNet.rvLoadedRevenue)
            // Unlike the display and click paths, the load report names the network "im" and
            // passes the creative id instead of the request id.
            networkCallbacks?.onAdLoaded(networkPlacementId, inmobiNet.rvLoadedRevenue, "im", adMetaInfo.creativeID)
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    override fun onAdDismissed(inmobiInterstitial: InMobiInterstitial) {
        if (networkCallbacks == null) {
            Logger.d("mediation log: adsSdk: postBid: Inmobi: rewarded: onAdHidden, pbNetworkCallbacks is null, returning")
            return
        }
        Logger.d("mediation log: adsSdk: postBid: Inmobi: rewarded: onAdHidden.")
        // Revenue is cleared before the callbacks run, so a dismissed ad leaves no stale value on
        // InmobiNet.
        inmobiNet.rvLoadedRevenue = 0.0
        // The reward is reported before onAdHidden, so a receiver sees the grant while the ad
        // still counts as open.
        if (shouldGrantReward) networkCallbacks?.onUserRewarded(networkPlacementId, inmobiNet.instanceRequestId)
        networkCallbacks?.onAdHidden(networkPlacementId, inmobiNet.instanceRequestId)
    }

    override fun onAdDisplayFailed(inmobiInterstitial: InMobiInterstitial) {
        try {
            if (networkCallbacks == null) {
                Logger.d("mediation log: adsSdk: postBid: Inmobi: rewarded: onAdDisplayFailed, pbNetworkCallbacks is null, returning")
                return
            }
            Logger.d("mediation log: adsSdk: postBid: Inmobi: rewarded: onAdDisplayFailed.")
            inmobiNet.rvLoadedRevenue = 0.0
            networkCallbacks?.onAdDisplayFailed(networkPlacementId, inmobiNet.instanceRequestId)
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    override fun onAdLoadFailed(inMobiInterstitial: InMobiInterstitial, inMobiAdRequestStatus: InMobiAdRequestStatus) {
        try {
            if (networkCallbacks == null) {
                Logger.d("mediation log: adsSdk: postBid: Inmobi: rewarded: onAdLoadFail, pbNetworkCallbacks is null, returning")
                return
            }
            Logger.d("mediation log: adsSdk: postBid: Inmobi: rewarded: onAdLoadFail. Error: ${inMobiAdRequestStatus.message}")
            // The SDK message may be null, and the fallback keeps the error string passed upstream
            // non-null.
            var error = inMobiAdRequestStatus.message
            if (error == null) {
                error = "request_failed"
            }
            networkCallbacks?.onAdLoadFailed(networkPlacementId, "im", error, inmobiNet.instanceRequestId)
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    override fun onAdClicked(inmobiInterstitial: InMobiInterstitial, map: Map<Any, Any>?) {
        try {
            if (networkCallbacks == null) {
                Logger.d("mediation log: adsSdk: postBid: Inmobi: rewarded: onAdClicked, pbNetworkCallbacks is null, returning")
                return
            }
            Logger.d("mediation log: adsSdk: postBid: Inmobi: rewarded: onAdClicked.")
            networkCallbacks?.onAdClicked(networkPlacementId, inmobiNet.instanceRequestId)
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    override fun onRewardsUnlocked(inmobiInterstitial: InMobiInterstitial, map: Map<Any, Any>?) {
        if (networkCallbacks == null) {
            Logger.d("mediation log: adsSdk: postBid: Inmobi: rewarded: onRewardsUnlocked, pbNetworkCallbacks is null, returning")
            return
        }
        Logger.d("mediation log: adsSdk: postBid: Inmobi: rewarded: onRewardsUnlocked.")
        // Only records the unlock. The grant is forwarded later by onAdDismissed, so the user is
        // rewarded once the ad closes.
        shouldGrantReward = true
    }
}
