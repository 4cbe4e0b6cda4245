/*
 * Chooses and shows an ad for the ads-on-inactivity placement across mediation sources. Configured
 * ad-unit names are filtered to loaded units and ranked by CPM, with app-open and rewarded CPMs
 * scaled by feature multipliers. showAnyAdAvailable first tries the AdMob default units of
 * whichever type has the higher scaled historic CPM. Only if none of those shows does it walk the
 * ranked list, giving each show call a CPM-ordered fallback list. Display, hide and failure
 * callbacks forward to the feature controller and to the mediation listeners when they are set.
 */
package `in`.mellavo.admon.multiMediation.placementController.adsOnInactivityController

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.multiMediation.MultiMediationDecisionMaker
import `in`.mellavo.admon.util.Logger

/**
 * Handles logic for adsOnInactivity placement.
 */
class AdsOnInactivityController(val decisionMaker: MultiMediationDecisionMaker) {

  fun initialize() {
    Logger.d("MultiMediation:", "AdsOnInactivity: initialize")
  }

  /**
   * Returns the configured names as they are, whether loaded or not; getSortedAdUnitNames does the
   * loaded filtering and ranking.
   */
  fun getEligibleAdUnits(): List<String> =
     AdmonMediation.Companion.getInstance().featureController.adsOnInactivity.adsOnInactivityPlacementController.adUnitsToShow

  /**
   * Runs the full lookup and sort twice, once for the log and once for the result.
   */
  fun isAnyAdAvailable(): Boolean {
    Logger.d("MultiMediation:", "AdsOnInactivity: loadedAdUnits:" + getSortedAdUnitNames())
    return getSortedAdUnitNames().isNotEmpty()
  }

  fun onAdDisplayed(adUnitName: String) {
    Logger.d("MultiMediation:", "AdsOnInactivity: onAdDisplayedLogic called for placement: " + adUnitName)
    // Records this placement as the screen shown after the app pause, before listeners are told of
    // the display.
    AdmonMediation.getInstance().mediation.mediationData.screenAfterAppPause = "ad_on_inactivity"
    AdmonMediation.Companion.getInstance().mediationListeners?.onAdOnInactivityDisplayed()
  }

  fun onAdHidden(adUnitName: String) {
    Logger.d("Mediation: Max:", "AdsOnInactivity: onAdHiddenLogic called for placement: " + adUnitName)
    AdmonMediation.getInstance().featureController.adsOnInactivity.onAdHidden()
    AdmonMediation.Companion.getInstance().mediationListeners?.onAdOnInactivityHidden()
  }

  fun onAdDisplayFailed(adUnitName: String, error: String) {
    Logger.d(
        "MultiMediation:",
        "AdsOnInactivity: onAdDisplayFailedLogic called for placement: " + adUnitName + ", error: " + error
    )
    AdmonMediation.getInstance().featureController.adsOnInactivity.onAdDisplayFailed()
    AdmonMediation.Companion.getInstance().mediationListeners?.onAdOnInactivityDisplayFailed(error)
  }

