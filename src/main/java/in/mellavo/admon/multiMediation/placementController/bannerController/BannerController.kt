/*
 * Shows, refreshes, reloads and hides one banner at a time, delegating the actual ad calls to the
 * decision maker and its banner model. Shared state records the unit on screen, whether the game
 * currently wants a banner, and when and for how long the last banner was shown. initialize() must
 * run first: it reads the experiment variant, loads the caching config, initializes the model and
 * starts staggered ad-unit initialization. Show requests enter through showAnyAdAvailable or
 * onAdLoaded and reach checkAndShowBanner. That method schedules delayed reload and refresh
 * coroutines, and the refresh coroutine calls checkAndShowBanner again, so refreshing keeps
 * looping while a banner is wanted. hideBanner ends the cycle.
 */
package `in`.mellavo.admon.multiMediation.placementController.bannerController

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.model.adUnitModel.AdUnitBanner
import `in`.mellavo.admon.multiMediation.MultiMediationEligibility
import `in`.mellavo.admon.multiMediation.placementController.MultiMediationDecisionMaker
import `in`.mellavo.admon.util.CoroutineManager
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import kotlinx.coroutines.delay
import kotlin.math.min
import kotlin.math.pow

class BannerController(private val decisionMaker: MultiMediationDecisionMaker) {
    /**
     * Empty means no banner is on screen. It is set only after a successful show and cleared only
     * after a successful hide.
     */
    var adUnitNameInView = ""
        private set

    /**
     * Set to the current timestamp just before each show call, whether or not that show succeeds.
     */
    private var _bannerShownAt = 0L

    /**
     * Taken from the first value of the refresh/reload pair after a successful show. It defines
     * the window in which a request for the in-view unit re-shows that same unit.
     */
    private var _lastShownBannerRefreshInterval = 0L

    val bannerCaching = BannerCaching()

    /**
     * True only after showAnyAdAvailable(true) and false again after hideBanner(true). Every show
     * path and the delayed refresh check it.
     */
    private var shouldShow = false

    var bannerVariant = 0
        private set


