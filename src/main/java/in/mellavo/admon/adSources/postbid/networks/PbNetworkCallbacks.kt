/*
 * Receives ad lifecycle events from a network SDK, keyed by network placement id, and forwards
 * them to the postbid ad model's callbacks under a fixed postbid ad unit id. setNetworkInstance
 * must run first to bind the PbNetworkModel and network key, and until then load and SDK-init
 * events are dropped. Each event resolves its placement to an ad type and unit id through the
 * model's placement map, and placements that are not in the map are ignored. Load results clear
 * the model's in-flight flag for that type. Load failures, display failures and hides also destroy
 * the model's request before the event is passed on.
 */
package `in`.mellavo.admon.adSources.postbid.networks

import `in`.mellavo.admon.adSources.postbid.adFormats.PbAdModel
import `in`.mellavo.admon.networks.NetworkCallbackInterface
import `in`.mellavo.admon.util.Logger

class PbNetworkCallbacks(private val networkCallbacks: PbAdModel.NetworkCallbacks) :
    NetworkCallbackInterface {

    /**
     * Supplies the placement map, request flags and teardown that every callback relies on, and is
     * set only through setNetworkInstance.
     */
    private lateinit var pBNetworkModel: PbNetworkModel
    private lateinit var networkKey: String

    // Maps a network placement id back to its ad type (1: interstitial, 3: rewarded video)
    // and the matching postbid ad unit id.
    private fun getAdUnitIdForNetworkPlacement(networkPlacementId: String): Pair<Int, String>? {
        // Minus one means no match and falls through the when below to null. Every entry is
        // scanned, so if two ad types share a placement id the last one in iteration order wins. A
        // null map also gives null.
        var type = -1
        pBNetworkModel.placementIdMapForNetwork?.forEach { (adType, placementId) ->
            if (placementId == networkPlacementId) {
                type = adType
            }
        }

        // A matched type other than 1 or 3 still returns null, so events for it are dropped.
        when (type) {
            1 -> return Pair(1, "pb_it_adUnit")
            3 -> return Pair(
                3,
                "pb_rv_adUnit"
            )
        }

        return null
    }

    override fun onAdLoaded(
        networkPlacementId: String,
        revenue: Double,
        networkKey: String,
        reportedPlacement: String?
    ) {
        if (!::pBNetworkModel.isInitialized) return

        Logger.d("mediation log: adsSdk: postBid: $networkKey: onAdLoaded: $networkPlacementId $networkKey")
        // Returns after logging when the placement is not mapped, so neither the flag nor the
        // listener is touched.
        val (type, adUnitId) = getAdUnitIdForNetworkPlacement(networkPlacementId) ?: return

        // Both a successful load and a failed one clear the flag for their type, so the model no
        // longer sees a request in flight.
        when (type) {
            1 -> {
                pBNetworkModel.itReqActive = false
            }
            3 -> {
                pBNetworkModel.rvReqActive = false
            }
        }
        networkCallbacks.onAdLoaded(adUnitId, revenue, networkKey, networkPlacementId, reportedPlacement)
    }

    override fun onAdLoadFailed(
        networkPlacementId: String,
        networkKey: String,
        errorMessage: String,
        statusCode: Int
    ) {
        if (!::pBNetworkModel.isInitialized) return

        Logger.d("mediation log: adsSdk: postBid: $networkKey: onAdLoadFailed: $networkPlacementId")
        val (type, adUnitId) = getAdUnitIdForNetworkPlacement(networkPlacementId) ?: return
        when (type) {
            1 -> {
                pBNetworkModel.itReqActive = false
            }
            3 -> {
                pBNetworkModel.rvReqActive = false
            }
        }

        // The request is destroyed before the failure is forwarded, passing false, an empty map
        // and the network's status code.
        pBNetworkModel.destroyRequest(type, false, mutableMapOf(), statusCode)
        networkCallbacks.onAdLoadFailed(adUnitId, networkKey, errorMessage)
    }

    override fun onAdDisplayed(
        networkPlacementId: String,
        revenue: Double,
        network: String,
        statusCode: Int
    ) {
        Logger.d("mediation log: adsSdk: postBid: $networkKey: onAdDisplayed: $networkPlacementId")
        val (_, adUnitId) = getAdUnitIdForNetworkPlacement(networkPlacementId) ?: return
        networkCallbacks.onAdDisplayed(adUnitId, revenue, network, networkPlacementId, statusCode)
    }

    override fun onAdClicked(networkPlacementId: String, statusCode: Int) {
        Logger.d("mediation log: adsSdk: postBid: $networkKey: onAdClicked: $networkPlacementId")
        val (_, adUnitId) = getAdUnitIdForNetworkPlacement(networkPlacementId) ?: return
        networkCallbacks.onAdClicked(adUnitId, networkPlacementId, statusCode)
    }

    override fun onAdDisplayFailed(networkPlacementId: String, statusCode: Int) {
        Logger.d("mediation log: adsSdk: postBid: $networkKey: onAdDisplayFailed: $networkPlacementId")
        val (type, adUnitId) = getAdUnitIdForNetworkPlacement(networkPlacementId) ?: return
        // A display failure and a hide both destroy the request for that type, whereas displayed,
        // clicked and rewarded events are only forwarded.
        pBNetworkModel.destroyRequest(type, false, mutableMapOf(), statusCode)
        networkCallbacks.onAdDisplayFailed(adUnitId, networkPlacementId, statusCode)
    }

    override fun onAdHidden(networkPlacementId: String, statusCode: Int) {
        Logger.d("mediation log: adsSdk: postBid: $networkKey: onAdHidden: $networkPlacementId")
        val (type, adUnitId) = getAdUnitIdForNetworkPlacement(networkPlacementId) ?: return
        pBNetworkModel.destroyRequest(type, false, mutableMapOf(), statusCode)
        networkCallbacks.onAdHidden(adUnitId, networkPlacementId, statusCode)
    }

    override fun onUserRewarded(networkPlacementId: String, statusCode: Int) {
        Logger.d("mediation log: adsSdk: postBid: $networkKey: onUserRewarded: $networkPlacementId")
        val (_, adUnitId) = getAdUnitIdForNetworkPlacement(networkPlacementId) ?: return
        networkCallbacks.onUserRewarded(adUnitId, networkPlacementId, statusCode)
    }

    /**
     * A pure pass-through that never reads the model.
     */
    fun sendViewRequestTracking(type: Int, network: Int, networkPlacementId: String) {
        networkCallbacks.sendViewRequestTracking(type, network, networkPlacementId)
    }

    fun setNetworkInstance(instance: PbNetworkModel, network: String) {
        this.pBNetworkModel = instance
        this.networkKey = network
    }

    override fun onSdkInitialized(network: String) {
        if (!::pBNetworkModel.isInitialized) return
        // The flag makes the init event reach the listener at most once per model, even if the SDK
        // reports it again. Events that arrive before setNetworkInstance return above without
        // setting the flag.
        if (!pBNetworkModel.sdkInitCallbackSent) {
            pBNetworkModel.sdkInitCallbackSent = true
            networkCallbacks.onSdkInitialized(network)
        }
    }
}