  /**
   * Returns true as soon as any show call reports success. Returns false when no configured unit
   * is loaded or every attempt fails.
   */
  suspend fun showAnyAdAvailable(): Boolean {
    // Check eligible adUnits, then compare admob defaults, then try all
    val eligibleAdUnitNames = getSortedAdUnitNames()
    Logger.d("MultiMediation:", "AdsOnInactivity: eligible adUnit names: " + eligibleAdUnitNames)
    if (eligibleAdUnitNames.isEmpty()) {
      Logger.d("MultiMediation:", "AdsOnInactivity: no eligible adUnits available")
      return false
    }

    Logger.d("MultiMediation:", "AdsOnInactivity: checking default admob adUnits first")
    // These lists are read once here and reused both in the default pass and as fallbacks in the
    // normal pass.
    val itAdmobDefaultAdUnits: List<String> = decisionMaker.interstitialModel.admobDefaultLoadedAdUnits
    val rvAdmobDefaultAdUnits: List<String> = decisionMaker.rewardedModel.admobDefaultLoadedAdUnits
    Logger.d(
        "MultiMediation:",
        "AdsOnInactivity: itAdmobDefaultAdUnits: " + itAdmobDefaultAdUnits + " rvAdmobDefaultAdUnits: " + rvAdmobDefaultAdUnits
    )

    var shownStatus = false
    val itAvgCpm = decisionMaker.interstitialModel.getAvgHistoricCpm()
    val itMultiplier = decisionMaker.interstitialHandler.getAdmobDefaultShowMultiplier()
    // eligibleAdUnitNames is non-empty here and sorted by descending adjusted CPM, so index 0
    // holds the best loaded unit. A name with no ad unit counts as 0.0.
    val highestLoadedCpmIt = decisionMaker.getAdUnitForAdUnitName(eligibleAdUnitNames[0])?.getCpm() ?: 0.0
    val showMultIt = itAvgCpm * itMultiplier

    val rvAvgCpm = decisionMaker.rewardedModel.getAvgHistoricCpm()
    val rvMultiplier = decisionMaker.interstitialHandler.getAdmobDefaultShowMultiplier()
    val highestLoadedCpmRv = decisionMaker.getAdUnitForAdUnitName(eligibleAdUnitNames[0])?.getCpm() ?: 0.0
    // The rewarded threshold is further scaled by the feature's rvMultiplier, so for example 2.0 ×
    // 1.5 × 1.2 gives 3.6.
    val showMultRv = rvAvgCpm * rvMultiplier * AdmonMediation.Companion.getInstance().featureController.adsOnInactivity.rvMultiplier

    // The type with the larger threshold gets the first default attempt; on a tie the interstitial
    // defaults go first.
    if (showMultRv > showMultIt) {
      shownStatus = showAdmobDefaultAdUnits(rvAdmobDefaultAdUnits, showMultRv, highestLoadedCpmRv, eligibleAdUnitNames, "REWARDED")
      if (!shownStatus) {
        shownStatus = showAdmobDefaultAdUnits(itAdmobDefaultAdUnits, showMultIt, highestLoadedCpmIt, eligibleAdUnitNames, "INTERSTITIAL")
      }
    } else {
      shownStatus = showAdmobDefaultAdUnits(itAdmobDefaultAdUnits, showMultIt, highestLoadedCpmIt, eligibleAdUnitNames, "INTERSTITIAL")
      if (!shownStatus) {
        shownStatus = showAdmobDefaultAdUnits(rvAdmobDefaultAdUnits, showMultRv, highestLoadedCpmRv, eligibleAdUnitNames, "REWARDED")
      }
    }

    // Normal flow: runs only when no AdMob default unit was shown.
    if (!shownStatus) {
      val adUnitToAdType = MultiMediationDecisionMaker.Companion.getInstance()
      val aoMultiplier = AdmonMediation.Companion.getInstance().featureController.adsOnInactivity.aoMultiplier
      val rvMultiplier = AdmonMediation.Companion.getInstance().featureController.adsOnInactivity.rvMultiplier
      // Builds the adjusted CPM used to order fallback lists, with 0.0 for names that have no ad
      // unit.
      val cpmMap = mutableMapOf<String, Double>()
      eligibleAdUnitNames.forEach { adUnitName ->
        val adUnit = adUnitToAdType.getAdUnitForAdUnitName(adUnitName)
        val cpm = if (adUnit != null) {
          // 4: app open, 3: rewarded
          when (adUnit.getMediationAdType()) {
            4 -> adUnit.getCpm() * aoMultiplier
            3 -> adUnit.getCpm() * rvMultiplier
            else -> adUnit.getCpm()
          }
        } else 0.0
        cpmMap[adUnitName] = cpm
      }
      // Default units take their type's threshold instead of their own CPM. The rewarded line runs
      // second, so it wins for a name in both lists.
      itAdmobDefaultAdUnits.forEach { adUnitName -> cpmMap[adUnitName] = showMultIt }
      rvAdmobDefaultAdUnits.forEach { adUnitName -> cpmMap[adUnitName] = showMultRv }

      // Default units already in the eligible list are dropped so they are not offered twice as
      // fallbacks.
      val notShownListFiltered = (itAdmobDefaultAdUnits + rvAdmobDefaultAdUnits).filter {
        it !in eligibleAdUnitNames.toSet()
      }
      Logger.d(
          "MultiMediation:",
          "AdsOnInactivity: trying adUnits: " + eligibleAdUnitNames + ", admobDefaults for notShown: " + notShownListFiltered
      )

      for (j in eligibleAdUnitNames.indices) {
        val adUnitName = eligibleAdUnitNames[j]
        Logger.d("MultiMediation:", "AdsOnInactivity: sending showCall adUnit: " + adUnitName)
        // Fallbacks are the eligible units after position j plus the extra defaults, highest
        // adjusted CPM first, never including the unit being shown.
        val otherAdUnits = (eligibleAdUnitNames.drop(j + 1) + notShownListFiltered).sortedByDescending {
          cpmMap[it] ?: 0.0
        }.filter { it != adUnitName }
        val currentAdapterShowStatus = MultiMediationDecisionMaker.Companion.getInstance().checkAndShowAd(adUnitName, 10, otherAdUnits)
        Logger.d(
            "MultiMediation:",
            "AdsOnInactivity: adUnit " + adUnitName + " show result: " + currentAdapterShowStatus
        )
        if (currentAdapterShowStatus) {
          shownStatus = true
          break
        }
      }
    }

    Logger.d("MultiMediation:", "AdsOnInactivity: final showStatus: " + shownStatus)
    return shownStatus
  }

