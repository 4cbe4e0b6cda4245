/*
 * Sends HTTP requests through one lazily created Volley queue and passes each outcome to a
 * DownloadManagerCallback, as onSuccess with the body or onFailure with a message. downloadFile
 * issues a plain GET. sendInsecureRequest posts a JSON envelope of controller, action and data as
 * a form field. sendRequest first signs the data with Hash, then encrypts the envelope with
 * Security and decrypts the reply. Hash and Security each pick one of four key slots by timestamp
 * modulo 4, and sendRequest sends its timestamp as ts alongside the message.
 */
package `in`.mellavo.admon.util

import android.util.Base64

import com.android.volley.Request
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley

import `in`.mellavo.admon.AdmonMediationSettings

import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

import org.json.JSONObject

object AndroidDownloadManager {
    private const val TAG = "Util:"

    /**
     * Created on first use from the activity in AdmonMediationSettings.instance, so that activity
     * must be set before the first request; all three methods share this queue.
     */
    private val requestQueue by lazy { Volley.newRequestQueue(AdmonMediationSettings.instance.activity) }

    fun downloadFile(source:String, callback:DownloadManagerCallback) {
        val queue = requestQueue
        val stringRequest = StringRequest(
            Request.Method.GET, source,
            { value ->
                Logger.d(TAG, "DownloadManager: Download successful for source $source")
                callback.onSuccess(value)
            },
            {
                Logger.w(TAG, "DownloadManager: Download failed for source $source")
                callback.onFailure(it.message)
            })
        queue.add(stringRequest)
    }

    fun sendInsecureRequest(
        source:String,
        controller: String,
        action: String,
        data: MutableMap<String, String>,
        userHashParams: String,
        callback: DownloadManagerCallback
    ) {
        val queue = requestQueue

        // Keys from userHashParams are merged only where data lacks them, so caller values win. A
        // string that is not a JSON object is logged and ignored, and the request is still sent.
        if (userHashParams.isNotEmpty()) {
            try {
                val customHashParams = JSONObject(userHashParams)
                for (key in customHashParams.keys()) {
                    if (!data.containsKey(key)) {
                        data[key] = customHashParams[key].toString()
                    }
                }
            } catch (e: Exception) {
                Logger.w(TAG, "AndroidDownloadManager: Failed to parse userHashParams: ${e.message}")
            }
        }

        val postDict = JSONObject()
        postDict.put("c", controller)
        postDict.put("a", action)
        // data is nested under d, giving a body like {c, a, d:{...}} that is sent as the single
        // form field named data.
        postDict.put("d", JSONObject(data))

        val stringRequest = object : StringRequest(Request.Method.POST, source,
            { value ->
                Logger.d(TAG, "AndroidDownloadManager: Insecure request successful for source $source")
                callback.onSuccess(value)
            },
            {
                Logger.w(TAG, "AndroidDownloadManager: Insecure request failed for source $source - ${it.message}")
                callback.onFailure(it.message)
            }) {
            override fun getHeaders(): Map<String, String> {
                return mutableMapOf("Content-Type" to "application/x-www-form-urlencoded")
            }
            override fun getParams(): Map<String, String> =
                mutableMapOf("data" to postDict.toString())
        }
        queue.add(stringRequest)
    }

    fun sendRequest(
        source:String,
        controller: String,
        action: String,
        data: MutableMap<String, String>,
        userHashParams: String,
        callback: DownloadManagerCallback
    ) {
        val queue = requestQueue
        // The timestamp is truncated to Int, and this same ts selects the AES slot for both the
        // outgoing message and the reply.
        val ts = MediationUtil.getCurrentTimestamp().toInt()

        // Unlike sendInsecureRequest, this parse is not caught. Every key here overwrites the
        // matching entry in data before signing.
        val customHashParams = JSONObject(userHashParams)
        for (key in customHashParams.keys()) {
            data[key] = customHashParams[key].toString()
        }
        // Adds hInfo, hTs and hEngine to data in place, so the signature covers the custom keys
        // merged above.
        val dataWithHashKeys = Hash.formatData(data)

        val params = mapOf("c" to controller, "a" to action, "d" to dataWithHashKeys)
        val postDict = JSONObject(params)

        // The payload is encrypted with the key selected by the timestamp, which is sent alongside
        val postBody = mutableMapOf(
            "msg" to Security.getEncryptedMessage(postDict.toString(), ts),
            "ts" to ts.toString(),
            "e" to "3",
        )
        val stringRequest = object : StringRequest(Request.Method.POST, source,
            { value ->
                Logger.d(TAG, "DownloadManager: Download successful for source $source")
                // A body that fails the validity check and a body that fails decryption both end
                // in onFailure with an empty message.
                if (MediationUtil.isValidString(value)) {
                    val decrypted = try {
                        Security.getDecryptedMessage(value, ts)
                    } catch (e: Exception) {
                        Logger.w(TAG, "DownloadManager: Could not decrypt response for source $source")
                        null
                    }
                    if (decrypted != null) callback.onSuccess(decrypted) else callback.onFailure("")
                } else {
                    callback.onFailure("")
                }
            },
            {
                Logger.w(TAG, "DownloadManager: Download failed for source $source")
                callback.onFailure(it.message)
            }) {
            override fun getHeaders(): Map<String, String> {
                return mutableMapOf("Content-Type" to "application/x-www-form-urlencoded")
            }
            override fun getParams(): Map<String, String> = postBody
        }
        queue.add(stringRequest)
    }

