/*
 * Holds a process-wide snapshot of player progress, notification settings, experiment switches and
 * consent flags, read from a locally stored JSON document and exposed through read-only getters.
 * Callers register an Android context with setContext, then obtain the single instance through get
 * or getInstance. get throws until a context is set, and each call to get re-reads the stored JSON
 * into the same object. When no stored document exists, the static isFirstLaunch flag is raised;
 * init and onPause use it to send one-off tracking events, and onPause then clears it. No setters
 * exist, so stored data changes only on the next load.
 */
package in.mellavo;

import android.content.Context;

import in.mellavo.common.Analytics;
import in.mellavo.common.Controller;
import in.mellavo.common.Track;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;

/**
 * Only the constructor and load assign instance fields, so every getter returns either a
 * constructor default or the last value read for its key. A key missing from the stored JSON
 * leaves the earlier value in place, even across repeated loads on the same instance.
 */
public class Game {
    private int cash;
    private int lastLogin;
    private int consecutiveLogins;
    private boolean showAds ;
    private String curCountry;
    /**
     * Never read from a key of its own; load copies the curCountry value into it, so after a load
     * that finds that key it equals curCountry.
     */
    private String curLevel;
    private int puzCompleted;
    /**
     * Serves as the fallback for getTotalPuzzles when totalPuzzlesCount is 0; it has no getter of
     * its own.
     */
    private int puzzleCount;
    private boolean isPayer;
    private String ansWord;
    private int localLastSync;
    private int appOpenVersion;
    private int showDailyPuzzleNotifs;
    private int showDailyPuzzleExpiryNotifs;
    private boolean showSpinnerNotifs;
    /**
     * Starts at -1 rather than 0 and keeps that value until the stored JSON carries
     * lastScratchedDate.
     */
    private int lastScratchedDate;
    /**
     * Static, so it is shared by every caller and outlives any single load; load overwrites it
     * only when the key is present.
     */
    private static String lastNotifTimestamp = "";
    private int puzLeftInCountry;
    private int showAmysQuestNotifs;
    private int showDebugOptions;
    private boolean bonusJarFull;
    private boolean isInScratchCardVariant;
    private String notifsPriority;
    private int allNotificationCap ;
    private int eventNotificationCap;
    private int numSpinsAvailable;
    private boolean shouldShowDailyBonusCalendarNotif;
    private int nextDailyClaimTimestamp;
    private int nextDailyRewardDay;
    private boolean isAmazonBannersEnabled;
    private boolean isAmazonInterstitialEnabled;
    /**
     * Colon-separated list of whole numbers, parsed on every call to getLetterHuntNotifTimings
     * rather than once at load.
     */
    private String letterHuntNotifTimings;
    private int letterHuntObjectsRemainingToUnlock;
    private int isPiggyFullNotifEligible;
    private int isPiggyOnStoreNotifEligible;
    private int isPiggyResetNotifEligible;
    private int piggyResetTimestamp;
    private int curPiggyLevel;
    private boolean isUserEligibleForD0D1Notifs;
    private int sessionLimitForD0D1Notifs;
    private int currentSessionNumber;
    private int dForUser;
    private boolean puzzPartiallyComp;
    private int numberOfD0D1Notifications;
    private int d0d1NotifDelayAfterSession;
    private String d0d1NotifAnsWord;
    private int nextDailyBonusRewardDay;
    private int nextDailyBonusClaimTimestamp;
    private boolean shouldShowDailyBonusNotif;
    private boolean shouldSendDailyBonusMilestoneNotif;
    private int dailyBonusNotifSwitch;
    private int dailyBonusRevampVariant;
    private int notifOptsVariant  ;
    private int notifOptsV2Variant = 0;
    /**
     * When this stays 0, getTotalPuzzles falls back to puzzleCount, so that getter cannot tell a
     * stored 0 from a missing key.
     */
    private int totalPuzzlesCount;
    private boolean isInBatteryOptsVariant;
    private boolean isInBonusNotifOptsVariant;
    private int bonusNotifOptsPriotiySwitch;
    private int dailyQuestNotifCohortEligibility;
    private boolean shouldSendRVNotif;
    /**
     * Declared long and read with getLong, unlike most numeric fields, so stored values beyond the
     * int range survive; totdCooldownEndTimestamp is handled the same way, while
     * totdEventEndTimeStamp stays an int.
     */
    private long rewardedVideosNotifTimeOffsetInMillis;
    private int rewardedVideosDailyNotifCap ;
    private String totdWord;
    private int totdProgressLevel;
    private long totdCooldownEndTimestamp;
    private int totdEventEndTimeStamp;
    /**
     * These three consent flags have no getters of their own and are only combined by
     * isConsentInfoAvailable and getPrivacyPolicyStatus.
     */
    private boolean privacyPolicyStatus;
    private boolean showPrivacyPolicy;
    private boolean userOptedOut;

