/*
 * Fetches a URL inside a coroutine on a scope the caller supplies and passes the parsed JSON tree
 * to a callback. A single HttpClient is built lazily on the first download and reused for every
 * later call.
 */
package `in`.mellavo.admon.util

import io.ktor.client.HttpClient
import io.ktor.client.engine.android.Android
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

object DownloadManager {

    private val client by lazy {
        HttpClient(Android)
    }

    fun downloadJson(scope: CoroutineScope, url: String, callback: DownloadManagerCallback) {
        Logger.d("mediation log: adsSdk: audioads:  DownloadManager: starting download")

        // The method returns at once. The request and both callbacks run inside the launched
        // coroutine on that scope's dispatcher, so the callback must cope with being called off
        // the caller's thread.
        scope.launch {
            try {
                Logger.d("mediation log: adsSdk: audioads:  DownloadManager: inside scope")
                val response = client.get(url)
                val responseBody = response.bodyAsText()

                // A blank body gets logged and reported through onFailure.
                if (responseBody.isBlank()) {
                    Logger.d(
                        "mediation log: adsSdk: audioads:  DownloadManager: response body is blank " +
                                "responseBody = $responseBody"
                    )
                    callback.onFailure("Response body is blank")
                } else {
                    Logger.d("mediation log: adsSdk: audioads:  DownloadManager: responseBody = $responseBody")
                    val jsonElement = Json.parseToJsonElement(responseBody)
                    Logger.d("mediation log: adsSdk: audioads:  DownloadManager: DownloadedJson = $jsonElement")
                    callback.onSuccess(jsonElement)
                }

            } catch (e: Exception) {
                // Network errors and malformed JSON both end up here, and the message passed to
                // onFailure can be null.
                Logger.d("mediation log: adsSdk: audioads:  DownloadManager: Error downloaded = ${e.message}")
                callback.onFailure(e.message)
            }
        }
    }
}
