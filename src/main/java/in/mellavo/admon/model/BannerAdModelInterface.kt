/*
 * Declares what a banner ad model must provide. It takes MAX callbacks for load, display failure,
 * click, revenue, expand and collapse, and a separate load-failure callback for Flutter banners.
 * It looks up ad units by id and keeps a name-to-unit map. It also controls position and
 * visibility and reacts to app pause and resume.
 */
package `in`.mellavo.admon.model

import `in`.mellavo.admon.mediation.max.MaxAdInfo
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.model.adUnitModel.AdUnitBanner

import java.util.HashMap

interface BannerAdModelInterface {
    fun getNumberOfAdUnitsInitialised(): Int
    fun onAdLoaded(maxAd: MaxAdInfo)
    fun onAdLoadFailed(adUnitId: String, errorCode: String)
    fun onAdDisplayFailed(maxad: MaxAdInfo, errorCode: String)
    fun onAdClicked(maxAd: MaxAdInfo)
    fun onAdRevenuePaid(maxAd: MaxAdInfo)
    fun onAdExpanded(maxAd: MaxAdInfo)
    fun onAdCollapsed(maxAd: MaxAdInfo)
    fun onFlutterAdLoadFailed(adUnitId: String, errorCode: String)
    fun initialize()
    fun getAdUnitForAdUnitId(adUnitId:String):AdUnit?
    fun getAdTimeSinceLoad(adUnit: AdUnit? = null):Long
    fun getFlutterBannerAdUnit(adUnitId: String): AdUnitBanner?
    fun getNameToAdUnitMap():HashMap<String,AdUnitBanner>
    fun getNameForAdUnitId(adUnitId: String):String?
    fun updateNameToAdUnitMap(adUnitId: String,adUnit:AdUnitBanner?)
    fun changePosition(isTop:Boolean,animate:Boolean = false)
    /**
     * show and hide report their outcome as a Boolean and do not animate by default.
     */
    fun show(animate: Boolean = false):Boolean
    fun hide(animate: Boolean = false):Boolean
    fun handleBannerLoadResume()
    fun updateAdUnit(adUnitId:String,loadOrder: List<String>)
    fun appPause()
    fun appResume()
}