    /**
     * Each of the three ad-click offsets starts at 120, and the daily cap for those notifications
     * starts at 1.
     */
    private int bannerAdClickComebackNotifTimeOffset;
    private int interstitialAdClickComebackNotifTimeOffset;
    private int w2eVideoAdClickComebackNotifTimeOffset;
    private int adClickComebackDailyNotifCap;
    private boolean isValidAdClickNotifExperiment;

    /**
     * Single shared instance, created lazily by get and never replaced afterwards.
     */
    private static Game game;
    /**
     * Must be non-null before get is called; this class only checks it for null and never uses it
     * otherwise.
     */
    private static Context context;

    /**
     * Public and static, so any code can change it. Within this class, load sets it to true when
     * no stored document exists and onPause sets it to false; a load that finds a document leaves
     * it unchanged.
     */
    public static boolean isFirstLaunch;

    /**
     * Gives every field a starting value, so a first launch, where load returns before parsing,
     * still yields usable values: most counters and flags start at 0 or false, strings empty, day
     * and timestamp fields at -1, and notification caps at small positive numbers.
     */
    private Game() {
        this.cash = 0;
        this.lastLogin = 0;
        this.consecutiveLogins = 0;
        this.showAds = false;
        this.curCountry = "";
        this.curLevel = "";
        this.puzCompleted = 0;
        this.puzzleCount = 0;
        this.isPayer = false;
        this.ansWord = "";
        this.localLastSync = 0;
        this.appOpenVersion = 0;
        this.showDailyPuzzleNotifs = 0;
        this.showDailyPuzzleExpiryNotifs = 0;
        this.showSpinnerNotifs = false;
        this.lastScratchedDate = -1;
        this.puzLeftInCountry = 0;
        this.showAmysQuestNotifs = 0;
        this.showDebugOptions = 0;
        this.bonusJarFull = false;
        this.notifsPriority = "";
        this.allNotificationCap = 5;
        this.eventNotificationCap = 5;
        this.shouldShowDailyBonusCalendarNotif = false;
        this.nextDailyClaimTimestamp = -1;
        this.nextDailyRewardDay = -1;
        this.numSpinsAvailable = -1;
        this.isInScratchCardVariant = false;
        this.isAmazonBannersEnabled = false;
        this.isAmazonInterstitialEnabled = false;
        this.letterHuntNotifTimings = "";
        this.letterHuntObjectsRemainingToUnlock = 0;
        this.isPiggyFullNotifEligible = 0;
        this.isPiggyOnStoreNotifEligible = 0;
        this.isPiggyResetNotifEligible = 0;
        this.piggyResetTimestamp = 0;
        this.curPiggyLevel = 0;
        this.isUserEligibleForD0D1Notifs = false;
        this.sessionLimitForD0D1Notifs = 1;
        this.currentSessionNumber = 0;
        this.dForUser = -1;
        this.puzzPartiallyComp = false;
        this.numberOfD0D1Notifications = 0;
        this.d0d1NotifDelayAfterSession = 0;
        this.d0d1NotifAnsWord = "";
        this.nextDailyBonusRewardDay = -1;
        this.nextDailyBonusClaimTimestamp = -1;
        this.shouldShowDailyBonusNotif = false;
        this.shouldSendDailyBonusMilestoneNotif = false;
        // dailyBonusNotifSwitch starts at 1, while the variant switches around it start at 0.
        this.dailyBonusNotifSwitch = 1;
        this.dailyBonusRevampVariant = 0;
        this.notifOptsVariant = 0;
        this.notifOptsV2Variant = 0;
        this.totalPuzzlesCount = 0;
        this.isInBatteryOptsVariant = false;
        this.isInBonusNotifOptsVariant = false;
        this.bonusNotifOptsPriotiySwitch = 0;
        // Starts at 8 rather than 0; a stored dailyQuestNotifCohortEligibility replaces it.
        this.dailyQuestNotifCohortEligibility = 8;
        this.shouldSendRVNotif = false;
        this.rewardedVideosNotifTimeOffsetInMillis = 0;
        this.rewardedVideosDailyNotifCap = 1;
        this.totdWord = "";
        this.totdProgressLevel = 0;
        this.totdCooldownEndTimestamp = -1;
        this.totdEventEndTimeStamp = -1;

        this.privacyPolicyStatus = false;
        this.showPrivacyPolicy = false;
        this.userOptedOut = false;

        this.bannerAdClickComebackNotifTimeOffset = 120;
        this.interstitialAdClickComebackNotifTimeOffset = 120;
        this.w2eVideoAdClickComebackNotifTimeOffset = 120;
        this.adClickComebackDailyNotifCap = 1;
        this.isValidAdClickNotifExperiment = false;
    }

