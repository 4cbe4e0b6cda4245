/*
 * Shared constants for cross-promotion and data sharing. PSGamesPackageIds and PSGAMEIDS are
 * parallel arrays of six entries, so the i-th id belongs to the i-th package. Also holds JSON keys
 * for the shared-data callback, the contacts-permission preference keys and the permission request
 * code.
 */
package in.mellavo.tripcross.pspn;

import in.mellavo.tripcross.R;

public class XPromoConstants {

    public static final String[] PSGamesPackageIds = {"in.mellavo.wordtrip", "in.mellavo.tripcross", "in.crossy.daily_crossword",
            "in.WordSearch.WordBliss", "in.cardgame.solitaire", "com.littleengine.wordpal"};

    public static final int[] PSGAMEIDS = {9, 11, 8, 14, 16, 10};

    /**
     * Not final, so any code can reassign these channel values at runtime.
     */
    public static String NOTIFICATION_CHANNEL_PUSH = "push_notif";
    public static String NOTIFICATION_CHANNEL_PUSH_NAME = "others";

    public static final String ALL_GAMES_DATA = "allGamesData";
    public static final String CROSS_GAME_PROGRESS = "crossGameProgress";
    public static final String LAST_UPDATE = "last_update";
    public static final String GAME_ID_AS_STRING = "game_id";

    public static final String PREF_CONTACTS_PERM = "contacts_permission";
    public static final String GLOBAL_SHARED_PREF = "wotr_pref";

    public static final int CONTACTS_REQUEST_ID = 3224;

    public static final int CountryCodes = R.array.CountryCodes;

}
