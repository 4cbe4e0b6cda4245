/*
 * Picks and shows interstitial ads for one placement by filtering, ranking and trying ad units
 * that a PlacementController and the MultiMediationDecisionMaker know about. initialize must
 * complete before the placement has runtimes, and it only does so when the decision maker's
 * interstitial ad type feature is enabled. Ranking runs in three steps: eligibleAdUnits picks
 * candidate names, sortedAdUnitNames keeps only loaded units and orders them by weighted cpm, and
 * showAnyAdAvailable walks that order through checkAndShowAd. The display callbacks forward
 * results to the AdmonMediation singleton's listeners and application data.
 */
package `in`.mellavo.admon.multiMediation.placementController.interstitialController.v2

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.multiMediation.MultiMediationDecisionMaker
import `in`.mellavo.admon.placements.PlacementController
import `in`.mellavo.admon.util.Logger

class InterstitialControllerV2(private val decisionMaker: MultiMediationDecisionMaker) {

    private val interstitialPlacement: PlacementController = PlacementController()
    /**
     * Set only after the placement is initialized, so an early abort leaves it false and a later
     * initialize call tries again.
     */
    private var isInitialized = false
    val isFeatureEnabled: Boolean
        get() = interstitialPlacement.isFeatureEnabled

    suspend fun initialize() {
        if (isInitialized) return

        Logger.d("MultiMediation:", "interstitialController: controller initialize")

        if (!decisionMaker.interstitialAdTypeController.isFeatureEnabled) {
            Logger.d("MultiMediation:", "interstitialController: IT adType not initialized, aborting IT placement init")
            return
        }

        val runtimes = InterstitialPlacementRuntimes()
        // The same fixed 1 is passed to checkAndShowAd in showAnyAdAvailable.
        interstitialPlacement.initialize(1, runtimes)
        isInitialized = true
    }

    fun isAnyAdAvailable(wait: Boolean): Boolean {
        // Each read of sortedAdUnitNames rebuilds the list, so this method computes the ranking
        // twice.
        Logger.d("MultiMediation:","interstitialController: loadedAdUnits:"+sortedAdUnitNames)
        return  sortedAdUnitNames.isNotEmpty()
    }

    suspend fun checkAndDestroyAdUnits() {
        interstitialPlacement.checkAndReload()
    }

    fun getPlacementDestroyEligibility(adUnit: AdUnit): Boolean {
        return interstitialPlacement.canDestroyAdForPlacement(adUnit)
    }

    fun getCpmComparisonMultiplier(adNetworkId: Int): Double {
        return interstitialPlacement.getCrossAdTypeMultiplier(adNetworkId)
    }

    /**
     * Returns the top-ranked unit's cpm, weighted the same way as the ranking, or 0.0 when nothing
     * is loaded or the lookup fails. For example, cpm 10 on ad type 3 with a multiplier of 0.8
     * gives 8.0.
     */
    val maxItPlacementCpm: Double
        get() {
            val sortedAdUnitNames = sortedAdUnitNames
            if (sortedAdUnitNames.isEmpty()) return 0.0
            val adUnitForAdUnitName = decisionMaker.getAdUnitForAdUnitName(sortedAdUnitNames[0]) ?: return 0.0
            return if (adUnitForAdUnitName.mediationAdType == 3) {
                val multiplier = getCpmComparisonMultiplier(3)
                adUnitForAdUnitName.cpm * multiplier
            } else {
                adUnitForAdUnitName.cpm
            }
        }

