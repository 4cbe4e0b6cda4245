/*
 * Holds the single ad-mediation entry point. initialize stores the config, brings up the platform
 * and historic client on a background coroutine, and blocks the caller until that finishes or two
 * seconds pass. initFeatures separately starts the feature controller, audio caching and post-bid
 * ads with the chosen decision maker. Pause and resume calls fan out to the feature controller and
 * post-bid ads. They also stop or restart a periodic memory-tracking job whose interval comes from
 * an experiment variant.
 */
package `in`.mellavo.admon

import `in`.mellavo.admon.adSources.postbid.PostBidAds
import `in`.mellavo.admon.audio.audioAdsCaching.AudioAdsCaching
import `in`.mellavo.admon.features.DataBaseHelper
import `in`.mellavo.admon.features.FeatureController
import `in`.mellavo.admon.multiMediation.AbInfra.AbJsonDownloader
import `in`.mellavo.admon.util.CoroutineManager
import `in`.mellavo.admon.util.Logger
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

class AdmonMediation private constructor() {
    companion object {
        /**
         * The lazy delegate builds the one instance on first access, and the private constructor
         * keeps other code from making more.
         */
        val instance: AdmonMediation by lazy { AdmonMediation() }
    }

    /**
     * Set by initialize before its coroutine starts; reading it earlier, for example through the
     * memory-tracking helpers, throws because it is lateinit.
     */
    lateinit var admonConfig: AdmonConfig

    private var isMultiMediationEnabled = false

    private var decisionMaker: DecisionMakerInterFace? = null

    private val platform = getPlatform()
    private var isInitialized = false
    private var initialFeaturesInitStarted = false
    private var initInProgress = false
    private var _featureController: FeatureController? = null
    private var _postBidAds: PostBidAds? = null

    /**
     * Seconds between memory samples; -1 means tracking is off, which checkAndRunMemoryTracking
     * checks before launching anything.
     */
    private var memoryTrackingInterval = -1;
    private var memoryTrackingJob: Job? = null
    /**
     * Maps the experiment variant to an interval: 0 leaves it at -1, 1 gives 30 seconds and any
     * other value gives 60. While a tracking job is still active the interval is left untouched.
     */
    private fun calculateMemoryTrackingInterval() {
        val variant = admonConfig.getExperimentVariant("admon_regular_memory_tracking")
        if(variant == 0) return
        if(memoryTrackingJob != null) {
            if(memoryTrackingJob!!.isActive ) {
                return
            }
        }
        if(variant == 1) {
            memoryTrackingInterval = 30
        } else {
            memoryTrackingInterval = 60
        }
    }

    private fun checkAndRunMemoryTracking() {
        if(memoryTrackingInterval == -1) return
        if(memoryTrackingJob != null) {
            memoryTrackingJob?.cancel()
        }
        // The job first waits one interval, then loops sending the available memory as a counter;
        // with a 30-second interval samples come at 30 s, 60 s, 90 s and so on until the job is
        // cancelled.
        memoryTrackingJob = CoroutineManager.launchDefault {
                try {
                    delay(memoryTrackingInterval * 1000L)
                    while(true) {
                        // An error in one sample is only logged, so the loop still moves on to the
                        // next delay.
                        try {
                            val availableMemory = admonConfig.getAvailableMemory()
                            admonConfig.trackCounter(
                                "ad_tracking_debug",
                                "admon_regular_memory_tracking",
                                availableMemory.toString(),
                                "",
                                "",
                                "",
                                ""
                            )
                        } catch (e: Exception) {
                            Logger.d("mediation log: adsSdk: Error tracking memory: ${e.message}")
                        }
                        delay(memoryTrackingInterval * 1000L)
                    }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    admonConfig.logException(e)
                }
            }
    }

    /**
     * Created on first access and reused afterwards; featureController below follows the same
     * pattern.
     */
    private val postBidAds: PostBidAds
        get() {
            if (_postBidAds == null) {
                _postBidAds = PostBidAds()
            }
            return _postBidAds!!
        }

    val featureController: FeatureController
        get(){
            if (_featureController == null) {
                _featureController = FeatureController()
            }
            return _featureController!!
        }

    val currentPlatform: String get() = platform.getPlatformName()
    val decisionMakerInstance: DecisionMakerInterFace? get() = decisionMaker
    /**
     * Reports false until initialize has succeeded, then asks the historic client.
     */
    val payerStatus: Boolean
        get() {
            if (!isInitialized) return false
            return featureController.getHistoricClient().getUserPayerStatus()
        }
    val posBidAds: PostBidAds get() = postBidAds

