/*
 * Reports AdMob auction and impression events as fire-and-forget GET requests to a Google ad
 * reporting endpoint. Both public methods read the current activity from AdmonMediationSettings
 * and return silently when there is none. Otherwise they build a query string on a new background
 * thread and URL-encode every value. The publisher id for each request comes from the app
 * manifest's AdMob application id meta-data through getPublisherId. The response code is only
 * logged and every failure is caught and logged, so callers never learn whether a report arrived.
 */
package `in`.mellavo.admon.adSources.admob

import android.content.Context
import android.content.pm.PackageManager
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import `in`.mellavo.admon.AdmonMediationSettings
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.util.Logger
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

open class AdmobDataSharing {
    companion object {
        /**
         * Returns the part before the first "~" of the manifest's AdMob application id, so
         * "abc~123" yields "abc". It returns an empty string when the meta-data is missing, when
         * the id has no "~", or when the package lookup fails, so callers always get a non-null
         * value.
         */
        private fun getPublisherId(context: Context): String {
            try {
                val packageManager = context.packageManager
                val appInfo =
                    packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                val publisherId = appInfo.metaData?.getString("com.google.android.gms.ads.APPLICATION_ID")

                if (publisherId != null) {
                    if (publisherId.contains("~")) {
                        Logger.d(
                            "MultiMediation:",
                            "admobDataSharing: publisherId ${publisherId.split("~")[0]}"
                        )
                        return publisherId.split("~")[0]
                    } else {
                        Logger.w(
                            "MultiMediation:",
                            "admobDataSharing: APPLICATION_ID is malformed"
                        )
                    }
                } else {
                    Logger.w(
                        "MultiMediation:",
                        "admobDataSharing: APPLICATION_ID is missing from AndroidManifest.xml"
                    )
                }
            } catch (e: PackageManager.NameNotFoundException) {
                Logger.w("MultiMediation:", "admobDataSharing: Failed to load meta-data $e")
            }
            return ""
        }

        /**
         * Sends the auction outcome for one ad response, together with the highest bid from other
         * sources. The call returns at once, and the request runs on its own thread because
         * Android rejects network I/O on the main thread.
         */
        fun recordAuctionEvent(responseId: String, highestOtherBid: String) {
            val admonMediationSettings = AdmonMediationSettings.getInstance()
            val context = admonMediationSettings.activity ?: return

            Thread {
                try {
                    val encodedResponseId = URLEncoder.encode(responseId, "UTF-8")
                    val encodedHighestOtherBid = URLEncoder.encode(highestOtherBid, "UTF-8")
                    // The manifest is read again on the worker thread for every report, so each
                    // request costs one PackageManager lookup.
                    val publisherId = URLEncoder.encode(getPublisherId(context),"UTF-8")

                    val urlString = "https://pagead2.googlesyndication.com/pagead/gen_204/?id=ampm&type=auction&response_id=${encodedResponseId}&wp=${publisherId}&hob=${encodedHighestOtherBid}"
                    val url = URL(urlString)

                    // Wrapping the connection with Firebase Performance lets the request be
                    // traced. The cast to HttpURLConnection holds because the URL scheme is fixed
                    // to https.
                    val urlConnection = (FirebasePerfUrlConnection.instrument(url.openConnection()) as HttpURLConnection).apply {
                        requestMethod = "GET"
                    }
                    // Reading responseCode is what actually issues the GET and waits for the
                    // reply; without it no request would be sent.
                    val responseCode = try {
                        urlConnection.responseCode
                    } finally {
                        urlConnection.disconnect()
                    }
                    Logger.d(
                        "MultiMediation:",
                        "admobDataSharing: sending admob auction complete with data: responseId: $responseId highestOtherBid: $highestOtherBid Response Code: $responseCode"
                    )
                } catch (e: Exception) {
                    Logger.w("MultiMediation:", "admobDataSharing: sending admob auction complete data: DataRequest: Error sending request: $e")
                }
            }.start()
        }

        /**
         * Sends the revenue for one impression. The precision is mapped to a numeric code before
         * the thread starts, so ESTIMATED becomes "1" and PRECISE becomes "3". The when is
         * exhaustive over the enum, so adding a REVENUE_PRECISION constant forces this mapping to
         * be extended.
         */
        fun recordImpressionEvent(
            responseId: String,
            adValue: String,
            precision: MediationConstants.Companion.REVENUE_PRECISION
        ) {
            val admonMediationSettings = AdmonMediationSettings.getInstance()
            val context = admonMediationSettings.activity ?: return
            val admobPrecisionValue =
                when (precision) {
                    MediationConstants.Companion.REVENUE_PRECISION.PRECISE -> 3
                    MediationConstants.Companion.REVENUE_PRECISION.ESTIMATED -> 1
                    MediationConstants.Companion.REVENUE_PRECISION.PUBLISHER_PROVIDED -> 2
                    MediationConstants.Companion.REVENUE_PRECISION.UNKNOWN -> 0
                }.toString()

            Thread {
                try {
                    val encodedResponseId = URLEncoder.encode(responseId, "UTF-8")
                    // adValue is forwarded exactly as the caller formatted it, with no numeric
                    // parsing or rounding here.
                    val encodedAdValue = URLEncoder.encode(adValue, "UTF-8")
                    val encodedAdmobPrecisionValue = URLEncoder.encode(admobPrecisionValue, "UTF-8")
                    val encodePublisherId = URLEncoder.encode(getPublisherId(context),"UTF-8")

                    val urlString = "https://pagead2.googlesyndication.com/pagead/gen_204/?id=ampm&type=impression&response_id=${encodedResponseId}&wp=${encodePublisherId}&piv=${encodedAdValue}&pip=${encodedAdmobPrecisionValue}"
                    val url = URL(urlString)

                    val urlConnection = (FirebasePerfUrlConnection.instrument(url.openConnection()) as HttpURLConnection).apply {
                        requestMethod = "GET"
                    }

                    val responseCode = try {
                        urlConnection.responseCode
                    } finally {
                        urlConnection.disconnect()
                    }
                    Logger.w(
                        "MultiMediation:",
                        "admobDataSharing: sending impression event: responseId: $responseId adValue: $adValue admobPrecisionValue: $admobPrecisionValue DataRequest: Response Code: $responseCode"
                    )
                } catch (e: Exception) {
                    Logger.w("MultiMediation:","admobDataSharing: sending impression event: DataRequest: RError sending request $e")
                }
            }.start()
        }
    }
}
