/*
 * Holds fixed per-game on/off values for a set of ad and game features and answers lookups against
 * them. Three tables (JAM_FLAGS, TOUR_FLAGS, JAM2_FLAGS) each give every Flag a boolean, and
 * GAME_FLAGS ties each table to a numeric game id (11, 31 and 41). isEnabled first picks the table
 * by game id and then reads the flag within it, treating an unknown id or a flag with no entry as
 * off. The one-argument isEnabled always asks about game 11. All tables are static final fields
 * set up once when the class loads, and nothing here changes them afterwards.
 */
package in.mellavo;

import java.util.Map;

public class FeatureFlags {
    /**
     * Each constant is a feature checked through isEnabled; a new constant with no entry in a
     * game's table reads as false for that game, because the lookup defaults to false.
     */
    public enum Flag {
        PRICE_CEILING_BANNER,
        DT_BUILD,
        EARLY_COHORT,
        RV_CACHING,
        RV_AFTER_REWARD,
        MEMORY_TRACKING,
        MULTIPLE_BANNER_CACHING,
        AUDIO_ADS_MEDIATION,
        RV_COOL_DOWN_PAYERS,
        SELECTIVE_INIT,
        LIMITED_AD_TYPES_INIT,
        ADS_SOUND,
        AD_SURFACING_BANNER,
        AD_SURFACING_INTERSTITIAL,
        AD_SURFACING_VIDEO,
        FORCE_CLOSE_ADS,
        IT_CACHING_V3,
        AUDIO_ADS_CACHING,
        CUSTOM_ADAPTER,
        IT_ADS_PERSONALISATION,
        POST_BID_ADS,
        APP_OPEN,
        MULTI_MEDIATION,
        UID_INTEGRATION,
        WORD_MASTER_WITH_ADS,
        NO_ADS_PRICING,
        MYSTERY_BOX,
        SCREEN_TRANSITION,
        ADS_ON_INACTIVITY,
        RV_CACHING_V3,
        PRE_BID,

        /**
         * B2B_ADS, like RV_LADDER below, is false in all three tables, so isEnabled returns false
         * for it for every game id.
         */
        B2B_ADS,

        RV_LADDER
    }

    /**
     * Table for game id 11, and so the one behind the one-argument isEnabled; every flag is on
     * except POST_BID_ADS, B2B_ADS and RV_LADDER.
     */
    private static final Map<Flag, Boolean> JAM_FLAGS = Map.ofEntries(new Map.Entry[]{
            Map.entry(Flag.PRICE_CEILING_BANNER, true),
            Map.entry(Flag.DT_BUILD, true),
            Map.entry(Flag.EARLY_COHORT, true),
            Map.entry(Flag.RV_CACHING, true),
            Map.entry(Flag.RV_AFTER_REWARD, true),
            Map.entry(Flag.MEMORY_TRACKING, true),
            Map.entry(Flag.MULTIPLE_BANNER_CACHING, true),
            Map.entry(Flag.AUDIO_ADS_MEDIATION, true),
            Map.entry(Flag.RV_COOL_DOWN_PAYERS, true),
            Map.entry(Flag.SELECTIVE_INIT, true),
            Map.entry(Flag.LIMITED_AD_TYPES_INIT, true),
            Map.entry(Flag.ADS_SOUND, true),
            Map.entry(Flag.AD_SURFACING_BANNER, true),
            Map.entry(Flag.AD_SURFACING_INTERSTITIAL, true),
            Map.entry(Flag.AD_SURFACING_VIDEO, true),
            Map.entry(Flag.FORCE_CLOSE_ADS, true),
            Map.entry(Flag.IT_CACHING_V3, true),
            Map.entry(Flag.AUDIO_ADS_CACHING, true),
            Map.entry(Flag.CUSTOM_ADAPTER, true),
            Map.entry(Flag.IT_ADS_PERSONALISATION, true),
            Map.entry(Flag.POST_BID_ADS, false),
            Map.entry(Flag.APP_OPEN, true),
            Map.entry(Flag.MULTI_MEDIATION, true),
            Map.entry(Flag.UID_INTEGRATION, true),
            Map.entry(Flag.WORD_MASTER_WITH_ADS, true),
            Map.entry(Flag.NO_ADS_PRICING, true),
            Map.entry(Flag.MYSTERY_BOX, true),
            Map.entry(Flag.SCREEN_TRANSITION, true),
            Map.entry(Flag.ADS_ON_INACTIVITY, true),
            Map.entry(Flag.RV_CACHING_V3, true),
            Map.entry(Flag.PRE_BID, true),

            Map.entry(Flag.B2B_ADS, false),

            Map.entry(Flag.RV_LADDER, false)
    });