    fun getIsMultiMediationEnabled(): Boolean = isMultiMediationEnabled

    /**
     * Does nothing until the feature controller reports itself initialized.
     */
    fun initBridgeDependentFeatures() {
        if (!featureController.getIsInitialized()) return
        featureController.initBridgeDependentFeatures()
    }

    @Suppress("unused")
    fun initFeatures(decisionMakerUsed: DecisionMakerInterFace, isMultiMediationEnabled: Boolean) {
        // Only the first call has any effect; later calls return at once, even if the first run
        // threw.
        if (initialFeaturesInitStarted) return
        initialFeaturesInitStarted = true
        this.isMultiMediationEnabled = isMultiMediationEnabled
        this.decisionMaker = decisionMakerUsed

        // Setup runs in the background, so this method returns before the features are ready. The
        // order matters because post-bid ads take the historic client from the feature controller.
        CoroutineManager.launchDefault {
            try {

                Logger.d("mediation log: adsSdk: Starting Initialization.")

                platform.initialize()
                featureController.initialize(decisionMakerUsed)
                AudioAdsCaching.initialize()
                postBidAds.initialize(decisionMakerUsed, featureController.getHistoricClient())

                Logger.d("mediation log: adsSdk: Initialization complete.")
            } catch (e: Exception) {
                initInProgress = false
                Logger.d("mediation log: adsSdk: Initialization failed: ${e.message}")
            }


        }
        Logger.d("mediation log: adsSdk: Initialization complete.")
    }

    fun initVariantDependentFeatures() {
        if (!isInitialized) return
        featureController.initVariantDependentFeatures()
    }

    /**
     * Returns true when setup finishes within the time limit. A call after an earlier success
     * returns true at once and calls onSuccess on the caller's thread.
     */
    fun initialize(config: AdmonConfig, callback: InitializationCallback? = null): Boolean {
        if (isInitialized) {
            Logger.d("mediation log: adsSdk: already Initialized, returning.")
            if (callback != null) {
                callback.onSuccess()
            }
            return true
        }
        admonConfig = config


        val future = CompletableDeferred<Boolean>()
        val coroutineJob = CoroutineManager.launchDefault {
            try {
                initInProgress = true
                Logger.d("mediation log: adsSdk: Starting Initialization.")

                platform.initialize()
                featureController.initHistoricClient()

                // The flag is set before the deferred and the callback complete, so callers see
                // the SDK as initialized as soon as onSuccess runs.
                isInitialized = true
                initInProgress = false
                Logger.d("mediation log: adsSdk: Initialization complete.")

                future.complete(true)

                if (callback != null) {
                    callback.onSuccess()
                }
                // The JSON download and memory tracking run after the caller has been released, so
                // their time does not count against the two-second limit.
                if(admonConfig.isAndroid()) {
                    AbJsonDownloader.downloadAndSaveAdUnitJson()
                }
                calculateMemoryTrackingInterval()
                checkAndRunMemoryTracking()
            } catch (e: Exception) {
                initInProgress = false
                Logger.d("mediation log: adsSdk: Initialization failed: ${e.message}")
                val notYetReported = future.complete(false)

                if (callback != null && notYetReported) {
                    callback.onError(e)
                }
            }
        }



        // runBlocking holds the calling thread for up to 2000 ms. If the deferred is not completed
        // by then, the timeout is logged, the setup job is cancelled and false is returned.
        return try {
            runBlocking {
                withTimeout(2000) {
                    future.await()
                }
            }
        } catch (e: Exception) {
            instance.admonConfig.logException(e)
            coroutineJob.cancel()
            false
        }
    }

    @Suppress("unused")
    interface InitializationCallback {
        fun onSuccess()
        fun onError(exception: Exception)
    }

    /**
     * Stops memory tracking and clears the job, so a later resume starts a fresh one.
     */
    fun onAppPause() {
        if (!isInitialized) return
        featureController.onAppPause()
        postBidAds.onAppPause()
        memoryTrackingJob?.cancel()
        memoryTrackingJob = null
    }

    fun onAppResume() {
        if (!isInitialized) return
        featureController.onAppResume()
        postBidAds.onAppResume()
        // Restarts tracking only if an interval was chosen during initialize.
        checkAndRunMemoryTracking()
    }

    fun setUserPhaseForLimitedAdTypes(currentPhase: Long) {
        // The Long is narrowed to Int before storing, so 3L is saved as the text 3, while values
        // outside the Int range keep only their low 32 bits.
        DataBaseHelper.saveToSettings("limited_ad_type_user_phase", currentPhase.toInt().toString())
    }
}
