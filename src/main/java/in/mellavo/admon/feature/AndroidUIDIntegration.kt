/*
 * Obtains an advertising token from an email-based identity service through UidSdk and hands it to
 * several ad SDKs. initialize picks staging or production settings from testMode, starts UidSdk
 * and forwards its initialized callback to the feature controller. updateAdvertisingToken either
 * reuses a token the SDK already holds, or normalizes and hashes the configured email and asks
 * UidSdk to generate an identity from it. Each outcome is reported to the feature controller,
 * ending with onProcessComplete. The setToken methods read uidToken, so they only carry a value
 * once a token has been set.
 */
package `in`.mellavo.admon.feature

import com.applovin.sdk.AppLovinSdk
import com.fyber.inneractive.sdk.external.InneractiveAdManager
import com.inmobi.sdk.InMobiSdk
import com.mobilefuse.sdk.MobileFuseTargetingData
import com.pubmatic.sdk.common.OpenWrapSDK
import com.pubmatic.sdk.common.models.POBExternalUserId
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AdmonMediationSettings
import `in`.mellavo.admon.constants.FeatureConstants
import `in`.mellavo.admon.util.Logger
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.util.Base64
import O4.UidSdk
import P4.IdentityRequests
import org.json.JSONObject
import org.prebid.mobile.UID2Helper

object AndroidUIDIntegration {
    /**
     * Holds the raw address from config until processUserEmail replaces it with the Base64 SHA-256
     * hash; after that it no longer holds the plain address.
     */
    private var userEmail: String = ""
    private var uidToken: String? = null
    /**
     * Read for the keys "url", "subscriptionId" and "publicKey"; the latter two are dereferenced
     * with !! in checkIdentityStatus and throw if absent.
     */
    private var uidConfig: Map<String, String>? = null


    fun initialize() {
        userEmail = AdmonMediation.instance.admonConfig.userEmail()
        uidConfig = when (AdmonMediation.instance.admonConfig.testMode()) {
            true -> FeatureConstants.AD_UID_STAGING_CONFIG
            false -> FeatureConstants.AD_UID_PROD_CONFIG
        }
        // A missing url becomes an empty string rather than null.
        val url = when (uidConfig?.get("url")) {
            null -> ""
            else -> uidConfig?.get("url")!!
        }
        // Requires a non-null activity; !! throws otherwise.
        UidSdk.init(AdmonMediationSettings.instance.activity!!, url)
        UidSdk.instance.onInitialized = {
            AdmonMediation.instance.featureController.uidIntegration.onInitialized()
        }
    }

    fun updateAdvertisingToken() {
        val advertisingToken = UidSdk.instance.advertisingToken
        // A token the SDK already holds is reused without touching the email.
        if (!advertisingToken.isNullOrEmpty()) {
            setAdvertisingToken(advertisingToken)
            AdmonMediation.instance.featureController.uidIntegration.onProcessComplete()
        } else {
            // processUserEmail rewrites userEmail in place, so the check below sees the hashed
            // form; it is empty after processing when hashing failed and cleared it.
            userEmail = AdmonMediation.instance.admonConfig.userEmail()
            processUserEmail()
            if (userEmail.isNotEmpty()) {
                checkIdentityStatus()
            } else {
                AdmonMediation.instance.featureController.uidIntegration.onProcessComplete()
            }
        }
    }

    private fun checkIdentityStatus() {
        try {
        // The status is compared by its string name; an opted-out user is completed without a
        // generation request.
        val identityStatus = UidSdk.instance.currentIdentityStatus.toString()
            if (identityStatus == "OPT_OUT") {
                AdmonMediation.instance.featureController.uidIntegration.onProcessComplete()
            } else {
                // The value sent as the email is the hashed string produced by processUserEmail.
                UidSdk.instance.generateIdentity(
                    IdentityRequests.ByEmail(email = userEmail),
                    subscriptionId = uidConfig!!["subscriptionId"]!!,
                    publicKey = uidConfig!!["publicKey"]!!,
                ) { result ->
                    if (result is UidSdk.Result.Success) {
                       // Reports the status read before generation, not after it.
                       AdmonMediation.instance.featureController.uidIntegration.onGenerateIdentitySuccess(identityStatus)
                        val token = UidSdk.instance.advertisingToken
                        if (token != null) {
                            setAdvertisingToken(token)
                        }else{
                            AdmonMediation.instance.featureController.uidIntegration.onAdvertisingTokenFailure()
                        }
                    } else if (result is UidSdk.Result.Failure) {
                        AdmonMediation.instance.featureController.uidIntegration.onGenerateIdentityFailure(result.ex.toString())
                    }
                    // Runs for success and failure alike, after the token has been handled.
                    AdmonMediation.instance.featureController.uidIntegration.onProcessComplete()
                }
            }
        } catch (e: Exception) {
            Logger.e("Feature:","UIDIntegration: Exception in generating identity", e)
        }
    }

