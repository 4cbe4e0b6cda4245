/*
 * Manages post-bid interstitial and rewarded ad formats, which run only when a feature flag, a
 * user phase check and per-format eligibility all allow them. Once initialize has passed those
 * checks, the class forwards availability checks, show requests, reload checks and app
 * pause/resume events to the format objects. The inner callback turns format events into
 * decision-maker calls keyed by the configured ad unit's name. The companion keeps the decision
 * maker and tracking handler in static state shared by every instance, so each initialize that
 * passes the flag check replaces them for all.
 */
package `in`.mellavo.admon.adSources.postbid

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.DecisionMakerInterFace
import `in`.mellavo.admon.adSources.postbid.adFormats.PbInterstitial
import `in`.mellavo.admon.adSources.postbid.adFormats.PbRewarded
import `in`.mellavo.admon.features.historicClient.HistoricClient
import `in`.mellavo.admon.util.CoroutineManager
import `in`.mellavo.admon.util.Logger

class PostBidAds {
    /**
     * Both format fields are assigned only inside initialize, and reading a lateinit field before
     * assignment throws, which is why the other methods test isInitialized first.
     */
    private lateinit var pbInterstitial: PbInterstitial
    private lateinit var pbRewarded: PbRewarded
    /**
     * Set to true only after both formats were built and at least one reports the user eligible.
     */
    private var isInitialized = false

    fun getIsInitialized(): Boolean {
        return isInitialized
    }

    companion object {
        private lateinit var decisionMaker: DecisionMakerInterFace
        /**
         * Null until an initialize call passes the feature flag check, so tracking calls made
         * before then are dropped.
         */
        private var postBidTracking: PostBidTrackingHandler? = null

        fun sendPostBidTracking(
            trackC: String,
            counter: Int,
            trackingData: MutableMap<String, String>
        ) {
            postBidTracking?.sendPostBidTracking(trackC, counter, trackingData)
        }
    }

    /**
     * Type 1 flags the interstitial and 3 the rewarded format; any other value is ignored.
     */
    fun adLoadedOtherSourcesCallback(adType: Int) {
        if (!isInitialized) return
        when (adType) {
            1 -> pbInterstitial.sessionAdLoadOtherSources = true
            3 -> pbRewarded.sessionAdLoadOtherSources = true
        }
    }

    fun checkReloadRequired() {
        // The flag is read when the coroutine runs on the default dispatcher, not at call time.
        CoroutineManager.launchDefault {
            if (!isInitialized) return@launchDefault
            pbInterstitial.checkReloadRequired()
            pbRewarded.checkReloadRequired()
        }
    }

    suspend fun initialize(
        decisionMakerNative: DecisionMakerInterFace,
        historicClient: HistoricClient,
    ) {
        try {
            // A missing flag entry gives null and counts as disabled; a non-Boolean value fails
            // the cast and lands in the outer catch.
            val featureFlagEnabled =
                AdmonMediation.getInstance().admonConfig.featureFlags.get("postBid") as Boolean?
            if (featureFlagEnabled != true) {
                Logger.d("mediation log: adsSdk: postBid:  Feature not enabled in game, returning")
                return
            }
            Logger.d("mediation log: adsSdk: postBid:  starting initialization.")
            // The decision maker and tracking handler are stored before the phase check, so
            // tracking still works when initialization stops there.
            decisionMaker = decisionMakerNative
            postBidTracking = PostBidTrackingHandler(decisionMaker)
            val userPhaseLimitedAdTypes = decisionMaker.getUserPhaseLimitedAdTypes()
            // Any phase above 0 stops setup; phase 0 or a negative phase continues.
            if (userPhaseLimitedAdTypes > 0) {
                Logger.d("mediation log: adsSdk: postBid:  limited adTypes phase greater than 0, returning..")
                return
            }

            val callback: CallbackInterface = PostBidAdsCallback()
            // Each format has its own try, so a failure while building the interstitial does not
            // stop the rewarded format from being built.
            try {
                pbInterstitial = PbInterstitial(callback, historicClient, decisionMakerNative)
                pbInterstitial.initialize()
            } catch (exp: Exception) {
                AdmonMediation.getInstance().admonConfig.logException(exp)
            }

            try {
                pbRewarded = PbRewarded(callback, historicClient, decisionMakerNative)
                pbRewarded.initialize()
            } catch (exp: Exception) {
                AdmonMediation.getInstance().admonConfig.logException(exp)
            }

            // If either constructor threw, its field is still unassigned, and this read throws
            // into the outer catch, which leaves the class inactive.
            if (!pbInterstitial.isUserEligible && !pbRewarded.isUserEligible) {
                Logger.d("mediation log: adsSdk: postBid:  user not eligible for any adType, returning..")
                return
            }
            isInitialized = true
            Logger.d("mediation log: adsSdk: postBid:  marking initialization complete")
            // Records the init event together with the user's current-day session count.
            AdmonMediation.getInstance().admonConfig.trackCounter(
                "ad_tracking_pb",
                "",
                "code_init_callback",
                "",
                historicClient.getUserCurrDaySessionCount().toString(),
                "",
                ""
            )
            // The decision maker is notified only after the flag is set, so calls it makes back
            // into this class already see it initialized.
            decisionMakerNative.postBidInitComplete()
        } catch (exception: Exception) {
            // Keeps the class inactive when any step above throws, including a throw after the
            // flag was set.
            isInitialized = false
            AdmonMediation.getInstance().admonConfig.logException(exception)
        }
    }