    /**
     * Stores the context statically; passing null undoes the registration, which makes
     * isContextSet false and makes get throw again.
     */
    public static void setContext(Context context) {
        Game.context = context;
    }

    public static boolean isContextSet() {
        return Game.context != null;
    }

    /**
     * Once an instance exists, returns it without touching storage, so it never picks up data
     * written after the first load. Only the very first call goes through get and can throw.
     */
    public static Game getInstance() throws Exception {
        if(Game.game != null) return Game.game;
        return Game.get();
    }

    /**
     * Throws a plain checked Exception when no context is registered. Otherwise it creates the
     * instance on first use and calls load every time, ignoring its boolean result, so a missing
     * or unreadable document still yields the object holding defaults or previously loaded values.
     */
    public static Game get() throws Exception {
        if(Game.context == null) {
            throw new Exception("Game context must be initialized before asking for game object.");
        }

        if(Game.game == null) Game.game = new Game();
        // Runs on every call, so each call to get costs a storage read and a JSON parse.
        Game.game.load();
        return Game.game;
    }

    /**
     * Relies on isFirstLaunch having been set by an earlier load, so get must run first for the
     * first_launch event to fire. On a first launch it hands the activity to Controller and sends
     * the event at once; otherwise it does nothing, and Controller does not receive the activity.
     */
    public static void init(AppActivity activity) {
        if(Game.isFirstLaunch) {
            Controller.setContext(activity);
            // The current timestamp becomes a string by concatenation with an empty string, and
            // the OS version fills the next slot; every other slot gets an empty string.
            Track.trackCounterImmediate("first_launch", "start", "", "", "" + Util.getCurrentTimestamp(), Util.getOsVersion(), "", "", "");
        }
    }

    public int getCash() { return this.cash; }
    public int getLastLogin() { return this.lastLogin; }
    public int getConsecutiveLogins() { return this.consecutiveLogins; }
    public boolean getShowAds() { return this.showAds; }
    public boolean isBonusJarFull(){return this.bonusJarFull; }

    public boolean getIsPayer() { return this.isPayer; }

    public String getCurCountry() { return this.curCountry; }
    public String getCurLevel() { return this.curLevel; }
    public int getPuzCompleted() { return this.puzCompleted; }
    public int getPuzLeftInCountry() {return this.puzLeftInCountry; }

    public String getAnsWord() { return this.ansWord; }
    public int getLocalLastSync() { return this.localLastSync; }

    public int getAppOpenVersion() {
        return this.appOpenVersion;
    }

    public int getShowDailyPuzzleNotifs(){ return this.showDailyPuzzleNotifs; }
    public int getShowDailyPuzzleExpiryNotifs(){ return this.showDailyPuzzleExpiryNotifs; }
    public boolean getShowSpinnerNotifs(){ return this.showSpinnerNotifs; }
    public int getLastScratchedDate(){ return this.lastScratchedDate; }
    /**
     * Static, so it works before any instance exists; it returns the empty string until a load
     * finds the key.
     */
    public static String getLastNotifTimestamp(){ return lastNotifTimestamp; }
    public static boolean getIsFirstLaunch() {return Game.isFirstLaunch;}

