/*
 * Gathers stateless helpers for the ad mediation layer: timestamp conversion between seconds,
 * milliseconds, UTC and local time, and midnight alignment. It also holds lookup tables that turn
 * ad unit name fragments and numeric mediation and ad type codes into tracking strings, plus
 * string cleanup, a memory wait loop and JSON-to-collection converters. Every time helper starts
 * from getTimestampNativeMs and shifts by getLocalTimeOffsetMs, so a local value is always the UTC
 * value plus that offset. The lookups share one numbering: a two-letter ad unit prefix yields a
 * mediation source number, which getMediationSourceName and getIlrdTrackK then turn into names.
 */
package `in`.mellavo.admon.util

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import kotlinx.coroutines.delay
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.floatOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import java.util.Locale

/**
 * Holds no fields; results depend only on arguments, except where a function reads the clock, the
 * local offset or the AdmonMediation config.
 */
object MediationUtil {

    /**
     * Integer division drops the sub-second part, so 1234567 ms becomes 1234 s.
     */
    fun getCurrentTimestamp(): Long {
        val current = getTimestampNativeMs()
        return current/1000
    }

    fun getCurrentTimestampMs(): Long{
        val current = getTimestampNativeMs()
        return current
    }


     /**
      * The offset is divided by 1000 before it is added, so any fraction of a second in it is
      * dropped; input and result are both seconds.
      */
     fun convertUtcToLocalSeconds(utcCurrentTimestamp: Long): Long {
        val offsetMs = getLocalTimeOffsetMs()
        return utcCurrentTimestamp + offsetMs/1000
    }


    // Values above 10^10 are taken to be milliseconds already, smaller ones seconds
    fun convertToMilliSeconds(ts: Long): Long{
        // For example, 1700000000 is not above 10^10 and becomes 1700000000000, while
        // 1700000000000 comes back unchanged.
        return if(ts>10000000000){
            ts
        }
        else{
            ts*1000
        }
    }


    /**
     * The input is treated as milliseconds because the millisecond offset is added to it directly;
     * the sum is then floored to a multiple of 86400000.
     */
    fun localMidnightToUtcMidnight(localMidnightTimestamp: Long): Long {
        val offsetMs = getLocalTimeOffsetMs()

        val localTsMs = localMidnightTimestamp+offsetMs
        return (localTsMs/ 86400000L)* 86400000L
    }

    /**
     * d = 0 gives today's local midnight and d = 1 the one before; each step is exactly 86400000
     * ms.
     */
    fun getDMinusNthDayMidnightTimestampLocalMs(d: Int): Long{
        val midnight = getTodayMidNightTimeStampLocalMs()
        return subtractNDays(midnight, d)
    }


    fun subtractNDays(baseTimestamp: Long, nDays: Int): Long{
        // nDays is widened to Long before multiplying, so large counts are computed in Long
        // arithmetic; a negative nDays moves the timestamp forward.
        val nDaysMs = (nDays.toLong())*86400000L
        return baseTimestamp - nDaysMs
    }

    /**
     * Input and result are both in seconds, since the millisecond offset is divided by 1000 before
     * it is subtracted.
     */
    fun convertLocalToUtcMs(localTimestampSeconds: Long): Long {
        var localTimestampSeconds = localTimestampSeconds
        val offsetMs = getLocalTimeOffsetMs()
        val utcTs: Long = localTimestampSeconds - offsetMs/1000
        return utcTs
    }

    fun convertLocalToUtcInMs(localTimestampMs: Long): Long {
        var localTimestampMs = localTimestampMs
        // Accepts seconds or milliseconds through convertToMilliSeconds, so the result is always
        // in milliseconds.
        localTimestampMs = convertToMilliSeconds(localTimestampMs)
        val offsetMs = getLocalTimeOffsetMs()
        return localTimestampMs - offsetMs
    }


    fun getLocalTimestamp(): Long {
        // The offset is added in milliseconds before dividing, so only the final sum is truncated
        // to seconds.
        return (getCurrentTimestampMs() + getLocalTimeOffsetMs())/1000
    }

    fun getLocalTimestampMs(): Long {
        return getCurrentTimestampMs() + getLocalTimeOffsetMs()
    }


