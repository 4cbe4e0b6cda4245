/*
 * Keeps one shared table that maps ad unit names such as "AMIT0" to AdUnitPlacementData, each
 * built from a default ad unit id string and a map from Double keys to other id strings.
 * loadAdUnitData fills the table. It uses the list AbJsonDownloader returns for the current build
 * number, or the bundled tables chosen by the config's gameId() if that list is null or empty. The
 * lookup methods then read the table. The table and the single AbInfra instance both live in the
 * companion object, so every getInstance() caller sees the same data. Until loading finishes,
 * lookups return an empty list, an empty string or null.
 */
package `in`.mellavo.admon.multiMediation.abInfra

import `in`.mellavo.admon.AdmonMediation

/**
 * Has no state of its own besides the four lazy experiment variants. All ad unit data goes through
 * the companion's adUnitPlacements, so two instances would read and write the same table.
 */
class AbInfra {
    /**
     * Asks the AdmonMediation config for the variant on first access and caches the result for the
     * life of this instance. A later change in the config is not seen here. Accessing it before
     * AdmonMediation is set up runs the lookup at that moment.
     */
    val bannerVariant by lazy {
        AdmonMediation.getInstance().getAdmonConfig().getExperimentVariant("admon_multi_mediation_banner_psg")
    }
    /**
     * Same one-time lookup as bannerVariant, using its own experiment key string.
     */
    val interstitialVariant by lazy {
        AdmonMediation.getInstance().getAdmonConfig().getExperimentVariant("admon_multi_mediation_inter_psg")
    }
    /**
     * Same one-time lookup, with the key string used as it stands.
     */
    val rewardedVariant  by lazy {
        AdmonMediation.getInstance().getAdmonConfig().getExperimentVariant("admon_multi_mediation_w2e_psg")
    }
    /**
     * Same one-time lookup for the last of the four experiment keys. Each property resolves on its
     * own, so reading one does not trigger the others.
     */
    val appOpenVariant  by lazy {
        AdmonMediation.getInstance().getAdmonConfig().getExperimentVariant("admon_multi_mediation_app_open_psg")
    }


