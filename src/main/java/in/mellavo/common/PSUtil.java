/*
 * Connects the app's main activity to the helper modules, forwards Android lifecycle events to the
 * ads, game and Flutter layers, and answers device, time, network and package queries. init must
 * run first: it stores the activity and context in static fields that most methods read, starts a
 * timer that finishes ad and Flutter setup after delayedInitTime ms, and reports device info to
 * Analytics. The lifecycle handlers set appPaused and isMovingToGame, and isActualAppResume reads
 * isMovingToGame together with the Flutter activity's flag to decide whether a resume counts as an
 * app open. forceUpdate and checkForPendingInstall run the in-app update flow, and
 * isForcedUpdatePending makes each onResume offer a hard update again until its download
 * completes. handleDartCall maps action strings from Flutter onto the getters.
 */
package in.mellavo.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.facebook.CallbackManager;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.play.core.appupdate.a;
import com.google.android.play.core.appupdate.b;
import com.google.android.play.core.appupdate.c;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.tasks.d;
import com.safedk.android.utils.Logger;
import com.tapjoy.Tapjoy;

import in.mellavo.AdsGameSpecific;
import in.mellavo.GameSpecific;
import in.mellavo.Util;
import in.mellavo.WTRuntime;
import in.mellavo.common.experimental.AdIntelligence;
import in.mellavo.common.experimental.Speak;
import in.mellavo.common.flutter.FlutterBridge;
import in.mellavo.common.flutter.FlutterViewActivity;