    fun getTodayMidNightTimeStampLocalMs(): Long{
        // midnightInUtc keeps its default of false, so the result is the UTC instant at which the
        // local day began.
        return getMidNightTimeStampMsUsingUtc(getCurrentTimestampMs())
    }


    /**
     * Example with an offset of 19800000: utcTimestampMs 100000000 gives local 119800000, floored
     * to 86400000, minus the offset gives 66600000. With midnightInUtc true the offset is ignored
     * and 100000000 floors to 86400000.
     */
    fun getMidNightTimeStampMsUsingUtc(utcTimestampMs: Long, midnightInUtc: Boolean = false): Long{
        var midnightTs = 0L
        if (midnightInUtc){
            midnightTs = (utcTimestampMs / 86400000L) * 86400000L
        }else{
            val tzOffset = getLocalTimeOffsetMs()
            // Shifting into local wall time makes the floor land on the local day boundary; the
            // subtraction below turns it back into a UTC instant.
            val localRawMs = utcTimestampMs + tzOffset
            val localMidnightMs = (localRawMs / 86400000L) * 86400000L
            midnightTs = localMidnightMs - tzOffset
        }
        return midnightTs
    }

    fun getMediationCodeForAdUnitName(adUnitName: String): String {
        // Names shorter than two characters give an empty code, which
        // getMediationSourceForMediationCode maps to -1.
        if (adUnitName.isEmpty() || adUnitName.length<2){
            return ""
        }
        // The case is kept here; only the later lookup uppercases it.
        return adUnitName.substring(0,2)
    }

    /**
     * Returns -1 both for an unknown prefix and when anything throws, after logging the exception
     * through admonConfig.
     */
    fun getMediationSourceForAdUnitName(adUnitName: String): Int{
        try {
            val mediationCode = getMediationCodeForAdUnitName(adUnitName)
            return getMediationSourceForMediationCode(mediationCode)
        } catch (ex: java.lang.Exception){
            AdmonMediation.getInstance().admonConfig.logException(ex)
        }
        return -1
    }


    /**
     * The numbers match getMediationSourceName (1 MAX, 5 ADMOB, 3 POSTBID); any other source gives
     * an empty key.
     */
    fun getIlrdTrackK(mediationType: Int): String {
        return when(mediationType){
            1 -> {
                "max_ilrd"
            }
            5 -> {
                "admob_ilrd"
            }
            3 -> {
                "postbid_ilrd"
            }
            else -> ""
        }
    }

    private fun getMediationSourceForMediationCode(mediationCode: String): Int{
        // Locale.ROOT makes "mx" and "MX" both give 1 whatever the device locale. The map is MX 1,
        // OD 2, PB 3, LP 4, AM 5, AU 7; no code here yields 6.
        val mediationCodeSanitized = mediationCode.uppercase(Locale.ROOT)
        when(mediationCodeSanitized){
            "MX"->{
                return 1
            }
            "LP"->{
                return 4
            }
            "PB"->{
                return 3
            }
            "OD"->{
                return 2
            }
            "AU"->{
                return 7
            }
            "AM"->{
                return 5
            }
        }
        return -1
    }

    fun getNetworkNameForKey(networkKey: String): String {
        // Matching is case-sensitive, and unknown keys are returned unchanged rather than emptied.
        when (networkKey) {
            "bd" -> {
                return "bidmachine"
            }

            "im" -> {
                return "inmobi"
            }

            "ap" -> {
                return "applovin"
            }
            else -> {
                return networkKey
            }
        }
    }

    /**
     * 3 maps to "w2e" as in getAdTypeTrackingNameForAdUnit, but 5 to 7 mean different things here
     * than in that table.
     */
    fun getNameForGamePlacement(adType: Int): String {
        return when (adType) {
            1 -> {
                "interstitial"
            }
            2 -> {
                "banner"
            }
            3 -> {
                "w2e"
            }
            4 -> {
                "app_open"
            }
            6 -> {
                "audio"
            }
            5 -> {
                "mid_interstitial"
            }
            7 -> {
                "screen_transition"
            }
            else -> {
                ""
            }
        }
    }