    /**
     * Reads the stored JSON text and copies each known key into its field, returning true only
     * when parsing reaches the end. A null string means nothing has been stored yet, so it sets
     * isFirstLaunch and returns false with all fields untouched. Any exception, such as malformed
     * JSON or a value that cannot be read as the requested type, is logged and yields false.
     * Fields assigned before the failing key keep their new values, and the rest keep their old
     * ones.
     */
    private boolean load() {
        try {
            String jsonStr = GameSpecific.loadFromLocalStorage("trcr.json");

            if(jsonStr == null) {
                // Only this path marks a first launch; a load that finds a document never clears
                // the flag.
                Game.isFirstLaunch = true;
                return false;
            }

            JSONObject json = new JSONObject(jsonStr);

            // Each key is guarded with has, so an absent key keeps the current value. getInt and
            // getBoolean accept values the JSON library can coerce and otherwise throw, which
            // skips every later key.
            if(json.has("cash")) {
                this.cash = json.getInt("cash");
            }

            if(json.has("lastLogin")) {
                this.lastLogin = json.getInt("lastLogin");
            }

            if(json.has("consecutiveLogins")) {
                this.consecutiveLogins = json.getInt("consecutiveLogins");
            }

            if(json.has("showAds")) {
                this.showAds = json.getBoolean("showAds");
            }

            // One stored value fills both curCountry and curLevel.
            if(json.has("curCountry")) {
                this.curCountry = json.getString("curCountry");
                this.curLevel = json.getString("curCountry");
            }

            if(json.has("puzCompleted")) {
                this.puzCompleted = json.getInt("puzCompleted");
            }

            if(json.has("puzzleCount")) {
                this.puzzleCount = json.getInt("puzzleCount");
            }

            if(json.has("isPayer")) {
                this.isPayer = json.getBoolean("isPayer");
            }

            if(json.has("ansWord")) {
                this.ansWord = json.getString("ansWord");
            }

            if(json.has("localLastSync")) {
                this.localLastSync = json.getInt("localLastSync");
            }

            if(json.has("appOpenVersion")) {
                this.appOpenVersion = json.getInt("appOpenVersion");
            }

            if(json.has("showDailyPuzzleNotifs")) {
                this.showDailyPuzzleNotifs = json.getInt("showDailyPuzzleNotifs");
            }

            if(json.has("showDailyPuzzleExpiryNotifs")) {
                this.showDailyPuzzleExpiryNotifs = json.getInt("showDailyPuzzleExpiryNotifs");
            }

            if(json.has("showSpinnerNotifs")) {
                this.showSpinnerNotifs = json.getBoolean("showSpinnerNotifs");
            }

            if(json.has("lastScratchedDate")) {
                this.lastScratchedDate = json.getInt("lastScratchedDate");
            }


            if(json.has("puzLeftInCountry")) {
                this.puzLeftInCountry = json.getInt("puzLeftInCountry");
            }

            if(json.has("showAmysQuestNotifs")) {
                this.showAmysQuestNotifs = json.getInt("showAmysQuestNotifs");
            }

            if(json.has("showDebugOptions")) {
                this.showDebugOptions = json.getInt("showDebugOptions");
            }

            if(json.has("bonusJarFull")) {
                this.bonusJarFull = json.getBoolean("bonusJarFull");
            }

            if(json.has("isInScratchCardVariant")) {
                this.isInScratchCardVariant = json.getBoolean("isInScratchCardVariant");
            }

            // Writes the static field, so every caller sees the value through the static getter,
            // not just this instance.
            if(json.has("lastNotifTimestamp")) {
                Game.lastNotifTimestamp = json.getString("lastNotifTimestamp");
            }

            if(json.has("notifsPriority")) {
                this.notifsPriority = json.getString("notifsPriority");
            }

            if(json.has("numSpinsAvailable")) {
                this.numSpinsAvailable = json.getInt("numSpinsAvailable");
            }
            if(json.has("shouldShowDailyBonusCalendarNotif")) {
                this.shouldShowDailyBonusCalendarNotif = json.getBoolean("shouldShowDailyBonusCalendarNotif");
            }
            if(json.has("nextDailyClaimTimestamp")) {
                this.nextDailyClaimTimestamp = json.getInt("nextDailyClaimTimestamp");
            }
            if(json.has("nextDailyRewardDay")) {
                this.nextDailyRewardDay = json.getInt("nextDailyRewardDay");
            }
            if(json.has("allNotificationCap")) {
                this.allNotificationCap = json.getInt("allNotificationCap");
            }
            if(json.has("eventNotificationCap")) {
                this.eventNotificationCap = json.getInt("eventNotificationCap");
            }

            if(json.has("isAmazonBannersEnabled")) {
                this.isAmazonBannersEnabled = json.getBoolean("isAmazonBannersEnabled");
            }

            if(json.has("isAmazonInterstitialEnabled")) {
                this.isAmazonInterstitialEnabled = json.getBoolean("isAmazonInterstitialEnabled");
            }

            if(json.has("isPiggyFullNotifEligible")){
                this.isPiggyFullNotifEligible = json.getInt("isPiggyFullNotifEligible");
            }

            if(json.has("isPiggyOnStoreNotifEligible")){
                this.isPiggyOnStoreNotifEligible = json.getInt("isPiggyOnStoreNotifEligible");
            }
            if(json.has("isPiggyResetNotifEligible")){
                this.isPiggyResetNotifEligible = json.getInt("isPiggyResetNotifEligible");
            }
            if(json.has("piggyResetTimestamp")){
                this.piggyResetTimestamp = json.getInt("piggyResetTimestamp");
            }


            if(json.has("curPiggyLevel")){
                this.curPiggyLevel = json.getInt("curPiggyLevel");
            }

            if(json.has("letterHuntNotifTimings")){
                this.letterHuntNotifTimings = json.getString("letterHuntNotifTimings");
            }

            if(json.has("letterHuntObjectsRemainingToUnlock")){
                this.letterHuntObjectsRemainingToUnlock = json.getInt("letterHuntObjectsRemainingToUnlock");
            }

            if(json.has("isUserEligibleForD0D1Notifs")){
                this.isUserEligibleForD0D1Notifs = json.getBoolean("isUserEligibleForD0D1Notifs");
            }

            if(json.has("sessionLimitForD0D1Notifs")){
                this.sessionLimitForD0D1Notifs = json.getInt("sessionLimitForD0D1Notifs");
            }
            if(json.has("currentSessionNumber")){
                this.currentSessionNumber = json.getInt("currentSessionNumber");
            }
            if(json.has("dForUser")) {
                this.dForUser = json.getInt("dForUser");
            }
            if(json.has("puzzPartiallyComp")) {
                this.puzzPartiallyComp = json.getBoolean("puzzPartiallyComp");
            }
            if(json.has("numberOfD0D1Notifications")) {
                this.numberOfD0D1Notifications = json.getInt("numberOfD0D1Notifications");
            }
            if(json.has("d0d1NotifDelayAfterSession")) {
                this.d0d1NotifDelayAfterSession = json.getInt("d0d1NotifDelayAfterSession");
            }
            if(json.has("d0d1NotifAnsWord")) {
                this.d0d1NotifAnsWord = json.getString("d0d1NotifAnsWord");
            }
            if(json.has("nextDailyBonusRewardDay")) {
                this.nextDailyBonusRewardDay = json.getInt("nextDailyBonusRewardDay");
            }
            if(json.has("nextDailyBonusClaimTimestamp")) {
                this.nextDailyBonusClaimTimestamp = json.getInt("nextDailyBonusClaimTimestamp");
            }
            if(json.has("shouldShowDailyBonusNotif")) {
                this.shouldShowDailyBonusNotif = json.getBoolean("shouldShowDailyBonusNotif");
            }
            if(json.has("shouldSendDailyBonusMilestoneNotif")) {
                this.shouldSendDailyBonusMilestoneNotif = json.getBoolean("shouldSendDailyBonusMilestoneNotif");
            }
            if(json.has("dailyBonusNotifSwitch")) {
                this.dailyBonusNotifSwitch = json.getInt("dailyBonusNotifSwitch");
            }
            if(json.has("dailyBonusRevampVariant")) {
                this.dailyBonusRevampVariant = json.getInt("dailyBonusRevampVariant");
            }
            if (json.has("notifOptsVariant")) {
                this.notifOptsVariant = json.getInt("notifOptsVariant");
            }
            if (json.has("notifOptsV2Variant")) {
                this.notifOptsV2Variant = json.getInt("notifOptsV2Variant");
            }
            if(json.has("totalPuzzlesCount")) {
                this.totalPuzzlesCount = json.getInt("totalPuzzlesCount");
            }

            if(json.has("isInBatteryOptsVariant")) {
                this.isInBatteryOptsVariant = json.getBoolean("isInBatteryOptsVariant");
            }

            if(json.has("isInBonusNotifOptsVariant")) {
                this.isInBonusNotifOptsVariant = json.getBoolean("isInBonusNotifOptsVariant");
            }

            if(json.has("bonusNotifOptsPriotiySwitch")) {
                this.bonusNotifOptsPriotiySwitch = json.getInt("bonusNotifOptsPriotiySwitch");
            }
            if(json.has("dailyQuestNotifCohortEligibility")) {
                this.dailyQuestNotifCohortEligibility = json.getInt("dailyQuestNotifCohortEligibility");
            }

            // getLong widens an int-valued JSON number, so either numeric form is accepted here.
            if(json.has("rewardedVideosNotifTimeOffsetInMillis")) {
                this.rewardedVideosNotifTimeOffsetInMillis = json.getLong("rewardedVideosNotifTimeOffsetInMillis");
            }
            if(json.has("shouldSendRVNotif")) {
                this.shouldSendRVNotif = json.getBoolean("shouldSendRVNotif");
            }
            if(json.has("rewardedVideosDailyNotifCap")) {
                this.rewardedVideosDailyNotifCap = json.getInt("rewardedVideosDailyNotifCap");
            }

            if(json.has("totdWord")) {
                this.totdWord = json.getString("totdWord");
            }
            if(json.has("totdProgressLevel")) {
                this.totdProgressLevel = json.getInt("totdProgressLevel");
            }
            if(json.has("totdCooldownEndTimestamp")) {
                this.totdCooldownEndTimestamp = json.getLong("totdCooldownEndTimestamp");
            }
            if(json.has("totdEventEndTimeStamp")) {
                this.totdEventEndTimeStamp = json.getInt("totdEventEndTimeStamp");
            }

            if(json.has("privacyPolicyStatus")) {
                this.privacyPolicyStatus = json.getBoolean("privacyPolicyStatus");
            }
            if(json.has("showPrivacyPolicy")) {
                this.showPrivacyPolicy = json.getBoolean("showPrivacyPolicy");
            }
            if(json.has("userOptedOut")) {
                this.userOptedOut = json.getBoolean("userOptedOut");
            }
            if(json.has("bannerAdClickComebackNotifTimeOffset")) {
                this.bannerAdClickComebackNotifTimeOffset = json.getInt("bannerAdClickComebackNotifTimeOffset");
            }
            if(json.has("interstitialAdClickComebackNotifTimeOffset")) {
                this.interstitialAdClickComebackNotifTimeOffset = json.getInt("interstitialAdClickComebackNotifTimeOffset");
            }
            if(json.has("w2eVideoAdClickComebackNotifTimeOffset")) {
                this.w2eVideoAdClickComebackNotifTimeOffset = json.getInt("w2eVideoAdClickComebackNotifTimeOffset");
            }
            if(json.has("adClickComebackDailyNotifCap")) {
                this.adClickComebackDailyNotifCap = json.getInt("adClickComebackDailyNotifCap");
            }
            if(json.has("isValidAdClickNotifExperiment")) {
                this.isValidAdClickNotifExperiment = json.getBoolean("isValidAdClickNotifExperiment");
            }

            return true;
        } catch (Exception e) {
            // Nothing is rethrown, so callers of get cannot tell a parse failure from a successful
            // load.
            Analytics.logException(e);
            return false;
        }
    }