    /**
     * Writes the bundled entries for the current gameId() into the shared table. It only puts keys
     * and never clears the map. Entries already present stay unless a branch overwrites the same
     * name. If gameId() matches none of the branches, nothing is written, and a first load leaves
     * the table empty.
     */
    private fun loadDefaultAdUnits() {
        // Each branch calls gameId() again and compares it with a fixed number. For example, a
        // config returning 14 fails the checks for 8, 9 and 11 and then runs the fourth branch.
        // The number only selects a table here and is not used anywhere else.
        if (AdmonMediation.getInstance().getAdmonConfig()
                .gameId() == 8
        ) {
            // The Double-keyed map can point several keys at the same id. Here 0.02, 0.04 and 0.06
            // all map to one string, and only the keys differ.
            adUnitPlacements["AMBN0"] = AdUnitPlacementData(
                "ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_1", mutableMapOf(
                    Pair(0.02, "ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_2"),
                    Pair(0.04, "ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_2"),
                    Pair(0.06, "ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_2")
                )
            )

            // The default and the single keyed id here are the reverse of AMBN0's, so the two
            // names refer to each other's ids.
            adUnitPlacements["AMBN1"] = AdUnitPlacementData(
                "ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_2", mutableMapOf(
                    Pair(0.02, "ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_1")
                )
            )
            // Keys need not start at the same value in every entry: this map starts at 0.03, while
            // AMBN0 starts at 0.02.
            adUnitPlacements["AMIT0"] = AdUnitPlacementData(
                "ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_5",mutableMapOf(
                    Pair(0.03,"ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_3"),
                    Pair(0.05,"ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_4")
                )
            )

            adUnitPlacements["AMIT1"] = AdUnitPlacementData(
                "ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_6",mutableMapOf(
                    Pair(0.07,"ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_7"),
                    Pair(0.08,"ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_8")
                )
            )
            // The default id is also the value of every keyed entry, and AMIT0 uses the same
            // default. Two names can therefore resolve to the same ad unit.
            adUnitPlacements["AMIT2"] = AdUnitPlacementData(
                "ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_5",mutableMapOf(
                    Pair(0.02, "ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_5"),
                    Pair(0.04, "ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_5"),
                    Pair(0.06, "ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_5")
                )
            )

            // The default is a different kind of id string from the keyed values, which use the
            // ca-app-pub form. The table does not require one form per entry.
            adUnitPlacements["MXIT0"] = AdUnitPlacementData(
                "MAX_AD_UNIT_ID_1", mutableMapOf(
                    Pair(0.02, "ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_5"),
                    Pair(0.04, "ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_5"),
                    Pair(0.06, "ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_5")
                )
            )
            // An empty map is allowed. This entry then holds only its default id.
            adUnitPlacements["MXRV0"] = AdUnitPlacementData(
                "MAX_AD_UNIT_ID_2", mutableMapOf(
                )
            )
            // This has the same contents as AMIT1, but each mutableMapOf call builds its own map,
            // so changing one entry's map leaves the other unchanged.
            adUnitPlacements["AMRV0"] = AdUnitPlacementData(
                "ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_6", mutableMapOf(
                    Pair(0.07,"ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_7"),
                    Pair(0.08,"ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_8")
                )
            )
        } else if (AdmonMediation.getInstance().getAdmonConfig().gameId() == 9){
            // For this game every entry has an empty map. The names differ from the first branch:
            // AMBN2, AMBN3, AMIT3, AMRV1 to AMRV3 and MXBN0 to MXBN2 are added.
            adUnitPlacements["AMBN0"] = AdUnitPlacementData(
                "ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_9",mutableMapOf()
            )

            adUnitPlacements["AMBN1"] = AdUnitPlacementData(
                "ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_10", mutableMapOf(
                )
            )

            adUnitPlacements["AMBN2"] = AdUnitPlacementData(
                "ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_11",mutableMapOf()
            )

            adUnitPlacements["AMBN3"] = AdUnitPlacementData(
                "ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_12",mutableMapOf()
            )

            adUnitPlacements["AMIT0"] = AdUnitPlacementData(
                "ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_13",mutableMapOf()
            )

            adUnitPlacements["AMIT1"] = AdUnitPlacementData(
                "ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_14",mutableMapOf()
            )

            adUnitPlacements["AMIT2"] = AdUnitPlacementData(
                "ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_15",mutableMapOf()
            )

            adUnitPlacements["AMIT3"] = AdUnitPlacementData(
                "ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_16",mutableMapOf()
            )

            adUnitPlacements["AMRV0"] = AdUnitPlacementData(
                "ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_17",mutableMapOf()
            )

            adUnitPlacements["AMRV1"] = AdUnitPlacementData(
                "ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_18",mutableMapOf()
            )

            adUnitPlacements["AMRV2"] = AdUnitPlacementData(
                "ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_19",mutableMapOf()
            )

            adUnitPlacements["AMRV3"] = AdUnitPlacementData(
                "ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_20",mutableMapOf()
            )

            // The MX names have no MXBN3, MXIT3, MXRV2 or MXRV3 in this branch. Asking for those
            // names here gives null from getPlacementsInfoForAdUnit and an empty string from
            // getDefaultAdUnitIdForAdUnit.
            adUnitPlacements["MXBN0"] = AdUnitPlacementData(
                "MAX_AD_UNIT_ID_3",mutableMapOf()
            )

            adUnitPlacements["MXBN1"] = AdUnitPlacementData(
                "MAX_AD_UNIT_ID_4",mutableMapOf()
            )

            adUnitPlacements["MXBN2"] = AdUnitPlacementData(
                "MAX_AD_UNIT_ID_5",mutableMapOf()
            )

            adUnitPlacements["MXIT0"] = AdUnitPlacementData(
                "MAX_AD_UNIT_ID_6",mutableMapOf()
            )

            adUnitPlacements["MXIT1"] = AdUnitPlacementData(
                "MAX_AD_UNIT_ID_7",mutableMapOf()
            )

            adUnitPlacements["MXIT2"] = AdUnitPlacementData(
                "MAX_AD_UNIT_ID_8",mutableMapOf()
            )
            adUnitPlacements["MXRV0"] = AdUnitPlacementData(
                "MAX_AD_UNIT_ID_9",mutableMapOf()
            )

            adUnitPlacements["MXRV1"] = AdUnitPlacementData(
                "MAX_AD_UNIT_ID_10",mutableMapOf()
            )
        } else if (AdmonMediation.getInstance().getAdmonConfig().gameId() == 11){
            // The same name layout as the previous branch, plus MXBN3, MXIT3, MXRV2 and MXRV3, all
            // with empty maps.
            adUnitPlacements["AMBN0"] = AdUnitPlacementData(
                "ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_21",mutableMapOf()
            )

            adUnitPlacements["AMBN1"] = AdUnitPlacementData(
                "ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_22", mutableMapOf(
                )
            )

            adUnitPlacements["AMBN2"] = AdUnitPlacementData(
                "ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_23",mutableMapOf()
            )

            adUnitPlacements["AMBN3"] = AdUnitPlacementData(
                "ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_24",mutableMapOf()
            )

            adUnitPlacements["AMIT0"] = AdUnitPlacementData(
                "ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_25",mutableMapOf()
            )

            adUnitPlacements["AMIT1"] = AdUnitPlacementData(
                "ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_26",mutableMapOf()
            )

            adUnitPlacements["AMIT2"] = AdUnitPlacementData(
                "ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_27",mutableMapOf()
            )

            adUnitPlacements["AMIT3"] = AdUnitPlacementData(
                "ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_28",mutableMapOf()
            )

            adUnitPlacements["AMRV0"] = AdUnitPlacementData(
                "ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_29",mutableMapOf()
            )

            adUnitPlacements["AMRV1"] = AdUnitPlacementData(
                "ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_30",mutableMapOf()
            )

            adUnitPlacements["AMRV2"] = AdUnitPlacementData(
                "ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_31",mutableMapOf()
            )

            adUnitPlacements["AMRV3"] = AdUnitPlacementData(
                "ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_32",mutableMapOf()
            )

            // MXBN0 to MXBN3 exist here, unlike the branch for 9, which stops at MXBN2.
            adUnitPlacements["MXBN0"] = AdUnitPlacementData(
                "MAX_AD_UNIT_ID_11",mutableMapOf()
            )

            adUnitPlacements["MXBN1"] = AdUnitPlacementData(
                "MAX_AD_UNIT_ID_12",mutableMapOf()
            )

            adUnitPlacements["MXBN2"] = AdUnitPlacementData(
                "MAX_AD_UNIT_ID_13",mutableMapOf()
            )

            adUnitPlacements["MXBN3"] = AdUnitPlacementData(
                "MAX_AD_UNIT_ID_14",mutableMapOf()
            )

            adUnitPlacements["MXIT0"] = AdUnitPlacementData(
                "MAX_AD_UNIT_ID_15",mutableMapOf()
            )

            adUnitPlacements["MXIT1"] = AdUnitPlacementData(
                "MAX_AD_UNIT_ID_16",mutableMapOf()
            )

            adUnitPlacements["MXIT2"] = AdUnitPlacementData(
                "MAX_AD_UNIT_ID_17",mutableMapOf()
            )
            adUnitPlacements["MXIT3"] = AdUnitPlacementData(
                "MAX_AD_UNIT_ID_18",mutableMapOf()
            )

            adUnitPlacements["MXRV0"] = AdUnitPlacementData(
                "MAX_AD_UNIT_ID_19",mutableMapOf()
            )

            adUnitPlacements["MXRV1"] = AdUnitPlacementData(
                "MAX_AD_UNIT_ID_20",mutableMapOf()
            )

            adUnitPlacements["MXRV2"] = AdUnitPlacementData(
                "MAX_AD_UNIT_ID_21",mutableMapOf()
            )

            adUnitPlacements["MXRV3"] = AdUnitPlacementData(
                "MAX_AD_UNIT_ID_22",mutableMapOf()
            )
        } else if (AdmonMediation.getInstance().getAdmonConfig().gameId() == 14){
            // This branch mixes empty maps for banners with four-entry maps for AMIT0 to AMIT2 and
            // AMRV0 to AMRV1. It has no AMIT3, AMRV2 or AMRV3.
            adUnitPlacements["AMBN0"] = AdUnitPlacementData(
                "ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_33",mutableMapOf()
            )

            adUnitPlacements["AMBN1"] = AdUnitPlacementData(
                "ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_34", mutableMapOf(
                )
            )

            adUnitPlacements["AMBN2"] = AdUnitPlacementData(
                "ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_35",mutableMapOf()
            )

            adUnitPlacements["AMBN3"] = AdUnitPlacementData(
                "ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_36",mutableMapOf()
            )

            // The keys rise in steps of 0.20 from 0.10 to 0.70, and each maps to a distinct id.
            adUnitPlacements["AMIT0"] = AdUnitPlacementData(
                "ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_37",mutableMapOf(
                    Pair(0.10,"ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_38"),
                    Pair(0.30,"ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_39"),
                    Pair(0.50,"ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_40"),
                    Pair(0.70,"ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_41")
                )
            )

            adUnitPlacements["AMIT1"] = AdUnitPlacementData(
                "ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_42",mutableMapOf(
                    Pair(0.10,"ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_43"),
                    Pair(0.30,"ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_44"),
                    Pair(0.50,"ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_45"),
                    Pair(0.70,"ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_46")
                )
            )

            adUnitPlacements["AMIT2"] = AdUnitPlacementData(
                "ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_47",mutableMapOf(
                    Pair(0.10,"ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_48"),
                    Pair(0.30,"ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_49"),
                    Pair(0.50,"ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_50"),
                    Pair(0.70,"ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_51")
                )
            )

            adUnitPlacements["AMRV0"] = AdUnitPlacementData(
                "ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_52",mutableMapOf(
                    Pair(0.10,"ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_53"),
                    Pair(0.30,"ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_54"),
                    Pair(0.50,"ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_55"),
                    Pair(0.70,"ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_56")
                )
            )

            // The 0.10 and 0.50 ids are the same as in AMRV0, and 0.30 and 0.70 differ. Values may
            // repeat across entries, while keys within one map stay unique.
            adUnitPlacements["AMRV1"] = AdUnitPlacementData(
                "ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_57",mutableMapOf(
                    Pair(0.10,"ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_53"),
                    Pair(0.30,"ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_58"),
                    Pair(0.50,"ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_55"),
                    Pair(0.70,"ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_59")
                )
            )

            adUnitPlacements["MXBN0"] = AdUnitPlacementData(
                "MAX_AD_UNIT_ID_23",mutableMapOf()
            )

            adUnitPlacements["MXBN1"] = AdUnitPlacementData(
                "MAX_AD_UNIT_ID_24",mutableMapOf()
            )

            adUnitPlacements["MXBN2"] = AdUnitPlacementData(
                "MAX_AD_UNIT_ID_25",mutableMapOf()
            )

            adUnitPlacements["MXIT0"] = AdUnitPlacementData(
                "MAX_AD_UNIT_ID_26",mutableMapOf()
            )

            adUnitPlacements["MXIT1"] = AdUnitPlacementData(
                "MAX_AD_UNIT_ID_27",mutableMapOf()
            )

            adUnitPlacements["MXIT2"] = AdUnitPlacementData(
                "MAX_AD_UNIT_ID_28",mutableMapOf()
            )

            adUnitPlacements["MXRV0"] = AdUnitPlacementData(
                "MAX_AD_UNIT_ID_29",mutableMapOf()
            )

            adUnitPlacements["MXRV1"] = AdUnitPlacementData(
                "MAX_AD_UNIT_ID_30",mutableMapOf()
            )

        } else if (AdmonMediation.getInstance().getAdmonConfig().gameId() == 15){
            // Same name set as the branch for 11, with its own ids and no keyed entries.
            adUnitPlacements["AMBN0"] = AdUnitPlacementData(
                "ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_60",mutableMapOf()
            )

            adUnitPlacements["AMBN1"] = AdUnitPlacementData(
                "ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_61", mutableMapOf(
                )
            )

            adUnitPlacements["AMBN2"] = AdUnitPlacementData(
                "ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_62",mutableMapOf()
            )

            adUnitPlacements["AMBN3"] = AdUnitPlacementData(
                "ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_63",mutableMapOf()
            )

            adUnitPlacements["AMIT0"] = AdUnitPlacementData(
                "ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_64",mutableMapOf()
            )

            adUnitPlacements["AMIT1"] = AdUnitPlacementData(
                "ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_65",mutableMapOf()
            )

            adUnitPlacements["AMIT2"] = AdUnitPlacementData(
                "ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_66",mutableMapOf()
            )

            adUnitPlacements["AMIT3"] = AdUnitPlacementData(
                "ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_67",mutableMapOf()
            )

            adUnitPlacements["AMRV0"] = AdUnitPlacementData(
                "ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_68",mutableMapOf()
            )

            adUnitPlacements["AMRV1"] = AdUnitPlacementData(
                "ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_69",mutableMapOf()
            )

            adUnitPlacements["AMRV2"] = AdUnitPlacementData(
                "ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_70",mutableMapOf()
            )

            adUnitPlacements["AMRV3"] = AdUnitPlacementData(
                "ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_71",mutableMapOf()
            )

            adUnitPlacements["MXBN0"] = AdUnitPlacementData(
                "MAX_AD_UNIT_ID_31",mutableMapOf()
            )

            adUnitPlacements["MXBN1"] = AdUnitPlacementData(
                "MAX_AD_UNIT_ID_32",mutableMapOf()
            )

            adUnitPlacements["MXBN2"] = AdUnitPlacementData(
                "MAX_AD_UNIT_ID_33",mutableMapOf()
            )

            adUnitPlacements["MXBN3"] = AdUnitPlacementData(
                "MAX_AD_UNIT_ID_34",mutableMapOf()
            )

            adUnitPlacements["MXIT0"] = AdUnitPlacementData(
                "MAX_AD_UNIT_ID_35",mutableMapOf()
            )

            adUnitPlacements["MXIT1"] = AdUnitPlacementData(
                "MAX_AD_UNIT_ID_36",mutableMapOf()
            )

            adUnitPlacements["MXIT2"] = AdUnitPlacementData(
                "MAX_AD_UNIT_ID_37",mutableMapOf()
            )
            adUnitPlacements["MXIT3"] = AdUnitPlacementData(
                "MAX_AD_UNIT_ID_38",mutableMapOf()
            )

            adUnitPlacements["MXRV0"] = AdUnitPlacementData(
                "MAX_AD_UNIT_ID_39",mutableMapOf()
            )

            adUnitPlacements["MXRV1"] = AdUnitPlacementData(
                "MAX_AD_UNIT_ID_40",mutableMapOf()
            )

            adUnitPlacements["MXRV2"] = AdUnitPlacementData(
                "MAX_AD_UNIT_ID_41",mutableMapOf()
            )

            adUnitPlacements["MXRV3"] = AdUnitPlacementData(
                "MAX_AD_UNIT_ID_42",mutableMapOf()
            )
        } else if (AdmonMediation.getInstance().getAdmonConfig().gameId() == 26) {
            // Same name set as the branch for 15, with its own ids and empty maps throughout.
            adUnitPlacements["AMBN0"] = AdUnitPlacementData(
                "ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_72", mutableMapOf()
            )

            adUnitPlacements["AMBN1"] = AdUnitPlacementData(
                "ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_73", mutableMapOf(
                )
            )

            adUnitPlacements["AMBN2"] = AdUnitPlacementData(
                "ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_74", mutableMapOf()
            )

            adUnitPlacements["AMBN3"] = AdUnitPlacementData(
                "ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_75", mutableMapOf()
            )

            adUnitPlacements["AMIT0"] = AdUnitPlacementData(
                "ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_76", mutableMapOf()
            )

            adUnitPlacements["AMIT1"] = AdUnitPlacementData(
                "ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_77", mutableMapOf()
            )

            adUnitPlacements["AMIT2"] = AdUnitPlacementData(
                "ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_78", mutableMapOf()
            )

            adUnitPlacements["AMIT3"] = AdUnitPlacementData(
                "ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_79", mutableMapOf()
            )

            adUnitPlacements["AMRV0"] = AdUnitPlacementData(
                "ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_80", mutableMapOf()
            )

            adUnitPlacements["AMRV1"] = AdUnitPlacementData(
                "ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_81", mutableMapOf()
            )

            adUnitPlacements["AMRV2"] = AdUnitPlacementData(
                "ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_82", mutableMapOf()
            )

            adUnitPlacements["AMRV3"] = AdUnitPlacementData(
                "ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_83", mutableMapOf()
            )

            adUnitPlacements["MXBN0"] = AdUnitPlacementData(
                "MAX_AD_UNIT_ID_43", mutableMapOf()
            )

            adUnitPlacements["MXBN1"] = AdUnitPlacementData(
                "MAX_AD_UNIT_ID_44", mutableMapOf()
            )

            adUnitPlacements["MXBN2"] = AdUnitPlacementData(
                "MAX_AD_UNIT_ID_45", mutableMapOf()
            )

            adUnitPlacements["MXBN3"] = AdUnitPlacementData(
                "MAX_AD_UNIT_ID_46", mutableMapOf()
            )

            adUnitPlacements["MXIT0"] = AdUnitPlacementData(
                "MAX_AD_UNIT_ID_47", mutableMapOf()
            )

            adUnitPlacements["MXIT1"] = AdUnitPlacementData(
                "MAX_AD_UNIT_ID_48", mutableMapOf()
            )

            adUnitPlacements["MXIT2"] = AdUnitPlacementData(
                "MAX_AD_UNIT_ID_49", mutableMapOf()
            )
            adUnitPlacements["MXIT3"] = AdUnitPlacementData(
                "MAX_AD_UNIT_ID_50", mutableMapOf()
            )

            adUnitPlacements["MXRV0"] = AdUnitPlacementData(
                "MAX_AD_UNIT_ID_51", mutableMapOf()
            )

            adUnitPlacements["MXRV1"] = AdUnitPlacementData(
                "MAX_AD_UNIT_ID_52", mutableMapOf()
            )

            adUnitPlacements["MXRV2"] = AdUnitPlacementData(
                "MAX_AD_UNIT_ID_53", mutableMapOf()
            )

            adUnitPlacements["MXRV3"] = AdUnitPlacementData(
                "MAX_AD_UNIT_ID_54", mutableMapOf()
            )
        } else if (AdmonMediation.getInstance().getAdmonConfig().gameId() == 24){
            // This branch is checked after 26, but each test is an exact equality, so the order of
            // the branches does not change which one runs.
            adUnitPlacements["AMBN0"] = AdUnitPlacementData(
                "ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_84", mutableMapOf()
            )

            adUnitPlacements["AMBN1"] = AdUnitPlacementData(
                "ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_85", mutableMapOf(
                )
            )

            adUnitPlacements["AMBN2"] = AdUnitPlacementData(
                "ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_86", mutableMapOf()
            )

            adUnitPlacements["AMBN3"] = AdUnitPlacementData(
                "ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_87", mutableMapOf()
            )

            adUnitPlacements["AMIT0"] = AdUnitPlacementData(
                "ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_88", mutableMapOf()
            )

            adUnitPlacements["AMIT1"] = AdUnitPlacementData(
                "ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_89", mutableMapOf()
            )

            adUnitPlacements["AMIT2"] = AdUnitPlacementData(
                "ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_90", mutableMapOf()
            )

            adUnitPlacements["AMIT3"] = AdUnitPlacementData(
                "ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_91", mutableMapOf()
            )

            adUnitPlacements["AMRV0"] = AdUnitPlacementData(
                "ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_92", mutableMapOf()
            )

            adUnitPlacements["AMRV1"] = AdUnitPlacementData(
                "ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_93", mutableMapOf()
            )

            adUnitPlacements["AMRV2"] = AdUnitPlacementData(
                "ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_94", mutableMapOf()
            )

            adUnitPlacements["AMRV3"] = AdUnitPlacementData(
                "ca-app-pub-PUBLISHER_ID/AD_UNIT_ID_95", mutableMapOf()
            )

            // Only MXBN0 to MXBN2, MXIT0 to MXIT1 and MXRV0 to MXRV1 exist for this game.
            adUnitPlacements["MXBN0"] = AdUnitPlacementData(
                "MAX_AD_UNIT_ID_55", mutableMapOf()
            )

            adUnitPlacements["MXBN1"] = AdUnitPlacementData(
                "MAX_AD_UNIT_ID_56", mutableMapOf()
            )

            adUnitPlacements["MXBN2"] = AdUnitPlacementData(
                "MAX_AD_UNIT_ID_57", mutableMapOf()
            )

            adUnitPlacements["MXIT0"] = AdUnitPlacementData(
                "MAX_AD_UNIT_ID_58", mutableMapOf()
            )

            adUnitPlacements["MXIT1"] = AdUnitPlacementData(
                "MAX_AD_UNIT_ID_59", mutableMapOf()
            )

            adUnitPlacements["MXRV0"] = AdUnitPlacementData(
                "MAX_AD_UNIT_ID_60", mutableMapOf()
            )

            adUnitPlacements["MXRV1"] = AdUnitPlacementData(
                "MAX_AD_UNIT_ID_61", mutableMapOf()
            )
        }



    }