    /**
     * The first match wins in the order IT, RV, BN, AO, and it searches anywhere in the name,
     * case-sensitively, so a name holding both "IT" and "RV" gives 1. Results 1 to 4 line up with
     * getIdentifierForAdType.
     */
    fun getAdTypeForAdUnitName(adUnitName: String): Int{
        if(adUnitName.contains("IT")){
            return 1
        }else if(adUnitName.contains("RV")){
            return 3
        }
        else if(adUnitName.contains("BN")){
            return 2
        }
        else if(adUnitName.contains("AO")){
            return 4
        }
        return -1
    }


    /**
     * Names the numbers produced by getMediationSourceForMediationCode, plus 6 PREBID, which no
     * prefix yields.
     */
    fun getMediationSourceName(mediationType: Int): String {
        when(mediationType){
            7 -> {
                return "AUDIOMOB"
            }
            2 -> {
                return "ODEEO"
            }
            1 -> {
                return "MAX"
            }
            3 -> {
                return "POSTBID"
            }
            5 -> {
                return "ADMOB"
            }
            4 -> {
                return "IS"
            }
            6 -> {
                return "PREBID"
            }
            else -> {
                return ""
            }
        }
    }

    /**
     * Inverse of getAdTypeForAdUnitName for 1 to 4; the identifiers for 7 and 8 are never read
     * back by that function.
     */
    fun getIdentifierForAdType(adType: Int): String {
        when(adType){
            1 -> {
                return "IT"
            }
            3 -> {
                return "RV"
            }
            8 -> {
                return "SK"
            }
            7 -> {
                return "RA"
            }
            2 -> {
                return "BN"
            }
            4 -> {
                return "AO"
            }
            else -> {
                return ""
            }
        }
    }

    fun getTrackerForMediationSource(mediationType: Int): String {
        // Returns the same tracker name for every mediationType.
        return "ad_tracking_max"
    }


    /**
     * The flag groups are checked in priority order and the first true group wins; otherwise
     * adUnit.trackP is kept. A unit with both isRewardedVideoShownAsInterstitial and
     * isInterstitialShownAsMidPuzzleAd gets "interstitial".
     */
    fun getTrackP(adUnit: AdUnit): String {
        var trackP = adUnit.trackP
        if(adUnit.isInterstitialShownAsRewardedVideo || adUnit.isRvBackfillShownAsRewardedVideo){
            trackP = "w2e"
        }else if (adUnit.isRewardedVideoShownAsInterstitial || adUnit.isRvBackfillShownAsInterstitial){
            trackP = "interstitial"
        }else if (adUnit.isInterstitialShownAsAppOpen || adUnit.isRvBackfillShownAsAppOpen){
            trackP = "app_open"
        }else if(adUnit.isRvShownAsMidPuzzleAd || adUnit.isRvBackFillShownAsMidPuzzleAd || adUnit.isInterstitialShownAsMidPuzzleAd){
            trackP = "mid_interstitial"
        }
        return trackP
    }

    fun getAdTypeTrackingNameForAdUnit(adUnit: AdUnit): String {
        // Keyed on psAdType, not on the display overrides used by getTrackP; unknown types give an
        // empty string.
        return when(adUnit.psAdType){
            1 -> {
                "interstitial"
            }
            3 -> {
                "w2e"
            }
            2 -> {
                "banner"
            }
            8 -> {
                "audio_skippable"
            }
            7 -> {
                "audio_rewarded"
            }
            4 -> {
                "app_open"
            }else -> {""}
        }
    }

    /**
     * Keeps only ASCII letters and does not change their case, so " Level 2-A " becomes "LevelA".
     */
    fun sanitizeData(data: String): String {
        val trimmed = data.trim { it <= ' ' }
        val alphabetsOnly = trimmed.replace("[^a-zA-Z]".toRegex(), "")
        return alphabetsOnly
    }