    /**
     * Sends the minimize event only while isFirstLaunch is still true, then clears the flag on
     * every call. The event therefore goes out at most once until something sets the flag again,
     * and an init called after that pause no longer reports a first launch.
     */
    public static void onPause() {
        if(Game.isFirstLaunch) {
            Track.trackCounterImmediate("minimize", "start", "", "", "" + Util.getCurrentTimestamp(), Util.getOsVersion(), "", "", "");
        }

        Game.isFirstLaunch = false;
    }

    /**
     * The six methods from here read no stored state. This one, getLastPackagePurchase and both
     * ad-free package hour methods return 0, and getPurchaseByPackage and getLapserNotifsVariant
     * return 1.
     */
    public int isNewPurchaseFlowEnabled() {
        return 0;
    }

    public int getPurchaseByPackage() {
        return 1;
    }

    public int getLastPackagePurchase() {
        return 0;
    }

    public int getLapserNotifsVariant() {
        return 1;
    }

    public int getAdsFreeExperiencePackage1Hours() {
        return 0;
    }

    public int getAdsFreeExperiencePackage2Hours() {
        return 0;
    }

    public int getShowAmysQuestNotifs(){ return this.showAmysQuestNotifs; }

    public int getShowDebugOptions(){ return this.showDebugOptions; }