    /**
     * Returns a new list of the names in the table's iteration order. Later changes to the table
     * do not affect a list already returned. Before any load the table is empty, so the list is
     * empty.
     */
    fun getAllAdUnitNames(): List<String> {
        val adUnitNames = mutableListOf<String>()
        // The value is ignored, so the result is the key set copied in the order the map yields
        // it. For the bundled tables, built by mutableMapOf, that is the order the branch assigned
        // them.
        for ((key, _) in adUnitPlacements) {
            adUnitNames.add(key)
        }
        return adUnitNames
    }

    /**
     * Uses the name exactly as given, with no suffix removal. For example, "AMIT0" finds its entry
     * but "AMIT0_FL" does not, which gives an empty string.
     */
    fun getDefaultAdUnitIdForAdUnit(adUnitName: String): String {
        // A missing name and a loaded entry both return a String, so callers must check for the
        // empty string themselves.
        return adUnitPlacements[adUnitName]?.getDefaultAdUnit() ?: ""
    }

    /**
     * Accepts the name with or without a trailing "_FL" and returns the entry stored under the
     * shorter name, or null when there is none.
     */
    fun getPlacementsInfoForAdUnit(adUnitName: String): AdUnitPlacementData? {
        // Only one trailing "_FL" is stripped. "AMIT0_FL" becomes "AMIT0", "AMIT0" is unchanged,
        // and "AMIT0_FL_FL" becomes "AMIT0_FL", which no table holds.
        val adUnitNameReplace = adUnitName.removeSuffix("_FL")
        // The containsKey check returns null for absent names. A plain index would also return
        // null for a missing key.
        return if (adUnitPlacements.containsKey(adUnitNameReplace)) {
            adUnitPlacements[adUnitNameReplace]
        } else null
    }