    /**
     * Only the two post-bid unit names are recognized; any other name returns false.
     */
    fun isAnyAdUnitAvailable(adUnitName: String): Boolean {
        if (!isInitialized) return false
        if (adUnitName == PostBidConstants.PB_INTERSTITIAL_AD_UNIT_NAME) return pbInterstitial.isAdAvailable()
        if (adUnitName == PostBidConstants.PB_REWARDED_AD_UNIT_NAME) return pbRewarded.isAdAvailable()
        return false
    }

    fun isItEnabledForUser(): Boolean {
        if (!isInitialized) return false
        // Reflects only the interstitial format's eligibility.
        return pbInterstitial.isUserEligible
    }

    fun isRvEnabledForUser(): Boolean {
        if (!isInitialized) return false
        return pbRewarded.isUserEligible
    }

    fun onAppPause() {
        if (!isInitialized) return
        // Lifecycle events reach only formats that found the user eligible.
        if (pbInterstitial.isUserEligible) pbInterstitial.onAppPaused()
        if (pbRewarded.isUserEligible) pbRewarded.onAppPaused()
    }

    fun onAppResume() {
        if (!isInitialized) return
        if (pbInterstitial.isUserEligible) pbInterstitial.onAppResume()
        if (pbRewarded.isUserEligible) pbRewarded.onAppResume()
    }

    /**
     * Returns whatever the matched format's showRequest reports, or false for an unknown unit
     * name.
     */
    fun showAnyAdUnitAvailable(adUnitName: String): Boolean {
        if (!isInitialized) return false
        Logger.d("mediation log: adsSdk: postBid: sending show request to $adUnitName")
        if (adUnitName == PostBidConstants.PB_INTERSTITIAL_AD_UNIT_NAME) return pbInterstitial.showRequest()
        if (adUnitName == PostBidConstants.PB_REWARDED_AD_UNIT_NAME) return pbRewarded.showRequest()
        return false
    }

    /**
     * An inner class, so every handler reads the outer isInitialized. Each handler drops the event
     * before initialization or when the decision maker maps no configured unit to the adUnitId.
     */
    inner class PostBidAdsCallback() : CallbackInterface {
        override fun onAdClicked(
            adUnitId: String,
            networkPlacement: String,
            adUnitIndex: Int
        ) {
            if (!isInitialized) return
            val configAdUnit = decisionMaker.getAdUnitForAdUnitId(adUnitId) ?: return
            decisionMaker.onAdClicked(3, configAdUnit.getName())
        }

        override fun onAdDisplayFailed(
            adUnitId: String,
            networkPlacement: String,
            adUnitIndex: Int
        ) {
            if (!isInitialized) return
            val configAdUnit = decisionMaker.getAdUnitForAdUnitId(adUnitId) ?: return
            decisionMaker.onAdDisplayFailed(
                3,
                configAdUnit.getName(),
                ""
            )
            // Clears the unit's current use after a failed display, as onAdHidden also does after
            // a close.
            configAdUnit.resetCurrentlyUsedAs()
        }

        override fun onAdDisplayed(
            adUnitId: String,
            adRevenue: Double,
            network: String,
            networkPlacement: String,
            adUnitIndex: Int
        ) {
            if (!isInitialized) return
            val configAdUnit = decisionMaker.getAdUnitForAdUnitId(adUnitId) ?: return
            decisionMaker.onAdDisplayed(
                3,
                configAdUnit.getName(),
                adRevenue
            )
            // Revenue is reported a second time as paid, with true and the same value as text; for
            // example, 0.012 is also sent as "0.012", along with the network name.
            decisionMaker.onRevenuePaid(
                3,
                configAdUnit.getName(),
                adRevenue,
                true,
                adRevenue.toString(),
                "",
                "",
                network
            )
        }

        override fun onAdHidden(
            adUnitId: String,
            networkPlacement: String,
            adUnitIndex: Int
        ) {
            if (!isInitialized) return
            val configAdUnit = decisionMaker.getAdUnitForAdUnitId(adUnitId) ?: return
            decisionMaker.onAdHidden(3, configAdUnit.getName())
            configAdUnit.resetCurrentlyUsedAs()
        }

        override fun onAdLoadFailed(
            adUnitId: String,
            networkKey: String,
            errorMessage: String
        ) {
            if (!isInitialized) return
            val configAdUnit = decisionMaker.getAdUnitForAdUnitId(adUnitId) ?: return
            decisionMaker.onAdLoadFailed(
                3,
                configAdUnit.getName(),
                errorMessage
            )
        }

        override fun onAdLoaded(
            adUnitId: String,
            bidPrice: Double,
            networkKey: String,
            networkPlacement: String,
            bidIdentifier: String?
        ) {
            if (!isInitialized) return
            val configAdUnit = decisionMaker.getAdUnitForAdUnitId(adUnitId) ?: return
            // The bid price is forwarded as the value of the loaded ad.
            decisionMaker.onAdLoaded(
                3,
                configAdUnit.getName(),
                bidPrice
            )
        }

        override fun onSdkInitialized(network: String) {
            // Network SDK initialization needs no action here.
            return
        }

        override fun onUserRewarded(
            adUnitId: String,
            networkPlacement: String,
            adUnitIndex: Int
        ) {
            if (!isInitialized) return
            val configAdUnit = decisionMaker.getAdUnitForAdUnitId(adUnitId) ?: return
            // Unlike the other events, the reward call takes only the unit name and no type code.
            decisionMaker.onUserRewarded(configAdUnit.getName())
        }
    }
}
