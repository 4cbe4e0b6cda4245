/*
 * Connects the Android host to the game's JavaScript layer by turning lifecycle events,
 * notification clicks, purchase results, privacy choices, server responses and Flutter mini-game
 * calls into fixed-name calls through Util.sendJSCallBack. setActivity and setContext fill the
 * static activity, context, game and payments fields, and pass the same object to the other
 * holders. Methods such as getPushNotifChannelName and setFlutterBannerBackgroundColor read those
 * fields, so they must run after the setters. onStop records a background timestamp on
 * AppActivity, and shouldGameRestart reads it back to decide whether the app was away too long.
 * sanitizeForCashPackages turns a packed package string into the JSON that the store screen reads.
 */
package in.mellavo;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;

import com.applovin.mediation.ads.MaxAdView;
import com.google.firebase.messaging.RemoteMessage;

import in.mellavo.common.Analytics;
import in.mellavo.common.Controller;
import in.mellavo.common.Friends;
import in.mellavo.common.GameApplication;
import in.mellavo.common.PSAds;
import in.mellavo.common.PSUtil;
import in.mellavo.common.Track;
import in.mellavo.common.User;
import in.mellavo.common.flutter.FlutterBridge;
import in.mellavo.common.flutter.FlutterViewActivity;
import in.mellavo.common.payments.Payments;
import in.mellavo.pspn.XPromoUtil;
import in.mellavo.tripcross.R;

import io.flutter.plugin.common.j;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so the fields below are shared by every caller and hold whatever the
 * most recent setActivity or setContext call stored.
 */
public class GameSpecific {
    public static final String SUPPORT_BOT_VERSION = "New";
    /**
     * Stays null until setActivity runs; getActivity and setFlutterBannerBackgroundColor read it
     * as it stands.
     */
    private static AppActivity activity = null;
    /**
     * Set only by setContext; getPushNotifChannelName reads resources through it.
     */
    private static Context context;
    private static Game game;
    private static Payments payments;

    private static Timer appPauseTimer;

    private static final String GOOGLE_OAUTH_CLIENT_ID = "YOUR_GOOGLE_OAUTH_CLIENT_ID.apps.googleusercontent.com";

    /* package info, ":" separated
    0 > name
    1 > type //1 = main inapp, 3 = ads free
    2 > numeric quantity
    3 > amount label text
    4 > amount numeric, eg. 4.99
    5 > unit
     */
    public static final String[] pkgInfo = new String[] {
            "spins_50:0:2:50:1.99:$" , "spins_30:1:2:30:1.99:$",
            "dotd_2:0:10:1:1.99:$" , "dotd_5:0:10:1:4.99:$",
            "dotd_10:0:10:1:9.99:$", "dotd_20:0:10:1:19.99:$",
            "dotd_40:0:10:1:39.99:$", "dotd_50:0:10:1:49.99:$",
            "dotd_100:0:10:1:99.99:$",
            "bundle_2:0:11:1:1.99:$" , "bundle_5:0:11:1:4.99:$",
            "bundle_10:0:11:1:9.99:$", "bundle_20:0:11:1:19.99:$",
            "bundle_40:0:11:1:39.99:$", "bundle_50:0:11:1:49.99:$",
            "bundles_100:0:11:1:99.99:$",
            "bundle_2_v1:0:11:1:1.99:$" , "bundle_5_v1:0:11:1:4.99:$",
            "bundle_10_v1:0:11:1:9.99:$", "bundle_20_v1:0:11:1:19.99:$",
            "bundle_40_v1:0:11:1:39.99:$", "bundle_50_v1:0:11:1:49.99:$",
            "bundle_100_v1:0:11:1:99.99:$",

            "coin_1:0:12:1:0.99:$" , "coin_2:0:12:1:1.99:$" , "coin_5:0:12:1:4.99:$",
            "coin_10:0:12:1:9.99:$", "coin_20:0:12:1:19.99:$",
            "coin_40:0:12:1:39.99:$", "coin_50:0:12:1:49.99:$",
            "coin_1_v1:0:12:1:0.99:$" , "coin_2_v1:0:12:1:1.99:$" , "coin_5_v1:0:12:1:4.99:$",
            "coin_10_v1:0:12:1:9.99:$", "coin_20_v1:0:12:1:19.99:$",
            "coin_40_v1:0:12:1:39.99:$", "coin_50_v1:0:12:1:49.99:$",

            "piggy_regular:0:15:1:0.99:$" ,
            "piggy_bronze:0:15:1:3.99:$",
            "piggy_silver:0:15:1:7.99:$", "piggy_gold:0:15:1:14.99:$",
            "piggy_crystal:0:15:1:29.99:$", "piggy_emerald:0:15:1:49.99:$",

            "pspn_bubblepop:0:13:250:1.99:$",

            // ads free
            "noads_10:0:14:1:9.99:$"
    };

