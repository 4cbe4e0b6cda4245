/*
 * Decides whether multi-mediation is switched on for this user and which mediation codes ad units
 * may use. loadRuntimesAndCheckEligible picks a runtime string from the user's experiment variant
 * and hands it to loadRuntimes. loadRuntimes parses it into the shared fields eligibleMediation,
 * disabledCountries, minMemoryAvailable and userPhaseToTurnOffMultiMed, and the checks then test
 * country, memory and stored user phase against those fields. getDefaultAdUnitName and
 * isAdUnitMediationEligible read eligibleMediation, so their answers depend on whether
 * loadRuntimes has run. One shared instance is reached through getInstance.
 */
package `in`.mellavo.admon.multiMediation

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.features.DataBaseHelper
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import java.util.Locale

class MultiMediationEligibility private constructor () {

    /**
     * Mediation codes ad units may use; starts as AM and MX and is replaced by loadRuntimes from
     * the first runtime segment or a matching source rule.
     */
    private var eligibleMediation = mutableListOf("AM", "MX")
    private var eligibilityChecked = false

    private var isMultiMediationEligible = false;
    /**
     * Country codes compared against the lowercased user country; an entry "-1" turns the country
     * block off and an entry "1" limits eligibility to "us".
     */
    private var disabledCountries : List<String> = ArrayList()
    /**
     * Minimum availableMemory required; the default -1 lets any non-negative memory value pass.
     */
    private var minMemoryAvailable = -1
    /**
     * A stored user phase at or above this value turns multi-mediation off; -1 disables that
     * check.
     */
    private var userPhaseToTurnOffMultiMed = -1

    companion object {
        /**
         * Created on the first getInstance call and shared by every later call.
         */
        private var multiMediationEligibility: MultiMediationEligibility? = null

        fun getInstance(): MultiMediationEligibility {
            if (multiMediationEligibility == null) {
                multiMediationEligibility = MultiMediationEligibility()
            }
            return multiMediationEligibility!!
        }
    }

    /**
     * Runs the checks in order and returns false at the first failure; loadRuntimes must come
     * first because the later checks read the fields it sets. Any exception is logged and yields
     * false.
     */
    private fun loadRuntimesAndCheckEligible(): Boolean {

        try {
            val experimentName =
                if (AdmonMediation.getInstance().admonConfig.getIsDtBuild()) {
                    "admon_multi_mediation_dt_v2"
                } else {
                    "admon_multi_mediation_v2"
                }

            // Variant 0 is control and exits; variants 1 to 3 pick their runtime key, and any
            // other value leaves runtimeString empty, which also returns false.
            var multiMediationVariant = AdmonMediation.getInstance().admonConfig.getExperimentVariant(experimentName)
            if(multiMediationVariant == 0) {
                Logger.d("mediation log: adsSdk: multiMediation: eligibility: user in control, returning..")
                return false
            }

            var runtimeString = ""
            if(multiMediationVariant == 1){
                runtimeString = AdmonMediation.getInstance().admonConfig.getRuntime("admon_multimed_var1")
            }
            else if(multiMediationVariant == 2){
                runtimeString = AdmonMediation.getInstance().admonConfig.getRuntime("admon_multimed_var2")
            }
            else if(multiMediationVariant == 3){
                runtimeString = AdmonMediation.getInstance().admonConfig.getRuntime("admon_multimed_var3")
            }

            Logger.d("mediation log: adsSdk: multiMediation: eligibility: runtime string is: $runtimeString")

            if (runtimeString.isNotEmpty()) {
                val loadSuccess = loadRuntimes(runtimeString)
                if (!loadSuccess) {
                    Logger.d("mediation log: adsSdk: multiMediation: eligibility: load runtime failure, returning..")
                    return false
                }
            } else {
                return false
            }

            val userCountry = AdmonMediation.getInstance().admonConfig.userCountry.lowercase(Locale.ROOT)
            Logger.d("mediation log: adsSdk: multiMediation: eligibility: checking country: $userCountry, memoryAvailable: ${AdmonMediation.getInstance().admonConfig.availableMemory}")

            // List entries are matched as written, so only lowercase codes can match; e.g. list
            // [in, br] with user country "IN" returns false.
            if (!disabledCountries.contains("-1") && disabledCountries.contains(AdmonMediation.getInstance().admonConfig.userCountry.lowercase(
                    Locale.ROOT))) {
                Logger.d("mediation log: adsSdk: multiMediation: eligibility: user belongs to disabled countries, returning..")
                return false
            }

            if (disabledCountries.contains("1")) {
                val userLowerCaseCountry = AdmonMediation.getInstance().admonConfig.userCountry.lowercase(
                    Locale.ROOT);
                if (userLowerCaseCountry != "us") {
                    Logger.d("mediation log: adsSdk: multiMediation: eligibility: only US country eligible, user not present in US.")
                    return false
                }
            }

            // E.g. minMemoryAvailable 2048 with availableMemory 1500 returns false.
            if (minMemoryAvailable > AdmonMediation.getInstance().admonConfig.availableMemory) {
                Logger.d("mediation log: adsSdk: multiMediation: eligibility: available memory is less than minEligible memory")
                return false
            }

            // A blank setting or a threshold of -1 skips this check; a non-numeric stored phase
            // throws and is caught below, giving false. E.g. threshold 3 and stored "4" returns
            // false.
            val currentUserPhase = DataBaseHelper.getFromSettings("limited_ad_type_user_phase")
            if (!currentUserPhase.isNullOrBlank() && userPhaseToTurnOffMultiMed != -1 && currentUserPhase.toInt() >= userPhaseToTurnOffMultiMed) {
                Logger.d("mediation log: adsSdk: multiMediation: eligibility: user phase for limited adTypes greater than $userPhaseToTurnOffMultiMed")
                return false
            }

            Logger.d("mediation log: adsSdk: multiMediation: eligibility: All checks passed, MultiMediation Enabled.")
            return true

        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
            return false
        }
    }

