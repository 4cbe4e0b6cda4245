/*
 * Defines what an ad type provides to set up, load, show, track and destroy its ad units, which
 * are kept by name and can be looked up by name or by id. Every member has a default body that
 * does nothing or returns false, zero, null or an empty value. An implementer therefore overrides
 * only the parts its ad type uses.
 */
package `in`.mellavo.admon.adTypes

import `in`.mellavo.admon.model.adUnitModel.AdUnit

interface AdTypeInterface {
    fun getAdUnitNamesToInit(adUnitsToInit: MutableList<String>) : MutableList<String> {return mutableListOf()}
    fun getAdUnitInitDelays(adUnitsToInit: MutableList<String>) : List<Int> {return listOf()}
    /**
     * The default body returns at once without initializing anything, and retryCount is 30 when a
     * caller leaves it out.
     */
    suspend fun initializeAdUnit(adUnitName: String, adType: String, first: Boolean, retryCount: Int = 30) { }
    fun isAvailable(adUnitName: String): Boolean {return false}
    /**
     * Both loadAd and show return false by default, so an ad type that overrides neither never
     * loads or shows an ad.
     */
    fun loadAd(adUnitName: String, reason: String): Boolean { return false }
    fun show(adUnitName: String): Boolean { return false }
    fun setCachingController(adTypeController: AdTypeController) { }
    fun getNameToAdUnitMap(): HashMap<String, AdUnit> { return HashMap() }
    suspend fun onAdUnitsInitialized(adsInitSent: Int) { }
    suspend fun destroyAd(adUnit: AdUnit, destroyAction: String) { }
    fun getNumberOfAdUnitsInitialised(): Int { return 0 }
    fun createAdUnit(name: String, adUnitId: String?) : AdUnit? { return null }

    fun getAdUnitForAdUnitId(adUnitId: String): AdUnit? { return null }

    fun getAdUnitForName(adUnitName: String): AdUnit? { return null }

    /**
     * Event hooks come in pairs: the Logic form takes the ad unit name, while most Properties
     * forms take the AdUnit itself.
     */
    fun onUserRewardedLogic(adUnitName: String) { }

    fun onUserRewardedProperties(adUnitName: String) { }
    fun onAdDisplayedLogic(adUnitName: String) { }

    fun onAdDisplayedProperties(adUnit: AdUnit) { }

    fun onAdClickedLogic(adUnitName: String) { }

    fun onAdClickedProperties(adUnit: AdUnit) { }

    fun onAdHiddenLogic(adUnitName: String) { }

    fun onAdHiddenProperties(adUnit: AdUnit) { }
    fun getAdUnitNamesToTimeoutDestroy(): List<String> { return listOf() }
    fun updateNameToAdUnitMap(name: String, adUnit: AdUnit?) { }

    fun onAdLoaded(loadedAdUnit: AdUnit) { }
    fun onAdDisplayFailedLogic(adUnitName: String, error: String) { }
    fun onAdDisplayFailedProperties(adUnit: AdUnit) { }
    fun getLoadedAdUnitCount(includeExpired: Boolean): Int { return 0 }
    fun onAdLoadFailed(adUnit: AdUnit) { }
    fun getCPMDataForAllAdUnits(): String { return "" }

    fun getInitializedPlacementNames(): List<String> { return listOf() }
    fun sendInitTracking(trackF: String, trackG: String, trackS: String) { }
    fun sendDestroyTracking(status: String, reason: String, trackG: String, adUnit: AdUnit, remainingRetries: Int) { }
}
