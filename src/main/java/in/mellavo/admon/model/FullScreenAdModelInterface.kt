/*
 * Declares what a full-screen ad model must provide for loading, showing and reloading ad units.
 * It also reports the count of initialised and loaded units and CPM data for all units. Ad
 * lifecycle events come in pairs of Logic and Properties hooks, keyed by ad unit name. Most hooks
 * have empty default bodies, so an implementation overrides only the ones it needs.
 */
package `in`.mellavo.admon.model

import `in`.mellavo.admon.model.adUnitModel.AdUnit

interface FullScreenAdModelInterface
{
    fun updateAdUnit(adUnitId:String,loadOrder: List<String>)
    fun load(adUnitId: String):Boolean
    fun show(adUnitId: String):Boolean
    fun hide():Boolean
    fun onAdLoaded(adUnitName: String){}
    fun onAdLoadFailed(adUnitId: String, error: String, nextAdUnitId: String?){}
    fun getNumberOfAdUnitsInitialised():Int
    // A suspend function, so it must be called from a coroutine.
    suspend fun initializeAdUnits()
    // The lookups return null by default, so an implementation that keeps no id-to-unit mapping
    // needs no override.
    fun getAdUnitForAdUnitId(adUnitId:String):AdUnit? {return null}
    fun getNameForAdUnitId(adUnitId: String):String? {return null}
    fun getCPMDataForAllAdUnits(): String
    // The reward hooks have no default body, so every implementation must handle them.
    fun onUserRewardedLogic(adUnitName:String)
    fun onAdDisplayedLogic(adUnitName:String){}
    fun onAdHiddenLogic(adUnitName:String,waterfallName:String){}
    fun onAdClickedLogic(adUnitName:String){}
    fun onAdDisplayFailedLogic(adUnitName:String,error:String){}
    
    fun onAdDisplayedProperties(adUnitName:String){}
    fun onAdHiddenProperties(adUnitName:String){}
    fun onAdDisplayFailedProperties(adUnitName:String){}
    fun onAdClickedProperties(adUnitName:String){}
    fun onUserRewardedProperties(adUnitName:String)
    fun getMaxApplicableAdUnits():Int
    fun getLoadedAdUnitCount():Int
    // placementName defaults to an empty string when a caller gives none.
    fun reload(adUnitId:String,type:Int, placementName: String = "")
    fun setInterpretedAdType(placementName: String,type:Int){}
    fun isAvailable(adUnitId:String):Boolean

    fun resetInterpretedAdType(){}
}
