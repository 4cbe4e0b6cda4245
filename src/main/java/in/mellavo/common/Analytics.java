/*
 * Static helpers that pass game telemetry to Firebase Analytics, Crashlytics, Firebase Remote
 * Config, Adjust and Tapjoy. init must run first: it fills the static SDK handles, and the
 * Activity variant also stores the activity that the preference-based Adjust guards and the async
 * listeners depend on. Most event methods build a Bundle of string, int or boolean fields and hand
 * it, under a fixed or caller-given name, to mFirebaseAnalytics.b. The Adjust events add the
 * partner parameters gid 11, cli 0 and the app version code. Remote-config outcomes go back out
 * through GameSpecific, and the instance id goes out through Util.
 */
package in.mellavo.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.k;
import com.google.firebase.remoteconfig.q;
import com.tapjoy.Tapjoy;

import in.mellavo.GameSpecific;
import in.mellavo.Util;

import java.util.Map;

public class Analytics {
    /**
     * Set by either init overload. Methods that use it with no null check throw if init has not
     * run or if getInstance failed.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;
    private static FirebaseCrashlytics crashlytics;
    /**
     * Stays null until initializeRemoteConfig assigns it. Until then the getRemoteConfig*Value
     * methods return false, 0 or "" and never read it.
     */
    private static k mFirebaseRemoteConfig;
    /**
     * Only init(Activity) assigns this. installEvent and triggerAdjustCustomEvent read GamePrefs
     * through it, and the Task listeners are scoped to it.
     */
    private static Activity activity;
    /**
     * Stays empty until the async lookup started by fetchFirebaseAppInstanceId completes and
     * setFirebaseAppInstanceId stores its result.
     */
    public static String firebaseAppInstanceId = "";

    /**
     * Like the other plain event methods below, this assumes init has already set
     * mFirebaseAnalytics.
     */
    public static void alarmErrorEvent(String argType) {
        Bundle bundle = new Bundle();
        bundle.putString("type", argType);
        Analytics.mFirebaseAnalytics.b("alarm_error", bundle);
    }

    public static void alarmEvent(String argType) {
        Bundle bundle = new Bundle();
        bundle.putString("type", argType);
        Analytics.mFirebaseAnalytics.b("alarm", bundle);
    }

    /**
     * Uses the same event name as alarmEvent and adds a day field, so the two calls differ only by
     * their parameters.
     */
    public static void alarmEventFor(String argDay, String argType) {
        Bundle bundle = new Bundle();
        bundle.putString("day", argDay);
        bundle.putString("type", argType);
        Analytics.mFirebaseAnalytics.b("alarm", bundle);
    }

    public static void bannerEventFor(String argStatus) {
        Bundle bundle = new Bundle();
        bundle.putString("status", argStatus);
        Analytics.mFirebaseAnalytics.b("BannerAds", bundle);
    }

    /**
     * Routes to Track.trackCounter under category crash. The type and the two strings take the
     * first slots and a literal "1" sits near the end; the other slots are empty.
     */
    public static void crashEvent(String argType, String argS1, String argS2) {
        Track.trackCounter("crash", argType, argS1, argS2, "", "", "", "1", "");
    }

    /**
     * Joins all ten values with semicolons in parameter order. Name "x", S1..S7 "a".."g", magnet 3
     * and S8 "h" give "x;a;b;c;d;e;f;g;3;h". A null string appears as "null".
     */
    public static void customEvent(String argName, String argS1, String argS2, String argS3, String argS4, String argS5, String argS6, String argS7, int argMagnetFound, String argS8) {
        Analytics.sendReport(argName + ";" + argS1 + ";" + argS2 + ";" + argS3 + ";" + argS4 + ";" + argS5 + ";" + argS6 + ";" + argS7 + ";" + argMagnetFound + ";" + argS8);
    }

