/*
 * Turns a free-form attribution network name into one of a fixed set of channel strings by
 * case-insensitive substring matching.
 */
package `in`.mellavo.admon.adSources.admob

enum class UserAcquisitionChannel(val value: String) {
    GOOGLE_ADS("google_ads"),
    ORGANIC("organic"),
    APPLE_SEARCH_ADS("apple_search_ads"),
    APPLOVIN("applovin"),
    UNITY("unity"),
    META("meta"),
    MINTEGRAL("mintegral"),
    MOLOCO("moloco"),
    LIFTOFF("liftoff"),
    PANGLE("pangle"),
    ;

    companion object {
        /**
         * The checks run top to bottom and the first match wins, so "Google Organic" maps to
         * "google_ads" rather than "organic", and "Facebook Ads" maps to "meta". A name that
         * matches nothing is returned unchanged in its original casing, so the result is not
         * limited to the enum's values.
         */
        fun fromNetwork(network: String): String {
            val n = network.lowercase()
            return when {
                n.contains("google") || n.contains("adwords") -> GOOGLE_ADS.value
                n.contains("meta") || n.contains("facebook") -> META.value
                n.contains("applovin") -> APPLOVIN.value
                n.contains("organic") -> ORGANIC.value
                n.contains("apple") -> APPLE_SEARCH_ADS.value
                n.contains("unity") -> UNITY.value
                n.contains("mintegral") -> MINTEGRAL.value
                n.contains("moloco") -> MOLOCO.value
                n.contains("liftoff") -> LIFTOFF.value
                n.contains("pangle") -> PANGLE.value
                else -> network
            }
        }
    }
}
