/*
 * Constants shared by the cross-promotion code: game package names with parallel numeric game ids,
 * a request code, shared-preference names and keys, and notification channel identifiers.
 */
package in.mellavo.pspn;

import in.mellavo.tripcross.R;

public class XPromoConstants {
    public static final int CountryCodes = R.array.CountryCodes;
    public static final int CONTACTS_REQUEST_ID = 3224;
    /**
     * The length of this array, 11, is also the fixed row id that DBHelper writes and updates.
     */
    public static final String[] PSGamesPackageIds = {"in.mellavo.wordtrip", "in.mellavo.tripcross", "in.crossy.daily_crossword", "in.WordSearch.WordBliss", "in.cardgame.solitaire", "com.littleengine.wordpal", "in.crossword.wordplanet", "in.daily_puzzle.crossword", "in.mellavo.wordbingo", "in.tripeaks.solitaire", "in.mellavo.wordsearch"};
    /**
     * Parallel to PSGamesPackageIds: entry i is the id for package i, and both arrays hold 11
     * entries.
     */
    public static final int[] PSGAMEIDS = {9, 11, 8, 14, 16, 10, 15, 17, 20, 18, 22};
    public static final String TRACK_XPROMO = "XPROMO";
    public static final String PREF_CONTACTS_PERM = "contacts_permission";
    public static final String GLOBAL_SHARED_PREF = "wotr_pref";
    public static final String LAST_UPDATE = "last_update";
    public static final String GAME_ID_AS_STRING = "game_id";
    public static final String CROSS_GAME_PROGRESS = "crossGameProgress";
    public static final String ALL_GAMES_DATA = "allGamesData";
    /**
     * Not final, unlike the other constants, so this value and the name below can be reassigned at
     * runtime.
     */
    static public String NOTIFICATION_CHANNEL_PUSH = "push_notif";
    static public String NOTIFICATION_CHANNEL_PUSH_NAME = "others";
}
