/*
 * Fans app events out to several tracking SDKs: Firebase Analytics, Crashlytics Answers and
 * Crashlytics keys, Adjust, Tapjoy and the Facebook app events logger. All state is static: init
 * stores the Firebase, Answers and Crashlytics instances, and its Activity overload also stores
 * the activity that purchase, installEvent and triggerAdjustCustomEvent use. Many methods use
 * these fields directly, so init has to run first; among the logging methods only install checks
 * for missing SDK objects. One-time Adjust events are guarded by boolean flags in the "GamePrefs"
 * SharedPreferences, keyed by a name plus the refId.
 */
package in.mellavo.tripcross;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.AddToCartEvent;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.InviteEvent;
import com.crashlytics.android.answers.LevelEndEvent;
import com.crashlytics.android.answers.LevelStartEvent;
import com.crashlytics.android.answers.LoginEvent;
import com.crashlytics.android.answers.PurchaseEvent;
import com.crashlytics.android.answers.RatingEvent;
import com.crashlytics.android.answers.ShareEvent;
import com.crashlytics.android.answers.SignUpEvent;
import com.crashlytics.android.answers.StartCheckoutEvent;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tapjoy.Tapjoy;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Map;

public class Analytics {

    private static FirebaseAnalytics mFirebaseAnalytics;
    /**
     * init treats a non-null value as "already set up", so if getInstance throws before this is
     * assigned, a later init call tries the whole setup again.
     */
    private static Answers answers = null;
    private static Crashlytics crashlytics = null;
    /**
     * Set only by init(Activity), which replaces it on every call even when the SDK setup is
     * skipped.
     */
    private static Activity activity=null;

    public static void init(Activity act) {
        // The SDK instances are fetched only once per process, but the activity below is refreshed
        // on each call.
        if(answers == null) {
            try {
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(act);
                answers = Answers.getInstance();
                crashlytics = Crashlytics.getInstance();
            } catch (Exception e) { }
        }
        activity = act;
    }

    /**
     * Same SDK setup as the Activity overload, but activity is left unchanged, so purchase,
     * installEvent and triggerAdjustCustomEvent still rely on an earlier init(Activity).
     */
    public static void init(Context context) {
        if(answers == null) {
            try {
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
                answers = Answers.getInstance();
                crashlytics = Crashlytics.getInstance();
            } catch (Exception e) { }
        }
    }