    private fun setAdvertisingToken(uidToken: String) {
        // Stored before the identity copy, so getToken returns it even if that copy throws.
        this.uidToken = uidToken
        try {
            // Copies currentIdentity into identity when present; success is reported only if this
            // step does not throw.
            UidSdk.instance.currentIdentity?.let { identity ->
                UidSdk.instance.identity = identity
            }
            AdmonMediation.instance.featureController.uidIntegration.onAdvertisingTokenSuccess()
        } catch (e: Exception) {
            Logger.e("Feature:","UIDIntegration: Could not assign UID token", e)
        }
    }

    /**
     * Null until setAdvertisingToken runs.
     */
    fun getToken(): String? {
        return uidToken
    }

    private fun processUserEmail() {
        normalizeUserEmail()
        Logger.d("Feature:","UIDIntegration: Normalized user email is $userEmail")
        getSha256HashedEncodedEmail()
        Logger.d("Feature:","UIDIntegration: Final encoded email is $userEmail")
    }

    private fun normalizeUserEmail() {
        userEmail = userEmail.trim().lowercase()
        if (userEmail.endsWith("@gmail.com")) {
            var emailWithoutDot = userEmail.substring(0, userEmail.length - 10).replace(".", "")
            if (emailWithoutDot.contains("+")) {
                emailWithoutDot = emailWithoutDot.substring(0, emailWithoutDot.indexOf("+"))
            }
            userEmail = "${emailWithoutDot}@gmail.com"
        }
    }

    private fun getSha256HashedEncodedEmail() {
        try {
            val messageDigest = MessageDigest.getInstance("SHA-256")
            // SHA-256 yields 32 bytes, so the Base64 string is 44 characters including padding.
            val emailHashBytes = messageDigest.digest(userEmail.toByteArray(StandardCharsets.UTF_8))
            userEmail = Base64.getEncoder().encodeToString(emailHashBytes)
        } catch (e: Exception) {
            // On failure the email is cleared, which makes updateAdvertisingToken skip identity
            // generation.
            userEmail = ""
            Logger.e("Feature:","UIDIntegration: Could not assign UID token", e)
        }
    }


    /**
     * Each setter below passes the current uidToken. MobileFuse, AppLovin, InMobi and Fyber
     * receive null if no token has been set, PubMatic gets an empty string instead, and Prebid is
     * skipped.
     */
    fun setTokenMobileFuse() {
        MobileFuseTargetingData.setExtendedUserId("uidapi.com", uidToken)
    }

    fun setUIDTokenPubMatic(){
        OpenWrapSDK.addExternalUserId(
            POBExternalUserId(
                "uidapi.com",
                uidToken ?: ""
            )
        )
    }

    fun setTokenAppLovin() {
        // Needs a non-null activity for the SDK instance lookup; !! throws otherwise.
        AppLovinSdk.getInstance(AdmonMediationSettings.instance.activity!!).settings.setExtraParameter(
            "uid2_token",
            uidToken
        )
    }

    fun setTokenInMobi() {
        val uidData = JSONObject()
        uidData.put("uidapi.com", uidToken)
        InMobiSdk.setPublisherProvidedUnifiedId(uidData)
    }

    fun setTokenPrebid(){
      if(uidToken != null){
           UID2Helper.setUID2Token(uidToken!!)
      }
    }

    fun setUIDTokenFyber(){
        InneractiveAdManager.setExtraData("UID2", uidToken)
    }

}