    public boolean isInScratchCardVariant(){ return this.isInScratchCardVariant; }

    public String getNotifsPriority(){ return this.notifsPriority; }
    public boolean shouldShowDailyBonusCalendarNotif(){ return this.shouldShowDailyBonusCalendarNotif; }
    public int getAllNotificationCap(){ return this.allNotificationCap; }

    public int getEventNotificationCap(){ return this.eventNotificationCap; }

    public int getNumSpinsAvailable(){ return this.numSpinsAvailable; }

    /**
     * Returns nextDailyClaimTimestamp, which stays -1 until a stored value replaces it.
     */
    public int getNextdailyClaimTime(){ return this.nextDailyClaimTimestamp; }

    public int getNextDailyRewardDay(){ return this.nextDailyRewardDay; }

    public boolean getIsAmazonBannersEnabled(){ return this.isAmazonBannersEnabled; }

    public boolean getIsAmazonInterstitialEnabled(){ return this.isAmazonInterstitialEnabled; }

    /**
     * Prefers totalPuzzlesCount and falls back to puzzleCount only when it is 0. With
     * totalPuzzlesCount 0 and puzzleCount 120 it returns 120; with totalPuzzlesCount 150 it
     * returns 150 whatever puzzleCount holds. A negative stored total is returned as is.
     */
    public int getTotalPuzzles() {
        return this.totalPuzzlesCount == 0 ? this.puzzleCount : this.totalPuzzlesCount;
    }

