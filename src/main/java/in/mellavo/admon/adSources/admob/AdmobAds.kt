/*
 * Bridges AdMob into the multi-mediation layer. Calls arrive from the decision maker through
 * requestAdUnit and showAd, and each is sent by mediation ad type to a lazily created
 * interstitial, banner or rewarded controller. AdMob SDK events come back through the on* methods,
 * which log them, store network details through updateAdInfo and forward them to the decision
 * maker with source id 5. Every request, show, hide and debugger call first checks the
 * initialisation status from AdmobFunctionality, so nothing reaches the SDK until initialize has
 * completed through AdmobInitCallback.
 */
package `in`.mellavo.admon.adSources.admob

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adSources.AdData
import `in`.mellavo.admon.adSources.admob.banners.AdmobBannerController
import `in`.mellavo.admon.adSources.admob.interstitial.AdmobInterstitialController
import `in`.mellavo.admon.adSources.admob.rewarded.AdmobRewardedController
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.multiMediation.placementController.MultiMediationDecisionMaker
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

import java.util.Locale

// Source id 5 identifies AdMob; mediation ad types: 1 = interstitial, 2 = banner, 3 = rewarded
class AdmobAds(private val decisionMaker: MultiMediationDecisionMaker) {


    /**
     * The controllers and functionality are created on first use by their getters. The getters
     * check for null without locking, so concurrent first calls could each build an instance.
     */
    private var admobBannerController: AdmobBannerController? = null
    private var admobInterstitialController: AdmobInterstitialController? = null
    private var admobRewardedController: AdmobRewardedController? = null
    private var admobFunctionality: AdmobFunctionality? = null

    fun getAdmobBannerController(): AdmobBannerController {

        if (admobBannerController == null) {
            // Only the banner controller also receives the decision maker; the other two are given
            // just this object.
            admobBannerController = AdmobBannerController(this, decisionMaker)
        }

        return admobBannerController!!
    }

    fun getAdmobFunctionality(): AdmobFunctionality {

        if (admobFunctionality == null) {
            admobFunctionality = AdmobFunctionality()
        }

        return admobFunctionality!!
    }

    fun getAdmobInterstitialController(): AdmobInterstitialController {

        if (admobInterstitialController == null) {
            admobInterstitialController = AdmobInterstitialController(this)
        }

        return admobInterstitialController!!
    }

    fun getAdmobRewardedController(): AdmobRewardedController {

        if (admobRewardedController == null) {
            admobRewardedController = AdmobRewardedController(this)
        }

        return admobRewardedController!!
    }

    fun setUserConsentStatus(isConsentConsent: Boolean) {
        AdmobFunctionality.setConsentStatus(isConsentConsent)

    }

    fun getSdkInitStatus(): Boolean {
        return getAdmobFunctionality().initializationStatus
    }

    fun hideBanner(mAdUnitName: String): Boolean {

        // Returns false instead of hiding while the SDK is not initialised, so callers cannot tell
        // this apart from a failed hide.
        if (!getAdmobFunctionality().initializationStatus) {
            return false
        }

        Logger.d("mediation log: adsSdk: multiMediation: admobAds: hideBanner: $mAdUnitName")

        return getAdmobBannerController().hideBannerAd(mAdUnitName)

    }

    fun initialize(): Boolean {

        try {

            // Consent is applied before SDK initialisation starts, using the singleton decision
            // maker's status rather than the injected one.
            setUserConsentStatus(MultiMediationDecisionMaker.getInstance().consentStatus)

            val initCallback = AdmobInitCallback(decisionMaker)

            getAdmobFunctionality().initializeGoogleSdk(initCallback)

            // True means only that initialisation was started without throwing. Completion is
            // reported later through AdmobInitCallback.
            return true

        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }

        return false
    }

    fun isPreloadAdUnit(adUnitName: String): Boolean {
        // Any name containing "pre" in any case counts as preload, for example "inter_PRE_2" or
        // "Premium". Locale.ROOT keeps the uppercase mapping independent of the device locale.
        return adUnitName.uppercase(Locale.ROOT).contains("PRE")
    }

    fun onAdClicked(adUnitName: String) {

        Logger.d("mediation log: adsSdk: multiMediation: admobAds: onAdClicked: $adUnitName")
        decisionMaker.onAdClicked(5, adUnitName)
    }

    fun onAdClosed(adUnitName: String) {

        Logger.d("mediation log: adsSdk: multiMediation: admobAds: onAdClosed: $adUnitName")
        decisionMaker.onAdHidden(5, adUnitName)

    }

    fun onAdDisplayFailed(adUnitName: String, errorReason: String) {

        Logger.d("mediation log: adsSdk: multiMediation: admobAds: onAdDisplayFailed: $adUnitName")
        decisionMaker.onAdDisplayFailed(
            5, adUnitName,
            errorReason
        )

    }

    fun onAdFailedToLoad(adUnitName: String, errorReason: String) {

        Logger.d("mediation log: adsSdk: multiMediation: admobAds: onAdLoadFailed: $adUnitName")

        decisionMaker.onAdLoadFailed(5, adUnitName, errorReason)
    }

