/*
 * Decides whether the word-master feature applies to the current user and, if so, loads that
 * user's settings and reports them once a day. initialize checks a feature flag, then the
 * experiment variant, then loads that variant's runtime string into the shared
 * WordMasterWithAdsModel and records whether parsing succeeded. checkAndSendFeatureEligibility
 * must run after that load, because it reads both the success flag and the model's fields. On the
 * first session of the day, the eligible tile lists go to the game as JSON, and a tracking counter
 * with the parsed values is also sent.
 */
package `in`.mellavo.admon.features.wordMasterWithAds

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.features.historicClient.HistoricClient
import `in`.mellavo.admon.util.Logger
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

class WordMasterWithAdsController {
    /**
     * Written only by initialize from the result of loadRuntimes. It stays false when the feature
     * is off, the user is in control, or parsing fails, and then every trigger in
     * checkAndSendFeatureEligibility evaluates to false.
     */
    private var runtimesParsedCorrectly = false
    private val wordMasterWithAdsModel = WordMasterWithAdsModel()

    suspend fun initialize(client: HistoricClient?) {
        // feature disabled in admon dash, or feature in control return
        val wordFrenzyWithAdsEnabled =
            AdmonMediation.instance.admonConfig.featureFlags["wfwads"] as? Boolean
        // A missing flag, a non-Boolean value (the safe cast yields null) and false all stop here.
        if (wordFrenzyWithAdsEnabled == null || wordFrenzyWithAdsEnabled == false) {
            Logger.d("mediation log: wordMaster: Feature not enabled in game")
            return
        }

        val expName = "admon_word_master"
        val experimentValue =
            AdmonMediation.instance.admonConfig.getExperimentVariant(expName)
        if (experimentValue == 0) {
            Logger.d("mediation log: wordMaster: Feature in control")
            return
        }
        // Variants 1 and 2 each get their own runtime key; any other nonzero variant looks up an
        // empty key.
        val runtimeKey = when (experimentValue) {
            1 -> "admon_word_master_var1"
            2 -> "admon_word_master_var2"
            else -> ""
        }
        val runtime =
            AdmonMediation.instance.admonConfig.getRuntime(runtimeKey)
        // This runs on every call that passes both gates, so the model holds fresh values even in
        // sessions that send no logs.
        runtimesParsedCorrectly = wordMasterWithAdsModel.loadRuntimes(runtime)
        if (client!!.userCurrDaySessionCount == 1) {
            // send feature eligibilty logs to game only for session 1 of the day
            checkAndSendFeatureEligibility()
            // The tile lists are joined with "@", and clearsPerDauDays is rounded to two decimals
            // and then paired with the bucket. For example, 3.456 with bucket 2 gives
            // rint(345.6)=346, then 3.46, giving "3.46@2".
            if (runtimesParsedCorrectly === true) {
                AdmonMediation.instance.admonConfig.trackCounter("ad_tracking_max",
                    "word_master",
                    "eligibility",
                    wordMasterWithAdsModel.gateTileNumbers.joinToString("@"),
                    wordMasterWithAdsModel.doubleTileNumbers.joinToString("@"),
                    "${
                        Math.rint(wordMasterWithAdsModel.clearsPerDauDays * 100) / 100
                    }@${wordMasterWithAdsModel.clearBucket}",
                    wordMasterWithAdsModel.autoTriggerTileNumbers.joinToString("@")
                )
            }
        }

    }

    /**
     * Each trigger needs a successful parse, a configured minimum day (not -1), and a user
     * calendar day at or past that minimum. For example, a gateLogicMinDiff of 3 on day 5 adds
     * "gtn", but on day 2 it does not.
     */
    private fun checkAndSendFeatureEligibility() {
        val dayOfTheUser = AdmonMediation.instance.featureController.historicClient.calenderDayForUser
        val gateTrigger =
            runtimesParsedCorrectly === true      // runtime parsing correctly
                    && wordMasterWithAdsModel.gateLogicMinDiff != -1
                    && dayOfTheUser >= wordMasterWithAdsModel.gateLogicMinDiff
        val doubleTrigger =
            runtimesParsedCorrectly === true        // runtime parsing correctly
                    && wordMasterWithAdsModel.doubleLogicMinDiff != -1
                    && dayOfTheUser >= wordMasterWithAdsModel.doubleLogicMinDiff
        val autoTrigger =
            runtimesParsedCorrectly === true        // runtime parsing correctly
                    && wordMasterWithAdsModel.autoTriggerLogicMinDiff != -1
                    && dayOfTheUser >= wordMasterWithAdsModel.autoTriggerLogicMinDiff
        // Only the triggers that qualify add their key, so the object can be empty.
        val obj = buildJsonObject {
            if (gateTrigger === true) {
                put("gtn",
                    JsonArray(wordMasterWithAdsModel.gateTileNumbers.map { JsonPrimitive(it) }))
            }
            if (doubleTrigger === true) {
                put("drtn",
                    JsonArray(wordMasterWithAdsModel.doubleTileNumbers.map { JsonPrimitive(it) }))
            }
            if (autoTrigger === true) {
                put("attn",
                    JsonArray(wordMasterWithAdsModel.autoTriggerTileNumbers.map { JsonPrimitive(it) }))
            }
        }
        // The call is made even when the object is empty, so the game always receives the current
        // eligibility.
        AdmonMediation.instance.admonConfig.makeGameCall("mediationObj",
            "updateWordMasterWithAdsData",
            Json.encodeToString(JsonObject.serializer(), obj))
    }
}
