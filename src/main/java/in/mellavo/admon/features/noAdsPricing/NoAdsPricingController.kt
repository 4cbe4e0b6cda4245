/*
 * Decides whether the no-ads pricing feature runs and, when it does, sends its pack configuration
 * to the game. initialize checks a feature flag and an experiment variant, then fetches the
 * runtime string for that variant. It has NoAdsPricingModel parse and sort that string. Only if
 * parsing succeeds does it call checkAndSendFeatureEligibility, which packs the model's five lists
 * into one JSON object and sends it through makeGameCall.
 */
package `in`.mellavo.admon.features.noAdsPricing

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.util.Logger

import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject

class NoAdsPricingController {

    /**
     * Holds the parsed lists, which stay empty until loadRuntimes succeeds, so the data is sent
     * only after a successful load.
     */
    private val noAdsPricingModel = NoAdsPricingModel()

    private fun checkAndSendFeatureEligibility() {

        // Each key holds one model list as a JSON array in sorted pack order, so index i of the
        // first four arrays describes the same pack.
        val dataMap = buildJsonObject {
            put("napp", buildJsonArray { noAdsPricingModel.noAdsPackPos.forEach { add(JsonPrimitive(it)) } })
            put("napd", buildJsonArray { noAdsPricingModel.noAdsPackDuration.forEach { add(JsonPrimitive(it)) } })
            put("napc", buildJsonArray { noAdsPricingModel.noAdsPackCoins.forEach { add(JsonPrimitive(it)) } })
            put("nappr", buildJsonArray { noAdsPricingModel.noAdsPackPrice.forEach { add(JsonPrimitive(it)) } })
            put("naps", buildJsonArray { noAdsPricingModel.noAdsPopupSwitch.forEach { add(JsonPrimitive(it)) } })
        }

        val dataJson = Json.encodeToString(dataMap)

        AdmonMediation.instance.admonConfig.makeGameCall(
            "mediationObj", "updateNoAdsPricingData", dataJson
        )
    }

    fun initialize() {

        if (AdmonMediation.instance.admonConfig.featureFlags["noadsprc"] != true) {
            Logger.d("mediation log: noAdsPricing: Feature not enabled in game")
            return
        }

        val experiment = AdmonMediation.instance.admonConfig.getExperimentVariant("admon_no_ads_pricing")
        if (experiment == 0) {
            Logger.d("mediation log: noAdsPricing: Feature in control")
            return
        }

        var experimentVariantsKey = ""
        // Variants 1 to 3 each select their own runtime key for the model to parse.
        when (experiment) {
            1 -> experimentVariantsKey = "admon_no_ads_pricing_set_1"
            2 -> experimentVariantsKey = "admon_no_ads_pricing_set_2"
            3 -> experimentVariantsKey = "admon_no_ads_pricing_set_3"
        }

        val runtimesString = AdmonMediation.instance.admonConfig.getRuntime(experimentVariantsKey)
        if (!noAdsPricingModel.loadRuntimes(runtimesString)) {
            Logger.d("mediation log: noAdsPricing: Runtimes not parsed correctly")
            return
        }

        checkAndSendFeatureEligibility()

    }

}
