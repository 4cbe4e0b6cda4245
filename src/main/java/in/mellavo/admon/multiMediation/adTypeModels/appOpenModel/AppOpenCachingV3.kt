/*
 * Puts the AdTypeInterface in front of one shared AppOpenModel, which stays in the companion and
 * keeps app open ad units by name. Every instance reads and writes that single model. Load and
 * availability decisions go to the decision maker passed in. Destroying a unit keeps it in the
 * model with its state reset. onAdUnitsInitialized makes sure at least a default unit exists once
 * initialisation reports any units.
 */
package `in`.mellavo.admon.multiMediation.adTypeModels.appOpenModel

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adTypes.AdTypeInterface
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.model.adUnitModel.AdUnitAo
import `in`.mellavo.admon.multiMediation.MultiMediationDecisionMaker
import `in`.mellavo.admon.multiMediation.MultiMediationEligibility
import `in`.mellavo.admon.util.ExecutorUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

class AppOpenCachingV3(val decisionMaker: MultiMediationDecisionMaker): AdTypeInterface {

    companion object {
        /**
         * Built on first access with the singleton decision maker, not the constructor's, and
         * shared by all instances.
         */
        private val _appOpenAdModel by lazy { AppOpenModel(MultiMediationDecisionMaker.getInstance()) }

        val appOpenAdModel: AppOpenModel
            get() = _appOpenAdModel
    }

    /**
     * The unit is not removed. It is written back unloaded with zero revenue, so it can be reused
     * by name.
     */
    override suspend fun destroyAd(adUnit: AdUnit, destroyReason: String) {
        adUnit.revenue = 0.0
        adUnit.loaded = false
        updateNameToAdUnitMap(adUnit.name, adUnit)
    }

    /**
     * An id is mapped to a name first. Failures are logged and give null.
     */
    override fun getAdUnitForAdUnitId(adUnitId: String): AdUnit? {
        try {
            _appOpenAdModel.getNameForAdUnitId(adUnitId)?.let{
                return getAdUnitForName(it)
            }
        } catch (exception: Exception){
            Logger.e("MultiMediation:", "Exception occurred", exception)
        }
        return null
    }

    override fun getAdUnitForName(adUnitName: String): AdUnit? {
        return _appOpenAdModel.getAdUnitForName(adUnitName)
    }

    /**
     * The user's 1-based variant picks one entry. With variant 2 and ["a_b", "c_d"] the result is
     * ["c", "d"]. An out-of-range variant falls back to the last entry, whose pieces are added as
     * they are.
     */
    override fun getAdUnitNamesToInit(adUnitsToInit: List<String>): MutableList<String> {
        val parsedAdUnits = mutableListOf<String>()
        val multiMedVariant = MultiMediationEligibility.getInstance().userMultiMedVariant
        if (multiMedVariant > 0 && multiMedVariant <= adUnitsToInit.size) {
            adUnitsToInit[multiMedVariant - 1].split("_").forEach {
                if (MediationUtil.isValidString(it)) parsedAdUnits.add(it)
            }
        } else adUnitsToInit.lastOrNull()?.let { parsedAdUnits.addAll(it.split("_")) }

        return parsedAdUnits
    }

    override fun getAdUnitNamesToTimeoutDestroy(): List<String> = getNameToAdUnitMap().keys.toList()

    /**
     * Returns a shallow copy, so callers adding or removing keys don't change the model's map.
     */
    override fun getNameToAdUnitMap(): HashMap<String, AdUnit> = HashMap(_appOpenAdModel.getNameToAdUnitMap())

    override fun getLoadedAdUnitCount(includeAll: Boolean): Int {
        return _appOpenAdModel.getNameToAdUnitMap().values.count{it.loaded}
    }

    override fun getNumberOfAdUnitsInitialised(): Int = _appOpenAdModel.getNameToAdUnitMap().size

    override suspend fun initializeAdUnit(adUnitName: String, adUnitId: String, firstAdUnit: Boolean, size: Int) {
        // The unit is registered in the shared model by name and size alone.
        _appOpenAdModel.initAdUnit(adUnitName, size)
    }

    override fun isAvailable(adUnitName: String): Boolean {
        getAdUnitForName(adUnitName)?.let{return (decisionMaker.isAdAvailable(it))}
        return false
    }

    override fun loadAd(adUnitName: String, reason: String): Boolean {
        // Fire-and-forget on a background coroutine. True is returned before the request runs,
        // whatever its outcome.
        ExecutorUtil.launchDefault {
            decisionMaker.sendRequestForAdUnit(adUnitName, reason)
        }
        return true
    }

    // 4 is the app open ad type; size is left to the interface default
    override suspend fun onAdUnitsInitialized(count: Int) {
        // A default unit with an empty id is added only when the model is empty and some units
        // were reported.
        if (getNumberOfAdUnitsInitialised() == 0 && count != 0) initializeAdUnit(
            MultiMediationEligibility.getInstance().getDefaultAdUnitName(4), "", false)
    }

    override fun sendDestroyTracking(
        status: String,
        reason: String,
        trackG: String,
        adUnit: AdUnit,
        relativeTime: Int
    ) {
        // The source id is the second "@" field of trackG, so "x@abc" gives "abc", and a missing
        // field gives "".
        val sourceId = trackG.split("@").getOrNull(1)?:""
        AdmonMediation.getInstance().featureController.getUnifiedTracking().destroyTracking(
            adUnit, "AppOpen", reason, relativeTime, status,  sourceId
        )
    }

    override fun updateNameToAdUnitMap(name: String, unit: AdUnit?) {
        // Null units and units that are not AdUnitAo are silently ignored.
        unit?.let{ (it as? AdUnitAo)?.let{ safeAdUnit ->
            _appOpenAdModel.updateNameToAdUnitMap(name, safeAdUnit)
        }}
    }

}