    // each entry: product id:price:unit
    public static final String[] subscriptionsInfo = new String[] {
            "in.mellavo.tripcross.subscription.noads_monthly:2.49:$" ,
    };

    public static void showVideo() {
    }

    /**
     * JS function names that the send and handle methods below pass to Util.sendJSCallBack; each
     * must match a function the game's JS defines, or the call reaches nothing.
     */
    private static final String CALLBACK_FUNCTION = "paymentsObj.grantItem"; //purchase

    public static final String PURCHASE_FAIL_CALLBACK_FUNCTION = "paymentsObj.purchaseFailed";
    private static final String PURCHASE_VERIFICATION_CALLBACK = "paymentsObj.sendPurchaseVerificationTracking";
    public static final boolean SEND_PURCHASE_EVENT_FROM_VERIFICATION_SDK = true;

    private static final String SUBSCRIPTIONS_CALLBACK_FUNCTION = "subscriptionsObj.checkAndGrantItems"; //subscriptions
    private static final String SUBSCRIPTIONS_MISSING_CALLBACK = "subscriptionsObj.clientSubscriptionInactive"; //subscriptions


    public static void downloadFile(String fileName, String filePath, String fileUrl, String fileType, String captchaPath) {
        Util.downloadFile(fileName, filePath, fileUrl, fileType, captchaPath);
    }

    public static void storeInitDone() {
    }

    /**
     * Returns whatever Util.sendJSCallBack reports for the named JS function.
     */
    public static boolean sendCallBack(String functionName, String data) {
        return Util.sendJSCallBack(functionName, data);
    }

    /**
     * Tracks a click on the last fired notification, if there is one, then schedules the launcher
     * intent and kills the process so the app starts fresh.
     */
    public static void restartGame(Context context) {
        Intent i = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName() );

