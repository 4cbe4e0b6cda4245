/*
 * Keeps a registry of skippable audio ad units and starts their first load request once their
 * mediation source is ready. initAdUnit checks the name, builds an AdUnitAudio and stores it in
 * two lookup maps. It then either requests the ad right away or starts the source's initialization
 * and blocks while a timed wait job runs. onSdkInitialized can end that wait early, and it also
 * replays queued names through checkAndLoadPendingAdUnits. The id and name getters read the two
 * maps that updateNameToAdUnitMap keeps in step.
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

class AudioAdSkippableModel {
    @Volatile
    private var initWaitJob: Job? = null 
    @Volatile
    private var waitingForMediationInit: Int = -1
    /**
     * Held for the whole of initAdUnit, including the wait job's join, so concurrent callers are
     * handled one at a time.
     */
    val initializationLock = Mutex()
    /**
     * Reverse index from ad unit id to name, written only together with _nameToAdUnitMap.
     */
    private val _adUnitIdToNameMap = HashMap<String, String>()
    private val _nameToAdUnitMap = HashMap<String, AdUnitAudio>()
    /**
     * Names whose wait ended while their source still reported uninitialized; they stay here until
     * a matching onSdkInitialized sends a retry request.
     */
    private val pendingLoadAdUnits = mutableListOf<String>()
    /**
     * Sources already passed to checkAndLoadPendingAdUnits; a repeat callback for the same source
     * returns before touching the pending list.
     */
    private val mediationInitReceived = mutableListOf<Int>()


    fun initialize(){
        Logger.d("mediation log: adsSdk: audioads: Audio Ad Skippable Model is initialized")
    }

    /**
     * Runs under runBlocking, so the calling thread is held until the lock is taken and any
     * initialization wait finishes. With timeToInitialize = 3 and an uninitialized source, the
     * caller can block for up to about 3 seconds.
     */
    fun initAdUnit(adUnitName: String, timeToInitialize: Int): Boolean {
        Logger.d("mediation log: adsSdk: audioads: AudioAdSkippableModel: initializing skippable AdUnit = $adUnitName")
        val initialized = runBlocking {
            initializationLock.withLock {
            Logger.d("mediation log: adsSdk: audioads: AudioAdSkippableModel: initializing skippable AdUnit 1 = $adUnitName")
                // A name that is already registered is not rebuilt or requested again.
                if (_nameToAdUnitMap.containsKey(adUnitName)) {
                    Logger.d("mediation log: adsSdk: audioads:  AudioAdSkippableModel: nameToAdUnitMap contains adUnitName")
                    return@withLock false
                }
                if(!adUnitName.contains("SK")){
                    Logger.d("mediation log: adsSdk: audioads: AudioAdSkippableModel: adunitName does not contains SK")
                    return@withLock false
                }
                val adUnitID = AudioInfra.getAdUnitIdForAdUnitName(adUnitName)
                if (adUnitID.isEmpty()) {
                    Logger.d("mediation log: adsSdk: audioads: AudioAdSkippableModel: adUnitID is empty")
                    return@withLock false
                }
                Logger.d("mediation log: adsSdk: audioads: AudioAdSkippableModel: adUnitId = $adUnitID")
                val mediationSource: Int = MediationUtil.getMediationSourceForAdUnitName(adUnitName)
                Logger.d("mediation log: adsSdk: audioads: AudioAdSkippableModel:  mediationSource = $mediationSource")
                // Source values -1 and 5 are rejected before any unit is built or stored.
                if (mediationSource == -1 || mediationSource == 5) {
                    return@withLock false
                }
                val adUnit = AdUnitAudio(
                    capping = 5,
                    adUnitName = adUnitName,
                    adType = 8,
                    adUnitId = adUnitID,
                    priorityOrderInAdType = "audioAds",
                    lastLoadedTime = "",
                    category = 8,
                    mediationSource = mediationSource,
                )
                // Registered before any request is sent, so lookups by name or id succeed during
                // the load.
                updateNameToAdUnitMap(adUnitName, adUnit)
                if (AdmonMediation.instance.decisionMakerInstance!!.getInitStatusOfSource(mediationSource)) {
                    AdmonMediation.instance.decisionMakerInstance!!.sendRequestForAdUnit(adUnitName, "initial_request")
                } else {
                    AdmonMediation.instance.decisionMakerInstance!!.initMediation(mediationSource)
                    // Waiting till SDK gets initialized
                    waitingForMediationInit = mediationSource
                    // Any earlier wait is cancelled. Its finally block still runs and decides that
                    // unit's fate, and only the newest job stays tracked.
                    initWaitJob?.cancel() 
                    initWaitJob = CoroutineScope(Dispatchers.Default).launch {
                        try {
                            // Seconds are converted to milliseconds, so 3 becomes 3000 ms.
                            delay(timeToInitialize * 1000L) 
                            Logger.d("mediation log: adsSdk: audioads: AudioAdSkippableModel: wait timeout reached")
                        } catch (e: CancellationException) {
                            Logger.d("mediation log: adsSdk: audioads: AudioAdSkippableModel: wait cancelled - SDK initialized early")
                        } finally {
                            // Runs both after the timeout and after cancellation by
                            // onSdkInitialized. It checks the real init status again: it sends the
                            // initial request if the source is ready or its callback has already
                            // arrived, otherwise it queues the name for a later retry.
                            try {
                                val queued = synchronized(pendingLoadAdUnits) {
                                    if (!AdmonMediation.instance.decisionMakerInstance!!.getInitStatusOfSource(mediationSource) && !mediationInitReceived.contains(mediationSource)) {
                                        pendingLoadAdUnits.add(adUnitName)
                                    } else {
                                        false
                                    }
                                }
                                if (!queued) {
                                    AdmonMediation.instance.decisionMakerInstance!!.sendRequestForAdUnit(adUnitName, "initial_request")
                                }
                            } catch (e: Exception) {
                                AdmonMediation.instance.admonConfig.logException(e)
                            }
                        }
                    }
                    // Wait for the job to complete
                    initWaitJob?.join()
                }
                true
            }
        }
        return initialized
    }

     fun onSdkInitialized(mediationSource: Int) {
        Logger.d("mediation log: adsSdk: audioads: AudioAdSkippableModel: onsdkInitialized mediationSource = $mediationSource")
        // Cancel the waiting job if it's for this mediation
        runBlocking {
            // The wait is cut short only for the source it was waiting on; a callback for another
            // source leaves it running.
            if (mediationSource == waitingForMediationInit) {
                initWaitJob?.cancel()
                initWaitJob = null
                waitingForMediationInit = -1
            }
            // Called whether or not the source matched, so queued units of any source get a chance
            // to load.
            checkAndLoadPendingAdUnits(mediationSource)
        }
    }

    private fun checkAndLoadPendingAdUnits(mediationSource: Int) {
        try{
            Logger.d("mediation log: adsSdk: audioads:  AudioAdSkippableModel: checkAndLoadPendingAdUnits")
        // Only the first callback for a source drains the pending list; later ones return here.
        synchronized(pendingLoadAdUnits) {
        if(mediationInitReceived.contains(mediationSource))
        {
            Logger.d("mediation log: adsSdk: audioads:  AudioAdSkippableModel: checkAndLoadPendingAdUnits mediationInitReceived.contains(mediationSource)")

            return
        }
        mediationInitReceived.add(mediationSource)
        if(pendingLoadAdUnits.isEmpty())
        {
            Logger.d("mediation log: adsSdk: audioads:  AudioAdSkippableModel: checkAndLoadPendingAdUnits pendingLoadAdUnits.isEmpty()")
            return
        } 
        Logger.d("mediation log: adsSdk: audioads:  AudioAdSkippableModel: checkAndLoadPendingAdUnits pendingLoadAdUnits = $pendingLoadAdUnits")
        }
        CoroutineScope(Dispatchers.Default).launch {
            try {
                // Iterating a copy lets matched names be removed from pendingLoadAdUnits without
                // disturbing the loop.
                val iterator = synchronized(pendingLoadAdUnits) { pendingLoadAdUnits.toMutableList() }.iterator()
                while (iterator.hasNext()) {
                    val adUnitName = iterator.next()
                    Logger.d("mediation log: adsSdk: audioads:  AudioAdSkippableModel: checkAndLoadPendingAdUnits adUnitName = $adUnitName")
                    // Names the decision maker cannot resolve are skipped and stay pending.
                    val adUnit = AdmonMediation.instance.decisionMakerInstance!!.getAdUnitForAdUnitName(adUnitName) ?: continue
                    Logger.d("mediation log: adsSdk: audioads:  AudioAdSkippableModel: checkAndLoadPendingAdUnits adUnit = $adUnit")
                    Logger.d("mediation log: adsSdk: audioads:  AudioAdSkippableModel: checkAndLoadPendingAdUnits adUnit.getMediationSource() = ${adUnit.mediationSource}")
                    // Units of other sources are left in the list for their own source's callback.
                    if (adUnit.mediationSource == mediationSource) {
                        AdmonMediation.instance.decisionMakerInstance!!.sendRequestForAdUnit(adUnitName, "retry_request")
                        synchronized(pendingLoadAdUnits) { pendingLoadAdUnits.remove(adUnitName) } // Remove only the loaded item
                    }
                }
            } catch (e: Exception) {
                AdmonMediation.instance.admonConfig.logException(e)
            }
        }
        }catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
        }
    }

    fun updateNameToAdUnitMap(adUnitName: String, adUnit: AdUnitAudio) {
        Logger.d("mediation log: adsSdk: audioads:  AudioAdSkippableModel: adunit unit map updated adUnitName = $adUnitName")
        _nameToAdUnitMap[adUnitName] = adUnit
        _adUnitIdToNameMap[adUnit.adUnitId] = adUnitName
        Logger.d("mediation log: adsSdk: audioads:  AudioAdSkippableModel: adunit unit map updated _nameToAdUnitMap = $_nameToAdUnitMap")
    }

    /**
     * Returns a new map, so callers cannot add or remove entries in the internal one; the
     * AdUnitAudio values are the same objects.
     */
    fun getNameToAdUnitMap(): HashMap<String, AdUnitAudio> {
        val newMap = HashMap<String, AdUnitAudio>()
        for (key in _nameToAdUnitMap.keys) {
            _nameToAdUnitMap[key]?.let { newMap.put(key, it) }
        }
        return newMap
    }

    /**
     * A null name gives null without touching the map.
     */
    fun getAdUnitForName(name: String?): AdUnitAudio? {
        return name?.let { _nameToAdUnitMap[it] }
    }

    fun getNameForAdUnitId(adUnitId: String?): String? {
        return adUnitId?.let { _adUnitIdToNameMap[it] }
    }

    /**
     * Resolves in two steps, from id to name and then from name to unit. It returns null if the id
     * is null or unknown, and any exception is logged and also yields null.
     */
    fun getAdUnitForAdUnitId(adUnitId: String?): AdUnitAudio? {
        try{
        val name = getNameForAdUnitId(adUnitId)
        if (name != null) {
            return getAdUnitForName(name)
        }
        }catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
        }
        return null
    }
}