    /**
     * Returns silently when remote config was never set up. The outcome reaches callers only
     * through the GameSpecific success or failure hook.
     */
    public static void fetchAndActivateRemoteConfig() {
        if (Analytics.mFirebaseRemoteConfig == null) {
            return;
        }
        try {
            // The Activity-scoped listener is tied to the stored activity, so the call depends on
            // init(Activity) having run.
            Analytics.mFirebaseRemoteConfig.c().addOnCompleteListener(Analytics.activity, new OnCompleteListener<Boolean>() {
                public void onComplete(@NonNull Task<Boolean> task) {
                    if (task.isSuccessful()) {
                        GameSpecific.remoteConfigFetchOnSuccess();
                    } else {
                        GameSpecific.remoteConfigFetchOnFailure();
                    }
                }
            });
        } catch (Exception e) {
            // Only errors raised while starting the fetch land here. A failed fetch arrives in
            // onComplete as an unsuccessful task instead.
            Analytics.logException(e);
        }
    }

    public static void fetchFirebaseAppInstanceId() {
        try {
            // Takes the Task from mFirebaseAnalytics.a and, when it completes, passes its result
            // to setFirebaseAppInstanceId.
            Analytics.mFirebaseAnalytics.a().addOnCompleteListener(Analytics.activity, new OnCompleteListener<String>() {
                @Override
                public void onComplete(@NonNull Task<String> result) {
                    try {
                        // getResult throws when the task failed. That case is only printed, so
                        // firebaseAppInstanceId keeps its previous value.
                        Analytics.setFirebaseAppInstanceId(result.getResult());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            // Also catches the NullPointerException raised when mFirebaseAnalytics is still null
            // before init.
            e.printStackTrace();
        }
    }

    public static void getFirebaseAppInstanceId() {
        // Returns nothing and only starts the async lookup. The id is available later in
        // firebaseAppInstanceId.
        fetchFirebaseAppInstanceId();
    }

    public static boolean getRemoteConfigBooleanValue(String key) {
        if (Analytics.mFirebaseRemoteConfig == null) {
            return false;
        }
        // Each typed getter uses the same pattern: a fixed fallback while the config is unset,
        // otherwise the matching method on the config object with the key.
        return Analytics.mFirebaseRemoteConfig.e(key);
    }

    public static double getRemoteConfigDoubleValue(String key) {
        if (Analytics.mFirebaseRemoteConfig == null) {
            return 0;
        }
        return Analytics.mFirebaseRemoteConfig.f(key);
    }

    public static long getRemoteConfigLongValue(String key) {
        if (Analytics.mFirebaseRemoteConfig == null) {
            return 0;
        }
        return Analytics.mFirebaseRemoteConfig.j(key);
    }

    public static String getRemoteConfigStringValue(String key) {
        if (Analytics.mFirebaseRemoteConfig == null) {
            return "";
        }
        return Analytics.mFirebaseRemoteConfig.k(key);
    }

    public static void incentLevelComplete(String argRefid, String argGid) {
        // Sends once per refid through triggerAdjustCustomEvent, whose flag key becomes "wy2mbk8_"
        // + refid. argGid is sent as the ts parameters, not as gid.
        Analytics.triggerAdjustCustomEvent(argRefid, "wy2mbk8", argGid);
    }

    public static void init(Activity activity) {
        // The handles are assigned inside the try, so a failure leaves the later ones null. The
        // activity is stored after the catch and is kept even then.
        try {
            Analytics.mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
            Analytics.crashlytics = FirebaseCrashlytics.getInstance();
            // Runs after the analytics handle is set, and its own failures are already caught and
            // logged inside.
            Analytics.initializeRemoteConfig();
        } catch (Exception ignored) {
        }
        Analytics.activity = activity;
    }

    private static void initializeRemoteConfig() {
        // The body runs only while the field is null, so only the first successful assignment
        // configures it. Steps run in order: obtain the instance from k.h, apply settings built
        // with e(60L) on q.b, then install the defaults map from GameSpecific.
        try {
            if (Analytics.mFirebaseRemoteConfig == null) {
                Analytics.mFirebaseRemoteConfig = k.h();
                q.b configSettings = new q.b();
                configSettings.e(60L);
                q config = configSettings.c();
                Analytics.mFirebaseRemoteConfig.w(config);
                Analytics.mFirebaseRemoteConfig.x(GameSpecific.getRemoteConfigsMapDefaults());
            }
        } catch (Exception e) {
            // The field is assigned before the settings and defaults are applied. If one of those
            // steps throws, later calls see a non-null field and skip them.
            Analytics.logException(e);
        }
    }

    public static void install(String actionName, String source, String medium, String term, String content, String campaign) {
        // A null source drops the event entirely. Other null strings are replaced with "" so every
        // key is present.
        if (source == null) {
            return;
        }
        if (medium == null) {
            medium = "";
        }
        if (term == null) {
            term = "";
        }
        if (content == null) {
            content = "";
        }
        if (campaign == null) {
            campaign = "";
        }
        try {
            // Unlike most event methods here, this one returns quietly when analytics was never
            // initialised.
            if (Analytics.mFirebaseAnalytics == null) {
                return;
            }
            Bundle params = new Bundle();
            params.putString("source", source);
            params.putString("medium", medium);
            params.putString("term", term);
            params.putString("content", content);
            params.putString("campaign", campaign);
            Analytics.mFirebaseAnalytics.b(actionName, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the "yhf394" Adjust event at most once per syncId. The "yhf394_<syncId>" preference
     * records that it has fired, and marks a later install event as "logout". Requires init(Activity), since it reads preferences through the
     * activity.
     */
    public static void installEvent(String refId, String syncId) {
        String eventName = "install";
        // Throws if activity is null, meaning init(Activity) never ran. Mode 0 opens the private
        // GamePrefs file.
        SharedPreferences settingspref = activity.getSharedPreferences("GamePrefs", 0);
        String mulCallFlagKey = "yhf394_" + syncId;
        Map<String, ?> m = settingspref.getAll();
        // any stored key mentioning this event token means the user installed before
        for (Map.Entry<String, ?> entry : m.entrySet()) {
            String key = entry.getKey();
            if (key.contains("yhf394")) {
                eventName = "logout";
                break;
            }
        }
        // For example, after installEvent(r, "A") stores yhf394_A, a call with syncId "B" finds
        // that key, sends evty logout and stores yhf394_B. A repeat call with "A" sends nothing
        // because its own flag is already true.
        if (settingspref != null && !settingspref.getBoolean(mulCallFlagKey, false)) {
            AdjustEvent event = new AdjustEvent("yhf394");
            event.addPartnerParameter("refid", refId);
            event.addPartnerParameter("gid", "11");
            event.addPartnerParameter("cli", "0");
            // The version code is sent as a string; gid and cli are fixed literals shared with
            // triggerAdjustEvent.
            event.addPartnerParameter("b", "" + PSUtil.getVersionCode());
            event.addPartnerParameter("evty", "" + eventName);
            String dtstr = "false";
            event.addPartnerParameter("syncid", syncId);
            event.addPartnerParameter("dtflag", dtstr);
            Adjust.trackEvent(event);
            String msg = "firing custom install event with refid::" + refId;
            SharedPreferences.Editor editor = settingspref.edit();
            // The flag is written only after Adjust.trackEvent returns. apply saves it
            // asynchronously.
            editor.putBoolean(mulCallFlagKey, true);
            editor.apply();
        }
    }

    public static void interstitialEventFor(String argStatus) {
        Bundle bundle = new Bundle();
        bundle.putString("status", argStatus);
        Analytics.mFirebaseAnalytics.b("interstitialAds", bundle);
    }

    public static void invite(String method, String argScreen, int argContext) {
        Bundle bundle = new Bundle();
        bundle.putString("method", method);
        bundle.putString("screen", argScreen);
        // The count field is filled from argContext.
        bundle.putInt("count", argContext);
        Analytics.mFirebaseAnalytics.b("invite", bundle);
    }

    public static void levelEnd(String argLevel, String argLevelName, String argGameMode, int argScore, boolean argSuccess) {
        // Sets the Crashlytics key level_end before sending, so later crash reports show the last
        // finished level.
        Analytics.crashlytics.setCustomKey("level_end", argLevel);
        Bundle bundle = new Bundle();
        bundle.putString("level", argLevel);
        bundle.putInt("score", argScore);
        bundle.putBoolean("success", argSuccess);
        Analytics.mFirebaseAnalytics.b("level_end", bundle);
    }

    public static void levelStart(String argLevel, String argLevelName, String argGameMode) {
        // The Crashlytics key level_start holds the most recently started level for crash reports.
        Analytics.crashlytics.setCustomKey("level_start", argLevel);
        Bundle bundle = new Bundle();
        bundle.putString("level", argLevel);
        Analytics.mFirebaseAnalytics.b("level_start", bundle);
    }

    public static void logException(Exception e) {
        // Fetches Crashlytics directly rather than using the field, so it works before init. It
        // swallows every failure, so callers inside catch blocks cannot throw again.
        try {
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (Exception argE) {
        }
    }

    public static void login(String method, String argScreen, boolean argSuccess) {
        Bundle bundle = new Bundle();
        bundle.putString("method", method);
        bundle.putString("screen", argScreen);
        bundle.putBoolean("success", argSuccess);
        Analytics.mFirebaseAnalytics.b("login", bundle);
    }

    public static void notifNotSentEventFor(String argDay, String argType, String argReason) {
        Bundle bundle = new Bundle();
        bundle.putString("day", argDay);
        bundle.putString("type", argType);
        bundle.putString("reason", argReason);
        Analytics.mFirebaseAnalytics.b("alarm_not_sent_", bundle);
    }

    public static void notifSentEventFor(String argDay, String argType, String argName, String argBigPicUrl) {
        Bundle bundle = new Bundle();
        bundle.putString("day", argDay);
        bundle.putString("type", argType);
        bundle.putString("name", argName);
        bundle.putString("graphic", argBigPicUrl);
        Analytics.mFirebaseAnalytics.b("alarm_sent_", bundle);
    }

    public static void offerwallEventFor(String argStatus, String argOfferWallId) {
        Bundle bundle = new Bundle();
        bundle.putString("status", argStatus);
        bundle.putString("offerwallType", argOfferWallId);
        Analytics.mFirebaseAnalytics.b("offerwallAds", bundle);
    }

    public static void purchase(boolean callAdj, float price, String currencyCode, String adjEvtToken, String isFree, String itemName, String transactionId, String stPersona, String lastRespTimestamp) {
        // When callAdj is false, nothing at all is sent. When it is true, Tapjoy and Firebase both
        // receive the purchase.
        if (callAdj) {
            Tapjoy.trackPurchase(itemName, currencyCode, price, null);
            Bundle bundle = new Bundle();
            // The float is widened to double, so 0.99f is sent as 0.9900000095367432.
            bundle.putDouble("value", price);
            bundle.putString("currency", currencyCode);
            bundle.putString("transaction_id", transactionId);
            Analytics.mFirebaseAnalytics.b("purchase", bundle);
        }
    }

    public static void purchaseBegin(float price, String currencyCode, String productId, String isFree, String itemName) {
        Bundle bundle = new Bundle();
        // The same float-to-double widening as in purchase applies to value here.
        bundle.putDouble("value", price);
        bundle.putString("currency", currencyCode);
        Analytics.mFirebaseAnalytics.b("begin_checkout", bundle);
    }

    public static void rating(int argRate, String itemName) {
        Bundle bundle = new Bundle();
        bundle.putInt("rate", argRate);
        bundle.putString("item_name", itemName);
        Analytics.mFirebaseAnalytics.b("rating", bundle);
    }

    public static void refIdMissing(int payLevelId) {
        // Records whether PSUtil reports the device as online at the moment the ref id is found
        // missing.
        boolean isOnline = PSUtil.isOnline();
        Bundle bundle = new Bundle();
        bundle.putInt("level", payLevelId);
        bundle.putBoolean("online", isOnline);
        Analytics.mFirebaseAnalytics.b("RefIdMissing", bundle);
    }

    public static void screenView(String screenName) {
        // Keeps the last screen in the Crashlytics key screen and sends its name as item_name
        // under view_item.
        Analytics.crashlytics.setCustomKey("screen", screenName);
        Bundle bundle = new Bundle();
        bundle.putString("item_name", screenName);
        Analytics.mFirebaseAnalytics.b("view_item", bundle);
    }

    public static void sendFirebaseCustomEvent(String eventName, String refid) {
        Bundle bundle = new Bundle();
        bundle.putString("refid", refid);
        // Uses the same gid, cli and version values as the Adjust partner parameters, but as ints
        // instead of strings.
        bundle.putInt("gid", 11);
        bundle.putInt("cli", 0);
        bundle.putInt("b", PSUtil.getVersionCode());
        Analytics.mFirebaseAnalytics.b(eventName, bundle);
    }

    public static void sendFirebaseErrorEvents(String eventName, String argSpriteName) {
        final Bundle bundle = new Bundle();
        bundle.putString("SpriteName", argSpriteName);
        Analytics.mFirebaseAnalytics.b(eventName, bundle);
    }

    public static void sendFirebasePositionEvents(String eventName, String argScreenName) {
        final Bundle bundle = new Bundle();
        bundle.putString("ScreenName", argScreenName);
        Analytics.mFirebaseAnalytics.b(eventName, bundle);
    }

    public static void sendFirebaseScreenErrorEvent(String argUpdating) {
        final Bundle bundle = new Bundle();
        bundle.putString("Updating", argUpdating);
        Analytics.mFirebaseAnalytics.b("ScreenUpdateError", bundle);
    }

    public static void sendPurchaseVerificationEvents(String eventTkn, boolean callAdj, double dPrice, String currencyCode) {
        // The event is tracked either way; revenue is attached only when callAdj is true.
        AdjustEvent event = new AdjustEvent(eventTkn);
        if (callAdj) {
            event.setRevenue(dPrice, currencyCode);
        }
        Adjust.trackEvent(event);
    }

    public static void sendReport(String message) {
        try {
            // Writes to the Crashlytics log, not to analytics. If crashlytics is unset, the
            // exception is caught and reported through Track.trackCounterImmediate.
            crashlytics.log(message);
        } catch (Exception ignored) {
            Track.trackCounterImmediate("debug", "analytics_error_sendReport", "", "", "", "", "", "", "");
        }
    }

    public static void setAppOpen() {
        try {
            Analytics.mFirebaseAnalytics.b("app_open", new Bundle());
        } catch (Exception e) {
            // Failures here, including a null handle before init, are counted through Track rather
            // than thrown.
            Track.trackCounterImmediate("debug", "analytics_error", "", "", "", "", "", "", "");
        }
    }

    public static void setDeviceInfo(String cpuArh, String width, String deviceHeight, String deviceModel, String countryCode, String countryName, String online) {
        // Sets only Crashlytics custom keys. The "" + prefixes turn a null argument into the text
        // "null".
        Analytics.crashlytics.setCustomKey("cpu_arch", cpuArh);
        Analytics.crashlytics.setCustomKey("device_width", "" + width);
        Analytics.crashlytics.setCustomKey("device_height", "" + deviceHeight);
        Analytics.crashlytics.setCustomKey("device_model", deviceModel);
        Analytics.crashlytics.setCustomKey("country", countryName);
        Analytics.crashlytics.setCustomKey("online", "" + online);
    }

    public static void setFirebaseAnalyticsUserId(String userid) {
        Analytics.mFirebaseAnalytics.c(userid);
    }

    public static void setFirebaseAppInstanceId(String id) {
        // Stores the id and passes it to Util.sendJSCallBack under the target name
        // userObj.setFirebaseAppInstanceId.
        Analytics.firebaseAppInstanceId = id;
        Util.sendJSCallBack("userObj.setFirebaseAppInstanceId", Analytics.firebaseAppInstanceId);
        String msg = "Checking Firebase id setted -" + Analytics.firebaseAppInstanceId;
    }

    public static void setUserId(String trackingID, String userid) {
        // Touches only Crashlytics. The Firebase Analytics user id is set separately by
        // setFirebaseAnalyticsUserId.
        Analytics.crashlytics.setUserId(userid);
        Analytics.crashlytics.setCustomKey("tracking_id", trackingID);
    }

    public static void setUserProperty(String argLevel, String argLevelName) {
        // Has a null guard, unlike most event methods. Both arguments go unchanged to
        // mFirebaseAnalytics.d.
        if (Analytics.mFirebaseAnalytics == null) {
            return;
        }
        Analytics.mFirebaseAnalytics.d(argLevel, argLevelName);
    }

    public static void share(String method, String itemName, String argScreen, String context) {
        Bundle bundle = new Bundle();
        // The mapping is by position: argScreen goes to content_type and context goes to item_id.
        bundle.putString("method", method);
        bundle.putString("item_name", itemName);
        bundle.putString("content_type", argScreen);
        bundle.putString("item_id", context);
        Analytics.mFirebaseAnalytics.b("share", bundle);
    }

    public static void signUp(String method, String argRid, boolean argSuccess) {
        Bundle bundle = new Bundle();
        bundle.putString("method", method);
        bundle.putString("rid", argRid);
        bundle.putBoolean("success", argSuccess);
        Analytics.mFirebaseAnalytics.b("sign_up", bundle);
    }

    public static void syncFabricEvent(String argSs, String message) {
    }

    public static void syncFirebaseEvent(String argName, String message) {
        final Bundle bundle = new Bundle();
        bundle.putString("status", message);
        // Each such event carries the build version from PSUtil next to the caller's status
        // message.
        bundle.putString("buildNum", PSUtil.getBuildVersion());
        Analytics.mFirebaseAnalytics.b(argName, bundle);
    }

    public static void triggerAdjustCustomEvent(String refid, String eventtkn, String gid) {
        // Guards triggerAdjustEvent with a GamePrefs flag keyed eventtkn + "_" + refid; token
        // "abc" and refid "42" give "abc_42". A second call with the same pair sends nothing. This
        // requires init(Activity).
        SharedPreferences settingspref = activity.getSharedPreferences("GamePrefs", 0);
        String mulCallFlagKey = eventtkn + "_" + refid;
        if (settingspref != null && !settingspref.getBoolean(mulCallFlagKey, false)) {
            Analytics.triggerAdjustEvent(refid, eventtkn, gid);
            // The flag is set only after triggerAdjustEvent returns. If that call throws, the flag
            // stays unset and a later call sends again.
            SharedPreferences.Editor editor = settingspref.edit();
            editor.putBoolean(mulCallFlagKey, true);
            editor.apply();
        }
    }

    public static void triggerAdjustEvent(String refid, String eventtkn, String gid) {
        AdjustEvent event = new AdjustEvent(eventtkn);
        event.addPartnerParameter("refid", refid);
        event.addPartnerParameter("gid", "11");
        event.addPartnerParameter("cli", "0");
        event.addPartnerParameter("b", "" + PSUtil.getVersionCode());
        // The gid argument is sent twice, as callback and as partner parameter ts, while partner
        // gid is always the literal 11.
        event.addCallbackParameter("ts", gid);
        event.addPartnerParameter("ts", gid);
        Adjust.trackEvent(event);
        String msg = "firing adjust event with refid::" + refid;
    }

    public static void triggerAdsAdjustEvents(String eventtkn) {
        // Uses the same fixed partner parameters as triggerAdjustEvent, without refid or ts.
        AdjustEvent event = new AdjustEvent(eventtkn);
        event.addPartnerParameter("gid", "11");
        event.addPartnerParameter("cli", "0");
        event.addPartnerParameter("b", "" + PSUtil.getVersionCode());
        Adjust.trackEvent(event);
    }

    public static void updateVirtualCurrency(String argTreasure, int score, String argLevelName, String argScore) {
    }

    public static void userSyncEnd(boolean hasRefId, String action, boolean success) {
        // SyncEndUser pairs with SyncStartUser from userSyncStart; both carry hasRefId.
        Bundle bundle = new Bundle();
        bundle.putBoolean("hasRefId", hasRefId);
        bundle.putString("action", action);
        bundle.putBoolean("success", success);
        Analytics.mFirebaseAnalytics.b("SyncEndUser", bundle);
    }

    public static void userSyncStart(boolean argHasRefId) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("hasRefId", argHasRefId);
        Analytics.mFirebaseAnalytics.b("SyncStartUser", bundle);
    }

    public static void videoEventFor(String argStatus) {
        Bundle bundle = new Bundle();
        bundle.putString("status", argStatus);
        Analytics.mFirebaseAnalytics.b("videoAds", bundle);
    }

    public static void init(Context context) {
        try {
            // Sets the same three handles as init(Activity) and swallows failures the same way,
            // but leaves activity unchanged.
            Analytics.mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            Analytics.crashlytics = FirebaseCrashlytics.getInstance();
            Analytics.initializeRemoteConfig();
        } catch (Exception ignored) {
        }
    }

}