import io.flutter.plugin.common.j;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PSUtil {

    /**
     * Sent with every lifecycle state passed to the Flutter module, so the receiver can tell these
     * events from those of other routes.
     */
    public static final String FLUTTER_ROUTE_NAME = "psUtil";

    /**
     * Set only by init; several methods use it without a null check, so they need init to have run
     * first.
     */
    private static Activity activity = null;
    /**
     * Set by setCurrentActivity and returned by getCurrentActivity; it does not change the
     * activity the other methods use.
     */
    private static Activity currentActivity = null;
    /**
     * Set by init and setContext; package, file, connectivity and update calls go through it.
     */
    private static Context context   = null;
    /**
     * Created on the first getmRequestQueue call and reused after that.
     */
    private static RequestQueue mRequestQueue;
    /**
     * True from onPause until the next onResume.
     */
    private static boolean appPaused = false;

    /**
     * Time of the last real connectivity query, in seconds; starting at 0 makes the first call
     * query the system.
     */
    private static long lastNetworkCheck = 0;
    /**
     * Cached answer returned inside the 5 second window; it is true until the first real query.
     */
    private static boolean userIsNetworkConnected = true;

    /**
     * Read only when init creates its timer, so setDelayedInitTime must be called before init to
     * take effect.
     */
    private static int delayedInitTime = 1500;
    public static boolean initConfigDone = false;

    /**
     * True from onResume until onStop; isActualAppResume and isOnAnyAppActivity read it.
     */
    private static boolean isMovingToGame = false;

    /**
     * Replaced on every forceUpdate and checkForPendingInstall call; listeners and the install
     * dialog use whichever instance was stored last.
     */
    private static b appUpdateManager;
    private static int versionNumberToUpdate = 0;
    /**
     * Static, so update_click is tracked at most once per process, for soft and hard updates
     * alike.
     */
    private static boolean updateStartTrackingFired = false;
    private static boolean shouldForceSoftUpdate = false;
    /**
     * Set when a hard update flow is launched and cleared when its download completes; while it is
     * true, each onResume calls forceUpdate("2") again.
     */
    private static boolean isForcedUpdatePending = false;

    public static void init(Activity act) {
        PSUtil.activity = act;
        PSUtil.context = act;

        // These setters and inits run synchronously, so every module has the activity before the
        // delayed work and the config fetches below.
        AdIntelligence.init(PSUtil.activity);
        Analytics.init(PSUtil.activity);
        Ads.setActivity(PSUtil.activity);
        Controller.setContext(PSUtil.activity);
        FacebookWrapper.setActivity(PSUtil.activity);
        Experiment.setContext(PSUtil.activity);
        Track.setContext(PSUtil.activity);
        User.setContext(PSUtil.activity);
        Speak.setActivity(PSUtil.activity);
        PSNotifs.init(PSUtil.activity);
        PSLogin.init(PSUtil.activity);
        PSRuntime.init(PSUtil.activity);
        WTRuntime.setContext(PSUtil.activity);
        PSServerTime.init(PSUtil.activity);
        AdsGameSpecific.setAdMediationType();

        // Interval and duration are equal, so onFinish fires once after delayedInitTime ms (1500
        // by default) and onTick does nothing; the ad, Flutter bridge, offerwall and Facebook
        // setup wait until then.
        new CountDownTimer(delayedInitTime, delayedInitTime) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                PSAds.init(PSUtil.activity);
                FlutterBridge.setActivity(PSUtil.activity);
                Ads.initializeTapjoy();
                FacebookWrapper.get();
            }
        }.start();

        // A failure to fetch experiment or tracking data is printed and does not stop init.
        try {
            Experiment.get();
            Track.get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Numbers are sent as strings; isOnline here makes the first real network query, since
        // lastNetworkCheck is still 0.
        Analytics.setDeviceInfo(getCpuArch(), getDeviceWidth() + "", getDeviceHeight() + "",
                getDeviceModel(), getDeviceId(), getCountry(), isOnline() + "");
    }

    /**
     * Also forwards the activity to GameSpecific; the activity field set by init is left as it
     * was.
     */
    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
        GameSpecific.setCurrentActivity(activity);
    }

    public static Activity getCurrentActivity() { return currentActivity; }

    /**
     * Milliseconds.
     */
    public static void setDelayedInitTime(int time) {
        //in milliseconds
        delayedInitTime = time;
    }

    /**
     * Result lies in [min, max): the random factor is below 1 and the cast truncates, so min 3 and
     * max 7 give 3 + (int)(r * 4), a value from 3 to 6; when max equals min the result is always
     * min.
     */
    public static int getRandomIntInRange(int min, int max) {
        return (min + (int) (Math.random() * ( (max-min) )));
    }

    /**
     * Handlers are tried in order and each later step runs only if the earlier ones did not take
     * the result: GameSpecific, then Facebook, then the speech check, then sign-in.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean isProcessed = GameSpecific.onActivityResult(requestCode, resultCode, data);

        CallbackManager callbackManager = FacebookWrapper.getCallbackManager();
        //speech input result, checked only when Facebook did not take the result
        if (!isProcessed && callbackManager != null &&
                !callbackManager.onActivityResult(requestCode, resultCode, data) &&
                requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
            // Reached only when the Facebook callback manager exists and declined the result; if
            // the manager is null the speech branch is skipped and sign-in gets the result.
            ArrayList<String> resultSpeech = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // Takes the first recognised alternative; setting isProcessed keeps this result from
            // reaching sign-in.
            String strSpeechToText = resultSpeech.get(0);
            String log = "Result of speech input:" + strSpeechToText;
            isProcessed = true;
        }

        // Pass on to sign-in only if nothing above handled the result
        if (!isProcessed) {
            PSLogin.handleSignInResult(requestCode, resultCode, data);
        }
    }

    public static long getCurrentServerTime() {
        return PSServerTime.getCurrentTime();
    }

    /**
     * Integer division turns pixels into whole inches before the diagonal is taken: 1080x1920 at
     * 480 dpi gives 2 and 4, so sqrt(20) is about 4.47 and the device is not a tablet; 1600x2560
     * at 320 dpi gives 5 and 8, and sqrt(89) is about 9.43, so it is.
     */
    public static boolean isTablet() {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int widthPixelsHammer = metrics.widthPixels;
        int densityDPIHammer = metrics.densityDpi ;
        int widthDpi = widthPixelsHammer / densityDPIHammer;

        int heightPixelsHammer = metrics.heightPixels;
        int heightDpi = heightPixelsHammer / densityDPIHammer;

        if (Math.sqrt( (widthDpi) * (widthDpi) + (heightDpi) * (heightDpi) ) >= 5.7){
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns "" before init or if the telephony lookup throws; otherwise it returns the SIM
     * country ISO as the system reports it.
     */
    public static String getCountry() {
        if (activity == null) {
            return "";
        }

        String country = "";
        try {
            TelephonyManager t=(TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
            country = t.getSimCountryIso();
        } catch (Exception e) {
            Analytics.logException(e);
        }

        return country;
    }

    /**
     * False only in silent or vibrate ringer mode; normal mode, or a lookup that throws, gives
     * true.
     */
    public static boolean isSoundPlayable() {
        boolean ret = true;

        try {
            AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            int ringerMode = audioManager.getRingerMode();
            if (ringerMode == AudioManager.RINGER_MODE_SILENT
                    || ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
                ret = false;
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }

        return ret;
    }

    /**
     * Linear scan of installed applications comparing package names exactly, so the argument must
     * be a package name.
     */
    public static boolean isAppInstalled(String uri) {
        PackageManager pm = context.getPackageManager();
        boolean app_installed = false;
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(uri)) {
                app_installed = true;
                break;
            }
        }
        return app_installed;
    }

    /**
     * Returns false when the package has no launch intent; otherwise it starts the intent from the
     * stored context through the wrapper method at the end of the class.
     */
    public static boolean launchAnotherGame(String packageName) {
        Intent mIntentOpenApp =
                context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (mIntentOpenApp != null) {
            safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context, mIntentOpenApp);
            return true;
        }
        return false;
    }

    /**
     * 0 before init; otherwise the default display's width in pixels.
     */
    public static int getDeviceWidth() {
        if (activity == null) {
            return 0;
        }

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;

        return width;
    }

    /**
     * 0 before init; otherwise the default display's height in pixels.
     */
    public static int getDeviceHeight() {
        if (activity == null) {
            return 0;
        }

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;

        return height;
    }

    /**
     * Percentage of charge. From API 21 it is read directly. On older versions the sticky battery
     * broadcast gives level * 100 / scale, so level 90 with scale 200 gives 45, truncated by
     * integer division.
     */
    public static int getBatteryLevel() {
        int batteryLevel = -1;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            BatteryManager bm = (BatteryManager) activity.getSystemService( activity.BATTERY_SERVICE );
            batteryLevel = bm.getIntProperty( BatteryManager.BATTERY_PROPERTY_CAPACITY );
        } else {
            Intent intent = new ContextWrapper(activity.getApplicationContext()).
                    registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            batteryLevel = (intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) * 100 /
                    intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1));
        }

        return batteryLevel;
    }

    /**
     * Wall-clock milliseconds, so it follows changes to the device clock.
     */
    public static long getCurrentTimestampMs() {
        Calendar calendar = Calendar.getInstance();
        return calendar.getTimeInMillis();
    }

    /**
     * Whole seconds, truncated; hasNetworkConnectivity uses this for its throttle.
     */
    public static long getCurrentTimestamp() {
        return getCurrentTimestampMs() / 1000;
    }

    /**
     * Seconds since boot, counting deep sleep, and not affected by clock changes.
     */
    public static int getSystemUpTime() {
        return (int)(SystemClock.elapsedRealtime() / 1000L);
    }

    /**
     * Posts to the UI thread so any thread can call it; nothing is shown if init has not run or
     * the activity is finishing.
     */
    public static void showMessage(final String msg) {

        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    Toast toast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0,0);
                    toast.show();
                }
            });
        }
    }

    /**
     * Posts to the UI thread; the dialog closes with the back key or OK but not with a touch
     * outside it, and nothing is shown if the activity is missing or finishing.
     */
    public static void showAlert(final String title, final String msg) {

        if (activity != null && !activity.isFinishing()) {
            final String log = "Showing Alert " + title + msg;

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    androidx.appcompat.app.AlertDialog.Builder builder =
                            new androidx.appcompat.app.AlertDialog.Builder(activity);
                    builder.setMessage(msg)
                            .setTitle(title)
                            .setCancelable(true)
                            .setPositiveButton("OK", (dialog, id) -> dialog.dismiss());
                    Dialog alert = builder.create();
                    alert.setCanceledOnTouchOutside(false);
                    alert.show();
                }
            });
        }
    }

    /**
     * Primary ABI reported by Build.
     */
    public static String getCpuArch() {
        return Build.CPU_ABI;
    }

    public static String getFilesDirPath() {
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * Parent of the cache directory, i.e. the directory that holds the app's cache dir.
     */
    public static String getBaseDirPath() {
        return context.getCacheDir().getParent();
    }

    public static String getCacheDirPath() {
        return context.getCacheDir().getAbsolutePath();
    }

    /**
     * Returns null when the external cache directory is unavailable, because the exception from
     * its parent lookup is caught.
     */
    public static String getExternalBaseDirPath() {
        String path = null;
        try {
            path = context.getExternalCacheDir().getParent();
        } catch (Exception e) {
        }

        return path;
    }

    /**
     * Changes only context, so methods that use context and methods that use activity can then
     * point at different objects.
     */
    public static void setContext(Context ctx) {
        context = ctx;
    }

    /**
     * 0 when no context is set or the package lookup fails.
     */
    public static int getVersionCode() {
        if (context == null) {
            return 0;
        }

        int v = 0;

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            v = pInfo.versionCode;
        } catch (Exception e) {
        }

        return v;
    }

    public static int getOsCode() {
        return Build.VERSION.SDK_INT;
    }

    public static String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * "0" before init or when the lookup fails; otherwise the versionName.
     */
    public static String getBuildVersion() {
        if (activity == null) {
            return "0";
        }

        String buildVersion = "0";
        try {
            PackageInfo pinfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            buildVersion = pinfo.versionName;
        } catch (Exception e) {
        }
        return buildVersion;
    }

    /**
     * "" when no context is set; otherwise the secure ANDROID_ID setting.
     */
    public static String getDeviceId() {
        String deviceId = "";
        if (context == null) return deviceId;

        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return deviceId;
    }

    /**
     * Reads the same setting as getDeviceId but through activity, so it needs init to have run.
     */
    public static String getAndroidId() {
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        String log = "Android id for user:" + androidId;
        return androidId;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Hands the intent's data URI to Adjust before the notification module sees the intent.
     */
    public static void handleNewIntent(Intent intent) {
        Adjust.appWillOpenUrl(intent.getData(), context);
        PSNotifs.onNewIntent(intent);
    }

    public static void handleNotifClick(Bundle bundle) {
        GameSpecific.handleNotifClick(bundle);
    }

    public static void setFlutterConfigInitDone() {
        initConfigDone = true;
    }

    public static boolean getFlutterConfigInitDone() {
        return initConfigDone;
    }

    public static void log(String msg) {
        Log.d("TripCross", msg);
    }

    public static boolean getAppPaused() {
        return appPaused;
    }

    // event handlers
    public static void onCreate(Bundle savedInstanceState) {
        // Uses the activity stored by init, not an argument.
        PSAds.onCreate(activity);
        GameSpecific.onCreate();
    }

    /**
     * The game restarts if GameSpecific asks for it; otherwise its background time is reset to 0.
     * The Flutter, ads and game notices follow either way, and the game calls get the passed
     * context while ads get the stored activity.
     */
    public static void onRestart(Context context) {
        if (GameSpecific.shouldGameRestart()) {
            GameSpecific.restartGame(context);
        } else {
            GameSpecific.setActivityBackgroundTime(0);
        }
        FlutterBridge.sendStateToFlutterModule(FLUTTER_ROUTE_NAME, "onRestart");
        PSAds.onRestart(activity);
        GameSpecific.onRestart(context);
    }

    public static void onDestroy() {
        FlutterBridge.sendStateToFlutterModule(FLUTTER_ROUTE_NAME, "onDestroy");
        PSAds.onDestroy(activity);
        GameSpecific.onDestroy();
    }

    public static void onBackPressed() {
        FlutterBridge.sendStateToFlutterModule(FLUTTER_ROUTE_NAME, "onBackPressed");
        PSAds.onBackPressed(activity);
        GameSpecific.onBackPressed();
    }

    public static void onPause() {
        // Set before forwarding, so getAppPaused already returns true inside the callbacks below.
        appPaused = true;
        FlutterBridge.sendStateToFlutterModule(FLUTTER_ROUTE_NAME, "onPause");
        PSAds.onPause(activity);
        GameSpecific.onPause();
        Analytics.sendReport("App paused");
    }

    public static void onResume() {
        appPaused = false;
        // Set before isActualAppResume runs, so that check then depends only on
        // FlutterViewActivity.isMovingToFlutter, and an app open is counted only when that flag is
        // false.
        isMovingToGame = true;

        FlutterBridge.sendStateToFlutterModule(FLUTTER_ROUTE_NAME, "onResume");
        PSAds.onResume(activity);
        boolean isActualAppResume = isActualAppResume();
        if (isActualAppResume) {
            Analytics.setAppOpen();
            PSServerTime.fetchServerTime();
            GameSpecific.onResume();
        }
        Analytics.sendReport("App resumed");

        // Runs last, after ads, analytics and game have seen the resume.
        checkAndTriggerPendingUpdateFlow();
    }

    public static boolean isOnAnyAppActivity() {
        // True while this activity is between onResume and onStop, or while the Flutter view's
        // flag is set.
        return (isMovingToGame || FlutterViewActivity.isMovingToFlutter);
    }

    /** Return a boolean true or false if we are resuming the actual app or not */
    public static boolean isActualAppResume() {
        // False only when both flags are set; any other combination counts as a real resume.
        if (isMovingToGame && FlutterViewActivity.isMovingToFlutter) {
            return false;
        }

        return true;
    }

    public static void onStart() {
        FlutterBridge.sendStateToFlutterModule(FLUTTER_ROUTE_NAME, "onStart");
        PSAds.onStart(activity);
        Tapjoy.onActivityStart(activity);
        GameSpecific.onStart();
    }

    public static void onStop() {
        // Cleared before anything is forwarded, so isOnAnyAppActivity then depends only on the
        // Flutter flag.
        isMovingToGame = false;
        FlutterBridge.sendStateToFlutterModule(FLUTTER_ROUTE_NAME, "onStop");
        Tapjoy.onActivityStop( activity );
        PSAds.onStop(activity);
        GameSpecific.onStop();
    }

    public static void checkForPendingInstall() {
        // Replaces the stored manager, so the install dialog later acts on this instance; both
        // checks below read the same info result.
        appUpdateManager = c.a(context);
        appUpdateManager.b().c(appUpdateInfo -> {
            // 11: downloaded but not yet installed, so complete the update
            if (appUpdateInfo.m() == 11) {
                appUpdateManager.a();
            }

            // 3: a developer-triggered update is already in progress, resume it (type 0, flexible)
            if (appUpdateInfo.r() == 3) {
                try {
                    // An exception from starting the flow is ignored.
                    appUpdateManager.d(appUpdateInfo, 0, activity, 1);
                } catch (Exception e) {
                }
            }
        });
    }

    // Re-launch the hard update flow if one is still pending
    public static void checkAndTriggerPendingUpdateFlow(){
        if (isForcedUpdatePending) {
            forceUpdate("2");
        }
    }
    /**
     * forceType "0" returns at once; "1" runs the soft flow and any other value is tracked as
     * "hard". Every path that does not launch a flow, including exceptions and a failed info task,
     * ends in GameSpecific.checkAndResumeGameFlow so the game flow can go on.
     */
    public static void forceUpdate(String forceType) {
        //forceType = "0"(no update), "1"(soft update), "2" (hard update)
        if(forceType.equals("0")) return;
        String trackForceOrSoft = (forceType.equals("1") ? "soft" : "hard");
        appUpdateManager = c.a(context);
        // Each call gets a fresh manager instance. A hard update offered again while it is pending
        // registers no listener, since that update's listener is still registered.
        com.google.android.play.core.install.b listener = new com.google.android.play.core.install.b() {
            @Override
            public void onStateUpdate(InstallState state) {
                // The listener reads the static manager, so after a later forceUpdate call it acts
                // on the newer instance.
                appUpdateManager.b();

                // 11: downloaded
                if (state.d() == 11) {
                    // Downloaded: complete the update
                    if(!forceType.equals("0")){
                        try {
                            // Soft downloads are completed and tracked with the soft label.
                            if(forceType.equals("1")) {
                                appUpdateManager.a();
                                Track.trackCounterNative("dialog", "force_update", "install_success", "soft", "", "", "", "", "");
                            }
                            else
                            {
                                // Cleared before completing, so the next onResume no longer
                                // re-offers the hard update.
                                isForcedUpdatePending = false;
                                appUpdateManager.a();
                                Track.trackCounterNative("dialog", "force_update", "install_success", "hard", "", "", "", "", "");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                else if (state.d() == 4) {
                    // installed: nothing to track
                }
                else if (state.d() == 3)
                {
                    // installing: nothing to track
                }
                else if (state.d() == 2) {
                    // downloading

                        if(!updateStartTrackingFired) {
                            // Tracked only on the first downloading state in the process.
                            Track.trackCounterNative("dialog", "force_update", "update_click", trackForceOrSoft, "", "", "", "", "");
                            updateStartTrackingFired = true;
                        }
                }
                else
                    if (state.d() == 5)
                {
                    // failed
                    Track.trackCounterNative("dialog", "force_update", "fail", trackForceOrSoft, "", "", "", "", "");
                }
                else
                if (state.d() == 6)
                {
                    // canceled
                    Track.trackCounterNative("dialog", "force_update", "cancel", trackForceOrSoft, "", "", "", "", "");
                }
            }
        };
        // A soft request always registers the listener; a hard request registers it only when no
        // hard update is already pending.
        if (!isForcedUpdatePending || !forceType.equals("2")) {
            appUpdateManager.c(listener);
        }

        // Check whether an update is available
        d<a> appUpdateInfoTask = appUpdateManager.b();
        // Success callback of the async info task; the failure listener below handles the case
        // where the task itself fails.
        appUpdateInfoTask.c(appUpdateInfo -> {
            try {
                String log = "force update start " + appUpdateInfo.r();
                // 2: update available
                if (appUpdateInfo.r() == 2) {
                    // Records the version reported by the update info whenever an update is
                    // available, before forceType is checked.
                    versionNumberToUpdate = appUpdateInfo.b();
                    if (!forceType.equals("0")) { //0 means no update needed
                        // A soft flow needs n(0) and type "1", and a hard flow needs n(1) and type
                        // "2". Any other pair, such as "1" when n(0) is false, falls through to
                        // checkAndResumeGameFlow.
                        if (appUpdateInfo.n(0) && forceType.equals("1")) { //1 means soft needed, type 0 (flexible)
                            appUpdateManager.d(appUpdateInfo, 0, activity, 1);
                            Track.trackCounterNative("dialog", "force_update", "view", "soft", "", "", "", "", "");

                        }
                        else if(appUpdateInfo.n(1) && forceType.equals("2")){ //2 means hard needed, type 1 (immediate)
                            // Set before the launch, so if d throws, the flag stays true, the game
                            // flow resumes through the catch, and the next onResume tries again.
                            isForcedUpdatePending = true;

                            appUpdateManager.d(appUpdateInfo, 1, activity, 1);
                            Track.trackCounterNative("dialog", "force_update", "view", "hard", "", "", "", "", "");
                        }
                        else{
                            GameSpecific.checkAndResumeGameFlow(forceType);
                        }
                    }
                    else {
                        log =  "force update not starting:" + forceType;

                        GameSpecific.checkAndResumeGameFlow(forceType);
                    }
                }
                else{
                    log =  "force update no update available:" + forceType;
                    GameSpecific.checkAndResumeGameFlow(forceType);
                }
            }
            catch (Exception e)
                {
                    e.printStackTrace();
                    GameSpecific.checkAndResumeGameFlow(forceType);
                }
        });
        // Runs when the info task fails, so the game flow is not left waiting.
        appUpdateInfoTask.a(e -> {
            e.printStackTrace();
            GameSpecific.checkAndResumeGameFlow(forceType);
        });

    }

    /**
     * Runs on the UI thread with a platform dialog; Install calls a() on the most recently stored
     * manager and does nothing if no update call has created one.
     */
    public static void popupSnackbarForCompleteUpdate() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                builder.setMessage("New update is ready!").setTitle("Download Completed");

                builder.setPositiveButton("Install", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        if(appUpdateManager != null){
                            appUpdateManager.a();
                        }

                    }
                });

                AlertDialog dialog = builder.create();

                dialog.show();
            }
        });
    }

    public static boolean hasNetworkConnectivity() {
        // Throttle: within 5 seconds of the last real query the cached answer comes back, e.g. a
        // check at 1000 s and a call at 1004 s reuses it, while a call at 1005 s queries again.
        long currentTimestamp = getCurrentTimestamp();

        // throttle it - recheck at most every 5 sec
        if (currentTimestamp - lastNetworkCheck < 5) {
            return userIsNetworkConnected;
        }

        // Returns false without moving the timestamp, so the next call tries again.
        if (context == null) return false;

        // Stored before the query, so calls in the next 5 seconds reuse the result computed below.
        lastNetworkCheck = currentTimestamp;

        ConnectivityManager connectivityManager
                = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Any active network counts as connected; internet reachability is not tested.
        if (activeNetworkInfo != null) {
            userIsNetworkConnected = true;
        } else {
            userIsNetworkConnected = false;
        }

        return userIsNetworkConnected;
    }

    public static boolean isOnline() {
        // Same answer as hasNetworkConnectivity, including its caching.
        if (!hasNetworkConnectivity()) return false;

        return true;
    }

    public static RequestQueue getmRequestQueue() {
        // Built from the application context the first time it is requested; requires init to have
        // run.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(activity.getApplicationContext(), new HurlStack());
        }

        return mRequestQueue;
    }

    public static void contactUs(String input, String email, String imagePath, String puzzleNumber, String more_category, String puzzlesSolved) {
        // Sends the form on the help center route.
        contactUsRoute(input, email, imagePath, puzzleNumber, more_category, puzzlesSolved, "helpCenter");
    }

    public static void contactUsSuggestion(String input, String email, String imagePath, String puzzleNumber, String more_category, String puzzlesSolved) {
        // Same payload as contactUs, on the suggestion route.
        contactUsRoute(input, email, imagePath, puzzleNumber, more_category, puzzlesSolved, "helpCenterSuggestion");
    }

    /**
     * If User.get fails, user stays null and every user-derived field becomes "". The email
     * argument goes under "issue" and puzzleNumber under "theme". All puts share one try, so an
     * exception skips the remaining keys but the partly filled JSON is still sent.
     */
    public static void contactUsRoute(String input, String email, String imagePath, String puzzleNumber, String more_category, String puzzlesSolved, String route) {
        User user = null;
        String trackingRefId = "";

        try {
            user = User.get();
            trackingRefId = user.getTrackingRefId();
        } catch (Exception e) {
            trackingRefId = "";
        }

        JSONObject json = new JSONObject();
        try {
            json.put("route", route);
            json.put("theme", puzzleNumber);
            json.put("r", input);
            json.put("pi", user != null ? user.getPsId() : "");
            json.put("tr", trackingRefId);
            json.put("g", "11");
            json.put("c", "0");
            json.put("v", PSUtil.getVersionCode() + "");
            json.put("o", PSUtil.getOsVersion() + "");
            json.put("a", "");
            json.put("cc", PSUtil.getCountry());
            json.put("m", PSUtil.getDeviceModel());
            json.put("cn", user != null ? user.getChosenName() : "");
            json.put("ce", user != null ? user.getChosenEmail() : "");
            json.put("issue", email);
            json.put("t", Track.getLastNJsTracking());
            json.put("gi", user != null ? user.getGameUserInfoHash() : "");
            json.put("createdAt", user != null ? user.getCreated() : "");
            json.put("email", user != null ? user.getEmail() : "");
            json.put("pnp", more_category);
            json.put("sv", "New");
            json.put("p", "PuzzlesSolved^" + puzzlesSolved);
        } catch (Exception e) {

        }

        // Sent with true; the config payload uses false.
        FlutterBridge.sendDataToFlutterModule(json.toString(), true);
    }

    public static void setAdjustUserAttribution(AdjustAttribution attribution) {
        // A null attribution sends nothing.
        if (attribution == null) return;

        try {
            String attributionJson = getAdjustUserAttributionInJsonString(attribution);
            Util.sendJSCallBack("psUtilObj.setAdjustUserAttribution", attributionJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getAdjustId() {
        return Adjust.getAdid();
    }

    public static String getAdjustUserAttribution() {
        try {
            AdjustAttribution attribution = Adjust.getAttribution();
            String call = "adCap: call for set3" + attribution;
            // Returns "" when Adjust has no attribution yet or the lookup throws.
            if (attribution == null) { return ""; } else { return getAdjustUserAttributionInJsonString(attribution); }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * org.json drops a key whose value is null, so attribution fields that are null do not appear
     * in the output.
     */
    public static String getAdjustUserAttributionInJsonString(AdjustAttribution attribution) {
        try {
            JSONObject json = new JSONObject();
            json.put("trackerToken", attribution.trackerToken);
            json.put("trackerName", attribution.trackerName);
            json.put("network", attribution.network);
            json.put("campaign", attribution.campaign);
            json.put("adgroup", attribution.adgroup);
            json.put("creative", attribution.creative);
            json.put("clickLabel", attribution.clickLabel);
            json.put("adid", attribution.adid);

            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    public static String getAdvertiserId() {

        String advertiserId = "";
        try {
            // The advertising ID lookup throws on the main thread; that exception, and any other,
            // is caught and leaves "".
            advertiserId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        } catch (Exception e) {
        }

        return advertiserId;
    }

    /**
     * The action comes from the call's "a" argument; numeric and boolean answers are turned into
     * strings, and an action not listed leaves the result null.
     */
    public static String handleDartCall(j call) {
        String action = call.a("a");
        String log = "flutter handle Dart Call - action:" + action;
        String data = null;

        switch (action) {
            case "getAdjustId":
                data = PSUtil.getAdjustId();
                break;
            case "getDeviceHeight":
                data = PSUtil.getDeviceHeight() + "";
                break;
            case "getDeviceWidth":
                data = PSUtil.getDeviceWidth() + "";
                break;
            case "getDeviceId":
                data = PSUtil.getDeviceId();
                break;
            case "getDeviceModel":
                data = PSUtil.getDeviceModel();
                break;
            case "getOsVersion":
                data = PSUtil.getOsVersion();
                break;
            case "getCountry":
                data = PSUtil.getCountry();
                break;
            case "isOnline":
                data = PSUtil.isOnline() + "";
                break;
            case "getAdvertiserId":
                data = PSUtil.getAdvertiserId();
                break;
            case "configInitSuccess":
                // Sets the config flag before tracking, so the flag is set even if tracking
                // throws.
                PSUtil.setFlutterConfigInitDone();
                Track.trackCounterNative("debug", "flutter_retry", "config_init_retry", "success", "", "", "", "", "");
                data = "true";
                break;
        }
        return data;
    }

    /**
     * Needs User.get to succeed; any exception is tracked as failed and nothing is sent. Values
     * are joined with "", so a null field is sent as the text "null".
     */
    public static void sendConfigDataToFlutterModule() {
        JSONObject jsonResponse = new JSONObject();

        try {
            User user = User.get();
            jsonResponse.put("route", "config");
            jsonResponse.put("g", "11");
            jsonResponse.put("c", "0");
            jsonResponse.put("pi", user.getPsId() + "");
            jsonResponse.put("email", user.getEmail() + "");
            jsonResponse.put("createdAt", user.getCreated() + "");
            jsonResponse.put("tr", user.getTrackingRefId() + "");
            jsonResponse.put("gi", user.getGameUserInfoHash() + "");
            FlutterBridge.sendDataToFlutterModule(jsonResponse.toString(),false);
            Track.trackCounterNative("debug", "flutter_retry", "sending_config_data", "success", "", "", "", "","");
        } catch(Exception e) {
            Track.trackCounterNative("debug", "flutter_retry", "sending_config_data", "failed", "", "", "", "","");
        }
    }

    /**
     * Logs the call, then returns without doing anything when the intent is null; otherwise it
     * starts the activity from the given context.
     */
    public static void safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(Context ctx, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        ctx.startActivity(intent);
    }

}
