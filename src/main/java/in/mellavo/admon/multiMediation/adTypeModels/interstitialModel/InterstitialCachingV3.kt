/*
 * Drives interstitial caching for multi-mediation from a per-user variant string. The string lists
 * ad unit names, each with an optional init delay, and all ad unit state lives in one
 * InterstitialModel shared through the companion object. Callers read unit names and delays from
 * the chosen variant and then initialise units through the shared model. Loads are handed to the
 * decision maker on a background coroutine. Destroying a unit resets its loaded flag and revenue
 * and writes it back into the shared map.
 */
package `in`.mellavo.admon.multiMediation.adTypeModels.interstitialModel

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adTypes.AdTypeInterface
import `in`.mellavo.admon.constants.PostBidConstants
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.model.adUnitModel.AdUnitIt
import `in`.mellavo.admon.multiMediation.MultiMediationDecisionMaker
import `in`.mellavo.admon.multiMediation.MultiMediationEligibility
import `in`.mellavo.admon.util.ExecutorUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

class InterstitialCachingV3(
    val decisionMaker: MultiMediationDecisionMaker
) : AdTypeInterface {
    companion object {
        /**
         * Created lazily on first access and shared by every instance, and it is built with
         * MultiMediationDecisionMaker.instance rather than the constructor's decisionMaker.
         */
        val interstitialAdModel by lazy { InterstitialModel(MultiMediationDecisionMaker.instance) }
    }

    /*
    1^30_2^30_3^30_130^30_4^30_5^150_6^240_231^150_230^240
     */
    private fun getVariantString(adUnitNames: List<String>): String? {
        if (adUnitNames.isEmpty()) {
            return null
        }
        val userMultiMedVariant = MultiMediationEligibility.instance.getUserMultiMedVariant()
        // The user variant is 1-based. With three entries, variant 2 selects index 1, while
        // variant 0 or variant 5 falls back to the last entry.
        return if (userMultiMedVariant <= 0 || userMultiMedVariant > adUnitNames.size) {
            adUnitNames.last()
        } else {
            adUnitNames[userMultiMedVariant - 1]
        }
    }

    override fun getNumberOfAdUnitsInitialised() : Int {
        return interstitialAdModel.getNameToAdUnitMap().size
    }

    override suspend fun onAdUnitsInitialized(numberOfAdUnitsInitialised: Int) {
        // This initialises the first default unit, after 30 seconds, only when this model holds no
        // units yet but some units were reported as initialised.
        if (getNumberOfAdUnitsInitialised() == 0 && numberOfAdUnitsInitialised != 0) {
            initializeAdUnit(
                adUnitName = MultiMediationEligibility.instance.getDefaultAdUnitName(1),
                placementName = "",
                forceInit = false,
                delaySeconds = 30
            )
        }
    }

    // "1^30_2^30_3^30_130^30_4^30_5^150_6^240_231^150_230^240"
    override fun getAdUnitInitDelays(adUnitsToInit: List<String>): List<Int> {
        val variantString = getVariantString(adUnitsToInit) ?: return emptyList()
        val initDelays = mutableListOf<Int>()
        Logger.d("Mediation:", "InterstitialCachingV3: getAdUnitInitDelays - variantString: $variantString")
        // Entries are separated by "_" and each entry is name^delay. For example, "a^30_b" yields
        // the delays [30, -1].
        for (adUnitEntry in variantString.split("_")) {
            val entrySplit = adUnitEntry.split("^")
            if (entrySplit.size > 1) {
                try {
                    // A non-numeric delay becomes -1, so every entry still adds exactly one value
                    // to the list.
                    val initDelay = entrySplit[1].toIntOrNull() ?: -1
                    initDelays.add(initDelay)
                    Logger.d(
                        "Mediation:",
                        "InterstitialCachingV3: next adUnit init delay post ${entrySplit[0]} init -> ${initDelay}s"
                    )
                } catch (e: NumberFormatException) {
                    initDelays.add(-1)
                    Logger.d(
                        "Mediation:",
                        "InterstitialCachingV3: next adUnit init time post ${entrySplit[0]} init is invalid, will fallback to timeToInitialize"
                    )
                }
            } else {
                // An entry with no "^" has no delay, so -1 is used to mark that there is no usable
                // value.
                initDelays.add(-1)
                Logger.d(
                    "Mediation:",
                    "InterstitialCachingV3: no delay specified for next adUnit init time post ${entrySplit[0]}, will fallback to timeToInitialize"
                )
            }
        }
        Logger.d("Mediation:", "InterstitialCachingV3: getAdUnitInitDelays - delays: $initDelays")
        return initDelays
    }

    override fun getAdUnitNamesToInit(adUnitsToInit: List<String>): List<String> {
        val variantString = getVariantString(adUnitsToInit) ?: return mutableListOf()
        val adUnitNames = mutableListOf<String>()
        for (adUnitEntry in variantString.split("_")) {
            // The part before the first "^" is the name. Entries whose names fail
            // MediationUtil.isValidString are dropped, so this list can be shorter than the list
            // of delays.
            val adUnitName = adUnitEntry.split("^")[0]
            if (MediationUtil.isValidString(adUnitName)) {
                adUnitNames.add(adUnitName)
            }
        }
        Logger.d("Mediation:", "InterstitialCachingV3: getAdUnitNamesToInit - adUnitNames: $adUnitNames")
        return adUnitNames
    }

    override fun getAdUnitNamesToTimeoutDestroy() : List<String> {
        return getNameToAdUnitMap().keys.toList()
    }

    override suspend fun destroyAd(adUnit: AdUnit, reason: String) {
        // Zeroing revenue and clearing loaded leaves the unit in the map. It is marked unusable
        // rather than removed.
        adUnit.revenue = 0.00
        adUnit.loaded = false
        updateNameToAdUnitMap(adUnit.name, adUnit)
    }

    override suspend fun initializeAdUnit(
        adUnitName: String,
        placementName: String,
        forceInit: Boolean,
        delaySeconds: Int
    ) {
        interstitialAdModel.initAdUnit(adUnitName, delaySeconds)
    }

    override fun getAdUnitForName(adUnitName: String): AdUnit? {
        return interstitialAdModel.getAdUnitForName(adUnitName)
    }

    /**
     * Resolves an id to a name and then a name to a unit. Any exception is logged and returns null
     * instead of propagating.
     */
    override fun getAdUnitForAdUnitId(adUnitId: String) : AdUnit? {
        return try {
            val adUnitName = interstitialAdModel.getNameForAdUnitId(adUnitId)
            if (adUnitName != null) {
                return getAdUnitForName(adUnitName)
            } else {
                null
            }
        } catch (e: Exception) {
            Logger.e("MultiMediation:", "Exception occurred", e)
            null
        }
    }

    override fun updateNameToAdUnitMap(name: String, adUnit: AdUnit?) {
        // Only AdUnitIt instances are stored, and other unit types are silently ignored.
        if (adUnit is AdUnitIt) {
            interstitialAdModel.updateNameToAdUnitMap(name, adUnit)
        }
    }

    override fun getNameToAdUnitMap(): HashMap<String, AdUnit> {
        // Returns a new HashMap, so adding or removing keys in it does not change the shared
        // model's map.
        return HashMap(interstitialAdModel.getNameToAdUnitMap())
    }

    override fun loadAd(adUnitName: String, reason: String): Boolean {
        // The request runs asynchronously. The method returns true at once, whatever the result of
        // the request.
        ExecutorUtil.launchDefault({
            decisionMaker.sendRequestForAdUnit(adUnitName, reason)
        })
        return true
    }

    override fun sendDestroyTracking(
        status: String,
        reason: String,
        trackG: String,
        adUnit: AdUnit,
        destroyDelay: Int
    ) {
        // Takes the text between the first and second "@" in trackG. "x@home" gives "home", and a
        // string with no "@" gives "".
        val adPlacementString = trackG.split("@").getOrNull(1) ?: ""
        AdmonMediation.instance.featureController.unifiedTracking.destroyTracking(
            adUnit,
            "multiMediationItCaching",
            reason,
            destroyDelay,
            status,
            adPlacementString
        )
    }

    override fun getLoadedAdUnitCount(getAdUnitCountWithPBAdUnitExcluded : Boolean): Int {
        val loadedCount = interstitialAdModel.getNameToAdUnitMap().values.count { it.loaded }
        val pbAdUnit = decisionMaker.getAdUnitForAdUnitName(PostBidConstants.PB_INTERSTITIAL_AD_UNIT_NAME)
        // When the flag is true and the post-bid interstitial unit is loaded, the count is one
        // more than the loaded units in the model.
        return if (pbAdUnit?.loaded == true && getAdUnitCountWithPBAdUnitExcluded) {
            loadedCount+1
        } else {
            loadedCount
        }
    }

    override fun isAvailable(adUnitName: String): Boolean {
        // An unknown name is reported as unavailable without asking the decision maker.
        val adUnit = getAdUnitForName(adUnitName) ?: return false
        return decisionMaker.isAdAvailable(adUnit)
    }
}
