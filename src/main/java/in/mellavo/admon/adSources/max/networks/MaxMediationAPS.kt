/*
 * Decides which ad types (banner, interstitial, rewarded) take part in Amazon APS bidding, and
 * starts the APS SDK when at least one does. A type is enabled when the variant reported by its
 * MultiMediationDecisionMaker controller appears in an underscore-separated runtime list from the
 * admon config. init reads these lists, looks up the game's APS app id, and marks itself done only
 * after initAPSPlatform returns. Other classes read the three public flags and initDone through
 * the shared instance.
 */
package `in`.mellavo.admon.adSources.max.networks

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.multiMediation.placementController.MultiMediationDecisionMaker
import `in`.mellavo.admon.util.Logger

class MaxMediationAPS {
        /**
         * These flags only ever change from false to true, so a variant match found by an earlier
         * init attempt stays in effect.
         */
        private var isW2eApsEnabled: Boolean = false
    private var isBannerApsEnabled: Boolean = false
    private var isInterApsEnabled: Boolean = false

    /**
     * Set only in init, and true only after initAPSPlatform completed without throwing.
     */
    var initDone: Boolean = false
        private set

    companion object {
        private var instance: MaxMediationAPS? = null

        /**
         * Created on the first call and reused afterwards, so every caller sees the same flags.
         */
        fun getInstance(): MaxMediationAPS {
            if (instance == null) {
                instance = MaxMediationAPS()
            }
            return instance!!
        }
    }

    val isAmazonVIAdsEnabled: Boolean
        get() = isInterApsEnabled

    val isAmazonBannerAdsEnabled: Boolean
        get() = isBannerApsEnabled

    /**
     * Rewarded maps to the w2e flag, and VI maps to the interstitial flag.
     */
    val isAmazonRVAdsEnabled: Boolean
        get() = isW2eApsEnabled

    /**
     * For example, the runtime "2_5_x" yields [2, 5], with the unparsable part logged and skipped.
     * Empty, "null" and "-1" give an empty list, which enables nothing.
     */
    private fun loadAPSRuntimes(key: String): List<Int> {
        val runtimes = mutableListOf<Int>()
        try {
            val runtime = AdmonMediation.getInstance().admonConfig.getRuntime(key)
            if (runtime == "" || runtime == "null" || runtime == "-1") return runtimes

            Logger.d("mediation log: adsSdk: multiMediation: maxAPS: Checking runtime data for $key: $runtime")

            val runtimeParts = runtime.split("_")
            if (runtimeParts.isEmpty()) return runtimes

            for (part in runtimeParts) {
                try {
                    val runtimeValue = part.toInt()
                    runtimes.add(runtimeValue)
                } catch (e: NumberFormatException) {
                    AdmonMediation.getInstance().admonConfig.logException(e)
                }
            }
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
        return runtimes
    }

    private fun loadAdmonAPSEligibleVariants() {
        val bannerAdUnitVariant = MultiMediationDecisionMaker.getInstance().bannerController.getBannerVariant()
        val interstitialAdUnitVariant = MultiMediationDecisionMaker.getInstance().interstitialController.getInterstitialVariant()
        val rewardedAdUnitVariant = MultiMediationDecisionMaker.getInstance().rewardedController.getRewardedVariant()

        val bannerAPSRunTimeAB = loadAPSRuntimes("aapsev_bn_psg")
        if (bannerAPSRunTimeAB.contains(bannerAdUnitVariant)) {
            isBannerApsEnabled = true
        }

        val interstitialAPSRunTimeAB = loadAPSRuntimes("aapsev_it_psg")
        if (interstitialAPSRunTimeAB.contains(interstitialAdUnitVariant)) {
            isInterApsEnabled = true
        }

        val rewardedAPSRunTimeAB = loadAPSRuntimes("aapsev_rv_psg")
        if (rewardedAPSRunTimeAB.contains(rewardedAdUnitVariant)) {
            isW2eApsEnabled = true
        }

        Logger.d("mediation log: adsSdk: multiMediation: maxAPS: bannerStatus: $isBannerApsEnabled")
        Logger.d("mediation log: adsSdk: multiMediation: maxAPS: InterstitialStatus: $isInterApsEnabled")
        Logger.d("mediation log: adsSdk: multiMediation: maxAPS: w2eStatus: $isW2eApsEnabled")
    }

    fun init() {
        try {
            // Return early if already initialized
            if (initDone) return

            loadAdmonAPSEligibleVariants()

            Logger.d("mediation log: adsSdk: multiMediation: maxAPS: Runtimes Loaded - BN: $isBannerApsEnabled, IT: $isInterApsEnabled, W2E: $isW2eApsEnabled")

            // Checking if any adType is enabled for APS
            if (!isBannerApsEnabled && !isInterApsEnabled && !isW2eApsEnabled) {
                Logger.d("mediation log: adsSdk: multiMediation: maxAPS: No adTypes Enabled for APS, skipping init")
                // initDone stays false here, so a later init call re-reads the runtimes and may
                // still enable APS.
                return
            }

            val gameId = AdmonMediation.getInstance().admonConfig.gid
            val apsAppId = ApsConstants.getAppId(gameId)
            // Returns with initDone still false while any enabled flags stay true. The banner path
            // checks initDone before bidding.
            if (apsAppId == null || apsAppId.isEmpty()) {
                Logger.d("mediation log: adsSdk: multiMediation: maxAPS: ApsAppId is null for gameId: $gameId, returning..")
                return
            }

            Logger.d("mediation log: adsSdk: multiMediation: maxAPS: Initializing APS with AppId: $apsAppId for gameId: $gameId")
            initAPSPlatform(apsAppId)
            initDone = true
            Logger.d("mediation log: adsSdk: multiMediation: maxAPS: APS SDK init done successfully")

        } catch (e: Exception) {
            // Any exception, including one from initAPSPlatform, leaves initDone false.
            Logger.d("mediation log: adsSdk: multiMediation: maxAPS: APS init failed with exception: ${e.message}")
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }
}
