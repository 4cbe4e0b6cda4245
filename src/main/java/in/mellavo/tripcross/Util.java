/*
 * Static helpers connect the Android host app to the Cocos2d-x JavaScript layer. They cover device
 * and app facts, share and mail intents, dialogs and toasts, notification alarms, private-file
 * storage and downloads. Most methods read the static activity or context set by setActivity or
 * setContext, so one of those must run first. Several methods return a default when the needed
 * reference is unset; others dereference it directly. Results bound for JavaScript go through
 * sendJSCallBack, which drops every message until initJSComplete() has run and then queues the
 * call on the GL thread. Alarms share one scheme: an intent to AlarmReceiver carries a JSON "type"
 * in the "info" extra, and the request code equals that type. As a result, scheduling the same
 * type again replaces the earlier alarm. Known private files are cached in filesStored and
 * mirrored to Cocos2d-x local storage under "trcr_file_list.json".
 */
package in.mellavo.tripcross;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.widget.DatePicker;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import in.mellavo.pspn.Quests;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONException;
import org.json.JSONObject;

public class Util {
  /**
   * Set only by setActivity. Dialogs, toasts, share intents and display metrics need it; some
   * callers check for null and log, others use it directly.
   */
  private static Activity activity = null;
  /**
   * Set by setActivity or setContext. Preferences, alarms, files and connectivity checks go
   * through it, so setContext alone is enough for those but not for UI methods.
   */
  private static Context context = null;
  /**
   * Seconds since the epoch when a host check was last started; isPingWorking() starts at most one
   * per 30 seconds.
   */
  private static long lastPingCheck = 0;
  /**
   * Value returned by isPingWorking(). That method forces it to false whenever there is no active
   * network.
   */
  static boolean isPingWorking = true;
  /**
   * Seconds since the epoch of the last real connectivity lookup; hasNetworkConnectivity() answers
   * from userIsNetworkConnected for 5 seconds after it.
   */
  private static long lastNetworkCheck = 0;
  private static boolean userIsNetworkConnected = true;
  /**
   * Map from private file name to true. It stays null until getFileList() builds it; while it is
   * null, fileExists() checks the disk instead.
   */
  private static JSONObject filesStored = null;
  /**
   * Milliseconds since the epoch when filesStored was last written to local storage by
   * updateFileListFile(), used for its 5-second throttle.
   */
  private static long fileListUpdateTime = 0;
  /**
   * Gate for sendJSCallBack: messages sent while this is false are dropped, not buffered.
   */
  public static boolean initJSComplete = false;
  /**
   * The one screen trace that may be running; screenTraceStart stops any previous trace before
   * replacing it.
   */
  private static Trace myTrace = null;
  private static boolean isNotifClicked = false;
  private static  String pushNotifType = "";
  private static String notifString = "";
  /**
   * Created on the first downloadFile call and reused by all later downloads.
   */
  private static RequestQueue requestQueue = null;


  /**
   * Milliseconds since the epoch, as recorded by setAppStartTime; 0 until then.
   */
  public static long app_start_time = 0;


  /**
   * Nothing in this class sets the flag back to false, so once JS is ready every later callback is
   * delivered.
   */
  public static void initJSComplete() {
    initJSComplete = true;
  }

  /**
   * After this call activity and context point to the same object; a later setContext replaces
   * only context.
   */
  public static void setActivity(Activity act) {
    activity = act;
    context = act;
  }

  public static void setContext(Context con) {
    context = con;
  }

  public static String getDeviceId() {
    // Without a context the id is "", so callers cannot tell a missing context from an empty id.
    if (context == null) {
      Log.i("TripCross", "Context not set in getDeviceId");
      return "";
    }
    String deviceId = Settings.Secure.getString(context.getContentResolver(),
      Settings.Secure.ANDROID_ID);
    return deviceId;
  }

  /**
   * Returns 0 when context is unset or the package lookup throws; isStaging() treats 0 as a
   * non-staging build.
   */
  public static int getVersionCode() {
    if (context == null) {
      Log.i("TripCross", "Context not set in getVersionCode");
      return 0;
    }

    int versionCode = 0;
    try {
      versionCode = context.getPackageManager().getPackageInfo(
        context.getPackageName(), 0).versionCode;
    } catch (Exception e) {
    }
    return versionCode;
  }

  /**
   * The result goes to JS instead of being returned. 1048576 is 2^20, so 3221225472 available
   * bytes become 3072. The activity comes from Cocos2dxHelper, not from the stored field.
   */
  public static void getFreeMem() {
    ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
    ActivityManager activityManager =
            (ActivityManager) Cocos2dxHelper
                    .getActivity().getSystemService(Context.ACTIVITY_SERVICE);
    activityManager.getMemoryInfo(mi);
    long availableMegs = mi.availMem / 1048576L;
    sendJSCallBack("machineLearningDataObj.setAvailableMem", "" + availableMegs);
  }

  /**
   * Integer division truncates, so 1500000000 total bytes are reported as 1430. The value goes to
   * JS, not to the caller.
   */
  public static void getTotalMem() {
    ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
    ActivityManager activityManager =
            (ActivityManager) Cocos2dxHelper
                    .getActivity().getSystemService(Context.ACTIVITY_SERVICE);
    activityManager.getMemoryInfo(mi);
    long totalMegs = mi.totalMem / 1048576L;
    sendJSCallBack("machineLearningDataObj.setTotalMem", "" + totalMegs);
  }

  public static void setAppStartTime() {
    // Stored in milliseconds; getAppStartTime returns the same number as a decimal string.
    app_start_time = Util.getCurrentTimestampMs();
  }

  public static String getAppStartTime(){
    return app_start_time+"";
  }

  public static String getOsVersion() {
    return Build.VERSION.RELEASE;
  }

  public static int getOsCode() {
    return Build.VERSION.SDK_INT;
  }

  public static int getDeviceWidth() {
    if (activity == null) {
      Log.i("TripCross", "Activity not set in getDeviceWidth");
      return 0;
    }
    DisplayMetrics dm = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
    return dm.widthPixels;
  }

  public static int getDeviceHeight() {
    if (activity == null) {
      Log.i("TripCross", "Activity not set in getDeviceHeight");
      return 0;
    }

    DisplayMetrics dm = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
    return dm.heightPixels;
  }

  /**
   * Delegates to AppActivity; the value stored by setPushNotifType is held in this class's own
   * field.
   */
  public static String getPushNotifType() { return AppActivity.getPushNotifType(); }

  public static void setPushNotifType(String type){
    pushNotifType = type;
    Log.i("TripCross", "this is val 11 "+pushNotifType);
  }

  /**
   * Kept only in memory, so it is lost when the process ends.
   */
  public static void setNotifString(String val) {
    notifString = val;
    Log.i("TripCross","this is val "+notifString);
  }

  public static String getNotifString() {
    Log.i("TripCross","this is val notif "+notifString);
    return notifString;
  }

  /**
   * Writes "bonusNotif" into the preference file prefName through c. apply() commits in the
   * background, but reads in the same process see the new value at once.
   */
  public static void setBonusWordNotifTriggered(String prefName, boolean val, Context c) {
    Log.i("TripCross", "BonusLog: setting Bonus word notif triggered here -> " + val);
    SharedPreferences.Editor editorFlag = c.getSharedPreferences(prefName, context.MODE_PRIVATE).edit();

    editorFlag.putBoolean("bonusNotif", val);

    editorFlag.apply();
  }

  /**
   * Read-and-clear: the flag is read from prefName through c, then reset to false in the file
   * "bonus" through the stored context. Called with "bonus", the first call after a trigger
   * returns true and later calls return false until the flag is set again.
   */
  public static boolean checkAndResetBonusNotifTriggered(String prefName, Context c) {
    boolean res = c.getSharedPreferences(prefName, c.MODE_PRIVATE).getBoolean("bonusNotif", false);
    Log.i("TripCross", "BonusLog: getting Bonus word notif pref status here  -> " + res);
    setBonusWordNotifTriggered("bonus", false, context);

    return res;
  }

  public static boolean checkForBonusNotifTrigger() {
    // Because the read also clears the flag, calling this twice in a row returns false the second
    // time.
    boolean val = checkAndResetBonusNotifTriggered("bonus", context);

    return val;
  }

  /**
   * Same pattern as the bonus flag, using the key "eventNotif" instead.
   */
  public static void setEventNotifTriggered(String prefName, boolean val, Context c) {
    Log.i("TripCross", "eventsLog: setting Bonus word notif triggered here -> " + val);
    SharedPreferences.Editor editorFlag = c.getSharedPreferences(prefName, context.MODE_PRIVATE).edit();

    editorFlag.putBoolean("eventNotif", val);

    editorFlag.apply();
  }