    /**
     * adUnit is null when called from showAnyAdAvailable and non-null from onAdLoaded or the
     * refresh coroutine. Returns false if no banner is wanted, the app is paused, no unit is
     * available, or the show fails.
     */
    @Synchronized
    fun checkAndShowBanner(adUnit: AdUnit?): Boolean {
        if (shouldShow && !decisionMaker.getIsAppPaused()) {
            // The top of the sorted list is the candidate. With caching on, that is the loaded
            // unit ranked first by load time.
            val unitsToCheck = getSortedAdUnitNames()

            if (unitsToCheck.isEmpty()) {
                return false
            }
            var bannerAdUnit =
                    decisionMaker.getAdUnitForAdUnitName(unitsToCheck[0]) as AdUnitBanner?
                    ?: return false


            val currentTime = MediationUtil.getCurrentTimestamp()

            // There are three cases. If nothing is in view, the top unit is shown and tracked. If
            // a unit was passed and the window is still open, that unit is re-shown only if it is
            // the one in view. Otherwise the current banner is swapped for the top unit.
            val canShowAd = if (adUnitNameInView.isEmpty()) {

                if (shouldShow) {
                    _bannerShownAt = currentTime

                    val shown = decisionMaker.checkAndShowAd(bannerAdUnit.name, 2)
                    if (shown) {
                        adUnitNameInView = bannerAdUnit.name
                        AdmonMediation.getInstance().featureController.unifiedTracking.bannerShow(bannerAdUnit)
                    }
                    shown
                } else {
                    false
                }

            } else if (adUnit != null && ((currentTime < (_bannerShownAt + _lastShownBannerRefreshInterval)) || adUnitNameInView.isEmpty())) {

                // A passed unit that is not the one in view shows nothing and returns false.
                bannerAdUnit = if (adUnitNameInView != adUnit.name) {
                    return false
                } else {
                    decisionMaker.getAdUnitForAdUnitName(adUnitNameInView) as AdUnitBanner?
                            ?: return false
                }
                // Clearing the flag lets the refresh block below arm a new timer for this re-show.
                bannerAdUnit.showScheduled = false
                _bannerShownAt = currentTime
                Logger.d("mediation log: adsSdk: multiMediation: bannerController: sending show call from checkAndShow: " + bannerAdUnit.name + " " + 2)

                val shown = decisionMaker.checkAndShowAd(bannerAdUnit.name, 2)
                if (shown) {
                    adUnitNameInView = bannerAdUnit.name
                }
                shown
            } else {

                // Passing false removes the current banner but leaves shouldShow set and records
                // no hide. If the hide fails, adUnitNameInView stays unchanged until the new show
                // succeeds.
                hideBanner(false)
                _bannerShownAt = currentTime
                Logger.d("mediation log: adsSdk: multiMediation: bannerController: sending show call from checkAndShow: " + bannerAdUnit.name + " " + 2)
                val shown = decisionMaker.checkAndShowAd(bannerAdUnit.name, 2)
                if (shown) {
                    adUnitNameInView = bannerAdUnit.name
                }
                shown
            }

            if (!canShowAd) {
                return false
            }


            // Both values are used as seconds in the delays below: first is the refresh delay and
            // second is the reload delay. A first value of -1 keeps the previous refresh interval.
            val reloadTimes = bannerCaching.getRefreshReloadForAdUnit(bannerAdUnit)
            if (reloadTimes.first != -1) {
                _lastShownBannerRefreshInterval = reloadTimes.first.toLong()
            }

            // loadScheduled allows only one pending reload per unit. The coroutine looks the unit
            // up again by name and gives up if it is gone, then clears the flag and asks the model
            // to load with reason "view".
            if (!bannerAdUnit.loadScheduled) {
                bannerAdUnit.loadScheduled = true
                val adUnitName = bannerAdUnit.name
                CoroutineManager.launchDefault {
                    try {
                        delay(reloadTimes.second * 1000L)
                        val updatedAdUnit = (decisionMaker.getAdUnitForAdUnitName(adUnitName)
                                ?: return@launchDefault) as AdUnitBanner
                        updatedAdUnit.loadScheduled = false
                        Logger.d("mediation log: adsSdk: multiMediation: bannerController: Reload: sending reload call " + updatedAdUnit.name)
                        decisionMaker.bannerAdModel.calculateCeilFloorAndLoad(updatedAdUnit.name, "view")
                    } catch (ex: Exception) {
                        AdmonMediation.getInstance().admonConfig.logException(ex)
                    }
                }
            }
            // After the refresh delay, the banner refreshes only if it is still wanted and the
            // delay has passed since the last show. The call back into checkAndShowBanner re-arms
            // this timer, which makes a repeating refresh.
            if (!bannerAdUnit.showScheduled) {
                bannerAdUnit.showScheduled = true
                val adUnitName = bannerAdUnit.name
                CoroutineManager.launchDefault {
                    try {
                        delay(reloadTimes.first * 1000L)
                        val updatedAdUnit = (decisionMaker.getAdUnitForAdUnitName(adUnitName)
                                ?: return@launchDefault) as AdUnitBanner
                        updatedAdUnit.showScheduled = false
                        Logger.d("mediation log: adsSdk: multiMediation: bannerController: Execute Refresh: shouldRefresh: " + (_bannerShownAt + reloadTimes.first <= MediationUtil.getCurrentTimestamp()) + " gameShowStatus:" + shouldShow)
                        if (_bannerShownAt + reloadTimes.first <= MediationUtil.getCurrentTimestamp() && shouldShow) {
                            Logger.d("mediation log: adsSdk: multiMediation: bannerController: Refresh: sending refresh call " + updatedAdUnit.name)
                            checkAndShowBanner(updatedAdUnit)
                        }
                    } catch (ex: Exception) {
                        AdmonMediation.getInstance().admonConfig.logException(ex)
                    }
                }
            }
            return true
        } else {
            return false
        }
    }

    /**
     * Runs in a background coroutine and initializes units one by one. Each unit after the first
     * waits for free memory, and each successful init is followed by a pause of timeToInitialize
     * seconds. With three units and 5, the pauses are 5 s after each success.
     */
    @Suppress("SameParameterValue")
    private fun initializeAdUnits(adUnitsToInit: List<String>, timeToInitialize: Int) {
        Logger.d("mediation log: adsSdk: multiMediation: bannerModel: initializing banner adUnits.")
        if (adUnitsToInit.isEmpty()) {
            Logger.d("mediation log: adsSdk: multiMediation: bannerModel: adUnits empty, returning ")
            return
        }

        CoroutineManager.launchDefault {
            var counter = 0
            for (name in adUnitsToInit) {
                Logger.d("mediation log: adsSdk: multiMediation: bannerModel: initializing " + name)
                if (counter != 0) {
                    MediationUtil.waitForMinMemoryAvailable(timeToInitialize)
                }
                val initialized = decisionMaker.bannerAdModel.initAdUnit(name, timeToInitialize)
                if (initialized) {
                    delay(timeToInitialize.toLong() * 1000L)
                }
                counter++
            }
        }
    }

