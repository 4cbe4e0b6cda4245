/*
 * Acts as an on/off switch for Amazon bidding under MAX and starts Amazon once when at least one
 * ad format qualifies. initialize() needs an app id, then runs one check per format. Each check
 * reads a runtime string for the current platform, splits it on underscores into integers, asks
 * FeatureUtil whether the user's variant qualifies, and requires that format's slot ids. The three
 * flags are the shared state: only these checks set them, and only to true. Amazon is started on
 * the MAX platform only when a flag is set.
 */
package `in`.mellavo.admon.mediation.max.network

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.util.FeatureUtil
import `in`.mellavo.admon.util.GameSpecificUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil.isAndroid
import `in`.mellavo.admon.util.MediationUtil.isValidString

/*
MaxAmazon has no mediation logic of its own.
It is used as a switch to turn Amazon on/off and to initialise it on time.
*/
class MaxAmazon() {

    /**
     * Set only after initializeAmazon is called, so any early return leaves initialize() free to
     * run again.
     */
    private var initDone = false
    var isBannerEligible = false
    private set
    var isInterstitialEligible = false
    private set
    var isRewardedVideoEligible = false
    private set

    private fun loadBannerRuntime(){
        val admonConfig = AdmonMediation.getInstance().getAdmonConfig()
        val key = if(isAndroid()) "aapsev_bn" else "aapsev_bn_ios"
        val bannerRuntime = admonConfig.getRuntime(key)
        if (!isValidString(bannerRuntime)) {
            return
        }
        // For example "1_3_5" becomes [1, 3, 5]; a part that is not a whole number makes toInt
        // throw.
        val l = bannerRuntime.split("_").map(String::toInt)
        Logger.d("Feature:", "Amazon: Banner: Runtime: $l")
        // Each format passes its own first argument: 2 here, 1 for interstitial, 3 for video.
        if(!FeatureUtil.isUserVariantEligible(2,l)) return

        // Banner needs both the phone and the tablet slot id; either one missing keeps the flag
        // false.
        if(!isValidString(GameSpecificUtil.maxApsBannerPhoneSlotId()) ||
            !isValidString(GameSpecificUtil.maxApsBannerTabletSlotId())) return

        Logger.d("Feature:", "Amazon: Banner: Feature Enabled")
        isBannerEligible = true
        return
    }
    
    private fun loadInterstitialRuntime(){
        val admonConfig = AdmonMediation.getInstance().getAdmonConfig()
        val key = if(isAndroid()) "aapsev_it" else "aapsev_it_ios"
        val interstitialRuntime = admonConfig.getRuntime(key)
        if (!isValidString(interstitialRuntime)) {
            return
        }
        val l = interstitialRuntime.split("_").map(String::toInt)
        Logger.d("Feature:", "Amazon: Interstitial: Runtime: $l")
        if(!FeatureUtil.isUserVariantEligible(1,l)) return

        if(!isValidString(GameSpecificUtil.maxApsVideoInterstitialSlotId())) return

        Logger.d("Feature:", "Amazon: Interstitial: Feature Enabled")
        isInterstitialEligible = true
        return
    }

    private fun loadRewardedVideoRuntime(){
        val admonConfig = AdmonMediation.getInstance().getAdmonConfig()
        val key = if(isAndroid()) "aapsev_rv" else "aapsev_rv_ios"
        val interstitialRuntime = admonConfig.getRuntime(key)
        if (!isValidString(interstitialRuntime)) {
            return
        }
        val l = interstitialRuntime.split("_").map(String::toInt)
        Logger.d("Feature:", "Amazon: Video: Runtime: $l")
        if(!FeatureUtil.isUserVariantEligible(3,l)) return

        if(!isValidString(GameSpecificUtil.maxApsRewardedVideoSlotId())) return

        Logger.d("Feature:", "Amazon: Video: Feature Enabled")
        isRewardedVideoEligible = true
        return
    }

    /**
     * Runs the three checks one after another; none of them depends on another's result.
     */
    private fun loadRuntime(){
        loadBannerRuntime()
        loadInterstitialRuntime()
        loadRewardedVideoRuntime()
        return
    }

    fun initialize(){
        if(initDone) return
        val key = GameSpecificUtil.maxApsAppId()
        if (!isValidString(key)) {
            return
        }
        loadRuntime()
        // With no format eligible, initDone stays false, so a later call re-reads the runtime
        // values.
        if(!isBannerEligible && !isInterstitialEligible && !isRewardedVideoEligible) return
        val mediation = AdmonMediation.getInstance().getMediation()
        // Both !! throw if the decision maker or its MAX controller is not yet set, so mediation
        // must be set up before this call.
        val maxController = mediation.singleMediationDecisionMaker!!.maxController!!
        maxController.maxPlatform.initializeAmazon(key)
        initDone = true
    }
}