    object Hash {
        /**
         * Signs the sorted non-hash entries with getFormattedMessage and writes hInfo, hTs and
         * hEngine into the same map it returns. hTs comes from a separate timestamp read, which
         * can differ from the ts that sendRequest uses for encryption.
         */
        fun formatData(data: MutableMap<String, String>): Map<String, Any> {
            val hInfo = getMessage(data)
            val ts = MediationUtil.getCurrentTimestamp()
            val hashKey = getFormattedMessage(hInfo, ts.toInt())
            data["hInfo"] = hashKey
            data["hTs"] = ts.toString()
            data["hEngine"] = "3"
            return data
        }

        // HMAC-SHA256 of the message as lowercase hex, keyed by the timestamp
        private fun getFormattedMessage(msg: String, ts: Int): String {
            val keys = arrayOf(
                "HMAC_KEY_PLACEHOLDER_1",
                "HMAC_KEY_PLACEHOLDER_2",
                "HMAC_KEY_PLACEHOLDER_3",
                "HMAC_KEY_PLACEHOLDER_4"
            )
            // For example, ts 1000003 gives 1000003 % 4 = 3, so the fourth key signs the message;
            // hTs carries that timestamp.
            val key = keys[ts % 4].toByteArray()
            val sha256Hmac = Mac.getInstance("HmacSHA256")
            val secretKey = SecretKeySpec(key, "HmacSHA256")
            sha256Hmac.init(secretKey)
            return sha256Hmac.doFinal(msg.toByteArray()).joinToString("") { "%02x".format(it) }
        }

        // Joins the sorted entries as "key-value^", skipping the hash fields themselves
        private fun getMessage(data: Map<String, String>): String {
            var msg = ""
            // Sorting makes the message independent of map order: {b=2, a=1, hTs=9} yields
            // a-1^b-2^, with a trailing caret.
            for (key in data.keys.toList().sorted()) {
                when(key) {
                    "hInfo", "hTs", "hEngine" -> continue
                }
                msg += "$key-${data[key].toString()}^"
            }
            return msg
        }
    }
    object Security {
        private val base64Keys = listOf(
            "BASE64_AES_KEY_PLACEHOLDER_1",
            "BASE64_AES_KEY_PLACEHOLDER_2",
            "BASE64_AES_KEY_PLACEHOLDER_3",
            "BASE64_AES_KEY_PLACEHOLDER_4"
        )

        private val base64IVs = listOf(
            "7QGRcZ1O+Yt6MgZ0/jCgZQ==",
            "RKrEkKy0QzfWSTizf+ThYg==",
            "k52AgPka3PYPBtZaQjakiw==",
            "maGkqF/xx16X5+lOfapsAw=="
        )

        /**
         * These three lists are index-aligned with one entry per slot, so base64IVs needs at least
         * as many entries as base64Keys.
         */
        private val keys = mutableListOf<SecretKeySpec>()
        private val ivs = mutableListOf<IvParameterSpec>()
        private val ciphers = mutableListOf<Cipher>()

        init {
            base64Keys.indices.forEach { i ->
                keys.add(SecretKeySpec(Base64.decode(base64Keys[i], Base64.DEFAULT), "AES"))
                ivs.add(IvParameterSpec(Base64.decode(base64IVs[i], Base64.DEFAULT)))
                // Each slot keeps its own Cipher, which every call re-initialises with that slot's
                // key and IV before use.
                ciphers.add(Cipher.getInstance("AES/CBC/PKCS5Padding"))
            }
        }

        fun getDecryptedMessage(encryptedStr: String, ts: Int): String {
            // Decryption must use the same ts as the matching encryption; for example, ts 6
            // selects slot 2 in both directions.
            val keyIndex = ts % base64Keys.size
            val cipher = ciphers[keyIndex]
            cipher.init(Cipher.DECRYPT_MODE, keys[keyIndex], ivs[keyIndex])
            return String(cipher.doFinal(Base64.decode(encryptedStr, Base64.DEFAULT)))
        }

        fun getEncryptedMessage(msg: String, ts: Int): String {
            val keyIndex = ts % base64Keys.size
            val cipher = ciphers[keyIndex]
            cipher.init(Cipher.ENCRYPT_MODE, keys[keyIndex], ivs[keyIndex])
            val brr = msg.toByteArray()
            val encoded = cipher.doFinal(brr)
            // Base64.DEFAULT wraps long output with line breaks, and getDecryptedMessage decodes
            // with the same flag.
            return Base64.encodeToString(encoded, Base64.DEFAULT)
        }
    }

}
