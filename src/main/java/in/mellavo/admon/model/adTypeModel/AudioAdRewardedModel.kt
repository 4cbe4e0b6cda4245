/*
 * Keeps a registry of audio rewarded ad units, each built from its name, and starts their first
 * load request once the mediation source each one belongs to has finished initializing. initAdUnit
 * creates and registers a unit, asks for its source to be initialized when needed, and blocks for
 * at most the given number of seconds waiting for that. onSdkInitialized cuts that wait short and
 * hands off to checkAndLoadPendingAdUnits, which sends requests for units queued after a timed-out
 * wait. Two maps, name to unit and id to name, are always written together through
 * updateNameToAdUnitMap.
 */
package `in`.mellavo.admon.model.adTypeModel

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.audio.audioAdsCaching.AudioInfra
import `in`.mellavo.admon.model.adUnitModel.AdUnitAudio
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.Collections

class AudioAdRewardedModel {

    /**
     * Reverse index from ad unit id back to name, filled only by updateNameToAdUnitMap so it stays
     * in step with the name map.
     */
    private val _adUnitIdToNameMap = HashMap<String, String>()

    private val _nameToAdUnitMap = HashMap<String, AdUnitAudio>()

    // Pending ad units waiting for SDK init
    internal val pendingLoadAdUnits: MutableList<String> = Collections.synchronizedList(mutableListOf<String>())

    /**
     * Source whose init initAdUnit is currently waiting on; -1 means no wait is in progress.
     */
    @Volatile
    internal var waitingForMediationInit: Int = -1
    /**
     * The timed wait launched by initAdUnit; cancelling it ends the wait early and runs its
     * finally block.
     */
    @Volatile
    internal var initWaitJob: Job? = null
    /**
     * Held for the whole of initAdUnit, so concurrent calls for the same name cannot both pass the
     * already-registered check and insert twice.
     */
    val initializationLock = Mutex()


    /**
     * Sources whose init callback has already been handled; a repeat callback for the same source
     * is ignored.
     */
    private val mediationInitReceived = mutableListOf<Int>()

    // When SDK init callback fires, check if it fires for our pending adunits
    internal fun checkAndLoadPendingAdUnits(mediationSource: Int) {
        try {
            if (mediationInitReceived.contains(mediationSource)) {
                return
            }
            mediationInitReceived.add(mediationSource)
            if (pendingLoadAdUnits.isEmpty()) {
                return
            }
            CoroutineScope(Dispatchers.Default).launch {
                try {
                    // Iterates over a copy so that removing entries from pendingLoadAdUnits inside
                    // the loop does not disturb the iteration.
                    for (adUnitName in pendingLoadAdUnits.toMutableList()) {
                        val adUnit = AdmonMediation.instance.decisionMakerInstance!!.getAdUnitForAdUnitName(adUnitName)
                        // Only units of the source that just initialized are sent; units of other
                        // sources stay queued.
                        if (adUnit != null && adUnit.mediationSource == mediationSource) {
                            pendingLoadAdUnits.remove(adUnitName)
                            AdmonMediation.instance.decisionMakerInstance!!.sendRequestForAdUnit(
                                adUnitName, "initial_request"
                            )
                        }
                    }
                } catch (e: Exception) {
                    AdmonMediation.instance.admonConfig.logException(e)
                }
            }
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
        }
    }

    /**
     * Runs synchronously on the calling thread; when the source matches the one being waited on,
     * the wait job is cancelled so initAdUnit's join returns at once and the job's finally block
     * sends the request.
     */
    fun onSdkInitialized(mediationSource: Int) {
        runBlocking {
            if (mediationSource == waitingForMediationInit) {
                initWaitJob?.cancel()
                initWaitJob = null
                waitingForMediationInit = -1
            }
            checkAndLoadPendingAdUnits(mediationSource)
        }
    }
    fun getAdUnitForAdUnitId(adUnitId: String?): AdUnitAudio? {
        try {
            val name = getNameForAdUnitId(adUnitId)
            if (name != null) {
                return getAdUnitForName(name)
            }
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
        }
        return null
    }
    /**
     * Returns null both for an unknown name and for a null name.
     */
    fun getAdUnitForName(name: String?): AdUnitAudio? {
        if (!_nameToAdUnitMap.containsKey(name)) {
            return null
        }

        return _nameToAdUnitMap[name]
    }

    fun getNameForAdUnitId(adUnitId: String?): String? {
        if (!_adUnitIdToNameMap.containsKey(adUnitId)) {
            return null
        }

        return _adUnitIdToNameMap[adUnitId]
    }

    /**
     * Returns a fresh copy, so callers can change the result without touching the internal map.
     */
    fun getNameToAdUnitMap(): HashMap<String, AdUnitAudio> {
        val nameToAdUnitMap = HashMap<String, AdUnitAudio>()
        for (name in _nameToAdUnitMap.keys) {
            val adUnit = _nameToAdUnitMap[name]
            if (adUnit != null) {
                nameToAdUnitMap[name] = adUnit
            }
        }
        return nameToAdUnitMap
    }