    /**
     * Table for game id 31; POST_BID_ADS is on here but off in JAM_FLAGS, so the same flag gives a
     * different answer depending on the game id passed.
     */
    private static final Map<Flag, Boolean> TOUR_FLAGS = Map.ofEntries(new Map.Entry[]{
            Map.entry(Flag.PRICE_CEILING_BANNER, true),
            Map.entry(Flag.DT_BUILD, false),
            Map.entry(Flag.EARLY_COHORT, false),
            Map.entry(Flag.RV_CACHING, true),
            Map.entry(Flag.RV_AFTER_REWARD, true),
            Map.entry(Flag.MEMORY_TRACKING, true),
            Map.entry(Flag.MULTIPLE_BANNER_CACHING, true),
            Map.entry(Flag.AUDIO_ADS_MEDIATION, true),
            Map.entry(Flag.RV_COOL_DOWN_PAYERS, false),
            Map.entry(Flag.SELECTIVE_INIT, true),
            Map.entry(Flag.LIMITED_AD_TYPES_INIT, true),
            Map.entry(Flag.ADS_SOUND, false),
            Map.entry(Flag.AD_SURFACING_BANNER, false),
            Map.entry(Flag.AD_SURFACING_INTERSTITIAL, false),
            Map.entry(Flag.AD_SURFACING_VIDEO, false),
            Map.entry(Flag.FORCE_CLOSE_ADS, false),
            Map.entry(Flag.IT_CACHING_V3, true),
            Map.entry(Flag.AUDIO_ADS_CACHING, true),
            Map.entry(Flag.CUSTOM_ADAPTER, false),
            Map.entry(Flag.IT_ADS_PERSONALISATION, true),
            Map.entry(Flag.POST_BID_ADS, true),
            Map.entry(Flag.APP_OPEN, true),
            Map.entry(Flag.MULTI_MEDIATION, false),
            Map.entry(Flag.UID_INTEGRATION, true),
            Map.entry(Flag.WORD_MASTER_WITH_ADS, false),
            Map.entry(Flag.NO_ADS_PRICING, false),
            Map.entry(Flag.MYSTERY_BOX, true),
            Map.entry(Flag.SCREEN_TRANSITION, false),
            Map.entry(Flag.ADS_ON_INACTIVITY, true),
            Map.entry(Flag.RV_CACHING_V3, false),
            Map.entry(Flag.PRE_BID, false),

            Map.entry(Flag.B2B_ADS, false),

            Map.entry(Flag.RV_LADDER, false)
    });

    /**
     * Table for game id 41; it keeps the AD_SURFACING flags and FORCE_CLOSE_ADS on as in
     * JAM_FLAGS, but turns off RV_COOL_DOWN_PAYERS, CUSTOM_ADAPTER, MULTI_MEDIATION and PRE_BID,
     * and turns POST_BID_ADS on.
     */
    private static final Map<Flag, Boolean> JAM2_FLAGS = Map.ofEntries(new Map.Entry[]{
            Map.entry(Flag.PRICE_CEILING_BANNER, true),
            Map.entry(Flag.DT_BUILD, true),
            Map.entry(Flag.EARLY_COHORT, true),
            Map.entry(Flag.RV_CACHING, true),
            Map.entry(Flag.RV_AFTER_REWARD, true),
            Map.entry(Flag.MEMORY_TRACKING, true),
            Map.entry(Flag.MULTIPLE_BANNER_CACHING, true),
            Map.entry(Flag.AUDIO_ADS_MEDIATION, true),
            Map.entry(Flag.RV_COOL_DOWN_PAYERS, false),
            Map.entry(Flag.SELECTIVE_INIT, true),
            Map.entry(Flag.LIMITED_AD_TYPES_INIT, true),
            Map.entry(Flag.ADS_SOUND, true),
            Map.entry(Flag.AD_SURFACING_BANNER, true),
            Map.entry(Flag.AD_SURFACING_INTERSTITIAL, true),
            Map.entry(Flag.AD_SURFACING_VIDEO, true),
            Map.entry(Flag.FORCE_CLOSE_ADS, true),
            Map.entry(Flag.IT_CACHING_V3, true),
            Map.entry(Flag.AUDIO_ADS_CACHING, false),
            Map.entry(Flag.CUSTOM_ADAPTER, false),
            Map.entry(Flag.IT_ADS_PERSONALISATION, false),
            Map.entry(Flag.POST_BID_ADS, true),
            Map.entry(Flag.APP_OPEN, true),
            Map.entry(Flag.MULTI_MEDIATION, false),
            Map.entry(Flag.UID_INTEGRATION, true),
            Map.entry(Flag.WORD_MASTER_WITH_ADS, false),
            Map.entry(Flag.NO_ADS_PRICING, false),
            Map.entry(Flag.MYSTERY_BOX, false),
            Map.entry(Flag.SCREEN_TRANSITION, false),
            Map.entry(Flag.ADS_ON_INACTIVITY, false),
            Map.entry(Flag.RV_CACHING_V3, false),
            Map.entry(Flag.PRE_BID, false),

            Map.entry(Flag.B2B_ADS, false),

            Map.entry(Flag.RV_LADDER, false)
    });

    // Keyed by game id
    private static final Map<Integer, Map<Flag, Boolean>> GAME_FLAGS = Map.of(
            11, JAM_FLAGS,
            31, TOUR_FLAGS,
            41, JAM2_FLAGS
    );

    /**
     * Two-step lookup. For example, isEnabled(Flag.PRE_BID, 41) finds JAM2_FLAGS for id 41 and
     * then reads false for PRE_BID, while the same flag with id 11 reads true from JAM_FLAGS.
     */
    public static boolean isEnabled(Flag flag, int game) {
        Map<Flag, Boolean> flags = GAME_FLAGS.get(game);
        // A game id with no table, such as 99, has no entry in GAME_FLAGS, so every flag reads as
        // off for it.
        if (flags == null) {
            return false;
        } else {
            // getOrDefault gives false when the flag has no entry in this game's table; the
            // Boolean found is unboxed to the primitive return value.
            return flags.getOrDefault(flag, false);
        }
    }

    /**
     * Fixed to game id 11, so answers come from JAM_FLAGS. For example,
     * isEnabled(Flag.POST_BID_ADS) is false, while isEnabled(Flag.POST_BID_ADS, 31) is true.
     */
    public static boolean isEnabled(Flag flag) {
        return isEnabled(flag, 11);
    }
}