    /**
     * Rewrites the exponent form of Double.toString as plain decimal digits; values without an
     * exponent are returned as produced.
     */
    fun toNonScientificString(number: Double): String {
        val str = number.toString()
        val containsExponent = str.lowercase(Locale.ROOT).contains("e")
        if (!containsExponent) {
            return str
        }
        if (number < 0) {
            // Keep the sign ahead of the digits
            return "-" + toNonScientificString(-number)
        }
        // Lowercasing lets the split work on the "E" that Double.toString produces.
        val splits = str.lowercase(Locale.ROOT).split("e")
        val baseStr = splits.get(0)
        var exponent = splits.get(1).toInt()

        var basePoint = if(baseStr.contains(".")){
            val splits = baseStr.split(".")
            Pair(splits[0], splits[1])
        }else{
            Pair(baseStr,  "")
        }

        // baseString holds the mantissa digits without the point; basePointIndex counts the
        // integer digits, which is where the point sits.
        val baseString = basePoint.first+basePoint.second
        val basePointIndex = basePoint.first.length

        // A positive exponent moves the point right. 1.5E10 gives digits "15", point index 1,
        // shift 11, so nine zeros are padded to give 15000000000.
        val modifiedExponent = if (exponent >= 0) {
            val decimalShift = basePointIndex+exponent
            if(decimalShift>=baseString.length){
                baseString + "0".repeat(decimalShift-baseString.length)
            }
            else if(decimalShift==baseString.length){
                baseString
            }
            else{
                baseString.substring(0,decimalShift) +"."+baseString.substring( decimalShift)
            }
        } else {
            val leadingShift = -exponent
            // A negative exponent moves the point left. 1.2E-5 has point index 1, which is not
            // above 5, so the result is "0." followed by four zeros and "12", which is 0.000012.
            if (basePointIndex > leadingShift) {
                val pointIndex = basePointIndex - leadingShift
                basePoint.first.substring(0, pointIndex) + "." + basePoint.first.substring(pointIndex) + basePoint.second
            } else {
                "0." + "0".repeat(leadingShift - basePointIndex) + baseString
            }
        }
        return modifiedExponent
    }

    /**
     * Any non-empty string counts as valid, including one made only of spaces.
     */
    fun isStringValid(name: String?): Boolean {
        if (name == null || name.isEmpty()) {
            return false
        }
        return true
    }

    /**
     * Checks if minimum memory is available, if not then it waits and rechecks memory at every [timeToInitialize] seconds.
     */
    suspend fun waitForMinMemoryAvailable(timeToInitialize: Int){
        // There is no retry limit; the loop ends only when the reading reaches 500 or the
        // coroutine is cancelled, which delay observes.
        while (true){
            val currentAvailableMb = AdmonMediation.getInstance().admonConfig.availableMemory
            Logger.d("mediation log: adsSdk: multiMediation: interstitialModel: current available memory is $currentAvailableMb")
            if(currentAvailableMb >= 500L){
                return
            }
            delay(timeToInitialize * 1000L)
        }
    }

    fun log(logLevel: Logger.LogLevel, tag: String, message: String){
        // Forwards the level, tag and message to nativeLog unchanged.
        nativeLog(logLevel, tag, message)
    }

    /**
     * The element conversion is chosen from the reified T. Any element that converts to null, such
     * as a JSON null, "x" read as Int, or a non-object read as Pair, makes the whole call throw
     * IllegalArgumentException; an unsupported T throws on the first element. An empty array
     * returns an empty list without checking T.
     */
    inline fun <reified T: Any> JsonArray.toList(): List<T> {
        return this.map {
            val value = when (T::class) {
                Double::class -> it.jsonPrimitive.doubleOrNull
                Int::class -> it.jsonPrimitive.intOrNull
                Long::class -> it.jsonPrimitive.longOrNull
                Float::class -> it.jsonPrimitive.floatOrNull
                Boolean::class -> it.jsonPrimitive.booleanOrNull
                String::class -> it.jsonPrimitive.contentOrNull
                JsonObject::class -> it
                JsonArray::class -> it
                Pair::class -> {
                    // Handle Pair<Int, Int>
                    if (it is JsonObject && it.containsKey("first") && it.containsKey("second")) {
                        val first = it["first"]?.jsonPrimitive?.intOrNull
                        val second = it["second"]?.jsonPrimitive?.intOrNull
                        if (first != null && second != null) {
                            Pair(first, second)
                        } else {
                            // This fallback handles values that fit Long but not Int; toInt keeps
                            // only their low 32 bits.
                            val first = it["first"]?.jsonPrimitive?.longOrNull
                            val second = it["second"]?.jsonPrimitive?.longOrNull
                            if(first!=null && second!=null){
                                val result = Pair(first.toInt(), second.toInt())
                                result
                            }else{
                                null
                            }
                        }
                    } else {
                        null
                    }
                }
                else -> throw IllegalArgumentException("Unsupported type: ${T::class.simpleName}")
            }
            value ?: throw IllegalArgumentException("Null value found for type: ${T::class.simpleName}")
        }.toMutableList() as List<T>
    }