    /**
     * Blocks the caller under the lock until the unit is registered and, if its source was not yet
     * initialized, until the wait ends, either by timeout or by onSdkInitialized. It returns true
     * on every path, including the early returns that register nothing.
     */
    fun initAdUnit(adUnitName: String, timeToInitialize: Int): Boolean {
        runBlocking {
            initializationLock.withLock {
                Logger.d("mediation log: adsSdk: audioads: AudioAdRewardedModel: initAdUnit adUnitName = $adUnitName")
                if (_nameToAdUnitMap.containsKey(adUnitName)) {
                    Logger.d("mediation log: adsSdk: audioads: AudioAdRewardedModel: initAdUnit already initialized returning")
                    return@withLock
                }

                if (!adUnitName.contains("RA")) {
                    Logger.d("mediation log: adsSdk: audioads: AudioAdRewardedModel: initAdUnit doesn't contains RA returning")
                    return@withLock
                }

                val adUnitId = AudioInfra.getAdUnitIdForAdUnitName(adUnitName)
                Logger.d("mediation log: adsSdk: audioads: AudioAdRewardedModel: initAdUnit adUnitId = $adUnitId")
                if (adUnitId.isEmpty()) {
                    Logger.d("mediation log: adsSdk: audioads: AudioAdRewardedModel: initAdUnit adUnitId is Empty so returning")
                    return@withLock
                }
                val mediationSource = MediationUtil.getMediationSourceForAdUnitName(adUnitName)

                // Both -1 and 5 from MediationUtil end the call without registering a unit.
                if (mediationSource == -1 || mediationSource == 5) {
                    Logger.d("mediation log: adsSdk: audioads: AudioAdRewardedModel: initAdUnit mediationSource is -1 so returning")
                    return@withLock
                }

                val adUnit = AdUnitAudio(
                    weight = 4,
                    adUnitName = adUnitName,
                    refreshTime = 7,
                    adUnitId = adUnitId,
                    adRequestType = "audioAds",
                    backfillAdUnitName = "",
                    backfillRefreshTime = 7,
                    mediationSource = mediationSource
                )
                Logger.d("mediation log: adsSdk: audioads: AudioAdRewardedModel: initAdUnit adUnitMap updated adUnitName = $adUnitName adUnit = $adUnit")
                // The unit is registered before any load request, so lookups by name or id already
                // succeed when the request runs.
                updateNameToAdUnitMap(adUnitName, adUnit)
                if (AdmonMediation.instance.decisionMakerInstance!!.getInitStatusOfSource(mediationSource)) {
                    Logger.d("mediation log: adsSdk: audioads: AudioAdRewardedModel: initAdUnit mediation Already Init so sending request for adunit")
                    AdmonMediation.instance.decisionMakerInstance!!.sendRequestForAdUnit(adUnitName, "initial_request")
                } else {
                    Logger.d("mediation log: adsSdk: audioads: AudioAdRewardedModel: initAdUnit mediation not init already")
                    AdmonMediation.instance.decisionMakerInstance!!.initMediation(mediationSource)
                    waitingForMediationInit = mediationSource
                    // Any earlier wait is cancelled before starting a new one, which sends that
                    // earlier unit's request or queues it.
                    initWaitJob?.cancel()
                    initWaitJob = CoroutineScope(Dispatchers.Default).launch {
                        try {
                            // Seconds are converted to milliseconds: for example, timeToInitialize
                            // = 3 waits 3000 ms.
                            delay(timeToInitialize.toLong() * 1000)
                            Logger.d("mediation log: adsSdk: audioads: rewardedModel: wait timeout reached")
                        } catch (e: CancellationException) {
                            Logger.d("mediation log: adsSdk: audioads: rewardedModel: wait cancelled - SDK initialized early")
                        } finally {
                            try {
                                // Runs on both timeout and cancellation: if the source is still
                                // not initialized, the unit is queued for
                                // checkAndLoadPendingAdUnits, otherwise it is requested directly.
                                if (!AdmonMediation.instance.decisionMakerInstance!!.getInitStatusOfSource(mediationSource)) {
                                    pendingLoadAdUnits.add(adUnitName)
                                } else {
                                    AdmonMediation.instance.decisionMakerInstance!!.sendRequestForAdUnit(
                                        adUnitName, "initial_request"
                                    )
                                }
                            } catch (e: Exception) {
                                AdmonMediation.instance.admonConfig.logException(e)
                            }
                        }
                    }
                    // Waiting here while holding initializationLock means other initAdUnit calls
                    // wait until this wait has ended.
                    initWaitJob?.join()
                }
            }
        }
        return true
    }

    fun initialize() {
        Logger.d("mediation log: adsSdk: audioads: Audio Ad Rewarded Model is initialized")
    }


    // Function to be called when new adUnit is created
    fun updateNameToAdUnitMap(name: String, adUnit: AdUnitAudio) {
        _nameToAdUnitMap[name] = adUnit
        _adUnitIdToNameMap[adUnit.adUnitId] = name
    }


}