    fun onAdImpression(adUnitName: String, adData: AdData) {

        Logger.d("mediation log: adsSdk: multiMediation: admobAds: onAdImpression: $adUnitName")

        decisionMaker.updateAdInfo(
            adUnitName, adData.networkName, adData.networkPlacement,
            adData.creativeId, adData.creativeId, null
        )

        // The displayed revenue is estimated from the unit's stored CPM. An unknown unit gives
        // 0.0, and dividing by 1000 turns the CPM into a per-impression value: a CPM of 4.0
        // reports 0.004.
        val adUnit = decisionMaker.getAdUnitForAdUnitName(adUnitName)

        val mAdUnitLastEventSendRevenueInSubu = adUnit?.getCpm() ?: 0.0

        decisionMaker.onAdDisplayed(
            5, adUnitName,
            mAdUnitLastEventSendRevenueInSubu / 1000.0
        )

    }


    fun onAdLoaded(adUnitName: String, adData: AdData) {

        Logger.d("mediation log: adsSdk: multiMediation: admobAds: onAdLoaded: $adUnitName")

        // Load events for names the decision maker does not know are dropped without notifying it.
        val adUnit = decisionMaker.getAdUnitForAdUnitName(adUnitName) ?: return

        var cpmFloor = adUnit.getCpmFloor().toDouble()

        val preLoadAdUnit: Boolean = isPreloadAdUnit(adUnitName)

        // A load bucket index of -1 means no bucket, so the floor stays unadjusted. Otherwise
        // interstitials scale it by a multiplier that also depends on preload status, and rewarded
        // units scale it by one that depends only on the bucket. Banners keep the raw floor.
        if (adUnit.getLoadBucketIndex() != -1) {

            when (adUnit.getMediationAdType()) {
                1 -> {
                    cpmFloor *= decisionMaker.interstitialController.getAdmobFloorFixMultiplier(
                        adUnit.getLoadBucketIndex(), preLoadAdUnit
                    )
                }

                3 -> {
                    cpmFloor *= decisionMaker.rewardedController.getAdmobFloorFixMultiplier(adUnit.getLoadBucketIndex())
                }

                else -> {
                }
            }

        }

        decisionMaker.updateAdInfo(
            adUnitName, adData.networkName, adData.networkPlacement,
            adData.creativeId, adData.creativeId, null
        )

        // The reported CPM is the adjusted floor divided by 1000. Example: floor 2 with multiplier
        // 1.5 gives 3.0, so 0.003 is passed as the cpm.
        decisionMaker.onAdLoaded(5, adUnitName, cpmFloor / 1000.0)

    }

    fun onRevenuePaid(adUnitName: String, cpmSubunit: Double, adData: AdData) {
        Logger.d("mediation log: adsSdk: multiMediation: admobAds: onRevenuePaid: $adUnitName revenue:$cpmSubunit ")

        decisionMaker.updateAdInfo(
            adUnitName, adData.networkName, adData.networkPlacement,
            adData.creativeId, adData.creativeId, null
        )

        // The revenue value is passed through unchanged, flagged as precise. A non-scientific
        // string form of it fills sRevenue, and precision, currency and creative id are left
        // empty.
        decisionMaker.onRevenuePaid(
            5, adUnitName, cpmSubunit, true,
            MediationUtil.toNonScientificString(cpmSubunit), "", "", ""
        )
    }

    fun onUserEarnedReward(adUnitName: String, revenue: Double, rewardType: String) {
        Logger.d("mediation log: adsSdk: multiMediation: admobAds: onUserEarnedReward: $adUnitName")
        // Only the ad unit name reaches the decision maker; revenue and rewardType are logged
        // nowhere and not forwarded.
        decisionMaker.onUserRewarded(adUnitName)
    }

    fun requestAdUnit(adUnit: AdUnit, requestReason: String): Boolean {

        if (!getAdmobFunctionality().initializationStatus) {
            return false
        }

        Logger.d("mediation log: adsSdk: multiMediation: admobAds: loadAdUnit: ${adUnit.getName()}")


        // Ad types other than 1, 2 or 3 are not requested and return false. For the handled types,
        // the result is whatever the matching controller's load call returns.
        return when (adUnit.getMediationAdType()) {

            1 -> {
                getAdmobInterstitialController().loadInterstitialAd(
                    adUnit, requestReason
                )
            }

            2 -> {
                getAdmobBannerController().loadBannerAd(adUnit)
            }

            3 -> {
                getAdmobRewardedController().loadRewardedAd(adUnit)
            }

            else -> false
        }

    }

    fun showAd(adUnit: AdUnit): Boolean {

        if (!getAdmobFunctionality().initializationStatus) {
            return false
        }

        Logger.d("mediation log: adsSdk: multiMediation: admobAds: showAdUnit: ${adUnit.getName()}")


        // The show result follows the same per-type dispatch as requestAdUnit, with false for any
        // other type.
        return when (adUnit.getMediationAdType()) {

            1 -> {
                getAdmobInterstitialController().showAd(adUnit)
            }

            2 -> {
                getAdmobBannerController().showAd(adUnit)
            }

            3 -> {
                getAdmobRewardedController().showAd(adUnit)
            }

            else -> false
        }
    }

    fun showMediationDebugger() {

        // The debugger opens only after initialisation and otherwise returns silently.
        if (!getAdmobFunctionality().initializationStatus) {
            return
        }

        Logger.d("mediation log: adsSdk: multiMediation: admobAds: showMediationDebugger")

        getAdmobFunctionality().showMediationDebugger()
    }

    fun onAdOpened(adUnitName: String, adData: AdData) {


    }
}