  /**
   * Tries each default unit in order and stops at the first success. Returns false when the list
   * is empty or the ad type is not cross-type eligible.
   */
  fun showAdmobDefaultAdUnits(
      admobDefaultAdUnit: List<String>,
      showMultiplier: Double,
      highestLoadedCpm: Double,
      normalAdUnitNames: List<String>, adType: String
  ): Boolean {
    if (admobDefaultAdUnit.isEmpty()) return false
    if (!AdmonMediation.Companion.getInstance().featureController.adsOnInactivity.adsOnInactivityPlacementController.getCrossAdTypeEligibility(
            adType)) return false
    Logger.d(
        "MultiMediation:",
        "AdsOnInactivity: admobDefaultAdUnit: " + admobDefaultAdUnit + ", showMultiplier: " + showMultiplier + ", highestLoadedCpm: " + highestLoadedCpm
    )
    // Defaults are skipped when a loaded normal unit beats the threshold; for example, a threshold
    // of 3.0 against a loaded CPM of 4.0 returns false.
    if (showMultiplier < highestLoadedCpm) {
      Logger.d("MultiMediation:", "AdsOnInactivity: default multiplier check failed, will try normal flow")
      return false
    }
    var showStatus = false
    for (i in admobDefaultAdUnit.indices) {
      val adUnitName: String = admobDefaultAdUnit[i]
      Logger.d("MultiMediation:", "AdsOnInactivity: sending showCall default adUnit: " + adUnitName)
      // Remaining default adUnits followed by the normal adUnits as fallbacks
      val list = (admobDefaultAdUnit.drop(i + 1) + normalAdUnitNames).filter { it != adUnitName }
      // Each call gets the default units after i followed by all normal units as its fallback
      // list.
      showStatus = MultiMediationDecisionMaker.Companion.getInstance().checkAndShowAd(adUnitName, 10, list)
      Logger.d("MultiMediation:", "AdsOnInactivity: default adUnit " + adUnitName + " show result: " + showStatus)
      if (showStatus) return true
    }
    return showStatus
  }

  /**
   * Keeps only names whose ad unit exists and reports loaded, then sorts them by descending
   * adjusted CPM. For example, an interstitial at CPM 5 and a rewarded unit at CPM 4 with
   * rvMultiplier 1.5 (adjusted to 6) come out as rewarded then interstitial.
   */
  fun getSortedAdUnitNames(): List<String> {
    val adUnitToAdType = MultiMediationDecisionMaker.Companion.getInstance()
    val aoMultiplier = AdmonMediation.Companion.getInstance().featureController.adsOnInactivity.aoMultiplier
    val rvMultiplier = AdmonMediation.Companion.getInstance().featureController.adsOnInactivity.rvMultiplier
    val eligibleAdUnits = getEligibleAdUnits()
    // sortedByDescending is stable, so names with equal adjusted CPM keep their configured order.
    return eligibleAdUnits.mapNotNull { adUnitName ->
      val adUnit = adUnitToAdType.getAdUnitForAdUnitName(adUnitName)?.takeIf { it.getLoaded() } ?: return@mapNotNull null
      adUnitName to adUnit
    }.sortedByDescending { (_, adUnit) ->
      // 4: app open, 3: rewarded
      when (adUnit.getMediationAdType()) {
        4 -> adUnit.getCpm() * aoMultiplier
        3 -> adUnit.getCpm() * rvMultiplier
        else -> adUnit.getCpm()
      }
    }.map { it.first }.toMutableList()
  }

}