    /**
     * Returns the stored result when eligibilityChecked is set; otherwise runs the full check,
     * stores it in isMultiMediationEligible and returns it.
     */
    fun checkIsMultiMediationEnabled(): Boolean {
        if (eligibilityChecked) {
            return isMultiMediationEligible
        }

        isMultiMediationEligible = loadRuntimesAndCheckEligible()
        return isMultiMediationEligible
    }

    /**
     * Builds the fallback ad unit name from the first eligible mediation code plus a type suffix;
     * unrecognised codes fall back to AM, and an unknown adType or an exception gives an empty
     * string. E.g. eligibleMediation [mx, AM] and adType 3 give "MXRV0".
     */
    fun getDefaultAdUnitName(adType: Int): String {
        try {
            var mediationCode = "AM"
            if (eligibleMediation.isNotEmpty()) {
                mediationCode = when (eligibleMediation[0].uppercase()) {
                    "MX" -> {
                        "MX"
                    }
                    "AM" -> {
                        "AM"
                    }
                    "LP" -> {
                        "LP"
                    }
                    else -> {
                        "AM"
                    }
                }
            }

            // Ad types: 1 interstitial, 2 banner, 3 rewarded, 4 app open
            if (adType == 1) {
                return "${mediationCode}IT0"
            } else if (adType == 2) {
                return "${mediationCode}BN0"
            } else if (adType == 3) {
                return "${mediationCode}RV0"
            } else if (adType == 4) {
                return "${mediationCode}AO0"
            }
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
        return ""
    }

    /**
     * Extracts the mediation code from the unit name with MediationUtil and checks it, uppercased,
     * against eligibleMediation; list entries are not uppercased, so a lowercase entry never
     * matches.
     */
    fun isAdUnitMediationEligible(adUnitName: String): Boolean {
        val mediationTag = MediationUtil.getMediationCodeForAdUnitName(adUnitName)
        return eligibleMediation.contains(mediationTag.uppercase(Locale.ROOT))
    }

    // Format: mediations:sourceRules:disabledCountries:minMemory:turnOffPhase
    fun loadRuntimes(runtimesString: String): Boolean {

        // Needs at least two colon-separated segments, else false. Each field is overwritten only
        // when its segment exists and is non-empty, so values from an earlier call persist
        // otherwise. E.g. "AM_MX:organic@0_30&0_7@MX:in_br:2048:3" sets the list to [AM, MX], lets
        // the source rules replace it, then sets disabledCountries [in, br], minMemoryAvailable
        // 2048 and phase threshold 3.
        try {
            if (runtimesString.isBlank()) {
                return false
            }

            val rtStringList = runtimesString.split(":")
            if (rtStringList.size < 2) {
                return false
            }

            if (rtStringList[0].isNotEmpty()) {
                eligibleMediation = rtStringList[0].split("_").toMutableList()
            }

            Logger.d("mediation log: adsSdk: multiMediation: eligibility: default mediation list: $eligibleMediation")

            // Errors in the source rules, such as a non-numeric range, are logged here without
            // aborting, so the list from the first segment stays and the remaining segments are
            // still parsed.
            try {
                val installSource = AdmonMediation.getInstance().admonConfig.userInstallSource
                val userPayer = AdmonMediation.getInstance().featureController.historicClient.userPayerStatus
                val installDay = AdmonMediation.getInstance().featureController.historicClient.calenderDayForUser
                if (rtStringList[1].isNotEmpty()) {
                    // Rules are separated by "|" and each must be
                    // source@payerRange&nonPayerRange@mediations; the first rule whose source
                    // matches case-insensitively and whose range for the user's payer status
                    // contains installDay wins. E.g. rule "organic@0_30&0_7@MX" for a non-payer on
                    // day 5 sets the list to [MX].
                    val singlePayerStringList = rtStringList[1].split("|").toMutableList()
                    for (payerString in singlePayerStringList) {
                        Logger.d("mediation log: adsSdk: multiMediation: eligibility: checking single source $payerString")
                        val sourceStringList = payerString.split("@")

                        if (sourceStringList.size != 3) {
                            continue
                        }

                        Logger.d("mediation log: adsSdk: multiMediation: eligibility: userInstallSource:$installSource currentSource ${sourceStringList[0]}")
                        if (sourceStringList[0].lowercase(Locale.ROOT) == installSource.lowercase(Locale.ROOT)) {

                            Logger.d("mediation log: adsSdk: multiMediation: eligibility: userInstallSource:$installSource valid for $singlePayerStringList")

                            val payerRangeList = sourceStringList[1].split("&")
                            if (payerRangeList.size != 2) {
                                continue
                            }

                            val rangeStringList = if (userPayer) payerRangeList[0].split("_") else payerRangeList[1].split("_")
                            // Range bounds are inclusive; a range without exactly two parts is
                            // skipped.
                            if (rangeStringList.size == 2 && installDay >= rangeStringList[0].toInt() && installDay <= rangeStringList[1].toInt()) {
                                Logger.d("mediation log: adsSdk: multiMediation: eligibility: userInstallSource: $singlePayerStringList, All checks passed, assigning mediation list")
                                eligibleMediation = sourceStringList[2].split("_").toMutableList()
                                break
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                AdmonMediation.getInstance().admonConfig.logException(e)
            }

            if (rtStringList.size >= 3 && rtStringList[2].isNotEmpty()) {
                disabledCountries = rtStringList[2].split("_").toMutableList()
            }

            if (rtStringList.size >= 4 && rtStringList[3].isNotEmpty()) {
                // A non-numeric memory or phase value throws to the outer catch and returns false,
                // though fields already assigned keep their new values.
                minMemoryAvailable = rtStringList[3].toInt()
            }

            if (rtStringList.size >= 5 && rtStringList[4].isNotEmpty()) {
                userPhaseToTurnOffMultiMed = rtStringList[4].toInt()
            }

            Logger.d("mediation log: adsSdk: multiMediation: ELIGIBILITY: Final mediation list: $eligibleMediation")
            Logger.d("mediation log: adsSdk: multiMediation: ELIGIBILITY: disabled countries list: $disabledCountries")
            Logger.d("mediation log: adsSdk: multiMediation: ELIGIBILITY: minMemoryAvailable : $minMemoryAvailable")
            Logger.d("mediation log: adsSdk: multiMediation: ELIGIBILITY: multiMediationTurnOffPhase : $userPhaseToTurnOffMultiMed")

            return true
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
            return false
        }
    }

}
