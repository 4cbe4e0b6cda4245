/*
 * Adapts rewarded ads to AdTypeInterface by keeping ad units in one shared RewardedModel and
 * leaving availability checks and ad requests to MultiMediationDecisionMaker. Config entries, one
 * per user variant, are chosen by getVariantString and parsed by both getAdUnitNamesToInit and
 * getAdUnitInitDelays. The delay list gets one value per "_" segment, while the name list drops
 * invalid names, so the two stay aligned only when every name is valid. State changes such as
 * destroy go back into the model through updateNameToAdUnitMap.
 */
package `in`.mellavo.admon.multiMediation.adTypeModels.rewardedModel

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adTypes.AdTypeInterface
import `in`.mellavo.admon.constants.PostBidConstants
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.model.adUnitModel.AdUnitRv
import `in`.mellavo.admon.multiMediation.MultiMediationDecisionMaker
import `in`.mellavo.admon.multiMediation.MultiMediationEligibility
import `in`.mellavo.admon.util.ExecutorUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

class RewardedCachingV3(val decisionMaker: MultiMediationDecisionMaker) :
        AdTypeInterface {
    companion object {
        /**
         * Created once and shared by every instance of this class, and built from
         * MultiMediationDecisionMaker.instance rather than the constructor's decisionMaker.
         */
        private val _rewardedAdModel by lazy { RewardedModel(MultiMediationDecisionMaker.instance) }
        val rewardedAdModel: RewardedModel
            get() = _rewardedAdModel
    }

    // Picks the variant entry for the user's variant (1-based), falling back to the last one.
    // Each entry has the form "name^delay_name^delay_...".
    private fun getVariantString(adUnitsToInit: List<String>): String? {
        if (adUnitsToInit.isEmpty()) return null
        val userVariant = MultiMediationEligibility.instance.userMultiMedVariant
        // With entries ["a^5_b", "c^3"], variant 2 picks "c^3", while variant 0 or 3 falls back to
        // "c^3" as the last entry.
        val variantString = if (userVariant > 0 && userVariant <= adUnitsToInit.size)
            adUnitsToInit[userVariant - 1]
        else
            adUnitsToInit.last()
        return variantString
    }

    override suspend fun destroyAd(adUnit: AdUnit, reason: String) {
        // The unit stays in the map with no revenue and not loaded, rather than being removed.
        adUnit.revenue = 0.0
        adUnit.loaded = false
        updateNameToAdUnitMap(adUnit.name, adUnit)
    }

    override fun getAdUnitForAdUnitId(adUnitId: String): AdUnit? {
        try {
            // Resolves the id to a name, then the name to a unit; an exception is logged and gives
            // null.
            val adUnitName = rewardedAdModel.getNameForAdUnitId(adUnitId)
            if (adUnitName != null) {
                return getAdUnitForName(adUnitName)
            }
        } catch (e: Exception) {
            Logger.e("MultiMediation:", "Exception occurred", e)
        }
        return null
    }

    override fun getAdUnitForName(adUnitName: String): AdUnit? = rewardedAdModel.getAdUnitForName(adUnitName)

    override fun getAdUnitInitDelays(adUnitsToInit: List<String>): List<Int> {
        val variantString = getVariantString(adUnitsToInit) ?: return listOf()
        val delays = mutableListOf<Int>()
        Logger.d("Mediation:", "RewardedCachingV3: getAdUnitInitDelays - variantString: $variantString")

        // "a^5_b_c^x" gives [5, -1, -1], because a missing or non-numeric delay becomes -1, which
        // the logs treat as falling back to timeToInitialize.
        val splitUp = variantString.split("_")
        for (unitStr in splitUp) {
            val splitString = unitStr.split("^")
            if (splitString.size > 1) {
                try {
                    val delay = splitString[1].toIntOrNull() ?: -1
                    delays.add(delay)
                    Logger.d("Mediation:", "RewardedCachingV3: next adUnit init delay post ${splitString[0]} init -> ${delay}s")
                } catch (e: NumberFormatException) {
                    delays.add(-1)
                    Logger.d("Mediation:", "RewardedCachingV3: next adUnit init time post ${splitString[0]} init is invalid, will fallback to timeToInitialize")
                }
            } else {
                delays.add(-1)
                Logger.d("Mediation:", "RewardedCachingV3: no delay specified for next adUnit init time post ${splitString[0]}, will fallback to timeToInitialize")
            }
        }
        Logger.d("Mediation:", "RewardedCachingV3: getAdUnitInitDelays - delays: $delays")
        return delays
    }

    override fun getAdUnitNamesToInit(adUnitsToInit: List<String>): List<String> {
        val variantString = getVariantString(adUnitsToInit) ?: return mutableListOf()
        val adUnitNames = mutableListOf<String>()

        val splitUp = variantString.split("_")
        for (unitStr in splitUp) {
            val splitString = unitStr.split("^")
            // Splitting always yields at least one element, so index 0 exists; "a^5_b" gives names
            // ["a", "b"].
            val adUnitName = splitString[0]
            if (MediationUtil.isValidString(adUnitName)) {
                adUnitNames.add(adUnitName)
            }
        }
        Logger.d("Mediation:", "RewardedCachingV3: getAdUnitNamesToInit - adUnitNames: $adUnitNames")
        return adUnitNames
    }

    override val adUnitNamesToTimeoutDestroy: List<String>
        get() = nameToAdUnitMap.keys.toList()
    override val nameToAdUnitMap: HashMap<String, AdUnit>
        get() = HashMap(rewardedAdModel.nameToAdUnitMap)
    override val numberOfAdUnitsInitialised: Int
        get() = rewardedAdModel.nameToAdUnitMap.size

    override fun getLoadedAdUnitCount(consistent: Boolean): Int {
        val loadedAdUnits = rewardedAdModel.nameToAdUnitMap.values.count { it.loaded }
        val pbRewardedAdUnit = decisionMaker.getAdUnitForAdUnitName(PostBidConstants.PB_REWARDED_AD_UNIT_NAME)
        // The post-bid rewarded unit adds one only when consistent is true and it is loaded, so 2
        // loaded units plus a loaded post-bid unit give 3.
        val consistentCount = if (pbRewardedAdUnit?.loaded == true && consistent) {
            loadedAdUnits + 1
        } else {
            loadedAdUnits
        }
        return consistentCount
    }

    override suspend fun initializeAdUnit(adUnitName: String, reason: String, hbInitialized: Boolean, timeToInitialize: Int) {
        rewardedAdModel.initAdUnit(adUnitName, timeToInitialize)
    }

    override fun isAvailable(adUnitName: String): Boolean {
        val adUnit = getAdUnitForName(adUnitName) ?: return false
        return decisionMaker.isAdAvailable(adUnit)
    }

    override fun loadAd(adUnitName: String, reason: String): Boolean {
        // Fire-and-forget: true is returned before the request runs, so it does not reflect
        // whether an ad loaded.
        ExecutorUtil.launchDefault {
            decisionMaker.sendRequestForAdUnit(adUnitName, reason)
        }
        return true
    }

    override suspend fun onAdUnitsInitialized(count: Int) {
        // If initialization was reported for some units but the model holds none, the eligibility
        // default name for argument 3 is initialized with a timeToInitialize of 30.
        if (numberOfAdUnitsInitialised == 0 && count != 0) {
            val eligibility = MultiMediationEligibility.instance
            initializeAdUnit(eligibility.getDefaultAdUnitName(3), "", false, 30)
        }
    }

    override fun sendDestroyTracking(status: String, reason: String, trackG: String, adUnit: AdUnit, timeInSecLoaded: Int) {
        // trackG "x@y" passes "y" as the sub-reason, and a trackG without "@" passes an empty
        // string.
        val subReason = trackG.split("@")
        AdmonMediation.instance.featureController.unifiedTracking.destroyTracking(adUnit, "multiMediationRvCaching", reason, timeInSecLoaded, status, subReason.getOrNull(1) ?: "")
    }

    override fun updateNameToAdUnitMap(name: String, adUnit: AdUnit?) {
        // A null or non-AdUnitRv unit makes this return without updating the model.
        rewardedAdModel.updateNameToAdUnitMap(name, adUnit as? AdUnitRv ?: return)
    }
}