    /**
     * Every value must be a JsonArray, and its elements are converted exactly as in toList. Keys
     * then pass through keyMap, and if two keys map to the same A, mapKeys keeps the later entry.
     */
    inline fun <A,reified B : Any> JsonObject.toMapList(keyMap: (String)->A): Map<A, List<B>> {
        val modifiedMaps = this.mapValues { (key, value) ->
            if (value is JsonArray) {
                value.map {
                    val value = when (B::class) {
                        Double::class -> it.jsonPrimitive.doubleOrNull
                        Int::class -> it.jsonPrimitive.intOrNull
                        Long::class -> it.jsonPrimitive.longOrNull
                        Float::class -> it.jsonPrimitive.floatOrNull
                        Boolean::class -> it.jsonPrimitive.booleanOrNull
                        String::class -> it.jsonPrimitive.contentOrNull
                        JsonObject::class -> it
                        JsonArray::class -> it
                        Pair::class -> {
                            // Handle Pair<Int, Int>
                            if (it is JsonObject && it.containsKey("first") && it.containsKey("second")) {
                                val first = it["first"]?.jsonPrimitive?.intOrNull
                                val second = it["second"]?.jsonPrimitive?.intOrNull
                                if (first != null && second != null) {
                                    Pair(first, second)
                                } else {
                                    val first = it["first"]?.jsonPrimitive?.longOrNull
                                    val second = it["second"]?.jsonPrimitive?.longOrNull
                                    if (first != null && second != null) {
                                        Pair(first.toInt(), second.toInt())
                                    } else {
                                        null
                                    }
                                }
                            } else {
                                null
                            }
                        }
                        else -> throw IllegalArgumentException("Unsupported type: ${B::class.simpleName}")
                    }
                    value ?: throw IllegalArgumentException("Null value found for type: ${B::class.simpleName}")
                }.toMutableList() as List<B>
            } else {
                throw IllegalArgumentException("Expected JsonArray for key: $key")
            }
        }
        return modifiedMaps.mapKeys {(key,value) ->
            keyMap(key)
        }.toMutableMap()
    }

    /**
     * Each value must be an object holding "first" and "second". If firstMap or secondMap returns
     * null, this is reported with the same "Missing" exception as an absent field. Duplicate
     * mapped keys keep the later entry, as in toMapList.
     */
    inline fun <A,reified B : Any,reified C : Any> JsonObject.toMapPair(keyMap: (String)->A,firstMap:(JsonElement)->B?, secondMap:(JsonElement)->C?): Map<A, Pair<B, C>> {
        val modifiedMaps = this.mapValues { (key, value) ->
            if (value is JsonObject) {
                val first = value["first"]?.let { firstMap(it) }
                    ?: throw IllegalArgumentException("Missing 'first' field in object for key: $key")

                val second = value["second"]?.let { secondMap(it) }
                    ?: throw IllegalArgumentException("Missing 'second' field in object for key: $key")

                Pair(first, second)
            } else {
                throw IllegalArgumentException("Expected JsonObject for key: $key")
            }
        }

        return modifiedMaps.mapKeys {(key,value) ->
            keyMap(key)
        }.toMutableMap()
    }

    fun sanitizeToLowercaseAlphabets(screen: String): String {
        // Unlike sanitizeData, it lowercases before filtering, so uppercase letters survive as
        // lowercase: " Main Menu 2 " becomes "mainmenu".
        return screen.trim().lowercase(Locale.ROOT).filter { it in 'a'..'z' }
    }
}