    /**
     * Splits the stored string on colons and parses each piece as a long, mapping empty pieces to
     * 0. For example "3600:7200" gives [3600, 7200] and "::5" gives [0, 0, 5]. String.split drops
     * trailing empty pieces, so "5::" gives just [5], and the default empty string gives a single
     * 0. A piece that is not a whole number makes Long.parseLong throw NumberFormatException,
     * which is not caught here.
     */
    public long[] getLetterHuntNotifTimings(){
        String[] timings = this.letterHuntNotifTimings.split(":");
        long[] timingsDouble = new long[timings.length];
        for(int i = 0 ; i < timings.length ; i ++){
            // Covers leading or interior empty pieces, which Long.parseLong would reject.
            if(timings[i].equals("")){
                timingsDouble[i]=0;
            }else{
                timingsDouble[i] = Long.parseLong(timings[i]);
            }
        }
        return  timingsDouble;
    }

    public int getLetterHuntObjectsRemainingToUnlock(){ return  this.letterHuntObjectsRemainingToUnlock; }

    public int getUserEligibilityForPiggyStoreNotif(){ return  this.isPiggyOnStoreNotifEligible; }

    public int getUserEligibilityForFullPiggyNotif(){ return  this.isPiggyFullNotifEligible; }

    public int getUserEligibilityForPiggyResetNotif(){ return  this.isPiggyResetNotifEligible; }

    public int getPiggyResetTimestamp(){ return  this.piggyResetTimestamp; }

    public int getCurrentPiggyLevel(){ return this.curPiggyLevel; }

