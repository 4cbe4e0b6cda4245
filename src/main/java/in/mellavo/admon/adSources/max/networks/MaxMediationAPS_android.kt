/*
 * Sets up the Amazon APS SDK as the Android side of initAPSPlatform. It posts registration with
 * the given app id to the UI thread, together with the MRAID support settings and, on staging
 * builds, test mode and SDK logging. Errors are logged and reported rather than thrown.
 */
package `in`.mellavo.admon.adSources.max.networks

import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.MRAIDPolicy
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AndroidData
import `in`.mellavo.admon.util.Logger

/**
 * Platform-specific APS initialization for Android
 */
actual fun initAPSPlatform(apsAppId: String) {
    val context = AndroidData.context
    if (context == null) {
        Logger.d("mediation log: adsSdk: multiMediation: maxAPS: Android context is null, cannot initialize APS")
        return
    }
    
    // Posted, so initAPSPlatform returns before registration runs, and code reading APS state
    // right after the call cannot assume registration has finished.
    context.runOnUiThread {
        try {
            // Initialize Amazon Ad Registration
            AdRegistration.getInstance(apsAppId, context)
            
            // Configure supported MRAID versions
            AdRegistration.setMRAIDSupportedVersions(arrayOf("1.0", "2.0", "3.0"))
            // Declares MRAID 1.0 to 3.0 as supported and sets the CUSTOM policy, after
            // registration with the app id.
            AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM)
            
            // Enable testing and logging for staging builds
            if (AdmonMediation.getInstance().getAdmonConfig().getIsStagingBuild()) {
                AdRegistration.enableTesting(true)
                AdRegistration.enableLogging(true)
                Logger.d("mediation log: adsSdk: multiMediation: maxAPS: APS test mode and logging ENABLED")
            }
            
            Logger.d("mediation log: adsSdk: multiMediation: maxAPS: AdRegistration.getInstance completed with appId: $apsAppId")
            
        } catch (e: Exception) {
            // The message is logged and the exception reported, and nothing is rethrown to the UI
            // thread.
            Logger.d("mediation log: adsSdk: multiMediation: maxAPS: AdRegistration.getInstance failed: ${e.message}")
            AdmonMediation.getInstance().getAdmonConfig().logException(e)
        }
    }
}