  /**
   * The reset always targets the file "event" through the stored context, whatever prefName and c
   * are.
   */
  public static boolean checkAndResetEventNotifTriggered(String prefName, Context c) {
    boolean res = c.getSharedPreferences(prefName, c.MODE_PRIVATE).getBoolean("eventNotif", false);
    Log.i("TripCross", "eventsLog: getting Bonus word notif pref status here  -> " + res);
    setEventNotifTriggered("event", false, context);

    return res;
  }

  public static boolean checkForEventNotifTrigger() {
    // Consumes the event flag: true at most once per trigger.
    boolean val = checkAndResetEventNotifTriggered("event", context);

    return val;
  }

  /**
   * Returns the SIM's ISO country code, or "" when no activity is set or the lookup throws; any
   * exception is reported to Crashlytics.
   */
  public static String getCountry() {
    String country = "";
    if (activity == null) {
      Log.i("TripCross", "Activity not set in getCountry");
      return country;
    }

    try {
      TelephonyManager telephonyManager =
        (TelephonyManager) activity.getSystemService(
          Context.TELEPHONY_SERVICE);
      country = telephonyManager.getSimCountryIso();
    } catch (Exception e) {
      Crashlytics.logException(e);
    }
    return country;
  }

  /**
   * Width and height are integer pixel-to-dpi quotients, so whole inches only. For example, 1080
   * by 2340 px at 420 dpi gives 2 and 5, a diagonal of about 5.39, which is below 5.7 and so
   * returns false.
   */
  public static boolean isTablet() {
    DisplayMetrics displayMetrics = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    int width = displayMetrics.widthPixels / displayMetrics.densityDpi;
    int height = displayMetrics.heightPixels / displayMetrics.densityDpi;
    double screenDiagonal = Math.sqrt(width * width + height * height);
    return (screenDiagonal >= 5.7) ? true : false;
  }

  public static String getDeviceModel() {
    return Build.MODEL;
  }

  public static String getCpuArch() {
    return android.os.Build.CPU_ABI;
  }