        if (AlarmReceiver.lastNotifBundle != null) {
            String notifFrom = AlarmReceiver.lastNotifBundle.getString("from");
            String notifDay =   AlarmReceiver.lastNotifBundle.getString("day");

            String notifId = AlarmReceiver.lastNotifBundle.getString("alarmNo");
            String notifString =   AlarmReceiver.lastNotifBundle.getString("textOrImage");
            String dayType =   AlarmReceiver.lastNotifBundle.getString("dayType");

            String uniqueName = AlarmReceiver.lastNotifBundle.getString("notifName");

            // Only "bonus_db" gets the day type appended, so its clicks are counted per day type;
            // for example, with dayType "weekend" the name becomes "bonus_db_weekend".
            String trackName = uniqueName;
            if ("bonus_db".equals(uniqueName)) {
                trackName = uniqueName + "_" + dayType;
            }

            String debugStr = "Click tracking:" + trackName;
            PSUtil.log(debugStr);
            Track.trackCounter(notifFrom, "click", notifDay, trackName, notifId, notifString, "", "", "1");

            PSUtil.log("notification clicked: 1 " + uniqueName + " " + (uniqueName != null && uniqueName.contains("daily_challenge")) + " " + (uniqueName != null && !uniqueName.isEmpty()));
            // A null or empty notifName skips both special cases, but the click is still tracked
            // above.
            if (uniqueName != null && !uniqueName.isEmpty()) {
                if (uniqueName.contains("daily_challenge")) {
                    Util.setNotifTriggeredOrClicked("notification", true, "daily_puzzle_notification", context);
                }
                else if (uniqueName.contains("xpromo_notif")) {
                    Util.handleRecievedXpromoNotif(AlarmReceiver.lastNotifBundle);
                }
            }


        }
        // The alarm must be set before System.exit below; once the process ends, nothing else
        // reopens the app.
        PendingIntent mPendingIntent = PendingIntent.getActivity( context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT );
        AlarmManager mgr = (AlarmManager)context.getSystemService( Context.ALARM_SERVICE );
        // The launch intent fires 100 ms after now on the wall clock, which gives the exit below
        // time to finish first.
        mgr.set( AlarmManager.RTC, Util.getCurrentTimestampMs()+100, mPendingIntent );
        System.exit( 2 );
    }

    public static void sendPurchaseCallback(String paramStr) {
        Util.sendJSCallBack(CALLBACK_FUNCTION, paramStr);
    }

    public static void sendSubscriptionMissingCallback(String paramStr) {
        Util.sendJSCallBack(SUBSCRIPTIONS_MISSING_CALLBACK, paramStr);
    }

    public static void sendPurchaseSubscriptionCallback(String paramStr) {
        Util.sendJSCallBack(SUBSCRIPTIONS_CALLBACK_FUNCTION, paramStr);
    }

    public static void handlePurchaseFailCallback(String paramStr) {
        Util.sendJSCallBack(PURCHASE_FAIL_CALLBACK_FUNCTION, paramStr);
    }

    public static void sendPurchaseVerificationTracking(String sendTosServerParams) {
        Util.sendJSCallBack(PURCHASE_VERIFICATION_CALLBACK,sendTosServerParams);
    }

    public static AppActivity getActivity() {
        return activity;
    }

    /**
     * Hands the same activity to each helper that keeps its own reference, then loads the shared
     * models and runs Game.init.
     */
    public static void setActivity(AppActivity activity1) {
        activity = activity1;
        XPromoUtil.setActivity(activity1);
        Flags.setContext(activity1);
        Game.setContext(activity1);
        Payments.setActivity(activity1);
        User.setContext(activity1);
        Util.setActivity(activity1);
        Util.isPingWorking();
        AlarmReceiver.setAppLive(true);


        Controller.setContext(activity1);
        Friends.setContext(activity1);

        // A failure while loading the models is only printed, so Game.init and setAppStartTime
        // still run; game and payments then keep their earlier values, which are null on the first
        // call.
        try {
            User.get();
            game = Game.get();
            payments = Payments.get();
            Flags.get();

            Util.getFileList();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        Game.init(activity1);
        Util.setAppStartTime();

    }

    public static boolean isAdjustPurchaseVerificationEnabled()
    {
        return true;
    }

    public static boolean isAdsFreeExperienceActive(Game game) {
        return false;
    }

    public static JSONObject getForceUpdateString() {
        return new JSONObject();
    }

    /**
     * Input is ";" separated entries of "name:type:coins:priceLabel:priceNumeric". Output maps
     * "in.mellavo.tripcross.<name>" to the fields the store screen reads. Any parse error stops
     * the loop and returns what was built so far.
     */
    public static JSONObject sanitizeForCashPackages(String packagesStr) {
        Game game = null;
        try {
            game = Game.get();
        } catch (Exception e) {
        }

        String[] allPackagesArr = packagesStr.split(";");
        PSUtil.log("Store-screen package info allPackagesArr" + allPackagesArr + " " + packagesStr);
        JSONObject cashPackages = new JSONObject();
        JSONObject packagesByCoins = new JSONObject();
        int length = allPackagesArr.length;
        int[] sortedCoins = new int[length];
        // These three arrays are read by sorted position i, so the smallest package gets index 0.
        // With more than seven packages, index 7 throws, and the catch returns only the packages
        // already built.
        String[] packDescriptions = {"", "", "", "24% more", "59% more", "108% more", "172% more"};
        String[] qtyLabelSizes = {"40", "40", "60", "60", "60", "60", "60"};
        String[] packLabelSizes = {"32", "32", "35", "35", "35", "35", "35"};
        // At least 250 coins count as the last purchase. For example, a last purchase of 80 gives
        // 250, and one of 500 gives 500.
        int lastPurchaseCoins = Math.max(250, game.getLastPackagePurchase());

        try {
            for (int i = 0; i < allPackagesArr.length; i++) {
                PSUtil.log("Store-screen package info packageCoins " + i);
                String[] packageInfo = allPackagesArr[i].split(":");
                // Entries are keyed by their coin count. Two packages with the same count leave
                // only the later entry, and both sorted slots then read that same entry.
                packagesByCoins.put(packageInfo[2], allPackagesArr[i]);
                sortedCoins[i] = Integer.parseInt(packageInfo[2]);
            }
            // Ascending order, so index 0 is the cheapest in coins and the purchase tag goes to
            // the smallest package above lastPurchaseCoins.
            Arrays.sort(sortedCoins);

            // only the first package above the last purchase (or the biggest one) gets the purchase tag
            boolean purchaseTagSet = false;
            for (int i = 0; i < length; i++) {
                PSUtil.log("Store-screen package info sortedPackages " + i + " " + length);
                String[] packageInfo = packagesByCoins.get("" + sortedCoins[i]).toString().split(":");
                String packageName = "in.mellavo.tripcross." + packageInfo[0];
                PSUtil.log("Store-screen package info single package" + packageName + " " + packageInfo[1] + " " + packageInfo[1].compareTo("1"));

                // && binds tighter than ||, so type "1" always passes, while type "3" passes only
                // when isAdsFreeExperienceActive(game) returns true, and here that method returns
                // false.
                if (packageInfo[1].compareTo("1") == 0 || packageInfo[1].compareTo("3") == 0 && isAdsFreeExperienceActive(game)) {
                    PSUtil.log("Store-screen package info single package inside " + packageName + " " + packageInfo[1]);
                    String purchaseTag;
                    // Example with coins 50 and 100 and lastPurchaseCoins 250: neither is above
                    // 250, so the tag falls to i == length - 1, the 100-coin package. With coins
                    // 300 and 500, the 300 package takes the tag and the flag blocks the 500 one.
                    if (!purchaseTagSet && (Integer.parseInt(packageInfo[2]) > lastPurchaseCoins || i == length - 1)) {
                        purchaseTag = "1";
                        purchaseTagSet = true;
                    } else {
                        purchaseTag = "0";
                    }

                    JSONObject cashPackage = new JSONObject();
                    String isOfferPackage;
                    String isAdsFreeActive;
                    // The coin count was already parsed above, so replacing it with display text
                    // here does not affect the tag check.
                    if (packageInfo[1].compareTo("3") == 0) {
                        packageInfo[2] = "Remove ADS";
                        String[] nameParts = packageInfo[0].split("_");
                        // The number is the last "_" segment of the name, so "noads_1" gives 1.
                        // Any other number keeps the default description for that position.
                        int packageNumber = Integer.parseInt(nameParts[nameParts.length - 1]);
                        if (packageNumber == 1) {
                            packDescriptions[i] = sanitizePriceTag(game.getAdsFreeExperiencePackage2Hours());
                            isOfferPackage = "1";
                        } else {
                            if (packageNumber == 2) {
                                packDescriptions[i] = sanitizePriceTag(game.getAdsFreeExperiencePackage1Hours());
                            }
                            isOfferPackage = "0";
                        }
                        // Sends the game's purchase-by-package value as a string, such as "0" or
                        // "1", so the store reads it in the same form as the other flags.
                        isAdsFreeActive = "" + game.getPurchaseByPackage();
                    } else {
                        isAdsFreeActive = "0";
                        isOfferPackage = "0";
                    }

                    cashPackage.put("name", packageName);
                    cashPackage.put("type", packageInfo[1]);
                    cashPackage.put("typeStr", "cash");
                    cashPackage.put("qty", packageInfo[2]);
                    cashPackage.put("price", packageInfo[3]);
                    cashPackage.put("priceNumeric", packageInfo[4]);
                    cashPackage.put("trackName", packageInfo[0]);
                    cashPackage.put("packDescription", packDescriptions[i]);
                    cashPackage.put("purchaseTag", purchaseTag);
                    cashPackage.put("qtyLabelSize", qtyLabelSizes[i]);
                    cashPackage.put("packLabelSize", packLabelSizes[i]);
                    cashPackage.put("imageUrl", "https://assets.example/core_web/store/11/images/coins/" + packageInfo[0] + ".png");
                    cashPackage.put("isAdsFreeActive", isAdsFreeActive);
                    cashPackage.put("isOfferPackage", isOfferPackage);
                    // Keyed by the full package name, so a repeated name replaces the earlier
                    // object.
                    cashPackages.put(packageName, cashPackage);
                }
            }
        } catch (Exception e) {
            PSUtil.log("Store-screen package info throwing exp " + e.toString());
        }

        PSUtil.log("Store-screen package info cash packages " + cashPackages.toString());
        return cashPackages;
    }

    /**
     * A whole number of days over one is shown in days, and anything else in hours. For example,
     * 48 gives "For 2 Days", while 24 gives "For 24 HRS" and 36 gives "For 36 HRS".
     */
    public static String sanitizePriceTag(int hours) {
        if (hours > 24 && hours % 24 == 0) {
            return "For " + hours / 24 + " Days";
        }
        return "For " + hours + " HRS";
    }

    public static void onCreate() {

    }

    public static void setFlutterBannerBackgroundColor(MaxAdView banner) {
        // Uses the static activity, so it needs setActivity to have run first.
        banner.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
    }

    public static void initializePubnativeSDK(GameApplication gameApplication) {

    }

    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Reads the click fields from the bundle and, when "from" is present, keeps retrying the click
     * tracking until the JS layer reports it is ready.
     */
    public static void handleNotifClick(Bundle bundle) {
        String notifFrom = "";
        String notifDay = "";
        String uniqueName = "";
        String notifId = "";
        String notifString = "";
        if (bundle != null) {
            notifFrom = bundle.getString("from");

            notifDay = bundle.getString("day");

            uniqueName = bundle.getString("notifName");

            notifId = bundle.getString("alarmNo");
            notifString = bundle.getString("textOrImage");

            if (notifFrom != null) {
                // The timer's inner class below can only capture final or effectively final
                // locals, so the fields are copied into finals here.
                final String notifFrom2 = notifFrom;
                final String notifDay2 = notifDay;
                final String uniqueName2 = uniqueName;
                final String notifId2 = notifId;
                final String notifString2 = notifString;

                // retry until the JS side is ready to receive the tracking call
                CountDownTimer timer = new CountDownTimer(30 * 1000, 10 * 1000) {
                    // Tracking happens once: tryToTrack returns early when this is set or while
                    // Util.initJSComplete is false. If JS is still not ready when onFinish runs,
                    // about 30 seconds in, the click is never tracked.
                    boolean trackingDone = false;

                    private void tryToTrack() {
                        if (trackingDone)
                            return;

                        if (Util.initJSComplete == false)
                            return;


                        String debugStr = "Tracking notif click:" + uniqueName2;
                        PSUtil.log(debugStr);
                        Track.trackCounter(notifFrom2, "click", notifDay2, uniqueName2, notifId2, notifString2, "", "1", "");
                        trackingDone = true;
                        Util.setIsNotifClicked(true);
                    }

                    public void onTick(long millisUntilFinished) {
                        tryToTrack();
                    }

                    public void onFinish() {

                        tryToTrack();
                    }
                };
                timer.start();

                // The clicked flag is set right away, without waiting for the tracking, so code
                // that checks it before JS is ready already sees the click.
                Util.setIsNotifClicked(true);

            }
        }
    }

    /**
     * Returns the game's debug-options value, or 0 when Game.get throws.
     */
    public static int shouldShowJSErrorAlert() {
        int showDebugOptions = 0;
        try {
            Game game = Game.get();
            showDebugOptions = game.getShowDebugOptions();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return showDebugOptions;
    }

    public static void onStart() {

    }
    public static void onStop() {
        // Only when no app activity is in front does the app count as backgrounded; moving between
        // its own activities does not record a background time.
        if (PSUtil.isOnAnyAppActivity() == false) {
            // Stored in Util.getCurrentTimestamp units, the same clock that shouldGameRestart
            // subtracts from.
            long currentTime = Util.getCurrentTimestamp();
            GameSpecific.setActivityBackgroundTime(currentTime);
            Game.onPause();
            AlarmReceiver.setAppPaused(true);
        }
        else {
            // When the switch is into the Flutter screen, music resumes here, which undoes the
            // pause made in onPause for the same switch.
            if (FlutterViewActivity.isMovingToFlutter == true) {
                Cocos2dxHelper.resumeBackgroundMusic();
            }
        }
    }

    public static void onResume() {
        AlarmReceiver.setAppPaused(false);
        Util.fetchAdvertiserDetails();
        GameSpecific.callJSGameSpecificOnResume();

        // One 10-second interval over a 10-second total, so the only real work is the single
        // Payments.tryToConsume call in onFinish, about 10 seconds after resume.
        CountDownTimer timer = new CountDownTimer(1 * 10 * 1000, 10 * 1000) {
            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                Payments.tryToConsume();
            }
        };
        timer.start();
    }

    public static void onRestart(Context context) {
        endAppPauseTimer();
    }

    public static void onPause() {
        if (FlutterViewActivity.isMovingToFlutter == true) {
            Cocos2dxHelper.pauseBackgroundMusic();
        }
    }

    public static void onBackPressed() {

    }

    public static void onDestroy() {

    }

    public static void setCurrentActivity(Activity activity) {
        endAppPauseTimer();
    }

    public static void remoteConfigFetchOnSuccess() {

    }

    public static void remoteConfigFetchOnFailure() {

    }

    public static Map<String,Object> getRemoteConfigsMapDefaults() {
        Map<String,Object> defaults = new HashMap<>();
        return defaults;
    }

    public static int getRemoteConfigsXMLDefaults(){
        return -1;
    }

    /**
     * Expects a JSON object with keys "s" (a boolean), "c", "a" and "d" (an object), and routes it
     * by "c" to a handler that receives a, d and s. A missing key or bad JSON throws, which is
     * logged through Analytics, and nothing is dispatched.
     */
    public static void processResponse(String response) {

        try {
            PSUtil.log("Got response:" + response);
            JSONObject object = new JSONObject(response);
            boolean success = object.getBoolean("s");
            String c = object.getString("c");
            String a = object.getString("a");
            JSONObject data = object.getJSONObject("d");

            if (c.equals("track")) {
                // nothing to handle for tracking responses
            } else if (c.equals("events")) {
                Event.respHandler(a, data, success);
            } else if (c.equals("mlData")) {
                MachineLearningData.respHandler(a, data, success);
            } else if (c.equals("leagues")) {
                Event.respHandlerLeagues(a, data, success);
            } else if (c.equals("friends")) {
                Friends.respHandler(a, data, success);
            }
            else {
                String debugStr = "Unknown controller received from server:" + response;
                PSUtil.log(debugStr);
            }
        } catch (Exception exp) {
            Analytics.logException(exp);
        }

    }

    public static void setAdClickComebackNotif(int time) throws Exception {
        Game game = Game.get();

        PSUtil.log("ad click notifs: inside setAdClickComebackNotif. game.isValidAdClickNotifExperiment: " + game.getIsValidAdClickNotifExperiment());
        if(game.getIsValidAdClickNotifExperiment()){
            // The 1000L makes the product a long, so a large time in seconds cannot overflow an
            // int. For example, time 3600 sets the trigger 3,600,000 ms ahead.
            long triggerTimestamp = Util.getCurrentTimestampMs() + time * 1000L;
            Util.cancelAndSetTimestampNotifAlarm(39, triggerTimestamp, 0);
        }
    }

    /**
     * Cancels and clears the timer, so a second call, or a call when nothing is set, does nothing.
     */
    public static void endAppPauseTimer() {
        if (appPauseTimer != null) {
            appPauseTimer.cancel();
            appPauseTimer = null;
        }
    }

    public static void checkAndResumeGameFlow(String currentGameScreen) {
        // currentGameScreen must be non-null, because equals is called on it.
        if (currentGameScreen.equals("2")) {
            // If we're at Game screen, resume actors, GAME_FLOW
            Util.sendJSCallbackBeforeJSInit("psUpdateInfraObj.resumeMainSceneFlow", "");
        } else {
            // Do nothing, resume flow whenever we'll come back from store
        }
    }

    /**
     * True only when a background time was recorded and more than 300 units have passed. For
     * example, a background time of 1000 returns true at 1301 and false at 1300, and a stored 0
     * always returns false.
     */
    public static boolean shouldGameRestart() {
        long currentTimestamp = Util.getCurrentTimestamp();
        long activityBackGroundTime = GameSpecific.getActivityBackgroundTime();
        long backgroundTimeInSec = currentTimestamp - activityBackGroundTime;
        return (activityBackGroundTime != 0 && backgroundTimeInSec > 300);
    }

    public static void updateCurrentConsentStatusToGame(boolean currentConsentStatus) {
        String debugStr = "CCPA: DATA_PRIVACY: CONSENT: sending consent status to game" + currentConsentStatus;
        PSUtil.log(debugStr);
        // The boolean reaches JS as "1" or "0".
        Util.sendJSCallBack("psPrivacyObj.setCurrentConsentStatus", currentConsentStatus == true ? "1" : "0");
    }

    public static void updateUserChosenConsentStatusToGame(boolean inGame, String value) {
        String debugStr = "CCPA: DATA_PRIVACY: CONSENT: sending consent data to game " + inGame + ":" + value;
        PSUtil.log(debugStr);
        // Sends "flag:value"; for example, inGame true with value "yes" sends "1:yes".
        Util.sendJSCallBack("psPrivacyObj.updateUserChosenConsentStatusToGame", (inGame == true ? "1" : "0") + ":" + value);
    }

    /**
     * Answers the notif permission popup: JS gets granted or denied, the markers the caller gives.
     */
    public static void callBackOnRequestPermissionResult(boolean result, String granted, String denied) {
        Util.sendJSCallBack("psNotifPermAndroidObj.callBackOnRequestPermissionResult", result ? granted : denied);
    }

    public static void updateUserPrivacyDataFromDart(String data) {
        Util.sendJSCallBack("psPrivacyObj.updateUserPrivacyDataFromDart", data);
    }

    public static String getGoogleSignInClient() {
        return GOOGLE_OAUTH_CLIENT_ID;
    }

    public static long getActivityBackgroundTime() {
        return AppActivity.getBackGroundTime();
    }

    public static void setActivityBackgroundTime(long currentTime) {
        AppActivity.setBackGroundTime(currentTime);
    }

    public static void saveUpdatedFirebaseToken(String token) {
        String jsonString = "";
        // If put throws, jsonString stays empty, and JS still gets a call with an empty string.
        JSONObject json = new JSONObject();
        try {
            json.put("token", token);
            jsonString = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Util.sendJSCallBack("gameObj.setParseId", jsonString);
    }

    /**
     * Sets the context before init, then opens local storage with "jsb.sqlite" and "data",
     * returning init's result.
     */
    public static boolean initLocalStorage(Context context) {
        Cocos2dxLocalStorage.setContext(context);
        return Cocos2dxLocalStorage.init("jsb.sqlite", "data");
    }

    public static String loadFromLocalStorage(String key) {
        return Cocos2dxLocalStorage.getItem(key);
    }

    /**
     * Returns true whatever setItem did, so callers cannot detect a failed write.
     */
    public static boolean saveToLocalStorage(String key, String value) {
        Cocos2dxLocalStorage.setItem(key, value);
        return true;
    }

    public static void setupDailyAlarm() {
        Util.setupDailyAlarm();
    }

    /**
     * Mirrors Util.initJSComplete, the same flag the notification retry waits on.
     */
    public static boolean platformInitCompleted() {
        if (Util.initJSComplete) {
            return true;
        }
        return false;
    }

    public static void callJSGameSpecificOnResume() {
        Util.sendJSCallBack("gameSpecificObj.onResume", "");
    }

    public static void handleFirebasePropertyNotif(RemoteMessage remoteMessage) {
        FirebaseRuntime.handleFirebasePropertyNotif(remoteMessage);
    }

    public static int getPushNotifIcon() {
        return R.mipmap.icon_notif;
    }

    public static int getPushNotifLayout(boolean smallIcon) {
        if (smallIcon) {
            return R.layout.push_notif_small;
        } else {
            return R.layout.push_notif_format;
        }
    }

    public static int getPushNotifImage(boolean smallIcon) {
        if (smallIcon) {
            return R.id.push_img_small;
        } else {
            return R.id.push_img;
        }
    }

    public static String getPushNotifChannelName() {
        // Needs setContext to have run first; the context field is only set there.
        String s = context.getResources().getString(R.string.default_channel_name);
        return s;
    }

    /**
     * Game and Util get the context before this class keeps its own copy.
     */
    public static void setContext(Context context) {
        Game.setContext(context);
        Util.setContext(context);
        GameSpecific.context = context;
    }

    /**
     * Collects up to seven optional fields into flutterData, then sends them to the JS function
     * chosen by the "a" value. The field names are checked one by one, and only those that pass
     * the c check are copied.
     */
    public static boolean handleDartCall(j methodCall) {
        // action must be non-null, because a switch on a null String throws NullPointerException.
        String action = (String) methodCall.a("a");
        JSONObject flutterData = new JSONObject();
        try {
            if (methodCall.c("puzzles"))
                flutterData.put("puzzles", methodCall.a("puzzles"));
            if (methodCall.c("spellBinderStatus"))
                flutterData.put("spellBinderStatus", methodCall.a("spellBinderStatus"));
            if (methodCall.c("triviaStatus"))
                flutterData.put("triviaStatus", methodCall.a("triviaStatus"));
            if (methodCall.c("reward"))
                flutterData.put("reward", methodCall.a("reward"));
            if (methodCall.c("updateRuntimes"))
                flutterData.put("updateRuntimes", methodCall.a("updateRuntimes"));
            if (methodCall.c("isActive"))
                flutterData.put("isActive", methodCall.a("isActive"));
            if (methodCall.c("miniGameType"))
                flutterData.put("miniGameType", methodCall.a("miniGameType"));
        } catch (Exception ignored) {
        }

        PSUtil.log("minigames Arcade log: data coming from flutter" + action);

        // An action not listed here sends nothing, and the method still returns true.
        switch (action) {
            case "initComplete":
                sendCallBack("minigamesArcadeObj.minigamesArcadeInitCompleted", flutterData.toString());
                break;
            case "minigame_data_update":
                sendCallBack("minigamesArcadeObj.minigamesArcadeDataFromFlutter", flutterData.toString());
                break;
            case "arcade_play_video":
                sendCallBack("minigamesArcadeObj.startRewardedVideo", flutterData.toString());
                break;
            case "assetsDownloaded":
                sendCallBack("minigamesArcadeObj.minigamesArcadeAssetsDownloaded", flutterData.toString());
                break;
            case "minigame_active":
                sendCallBack("minigamesArcadeObj.markMinigameActive", flutterData.toString());
                break;
        }
        return true;
    }

    public static void passMinigamesDataToFlutter(String action, boolean rewardEvent, boolean success) {
        boolean banner = PSAds.getShouldShowFlutterBanner();
        // The banner is marked as not on top before the data goes out.
        FlutterBridge.setFlutterBannerPositionTop(false);

        // The banner flag goes through only for reward events; any other event always passes
        // false, whatever PSAds reports.
        FlutterBridge.sendDataToFlutterModule(action, rewardEvent, success, !rewardEvent ? false : banner);


    }
}