    fun addBannerToFlutterView() {
        MultiMediationDecisionMaker.getInstance().addBannerToFlutterView()
    }

    /**
     * Returns a copy of the caching config's unit list, or only the default unit when caching is
     * off.
     */
    fun getEligibleAdUnitNames(): MutableList<String> {
        return if (bannerCaching.bannerCachingEnabled) {
            bannerCaching.adUnitsToInit.toMutableList()
        } else {
            mutableListOf(MultiMediationEligibility.getInstance().getDefaultAdUnitName(2))
        }
    }

    /**
     * With caching off, returns every model key in map order with no filtering. With caching on,
     * it removes unknown or unloaded units, then orders the rest by adLoadTime: newest first when
     * earliestLoadedShowFlag is set, oldest first otherwise.
     */
    fun getSortedAdUnitNames(): MutableList<String> {
        val keys = decisionMaker.bannerAdModel.nameToAdUnitMap.keys.toMutableList()

        if (!bannerCaching.bannerCachingEnabled) {
            return keys
        }

        //first filter out the ones that are not loaded
        keys.removeAll { adUnitName ->
            val adUnit = MultiMediationDecisionMaker.getInstance().getAdUnitForAdUnitName(adUnitName)
            // A name with no unit is removed as well.
            !(adUnit?.loaded ?: return@removeAll true)
        }

        //sort by ad load time
        if (bannerCaching.earliestLoadedShowFlag) {
            keys.sortByDescending { adUnitName ->
                val adUnit = MultiMediationDecisionMaker.getInstance().getAdUnitForAdUnitName(adUnitName)
                adUnit?.adLoadTime ?: 0.0
            }
        } else {
            keys.sortBy { adUnitName ->
                val adUnit = MultiMediationDecisionMaker.getInstance().getAdUnitForAdUnitName(adUnitName)
                adUnit?.adLoadTime ?: 0.0
            }
        }

        return keys
    }

    /***
     * returns true in case of successful hide or when no banner is in view
     */
    @Synchronized
    fun hideBanner(shouldSetShow: Boolean): Boolean {
        // Only a game-requested hide (true) clears shouldShow and records the hidden count, hidden
        // time and tracking. Internal swaps pass false.
        if (shouldSetShow) {
            shouldShow = false
        }
        Logger.d("mediation log: adsSdk: multiMediation: bannerController: hideBanner, adUnitNameInView: $adUnitNameInView")
        return if (adUnitNameInView.isNotEmpty()) {
            val hidden =
                    MultiMediationDecisionMaker.getInstance().hideBanner(adUnitNameInView)
            if (hidden) {
                if (shouldSetShow) {
                    decisionMaker.bannerAdModel.incrementBannerHiddenCount()
                    decisionMaker.bannerAdModel.setLastBannerHiddenTime()
                    AdmonMediation.getInstance().featureController.unifiedTracking.bannerHidden(
                            decisionMaker.getAdUnitForAdUnitName(adUnitNameInView)
                    )
                }
                // The name is kept when the hide fails, so later show calls still treat that
                // banner as on screen.
                adUnitNameInView = ""
            }
            hidden
        } else {
            true
        }
    }