    /**
     * True when either privacyPolicyStatus or showPrivacyPolicy is set, regardless of
     * userOptedOut.
     */
    public boolean isConsentInfoAvailable(){ return this.privacyPolicyStatus || this.showPrivacyPolicy; }
    /**
     * Makes the same test as isConsentInfoAvailable, but userOptedOut forces it false. With
     * privacyPolicyStatus false, showPrivacyPolicy true and userOptedOut false it returns true;
     * with userOptedOut true it returns false whatever the other two hold.
     */
    public boolean getPrivacyPolicyStatus(){ return !userOptedOut && (this.privacyPolicyStatus || this.showPrivacyPolicy);}
    public boolean getUserEligibilityForD0D1(){ return this.isUserEligibleForD0D1Notifs;}

    public int getSessionLimitForD0D1(){ return this.sessionLimitForD0D1Notifs;}

    public int getDforUser(){ return this.dForUser;}

    /**
     * Returns the stored currentSessionNumber as last loaded; nothing here increments it.
     */
    public int getSessionNumber(){ return this.currentSessionNumber;}
    public boolean getPuzPartiallyComp(){ return this.puzzPartiallyComp; }
    public int getNumberOfD0D1Notifications(){ return this.numberOfD0D1Notifications;}
    public int getD0D1NotifDelayAfterSession(){ return this.d0d1NotifDelayAfterSession;}
    public String getD0D1NotifAnsWord(){ return this.d0d1NotifAnsWord ;}
    public int getNextDailyBonusRewardDay(){ return  this.nextDailyBonusRewardDay ;}
    public int getNextDailyBonusClaimTimestamp(){ return  this.nextDailyBonusClaimTimestamp ;}
    public boolean getShouldShowDailyBonusNotif(){ return this.shouldShowDailyBonusNotif;}
    public boolean getShouldSendDailyBonusMilestoneNotif(){ return this.shouldSendDailyBonusMilestoneNotif;}
    public int getDailyBonusNotifSwitch(){ return this.dailyBonusNotifSwitch; }
    public int getDailyBonusRevampVariant(){ return this.dailyBonusRevampVariant; }
    public int getNotifOptsVariant() { return this.notifOptsVariant; }
    public int getNotifOptsV2Variant() {return this.notifOptsV2Variant;}
    public int getTotalPuzzlesCount(){ return this.totalPuzzlesCount; }
    public boolean getIsInBatteryOptsVariant(){ return  this.isInBatteryOptsVariant; }

    public boolean getIsInBonusNotifOptsVariant() { return this.isInBonusNotifOptsVariant; }
    public int getBonusNotifOptsPriotiySwitch(){ return this.bonusNotifOptsPriotiySwitch ;}
    public int getDailyQuestNotifCohortEligibility(){ return this.dailyQuestNotifCohortEligibility ;}

    public boolean getShouldSendRVNotif(){ return this.shouldSendRVNotif ;}
    public long getRewardedVideosNotifTimeOffsetInMillis(){ return this.rewardedVideosNotifTimeOffsetInMillis ;}

    public int getRewardedVideosDailyNotifCap(){ return this.rewardedVideosDailyNotifCap; }

    public String getTotdWord() { return this.totdWord; }
    public int getTotdProgressLevel() { return this.totdProgressLevel; }
    /**
     * Returned as a long because load reads it with getLong; it starts at -1.
     */
    public long getTotdCooldownEndTimestamp() { return this.totdCooldownEndTimestamp; }
    public int getTotdEventEndTimeStamp() { return this.totdEventEndTimeStamp; }

    /**
     * The three ad-click offsets are returned exactly as stored, with no unit conversion in this
     * class.
     */
    public int getBannerAdClickComebackNotifTimeOffset() { return this.bannerAdClickComebackNotifTimeOffset; }
    public int getInterstitialAdClickComebackNotifTimeOffset() { return this.interstitialAdClickComebackNotifTimeOffset; }
    public int getW2eVideoAdClickComebackNotifTimeOffset() { return this.w2eVideoAdClickComebackNotifTimeOffset; }

    public int getAdClickComebackDailyNotifCap() { return this.adClickComebackDailyNotifCap; }
    public boolean getIsValidAdClickNotifExperiment() { return  this.isValidAdClickNotifExperiment; }

}