    public static void setAppOpen() {
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, new Bundle());
    }

    public static void setUserId(String userId) {
        mFirebaseAnalytics.setUserId(userId);
        // The Crashlytics key "rid" carries the same id, so crash reports and analytics can be
        // matched.
        Crashlytics.setString("rid", userId);
    }

    public static void setDeviceInfo(String cpuArch, String deviceWidth, String deviceHeight,
                                     String deviceModel, String deviceId, String country, String isOnline) {
        Crashlytics.setString("cpu_arch", cpuArch);
        // The "" + prefix turns a null argument into the text "null" instead of passing null to
        // setString.
        Crashlytics.setString("device_width", ""+deviceWidth);
        Crashlytics.setString("device_height", ""+deviceHeight);
        Crashlytics.setString("device_model", deviceModel);
        Crashlytics.setString("device_id", deviceId);
        Crashlytics.setString("country", country);
        Crashlytics.setString("online", ""+ isOnline);
    }

    public static void screenView(String screenName) {
        // Overwrites the "screen" key each time, so Crashlytics keeps only the most recently
        // viewed screen.
        Crashlytics.setString("screen", screenName);
        answers.logContentView(new ContentViewEvent().putContentName(screenName));

        Bundle b = new Bundle();
        b.putString(FirebaseAnalytics.Param.ITEM_NAME, screenName);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, b);
    }

    /**
     * Does nothing when success is false. currency must be a valid ISO 4217 code:
     * Currency.getInstance runs while the Answers event is being built and throws on an unknown or
     * null code, before any sink has been called.
     */
    public static void purchase(boolean success, float price, String currency, String itemName,
                                String itemType, String itemId, String orderId, String data, String signature) {
        if (success) {

            answers.logPurchase(new PurchaseEvent()
                    .putItemPrice(BigDecimal.valueOf(price))
                    .putCurrency(Currency.getInstance(currency))
                    .putItemName(itemName)
                    .putItemType(itemType)
                    .putItemId(itemId)
                    .putSuccess(success));

            Tapjoy.trackPurchase(itemId, currency, price, null);

            // The Adjust token is fixed, and revenue is attached from the same price and currency.
            AdjustEvent event = new AdjustEvent("ulj8xp");
            event.setRevenue(price, currency);
            Adjust.trackEvent(event);

            Bundle b = new Bundle();
            // The float is widened to double, so 0.99f arrives as about 0.9900000095, not exactly
            // 0.99.
            b.putDouble(FirebaseAnalytics.Param.VALUE, price);
            b.putString(FirebaseAnalytics.Param.CURRENCY, currency);
            // orderId becomes the Firebase transaction id, which lets a purchase be matched to its
            // order.
            b.putString(FirebaseAnalytics.Param.TRANSACTION_ID, orderId);
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ECOMMERCE_PURCHASE, b);

            AppEventsLogger logger = AppEventsLogger.newLogger(activity);
            logger.logPurchase(BigDecimal.valueOf(price), Currency.getInstance(currency));
            int cents = Math.round(100 * price);
        }
    }

    /**
     * Logs two Answers events, add-to-cart (with no price) and start-checkout (with the price and
     * an item count of 1), then a Firebase BEGIN_CHECKOUT event. It has the same currency-code
     * rule as purchase.
     */
    public static void purchaseBegin(float price, String currency, String itemName,
                                     String itemType, String itemId){
        answers.logAddToCart(new AddToCartEvent()
                .putCustomAttribute("name", itemName)
                .putCustomAttribute("type", itemType)
                .putCustomAttribute("itemId", itemId)
                .putCurrency(Currency.getInstance(currency)));

        answers.logStartCheckout(new StartCheckoutEvent()
                .putCustomAttribute("name", itemName)
                .putCustomAttribute("type", itemType)
                .putCustomAttribute("itemId", itemId)
                .putTotalPrice(BigDecimal.valueOf(price))
                .putCurrency(Currency.getInstance(currency))
                .putItemCount(1));

        Bundle b = new Bundle();
        b.putDouble(FirebaseAnalytics.Param.VALUE, price);
        b.putString(FirebaseAnalytics.Param.CURRENCY, currency);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, b);
    }

    public static void updateVirtualCurrency(String item, int val,
                                             String trackClass, String order){
        // Folds several track classes into group names. For example, "free_hint_notif" becomes
        // "free_notif" and "twtr_share" becomes "ref_bonus". trackClass must be non-null.
        String trackClassNew = trackClass;
        if(trackClass.equals("free_word_notif") || trackClass.equals("free_hint_notif"))
            trackClassNew = "free_notif";
        if(trackClass.equals("use_code") || trackClass.equals("twtr_share") || trackClass.equals("invite"))
            trackClassNew = "ref_bonus";

        boolean matchFound = false;
        int resourceItemNum = Constants.resourceItemTypes.length;
        // Linear scan that stops at the first match; matchFound stays false when the folded name
        // is not in Constants.resourceItemTypes.
        for(int i = 0; i < resourceItemNum; ++i) {
            if(trackClassNew.equals(Constants.resourceItemTypes[i])) {
                matchFound = true;
                break;
            }
        }

        if(order != null && order.equals("")) {

        }
        float value = (float)(1 * val);
        if(value < 0) {
            float temp = value * -1;
        }
    }

    public static void share(String method, String name, String type, String id) {
        // Goes to Answers only; none of these arguments reach Firebase.
        answers.logShare(new ShareEvent()
                .putMethod(method)
                .putContentName(name)
                .putContentType(type)
                .putContentId(id));
    }

    public static void rating(int rating, String name) {
        // Goes to Answers only, with the rating as given and the rated content's name.
        answers.logRating(new RatingEvent()
                .putRating(rating)
                .putContentName(name));
    }

    public static void signUp(String method, String rid, boolean success) {
        // rid is sent as a custom attribute beside the sign-up method and outcome.
        answers.logSignUp(new SignUpEvent()
                .putMethod(method)
                .putCustomAttribute("rid", rid)
                .putSuccess(success));
    }

    public static void login(String method, String screen, boolean success) {
        answers.logLogin(new LoginEvent()
                .putMethod(method)
                .putCustomAttribute("screen", screen)
                .putSuccess(success));

        Bundle b = new Bundle();
        b.putString("screen", screen);
        b.putBoolean("success", success);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, b);
    }

    public static void invite(String method, String screen, int count) {
        // count is sent as a numeric attribute, not as text.
        answers.logInvite(new InviteEvent()
                .putMethod(method)
                .putCustomAttribute("screen", screen)
                .putCustomAttribute("count", count));
    }

    public static void levelStart(String level, String bucket, String puzId) {
        // The level name goes to three places: Answers, the Crashlytics key "level_start", and a
        // custom Firebase event of the same name.
        answers.logLevelStart(new LevelStartEvent().putLevelName(level));

        Crashlytics.setString("level_start", level);
        Bundle b = new Bundle();
        b.putString("level", level);
        mFirebaseAnalytics.logEvent("level_start", b);
    }

    public static void levelEnd(String level, String bucket, String puzId, int score, boolean success) {
        // Score and outcome go to Answers and Firebase, while Crashlytics only stores the level
        // under "level_end".
        answers.logLevelEnd(new LevelEndEvent()
                .putLevelName(level)
                .putScore(score)
                .putSuccess(success));

        Crashlytics.setString("level_end", level);
        Bundle b = new Bundle();
        b.putString("level", level);
        b.putInt("score", score);
        b.putBoolean("success", success);
        mFirebaseAnalytics.logEvent("level_end", b);
    }

    public static void customEvent(String refId, String k, String p, String c, String o, String f, String g, String s,
                                   int co, String oppId) {
        // The Answers event "Track" gets every field except refId as an attribute.
        answers.logCustom(new CustomEvent("Track")
                .putCustomAttribute("k", k)
                .putCustomAttribute("p", p)
                .putCustomAttribute("c", c)
                .putCustomAttribute("o", o)
                .putCustomAttribute("f", f)
                .putCustomAttribute("g", g)
                .putCustomAttribute("s", s)
                .putCustomAttribute("co", co)
                .putCustomAttribute("oppId", oppId));

        // Joins refId and all fields with semicolons into one log line. For example, refId "r1", k
        // "a", the other strings empty, and co 2 give "r1;a;;;;;;;2;".
        String crumb = refId+";"+k+";"+p+";"+c+";"+o+";"+f+";"+g+";"+s+";"+co+";"+oppId;
        sendReport(crumb);
    }

    public static void sendReport(String crumb) {
        int priorityVeryLow = 1;
        // Writes to the Crashlytics log at priority 1 under tag TripCross; crashlytics must
        // already be set by init.
        crashlytics.core.log(priorityVeryLow, "TripCross", crumb);
    }

    public static void sendBreadcrumb(String crumb) {
    }

    public static void install(String k, String utm_source, String utm_medium, String utm_term,
                               String utm_content, String utm_campaign) {
        // Without a source there is nothing to attribute, so nothing is logged. The other missing
        // fields become empty strings, so both sinks always get all five keys.
        if(utm_source == null)
            return;
        if(utm_medium == null)
            utm_medium = "";
        if(utm_term == null)
            utm_term = "";
        if(utm_content == null)
            utm_content = "";
        if(utm_campaign == null)
            utm_campaign = "";

        try {
            // Unlike most methods here, this one checks the SDK objects and catches exceptions, so
            // calling it before init only writes a log message.
            if (answers == null || mFirebaseAnalytics == null) {
                Log.i("TripCross", "Null objects while tracking installs");
                return;
            }
            // k is used as the event name in both Answers and Firebase.
            answers.logCustom(new CustomEvent(k)
                    .putCustomAttribute("source", utm_source)
                    .putCustomAttribute("medium", utm_medium)
                    .putCustomAttribute("term", utm_term)
                    .putCustomAttribute("content", utm_content)
                    .putCustomAttribute("campaign", utm_campaign));

            Bundle b = new Bundle();
            b.putString("source", utm_source);
            b.putString("medium", utm_medium);
            b.putString("term", utm_term);
            b.putString("content", utm_content);
            b.putString("campaign", utm_campaign);
            mFirebaseAnalytics.logEvent(k, b);
        }catch(Exception e) { e.printStackTrace(); }
    }

    public static void userSyncStart(boolean hasRefId) {
        String custom = "SyncStartUser";
        // Answers gets the flag as text ("true" or "false"), while Firebase gets it as a boolean.
        answers.logCustom(new CustomEvent(custom)
                .putCustomAttribute("hasRefId", ""+hasRefId));

        Bundle b = new Bundle();
        b.putBoolean("hasRefId", hasRefId);
        mFirebaseAnalytics.logEvent(custom, b);
    }

    public static void userSyncEnd(boolean hasRefId, String action, boolean success) {
        String custom = "SyncEndUser";
        // Same split as userSyncStart: Answers gets booleans as text and Firebase gets them as
        // booleans, under the event "SyncEndUser".
        answers.logCustom(new CustomEvent(custom)
                .putCustomAttribute("hasRefId", ""+hasRefId)
                .putCustomAttribute("action", action)
                .putCustomAttribute("success", ""+success));

        Bundle b = new Bundle();
        b.putBoolean("hasRefId", hasRefId);
        b.putString("action", action);
        b.putBoolean("success", success);
        mFirebaseAnalytics.logEvent(custom, b);
    }

    public static void refIdMissing(int level) {
        String refIdMissing = "RefIdMissing";
        // Each status is read once, so both sinks get the same values.
        boolean online = Util.isOnline();
        boolean ping = Util.isPingWorking();
        answers.logCustom(new CustomEvent(refIdMissing)
                .putCustomAttribute("level", level)
                .putCustomAttribute("online", ""+online)
                .putCustomAttribute("ping", ""+ping));

        Bundle b = new Bundle();
        b.putInt("level", level);
        b.putBoolean("online", online);
        b.putBoolean("ping", ping);
        mFirebaseAnalytics.logEvent(refIdMissing, b);
    }

    public static void installEvent(String refId) {
        // Mode 0 is MODE_PRIVATE; the file is the same "GamePrefs" store used by
        // triggerAdjustCustomEvent.
        SharedPreferences pref = activity.getSharedPreferences("GamePrefs", 0);
        // The per-refId flag key, for example "install_abc" for refId "abc".
        String installPref = "install" + "_" + refId;
        String trackInfo = "install";

        Map<String, ?> spMap = pref.getAll();
        // evty becomes "logout" as soon as any stored key contains the same token that names this
        // Adjust event; otherwise it stays "install".
        for (Map.Entry<String, ?> entry : spMap.entrySet())
            if (entry.getKey().contains("yhf394")) {
                trackInfo = "logout";
                break;
            }

        // Fires at most once per refId, because the flag is only set after the event is sent.
        if (pref != null && !pref.getBoolean(installPref, false)) {
            AdjustEvent event = new AdjustEvent("yhf394");
            event.addPartnerParameter("refid", refId);
            // gid is fixed at 11, cli at "0", and b carries the app version code.
            event.addPartnerParameter("gid", "" + 11);
            event.addPartnerParameter("cli", "0");
            event.addPartnerParameter("b", "" + Util.getVersionCode());
            event.addPartnerParameter("evty", "" + trackInfo);
            Adjust.trackEvent(event);
            Log.i("TripCross", "firing custom install event with refid::" + refId);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(installPref, true);
            // apply updates the in-memory prefs at once and writes to disk later, so a repeat call
            // in the same process already sees the flag.
            editor.apply();

        }
    }

    public static void incentLevelComplete(String refId) {
        // Fires once per refId through the flag logic in triggerAdjustCustomEvent.
        String eventName = "wy2mbk8";
        triggerAdjustCustomEvent( refId, eventName);
    }

    public static void triggerAdjustCustomEvent(String refId, String eventName) {
        SharedPreferences pref = activity.getSharedPreferences("GamePrefs", 0);
        // The flag key joins the event name and refId; for example, "e1" and "r9" give "e1_r9".
        String incentPref = eventName + "_" + refId;
        if (pref != null && !pref.getBoolean(incentPref,false)) {
            triggerAdjustEvent(refId, eventName);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(incentPref, true);
            editor.apply();
        }
        // This log line is written on every call, even when the event was already sent earlier.
        Log.i("TripCross", "triggeringEventsLog: Adjust Custom Events Log: Firing adjust custom Event with refId -> "+ refId + " eventName -> " + eventName);
    }

    /**
     * Sends every time with no once-only check; it uses the same partner parameters as
     * installEvent, except evty.
     */
    public static void triggerAdjustEvent(String refId, String eventName){
        AdjustEvent event = new AdjustEvent(eventName);
        event.addPartnerParameter("refid", refId);
        event.addPartnerParameter("gid", ""+11);
        event.addPartnerParameter("cli", "0");
        event.addPartnerParameter("b", "" + Util.getVersionCode());
        Adjust.trackEvent(event);
        Log.i("TripCross", "triggeringEventsLog: Adjust Events Log: Firing Adjust Event with refId -> "+ refId + " eventName -> " + eventName);
    }

    public static void syncFabricEvent(String eventName, String status){
        answers.logCustom(new CustomEvent(eventName)
                .putCustomAttribute("status", status)
                .putCustomAttribute("buildNum", "" + Util.getVersionCode()));
    }

    public static void crashEvent(String name, String reason, String version) {
        // Passes the crash details to Track.trackCounter as well, then logs an Answers "crash"
        // event with the same fields.
        Track.trackCounter("crash",name,reason,version,"","","","1","");

        answers.logCustom(new CustomEvent("crash")
                .putCustomAttribute("name", name)
                .putCustomAttribute("reason", reason)
                .putCustomAttribute("version", version));
    }

    public static void alarmErrorEvent(String alarmType) {
        // Alarm failures are kept under their own event name, apart from "alarm".
        answers.logCustom(new CustomEvent("alarm_error")
                .putCustomAttribute("type", alarmType));
    }

    public static void alarmEvent(String alarmType) {
        // Shares the event name "alarm" with alarmEventFor, which adds the day.
        answers.logCustom(new CustomEvent("alarm")
                .putCustomAttribute("type", alarmType));
    }

    public static void alarmEventFor(String trackDay, String alarmType) {
        answers.logCustom(new CustomEvent("alarm")
                .putCustomAttribute("day", trackDay)
                .putCustomAttribute("type", alarmType));
    }

    public static void notifSentEventFor(String trackDay, String alarmType, String notifName, String textOrImage) {
        // Records a sent notification along with its name and whether it was text or an image.
        answers.logCustom(new CustomEvent("alarm_sent")
                .putCustomAttribute("day", trackDay)
                .putCustomAttribute("type", alarmType)
                .putCustomAttribute("name", notifName)
                .putCustomAttribute("graphic", textOrImage));
    }

    public static void notifNotSentEventFor(String trackDay, String alarmType, String reason) {
        // Same day and type as notifSentEventFor, plus the reason it was not sent.
        answers.logCustom(new CustomEvent("alarm_not_sent")
                .putCustomAttribute("day", trackDay)
                .putCustomAttribute("type", alarmType)
                .putCustomAttribute("reason", reason));
    }

    //Adsevent
    public static void bannerEventFor(String status) {
        // Each ad format has its own Answers event, with the ad status as the only attribute.
        answers.logCustom(new CustomEvent("BannerAds")
                .putCustomAttribute("status", status));
    }

    public static void interstitialEventFor(String status) {
        answers.logCustom(new CustomEvent("interstitialAds")
                .putCustomAttribute("status", status));
    }

    public static void videoEventFor(String status) {
        answers.logCustom(new CustomEvent("videoAds")
                .putCustomAttribute("status", status));
    }

    //offerwall event
    public static void offerwallEventFor(String status,String offerwallType) {
        // Besides the status, the offerwall type is recorded so offerwall kinds can be told apart.
        answers.logCustom(new CustomEvent("offerwallAds")
                .putCustomAttribute("status", status)
                .putCustomAttribute("offerwallType", offerwallType));
    }

    public static void sendFirebaseErrorEvents(String eventName,String spriteName){
        // Despite the method name, this sends to Answers only; nothing goes to Firebase Analytics.
        answers.logCustom( new CustomEvent(eventName)
                .putCustomAttribute("SpriteName", spriteName));
    }

    public static void sendFirebasePositionEvents(String eventName,String screenName){
        // Sends to Answers only, under the name given by the caller.
        answers.logCustom( new CustomEvent(eventName)
                .putCustomAttribute("ScreenName",screenName));
    }

    public static void sendFirebaseScreenErrorEvent(String screen){
        // Sends to Answers only, under the fixed event name "ScreenUpdateError".
        answers.logCustom( new CustomEvent("ScreenUpdateError")
                .putCustomAttribute("Updating",screen));
    }

    public static void sendFirebaseCustomEvent(String eventName,String refId ){
        // Sends to Answers only. cli is sent as the number 0, whereas the Adjust events send it as
        // the text "0".
        answers. logCustom( new CustomEvent(eventName)
                .putCustomAttribute("refid",refId)
                .putCustomAttribute("gid", "11")
                .putCustomAttribute("cli", 0 )
                .putCustomAttribute("b", Util.getVersionCode()));
        Log.i("TripCross", "triggeringEventsLog: FireBase Events Log: Firing FireBase Event with refId -> "+ refId + " eventName -> " + eventName);
    }

    public static void triggerAdsAdjustEvents(String eventName ){
        // Has no refid parameter and no once-only check, so every call sends an event.
        AdjustEvent event = new AdjustEvent(eventName);
        event.addPartnerParameter("gid", ""+11);
        event.addPartnerParameter("cli", "0");
        event.addPartnerParameter("b", "" + Util.getVersionCode());
        Adjust.trackEvent(event);
    }

}