    /**
     * Looks units up through getInstance rather than the constructor's decision maker. Units are
     * sorted by cpm, and ad type 3 is scaled by the cross-ad-type multiplier. For example, A with
     * cpm 5 on type 1 and B with cpm 6 on type 3 at multiplier 0.5 gives B a score of 3, so the
     * order is [A, B]. The sort is stable, so equal scores keep their eligibleAdUnits order.
     */
    val sortedAdUnitNames: List<String>
        get() {
            val instance = MultiMediationDecisionMaker.getInstance()

            // only loaded ad units are kept
            val availableAdCpmMapping: List<Pair<String, AdUnit>> =
                eligibleAdUnits.mapNotNull { adUnitName ->
                    val adUnit = instance.getAdUnitForAdUnitName(adUnitName)?.takeIf { it.loaded }
                    adUnit?.let { adUnitName to it }
                }

            return availableAdCpmMapping
                .sortedByDescending { pair ->
                    val multiplier = if (pair.second.mediationAdType == 3)
                        interstitialPlacement.getCrossAdTypeMultiplier(3)
                    else 1.0
                    pair.second.cpm * multiplier
                }
                .map { it.first }
                .toMutableList()
        }

    val eligibleAdUnits: List<String>
        get() {
            // With the feature off, the only candidate is the ad type's default unit name.
            val finalAdUnits: MutableList<String> = if (this.isFeatureEnabled) {
                interstitialPlacement.adUnitsToShow.toMutableList()
            } else {
                mutableListOf(decisionMaker.interstitialAdTypeController.defaultAdUnitName)
            }

            // with no IT loaded, drop RV units whose weighted revenue falls below the IT floor
            if (interstitialPlacement.minFloorSwitchForRv && decisionMaker.interstitialAdTypeController.loadedAdUnitCount == 0) {
                // A floor string that does not parse becomes 0.0.
                val cpmFloor = decisionMaker.interstitialAdTypeController.cpmFloor.toDoubleOrNull() ?: 0.0
                val multiplier = interstitialPlacement.getCrossAdTypeMultiplier(3)

                finalAdUnits.removeAll { adUnitName ->
                    if (!adUnitName.contains("RV")) return@removeAll false
                    val adUnit = decisionMaker.getAdUnitForAdUnitName(adUnitName)
                    // Revenue times 1000 is compared against the floor. For example, revenue 0.002
                    // becomes 2.0, a multiplier of 0.5 makes it 1.0, and a floor of 1.5 removes
                    // the unit. A missing unit counts as 0.
                    val estimatedCpm = (adUnit?.revenue ?: 0.0) * 1000
                    estimatedCpm * multiplier < cpmFloor
                }
            }

            return finalAdUnits
        }