  /**
   * For 5 seconds after a lookup the cached answer is returned without touching the system. Before
   * any lookup lastNetworkCheck is 0, so the first call always does a real check.
   */
  public static boolean hasNetworkConnectivity() {
    long curTimestamp = getCurrentTimestamp();
    if (curTimestamp - lastNetworkCheck < 5) {
      return userIsNetworkConnected;
    }

    if (context == null) {
      Log.i("TripCross", "Context not set in hasNetworkConnectivity");
      return false;
    }

    // Recorded only after the context check, so while context is unset every call reports false
    // and nothing is cached.
    lastNetworkCheck = curTimestamp;

    ConnectivityManager cm =
      (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo ni = cm.getActiveNetworkInfo();
    // Any active network, even one without internet access, counts as connected.
    if (ni == null) {
      userIsNetworkConnected = false;
    } else {
      userIsNetworkConnected = true;
    }

    return userIsNetworkConnected;
  }

  /**
   * Gives the same answer as hasNetworkConnectivity(), including its 5-second cache.
   */
  public static boolean isOnline() {
    if(!hasNetworkConnectivity()) {
      return false;
    }

    return true;
  }

  public static boolean isTriggeredFromPushNotif() {
    if(AppActivity.checkIfTriggerFromPushNotif()) {
      return true;
    }
    return false;
  }

  /**
   * Reads the file "pushNotifPrefFlag"; getScreenVal reads the same key from "pushNotifPref". Both
   * default to -1 when the key is absent.
   */
  public static int getshowScreenVal() {

    int screenVal = AppActivity.getContext()
      .getSharedPreferences("pushNotifPrefFlag",
        context.MODE_PRIVATE).getInt("screen_val",-1);
    return screenVal;
  }

  /**
   * Returns "nil" when absent. getShowScreenQuestId uses a different file, key and default ("").
   */
  public static String getScreenQuestId() {

    String screenVal = AppActivity.getContext()
      .getSharedPreferences("pushNotifPrefFlag",
        context.MODE_PRIVATE).getString("show_screen_quest_id","nil");
    return screenVal;
  }

  /**
   * Reads "screen_val" from "pushNotifPref", defaulting to -1.
   */
  public static int getScreenVal() {

    int screenVal = AppActivity.getContext()
      .getSharedPreferences("pushNotifPref",
        context.MODE_PRIVATE).getInt("screen_val",-1);
    return screenVal;
  }

  /**
   * Reads "showScreenQuestId" from "pushNotifPref", defaulting to "".
   */
  public static String getShowScreenQuestId() {

    String val = AppActivity.getContext()
      .getSharedPreferences("pushNotifPref",
        context.MODE_PRIVATE).getString("showScreenQuestId","");
    return val;
  }

  /**
   * Anything Double.parseDouble accepts counts as numeric, including "NaN", "1e3" and text padded
   * with spaces. A null argument throws NullPointerException, which is not caught here.
   */
  public static boolean isNumeric(String value) {
    try {
      double d = Double.parseDouble(value);
    } catch(NumberFormatException nfe) {
      return false;
    }
    return true;
  }

  /**
   * Kept in memory only; set and read by the two methods below.
   */
  static String appIndexingInfo = "";
  public static void setAppIndexingInfo(String info) {
    appIndexingInfo = info;
  }

  public static String getAppIndexingInfo() {
    return appIndexingInfo;
  }

  /**
   * The dialog is built on the UI thread of the stored activity but attached to Cocos2dxHelper's
   * activity, so both must exist.
   */
  public static void showNativeMagicPopup(final String msg) {
    activity.runOnUiThread(new Runnable() {
      public void run() {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(Cocos2dxHelper.getActivity());
        builder.setMessage(msg).setTitle(R.string.magic_popup);

        // Only the positive button reaches JS; the negative button just lets the dialog close.
        builder.setPositiveButton(R.string.force_sync,
          new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int id) {
              sendJSCallBack("utilObj.forceSync",
                "Force sync button clicked");
            }
          });

        builder.setNegativeButton(R.string.close,
          new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int id) {
              // User cancelled the dialog
            }
          });

        AlertDialog dialog = builder.create();
        dialog.show();
      }
    });
  }

  //Firebase Performance methods
  public static void screenTraceStart(String screen){
    // Stopping the previous trace first keeps at most one trace running, so back-to-back calls
    // never leave a trace open.
    Log.i("TripCross","screen trace is started" +screen);
    if(myTrace != null){
      myTrace.stop();
      myTrace = null;
    }
    if(myTrace == null){
      // Tablet screens get the suffix "_tablet", which makes them a separate trace name;
      // isTablet() requires the stored activity.
      if(isTablet()){
        myTrace = FirebasePerformance.getInstance().newTrace(screen+"_tablet");
      }else{
        myTrace = FirebasePerformance.getInstance().newTrace(screen);
      }
      myTrace.start();
    }
  }

  /**
   * Must follow screenTraceStart; with no running trace, myTrace is null here.
   */
  public static void screenTraceStop() {
    Log.i("TripCross","screen trace is stopped");
    myTrace.stop();
    myTrace = null;
  }
  // To show toast - no call back required
  public static void showMessage(final String msg) {
    // A finishing activity is skipped as well, since a toast posted to it would never be seen.
    if (activity == null || activity.isFinishing()) {
      Log.i("TripCross", "Activity not set in showMessage");
      return;
    }

    activity.runOnUiThread(new Runnable() {
      public void run() {
        // The toast is shown short and centred on screen.
        Toast toast =
          Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
      }
    });
  }

  // To Launch Another Games
  public static boolean launchAnotherGame(String pkgName){
    // Returns false when the package has no launch activity; otherwise it starts that activity
    // from the stored context.
    Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
    if (launchIntent != null) {
      context.startActivity(launchIntent);//null pointer check in case package name was not found
      return true;
    }
    return false;
  }

  /**
   * Without connectivity the answer is false at once and no check is started.
   */
  public static boolean isPingWorking() {
    if (!hasNetworkConnectivity()) {
      isPingWorking = false;
      return isPingWorking;
    }

    long curTimestamp = getCurrentTimestamp();
    // Example: if a check started at second 100, calls at 120 return the stored value, and a call
    // at 130 starts a new check.
    if (curTimestamp - lastPingCheck < 30) {
      return isPingWorking;
    }

    lastPingCheck = curTimestamp;

    // The return value is the field as it stands right after the check is started, not a result
    // the check has produced.
    CheckHostAvailability ha =
      new CheckHostAvailability();
    ha.execute("ping.gameserver.example");

    return isPingWorking;
  }

  /**
   * Always false.
   */
  public static boolean didCrashOnLastLoad() {
    return false;
  }

  public static void log(String msg) {
    Log.i("TripCross", msg);
  }

  /**
   * When activity is missing or finishing, the alert is skipped without being queued.
   */
  public static void showAlert(final String title, final String msg) {
    if (activity == null || activity.isFinishing()) {
      Log.i("TripCross", "Activity not set in showAlert");
      return;
    } else {
      Log.i("TripCross", "Showing Alert " + title + msg);
    }

    activity.runOnUiThread(new Runnable() {
      public void run() {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(msg).setTitle(title).setCancelable(true).setPositiveButton(
                "OK", new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                  }
                });

        AlertDialog dialog = builder.create();
        // A touch outside the dialog does nothing, but setCancelable(true) still lets the back
        // button close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
      }
    });
  }

  // Returns a random number between min and max
  public static int getRandomIntInRange(int min, int max) {
    // Math.random() is below 1, so max itself is never returned: (0, 60) yields 0 to 59. For max <
    // min, the cast toward zero makes values range from max+1 to min.
    int rand = (int) (Math.random() * (max - min)) + min;
    return rand;
  }

  public static long getCurrentTimestampMs() {
    return System.currentTimeMillis();
  }

  public static long getCurrentTimestamp() {
    // Seconds, truncated; the connectivity and ping caches compare these values.
    return getCurrentTimestampMs() / 1000;
  }

  public static int getSystemUpTime() {
    // Seconds since boot, including deep sleep, narrowed to int.
    return (int) (SystemClock.elapsedRealtime() / 1000);
  }

  /**
   * Silent and vibrate both mean no sound. Normal mode, an unknown mode or an exception leaves the
   * default true.
   */
  public static boolean isSoundPlayable() {
    boolean isSoundPlayable = true;
    try {
      AudioManager am =
        (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
      switch (am.getRingerMode()) {
        case AudioManager.RINGER_MODE_SILENT:
          isSoundPlayable = false;
          break;
        case AudioManager.RINGER_MODE_VIBRATE:
          isSoundPlayable = false;
          break;
        case AudioManager.RINGER_MODE_NORMAL:
          isSoundPlayable = true;
          break;
      }
    } catch (Exception e) {
      Crashlytics.logException(e);
    }
    return isSoundPlayable;
  }

  /**
   * Opens a chooser for a mailto: intent with no recipient; the subject comes from resources, the
   * body is message.
   */
  public static boolean shareOnMail(String message) {

    if (activity == null) {
      Log.i("TripCross", "Activity not set in contactUs");
      return false;
    }
    Intent intent = new Intent(Intent.ACTION_SENDTO);
    String body = "";
    body += message;
    String subject =
      activity.getResources().getString(R.string.lets_play_word_jam);
    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
    intent.putExtra(Intent.EXTRA_TEXT, body);
    intent.setData(Uri.parse("mailto:"));
    Intent mailer = Intent.createChooser(intent, null);
    activity.startActivity(mailer);
    return true;
  }

  public static void setIsNotifClicked(boolean val) {
    isNotifClicked = val;
  }

  public static boolean getIsNotifClicked() {
    return isNotifClicked;
  }

  /**
   * Returns "0" when no activity is set or the package lookup throws.
   */
  public static String getBuildVersion() {
    String version = "0";
    if (activity == null) {
      Log.i("TripCross", "Activity not set in contactUs");
      return version;
    }
    try {
      version = activity.getPackageManager().getPackageInfo(
              activity.getPackageName(), 0).versionName;
    } catch (Exception e) {

    }
    return version;
  }

  /**
   * Opens a mail chooser prefilled with a diagnostics header: ids, version, OS, language, SIM
   * country, connectivity and issue tag.
   */
  public static void contactUs(String refId, String issueTag,
                                String subjectIssue) {

    if (activity == null) {
      Log.i("TripCross", "Activity not set in contactUs");
      return;
    }
    String version = "0";
    try {
      version = activity.getPackageManager().getPackageInfo(
              activity.getPackageName(), 0).versionName;
    } catch (Exception e) {

    }
    // A failing Game.get() leaves game null, so the puzzle and payer fields are just left out of
    // the body.
    Game game = null;
    try {
      game = Game.get();
    } catch (Exception e) {

    }

    Intent intent = new Intent(Intent.ACTION_SENDTO);
    intent.setData(Uri.parse("mailto:"));
    intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name) + " Android v"+version+" - "+  subjectIssue);
    String body = "UserId: "+ refId + ", Version: "+version+", GameId: 11\n"  ;
    // getAdvertiserId() runs here on the calling thread and yields "" whenever it throws.
    body += "DeviceId: "+Util.getDeviceId()+ ",AdvID: "+Util.getAdvertiserId()+",OS:"+ Build.VERSION.RELEASE+", Language:"+Locale.getDefault().getDisplayLanguage()+", Country:";
    // Unlike getCountry, this lookup is not wrapped in a try, so a failure here propagates to the
    // caller.
    TelephonyManager manager = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
    body += manager.getSimCountryIso();
    body += ", Internet: "+ Util.isOnline();
    body+= ", Issue: "+issueTag;
    if (game != null) {
      body += ", Puzzle Solved: " + game.getPuzCompleted();
      body += ", PNP: " + game.getIsPayer();
    }
    // The dashed block separates the generated header from the user's own text.
    body += "\n-----------------------\nPlease write below this line\n-----------------------\n";
    intent.putExtra(Intent.EXTRA_TEXT, body);
    intent.putExtra(Intent.EXTRA_EMAIL, new String[] {
            "support@gamestudio.example" });
    Intent mailer = Intent.createChooser(intent, null);
    activity.startActivity(mailer);
  }

  public static void closeApp() {
    // Ends the whole process with status 1, skipping normal activity shutdown.
    System.exit(1);
  }

  public static int getDayOfYear() {
    return Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
  }

  public static int getYesterdaysDayOfYear() {
    // Across a year boundary this gives the last day of the previous year, 365 or 366.
    Calendar c = Calendar.getInstance();
    c.add(Calendar.DATE, -1);
    return c.get(Calendar.DAY_OF_YEAR);
  }

  /**
   * True for both large and xlarge screen layouts; everything smaller is treated as a phone
   * layout.
   */
  public static boolean isTabletLayout(Context context) {
    boolean xlarge =
      ((context.getResources().getConfiguration().screenLayout &
        Configuration.SCREENLAYOUT_SIZE_MASK) ==
        4); // Configuration.SCREENLAYOUT_SIZE_XLARGE
    boolean large =
      ((context.getResources().getConfiguration().screenLayout &
        Configuration.SCREENLAYOUT_SIZE_MASK) ==
        Configuration.SCREENLAYOUT_SIZE_LARGE);
    if (xlarge || large) return true;

    return false;
  }


  // Using persistent file access
  public static float readCpuUsage() {
    long idle1;
    long cpu1;

    long idle2;
    long cpu2;

    try {
      RandomAccessFile reader;
      reader = new RandomAccessFile("/proc/stat", "r");
      String load = reader.readLine();

      // The first line pads its label with several spaces, so splitting on runs of spaces keeps
      // the numeric fields at fixed indexes.
      String[] toks = load.split(" +");

      // Token 4 is taken as idle; tokens 2, 3 and 5 to 8 are summed as busy.
      idle1 = Long.parseLong(toks[4]);
      cpu1 = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[5])
        + Long.parseLong(toks[6]) + Long.parseLong(toks[7])
        + Long.parseLong(toks[8]);
      Log.i("TripCross", "CPU 1:" + cpu1 + ";" + idle1);

      try {
        // An interrupted sleep is ignored, which only shortens the sample window.
        Thread.sleep(360);
      } catch (Exception e) {
      }

      // Rereads the first line from the start of the same open file, giving the second sample.
      reader.seek(0);
      load = reader.readLine();
      reader.close();

      toks = load.split(" +");

      idle2 = Long.parseLong(toks[4]);
      cpu2 = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[5])
        + Long.parseLong(toks[6]) + Long.parseLong(toks[7])
        + Long.parseLong(toks[8]);
      Log.i("TripCross", "CPU 2:" + cpu2 + ";" + idle2);

    } catch (IOException ex) {
      ex.printStackTrace();
      return 0.0F;
    }
    // Example: busy goes from 1000 to 1090 and idle from 5000 to 5030, so 90 / 120 = 0.75. If no
    // ticks pass, the result is 0/0, which is NaN.
    return (float) (cpu2 - cpu1) / ((cpu2 + idle2) - (cpu1 + idle1));
  }


  /**
   * Schedules one exact alarm 2 seconds from now and stores days and curPlayer in AlarmReceiver's
   * static fields for the receiver to read.
   */
  public static void setupManualAlarm(int days, boolean curPlayer, String notifParam) {
    Log.i("TripCross", "Setting up manual alarm: Days = " + days +
      " CurPlayer = " + curPlayer);
    Intent intent = new Intent(context, AlarmReceiver.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

    int alarmNumber = 1;
    // notifParam must be non-empty, since its first character is read. Any value starting with L
    // or C maps to 1, the four listed codes map to 7, 8, 9 and 3, and any other value keeps 1.
    if (notifParam.charAt(0) == 'L' || notifParam.charAt(0) == 'C') {
      alarmNumber = 1;
    } else if (notifParam.equals("DC")) {
      alarmNumber = 7;
    } else if (notifParam.equals("DCE")) {
      alarmNumber = 8;
    } else if (notifParam.equals("DQ")) {
      alarmNumber = 9;
    } else if (notifParam.equals("BW")) {
      alarmNumber = 3;
    }
    JSONObject info = new JSONObject();
    try {
      info.put("type", alarmNumber);
    } catch (Exception e) {
      Crashlytics.logException(e);
    }
    Bundle bundle = new Bundle();
    bundle.putString("info", info.toString());
    intent.putExtras(bundle);
    // The request code equals the alarm type, so FLAG_UPDATE_CURRENT and cancel act on the earlier
    // alarm of the same type.
    PendingIntent pendingIntent =
      PendingIntent.getBroadcast(context, alarmNumber, intent,
        PendingIntent.FLAG_UPDATE_CURRENT);

    Calendar calendar =
      Calendar.getInstance();

    AlarmManager alarmManager =
            (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);

    // Cancelling first guarantees that only the newly timed alarm of this type remains.
    alarmManager.cancel(pendingIntent);
    // Below API 19 nothing is scheduled and only a log line is written.
    if (Build.VERSION.SDK_INT >= 19) {
      alarmManager.setExact(AlarmManager.RTC,
        calendar.getTimeInMillis() + 2000, pendingIntent);
    } else {
      Log.i("TripCross",
        "Error in Trigger notifs - API version too low for alarm:" +
          Build.VERSION.SDK_INT);
    }
    // These fields are set even when no alarm was scheduled.
    AlarmReceiver.testCurPlayer = curPlayer;
    AlarmReceiver.testDays = days;
  }

  /**
   * Schedules the repeating daily reminders (types 1 and 2, then 7, 8 and 9 depending on flags)
   * and, for event variants 1 and 2, one-shot event alarms of types 10 to 13. Each type uses its
   * own request code, so calling this again replaces rather than duplicates.
   */
  public static void setupDailyAlarm() {
    if (context == null) {
      Log.i("TripCross", "Context not set in setupDailyAlarm");
      return;
    }

    Log.i("TripCross", "Setting up daily alarm");
    // One intent and one bundle are reused: each block overwrites "type" in info before creating
    // its PendingIntent.
    Intent intent = new Intent(context, AlarmReceiver.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    JSONObject info = new JSONObject();
    try {
      info.put("type", 1);
    } catch (Exception e) {
      Crashlytics.logException(e);
    }
    Bundle bundle = new Bundle();
    bundle.putString("info", info.toString());
    intent.putExtras(bundle);
    PendingIntent pendingIntent =
      PendingIntent.getBroadcast(context, 1, intent,
        PendingIntent.FLAG_UPDATE_CURRENT);

    Calendar calendar =
      Calendar.getInstance();
    int curHour = calendar.get(Calendar.HOUR_OF_DAY);
    int curMin = calendar.get(Calendar.MINUTE);

    // Random Time between 2 PM to 3 PM
    int minutes = getRandomIntInRange(0, 60);
    Log.i("TripCross", "next alarm minutes:: " + minutes);
    int hour = 14;

    // Grouping is (hour equal and minute reached) or hour past. Example: at 14:40 with minutes 25,
    // the 14:25 alarm starts tomorrow; at 14:10 it fires today.
    if (curHour == hour && calendar.get(Calendar.MINUTE) >= minutes || curHour > hour) {
      calendar.add(Calendar.DATE, 1);
    }
    // HOUR, HOUR_OF_DAY and AM_PM are all set to agree on 2 PM, so the time does not depend on
    // which field Calendar resolves.
    calendar.set(Calendar.HOUR, hour - 12);
    calendar.set(Calendar.HOUR_OF_DAY, hour);
    calendar.set(Calendar.MINUTE, minutes);
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.AM_PM, Calendar.PM);

    Log.i("TripCross", "calendar time set for 1st alarm is -> "+calendar.getTime());

    AlarmManager alarmManager =
      (AlarmManager) context
        .getSystemService(Context.ALARM_SERVICE);
    alarmManager.cancel(pendingIntent);
    // RTC repeating alarms are inexact and do not wake the device; the first one fires at or after
    // the computed time.
    alarmManager.setInexactRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);

    Log.i("TripCross", "Setting up daily alarm in Android:"+calendar);

    try {
      // Switches the shared info to type 2 before building the second PendingIntent.
      info.put("type", 2);
    } catch (Exception e) {
      Crashlytics.logException(e);
    }
    bundle.putString("info", info.toString());
    intent.putExtras(bundle);
    PendingIntent pendingIntent1 =
      PendingIntent.getBroadcast(context, 2, intent,
        PendingIntent.FLAG_UPDATE_CURRENT);
    Calendar calendar1 =
      Calendar.getInstance();
    hour = 19;
    // curHour comes from the first calendar, but the minute is read from calendar1.
    if (curHour == hour && calendar1.get(Calendar.MINUTE) >= minutes || curHour > hour) {
      calendar1.add(Calendar.DATE, 1);
    }
    calendar1.set(Calendar.HOUR, hour - 12);
    calendar1.set(Calendar.HOUR_OF_DAY, hour);
    calendar1.set(Calendar.MINUTE, minutes);
    calendar1.set(Calendar.SECOND, 0);
    calendar1.set(Calendar.AM_PM, Calendar.PM);
    Log.i("TripCross", "calendar time set for 2nd alarm is -> "+calendar1.getTime());
    alarmManager.cancel(pendingIntent1);
    alarmManager.setInexactRepeating(AlarmManager.RTC, calendar1.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent1);

    /*************** Daily Challenge start ***************/
    try {
      // Each context is set only if missing, so an existing one is never replaced.
      if(!Game.isContextSet())
        Game.setContext(context);
      Game game = Game.get();

      if(!Quests.isContextSet())
        Quests.setContext(context);
      Quests quests = Quests.get();


      int showDailyPuzzleNotifs = game.getShowDailyPuzzleNotifs();

      // Only the value 1 enables the 15:30 daily challenge reminder.
      if(showDailyPuzzleNotifs == 1) {
        Calendar calendar2 = Calendar.getInstance();
        // Any time from 15:00 on, including 15:00 to 15:29, moves the first trigger to tomorrow.
        if (curHour >= 15) {
          calendar2.add(Calendar.DATE, 1);
        }
        calendar2.set(Calendar.HOUR, 3);
        calendar2.set(Calendar.HOUR_OF_DAY, 15);
        calendar2.set(Calendar.MINUTE, 30);
        calendar2.set(Calendar.SECOND, 0);
        calendar2.set(Calendar.AM_PM, Calendar.PM);

        Log.i("TripCross", "calendar time set for daily challenge at -> "+calendar2.getTime());

        try {
          info.put("type", 7);
        } catch (Exception e) {
          Crashlytics.logException(e);
        }
        bundle.putString("info", info.toString());
        intent.putExtras(bundle);
        PendingIntent pendingIntent7 =
                PendingIntent.getBroadcast(context, 7, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingIntent7);
        alarmManager.setInexactRepeating(AlarmManager.RTC, calendar2.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent7);
      }
      int showDailyPuzzleExpiryNotifs = game.getShowDailyPuzzleExpiryNotifs();

      Log.i("TripCross", "showDailyPuzzleExpiry " + showDailyPuzzleExpiryNotifs);
      if(showDailyPuzzleExpiryNotifs == 1) {
        Calendar calendar3 = Calendar.getInstance();
        // Likewise, from 13:00 on the 13:30 expiry reminder starts tomorrow.
        if (curHour >= 13) {
          calendar3.add(Calendar.DATE, 1);
        }
        calendar3.set(Calendar.HOUR, 1);
        calendar3.set(Calendar.HOUR_OF_DAY, 13);
        calendar3.set(Calendar.MINUTE, 30);
        calendar3.set(Calendar.SECOND, 0);
        calendar3.set(Calendar.AM_PM, Calendar.PM);

        Log.i("TripCross", "showDailyPuzzleExpiryNotifs calendar time set for daily challenge expiry at -> " + calendar3.getTime());
        try {
          info.put("type", 8);
        } catch (Exception e) {
          Crashlytics.logException(e);
        }
        bundle.putString("info", info.toString());
        intent.putExtras(bundle);
        PendingIntent pendingIntent8 =
                PendingIntent.getBroadcast(context, 8, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingIntent8);
        alarmManager.setInexactRepeating(AlarmManager.RTC, calendar3.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent8);
      }
      /*************** Daily Challenge End ***************/

      Log.i("TripCross", "dailyQuestNotifLog: shouldShowDailyQuestNotif -> "+(quests.getShouldShowDailyQuestNotif() && !quests.getIsDailyQuestCompleted()));
      // The quest reminder is scheduled only while it is enabled and the quest is not yet
      // completed.
      if(quests.getShouldShowDailyQuestNotif() && !quests.getIsDailyQuestCompleted()) {
        try {
          info.put("type", 9);
        } catch (Exception e) {
          Crashlytics.logException(e);
        }
        bundle.putString("info", info.toString());
        intent.putExtras(bundle);

        PendingIntent pendingIntent9 = PendingIntent.getBroadcast(context, 9, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        final Calendar calendar4 = Calendar.getInstance();

        int dqHour = 19;
        int minute = 0;
        // Because minute is 0, this reduces to the current hour being 19 or later.
        if ((curHour == dqHour && calendar4.get(Calendar.MINUTE) >= minute) || curHour > dqHour) {
          calendar4.add(Calendar.DATE, 1);
        }
        calendar4.set(Calendar.HOUR, dqHour-12);
        calendar4.set(Calendar.HOUR_OF_DAY, dqHour);
        calendar4.set(Calendar.MINUTE, minute);
        calendar4.set(Calendar.SECOND, 0);
        calendar4.set(Calendar.AM_PM, Calendar.PM);

        Log.i("TripCross", "dailyQuestNotifLog: calendar time set for daily quest is -> " + calendar4.getTime());

        alarmManager.cancel(pendingIntent9);
        alarmManager.setInexactRepeating(AlarmManager.RTC, calendar4.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent9);
      }

      // Only event variants 1 and 2 schedule event alarms.
      if (game.getEventsVariant() == 1 || game.getEventsVariant() == 2) {
        // Returning here also skips every later event alarm, but the daily alarms above are
        // already set.
        if (!Event.load() || !Event.isUserPutInLeaderboard()) return;

        Calendar todayCal = Calendar.getInstance();
        // Serves as "one hour from now" for the type 10 alarm.
        todayCal.add(Calendar.HOUR,1);
        // The stored timestamps are in seconds; 0 after scaling means the event has no such time.
        long eventEndTimestampInMillis = Event.getEventEndTimestamp() * 1000L;
        long eventExpireTimestampInMillis = Event.getEventExpireTimestamp() * 1000L;

        if (eventEndTimestampInMillis != 0) {
          // Type 10 fires once, an hour from now, and only if that hour falls before the event
          // end.
          if (todayCal.getTimeInMillis() < eventEndTimestampInMillis) {
            try {
              info.put("type", 10);
            } catch (Exception e) {
              Crashlytics.logException(e);
            }

            bundle.putString("info", info.toString());
            intent.putExtras(bundle);

            PendingIntent pendingIntent10 =
                    PendingIntent.getBroadcast(context, 10, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);

            Log.i("TripCross", "event notif log: calendar time set for event is -> " + todayCal.getTime());

            alarmManager.cancel(pendingIntent10);
            alarmManager.set(AlarmManager.RTC, todayCal.getTimeInMillis(), pendingIntent10);
          }
        }
        // Type 11 fires once, at the event end itself, provided the end is still in the future.
        if (eventEndTimestampInMillis != 0 && getCurrentTimestampMs() < eventEndTimestampInMillis) {
          try {
            info.put("type", 11);
          } catch (Exception e) {
            Crashlytics.logException(e);
          }

          bundle.putString("info", info.toString());
          intent.putExtras(bundle);

          PendingIntent pendingIntent11 =
                  PendingIntent.getBroadcast(context, 11, intent,
                          PendingIntent.FLAG_UPDATE_CURRENT);

          todayCal.setTimeInMillis(eventEndTimestampInMillis);
          Log.i("TripCross", "event notif log: calendar time set for event end is -> " + todayCal.getTime());

          alarmManager.cancel(pendingIntent11);
          alarmManager.set(AlarmManager.RTC, todayCal.getTimeInMillis(), pendingIntent11);
        }

        // The expiry reminders apply only while the event reward is unclaimed.
        if (eventExpireTimestampInMillis != 0
                && !Event.isEventRewardClaimed()) {

          // Unlike the earlier puts, this one has no inner try; a JSONException goes to the outer
          // catch.
          info.put("type", 12);
          bundle.putString("info", info.toString());
          intent.putExtras(bundle);

          PendingIntent pendingIntent12 =
                  PendingIntent.getBroadcast(context, 12, intent,
                          PendingIntent.FLAG_UPDATE_CURRENT);

          todayCal.setTimeInMillis(eventExpireTimestampInMillis);
          // First expiry reminder: two days before the expire time.
          todayCal.add(Calendar.DATE, -2);

          // A reminder time already in the past is skipped rather than fired at once.
          if(todayCal.compareTo(Calendar.getInstance()) < 0){
            Log.i("TripCross", "event notif log: calendar time set for event expire 1 is already elapsed, not setting");
          } else {
            Log.i("TripCross", "event notif log: calendar time set for event expire 1 is -> " + todayCal.getTime());

            alarmManager.cancel(pendingIntent12);
            alarmManager.set(AlarmManager.RTC, todayCal.getTimeInMillis(), pendingIntent12);
          }
          
          info.put("type", 13);
          bundle.putString("info", info.toString());
          intent.putExtras(bundle);

          PendingIntent pendingIntent13 =
                  PendingIntent.getBroadcast(context, 13, intent,
                          PendingIntent.FLAG_UPDATE_CURRENT);

          todayCal.setTimeInMillis(eventExpireTimestampInMillis);
          // Second expiry reminder: one day before the expire time.
          todayCal.add(Calendar.DATE, -1);

          if(todayCal.compareTo(Calendar.getInstance()) < 0) {
            Log.i("TripCross", "event notif log: calendar time set for event expire 2 is already elapsed, not setting");
            return;
          }
          Log.i("TripCross", "event notif log: calendar time set for event expire 2 is -> " + todayCal.getTime());

          alarmManager.cancel(pendingIntent13);
          alarmManager.set(AlarmManager.RTC, todayCal.getTimeInMillis(), pendingIntent13);
        }
      }
    } catch (Exception e) {
      // Any exception stops the remaining scheduling; alarms set before it stay in place.
      Crashlytics.logException(e);
    }
  }

  /**
   * Schedules one one-shot alarm mins minutes from now. The request code is type, so a new call
   * with the same type replaces the earlier alarm.
   */
  public static void setupAlarmAfter(int mins, int type) {
    if (context == null) {
      Log.i("TripCross", "Context not set in setupAlarmAfter");
      return;
    }
    Log.i("TripCross", "Setting up alarm after " + mins);
    Log.i("TripCross", "type Of Alarm set is "+type);
    Intent intent = new Intent(context, AlarmReceiver.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

    JSONObject info = new JSONObject();
    try {
      info.put("type", type);
    } catch (Exception e) {
      Crashlytics.logException(e);
    }

    Bundle bundle = new Bundle();
    bundle.putString("info", info.toString());
    intent.putExtras(bundle);
    PendingIntent pendingIntent =
      PendingIntent.getBroadcast(context, type, intent,
        PendingIntent.FLAG_UPDATE_CURRENT);

    Calendar calendar =
      Calendar.getInstance();
    // A zero or negative mins gives a time already reached, and AlarmManager delivers such alarms
    // promptly.
    calendar.add(Calendar.MINUTE, mins);
    Log.i("TripCross", "BonusWordsNotifLog: Calendar time setup alarm for bonus Words  -> " + calendar.getTime());
    AlarmManager alarmManager =
      (AlarmManager) context
        .getSystemService(Context.ALARM_SERVICE);

    alarmManager.cancel(pendingIntent);
    alarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntent);
  }


  /**
   * Exactly the four codes -1 to -4 count as errors; getFailReason maps each to a key.
   */
  public static boolean isErrorCode(int res) {
    if (res == -1 || res == -2 ||
      res == -3 ||
      res == -4) {
      return true;
    }
    return false;
  }

  /**
   * True if any one of the three package names is installed, using isAppInstalled's scan.
   */
  public static boolean isFbInstalled() {
    boolean check = Util.isAppInstalled("com.facebook.katana") ||
      Util.isAppInstalled("com.facebook.lite") ||
      Util.isAppInstalled("com.facebook.android");
    return check;
  }

  public static String getFailReason(int res) {
    String key = "not_defined";
    // Codes outside -1 to -4 keep the default "not_defined".
    switch (res) {
      case -3:
        key = "no_invitable";
        break;
      case -2:
        key = "no_fbconnect";
        break;
      case -1:
        key = "not_defined";
        break;
      case -4:
        key = "no_image";
        break;
    }
    return key;
  }

  /**
   * Counts only bytes received by this app's uid, in KiB: 2048 bytes give 2.0.
   */
  public static double getTotalDataUsage() {
    int uid = android.os.Process.myUid();
    long bytes = TrafficStats.getUidRxBytes(uid);
    double kb  = (double)bytes/1024;
    return kb;
  }

  /**
   * Any failure, including calling this on the main thread where the ad id client refuses to run,
   * yields "".
   */
  public static String getAdvertiserId() {
    String advertiserId = "";
    try {
      AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
      advertiserId = adInfo.getId();
    } catch (Exception ex) {
    }
    return advertiserId;
  }

  public static String getAdjustId() {
    return Adjust.getAdid();
  }

  /**
   * A failed lookup is treated as tracking limited.
   */
  public static boolean isLimitTracking() {
    try {
      AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
      return adInfo.isLimitAdTrackingEnabled();
    } catch(Exception ex) {
      return true;
    }
  }

  /**
   * Public entry point: builds the JS expression from name and message, then queues it.
   */
  public static void sendJSCallBack(String functionName, String msg) {
    Log.d("TripCross"+"callback", msg);
    String evalString = getEvalString(functionName, msg);
    sendJSCallBack(evalString);
  }


  private static String getEvalString(String functionName, String msg) {
    // Only double quotes are escaped. Example: name f with message say "hi" becomes f("say
    // \"hi\"").
    String encodedMsg = msg.replace("\"", "\\\"");
    String evalString = functionName + "(\"" + encodedMsg + "\")";
    return evalString;
  }

  /**
   * Messages sent before initJSComplete() are discarded, not held for later.
   */
  private static void sendJSCallBack(final String msg) {
    if (!initJSComplete) {
      return;
    }
    // evalString runs on the GL thread through queueEvent, where the JS engine runs; the caller
    // does not wait for it.
    Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
      @Override
      public void run() {
        Log.d("TripCross", "JS callback:" + msg);
        Cocos2dxJavascriptJavaBridge.evalString(msg);
      }
    });
  }

  /**
   * Returns the first non-loopback IPv4 address (4 bytes) over all interfaces in enumeration
   * order, or "" if none is found.
   */
  public static String getLocalIpAddress() {
    try {
      for (Enumeration<NetworkInterface> en = NetworkInterface
        .getNetworkInterfaces(); en.hasMoreElements(); ) {
        NetworkInterface intf = en.nextElement();
        for (Enumeration<InetAddress> enumIpAddr = intf
          .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
          InetAddress inetAddress = enumIpAddr.nextElement();
          if (!inetAddress.isLoopbackAddress()) {
            if (inetAddress.getAddress().length == 4) {
              return inetAddress.getHostAddress();
            }
          }
        }
      }
    } catch (SocketException ex) {
      Crashlytics.logException(ex);
    }
    return "";
  }

  public static String getIpAddress() {
    String ipAddress = "";
    try {
      WifiManager wm =
        (WifiManager) context.getSystemService(context.WIFI_SERVICE);
      int ip = wm.getConnectionInfo().getIpAddress();
      // 0 means no Wi-Fi address, so it falls back to scanning the interfaces.
      if (ip  == 0) {
        ipAddress = getLocalIpAddress();
      } else {
        // The int stores its lowest byte first, so 0x04030201 prints as 1.2.3.4.
        ipAddress = String.format("%d.%d.%d.%d", (ip & 0xff),
          (ip >> 8 & 0xff),
          (ip >> 16 & 0xff), (ip >> 24 & 0xff));
      }
    } catch (Exception e) {
      Crashlytics.logException(e);
    }

    return ipAddress;
  }

  /**
   * Failures, such as having no app to handle the URI, are only printed.
   */
  public static void openUrl(String url) {
    try {
      Uri uri = Uri.parse(url);
      Intent intent = new Intent(Intent.ACTION_VIEW, uri);
      activity.startActivity(intent);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * k is the tracking key used when the target app is missing. A failing User.get() ends the share
   * with false before any intent is built.
   */
  public static boolean shareTweet(String k, String msg) {
    if (activity == null) {
      Log.i("TripCross", "Activity not set in shareTwitter");
      return false;
    }
    Track.setContext(activity);
    User.setContext(activity);
    try {
      @SuppressWarnings("unused")
      User user = User.get();
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }

    Intent sendIntent = new Intent();
    sendIntent.setAction(Intent.ACTION_SEND);
    sendIntent.setPackage("com.twitter.android");
    sendIntent.setType("text/plain");
    sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
    if (isCallable(sendIntent, activity)) {
      activity.startActivity(sendIntent);
    } else {
      showMessage(activity.getResources()
        .getString(R.string.not_installed_twtr));
      // The counter is tracked with "0" and "not_installed" only on the failure path.
      Track.trackCounter(k, "invite", "twtr", "not_installed", "", "", "", "0", "");
      return false;
    }
    return true;
  }

  public static boolean levelUpShareTwtr(String msg) {
    return shareTweet("levelup", msg);
  }

  /**
   * Takes the first whitespace-separated token, cuts it to 10 characters, then strips ; and , so
   * the result can be shorter. "abcdefghijkl x" gives "abcdefghij"; leading whitespace gives "".
   */
  public static String getFirstName(String fullName) {
    String firstName = fullName.split("\\s+")[0]; //split as first name
    if (firstName.length() > 10) {
      firstName = firstName.substring(0, 10);
    }
    return firstName.replace(";", "").replace(",", "");
  }

  /**
   * True when at least one activity matches the intent with default-category matching; a null
   * context returns false.
   */
  public static boolean isCallable(Intent intent, Context context) {
    if (context == null) {
      return false;
    }
    List<ResolveInfo> list =
      context.getPackageManager().queryIntentActivities(intent,
        PackageManager.MATCH_DEFAULT_ONLY);
    if (list == null) {
      return false;
    }
    return (list.size() > 0) ? true : false;
  }

  /**
   * Linear scan of installed applications for an exact package-name match; it needs the stored
   * context.
   */
  public static boolean isAppInstalled(String pkgName) {
    List<ApplicationInfo> packages =
      context.getPackageManager().getInstalledApplications(0);
    for (ApplicationInfo packageInfo : packages) {
      if (packageInfo.packageName.equals(pkgName))
        return true;
    }
    return false;
  }

  /**
   * Sends text straight to one fixed package. User.get() must succeed first, or the method returns
   * false without sharing.
   */
  public static boolean shareOnWhatsapp(String message) {
    if (activity == null) {
      Log.i("TripCross", "Activity not set in shareOnWhatsapp");
      return false;
    }
    Track.setContext(activity);
    User.setContext(activity);
    try {
      @SuppressWarnings("unused")
      User user = User.get();
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }

    // The attempt is counted with "1" before availability is known; a missing app adds a second
    // counter with "0".
    Track.trackCounter("free_cash", "invite", "whatsapp", "", "", "", "", "1", "");

    //Create the intent and set the content and type
    Intent waIntent = new Intent(Intent.ACTION_SEND);
    waIntent.setPackage("com.whatsapp");
    waIntent.setType("text/plain");
    waIntent.putExtra(Intent.EXTRA_TEXT, message);

    //Initialize the Intent with the given attributes
    if (isCallable(waIntent, activity)) {
      activity.startActivity(waIntent);
    } else {
      showMessage(activity.getResources()
        .getString(R.string.not_installed_whatsapp));
      Track.trackCounter("free_cash", "invite", "whatsapp", "not_installed", "", "", "", "0", "");
      return false;
    }
    return true;
  }

  /**
   * Same flow as the other direct shares, without tracking; false when the target package cannot
   * handle the intent.
   */
  public static boolean shareOnGooglePlus(String message) {
    if (activity == null) {
      Log.i("TripCross", "Activity not set in shareOnTumblr");
      return false;
    }
    Track.setContext(activity);
    User.setContext(activity);
    try {
      @SuppressWarnings("unused")
      User user = User.get();
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }

    Intent gpIntent = new Intent();
    gpIntent.setAction(Intent.ACTION_SEND);
    gpIntent.setType("text/plain");
    gpIntent.putExtra(Intent.EXTRA_TEXT, message);
    gpIntent.setPackage("com.google.android.apps.plus");
    if (isCallable(gpIntent, activity)) {
      activity.startActivity(gpIntent);
    } else {
      showMessage(activity.getResources()
        .getString(R.string.not_installed_googleplus));
      return false;
    }
    return true;
  }

  /**
   * No user check and no tracking here, unlike most share methods.
   */
  public static boolean shareOnMessenger(String message) {
    if (activity == null) {
      Log.i("TripCross", "Activity not set in shareOnMessenger");
      return false;
    }

    // Create the new Intent using the 'Send' action.
    Intent fmIntent = new Intent(Intent.ACTION_SEND);

    // Set the MIME type
    fmIntent.setType("text/plain");

    // Add the relevant data to the intent
    fmIntent.putExtra(Intent.EXTRA_TEXT, message);

    // Target the Facebook Messenger app.
    fmIntent.setPackage("com.facebook.orca");

    // Check that the device has an activity that can handle this intent.
    if (isCallable(fmIntent, activity)) {
      activity.startActivity(fmIntent);
    } else {
      showMessage(activity.getResources()
              .getString(R.string.not_installed_messenger));
      return false;
    }
    return true;
  }

  /**
   * Counts the attempt before checking the app, and counts a second "not_installed" entry when it
   * is missing.
   */
  public static boolean shareTwtr(String message) {
    if (activity == null) {
      Log.i("TripCross", "Activity not set in shareOnTwtr");
      return false;
    }
    Track.setContext(activity);
    Track.trackCounter("free_cash", "invite", "twitter", "", "", "", "", "1", "");

    //Create the intent and set the content and type
    Intent waIntent = new Intent(Intent.ACTION_SEND);
    waIntent.setPackage("com.twitter.android");
    waIntent.setType("text/plain");
    waIntent.putExtra(Intent.EXTRA_TEXT, message);

    //Initialize the Intent with the given attributes
    if (isCallable(waIntent, activity)) {
      activity.startActivity(waIntent);
    } else {
      showMessage(activity.getResources()
              .getString(R.string.not_installed_twtr));
      Track.trackCounter("free_cash", "invite", "twitter", "not_installed", "", "", "", "0", "");
      return false;
    }
    return true;
  }

  /**
   * The text goes in both EXTRA_TEXT and "sms_body" so that SMS apps reading either key get it. A
   * launch failure shows a generic error and returns false.
   */
  public static boolean shareOnSms(String message) {
    if (activity == null) {
      Log.i("TripCross", "Activity not set in shareOnSms");
      return false;
    }
    Track.setContext(activity);
    Track.trackCounter("free_cash", "invite", "sms", "", "", "", "", "1", "");

    // Open the SMS app with the message prefilled.
    try {
      Intent sendIntent = new Intent(android.content.Intent.ACTION_VIEW);
      sendIntent.setData(Uri.parse("sms:"));
      sendIntent.putExtra(Intent.EXTRA_TEXT,  message);
      sendIntent.putExtra("sms_body", message); 
      activity.startActivity(sendIntent);
      return true;
    } catch (Exception ex) {
      showMessage(activity.getResources()
              .getString(R.string.error_generic));
      return false;
    }
  }

  // Shares text through any app chosen by the user, with tracking
  public static void shareAnywhere(String message) {
    if (activity == null) {
      Log.i("TripCross", "Activity not set in shareAnywhere");
      return;
    }
    Track.setContext(activity);
    User.setContext(activity);
    try {
      @SuppressWarnings("unused")
      User user = User.get();
    } catch (Exception e) {
      e.printStackTrace();
      return;
    }

    try {
      Track.trackCounter("free_cash", "invite", "others", "", "", "", "", "1", "");
      Intent sendIntent = new Intent();
      sendIntent.setAction(Intent.ACTION_SEND);
      sendIntent.setType("text/plain");
      sendIntent.putExtra(Intent.EXTRA_TEXT, message);
      activity.startActivity(Intent.createChooser(sendIntent,"Share with")); 
    } catch (Exception ex) {
      showMessage(activity.getResources()
              .getString(R.string.error_generic));
    }
  }

  // Shares text through any app chosen by the user, without tracking
  public static void shareTextAnywhere(String message) {
    if (activity == null) {
      Log.i("TripCross", "Activity not set in shareTextAnywhere");
      return;
    }
    Track.setContext(activity);
    User.setContext(activity);
    try {
      @SuppressWarnings("unused")
      User user = User.get();
    } catch (Exception e) {
      e.printStackTrace();
      return;
    }

    try {

      Intent sendIntent = new Intent();
      sendIntent.setAction(Intent.ACTION_SEND);
      sendIntent.setType("text/plain");
      sendIntent.putExtra(Intent.EXTRA_TEXT, message);
      activity.startActivity(Intent.createChooser(sendIntent,"Share with"));
    } catch (Exception ex) {
      showMessage(activity.getResources()
              .getString(R.string.error_generic));
    }
  }

  /**
   * With the cache present, a name missing from it counts as absent without checking the disk.
   * Without the cache, a name counts as present only if the file can be opened.
   */
  public static boolean fileExists(String fileName) throws JSONException {
    if (filesStored != null) {
      if (filesStored.has(fileName)) {
        // Values in the cache are always Boolean true in this class, so the cast holds for entries
        // written here.
        Boolean found = (Boolean) filesStored.get(fileName);
        if (found != null) {
          return found;
        }
      }
      return false;
    }

    try {
      context.openFileInput(fileName).close();
    } catch (Exception e) {
      return false;
    }
    return true;
  }

  /**
   * Opens a name in the app's private files directory, replacing its contents; returns null on
   * failure after reporting it.
   */
  private static FileOutputStream getOutputStream(String fileName) {
    FileOutputStream fos;
    try {
      fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
    } catch (Exception e) {
      Crashlytics.logException(e);
      return null;
    }
    return fos;
  }

  /**
   * Opens an absolute path for overwrite; returns null on failure after reporting it.
   */
  private static FileOutputStream getOutputStream(File fileName) {
    FileOutputStream fos;
    try {
      fos = new FileOutputStream(fileName);
    } catch (Exception e) {
      Crashlytics.logException(e);
      return null;
    }
    return fos;
  }

  /**
   * Returns "" when no token is available yet.
   */
  public static String getParseId() {
    String parseId = FirebaseInstanceId.getInstance().getToken();
    if (parseId == null) {
      parseId = "";
    }
    return parseId;
  }

  /**
   * Names containing "/" are treated as paths and must resolve inside the app's base directory or
   * its external base; plain names go to the private files directory. All failures, including a
   * null stream, are caught and logged.
   */
  public static void saveFileAs(String fileName, byte[] data) {
    try {
      FileOutputStream fos = null;
      if (fileName.contains("/")) {
        File file = new File(fileName);
        // Any path outside both roots is refused and nothing is written.
        if (!isInsideDir(file, getBaseDirPath())
                && !isInsideDir(file, getExternalBaseDirPath())) {
          Log.e("TripCross", "Failed to save fileName:" + fileName);
          return;
        }
        fos = getOutputStream(file);
      } else {
        fos = getOutputStream(fileName);
      }
      try {
        fos.write(data);
      } finally {
        // Closing in finally releases the file even when write throws.
        fos.close();
      }
      // The cache is updated only when it exists, and its persistence is throttled.
      if (filesStored != null) {
        filesStored.put(fileName, true);
        updateFileListFile();
      }
    } catch (Exception e) {
      Crashlytics.logException(e);
      Log.e("TripCross", "Failed to save fileName:" + fileName);
    }
  }

  /**
   * Canonical paths resolve ".." and symbolic links before comparing. The added separator keeps
   * "/a/b" from matching "/a/bc" and rejects the base directory itself.
   */
  private static boolean isInsideDir(File file, String dirPath) throws IOException {
    if (dirPath == null) {
      return false;
    }
    String base = new File(dirPath).getCanonicalPath();
    String target = file.getCanonicalPath();
    return target.startsWith(base + File.separator);
  }

  /**
   * Rebuilds the cache from the actual private-file list and persists it at once. After this,
   * fileExists answers from the cache alone.
   */
  public static String[] getFileList() throws JSONException {
    String[] fileList = context.fileList();

    // update in local storage
    filesStored = new JSONObject();
    for (int i = 0; i < fileList.length; ++i) {
      String fileName = fileList[i];
      filesStored.put(fileName, true);
    }
    // This write bypasses the 5-second throttle in updateFileListFile.
    Cocos2dxLocalStorage.setItem("trcr_file_list.json", filesStored.toString());
    return fileList;
  }

  public static String getFilesDirPath() {
    return context.getFilesDir().getAbsolutePath();
  }

  public static String getBaseDirPath() {
    // The base is the parent of the cache directory, the app's own data directory, which
    // saveFileAs uses as one allowed root.
    return context.getCacheDir().getParent();
  }
  public static String getCacheDirPath() {
    return context.getCacheDir().getAbsolutePath();
  }

  /**
   * Returns null when external storage is unavailable, in which case isInsideDir rejects that
   * root.
   */
  public static String getExternalBaseDirPath() {
    String dir = null;
    try {
      dir = context.getExternalCacheDir().getParent();
    } catch (Exception e) {
    }

    return dir;
  }

  /**
   * The cache entry is removed and persisted immediately, before the file itself is deleted.
   */
  public static boolean deleteFile(String fileName) {
    if (filesStored != null) {
      filesStored.remove(fileName);
      Cocos2dxLocalStorage.setItem("trcr_file_list.json", filesStored.toString());
    }
    return context.deleteFile(fileName);
  }

  /**
   * At most this many downloads are started by one downloadImages call.
   */
  static int maxAtOneTime = 21;
  static boolean downloadImageInProgress = false;
  static long lastDownloadTime = 0;
  static int lastDownloadCount = 0;
  static boolean check = false;
  /**
   * urlFileName is a local-storage key whose value lists "url,name" pairs separated by ";". Pairs
   * whose name already exists are skipped.
   */
  public static void downloadImages(String urlFileName) {
    if (!isPingWorking()) {
      return;
    }

    String urlImgNameInfo = Cocos2dxLocalStorage.getItem(urlFileName);

    if (downloadImageInProgress) {
      log("Download already in progress");
      return;
    }

    long curTime = getCurrentTimestampMs();
    // Example: a run that started 3 downloads 10 seconds ago blocks this one; a run that started 2
    // or fewer does not.
    if (curTime - lastDownloadTime < 30000 &&
            lastDownloadCount > 2) {
      log("Last download was less than 30 seconds ago");
      return;
    }
    // Recorded before checking any files, so even a run that downloads nothing resets the
    // 30-second window.
    lastDownloadTime = curTime;
    Log.d("TripCross", "download image started "+urlImgNameInfo);
    String[] pairs = urlImgNameInfo.split(";");
    lastDownloadCount = 0;

    int downloadedCount = 0;
    for (int i = 0; i < pairs.length && downloadedCount < maxAtOneTime; ++i) {
      String[] pair = pairs[i].split(",");
      try {
        // pair[1] is the local file name and pair[0] the URL; only missing files count toward the
        // per-call cap.
        if (!fileExists(pair[1])) {
          ++downloadedCount;

          // No suffix and no callback; the bytes are saved through saveFileAs.
          downloadFile(pair[1], pair[0], "", "", "");
          Log.d("TripCross", "Downloading " + i + "th image :: " +
                  pair[1]);
          ++lastDownloadCount;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  public static void  showVideoWithPlacementId(final String screen, final String puzzleDetails){
    Log.d("SJ","Reached video");
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
      }
    });
  }


  /**
   * Fetches url + postProcessing. With ".gz" the body is gunzipped straight into the private file
   * saveAs. Otherwise it goes through saveFileAs. All calls share one request queue.
   */
  public static void  downloadFile(final String saveAs, final String url,
                                   final String postProcessing, final String callback,
                                   final String callbackMsg) {
    try {

      Request request = new VolleyFileRequest(url+postProcessing, new Response.Listener<byte[]>() {
        @Override public void onResponse(byte[] response) {
          Log.i("TripCross", "Response success for byte resp:" + saveAs +"in "+getFilesDirPath());

          // For ".gz", the response is gunzipped into the private file, and writeToStream closes
          // both streams.
          if (postProcessing.equals(".gz")) {
            try {
              GZIPInputStream zis =
                new GZIPInputStream(new ByteArrayInputStream(response));

              FileOutputStream fos = getOutputStream(saveAs);
              writeToStream(zis, fos);

              // The cache marks the file present once the copy ends, since writeToStream logs
              // errors instead of throwing.
              if (filesStored != null) {
                filesStored.put(saveAs, true);
                updateFileListFile();
              }
            } catch (Exception e) {
              Crashlytics.logException(e);
            }
          } else {
            saveFileAs(saveAs, response);
          }

          // The callback is sent only on success, after saving; an empty callback sends nothing.
          if (!callback.equals("")) {
            sendJSCallBack(callback, callbackMsg);
          }
        }
      }, new Response.ErrorListener() {
        // Errors are only logged; no JS callback is sent on failure.
        @Override public void onErrorResponse(VolleyError error) {
          error.printStackTrace();
          Crashlytics.logException(error);
        }
      }, null);

      Log.i("TripCross", "Volley request: " + saveAs);
      // The first call needs the stored activity to create the queue; later calls reuse it.
      if (requestQueue == null) {
        requestQueue =
          Volley.newRequestQueue(activity.getApplicationContext(), new HurlStack());
      }
      RequestQueue mRequestQueue = requestQueue;
      mRequestQueue.add(request);
    } catch (Exception ex) {
      Crashlytics.logException(ex);
    }
  }

  /**
   * Persists the cache at most once every 5 seconds. Changes inside that window are written only
   * by a later call, and filesStored must be non-null.
   */
  public static void updateFileListFile() {
    if (getCurrentTimestampMs() - fileListUpdateTime > 5000) {
      Cocos2dxLocalStorage.setItem("trcr_file_list.json", filesStored.toString());
      fileListUpdateTime = getCurrentTimestampMs();
    }
  }

  /**
   * Reads in 30000-byte chunks; on error it returns whatever was read so far. The stream is left
   * open.
   */
  private static byte[] getByteArrayFromInputStream(InputStream is) {
    ByteArrayOutputStream buffer = new  ByteArrayOutputStream();

    try {
      int nRead;
      byte[] data = new byte[30000];

      while ((nRead = is.read(data, 0, data.length)) != -1) {
          buffer.write(data, 0, nRead);
      }

      buffer.flush();
    } catch (Exception e) {
      Crashlytics.logException(e);
    }
    return buffer.toByteArray();
  }

  /**
   * Copies until end of stream, then closes both streams in finally. Errors are logged, never
   * thrown, so a failed copy can leave a partial output.
   */
  public static void writeToStream(InputStream is, OutputStream os) {
   try {
     int bufferSize = 30000;
     byte[] buffer = new byte[bufferSize];
     int len;
     while ((len = is.read(buffer)) != -1) {
       os.write(buffer, 0, len);
     }
   } catch (Exception ex) {
     Crashlytics.logException(ex);
   } finally {
     if (is != null) {
       try {
         is.close();
       } catch (IOException ex) {
         Crashlytics.logException(ex);
       }
     }

     if (os != null) {
       try {
         os.close();
       } catch (IOException ex) {
         Crashlytics.logException(ex);
       }
     }
   }
  }

  public static void logFreeMemory() {
    try {
      Runtime runtime = Runtime.getRuntime();
      long mem = runtime.freeMemory();
    } catch (Exception e) {
      Crashlytics.logException(e);
    }
  }

  public static boolean isStaging() {
    // A missing context gives 0, an even code, so that case counts as not staging.
    return getVersionCode() % 2 != 0; // Staging builds have an odd version code
  }

  /**
   * The first part is kept as is; each later part gets an upper-case first letter and a
   * lower-cased rest: "daily_PUZZLE_obj" becomes "dailyPuzzleObj". A doubled underscore yields an
   * empty part, and substring then throws.
   */
  public static String fromUnderscoreCaseToCamelCase(String name) {

    if (name == null) {
      return "";
    }
    String[] nameArr = name.split("_");
    StringBuilder result = new StringBuilder();
    int i = 0;
    for (String partName : nameArr) {
      if (i == 0) {
        i++;
        result.append(partName);
      } else {
        result.append(partName.substring(0, 1).toUpperCase());
        result.append(partName.substring(1).toLowerCase());
        i++;
      }
    }
    return result.toString();
  }

  /**
   * The picker is shown only on API 24 and above; older versions show nothing and send no
   * callback.
   */
  public static void chooseDate(final int year, final int month, final int day) {
    Log.v("TripCross", "date log: choosing date: ");

    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        final Calendar calendar = Calendar.getInstance();

        if (Build.VERSION.SDK_INT >= 24) {
          final DatePickerDialog datePickerDialog = new DatePickerDialog(activity);
          datePickerDialog.updateDate(year, month, day);

          datePickerDialog.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
              calendar.set(year, month, day);
              // Calendar months start at 0, so day 5 of the third month is sent as "5/2/<year>".
              String date = calendar.get(Calendar.DAY_OF_MONTH) + "/" + calendar.get(Calendar.MONTH) + "/"
                      + calendar.get(Calendar.YEAR);

              Log.v("TripCross", "date log: date chosen: " + date);
              sendJSCallBack("dailyPuzzleObj.forceResetDateParams", date);

              datePickerDialog.dismiss();
            }
          });

          datePickerDialog.show();
        }
      }
    });
  }
}