    /**
     * Must finish before the lookups return data. As a suspend function, it waits for the download
     * before choosing between the fetched and the bundled table.
     */
    suspend fun loadAdUnitData() {
        // The build number is passed as its string form. The downloader alone decides which
        // entries that build gets.
        val adUnitDownloadedPlacements = abInfraJsonDownloader.getAdUnits(
            AdmonMediation.getInstance().getApplicationData().buildNumber.toString()
        )
        // Fall back to the bundled ad units when the download yields nothing
        if (adUnitDownloadedPlacements == null || adUnitDownloadedPlacements.isEmpty()) {
            // The bundled entries are written into whatever map is current. On a later call after
            // an earlier successful download, that is the downloaded map, which keeps its other
            // names.
            loadDefaultAdUnits()
            // Returns early so the else branch does not run after the defaults are loaded.
            return
        } else {
            // Replaces the shared reference with the downloaded map. From then on, every instance
            // reads that map, and no bundled entries are mixed in.
            adUnitPlacements = adUnitDownloadedPlacements
        }
    }

    /**
     * Holds the state shared by the whole process: the single instance, the table and the
     * downloader.
     */
    companion object {

        /**
         * Null until the first getInstance() call, then holds the instance for the rest of the
         * process.
         */
        private var abInfra: AbInfra? = null

        /**
         * Starts as an empty map. It is either filled in place by loadDefaultAdUnits or replaced
         * as a whole by loadAdUnitData.
         */
        private var adUnitPlacements: MutableMap<String, AdUnitPlacementData> = mutableMapOf()

        /**
         * Created once when the companion is set up and reused for every download.
         */
        private val abInfraJsonDownloader = AbJsonDownloader()

        /**
         * Creates the instance on the first call and returns the same object on later calls.
         * Creating it does not load any ad unit data, so loadAdUnitData must still be called.
         */
        fun getInstance(): AbInfra {
            if (abInfra == null) {
                abInfra = AbInfra()
            }
            return abInfra!!
        }
    }
}