    suspend fun showAnyAdAvailable(): Boolean {
        val adUnitsToShow = sortedAdUnitNames
        val defaultAdUnits = decisionMaker.interstitialModel.getAdmobDefaultLoadedAdUnits()
        // Returns false only when neither ranked units nor default units are loaded.
        if (adUnitsToShow.isEmpty() && defaultAdUnits.isEmpty()) return false

        Logger.d("MultiMediation:", "interstitialController: admobDefaultAdUnits:$defaultAdUnits")

        var showStatus = false
        var defaultHighestAvgCpm = 0.0

        // default ad units are tried first when their weighted historic cpm beats the best loaded ad
        if (defaultAdUnits.isNotEmpty()) {
            val historicAvgCpm = decisionMaker.interstitialModel.getAvgHistoricCpm()
            val defaultShowMultiplier = decisionMaker.interstitialAdTypeController.admobDefaultShowMultiplier

            val highestLoadedAdUnit = adUnitsToShow.firstOrNull()?.let { decisionMaker.getAdUnitForAdUnitName(it) }
            val highestCpm = highestLoadedAdUnit?.cpm ?: 0.0
            // The check compares this weighted historic average with the top unit's unweighted
            // cpm. For example, an average of 4.0 times a multiplier of 1.5 gives 6.0, which is at
            // least 5.0, so the defaults are tried first.
            defaultHighestAvgCpm = historicAvgCpm * defaultShowMultiplier

            Logger.d("MultiMediation:","interstitialController: historicAvg:$historicAvgCpm, defaultShowMultiplier:$defaultShowMultiplier, highestLoadedAdCpm: $highestCpm")

            if (defaultHighestAvgCpm >= highestCpm) {
                for ((index, adUnitName) in defaultAdUnits.withIndex()) {
                    Logger.d("MultiMediation:", "interstitialController: sending showCall default: $adUnitName")
                    // The fallback list holds the remaining defaults, then every ranked unit. The
                    // filter removes the current name if it also appears in the ranked list.
                    val subsequentAdUnits = defaultAdUnits.subList(index + 1, defaultAdUnits.size) + adUnitsToShow

                    showStatus = MultiMediationDecisionMaker.getInstance().checkAndShowAd(adUnitName, 1, subsequentAdUnits.filter { it != adUnitName })
                    if (showStatus) break
                }
            }
        }

        // This pass runs when the default pass was skipped or every default attempt failed.
        if (!showStatus) {
            val instance = MultiMediationDecisionMaker.getInstance()
            val availableAdCpmMapping: MutableMap<String, Double> = mutableMapOf()

            for (adUnitName in adUnitsToShow) {
                val adUnit = instance.getAdUnitForAdUnitName(adUnitName)
                val estimatedCpm = adUnit?.cpm ?: 0.0
                val priorityMultiplier = if ((adUnit?.mediationAdType ?: 0) == 3)
                    interstitialPlacement.getCrossAdTypeMultiplier(3) else 1.0

                availableAdCpmMapping[adUnitName] = estimatedCpm * priorityMultiplier
            }
            // Defaults all score defaultHighestAvgCpm, replacing any score from the loop above
            // when a name appears in both lists.
            for (adUnitName in defaultAdUnits) {
                val priorityMultiplier = defaultHighestAvgCpm
                availableAdCpmMapping[adUnitName] = priorityMultiplier
            }

            // Defaults already in the ranked list are dropped here, so no name appears twice in a
            // fallback list.
            val secondaryAdUnits = defaultAdUnits - adUnitsToShow.toSet()
            Logger.d("MultiMediation:", "interstitialController: sending showCall: $adUnitsToShow")

            for ((index, adUnitName) in adUnitsToShow.withIndex()) {
                Logger.d("MultiMediation:", "interstitialController: sending showCall Normal: $adUnitName")
                // Remaining ranked units and secondary defaults are re-sorted by map score. For
                // example, a default scored 6.0 is placed ahead of a ranked unit scored 5.0.
                val subsequentAdUnits = (adUnitsToShow.subList(index + 1, adUnitsToShow.size) + secondaryAdUnits)
                    .sortedByDescending { availableAdCpmMapping[it] ?: 0.0 }

                // The loop stops at the first successful show, and the method returns false only
                // if every attempt failed.
                showStatus = MultiMediationDecisionMaker.getInstance().checkAndShowAd(adUnitName, 1, subsequentAdUnits.filter { it != adUnitName })
                if (showStatus) break
            }
        }

        Logger.d("MultiMediation:", "interstitialController: showStatus: $showStatus")
        return showStatus
    }

    fun onAdDisplayed(adUnitName: String) {
        Logger.d("MultiMediation:", "interstitialController: onAdDisplayed received for $adUnitName")
        // The pause-screen marker is set before listeners are notified, and it is set even when no
        // listener exists.
        AdmonMediation.getInstance().mediation.mediationData.screenAfterAppPause = "IT"
        AdmonMediation.getInstance().mediationListeners?.onInterstitialAdDisplayed()
    }

    fun onAdDisplayFailed(adUnitName: String, error: String) {
        Logger.d("MultiMediation:", "interstitialController: onAdDisplayFailed received for $adUnitName")
        AdmonMediation.getInstance().mediationListeners?.onInterstitialAdDisplayFailed(error)
    }

    fun onAdHidden(adUnitName: String) {
        // The close time and the reset counter are recorded before the listener hears about the
        // hide.
        AdmonMediation.getInstance().applicationData.setLastInterstitialCloseTime()
        AdmonMediation.getInstance().applicationData.timeSinceLastIT = 0
        AdmonMediation.getInstance().mediationListeners?.onInterstitialAdHidden()
    }

}