    /** loads and initializes the caches for the banner units and model **/
    fun initialize() {
        Logger.d("mediation log: adsSdk: multiMediation: bannerController: controller initialize")
        // The variant must be read before loadBannerCaching, which takes it as input.
        bannerVariant = AdmonMediation.getInstance().admonConfig
                .getExperimentVariant("admon_multi_mediation_banner_psg")
        Logger.d("mediation log: adsSdk: multiMediation: bannerController: banner variant is: $bannerVariant")
        val disableAutoRefresh = bannerCaching.loadBannerCaching(bannerVariant)
        // A true result turns off model auto-refresh before the model is initialized.
        if (disableAutoRefresh)
            decisionMaker.bannerAdModel.autoRefreshStatus = false

        Logger.d("mediation log: adsSdk: multiMediation: bannerController: initializing adModel")
        decisionMaker.bannerAdModel.initialize()

        // With caching on, the configured units and spacing are used. Otherwise only the default
        // unit is initialized, with a 5-second spacing.
        if (bannerCaching.bannerCachingEnabled) {
            initializeAdUnits(bannerCaching.adUnitsToInit, bannerCaching.timeToInitialize)
        } else {
            initializeAdUnits(
                    mutableListOf(
                            MultiMediationEligibility.getInstance().getDefaultAdUnitName(
                                    2
                            )
                    ), 5
            )
        }
    }

    fun onAdDisplayed(adUnitName: String) {
        Logger.d("mediation log: adsSdk: multiMediation: bannerController: onAdDisplayed received for $adUnitName")
    }

    /**
     * Retries with exponential backoff of 2^min(6, retryAttempt) seconds, so attempt 0 waits 1 s,
     * attempt 3 waits 8 s, and attempt 6 or later waits 64 s. retryAttempt is not changed here.
     */
    fun onAdLoadFailed(adUnitName: String) {
        val adUnit = decisionMaker.getAdUnitForAdUnitName(adUnitName) ?: return
        val retryAttempt = adUnit.retryAttempt
        val delayMillis = 2.0.pow(min(6, retryAttempt)).toLong()
        CoroutineManager.launchDefault {
            delay(delayMillis * 1000)
            decisionMaker.bannerAdModel.calculateCeilFloorAndLoad(adUnitName, "retry_request")
        }
    }

    /**
     * Reacts only while a banner is wanted. With caching on, the newly loaded unit is passed so
     * checkAndShowBanner can re-show it or swap in the top unit. Otherwise any available unit is
     * tried.
     */
    fun onAdLoaded(adUnitName: String) {
        if (shouldShow) {
            if (bannerCaching.bannerCachingEnabled) {
                checkAndShowBanner(
                        decisionMaker.getAdUnitForAdUnitName(adUnitName)
                )
            } else {
                showAnyAdAvailable(false)
            }
        }
    }

    /**
     * Passing true records the game's request time and marks a banner as wanted. Returns true at
     * once if a banner is already in view.
     */
    @Synchronized
    fun showAnyAdAvailable(shouldSetShowStatus: Boolean): Boolean {
        if (shouldSetShowStatus) {
            MultiMediationDecisionMaker.getInstance().bannerAdModel.setGameViewRequestTime()
            shouldShow = true
        }
        if (!shouldShow) {
            return false
        }

        if (adUnitNameInView.isNotEmpty()) {
            //adunit already on screen, return true
            return true
        }

        // With caching on, checkAndShowBanner chooses the unit and also arms the reload and
        // refresh timers.
        if (bannerCaching.bannerCachingEnabled) {
            return checkAndShowBanner(null)
        }

        if (adUnitNameInView.isEmpty()) {
            val unitsToCheck = getSortedAdUnitNames()
            if (unitsToCheck.isEmpty())
                return false
            Logger.d("mediation log: adsSdk: multiMediation: bannerController: sending showCall: $unitsToCheck")
            // Tries each model key in order and stops at the first successful show, which it
            // records and tracks.
            for (unitName in unitsToCheck) {
                val isAdShown = MultiMediationDecisionMaker.getInstance().checkAndShowAd(
                        unitName,
                        2
                )
                if (isAdShown) {
                    adUnitNameInView = unitName
                    AdmonMediation.getInstance().featureController.unifiedTracking.bannerShow(
                            decisionMaker.getAdUnitForAdUnitName(adUnitNameInView)
                    )
                    return true
                }
            }
        } else {
            return true
        }
        return false
    }

    protected fun showOrHideFlutterBanner(showBanner: String): Boolean {
        return true
    }

    /**
     * Forwards the visibility change to the decision maker.
     */
    fun showOrHideFlutterBanner(show: Boolean) {
        MultiMediationDecisionMaker.getInstance().showOrHideFlutterBanner(show)
    }

    fun setShouldShowFlutterBanner(show: Boolean) {}

    fun getIsBannerCachingEnabled(): Boolean {
        return bannerCaching.bannerCachingEnabled
    }
}
