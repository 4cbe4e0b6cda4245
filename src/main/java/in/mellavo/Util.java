/*
 * Static helpers for a Cocos2d-x game host: device and network facts, file downloads and the local
 * file registry, share intents, dialogs, text-to-speech, and above all the scheduling of local
 * notification alarms. Almost every method reads the shared static activity and context fields, so
 * setActivity or setContext has to run first; without them many methods return defaults or throw.
 * Results go back to the script layer through sendJSCallBack, which builds a call string and
 * queues it on the GL thread only after initJSComplete is set. Most alarms are broadcasts to
 * AlarmReceiver whose request code equals the type in their "info" extra, so scheduling a type
 * again replaces its earlier alarm. Xpromo alarms use codes 50 to 69 instead.
 */
package in.mellavo;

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
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.safedk.android.utils.Logger;

import in.mellavo.common.Analytics;
import in.mellavo.common.PSNotifs;
import in.mellavo.common.PSUtil;
import in.mellavo.common.Track;
import in.mellavo.common.User;
import in.mellavo.common.flutter.FlutterBridge;
import in.mellavo.pspn.Quests;
import in.mellavo.tripcross.R;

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
import java.util.Arrays;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Util {
	/**
	 * Seconds timestamp of the last ConnectivityManager query. It starts at 0, so the first
	 * hasNetworkConnectivity call always queries.
	 */
	private static long lastNetworkCheck;
	/**
	 * Cached answer of hasNetworkConnectivity, reused for up to 5 seconds after each query.
	 */
	private static boolean userIsNetworkConnected = true;
	/**
	 * Seconds timestamp of the last host check started by isPingWorking(). Checks are throttled to
	 * one per 30 seconds.
	 */
	private static long lastPingCheck = 0;
	/**
	 * Cached reachability result. It starts true, and within this class it is set only to false,
	 * when there is no connectivity; it is package-visible, so other code in the package can also
	 * write it.
	 */
	static boolean isPingWorking = true;
	static boolean check;



	/**
	 * Created lazily by initVolley on the first downloadFile call and shared by all later
	 * downloads.
	 */
	private static RequestQueue mRequestQueue;
	/**
	 * Millisecond time of the last registry save, used by updateFileListFile to allow at most one
	 * save per 5 seconds.
	 */
	private static long fileListUpdateTime;
	/**
	 * Registry mapping file names to true. It stays null until getFileList builds it, and while it
	 * is null fileExists checks the disk instead.
	 */
	private static JSONObject filesStored;
	/**
	 * Engine created by InitTextToSpeech. It is assigned at once, but it is usable only after
	 * onInit reports success.
	 */
	private static TextToSpeech textToSpeech;
	/**
	 * Set only in onInit on success. Until then playTextToSpeech parks its text in
	 * pendingSpeechText.
	 */
	private static boolean textToSpeechReady;
	/**
	 * Holds the most recent text requested before the engine was ready. It is spoken and cleared
	 * in onInit.
	 */
	private static String pendingSpeechText;
	/**
	 * Gate for sendJSCallBack(String). Until initJSComplete() sets it, callbacks are dropped and
	 * report false.
	 */
	public static boolean initJSComplete = false;
	/**
	 * Plain flag, written through setIsNotifClicked and read through getIsNotifClicked.
	 */
	private static boolean isNotifClicked = false;
	static String appIndexingInfo = "";
	private static String pushNotifType = "";

	private static String notifString = "";

	/**
	 * Creates the engine asynchronously. The constructor returns at once and onInit runs later. On
	 * success it sets US English, normal rate and pitch, marks the engine ready, and speaks any
	 * parked text with QUEUE_FLUSH. On failure the ready flag stays false, so later requests keep
	 * replacing the parked text without being spoken. If the constructor throws, the exception is
	 * swallowed and the field stays null.
	 */
	public static void InitTextToSpeech() {

		if (context == null) {
			return;

		}

		try {
			textToSpeech = new TextToSpeech(context,
					new TextToSpeech.OnInitListener() {
						@Override
						public void onInit(int status) {
							if (status == TextToSpeech.SUCCESS) {
								textToSpeech.setLanguage(Locale.US);
								textToSpeech.setSpeechRate(1);
								textToSpeech.setPitch(1);
								textToSpeechReady = true;
								if (pendingSpeechText != null) {
									// Speaks the text that arrived while initialisation was in
									// progress, then clears it so it is not spoken twice.
									textToSpeech.speak(pendingSpeechText, TextToSpeech.QUEUE_FLUSH, null, null);
									pendingSpeechText = null;
								}
							}
						}
					});
		} catch (Exception e) {
		}
	}

	/**
	 * Cancels exactly one request code, because the range end is exclusive (35 cancels only 35),
	 * then schedules the new time. If the new time is already past, setTimestampNotifAlarm
	 * schedules nothing, so the earlier alarm stays cancelled.
	 */
	public static void cancelAndSetTimestampNotifAlarm(int notifNum, long notifTimestampInMilis, int minutesBefore) {
		cancelOlderPendingIntents(notifNum, notifNum + 1);
		setTimestampNotifAlarm(notifNum, notifTimestampInMilis, minutesBefore);
	}

	/**
	 * Clears request codes 50 through 69, the range setupXpromoNotifAlarms uses. The intent
	 * carries no extras, but PendingIntent matching ignores extras, so it still matches the
	 * scheduled alarms. The first exception ends the loop and leaves any higher codes in place.
	 * The tracking counter is sent in every case.
	 */
	public static void cancelExistingXpromoNotifs() {
		for (int i = 50; i < 70; i++) {
			try {
				Intent intent = new Intent(context, AlarmReceiver.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				PendingIntent pendingIntent = PendingIntent.getBroadcast(context, i, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				alarmManager.cancel(pendingIntent);
			} catch (Exception e) {

				break;

			}

		}
		Track.trackCounterNative("XPROMO", "", "", "xpromo_notif", "erase_schedule", "", "", "1", "");

	}
	/**
	 * Range is half-open, from startType up to but not including endType: (1, 36) cancels codes 1
	 * to 35. Matching works as in cancelExistingXpromoNotifs, and the first exception stops the
	 * loop.
	 */
	private static void cancelOlderPendingIntents(int startType, int endType) {
		String logStr = "NOTIFOPTS: cancelling older pending alarms in range " + startType + ":" + endType;
		log(logStr);
		for (int i = startType; i<endType; i++ ) {
			try {
				Intent intent = new Intent(context, AlarmReceiver.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				PendingIntent pendingIntent = PendingIntent.getBroadcast(context, i, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				alarmManager.cancel(pendingIntent);

			} catch (Exception e) {
				break;

			}
		}

	}

	/**
	 * Read-and-clear: it returns the "bonusNotif" flag from the preferences file named by key,
	 * then resets the flag. The reset always writes the "bonus" file through the static context,
	 * whatever key and context were passed. checkForBonusNotifTrigger passes "bonus", so the two
	 * match there.
	 */
	public static boolean checkAndResetBonusNotifTriggered(String key, Context context) {
		SharedPreferences settings = context.getSharedPreferences(key, 0);
		boolean status = settings.getBoolean("bonusNotif", false);
		log("BonusLog: getting Bonus word notif pref status here  -> " + status);
		setBonusWordNotifTriggered("bonus", false, Util.context);
		return status;
	}

	/**
	 * Same read-and-clear pattern for "eventNotif". The reset always targets the "event" file
	 * through the static context.
	 */
	public static boolean checkAndResetEventNotifTriggered(String key, Context context) {
		SharedPreferences settings = context.getSharedPreferences(key, 0);
		boolean status = settings.getBoolean("eventNotif", false);
		log("eventsLog: getting Bonus word notif pref status here  -> " + status);
		setEventNotifTriggered("event", false, Util.context);
		return status;
	}

	/**
	 * Returns the flag stored under notifName and then clears it in the same file and context. A
	 * second call therefore returns false until the flag is set again.
	 */
	public static boolean checkAndResetNotifTriggeredOrClicked(String key, Context context, String notifName) {
		SharedPreferences settings = context.getSharedPreferences(key, 0);
		boolean status = settings.getBoolean(notifName, false);
		log("setting notification triggered 3 " + status);
		setNotifTriggeredOrClicked(key, false, notifName, context);
		return status;
	}

	public static boolean checkForBonusNotifTrigger() {
		return checkAndResetBonusNotifTriggered("bonus", context);
	}

	public static boolean checkForEventNotifTrigger() {
		return checkAndResetEventNotifTriggered("event", context);
	}

	/**
	 * Returns false before any context is set, so a flag cannot be read or cleared that early.
	 */
	public static boolean checkForNotifTriggerOrClicked(String notificationType) {
		if (context == null) {
			return false;
		}
		return checkAndResetNotifTriggeredOrClicked("notification", context, notificationType);
	}

	/**
	 * Shows a date picker on the UI thread, and only on API 24 or later. Below that nothing is
	 * shown and no callback is sent.
	 */
	public static void chooseDate(final int year, final int month, final int day) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final Calendar calendar = Calendar.getInstance();
				if (Build.VERSION.SDK_INT >= 24) {
					final DatePickerDialog datePickerDialog = new DatePickerDialog(activity);
					datePickerDialog.updateDate(year, month, day);
					datePickerDialog.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
							calendar.set(selectedYear, selectedMonth, selectedDay);
							// Calendar months are zero-based and the string keeps them that way:
							// picking day 5 of the third month gives "5/2/" followed by the year.
							// The callback is dropped if JS is not yet initialised.
							String chosenDate = calendar.get(Calendar.DAY_OF_MONTH) + "/" + calendar.get(Calendar.MONTH) + "/" + calendar.get(Calendar.YEAR);
							log("date log: date chosen: " + chosenDate);
							sendJSCallBack("dailyPuzzleObj.forceResetDateParams", chosenDate);
							datePickerDialog.dismiss();
						}
					});
					datePickerDialog.show();
				}
			}
		});
	}

	public static void closeApp() {
		// Ends the process with status 1 without finishing the activity.
		System.exit(1);
	}

	// Sends the help center request with user and device details to the Flutter module
	public static void contactUs(String source, String issue, String extraInfo) {
		User user = null;
		Game game = null;
		String trackingRefId;
		// Game.get runs before User.get. If Game.get throws, both stay null. If only User.get
		// throws, game is kept and user is null. In both cases the tracking reference falls back
		// to "".
		try {
			game = Game.get();
			user = User.get();
			trackingRefId = user.getTrackingRefId();
		} catch (Exception e) {
			trackingRefId = "";
		}
		// Keys are filled in order. The first exception stops the filling, and the partial object
		// is still sent to Flutter below.
		JSONObject helpInfo = new JSONObject();
		try {
			System.out.print("help bot info is" + helpInfo.toString());
			helpInfo.put("route", "helpCenter");
			helpInfo.put("theme", "blue");
			helpInfo.put("r", source);
			helpInfo.put("tr", trackingRefId);
			helpInfo.put("g", "11");
			helpInfo.put("c", "0");
			helpInfo.put("v", "" + getVersionCode());
			helpInfo.put("o", "" + getOsVersion());
			helpInfo.put("a", "");
			helpInfo.put("cc", getCountry());
			helpInfo.put("m", getDeviceModel());
			// If User.get failed, user is null here and its fields are sent empty.
			helpInfo.put("cn", user != null ? user.getChosenName() : "");
			helpInfo.put("ce", user != null ? user.getChosenEmail() : "");
			helpInfo.put("issue", issue);
			helpInfo.put("t", Track.getLastNJsTracking());
			helpInfo.put("pi", user != null ? user.getPsId() : "");
			System.out.print("help bot info is" + helpInfo.toString());
			// The payer and puzzle-count keys are added only when Game.get succeeded.
			if (game != null) {
				helpInfo.put("pnp", game.getIsPayer() ? "1" : "0");
				helpInfo.put("p", "PuzzlesSolved^" + game.getPuzCompleted());
			}
		} catch (Exception e) {
			System.out.print("help bot info is" + helpInfo.toString());
		}
		FlutterBridge.sendDataToFlutterModule(helpInfo.toString(), true);
	}

	/**
	 * Removes the name from the registry and saves the registry at once, without the 5-second
	 * throttle of updateFileListFile, and then deletes the file. The registry entry is gone even
	 * if the delete fails. Returns false when nothing was deleted or on any exception.
	 */
	public static boolean deleteFile(String fileName) {
		try {
			if (filesStored != null) {
				filesStored.remove(fileName);
				Cocos2dxLocalStorage.setItem("trcr_file_list.json", filesStored.toString());
			}

			return context.deleteFile(fileName);
		}
		catch (Exception e) {
			Analytics.logException(e);
		}
		return false;

	}

	/**
	 * Compares only the hour of day in the device time zone: slot 14 matches any time from
	 * 14:00:00 to 14:59:59 on any date.
	 */
	public static boolean doesTimestampLiesInSlot(long tempTime, int slot) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(tempTime);
		int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
		return (hourOfDay == slot);
	}

	/**
	 * Fetches baseUrl plus postProcessing through the shared Volley queue. With ".gz" the fetched
	 * bytes are gunzipped into the private file saveAs. Any other suffix stores the raw bytes
	 * through saveFileAs, which also accepts paths containing "/". The request is queued here and
	 * the listeners run later.
	 */
	public static void downloadFile(final String saveAs, final String baseUrl, final String postProcessing, final String callback, final String callbackMsg) {
		try {
			VolleyFileRequest vfr = new VolleyFileRequest(baseUrl + postProcessing, new Response.Listener<byte[]>() {
				@Override
				public void onResponse(byte[] response) {
					log("Response success for byte resp:" + saveAs + "in " + getFilesDirPath());
					// Gunzip path: the stream is copied with writeToStream, which closes both
					// streams. A successful file is recorded in the registry when the registry
					// exists.
					if (postProcessing.equals(".gz")) {
						GZIPInputStream gzipStream = null;
						FileOutputStream outStream = null;
						try {
							gzipStream = new GZIPInputStream(new ByteArrayInputStream(response));
							outStream = getOutputStream(saveAs);
							writeToStream(gzipStream, outStream);
							if (filesStored != null) {
								filesStored.put(saveAs, true);
								updateFileListFile();
							}

						} catch (Exception e) {
							Analytics.logException(e);

							Track.trackCounter("debug", "download", "volley", "post_processing_download", e + "", "", "", "", "");

						}
					} else {
						saveFileAs(saveAs, response);
					}
					// The callback fires after either branch, even when saving failed and was only
					// logged. An empty callback name skips it.
					if (!callback.equals("")) {
						sendJSCallBack(callback, callbackMsg);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					error.printStackTrace();
					String errorVal = "";
					if (error != null) {
						if (error != null && error.networkResponse != null) {
							errorVal = "" + error.networkResponse.statusCode;
						}
						// The HTTP status is sent only when there was a network response;
						// otherwise the status field is "". The request time is sent in both
						// cases.
						long networkTimeMs = error.getNetworkTimeMs();
						Track.trackCounter("debug", "download", "volley", errorVal, networkTimeMs + "", "", "", "", "");
					}

					Analytics.logException(error);

				}
			}, null);
			log("Volley request: " + saveAs);
			if (mRequestQueue == null) {
				initVolley();
			}
			mRequestQueue.add(vfr);
		} catch (Exception e) {
			Analytics.logException(e);
			Track.trackCounter("debug", "download", "volley", "download_error", e + "", "", "", "", "");
		}
	}

	/**
	 * Millisecond time of the last downloadImages call that passed the throttle.
	 */
	static long lastDownloadTime;
	/**
	 * Number of downloads the last accepted call started, reset to 0 at the start of each accepted
	 * call.
	 */
	static int lastDownloadCount;
	/**
	 * Cap on downloads started by one downloadImages call. Files already present do not count
	 * toward it.
	 */
	static int maxAtOneTime = 21;
	/**
	 * When true, downloadImages returns at once.
	 */
	static boolean downloadImageInProgress;

	/**
	 * The stored list is entries separated by ";", each in the form "url,fileName". Only entries
	 * whose file name is not yet known are fetched, up to maxAtOneTime per call. Nothing is
	 * attempted while the ping check reports failure.
	 */
	public static void downloadImages(String key) {
		if (!isPingWorking()) return;
		String imageUrls = GameSpecific.loadFromLocalStorage(key);
		String logStr;
		if (downloadImageInProgress) {
			log("Download already in progress");
			return;
		}
		long curTime = getCurrentTimestampMs();
		// The throttle applies only when the last call started more than two downloads. For
		// example, if a call 10 seconds ago started 3 downloads, this call is skipped; if it
		// started 2, this call proceeds.
		if (curTime - lastDownloadTime < 30 * 1000 && lastDownloadCount > 2) {
			log("Last download was less than 30 seconds ago");
			return;
		}
		lastDownloadTime = curTime;
		logStr = "download image started " + imageUrls;
		log(logStr);
		String[] imageList = imageUrls.split(";");
		lastDownloadCount = 0;
		int triedCnt = 0;
		for (int i = 0; i < imageList.length && triedCnt < maxAtOneTime; i++) {
			String url = imageList[i];
			// An entry without a comma throws on urlData[1]. The per-entry catch skips that entry
			// and moves on.
			String[] urlData = url.split(",");
			try {
				if (!fileExists(urlData[1])) {
					triedCnt++;
					downloadFile(urlData[1], urlData[0], "", "", "");
					logStr = "Downloading " + i + "th image :: " + urlData[1];
					log(logStr);
					lastDownloadCount++;

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Starts the lookup in the background. advertiserId and islimitAdtrackingEnabled change only
	 * later, in onPostExecute, so code that reads them right after this call still sees the old
	 * values.
	 */
	public static void fetchAdvertiserDetails() {
		try {
			new GetGoogleAdvertiserId().execute();
		} catch (Exception e) {

		}
	}

	/**
	 * While the registry exists, it alone decides the answer: a name missing from it is false even
	 * if the file is on disk, and a value that is not a Boolean makes the cast throw. Without a
	 * registry, the method opens the private file to test for it.
	 */
	public static boolean fileExists(String fileName) throws JSONException {

		if (filesStored != null) {
			if (filesStored.has(fileName)) {

					Boolean isAvailable = (Boolean) filesStored.get(fileName);
					if (isAvailable != null) {
						return isAvailable;
					}
			}
			return false;
		}
		try {
			context.openFileInput(fileName).close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * The first segment is kept as is. Each later segment gets an upper-case first letter and a
	 * lower-case rest: "user_FIRST_name" becomes "userFirstName". Trailing underscores are dropped
	 * by split. An empty inner segment, as between two adjacent underscores, makes substring(0, 1)
	 * throw.
	 */
	public static String fromUnderscoreCaseToCamelCase(String u) {
		if (u == null) {
			return "";
		}
		String[] comps = u.split("_");

		int ind = 0;
		StringBuilder build = new StringBuilder();
		for (String comp : comps) {
			if (ind == 0) {
				build.append(comp);
			} else {
				build.append(comp.substring(0, 1).toUpperCase());
				build.append(comp.substring(1).toLowerCase());
			}
			ind++;
		}

		return build.toString();
	}

	public static String getAdjustId() {
		return Adjust.getAdid();
	}

	public static String getAdvertiserId() {
		String myStoringString = advertiserId;
		// An empty or null id only starts a fetch. The current value is returned at once, so early
		// calls usually get "" and later calls get the fetched id.
		if (myStoringString == null || myStoringString == "") {
			fetchAdvertiserDetails();

		}
		return advertiserId;
	}

	public static String getAppIndexingInfo() {
		return appIndexingInfo;
	}

	public static String getAppStartTime() {
		// Millisecond value recorded by setAppStartTime. It is "0" before that call.
		return app_start_time + "";
	}

	public static String getBaseDirPath() {
		// Parent of the cache directory, which is the app's private data directory.
		return context.getCacheDir().getParent();
	}

	/**
	 * Returns versionName. It is "0" when no activity is set or the lookup fails.
	 */
	public static String getBuildVersion() {
		if (activity == null) {
			return "0";
		}
		String version = "0";
		try {
			PackageInfo pInfo = activity.getPackageManager().getPackageInfo(
					activity.getPackageName(), 0);
			version = pInfo.versionName;
		} catch (Exception e) {
		}
		return version;
	}

	/**
	 * Reads the whole stream into memory in 30000-byte chunks. After a read error it returns
	 * whatever was read up to that point. The input stream is not closed here.
	 */
	private static byte[] getByteArrayFromInputStream(InputStream gzipStream) {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();

		int maxReadCapacity = 30000;
		try {
			byte[] receivedData = new byte[maxReadCapacity];
			int data_read;
			while ((data_read = gzipStream.read(receivedData, 0, receivedData.length)) != -1) {
				outStream.write(receivedData, 0, data_read);
			}
			outStream.flush();
		} catch (Exception e) {
			Analytics.logException(e);
		}
		byte[] unzippedBytes = outStream.toByteArray();
		return unzippedBytes;
	}

	public static String getCacheDirPath() {
		return context.getCacheDir().getAbsolutePath();

	}

	/**
	 * Puts a comma between characters: "abc" becomes "a,b,c" and "" stays "". A null input throws.
	 */
	public static String getCommaSeperatedStringCharacters(String input) {
		String seperatedString = "";
		for (int i = 0; i < input.length(); i++) {
			seperatedString = seperatedString + input.charAt(i);
			if (i < input.length() - 1) {
				seperatedString = seperatedString + ",";
			}
		}
		return seperatedString;
	}

	/**
	 * SIM country ISO code. It is "" when no activity is set or the lookup throws, and it can also
	 * be empty on devices without a SIM.
	 */
	public static String getCountry() {
		if (activity == null) {
			return "";
		}
		String countryIso = "";
		try {
			TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			countryIso = telephonyManager.getSimCountryIso();
		} catch (Exception e) {
			Analytics.logException(e);
		}
		return countryIso;
	}

	public static String getCpuArch() {
		return Build.CPU_ABI;
	}

	/**
	 * Whole seconds. The network and ping caches compare against this value.
	 */
	public static long getCurrentTimestamp() {
		return System.currentTimeMillis() / 1000;
	}

	public static long getCurrentTimestampMs() {
		return System.currentTimeMillis();
	}


	/**
	 * Day of year in the device time zone, from 1 up to 365 or 366.
	 */
	public static int getDayOfYear() {
		Calendar now = Calendar.getInstance();
		return now.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * Height in pixels of the default display. It is 0 until an activity is set.
	 */
	public static int getDeviceHeight() {
		if (activity == null) {
			return 0;
		}
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		return metrics.heightPixels;
	}

	/**
	 * Settings ANDROID_ID. It is "" before any context is set.
	 */
	public static String getDeviceId() {
		if (context  == null) {
			return "";
		}
		return Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	// Device Action
	public static float getDeviceRam() {

		float totalMemory;
		try {
			ActivityManager mgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
			mgr.getMemoryInfo(memInfo);

			// totalMem is in bytes. The long division by 1048576 truncates to whole MiB before the
			// later division by 1000. For example, 4,000,000,000 bytes gives 3814 MiB, and the
			// method returns 3.814. It returns 0 on failure.
			totalMemory = memInfo.totalMem / (1024 * 1024);

		} catch (Exception e) {
			Analytics.logException(e);
			return 0;
		}
		return (totalMemory / 1000);
	}
	public static float getDeviceRefreshRate() {
		float deviceRefreshRate=0;
		try {
			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			// Refresh rate of the default display in frames per second. It is 0 when the lookup
			// throws.
			deviceRefreshRate= windowManager.getDefaultDisplay().getRefreshRate();
		} catch (Exception e) {
			Analytics.logException(e);

		}
		return deviceRefreshRate;
	}

	/**
	 * Width in pixels of the default display. It is 0 until an activity is set.
	 */
	public static int getDeviceWidth() {
		if (activity == null) {
			return 0;
		}
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		return metrics.widthPixels;
	}

	/**
	 * Builds a one-argument call with the message as a double-quoted literal and its inner double
	 * quotes escaped. For example, fn "a.b" with the message say "hi" gives a.b("say \"hi\"").
	 */
	private static String getEvalString(String fn, String msg) {
		return fn + "(\"" + msg.replace("\"", "\\\"") + "\")";
	}

	/**
	 * Returns null when no external cache directory is available, because the resulting exception
	 * is swallowed.
	 */
	public static String getExternalBaseDirPath() {
		String result = null;
		try {
			result = context.getExternalCacheDir().getParent();
		} catch (Exception e) {
		}
		return result;
	}





	/**
	 * Rebuilds the registry from the files actually in private storage, replaces any earlier map,
	 * and saves it. After this call fileExists answers from the map instead of the disk.
	 */
	public static String[] getFileList() throws JSONException {
		String fileList[] = context.fileList();
		filesStored = new JSONObject();
		for (int i = 0; i < fileList.length; i++) {
			String fileName = fileList[i];
			filesStored.put(fileName, true);
		}
		GameSpecific.saveToLocalStorage("trcr_file_list.json", filesStored.toString());
		return fileList;
	}

	public static String getFilesDirPath() {
		return context.getFilesDir().getAbsolutePath();
	}

	/**
	 * Takes the first whitespace-separated token, cuts it to 10 characters, and then strips ";"
	 * and ",", so the result can be shorter than 10: "ab;cd ef" becomes "abcd". Leading whitespace
	 * makes the first token empty, so the result is "". A null name throws.
	 */
	public static String getFirstName(String name) {
		String[] split = name.split("\\s+");
		String firstName = split[0];
		if (firstName.length() > 10) {
			firstName = firstName.substring(0, 10);
		}
		String newName = firstName.replace(";", "");
		newName = newName.replace(",", "");
		return newName;
	}


	/**
	 * Nothing is returned. Available memory in whole MiB goes to the script through
	 * machineLearningDataObj.setAvailableMem. The activity comes from Cocos2dxHelper, not the
	 * static field.
	 */
	public static void getFreeMem() {
		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		ActivityManager mgr = (ActivityManager) Cocos2dxHelper.getActivity()
				.getSystemService(Context.ACTIVITY_SERVICE);
		mgr.getMemoryInfo(memInfo);
		sendJSCallBack(
				"machineLearningDataObj.setAvailableMem",
				(memInfo.availMem / (1024 * 1024)) + "");
	}

	/**
	 * WifiManager stores the address with its first octet in the lowest byte, so the shifts take
	 * octets from low to high. A value of 0, meaning no Wi-Fi address, falls back to scanning
	 * network interfaces. Any exception leaves "".
	 */
	public static String getIpAddress() {
		String ipAddress = "";
		try {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			int ipAddress2 = wifiManager.getConnectionInfo().getIpAddress();
			if (ipAddress2 == 0) {
				ipAddress = getLocalIpAddress();
			} else {
				ipAddress = String.format("%d.%d.%d.%d",
						(ipAddress2 & 0xff),
						(ipAddress2 >> 8 & 0xff), (ipAddress2 >> 16 & 0xff),
						(ipAddress2 >> 24 & 0xff));
			}
		} catch (Exception e) {
			Analytics.logException(e);

		}

		return ipAddress;
	}

	public static boolean getIsLimitAdTracking() {
		return islimitAdtrackingEnabled;
	}

	public static boolean getIsNotifClicked() {
		return isNotifClicked;
	}

	/**
	 * Returns the first address, in enumeration order, that is 4 bytes long (IPv4) and not
	 * loopback. It is "" when none is found or on a SocketException.
	 */
	public static String getLocalIpAddress() {
		try {
			for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en
					.hasMoreElements(); ) {
				NetworkInterface networkInterface = (NetworkInterface) en.nextElement();
				for (Enumeration enumIpAddr = networkInterface.getInetAddresses(); enumIpAddr
						.hasMoreElements(); ) {
					InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();

					if (!inetAddress.isLoopbackAddress()
							&& inetAddress.getAddress().length == 4) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			Analytics.logException(e);
		}
		return "";
	}

	public static String getNotifString() {
		// The log call is a no-op because log discards its argument, so this getter only returns
		// the stored string.
		String logStr = "this is val notif " + notifString;
		log(logStr);
		return notifString;
	}

	public static int getOsCode() {
		return android.os.Build.VERSION.SDK_INT;
	}

	public static String getOsVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	/**
	 * Opens a file at any path the caller gives. Returns null when opening fails; saveFileAs then
	 * throws on write and handles it in its own catch.
	 */
	private static FileOutputStream getOutputStream(File file) {
		try {
			FileOutputStream outStream = new FileOutputStream(file);
			return outStream;
		} catch (Exception e) {
			Analytics.logException(e);
		}
		return null;
	}

	/**
	 * Opens a private file in the app's files directory, replacing its contents. The name must not
	 * contain a path separator. Returns null on failure.
	 */
	private static FileOutputStream getOutputStream(String externalFileName) {
		try {
			FileOutputStream outStream = context.openFileOutput(externalFileName, Context.MODE_PRIVATE);
			return outStream;
		} catch (Exception e) {
			Analytics.logException(e);
		}
		return null;
	}

	/**
	 * An empty token only starts the asynchronous request. The current value is returned right
	 * away, so the first call may return "" and a later call the real token.
	 */
	public static String getParseId() {
		String parseId = "";
		if (parseIDforFirebase == null || parseIDforFirebase == "") {
			getParseIdForFirebase();

		}

		if(parseIDforFirebase !=null) {
			parseId=parseIDforFirebase;
		}



		String logStr = "Generated parseId=" + parseId;
		log(logStr);
		return parseId;
	}

	// get parse ID..
	public static void getParseIdForFirebase() {
		try {
				// Only a successful, non-empty token updates the field and is saved through
				// GameSpecific. The failure, cancel and complete listeners do nothing, so a failed
				// request leaves the old value.
				FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token -> {
					if (!TextUtils.isEmpty(token)) {
						parseIDforFirebase = token;
						String logss = "Firebase : Firebase token received as : util " + token;
						log(logss);
						GameSpecific.saveUpdatedFirebaseToken(token);
					}
				}).addOnFailureListener(e -> {

				}).addOnCanceledListener(() -> {

				}).addOnCompleteListener(task -> {

				});
			}catch (Exception e){

			}


	}

	public static String getPushNotifType() {
		// The value set by setPushNotifType.
		return pushNotifType;
	}

	/**
	 * Returns a value from a up to but not including b when b is greater than a: (0, 60) gives 0
	 * to 59, which makes it usable as a minute. When a equals b it returns a.
	 */
	public static int getRandomIntInRange(int a, int b){
		return a + (int) (Math.random() * (b - a ));
	}

	/**
	 * Reads the "pushNotifPrefFlag" file through the Cocos2d-x context. The default is "nil",
	 * unlike getShowScreenQuestId, which reads a different file and key with default "".
	 */
	public static String getScreenQuestId() {
		Context context = Cocos2dxActivity.getContext();
		SharedPreferences prefsPushNotif = context.getSharedPreferences("pushNotifPrefFlag", Context.MODE_PRIVATE);
		return prefsPushNotif.getString("show_screen_quest_id", "nil");
	}

	/**
	 * Reads "screen_val" from the "pushNotifPref" file; getshowScreenVal reads the same key from
	 * "pushNotifPrefFlag". Both return -1 when the key is absent.
	 */
	public static int getScreenVal() {

		Context context = Cocos2dxActivity.getContext();
		SharedPreferences prefsPushNotif = context.getSharedPreferences("pushNotifPref", Context.MODE_PRIVATE);
		return prefsPushNotif.getInt("screen_val", -1);

	}

	public static String getShowScreenQuestId() {
		Context context = Cocos2dxActivity.getContext();
		SharedPreferences prefsPushNotif = context.getSharedPreferences("pushNotifPref", Context.MODE_PRIVATE);
		return prefsPushNotif.getString("showScreenQuestId", "");
	}

	/**
	 * Seconds since boot, including time spent asleep.
	 */
	public static int getSystemUpTime() {
		final long upTimeMillis = SystemClock.elapsedRealtime();
		int upTimeSeconds = (int) (upTimeMillis / 1000);
		return upTimeSeconds;
	}
	/**
	 * Bytes received by this app's uid, in KiB. On devices where TrafficStats is unsupported it
	 * reports -1, which gives a small negative result.
	 */
	public static double getTotalDataUsage(){
		return TrafficStats.getUidRxBytes(android.os.Process.myUid())/1024.0;
	}
	/**
	 * Like getFreeMem, but it sends total memory in whole MiB to
	 * machineLearningDataObj.setTotalMem.
	 */
	public static void getTotalMem() {
		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		ActivityManager mgr = (ActivityManager) Cocos2dxHelper.getActivity()
				.getSystemService(Context.ACTIVITY_SERVICE);
		mgr.getMemoryInfo(memInfo);
		sendJSCallBack(
				"machineLearningDataObj.setTotalMem",
				(memInfo.totalMem / (1024 * 1024)) + "");
	}

	/**
	 * Integer version code from the package manager. It is 0 without a context or when the lookup
	 * fails.
	 */
	public static int getVersionCode() {
		if (context == null) {
			return 0;
		}

		int code = 0;

		try {
			PackageInfo pInfo = context.
					getPackageManager().getPackageInfo(context.getPackageName(), 0);
			code = pInfo.versionCode;
		} catch (Exception e) {
		}
		return code;
	}

	/**
	 * Result format is type_reward_contextType_info. For example, stored type 3 with info "x$y",
	 * reward 2.0 and context type 1 gives "3_2.0_1_x$y"; the reward is a double, so it prints with
	 * a decimal point. A successful read clears the stored pair, so the next call reports type 0
	 * with "0$0". After an exception the fixed default is returned and nothing is cleared.
	 */
	public static String getXpromoNotifClickedInfo() {

		final SharedPreferences prefsNotifXpromo = context.getSharedPreferences("notification_xpromo", Context.MODE_PRIVATE);
		int notifType = prefsNotifXpromo.getInt("notif_type", 0);
		String notifInfo = prefsNotifXpromo.getString("notif_info", "0$0");

		try {
			if (!Quests.isContextSet()) {
				Quests.setContext(context);
			}

			Quests quests = Quests.get();
			double rewardAmount = quests.getNotifRewardForType(notifType);
			int xpromoContextType = quests.getNotifRewardType(notifType);
			// Make the notif info empty here.
			prefsNotifXpromo.edit().putString("notif_info", "0$0").putInt("notif_type", 0).apply();
			return notifType + "_" + rewardAmount + "_" + xpromoContextType + "_" + notifInfo;

		} catch (Exception e) {
			log("EXCEPTION IN getXpromoNotifClickedInfo" + e.toString());
		}

		return "0_0_0_" + "0$0";
	}

	/**
	 * Steps back one day before reading the day of year. On the first day of a year this gives the
	 * last day of the previous year, 365 or 366.
	 */
	public static int getYesterdaysDayOfYear() {
		Calendar now = Calendar.getInstance();
		now.add(Calendar.DAY_OF_MONTH, -1);
		return now.get(Calendar.DAY_OF_YEAR);
	}

	public static int getshowScreenVal() {
		Context context = Cocos2dxActivity.getContext();
		SharedPreferences prefsPushNotif = context.getSharedPreferences("pushNotifPrefFlag", Context.MODE_PRIVATE);
		return prefsPushNotif.getInt("screen_val", -1);
	}

	/**
	 * Both extras are required. The info string is split on a literal "$", and the limit of -1
	 * keeps empty trailing parts. Info without any "$" yields one element, so reading index 1
	 * throws. The type string is later parsed as an int by setXpromoNotifClikedInfo. Tracking is
	 * sent before the info is stored.
	 */
	public static void handleRecievedXpromoNotif(Bundle extras) {
		String xpromoInfo = extras.getString("xpromoNotifType");
		String xpromoNotifInfo = extras.getString("xpromoNotifInfo");
		if (xpromoInfo == null || xpromoNotifInfo == null) {
			return;
		}

		String[] notifInfoArray = xpromoNotifInfo.split("\\$", -1);
		PSPNGameSpecific.sendXpromoNotifTracking(notifInfoArray[0], notifInfoArray[1], 2, -1);
		setXpromoNotifClikedInfo(xpromoInfo, xpromoNotifInfo);

	}

	public static boolean hasNetworkConnectivity() {
		long curTimestamp = getCurrentTimestamp();
		// For example, a query at second 100 is reused for calls up to second 104, and a new query
		// happens at 105. This check runs before the context check, so a cached answer is returned
		// even when context is null.
		if (curTimestamp - lastNetworkCheck < 5) {

			return userIsNetworkConnected;

		}
		if (context == null) {
			return false;
		}
		lastNetworkCheck = curTimestamp;
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A non-null active network is taken as connected. No reachability test is done here.
		if (connectivityManager.getActiveNetworkInfo() == null) {
			userIsNetworkConnected = false;
		} else {
			userIsNetworkConnected = true;
		}
		return userIsNetworkConnected;
	}

	/**
	 * After this call, sendJSCallBack queues scripts on the GL thread. Before it, they are dropped
	 * and false is returned.
	 */
	public static void initJSComplete() {
		initJSComplete = true;
	}

	/**
	 * Needs the activity, not just the context. Calling setContext alone leaves downloads unable
	 * to create the queue.
	 */
	private static void initVolley() {

		mRequestQueue = Volley.newRequestQueue(activity.getApplicationContext(), new HurlStack());
	}

	/**
	 * Scans every installed application for an exact package-name match. On newer Android
	 * versions, package visibility rules limit which apps this list contains.
	 */
	public static boolean isAppInstalled(String packageName) {
		PackageManager pm = context.getPackageManager();
		List<ApplicationInfo> packages = pm.getInstalledApplications(0);
		for (ApplicationInfo packageInfo : packages) {
			if (packageInfo.packageName.equals(packageName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when at least one activity resolves the intent with MATCH_DEFAULT_ONLY. It is false
	 * without a context.
	 */
	public static boolean isCallable(Intent intent, Context context) {
		if (context == null) {
			return false;
		}
		List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(
				intent, PackageManager.MATCH_DEFAULT_ONLY);
		if (list == null) {
			return false;
		}
		return list.size() > 0;
	}

	public static boolean isFbInstalled() {
		// True if any of the three package names is installed.
		return isAppInstalled("com.facebook.katana") || isAppInstalled("com.facebook.lite") || isAppInstalled("com.facebook.android");
	}

	/**
	 * The getter only reads a field, so the catch does not come into play. The result is false
	 * until the advertiser lookup reports limited tracking.
	 */
	public static boolean isLimitTracking() {
		try {
			return getIsLimitAdTracking();
		} catch (Exception e) {
			return true;
		}
	}

	/**
	 * Accepts anything Double.parseDouble accepts, such as "1e3", " 7 " (surrounding whitespace is
	 * trimmed) and "NaN". A null argument throws NullPointerException, which is not caught here.
	 */
	public static boolean isNumeric(String str) {
		try {
			Double.parseDouble(str);
		} catch(NumberFormatException nfe) {
			return false;
		}
		return true;
	}

	public static boolean isOnline() {
		if (!hasNetworkConnectivity()) {
			return false;
		}

		return true;
	}

	/**
	 * Without connectivity, it stores false and returns false at once.
	 */
	public static boolean isPingWorking() {
		if (!hasNetworkConnectivity()) {
			isPingWorking = false;
			return false;
		}

		long curTimestamp = getCurrentTimestamp();
		// At most one host check starts per 30 seconds. The method returns the stored value
		// without waiting for the task it starts.
		if (curTimestamp - lastPingCheck < 30) {
			return isPingWorking;
		}
		lastPingCheck = curTimestamp;
		CheckHostAvailability myChecker = new CheckHostAvailability();
		myChecker.execute("ping.game-host.example");

		return isPingWorking;
	}

	/**
	 * Returns true on every path. The ringer mode is read but does not affect the result.
	 */
	public static boolean isSoundPlayable() {
		try {
			AudioManager mgr = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
			mgr.getRingerMode();
		} catch (Exception e) {
			Analytics.logException(e);
		}
		return true;
	}

	/**
	 * Odd version codes count as staging: 41 gives true and 42 gives false. Without a context the
	 * code is 0, so the result is false.
	 */
	public static boolean isStaging() {
    int versionCode = getVersionCode();
    return (versionCode % 2 != 0);
		}

	public static boolean isTablet() {
		return PSUtil.isTablet();
	}

	/**
	 * True when the masked screen-size bits equal 4 or SCREENLAYOUT_SIZE_LARGE.
	 */
	public static boolean isTabletLayout(Context context) {
		boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 4);
		boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
		return (xlarge || large);

	}

	public static boolean isTriggeredFromPushNotif() {
		return PSNotifs.checkIfTriggerFromPushNotif();
	}

	/**
	 * False when the package has no launch intent, for example when it is not installed or has no
	 * launchable activity. Otherwise the app is started from the static context.
	 */
	public static boolean launchAnotherGame(String packageToLaunch) {
		PackageManager manager = context.getPackageManager();
		Intent i = manager.getLaunchIntentForPackage(packageToLaunch);
		if (i != null) {
			safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context, i);
			return true;
		} else {
			return false;
		}
	}

	public static boolean levelUpShareTwtr(String text) {
		// Shares through shareTweet with "levelup" as the tracking category used when the target
		// app is missing.
		return shareTweet("levelup", text);
	}

	public static void logFreeMemory() {
		try {
			long freeMemory = Runtime.getRuntime().freeMemory();
		} catch (Exception e) {
			Analytics.logException(e);
		}
	}

	/**
	 * Measures how much of the maximum heap the runtime has not yet reserved. For example, with a
	 * 512 MB max and 400 MB reserved, (1 - 0.78125) * 100 gives about 21.9. That is below 30, so
	 * it requests garbage collection, sends the warning counter and returns true.
	 */
	public static boolean logMemoryFootprint() {
		long maxHeap = Runtime.getRuntime().maxMemory();

		long totalMemory = Runtime.getRuntime().totalMemory();
		float percentFreeMem = (((float) 1) - ((float) totalMemory / maxHeap)) * 100;
		if (percentFreeMem < 30) {
			Runtime.getRuntime().gc();
			Track.trackCounter("memory", "low_memory", "memory_warning", "", "", "", "", "", "");
			return true;
		}
		return false;

	}

	/**
	 * Opens the URL with ACTION_VIEW. A missing handler or a null activity throws, and the
	 * exception is printed here rather than passed on.
	 */
	public static void openUrl(String url) {
		try {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates the engine on first use. Text that arrives before the engine is ready replaces any
	 * text already waiting, so only the last one is spoken once initialisation finishes. When
	 * ready, QUEUE_FLUSH stops whatever is being spoken.
	 */
	public static void playTextToSpeech(String text) {
		if (textToSpeech == null) {
			InitTextToSpeech();
		}
		if (textToSpeech == null) {
			return;
		}
		if (!textToSpeechReady) {
			pendingSpeechText = text;
			return;
		}
		textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
	}

	public static float readCpuUsage() {
		RandomAccessFile reader = null;
		long cpuTime1=0;
		long totalTime1=0;
		try {
			// Samples the first line of /proc/stat twice, 360 ms apart, through the same reader.
			// An IOException on the first read returns 0.
			reader = new RandomAccessFile("/proc/stat", "r");
			String load = reader.readLine();

			// Get the CPU time
			String[] toks = load.split(" +");  // Split on one or more spaces

			// split(" +") folds the run of spaces after the label, so index 0 is the label.
			// cpuTime is the field at index 4, and totalTime is the sum of the fields at indices
			// 2, 3, 5, 6, 7 and 8.
			cpuTime1 = Long.parseLong(toks[4]);
			totalTime1 = Long.parseLong(toks[2]) +
					Long.parseLong(toks[3]) +
					Long.parseLong(toks[5]) +
					Long.parseLong(toks[6]) +
					Long.parseLong(toks[7]) +
					Long.parseLong(toks[8]);
			String str = "CPU 1:";
			str += totalTime1 + ";" + cpuTime1;
			log(str);
		}
		catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
		// Delay
		try {
			Thread.sleep(360);
		}
		catch (Exception e) {
		}
		try {
			reader.seek(0);
			String load = reader.readLine();
			reader.close();
			String[] toks = load.split(" +");  // Split on one or more spaces
			long cpuTime2 = Long.parseLong(toks[4]);
			long totalTime2 = Long.parseLong(toks[2]) +
					Long.parseLong(toks[3]) +
					Long.parseLong(toks[5]) +
					Long.parseLong(toks[6]) +
					Long.parseLong(toks[7]) +
					Long.parseLong(toks[8]);

			String str = "CPU 2:";
			str += totalTime2 + ";" + cpuTime2;
			log(str);
			// The result is the growth of totalTime divided by the combined growth of totalTime
			// and cpuTime. For example, if totalTime grew by 30 and cpuTime by 70, the result is
			// 30 / 100 = 0.3. If neither grew, the float division gives NaN.
			float result = ((float)(totalTime2 - totalTime1)) / ((totalTime2 + cpuTime2) - (totalTime1 + cpuTime1));
			return result;
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * A path containing "/" is opened as given; any other name becomes a private file in the files
	 * directory. The registry key is filePath either way, and saving is throttled through
	 * updateFileListFile. A failed open returns null, so the write throws and is tracked as
	 * save_error.
	 */
	public static void saveFileAs(String filePath, byte[] response) {
		try {
			FileOutputStream outStream=null;
			if (filePath.contains("/")) {
				File file = new File(filePath);
				outStream = getOutputStream(file);
			} else {
				outStream = getOutputStream(filePath);
			}
			outStream.write(response);
			outStream.close();
			if (filesStored != null) {
				filesStored.put(filePath, true);
				updateFileListFile();
			}

		} catch (Exception e) {
			Analytics.logException(e);
			Log.e("TripCross", "Failed to save fileName:" + filePath);
			Track.trackCounter("debug", "download", "volley", "save_error", e + "", "", "", "", "");
		}
	}

	/**
	 * Stops and drops any running trace first, so at most one screen trace runs at a time. On
	 * tablets the trace name gets the suffix "_tablet".
	 */
	public static void screenTraceStart(String myKey) {
		log("screen trace is started" + myKey);
		if (myTrace != null) {
			myTrace.stop();
			myTrace = null;
		}
		if ((myTrace == null)) {
			if (isTablet()) {
				myTrace = FirebasePerformance.getInstance().newTrace(myKey + "_tablet");
			} else {
				myTrace = FirebasePerformance.getInstance().newTrace(myKey);
			}
			myTrace.start();
		}

	}

	/**
	 * Must follow screenTraceStart. Calling it with no trace running throws NullPointerException
	 * to the caller.
	 */
	public static void screenTraceStop() {
		myTrace.stop();
		myTrace = null;
	}

	/**
	 * Formats fn and msg with getEvalString and forwards the result to the gated private overload.
	 * The result is false when the script layer is not yet initialised.
	 */
	public static boolean sendJSCallBack(String fn, String msg) {
		log("callback: " + fn + " - " + msg);

		return sendJSCallBack(getEvalString(fn, msg));
	}

	/**
	 * Skips the initJSComplete gate, so the script can be queued before init reports done. The GL
	 * surface view still has to exist.
	 */
	public static boolean sendJSCallbackBeforeJSInit(String fn, String msg) {
		return sendJSCallbackBeforeJSInit(getEvalString(fn, msg));
	}

	/**
	 * Sets both fields. setContext sets only the context, leaving dialogs, sharing, screen metrics
	 * and initVolley without an activity.
	 */
	public static void setActivity(Activity activity) {
		Util.activity = activity;
		Util.context = activity;
	}

	public static void setAppIndexingInfo(String userStatus) {
		appIndexingInfo = userStatus;
	}

	public static void setAppStartTime() {
		app_start_time = getCurrentTimestampMs();
	}

	/**
	 * Written with apply, so the value is visible in memory at once and reaches disk in the
	 * background.
	 */
	public static void setBonusWordNotifTriggered(String key, boolean status, Context context) {
		log("BonusLog: setting Bonus word notif triggered here -> " + status);
		SharedPreferences settings = context.getSharedPreferences(key, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("bonusNotif", status);
		editor.apply();
	}

	public static void setContext(Context context) {
		Util.context = context;

	}

	public static void setEventNotifTriggered(String key, boolean status, Context context) {
		log("eventsLog: setting Bonus word notif triggered here -> " + status);
		SharedPreferences settings = context.getSharedPreferences(key, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("eventNotif", status);
		editor.apply();
	}

	public static void setIsNotifClicked(boolean isNotifClicked) {
		Util.isNotifClicked = isNotifClicked;
	}

	public static void setNotifString(String notifString ) {

		Util.notifString = notifString;
		String logStr = "this is val " + notifString;
		log(logStr);

	}

	/**
	 * The five names listed below are written with commit, which finishes the disk write before
	 * returning. All other names use apply, which writes in the background.
	 */
	public static void setNotifTriggeredOrClicked(String key, boolean status, String notifName, final Context context) {
		SharedPreferences settings = context.getSharedPreferences(key, 0);
		SharedPreferences.Editor editor = settings.edit();
		log("setting notification triggered " + status + " " + notifName);
		editor.putBoolean(notifName, status);
		if (notifName.equals("daily_puzzle_notification") ||
				notifName.equals("daily_quest_notification") ||
				notifName.equals("event_notification") ||
				notifName.equals("scratch_card_notification") ||
				notifName.equals("spinner_notification")) {
			log("setting notification triggered 2" + status + " " + notifName);
			editor.commit();
		} else {
			editor.apply();
		}
	}

	public static void setPushNotifType(String type) {
		Util.pushNotifType = type;
		String logStr = "this is val 11 " + type;
		log(logStr);

	}

	/**
	 * Sets the Game context if needed. When the game allows it, it schedules type 35 at now plus
	 * the configured offset, replacing any earlier type 35 alarm. Errors are logged and nothing is
	 * scheduled.
	 */
	public static void setRewardedVideoNotif() {
		try {
			if (!Game.isContextSet()) {
				Game.setContext(Util.context);
			}

			Game game = Game.get();
			if (game.getShouldSendRVNotif()) {
				cancelAndSetTimestampNotifAlarm(35,
						getCurrentTimestampMs() + game.getRewardedVideosNotifTimeOffsetInMillis(), 0);
			}
		} catch (Exception e) {
			Analytics.logException(e);
		}
	}

	/**
	 * Schedules a repeating, inexact daily alarm at hourOfDay:randomMintues, using request code
	 * and type notifType, and replaces any earlier alarm of that type. RTC alarms do not wake the
	 * device.
	 */
	public static boolean setSlotNotifAlarm(int notifType, int hourOfDay, int randomMintues) {
		Intent myIntent = new Intent(context, AlarmReceiver.class);
		myIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		JSONObject info = new JSONObject();

		try {
			info.put("type", notifType);
		}
		catch (Exception e) {
			Analytics.logException(e);
		}

		Bundle bundle = new Bundle();
		bundle.putString("info", info.toString());
		myIntent.putExtras(bundle);
		PendingIntent pendingIntent= PendingIntent.getBroadcast(context, notifType, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		Calendar calendar = Calendar.getInstance();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int hourOfDayTemp = hourOfDay;
		hourOfDayTemp -= 12;
		String tempStr = "next alarm minutes:: " + randomMintues;
		log(tempStr);

		// Moves to tomorrow when today's slot has already started. For example, at 15:10 with hour
		// 14 it moves to tomorrow; at 14:20 with minute 30 it stays today; at 14:40 with minute 30
		// it moves to tomorrow. The day is added before the clock fields are set, so the date
		// change is kept.
		if ((hour == hourOfDay && calendar.get(Calendar.MINUTE) >= randomMintues) || hour > hourOfDay) {
			calendar.add(Calendar.DATE, 1);
		}
		// Both the 24-hour field and the 12-hour field with PM are set. For hours from 12 to 23
		// both resolve to hourOfDay; for example, 19 becomes 7 PM.
		calendar.set(Calendar.HOUR, hourOfDayTemp);
		calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		calendar.set(Calendar.MINUTE, randomMintues);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.AM_PM, Calendar.PM);

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
		alarmManager.setInexactRepeating(AlarmManager.RTC, calendar.getTimeInMillis(),
				AlarmManager.INTERVAL_DAY, pendingIntent);

		String logMsg = "NOTIFOPTS: Setting up alarm in Android: new " + notifType + calendar.getTime();
		log(logMsg);
		return true;
	}

	/**
	 * Schedules a one-time alarm with request code and type notifNum.
	 */
	public static boolean setTimestampNotifAlarm(int notifNum, long notifTimestampInMilis, int minutesBefore) {
		String logMsg;
		if (notifNum == 39) {
			logMsg = "ad click notifs: inside setTimestampNotifAlarm. notifNum: " + notifNum + ", notifTimestampInMilis: " + notifTimestampInMilis;
			log(logMsg);
		}

		Intent myIntent = new Intent(context, AlarmReceiver.class);
		myIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		JSONObject info = new JSONObject();

		try {
			info.put("type", notifNum);
		} catch (Exception e) {
			Analytics.logException(e);
		}

		Bundle bundle = new Bundle();
		bundle.putString("info", info.toString());
		myIntent.putExtras(bundle);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notifNum, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		Calendar calendar = Calendar.getInstance();

		// The fire time is minutesBefore minutes ahead of the timestamp. For example, 30 moves it
		// 1,800,000 ms earlier.
		calendar.setTimeInMillis(notifTimestampInMilis - minutesBefore * 60 * 1000);

		// Only a future fire time is scheduled, and then true is returned. A past time returns
		// false and leaves any existing alarm of this type untouched.
		if (calendar.compareTo(Calendar.getInstance()) > 0) {
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(pendingIntent);
			alarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntent);
			logMsg = "NOTIFOPTS: Setting up alarm in Android: new " + notifNum + calendar.getTime();
			log(logMsg);
			return true;
		}
		return false;
	}

	/**
	 * notifType must parse as an int, otherwise it throws. commit writes the pair to disk before
	 * returning.
	 */
	public static void setXpromoNotifClikedInfo(String notifType, String notifInfo ) {
		final SharedPreferences preferenceNotifXpromo = context.getSharedPreferences("notification_xpromo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferenceNotifXpromo.edit();
		editor.putString("notif_info", notifInfo);
		editor.putInt("notif_type", Integer.parseInt(notifType));
		editor.commit();

	}

	/**
	 * Sets a one-time alarm min minutes from now, with request code and type equal to type,
	 * replacing any earlier alarm of that type. Nothing happens without a context.
	 */
	public static void setupAlarmAfter(int min, int type) {
		if (context == null) {
			return;
		}

		String logMsg = "Setting up alarm after " +  min ;
		log(logMsg);
		String alrmType = "type Of Alarm set is " + type;
		log(alrmType);
		Intent myIntent = new Intent(context, AlarmReceiver.class);
		myIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		JSONObject info = new JSONObject();

		try {
			info.put("type", type);
		}
		catch (Exception e) {
			Analytics.logException(e);
		}

		Bundle bundle = new Bundle();
		bundle.putString("info", info.toString());
		myIntent.putExtras(bundle);
		PendingIntent pendingIntent= PendingIntent.getBroadcast(context, type, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MINUTE, min);

		String calendarTime = "BonusWordsNotifLog: Calendar time setup alarm for bonus Words  -> " + calendar.getTime();
		log(calendarTime);

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
		alarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntent);

	}


	public static void setupDailyAlarm() {

		if (context == null) {
			return;
		}

		// If Game.get throws, the exception is logged and game stays null, which selects the
		// control schedule below.
		Game game = null;
		try {
			if (!Game.isContextSet()) {
				Game.setContext(context);
			}

			game = Game.get();
		}
		catch (Exception e) {
			Analytics.logException(e);
		}

		// Variant 0, or missing game data, runs the control schedule; every other value runs the
		// slot-based one.
		if (game == null || game.getNotifOptsVariant() == 0) {
			setupDailyAlarmControl();
		}
		else {
			setupDailyAlarmNotifOpts();
		}
	}

	/**
	 * Clears request codes 1 to 35, then reuses one Intent and Bundle for every alarm. Before each
	 * getBroadcast, the "info" type is rewritten. Each type has its own request code, and
	 * FLAG_UPDATE_CURRENT replaces the extras of a matching PendingIntent, so each alarm carries
	 * its own type. All daily slots share one random minute. The hour is read once at the start
	 * and reused for every slot decision.
	 */
	public static void setupDailyAlarmControl() {
		if (context == null) {
			return;
		}
		cancelOlderPendingIntents(1, 36);
		Intent myIntent = new Intent(context, AlarmReceiver.class);
		myIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		JSONObject info = new JSONObject();

		int type = 1;
		try {
			info.put("type", type);
		} catch (Exception e) {
			Analytics.logException(e);
		}

		Bundle bundle = new Bundle();
		bundle.putString("info", info.toString());
		myIntent.putExtras(bundle);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, type, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Calendar calendar = Calendar.getInstance();

		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		long currentTime = calendar.getTimeInMillis();
		int minutes = calendar.get(Calendar.MINUTE);
		int nextAlarmMinutes = Util.getRandomIntInRange(0, 60);

		String str = "next alarm minutes:: " + nextAlarmMinutes;
		log(str);

		// Type 1 repeats daily at 14:mm. It moves to tomorrow when the 14:00 hour has already
		// reached the chosen minute, or when it is later than 14:00.
		if ((hour == 14 && calendar.get(Calendar.MINUTE) >= nextAlarmMinutes) || hour > 14) {
			calendar.add(Calendar.DATE, 1);
		}

		int hourInAm = 14 - 12;
		calendar.set(Calendar.HOUR, hourInAm);

		calendar.set(Calendar.HOUR_OF_DAY, 14);
		calendar.set(Calendar.MINUTE, nextAlarmMinutes);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.AM_PM, Calendar.PM);

		String tempStr = "calendar time set for 1st alarm is -> " + calendar.getTime();
		log(tempStr);

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
		alarmManager.setInexactRepeating(AlarmManager.RTC, calendar.getTimeInMillis(),
				AlarmManager.INTERVAL_DAY, pendingIntent);

		String logMsg = "Setting up daily alarm in Android:" + calendar;
		log(logMsg);

		// Type 2 repeats daily at 19:mm, with the same same-hour minute check as type 1.
		type = 2;
		try {
			info.put("type", type);
		} catch (Exception e) {
			Analytics.logException(e);
		}

		bundle.putString("info", info.toString());
		myIntent.putExtras(bundle);
		pendingIntent = PendingIntent.getBroadcast(context, type, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		calendar = Calendar.getInstance();


		if ((hour == 19 && calendar.get(Calendar.MINUTE) >= nextAlarmMinutes) || hour > 19) {
			calendar.add(Calendar.DATE, 1);
		}

		hourInAm = 19 - 12;
		calendar.set(Calendar.HOUR, hourInAm);

		calendar.set(Calendar.HOUR_OF_DAY, 19);
		calendar.set(Calendar.MINUTE, nextAlarmMinutes);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.AM_PM, Calendar.PM);


		String time = "calendar time set for 2nd alarm is -> " + calendar.getTime();
		log(time);

		alarmManager.cancel(pendingIntent);
		alarmManager.setInexactRepeating(AlarmManager.RTC, calendar.getTimeInMillis(),
				AlarmManager.INTERVAL_DAY, pendingIntent);

		// Game and Quests get the context if needed. Any exception from here on ends the remaining
		// scheduling. Alarms already set stay in place.
		try {
			if (!Game.isContextSet()) {
				Game.setContext(context);
			}
			Game game = Game.get();
			if (!Quests.isContextSet()) {
				Quests.setContext(context);
			}
			Quests quests = Quests.get();

			// Daily Challenges Notification
		  if (game.getShowDailyPuzzleNotifs() == 1 ) {

        calendar = Calendar.getInstance();


        // Type 7 at 15:mm. It moves to tomorrow at any time from 15:00 on, with no minute check:
        // at 15:05 with minute 40 it still goes to tomorrow.
        if (hour >= 15) {
          calendar.add(Calendar.DATE, 1);
        }
        hourInAm = 15 - 12;
        calendar.set(Calendar.HOUR, hourInAm);

        calendar.set(Calendar.HOUR_OF_DAY, 15);
        calendar.set(Calendar.MINUTE, nextAlarmMinutes);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.AM_PM, Calendar.PM);


        time = "calendar time set for daily challenge at -> " + calendar.getTime();
        log(time);

        type = 7;
        try {
          info.put("type", type);
        } catch (Exception e) {
          Analytics.logException(e);
        }

        bundle.putString("info", info.toString());
        myIntent.putExtras(bundle);
        pendingIntent = PendingIntent.getBroadcast(context, type, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        alarmManager.cancel(pendingIntent);
        alarmManager.setInexactRepeating(AlarmManager.RTC, calendar.getTimeInMillis(),
            AlarmManager.INTERVAL_DAY, pendingIntent);
      }


      int showDailyPuzzleExpiry = game.getShowDailyPuzzleExpiryNotifs();
      String logStr = "showDailyPuzzleExpiry " + showDailyPuzzleExpiry;
      log(logStr);
		  // Type 8 at 13:mm. It moves to tomorrow at any time from 13:00 on.
		  if (showDailyPuzzleExpiry == 1) {

        calendar = Calendar.getInstance();

        if (hour >= 13) {
          calendar.add(Calendar.DATE, 1);
        }
        hourInAm = 13 - 12;
        calendar.set(Calendar.HOUR, hourInAm);

        calendar.set(Calendar.HOUR_OF_DAY, 13);
        calendar.set(Calendar.MINUTE, nextAlarmMinutes);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.AM_PM, Calendar.PM);


        time = "showDailyPuzzleExpiryNotifs calendar time set for daily challenge expiry at -> " + calendar.getTime();
        log(time);

        type = 8;
        try {
          info.put("type", type);
        } catch (Exception e) {
          Analytics.logException(e);
        }

        bundle.putString("info", info.toString());
        myIntent.putExtras(bundle);
        pendingIntent = PendingIntent.getBroadcast(context, type, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        alarmManager.cancel(pendingIntent);
        alarmManager.setInexactRepeating(AlarmManager.RTC, calendar.getTimeInMillis(),
            AlarmManager.INTERVAL_DAY, pendingIntent);
      }




        logStr = "dailyQuestNotifLog: shouldShowDailyQuestNotif -> " + (quests.getShouldShowDailyQuestNotif() && !quests.getIsDailyQuestCompleted());
        log(logStr);
        // Type 9 at 19:mm is scheduled only while the quest notification is enabled and today's
        // quest is not completed. Otherwise any earlier type 9 alarm stays as it was.
        if (quests.getShouldShowDailyQuestNotif() && !quests.getIsDailyQuestCompleted()) {
          type = 9;
          try {
            info.put("type", type);
          } catch (Exception e) {
            Analytics.logException(e);
          }
          bundle.putString("info", info.toString());
          myIntent.putExtras(bundle);
          pendingIntent = PendingIntent.getBroadcast(context, type, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);

          calendar = Calendar.getInstance();

          if ((hour == 19 && calendar.get(Calendar.MINUTE) >= nextAlarmMinutes) || hour > 19) {
            calendar.add(Calendar.DATE, 1);
          }
          hourInAm = 19 - 12;
          calendar.set(Calendar.HOUR, hourInAm);

          calendar.set(Calendar.HOUR_OF_DAY, 19);
          calendar.set(Calendar.MINUTE, nextAlarmMinutes);
          calendar.set(Calendar.SECOND, 0);
          calendar.set(Calendar.AM_PM, Calendar.PM);


          time = "dailyQuestNotifLog: calendar time set for daily quest is -> " + calendar.getTime();
          log(time);

          alarmManager.cancel(pendingIntent);
          alarmManager.setInexactRepeating(AlarmManager.RTC, calendar.getTimeInMillis(),
              AlarmManager.INTERVAL_DAY, pendingIntent);
        }


			// event
			if (Event.load() && Event.isUserPutInLeaderboard()) {
				// The event timestamps are in seconds, and the 1000L factor turns them into long
				// milliseconds. Type 10 fires one hour from now, if that is still before the event
				// end.
				calendar = Calendar.getInstance();
				calendar.add(Calendar.HOUR, 1);
				long eventEndTimeStamp = Event.getEventEndTimestamp() * 1000L;
				long eventExpiryTimeStamp = Event.getEventExpireTimestamp() * 1000L;

				if (eventEndTimeStamp != 0 && calendar.getTimeInMillis() < eventEndTimeStamp) {
					type = 10;
					try {
						info.put("type", type);
					} catch (Exception e) {
						Analytics.logException(e);
					}
					bundle.putString("info", info.toString());
					myIntent.putExtras(bundle);
					pendingIntent = PendingIntent.getBroadcast(context, type, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					String time1 = "event notif log: calendar time set for event is -> " + calendar.getTime();
					log(time1);

					alarmManager.cancel(pendingIntent);
					alarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntent);
				}

				// Type 11 is skipped only when the event is a treasure hunt with every chest and
				// the reward claimed. Otherwise, while the event has not ended, it fires at the
				// end time plus the random minute.
				if ((!Event.getTreasureHuntEvent() || !Event.isAllChestClaimed() || !Event.isEventRewardClaimed()) &&
						eventEndTimeStamp != 0 && getCurrentTimestampMs() < eventEndTimeStamp) {
					type = 11;
					try {
						info.put("type", type);
					} catch (Exception e) {
						Analytics.logException(e);
					}

					bundle.putString("info", info.toString());
					myIntent.putExtras(bundle);
					pendingIntent = PendingIntent.getBroadcast(context, type, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);

					calendar.setTimeInMillis(eventEndTimeStamp + (nextAlarmMinutes * 60 * 1000));

					String time2 = "event notif log: calendar time set for event end is -> " + calendar.getTime();
					log(time2);

					alarmManager.cancel(pendingIntent);
					alarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntent);
				}

				// Types 12 and 13 fire two days and one day before expiry, each shifted by the
				// random minute. Each is set only if its time is not already past, which is
				// checked separately for each.
				if (eventExpiryTimeStamp != 0 && !Event.isEventRewardClaimed()) {
					type = 12;
					info.put("type", type);
					bundle.putString("info", info.toString());
					myIntent.putExtras(bundle);
					pendingIntent = PendingIntent.getBroadcast(context, type, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);

					calendar.setTimeInMillis(eventExpiryTimeStamp + (nextAlarmMinutes * 60 * 1000));
					calendar.add(Calendar.DATE, - 2);
					if (calendar.compareTo(Calendar.getInstance()) >= 0) {
						String time3 = "event notif log: calendar time set for event expire 1 is -> " + calendar.getTime();
						log(time3);
						alarmManager.cancel(pendingIntent);
						alarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntent);
					}

					type = 13;
					info.put("type", type);
					bundle.putString("info", info.toString());
					myIntent.putExtras(bundle);
					pendingIntent = PendingIntent.getBroadcast(context, type, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);

					calendar.setTimeInMillis(eventExpiryTimeStamp + (nextAlarmMinutes * 60 * 1000));
					calendar.add(Calendar.DATE, - 1);
					if (calendar.compareTo(Calendar.getInstance()) >= 0) {
						String time4 = "event notif log: calendar time set for event expire 2 is -> " + calendar.getTime();
						log(time4);
						alarmManager.cancel(pendingIntent);
						alarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntent);
					}
				}
			}

			// Inter XPromo Notif
			setupXpromoNotifAlarms();

			// Letter hunt types 19 to 23 match positions 0 to 4 of the timing array. A future,
			// nonzero timing is scheduled; anything else cancels that type. For example, timings
			// [future, 0] set 19 and cancel 20 through 23. Cancelling matches by request code, so
			// the stale extras on the shared intent do not matter.
			int[] notifIndices = new int[] {19, 20, 21, 22, 23};

			long[] letterHuntTimings = game.getLetterHuntNotifTimings();
			for (int i = 0; i < notifIndices.length; i++) {
				if (letterHuntTimings.length > i && letterHuntTimings[i] != 0 && letterHuntTimings[i] > getCurrentTimestampMs()) {
					calendar.setTimeInMillis(letterHuntTimings[i]);
					type = notifIndices[i];
					try {
						info.put("type", type);
					} catch (Exception e) {
						Analytics.logException(e);
					}

					bundle.putString("info", info.toString());
					myIntent.putExtras(bundle);

					pendingIntent = PendingIntent.getBroadcast(context, type, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					alarmManager.cancel(pendingIntent);
					alarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntent);

					tempStr = "letter hunt notif log: calendar time set -> " + calendar.getTime();
					log(tempStr);
				} else {
					type = notifIndices[i];
					pendingIntent = PendingIntent.getBroadcast(context, type, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					alarmManager.cancel(pendingIntent);
				}


			}

			int numberOfD0D1Notifs = game.getNumberOfD0D1Notifications();
      int overallCapForNotif = game.getAllNotificationCap();

      // Type 24 is a one-time alarm after a delay of the configured number of minutes from now.
      if (game.getUserEligibilityForD0D1()) {
        int notifDelayInMinutes= game.getD0D1NotifDelayAfterSession();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(getCurrentTimestampMs() + notifDelayInMinutes * 60 * 1000);

        time = "D0D1 notifs: next time set for notif is-> " + c.getTime();
        log(time);

        type = 24;
        try {
          info.put("type", type);
        } catch (Exception e) {
          Analytics.logException(e);
        }
        bundle.putString("info", info.toString());
        myIntent.putExtras(bundle);
        pendingIntent = PendingIntent.getBroadcast(context, type, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingIntent);
        alarmManager.set(AlarmManager.RTC, c.getTimeInMillis(), pendingIntent);
      }




			int isEligibleForFullMachineNotif = game.getUserEligibilityForFullPiggyNotif();
      int isEligibleForPiggyStoreNotif = game.getUserEligibilityForPiggyStoreNotif();
      int isEligibleForPiggyResetNotif = game.getUserEligibilityForPiggyResetNotif();

			// Type 25 takes precedence over 26; only one of the two is scheduled per run. Both
			// repeat daily at 18:mm and move to tomorrow at any time from 18:00 on.
			if (isEligibleForFullMachineNotif == 1) {

				calendar = Calendar.getInstance();

				if (hour >= 18) {
					calendar.add(Calendar.DATE, 1);
				}

				hourInAm = 18 - 12;
				calendar.set(Calendar.HOUR, hourInAm);

				calendar.set(Calendar.HOUR_OF_DAY, 18);
				calendar.set(Calendar.MINUTE, nextAlarmMinutes);
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.AM_PM, Calendar.PM);

				time = "piggy notif log: full show calendar time set for piggy at -> " + calendar.getTime();
				log(time);


				type = 25;
				try {
					info.put("type", type);
				} catch (Exception e) {
					Analytics.logException(e);
				}

				bundle.putString("info", info.toString());
				myIntent.putExtras(bundle);
				pendingIntent = PendingIntent.getBroadcast(context, type, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);

				alarmManager.cancel(pendingIntent);
				alarmManager.setInexactRepeating(AlarmManager.RTC, calendar.getTimeInMillis(),
						AlarmManager.INTERVAL_DAY, pendingIntent);

			} else if (isEligibleForPiggyStoreNotif == 1) {
        calendar = Calendar.getInstance();


        if (hour >= 18) {
          calendar.add(Calendar.DATE, 1);
        }

        hourInAm = 18 - 12;
        calendar.set(Calendar.HOUR, hourInAm);

        calendar.set(Calendar.HOUR_OF_DAY, 18);
        calendar.set(Calendar.MINUTE, nextAlarmMinutes);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.AM_PM, Calendar.PM);

        time = "piggy notif log: store show calendar time set for piggy at -> " + calendar.getTime();
        log(time);


        type = 26;
        try {
          info.put("type", type);
        } catch (Exception e) {
          Analytics.logException(e);
        }

        bundle.putString("info", info.toString());
        myIntent.putExtras(bundle);
        pendingIntent = PendingIntent.getBroadcast(context, type, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        alarmManager.cancel(pendingIntent);
        alarmManager.setInexactRepeating(AlarmManager.RTC, calendar.getTimeInMillis(),
            AlarmManager.INTERVAL_DAY, pendingIntent);
      }

			if (isEligibleForPiggyResetNotif == 1) {
				// The reset timestamp is in seconds. Type 27 fires one day before the reset and
				// type 28 thirty minutes before it. Each is set only if its time is still after
				// currentTime, which was read at the start of this method.
				long piggyExpireTimeStamp = game.getPiggyResetTimestamp() * 1000L;

				Calendar c = Calendar.getInstance();
        c.setTimeInMillis(piggyExpireTimeStamp);
        c.add(Calendar.DATE, -1);
        time = "piggy notif log: reset 1 show calendar time set for piggy at -> " + c.getTime();
        if (currentTime < c.getTimeInMillis()) {



          type = 27;
          try {
            info.put("type", type);
          } catch (Exception e) {
            Analytics.logException(e);
          }

          bundle.putString("info", info.toString());
          myIntent.putExtras(bundle);

          pendingIntent = PendingIntent.getBroadcast(context, type, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
          alarmManager.cancel(pendingIntent);
          alarmManager.set(AlarmManager.RTC, c.getTimeInMillis(), pendingIntent);
        }



        c = Calendar.getInstance();
        c.setTimeInMillis(piggyExpireTimeStamp);
        c.add(Calendar.MINUTE, -30);
        time = "piggy notif log: reset 2 show calendar time set for piggy at -> " + c.getTime();

        if (currentTime < c.getTimeInMillis()) {

          type = 28;
          try {
            info.put("type", type);
          } catch (Exception e) {
            Analytics.logException(e);
          }

          bundle.putString("info", info.toString());
          myIntent.putExtras(bundle);

          pendingIntent = PendingIntent.getBroadcast(context, type, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
          alarmManager.cancel(pendingIntent);
          alarmManager.set(AlarmManager.RTC, c.getTimeInMillis(), pendingIntent);
        }
			}

			// Type 29 fires at the end time minus (hours offset minus random minutes), which is
			// the offset earlier with the random minute added back. For example, 6 hours with
			// minute 20 fires 5 h 40 min before the end. When no notification is required, any
			// type 29 alarm is cancelled.
			boolean isJigsawEvent = SingleEvent.load();
			boolean isJigsawEventNotifReq = false;
			long jigsawEventEndTime = 0;
			if (isJigsawEvent) {
				isJigsawEventNotifReq = SingleEvent.shouldSetJigsawNotification();
			}
			if (isJigsawEventNotifReq) {
				jigsawEventEndTime = SingleEvent.getJigsawEventEndTime() * 1000L;
				type = 29;
				try {
					info.put("type", type);
				} catch (Exception e) {
					Analytics.logException(e);
				}
				bundle.putString("info", info.toString());
				myIntent.putExtras(bundle);
				pendingIntent = PendingIntent.getBroadcast(context, type, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				Calendar eventCal = Calendar.getInstance();
				eventCal.setTimeInMillis(jigsawEventEndTime - ((SingleEvent.getJigsawNotifEndDiffHoursVal() * 3600 * 1000) - (nextAlarmMinutes * 60 * 1000)));
				if (eventCal.compareTo(Calendar.getInstance()) >= 0) {
					alarmManager.cancel(pendingIntent);
					alarmManager.set(AlarmManager.RTC, eventCal.getTimeInMillis(), pendingIntent);

					String setNotif = "Calendar time set for Jigsaw Notification: setting " + SingleEvent.getJigsawNotifEndDiffHoursVal() + " hours before event ends " + eventCal.getTime();
					log(setNotif);
				}
			} else {
				type = 29;
				pendingIntent = PendingIntent.getBroadcast(context, type, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				alarmManager.cancel(pendingIntent);
			}
		} catch (Exception e) {
			// Logs whatever stopped the sequence. Alarms set before that point are kept.
			Analytics.logException(e);

		}
	}

	/**
	 * Slot-based schedule. It clears codes 1 to 35 and reschedules the xpromo alarms. It then sets
	 * types 31 to 34 as daily slots and adds one-time alarms for the jigsaw event, piggy reset,
	 * rewarded video and cooldown. Any exception logs and stops the remaining steps.
	 */
	public static void setupDailyAlarmNotifOpts() {
		if (context == null) {
			return;
		}

		try {
			if (!Game.isContextSet()) {
				Game.setContext(context);
			}

			Game game = Game.get();

			cancelOlderPendingIntents(1, 36);
			setupXpromoNotifAlarms();

			int notifOptsVariant = game.getNotifOptsVariant();
			int isEligibleForPiggyResetNotif = game.getUserEligibilityForPiggyResetNotif();
			boolean isJigsawEvent = SingleEvent.load();
			boolean isJigsawEventNotifReq = false;
			long jigsawEventEndTime = 0;
			long piggyExpireTimeTemp = 0;
			if (isJigsawEvent) {
				isJigsawEventNotifReq = SingleEvent.shouldSetJigsawNotification();
			}
			if (isJigsawEventNotifReq) {
				jigsawEventEndTime = SingleEvent.getJigsawEventEndTime() * 1000L;
			}
			if (isEligibleForPiggyResetNotif == 1) {
				piggyExpireTimeTemp = game.getPiggyResetTimestamp()*1000L;
			}

			int nextAlarmMinutes = Util.getRandomIntInRange(0, 60);
			Calendar calendar = Calendar.getInstance();

			int gameOfWeekHour = 17;
			int gameOfMonthHour = 19;
			int oceanTreasureHour = 20;
			// Variant 1 places slots 32 to 34 at 17, 19 and 20; every other variant places them an
			// hour earlier, at 16, 18 and 19. Slot 31 is always at 14.
			if (notifOptsVariant != 1) {
				gameOfWeekHour = 16;
				gameOfMonthHour = 18;
				oceanTreasureHour = 19;
			}

			setSlotNotifAlarm(31, 14, nextAlarmMinutes);
			setSlotNotifAlarm(32, gameOfWeekHour, nextAlarmMinutes);
			setSlotNotifAlarm(33, gameOfMonthHour, nextAlarmMinutes);
			setSlotNotifAlarm(34, oceanTreasureHour, nextAlarmMinutes);
			if (isJigsawEventNotifReq) {
				// Here the random minute is passed as minutesBefore, so it moves the jigsaw alarm
				// earlier. The control schedule adds it instead.
				setTimestampNotifAlarm(29, jigsawEventEndTime - (SingleEvent.getJigsawNotifEndDiffHoursVal() * 3600 * 1000), nextAlarmMinutes);
			}
			if (isEligibleForPiggyResetNotif == 1) {
				setTimestampNotifAlarm(27, piggyExpireTimeTemp - 24 * 3600 * 1000, 0);
				setTimestampNotifAlarm(28, piggyExpireTimeTemp - 30 * 60 * 1000, 0);
			}

			// Type 35 is scheduled only when the game allows it and a rewarded video ad is running
			// at the moment of this call.
			if (game.getShouldSendRVNotif() && AdsGameSpecific.getIsRewardedVideoAdRunning()) {
				setTimestampNotifAlarm(35,
						getCurrentTimestampMs() + game.getRewardedVideosNotifTimeOffsetInMillis(), 0);
			}

			int totdLevel = game.getTotdProgressLevel() + 1;
			// Cooldown timestamps are in seconds. -1 means there is no cooldown. Type 37 is used
			// when the next level is 2 and type 38 otherwise, and only when the cooldown ends
			// before the event does.
			if (game.getTotdCooldownEndTimestamp() != -1 && game.getTotdCooldownEndTimestamp() < game.getTotdEventEndTimeStamp()) {
				if (totdLevel == 2) {
					setTimestampNotifAlarm(37, game.getTotdCooldownEndTimestamp() * 1000L, 0);
				} else {
					setTimestampNotifAlarm(38, game.getTotdCooldownEndTimestamp() * 1000L, 0);
				}
			}
		} catch (Exception e) {
			Analytics.logException(e);
		}
	}

	/**
	 * Test alarm that fires exactly, about 2 seconds from now. The type string picks the alarm
	 * type: "DC" gives 7, "DCE" 8, "DQ" 9, "BW" 3, and anything else 1. An empty string throws on
	 * charAt(0).
	 */
	public static void setupManualAlarm(int num, boolean curPlayer, String type) {
		String logMsg = "Setting up manual alarm: Days = " + num + " CurPlayer = " + curPlayer;
		log(logMsg);
		Intent myIntent = new Intent(context, AlarmReceiver.class);
		myIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		int alarmIntentType = (type.charAt(0) != 'L' || type.charAt(0) != 'C') ? 1 : 1;
		if (type.equals("DC")) {
			alarmIntentType = 7;
		} else if (type.equals("DCE")) {
			alarmIntentType = 8;
		} else if (type.equals("DQ")) {
			alarmIntentType = 9;
		} else if (type.equals("BW")) {
			alarmIntentType = 3;
		}

		JSONObject info = new JSONObject();

		try {
			info.put("type", alarmIntentType);
		} catch (Exception e) {
			Analytics.logException(e);
		}

		Bundle bundle = new Bundle();
		bundle.putString("info", info.toString());
		myIntent.putExtras(bundle);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarmIntentType, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		Calendar calendar = Calendar.getInstance();

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);

		int apiVersion = Build.VERSION.SDK_INT;


		// Below API 19 the existing alarm was still cancelled above, but nothing new is scheduled.
		if (apiVersion >= 19) {
			alarmManager.setExact(AlarmManager.RTC, calendar.getTimeInMillis() + 2000, pendingIntent);
		} else {
			String logStr = "Error in Trigger notifs - API version too low for alarm:" + apiVersion;
			log(logStr);
		}

		// The test values are written after the alarm is set. The alarm is set about 2 seconds
		// ahead.
		AlarmReceiver.testCurPlayer = curPlayer;
		AlarmReceiver.testDays = num;

	}


	/**
	 * Cancels codes 50 to 69 first, even when xpromo alarms are turned off, so alarms from an
	 * earlier schedule are cleared. Any parse error ends the loop, and the outer catch swallows
	 * it.
	 */
	public static void setupXpromoNotifAlarms() {
		try {
			if(!Quests.isContextSet()) {
				Quests.setContext(context);
			}

			Quests quests = Quests.get();
			cancelExistingXpromoNotifs();
			if (!quests.isShouldSetXpromoAlarm()) {
				return;
			}

			JSONArray xpromoNotifInfo = quests.getXpromoNotifAlarmsInformation();
			// Entry i uses request code 50 + i, so at most 20 entries are scheduled. A skipped
			// entry still takes up its code.
			for (int i = 0; i < xpromoNotifInfo.length(); i++) {
				int requestCode = 50 + i;
				if (requestCode >= 70) {
					break;

				}

				JSONObject xpromoNotif = xpromoNotifInfo.getJSONObject(i);

				if (xpromoNotif.isNull("daysFromXpromoClick") || xpromoNotif.isNull("timeSlots") || xpromoNotif.isNull("notifType")) {
					continue;
				}

				// Both values are read as strings and parsed. A non-numeric value throws and ends
				// the whole loop.
				Integer daysFromXpromoClick = Integer.parseInt(xpromoNotif.getString("daysFromXpromoClick"));
				Integer timeSlots = Integer.parseInt(xpromoNotif.getString("timeSlots"));
				String notifType =  xpromoNotif.getString("notifType");
				String gameToBeInstalled = xpromoNotif.getString("gameToBeInstalled");
				Calendar calendar = Calendar.getInstance();
				calendar.add(Calendar.DATE, daysFromXpromoClick);
				// timeSlots is read as HHMM: 930 gives 9:30 and 1815 gives 18:15. The time is not
				// checked against now, so day 0 with an earlier time sets a past time, which
				// AlarmManager fires right away.
				calendar.set(Calendar.HOUR_OF_DAY, timeSlots / 100);
				calendar.set(Calendar.MINUTE, timeSlots % 100);
				calendar.set(Calendar.SECOND, 0);

				Intent myIntent = new Intent(context, AlarmReceiver.class);
				myIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);


				JSONObject info = new JSONObject();

				try {
					info.put("type", 17);
					info.put("xpromoNotifType", notifType);
					info.put("gameToBeInstalled", gameToBeInstalled);
					info.put("day", daysFromXpromoClick.toString());
					info.put("timeSlot", timeSlots.toString());
				}
				catch (Exception e) {
					Analytics.logException(e);
				}

				Bundle bundle = new Bundle();
				bundle.putString("info", info.toString());
				myIntent.putExtras(bundle);
				PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				alarmManager.cancel(pendingIntent);
				alarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntent);

			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns quietly when User.get fails. Otherwise it tracks the invite and opens the system
	 * chooser. Any failure to start shows the generic error toast.
	 */
	public static void shareAnywhere(String content) {
		if (activity == null) {
			return;
		}

		Track.setContext(activity);
		User.setContext(activity);
		try {
			User user = User.get();
		} catch (Exception ex) {
			ex.printStackTrace();
			return;
		}

		try {
			Track.trackCounter("free_cash", "invite", "others", "", "", "", "", "1", "");
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_TEXT, content);
			safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, Intent.createChooser(sendIntent, "Share with"));
		} catch (Exception e) {
			showMessage(activity.getResources().getString(R.string.error_generic));
		}
	}

	/**
	 * Targets one fixed package. If no activity resolves the intent, it shows a not-installed
	 * toast and returns false.
	 */
	public static boolean shareOnGooglePlus(String content) {
		if (activity == null) {
			return false;
		}

		Track.setContext(activity);
		User.setContext(activity);
		try {
			User user = User.get();

		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}

		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, content);
		sendIntent.setPackage("com.google.android.apps.plus");
		if (isCallable(sendIntent, activity)) {
			safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, sendIntent);
			return true;
		} else {
			showMessage(activity.getResources().getString(R.string.not_installed_googleplus));
			return false;
		}
	}

	/**
	 * Needs only an activity, with no user check and no tracking. It returns true as soon as the
	 * chooser is started.
	 */
	public static boolean shareOnMail(String content) {
		if (activity == null) {
			return false;
		}

		Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
		String mailBody = content + "";

		emailIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.lets_play_word_jam));
		emailIntent.putExtra(Intent.EXTRA_TEXT, mailBody);
		emailIntent.setData(Uri.parse("mailto:")); // only email apps should handle this
		Intent chooser = Intent.createChooser(emailIntent, null);
		safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, chooser);

		return true;
	}

	/**
	 * No user check and no tracking. It returns false with a toast when the target package cannot
	 * handle the intent.
	 */
	public static boolean shareOnMessenger(String content) {
		if (activity == null) {
			return false;
		}

		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, content);
		sendIntent.setPackage("com.facebook.orca");
		if (isCallable(sendIntent, activity)) {
			safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, sendIntent);
			return true;
		} else {
			showMessage(activity.getResources().getString(R.string.not_installed_messenger));
			return false;
		}
	}

	/**
	 * Puts the text in both EXTRA_TEXT and "sms_body" on an "sms:" view intent. The invite is
	 * tracked before the app is opened.
	 */
	public static boolean shareOnSms(String content) {
		if (activity == null) {
			return false;
		}

		Track.setContext(activity);
		Track.trackCounter("free_cash", "invite", "sms", "", "", "", "", "1", "");

		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("sms:"));
			intent.putExtra(Intent.EXTRA_TEXT, content);
			intent.putExtra("sms_body", content);
			safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, intent);
			return true;
		} catch (Exception e) {
			showMessage(activity.getResources().getString(R.string.error_generic));
			return false;
		}
	}

	/**
	 * Requires User.get to succeed. An uninstalled target shows a toast and sends an extra counter
	 * with value "0".
	 */
	public static boolean shareOnWhatsapp(String content) {
		if (activity == null) {
			return false;
		}
		Track.setContext(activity);
		User.setContext(activity);
		try {
			User user = User.get();
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
		Track.trackCounter("free_cash", "invite", "whatsapp", "", "", "", "", "1", "");
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.setPackage("com.whatsapp");
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, content);
		if (isCallable(sendIntent, activity)) {
			safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, sendIntent);
			return true;
		} else {
			showMessage(activity.getResources().getString(R.string.not_installed_whatsapp));
			Track.trackCounter("free_cash", "invite", "whatsapp", "not_installed", "", "", "", "0", "");
			return false;
		}
	}

	/**
	 * Same flow as shareAnywhere, without the tracking counter.
	 */
	public static void shareTextAnywhere(String content) {
		if (activity == null) {
			return;
		}
		Track.setContext(activity);
		User.setContext(activity);
		try {
			User user = User.get();
		} catch (Exception ex) {
			ex.printStackTrace();
			return;
		}

		try {
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_TEXT, content);
			safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, Intent.createChooser(sendIntent, "Share with"));
		} catch (Exception e) {
			showMessage(activity.getResources().getString(R.string.error_generic));
		}
	}

	/**
	 * location is used as the tracking category only when the target app is missing.
	 */
	public static boolean shareTweet(String location, String content) {
		if (activity == null) {
			return false;
		}
		Track.setContext(activity);
		User.setContext(activity);
		try {
			User user = User.get();

		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}

		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.setPackage("com.twitter.android");
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, content);
		if (isCallable(sendIntent, activity)) {
			safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, sendIntent);
			return true;
		} else {
			showMessage(activity.getResources().getString(R.string.not_installed_twtr));
			Track.trackCounter(location, "invite", "twtr", "not_installed", "", "", "", "0", "");
			return false;
		}
	}

	/**
	 * Tracks under a fixed category before checking whether the app can handle the intent, with no
	 * user check.
	 */
	public static boolean shareTwtr(String content) {
		if (activity == null) {
			return false;
		}
		Track.setContext(activity);

		Track.trackCounter("free_cash", "invite", "twitter", "", "", "", "", "1", "");

		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.setPackage("com.twitter.android");
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, content);
		if (isCallable(sendIntent, activity)) {
			safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, sendIntent);
			return true;
		} else {
			showMessage(activity.getResources().getString(R.string.not_installed_twtr));
			Track.trackCounter("free_cash", "invite", "twitter", "not_installed", "", "", "", "0", "");
			return false;
		}
	}

	public static void showAlert(final String title,final  String msg) {
		// Skipped while the activity is finishing, because a dialog needs a live window.
		if (activity == null || activity.isFinishing()) {
			return;
		}
		String logStr = "Showing Alert " + title + msg;
		log(logStr);
		activity.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);

				builder.setMessage(msg)
						.setTitle(title)
						.setCancelable(true)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});

				AlertDialog alert = builder.create();
				// Back can dismiss it, but a touch outside does not.
				alert.setCanceledOnTouchOutside(false);
				alert.show();
			}
		});
	}

	public static void showMessage(final String msg) {
		// Short toast centred on screen, posted to the UI thread. Nothing is shown without a live
		// activity.
		if (activity == null || activity.isFinishing()) {
			return;
		}

		activity.runOnUiThread(new Runnable() {
			public void run() {
				Toast toast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		});
	}

	/**
	 * Builds on Cocos2dxHelper's activity but posts through the static activity. The three buttons
	 * request a force sync from the script, open the AppLovin mediation debugger, or close the
	 * dialog.
	 */
	public static void showNativeMagicPopup(final String msg) {

		activity.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(Cocos2dxHelper.getActivity());
				builder.setMessage(msg)
						.setTitle(R.string.magic_popup);
				builder.setPositiveButton(R.string.force_sync, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						sendJSCallBack("magicObj.forceSync", "Force sync button clicked");
					}

				});

				builder.setNeutralButton(R.string.mediation, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						AppLovinSdk.getInstance(activity).showMediationDebugger();
					}

				});
				builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}

				});

				AlertDialog alert = builder.create();
				alert.show();
			}
		});
	}

	public static void showVideoWithPlacementId(final String placementType, final String background) {
		// Posts a runnable with an empty body; neither parameter is read.
		activity.runOnUiThread(new Runnable() {
			public void run() {
			}
		});
	}

	public static void trackMemoryUsed() {
		// Uses decimal megabytes, unlike the MiB elsewhere in this class: 268,435,456 bytes is
		// sent as 268.
		long maxHeap = Runtime.getRuntime().maxMemory() / 1000000;
		long totalMemory = Runtime.getRuntime().totalMemory() / 1000000;
		Track.trackCounter("memory", "" + maxHeap, "" + totalMemory, "", "", "", "", "", "");
	}

	public static void updateFileListFile() {
		// Saves at most once per 5 seconds. For example, a save at 0 s lets a call at 3 s pass
		// without saving and saves at 6 s. Entries added inside the window reach storage only with
		// a later call. The registry must be non-null.
		if (getCurrentTimestampMs() - fileListUpdateTime > 1000 * 5) {
			GameSpecific.saveToLocalStorage("trcr_file_list.json", filesStored.toString());
			fileListUpdateTime = getCurrentTimestampMs();
		}
	}

	/**
	 * Copies until end of stream in 30000-byte chunks. Both streams are closed in every case, so
	 * callers must not reuse them. Copy errors are logged, not thrown.
	 */
	public static void writeToStream(InputStream instream, OutputStream outstream) {
		try {
			final int BUFFER_SIZE = 30000;
			byte[] buf = new byte[BUFFER_SIZE];
			int len = 0;
			while ((len = instream.read(buf)) != -1) {
				outstream.write(buf, 0, len);
			}
		} catch (Exception e) {
			Analytics.logException(e);
		} finally {
			if (instream != null) {
				try {
					instream.close();
				} catch (IOException e) {
					Analytics.logException(e);
				}
			}
			if (outstream != null) {
				try {
					outstream.close();
				} catch (IOException e) {
					Analytics.logException(e);
				}
			}
		}
	}

	/**
	 * Set only by setActivity. Dialogs, sharing, screen metrics and Volley setup read it.
	 */
	private static Activity activity;

	/**
	 * Set by setActivity or setContext. Most system-service and alarm calls read it.
	 */
	private static Context context;

	/**
	 * Trace started by screenTraceStart. It is null when no screen trace is running.
	 */
	private static Trace myTrace = null;

	/**
	 * Milliseconds since the epoch, recorded by setAppStartTime.
	 */
	public static long app_start_time;
	/**
	 * Filled by GetGoogleAdvertiserId. It is "" until the lookup finishes or after it fails.
	 */
	public static String advertiserId = "";
	public static boolean islimitAdtrackingEnabled;
	/**
	 * Set only by the Firebase token success listener, and only with a non-empty token.
	 */
	public static String parseIDforFirebase = "";
	public static boolean didCrashOnLastLoad() {
		return false;
	}
	/**
	 * Maps -2, -3 and -4 to names. Every other code, including -1, gives "not_defined".
	 */
	public static String getFailReason(int code) {
		String reason = "not_defined";
		switch (code) {
			case -2:
				reason = "no_fbconnect";
				break;
			case -3:
				reason = "no_invitable";
				break;
			case -4:
				reason = "no_image";
				break;
			default:
				break;

		}
		return reason;
	}

	public static boolean isErrorCode(int code) {
		// Exactly the four codes -1 to -4 count as errors; zero and positive codes do not.
		return (code == -1 || code == -2 || code == -3 || code == -4);
	}

	public static void log(String str) {
		// Returns at once, so every log call in this class produces no output. Use print or logD
		// to write to logcat.
		return;
	}

	public static void print(String str) {
		Log.d("TripCross", str);
	}

	public static void logD(String tag, String str) {
		Log.d(tag, str);
	}

	/**
	 * Logs through Logger.d, silently ignores a null intent, and otherwise starts the activity.
	 * Start failures, such as no handler, are thrown to the caller.
	 */
	public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity caller, Intent intent) {
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
		if (intent == null) {
			return;
		}
		caller.startActivity(intent);
	}

	/**
	 * Same as the Activity version, but starts from a Context.
	 */
	public static void safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(Context caller, Intent intent) {
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
		if (intent == null) {
			return;
		}
		caller.startActivity(intent);
	}

	/**
	 * Drops the script until initJSComplete is set. Afterwards it queues evaluation on the GL
	 * thread, so true means queued, not executed.
	 */
	private static boolean sendJSCallBack(final String msg) {
		if (!initJSComplete) {
			final String cbFailedMsg = "callback failed:" + msg;
			log(cbFailedMsg);
			return false;
		} else {
			Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
				@Override
				public void run() {
					final String cbMsg = "JS callback:" + msg;
					log(cbMsg);
					Cocos2dxJavascriptJavaBridge.evalString(msg);
				}
			});
			return true;
		}
	}

	/**
	 * Queues on the GL thread with no init check and always reports true.
	 */
	public static boolean sendJSCallbackBeforeJSInit(final String msg) {
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
			@Override
			public void run() {
				final String cbMsg = "JS callback:" + msg;
				log(cbMsg);
				Cocos2dxJavascriptJavaBridge.evalString(msg);
			}
		});
		return true;
	}

	/**
	 * Runs the advertising-id lookup off the main thread. The result is a two-element list of the
	 * id and "true" or "false".
	 */
	static class GetGoogleAdvertiserId extends AsyncTask<String, Void, List<String>> {

		@Override
		protected List<String> doInBackground(String... params) {
			try {
				// A failed lookup returns two empty strings, so onPostExecute stores "" as the id
				// and false as the tracking limit.
				AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
				String adIdStr = "AdvertiserId got it " + adInfo.getId();
				log(adIdStr);
				return Arrays.asList(adInfo.getId(), adInfo.isLimitAdTrackingEnabled() + "");
			} catch (Exception e) {
				return Arrays.asList("", "");
			}
		}

		/**
		 * Runs on the main thread and overwrites both static fields. Only the exact string "true"
		 * enables the tracking limit.
		 */
		@Override
		protected void onPostExecute(List<String> adId) {
			advertiserId = adId.get(0);
			if ("true".equals(adId.get(1))) {
				islimitAdtrackingEnabled = true;
			} else {
				islimitAdtrackingEnabled = false;
			}
			String str = "AdvertiserId populating " + adId.toString() + advertiserId + islimitAdtrackingEnabled;
			log(str);
		}
	}

}
