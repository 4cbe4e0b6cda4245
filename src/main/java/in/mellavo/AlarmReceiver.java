/*
 * Turns a scheduled alarm broadcast into a local notification chosen from the player's saved game
 * state. onReceive gives the context to the shared singletons, reads the integer "type" from the
 * JSON in the "info" extra and, between 07:00 and 22:59 or in test mode, routes the alarm to a
 * handler. Each handler picks a notif kind, fills a NotificationParams and a
 * GenericImageNotificationParams, and passes both to sendNotif. sendNotif applies the foreground,
 * daily-cap, running-event and on-screen-priority gates, posts the notification, and records
 * counts in SharedPreferences, flags and tracking. Handlers must set the static notifType before
 * calling sendNotif, because the caps, the event gate, the image style and setNotifTriggered all
 * read it from there.
 */
package in.mellavo;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import in.mellavo.common.Analytics;
import in.mellavo.common.Controller;
import in.mellavo.common.Friends;
import in.mellavo.common.PSUtil;
import in.mellavo.common.Track;
import in.mellavo.common.User;
import in.mellavo.pspn.Quests;
import in.mellavo.pspn.XPromoConstants;
import in.mellavo.tripcross.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmReceiver extends BroadcastReceiver {
	/**
	 * Delay in milliseconds before exitApp ends the process: 2 * 60 * 1000 = 120000, two minutes.
	 * APP_STOP_INTERVAL_EVENT holds the same value, so the choice made in exitApp does not change
	 * the delay.
	 */
	private static final int APP_STOP_INTERVAL = 2 * 60 * 1000;
	private static final int APP_STOP_INTERVAL_EVENT = 2 * 60 * 1000;
	/**
	 * Notification kinds kept in notifType. They are numbered apart from the alarm types read from
	 * the intent: alarm type 25 makes handlePiggyNotifs choose NOTIF_PIGGY_FULL (35), and alarm 37
	 * makes handleTOTDNotif choose NOTIF_TOTD_STAGE_2 (43). The caps, the event gate,
	 * setImageNotif and setNotifTriggered all compare against these values.
	 */
	private static final int NOTIF_ORDINARY = 0;
	private static final int NOTIF_PUZZLE_PREVIEW = 1;
	private static final int NOTIF_DAILY_BONUS = 2;
	private static final int NOTIF_INVITE_FRIENDS = 3;
	private static final int NOTIF_SPINNER = 4;
	private static final int NOTIF_HINT = 5;
	private static final int NOTIF_COMPASS_HINT = 6;
	private static final int NOTIF_BONUS_WORDS = 7;
	private static final int NOTIF_BONUS_WORDS_FULL = 8;
	private static final int NOTIF_DAILY_QUEST = 9;
	private static final int NOTIF_DAILY_CHALLENGE = 10;
	private static final int NOTIF_DAILY_CHALLENGE_EXPIRY = 11;
	private static final int NOTIF_EVENT_PODIUM = 12;
	private static final int NOTIF_EVENT_CLOSE_PODIUM = 13;
	private static final int NOTIF_EVENT_OVERTAKE = 14;
	private static final int NOTIF_EVENT_CAN_OVERTAKE = 15;
	private static final int NOTIF_EVENT_OVER = 16;
	private static final int NOTIF_EVENT_EXPIRE = 17;
	private final static int NOTIF_DAILY_BONUS_CALENDAR = 18;
	private static final int NOTIF_SCRATCH_CARD = 19;
	private static final int NOTIF_EVENT_NOT_INTERACTED = 20;
	private static final int NOTIF_EVENT_CONTINUE = 21;
	private static final int NOTIF_EVENT_ENDING_SOON = 22;
	private static final int NOTIF_XPROMO_NOTIF = 23;
	private static final int NOTIF_LETTER_HUNT_EVENT_START = 24;
	private static final int NOTIF_LETTER_HUNT_EVENT_CONTINUATION = 25;
	private static final int NOTIF_LETTER_HUNT_EVENT_COMPLETION = 26;
	private static final int NOTIF_LETTER_HUNT_EVENT_LOSS_AVERSION = 27;
	private static final int NOTIF_EVENT_CHEST_UNLOCKED = 28;
	private static final int NOTIF_EVENT_CHEST_CLOSE = 29;
	private static final int NOTIF_EVENT_CHEST_HUNT = 30;
	private static final int NOTIF_D0_HELP = 31;
	private static final int NOTIF_D1_HELP = 32;
	private static final int NOTIF_D0_STUCK = 33;
	private static final int NOTIF_D0_CHALLENGE = 34;
	private static final int NOTIF_PIGGY_FULL = 35;
	private static final int NOTIF_PIGGY_ON_STORE = 36;
	private static final int NOTIF_PIGGY_RESET = 37;
	private static final int NOTIF_PIGGY_RESET_2 = 38;
	private static final int NOTIF_JIGSAW_PROGRESS1 = 39;
	private static final int NOTIF_JIGSAW_PROGRESS2 = 40;
	private static final int NOTIF_DAILY_BONUS_REVAMP = 41;
	private static final int NOTIF_REWARDED_VIDEOS = 42;
	private static final int NOTIF_TOTD_STAGE_2 = 43;
	private static final int NOTIF_TOTD_STAGE_3 = 44;
	private static final int NOTIF_AD_CLICK_COMEBACK_NOTIF = 45;

	/**
	 * Singletons fetched in onReceive after their setContext calls; each stays null if that setup
	 * throws before reaching it.
	 */
	private Quests quests = null;
	/**
	 * Static because the static getTrackDay reads it. Each onReceive replaces it with Game.get(),
	 * so getTrackDay needs at least one onReceive to have run first.
	 */
	private static Game game = null;
	private Flags flags = null;
	private Track track = null;
	/**
	 * Alarm type parsed from the intent in onReceive; exitApp also reads it to pick its delay. It
	 * stays NOTIF_ORDINARY (0) until parsing succeeds.
	 */
	private int type = NOTIF_ORDINARY;
	/**
	 * Kind of the notif being built, set by each handler before it calls sendNotif. Being static,
	 * it keeps the last value across receivers. handleEventNotif sets it from its timer thread
	 * about 50 seconds after onReceive has returned.
	 */
	public static int notifType = 0;
	public static boolean isLapserNotif = false;
	private Context context = null;
	/**
	 * Test hooks. Any testDays other than -1 turns on inTestMode in onReceive and replaces both
	 * the consecutive-login count and the lapsed day count with testDays. testCurPlayer then
	 * chooses the C or L track day. testNotifType is rewritten by sendNotif and by the builders.
	 */
	public static int testDays = -1, testNotifType = 1;
	public static boolean testCurPlayer;
	/**
	 * Style label: 'text', 'image' or 'expandable'. sendNotif sets it from the style before the
	 * click bundle is filled, so the bundle gets that value. The 'sent' tracking line reads it
	 * after the builder has run, and the builders may set it again.
	 */
	public static String textOrImage = "image";
	public static NotificationManager notificationManager;
	/**
	 * True only while testDays is not -1; recomputed at the start of every onReceive. It lifts the
	 * hour window, the puzzles-complete stop, the foreground gate, the 12-hour gate, the daily
	 * caps, and the feature switches checked by several handlers.
	 */
	public static boolean inTestMode = false;
	/**
	 * Loaded from game on every onReceive. When non-zero, it lets handleDailyNotif choose the
	 * daily challenge copy and lets isDailyNotifLimitReached add the unslotted count to the cap.
	 * It also switches off the running-event gate in sendNotif.
	 */
	public static int notifOptsVariant;
	public static int notifOptsV2Variant = 0;
	public String trackday = "";
	/**
	 * Set to the click intent's extras just before the notification is built.
	 */
	public static Bundle lastNotifBundle = null;
	/**
	 * Written from outside through setAppLive and setAppPaused. sendNotif drops notifs while the
	 * app is live and not paused. exitApp schedules and performs its exit only while appLive is
	 * false.
	 */
	private static boolean appLive = false, appPaused = false;
	/**
	 * Gate for logCrashlyticsException; onReceive sets it to true first thing.
	 */
	private boolean isCrashlyticsInitSuccessful = false;
	/**
	 * Code picked by setUpXpromoNotifType; 0 means no xpromo notif is sent.
	 */
	private Integer xpromoNotifTypeAndReward = 0;
	/**
	 * Tracking strings built by setUpXpromoNotifType, as type_day_timeSlot and installed_gameId.
	 * Both go into the click bundle joined by '$' and are cleared after a post.
	 */
	private String xpromoNotifInfo = "";
	private String xpromoGameInstalledInfo = "";
	public static int ALARM_D0_D1_NOTIF_COUNTER;

	/**
	 * Reason labels printed in the NO-NOTIF log lines when a notif is skipped.
	 */
	public enum ERRORS {
		SENT_RECENTLY, C_0, C_NO_MATCH, C_SENT_RECENTLY, L_0, L_NO_MATCH, L_SENT_RECENTLY, NO_LIVES, DB_GRANTED, PU_DIFFERENT, EARLY_OR_LATE
	}

	/**
	 * Entry point for every alarm. It opens local storage and the singletons, then rejects a
	 * missing bundle or an unparsable type, tracking the reason and scheduling the exit. In-window
	 * alarms are routed to one handler and tracking is saved. Everything runs on the broadcast
	 * thread except the timers started by handleEventNotif and exitApp.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// Enables exception forwarding in logCrashlyticsException for the rest of this
			// broadcast.
			isCrashlyticsInitSuccessful = true;
		} catch (Exception e) {
			Util.print("Alarm log: Exception while trying to init Crashlytics Fabric: " + e.getMessage());
		}

		boolean init;
		// Local storage is opened before any singleton is fetched. If opening throws, the
		// broadcast ends here with no tracking, no notif and no exit timer. A false return is only
		// logged, and processing continues.
		try {
			Cocos2dxLocalStorage.setContext(context);
			init = Cocos2dxLocalStorage.init("jsb.sqlite", "data");
		} catch (Exception e) {
			logCrashlyticsException(e);
			Util.print("Alarm log: Cocos local storage init failed due to exception: " + e.getMessage());
			return;
		}
		Util.print("Cocos local storage init:" + init);

		this.context = context;
		// Every singleton gets the context before its get() is called. A throw here is tracked as
		// an alarm_init error but does not stop the broadcast. The fields fetched after the
		// failing call keep their earlier values.
		try {
			User.setContext(context);
			Game.setContext(context);
			Controller.setContext(context);
			Quests.setContext(context);
			Flags.setContext(context);
			Track.setContext(context);
			Util.setContext(context);
			PSUtil.setContext(context);
			Friends.setContext(context);
			game = Game.get();
			quests = Quests.get();
			flags = Flags.get();
			this.track = Track.get();
			Friends.get();
			Analytics.init(context);
		} catch (Exception e) {
			logCrashlyticsException(e);
			Track.trackCounterNative("local", "error", "", "alarm_init", "", "", "", "1", "");
		}

		// Counted for every alarm that gets this far, before the bundle or the type is checked.
		Track.trackCounterNative("local", "alarm_recieved", "", "", "", "", "", "1", "");
		Bundle extras = intent.getExtras();
		// Without extras there is no type to route. The failure is tracked and the exit timer is
		// still scheduled.
		if (extras == null) {
			Track.trackCounterNative("local", "not_sent", "", "bundle_missing", "", "", "", "1", "");
			Analytics.alarmErrorEvent("");
			exitApp();
			return;
		}

		String info = extras.getString("info");
		// The 'info' extra must be a JSON object with an integer 'type'. A missing or malformed
		// string, or a missing or non-integer 'type', throws and is tracked as missing_type.
		// Tracking is flushed here because the normal flush after routing is skipped.
		try {
			this.type = new JSONObject(info).getInt("type");
		} catch (Exception e) {
			logCrashlyticsException(e);
			Track.trackCounterNative("local", "not_sent", "", "missing_type", "", "", "", "1", "");
			if (this.track != null) {
				this.track.save();
				this.track.syncTracking();
			}
			Analytics.alarmErrorEvent("");
			exitApp();
			return;
		}

		// Local hour (0 to 23) and the saved login and puzzle state are read once here. They
		// decide the track day and whether anything is sent.
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		int lastLogin = game.getLastLogin();
		int consecutiveLogins = game.getConsecutiveLogins();
		int dayOfYear = Util.getDayOfYear();
		int puzCompleted = game.getPuzCompleted();
		int totalPuzzles = game.getTotalPuzzles();
		long lastDailyNotif = flags.getLastDailyNotif();
		long lastSenderNotif = flags.getLastSenderNotif();
		notifOptsVariant = game.getNotifOptsVariant();

		// A player counts as current (C) when lastLogin is 0, today or yesterday; otherwise as
		// lapsed (L), with lapsed = dayOfYear - lastLogin - 1. Example: day 100 with last login 95
		// gives lapsed 4 and track day 'L4'. Last login 99 gives 'C' plus the consecutive-login
		// count. Unlike getTrackDay, no 365-day wrap is applied here.
		boolean newCondition = (lastLogin == 0) || (lastLogin == dayOfYear) || (lastLogin == dayOfYear - 1);
		int lapsed = dayOfYear - lastLogin - 1;
		inTestMode = false;
		// Test mode replaces the computed values. testCurPlayer picks C or L, and testDays is used
		// for both counts, so testDays 3 with testCurPlayer false yields 'L3'.
		if (testDays != -1) {
			inTestMode = true;
			newCondition = testCurPlayer;
			consecutiveLogins = testDays;
			lapsed = testDays;
		}

		String trackDays;
		if (newCondition) {
			trackDays = "C" + consecutiveLogins;
		} else {
			trackDays = "L" + lapsed;
		}

		// Notifs go out only from 07:00 up to 22:59 local time; test mode ignores the window.
		if ((hour < 23 && hour >= 7) || inTestMode) {
			// With every puzzle completed nothing is routed. This path returns without flushing
			// tracking and without scheduling exitApp.
			if (puzCompleted >= totalPuzzles && !inTestMode) {
				Track.trackCounterNative("debug", "not_sent", puzCompleted + "", totalPuzzles + "", "", "", "", "1", "");
				return;
			}
			Track.trackCounterNative("local", "trigger_notif", trackDays, "", this.type + "", "", "", "1", "");
			Analytics.alarmEvent(this.type + "");
			Util.print("Notif type is:" + this.type);

			// Alarm types map to handlers; several share one handler and pass the type on as the
			// alarm number. Types 19 to 23 are passed twice to handleLetterHuntNotif because those
			// numbers equal the NOTIF_SCRATCH_CARD to NOTIF_XPROMO_NOTIF constants that its switch
			// tests. Any type not listed, such as 0 to 2, goes to handleDailyNotif.
			int type = this.type;
			switch (type) {
				case 3:
					handleAlarmAfter(type);
					break;
				case 7:
					handleDailyPuzzleNotif(type);
					break;
				case 8:
					handleDailyPuzzleExpiryNotif(type);
					break;
				case 9:
					handleDailyQuestNotif(type);
					break;
				case 10:
					handleEventNotif(type);
					break;
				case 11:
					handleEventEndNotif(type);
					break;
				case 12:
				case 13:
					handleEventExpireNotif(type);
					break;
				case 17:
					// The info JSON is parsed a second time for the xpromo fields, so
					// handleXpromoNotif sees the code chosen for this alarm.
					setUpXpromoNotifType(info);
					handleXpromoNotif(this.type);
					break;
				case 19:
				case 20:
				case 21:
				case 22:
				case 23:
					handleLetterHuntNotif(type, type);
					break;
				case 24:
					handleD0D1Notif(type);
					break;
				case 25:
				case 26:
				case 27:
				case 28:
					// Types 25 to 28 select the full, store, reset and second reset piggy notifs
					// inside handlePiggyNotifs.
					handlePiggyNotifs(type, type);
					break;
				case 29:
					handleSingleEventJigsawNotification(type, trackDays);
					break;
				case 32:
					handleEarlyEveningNotification(type, trackDays, newCondition, dayOfYear);
					break;
				case 33:
					handleLateEveningNotification(type, trackDays, newCondition, dayOfYear);
					break;
				case 34:
					handleDayEndNotification(type, trackDays, newCondition, dayOfYear);
					break;
				case 35:
					handleRewardedVideosNotif(type, trackDays);
					break;
				case 37:
				case 38:
					handleTOTDNotif(type, trackDays);
					break;
				case 39:
					handleAdClickComebackNotif(this.type, trackDays);
					break;
				default:
					handleDailyNotif(type);
					break;
			}

			// Tracking is flushed after the handler returns. The delayed part of handleEventNotif
			// runs after this flush.
			if (this.track != null) {
				this.track.save();
				this.track.syncTracking();
			}
			exitApp();
			return;
		}

		// Outside the 07:00 to 22:59 window the alarm is only tracked as early_or_late. No handler
		// runs, tracking is not flushed and exitApp is not called.
		Util.print("NO-NOTIF :: " + ERRORS.EARLY_OR_LATE);
		Track.trackCounterNative("local", "not_sent", trackDays, "early_or_late", this.type + "",
				lastDailyNotif + "", lastSenderNotif + "", "0", "");
		Analytics.notifNotSentEventFor(trackDays, this.type + "", "early_or_late");
	}

	/**
	 * Rebuilds the C/L track day for handlers that have no trackDays argument, with a 365-day wrap
	 * across the new year. Example: day 3 with last login on day 360 gives -358 + 365 = 7, so
	 * 'L7'. It reads the static game, so onReceive must have run first. In test mode, testDays and
	 * testCurPlayer replace the computed values.
	 */
	public static String getTrackDay() {
		int lastLogin = game.getLastLogin();
		int consecutiveLogins = game.getConsecutiveLogins();
		int dayOfYear = Util.getDayOfYear();
		int lapsed = dayOfYear - lastLogin - 1;
		if (lapsed < 0) {
			lapsed += 365;
		}
		boolean newCondition = (lastLogin == 0) || (lastLogin == dayOfYear) || (lastLogin == dayOfYear - 1) || (lapsed == 0);
		if (inTestMode) {
			consecutiveLogins = testDays;
			newCondition = testCurPlayer;
			lapsed = testDays;
		}
		return newCondition ? "C" + consecutiveLogins : "L" + lapsed;
	}

	/**
	 * Called from outside to record the app's state. The value is read by sendNotif's foreground
	 * gate and by exitApp, including the check inside its timer.
	 */
	public static void setAppLive(boolean appLive) {
		AlarmReceiver.appLive = appLive;
	}

	public static void setAppPaused(boolean appPaused) {
		AlarmReceiver.appPaused = appPaused;
	}

	/**
	 * Forwards to Analytics.logException only once onReceive has set the flag.
	 */
	private void logCrashlyticsException(Exception e) {
		if (isCrashlyticsInitSuccessful) {
			Analytics.logException(e);
		}
	}

	/**
	 * True when the last daily notif is under 43200 seconds old, and then tracks a sent_recently
	 * skip with the given alarm number. Timestamps are in seconds: a notif sent 10 hours ago gives
	 * 36000 < 43200, so the result is true.
	 */
	private boolean wasSentRecently(int alarmNo) {
		int consecutiveLogins = game.getConsecutiveLogins();
		long lastDailyNotif = flags.getLastDailyNotif();
		long lastSenderNotif = flags.getLastSenderNotif();
		if (Util.getCurrentTimestamp() - lastDailyNotif < 43200) {//Less than 12 hours
			Track.trackCounterNative("local", "not_sent", consecutiveLogins + "", "sent_recently", alarmNo + "",
					lastDailyNotif + "", lastSenderNotif + "", "0", "");
			return true;
		}
		return false;
	}

	/**
	 * Plain text notif (style NOTIF_ORDINARY) with the ad-click comeback copy. Its kind has a
	 * separate cap, so the send is counted in ad_click_notif_times_sent rather than the shared
	 * times_sent. Its own cap from game is checked instead of the shared one.
	 */
	public void handleAdClickComebackNotif(int alarmNo,String trackDay) {
		NotificationParams notifParams = new NotificationParams(context);
		notifType = NOTIF_AD_CLICK_COMEBACK_NOTIF;
		notifParams.setAlarmNo(alarmNo);
		notifParams.setTrackDay(trackDay);
		notifParams.setTitle(R.string.ad_click_comeback_call_title);
		notifParams.setNotifName("ad_click_comeback_notif");
		notifParams.setSmallViewMessage(R.string.ad_click_comeback_call_subtitle);
		notifParams.setBigViewMessage(R.string.ad_click_comeback_call_subtitle);

		GenericImageNotificationParams genericImageNotificationParams = new GenericImageNotificationParams(context);
		sendNotif(NOTIF_ORDINARY, notifParams, genericImageNotificationParams);
	}


	/**
	 * Sends up to n help notifs, counted in the notifs_limit_D0D1 preferences. Once the count
	 * reaches n, the method returns. A player with no partly completed puzzle gets the challenge
	 * copy. Otherwise odd counts get the stuck copy, and even counts get the D1 help copy when
	 * getDforUser is 1 or the D0 help copy if not. The notif is posted in style 3, whose views are
	 * built from the messages.
	 */
	public void handleD0D1Notif(int alarmNo) {
        int n = game.getSessionLimitForD0D1();
        int curSession = game.getDforUser();
		Context ctx = this.context;
		SharedPreferences sp = ctx.getSharedPreferences("notifs_limit_D0D1", 0);
        int sentNotification = 0;

        // While the session number and getDforUser are both 1, every alarm resets the count to 0
        // before it is read below.
        if (game.getSessionNumber() == 1 && game.getDforUser() == 1) {
            sp.edit().putInt("last_d0d1_notif_sent", 0).apply();
        }
		sentNotification = sp.getInt("last_d0d1_notif_sent", sentNotification);
        // Example with n = 3: counts 0, 1 and 2 send the even, odd and even variants, and count 3
        // returns here with nothing sent.
        if (sentNotification >= n) return;
        // Every other send switches to the alternate variant
        boolean alternateCondition = sentNotification % 2 != 0;
		String ansWord = game.getD0D1NotifAnsWord();
		boolean playFlow = game.getPuzPartiallyComp();
		NotificationParams notifParams = new NotificationParams(context);
		GenericImageNotificationParams genericImageNotificationParams = new GenericImageNotificationParams(context);

		notifType = NOTIF_D0_HELP;

		// notifType starts as D0 help and is overwritten by the branches below. The switch then
		// fills the params for whichever kind was chosen.
		if (playFlow) {
			if (alternateCondition) {
				notifType = NOTIF_D0_STUCK;
			}
			else {
				if (curSession == 1) {
					notifType = NOTIF_D1_HELP;
				}
			}
		}
		else {
			notifType = NOTIF_D0_CHALLENGE;
		}

		switch (notifType) {
			case NOTIF_D0_HELP:
                // The small and big messages get %TEXT% replaced by the answer word here. The
                // heading and sub-heading strings go to the image params unreplaced, together with
                // setTextReplacementWord.
                String bigSubText = context.getResources().getString(R.string.d0_notif_help_big_sub).replace("%TEXT%", ansWord);
                notifParams.setSmallViewMessage(context.getResources().getString(R.string.d0_notif_help_big_sub).replace("%TEXT%", ansWord));
                notifParams.setBigViewMessage(bigSubText);
                genericImageNotificationParams.setTextReplacementWord(ansWord);
                genericImageNotificationParams.setIconResource(R.drawable.notif_icon_encouragement);
                genericImageNotificationParams.setCTAText("");
                genericImageNotificationParams.setCTAIcon(R.drawable.big_button);
                genericImageNotificationParams.setBackground(R.drawable.notif_bg_08);
                genericImageNotificationParams.setBigViewResource(R.layout.generic_notif_dynamic_text_big);
                genericImageNotificationParams.setHeadingText(context.getResources().getString(R.string.d0_notif_help_big));
                genericImageNotificationParams.setSubHeadingText(context.getResources().getString(R.string.d0_notif_help_big_sub));
                genericImageNotificationParams.setSmallViewResource(R.layout.generic_notif_dynamic_text_small);
                genericImageNotificationParams.setSmallHeadingText(context.getResources().getString(R.string.d0_notif_help_small));
                genericImageNotificationParams.setSmallSubHeadingText(context.getResources().getString(R.string.d0_notif_help_small_sub));
                genericImageNotificationParams.setDefaultSmallHeadingColor(context.getResources().getColor(com.mbridge.msdk.R.color.white));
				notifParams.setNotifName("answer_help");
				break;
			case NOTIF_D1_HELP:
				String bigsubText = context.getResources().getString(R.string.d0_notif_completionist_big_sub).replace("%TEXT%", ansWord);
				notifParams.setSmallViewMessage(context.getResources().getString(R.string.d0_notif_completionist_big_sub).replace("%TEXT%", ansWord));
				notifParams.setBigViewMessage(bigsubText);
                genericImageNotificationParams.setTextReplacementWord(ansWord);
                genericImageNotificationParams.setIconResource(R.drawable.notif_icon_encouragement);
                genericImageNotificationParams.setCTAText("");
                genericImageNotificationParams.setCTAIcon(R.drawable.big_button);
                genericImageNotificationParams.setBackground(R.drawable.notif_bg_02);
                genericImageNotificationParams.setBigViewResource(R.layout.generic_notif_dynamic_text_big);
                genericImageNotificationParams.setHeadingText(context.getResources().getString(R.string.d0_notif_completionist_big));
                genericImageNotificationParams.setSubHeadingText(context.getResources().getString(R.string.d0_notif_completionist_big_sub));
                genericImageNotificationParams.setSmallViewResource(R.layout.generic_notif_dynamic_text_small);
                genericImageNotificationParams.setSmallHeadingText(context.getResources().getString(R.string.d0_notif_completionist_small));
                genericImageNotificationParams.setSmallSubHeadingText(context.getResources().getString(R.string.d0_notif_completionist_small_sub));
                genericImageNotificationParams.setDefaultSmallHeadingColor(context.getResources().getColor(R.color.yellow_answer));
				notifParams.setNotifName("answer_help");
				break;
			case NOTIF_D0_STUCK:
				String d1BigSubText = context.getResources().getString(R.string.d1_notif_help_big_sub).replace("%TEXT%", ansWord);
				notifParams.setSmallViewMessage(context.getResources().getString(R.string.d1_notif_help_big_sub).replace("%TEXT%", ansWord));
				notifParams.setBigViewMessage(d1BigSubText);
				genericImageNotificationParams.setTextReplacementWord(ansWord);
				genericImageNotificationParams.setIconResource(R.drawable.notif_icon_encouragement);
				genericImageNotificationParams.setCTAText("");
				genericImageNotificationParams.setCTAIcon(R.drawable.big_button);
				genericImageNotificationParams.setBackground(R.drawable.notif_bg_02);
				genericImageNotificationParams.setBigViewResource(R.layout.generic_notif_dynamic_text_big);
				genericImageNotificationParams.setHeadingText(context.getResources().getString(R.string.d1_notif_help_big));
				genericImageNotificationParams.setSubHeadingText(context.getResources().getString(R.string.d1_notif_help_big_sub));
				genericImageNotificationParams.setSmallViewResource(R.layout.generic_notif_dynamic_text_small);
				genericImageNotificationParams.setSmallHeadingText(context.getResources().getString(R.string.d1_notif_help_small));
				genericImageNotificationParams.setSmallSubHeadingText(context.getResources().getString(R.string.d1_notif_help_small_sub));
				genericImageNotificationParams.setDefaultSmallHeadingColor(context.getResources().getColor(R.color.yellow_answer));
				notifParams.setNotifName("wisdom");
				break;
			case NOTIF_D0_CHALLENGE:
				// The challenge copy uses the small string for both messages, with %TEXT% replaced
				// by the answer word.
				String smallsubText = context.getResources().getString(R.string.d0_d1_notif_challenge_small).replace("%TEXT%", ansWord);

				notifParams.setSmallViewMessage(context.getResources().getString(R.string.d0_d1_notif_challenge_small).replace("%TEXT%", ansWord));
				notifParams.setBigViewMessage(smallsubText);
                genericImageNotificationParams.setTextReplacementWord(ansWord);
                genericImageNotificationParams.setIconResource(R.drawable.notif_icon_encouragement);
                genericImageNotificationParams.setCTAText("");
                genericImageNotificationParams.setCTAIcon(R.drawable.big_button);
                genericImageNotificationParams.setBackground(R.drawable.notif_bg_08);
                genericImageNotificationParams.setBigViewResource(R.layout.generic_notif_dynamic_text_big);
                genericImageNotificationParams.setHeadingText(context.getResources().getString(R.string.d0_d1_notif_challenge_big));
                genericImageNotificationParams.setSubHeadingText(context.getResources().getString(R.string.d0_d1_notif_challenge_big_sub));
                genericImageNotificationParams.setSmallViewResource(R.layout.generic_notif_dynamic_text_small);
                genericImageNotificationParams.setSmallHeadingText(context.getResources().getString(R.string.d0_d1_notif_challenge_small));
                genericImageNotificationParams.setSmallSubHeadingText(context.getResources().getString(R.string.d0_d1_notif_challenge_small_sub));
                genericImageNotificationParams.setDefaultSmallHeadingColor(context.getResources().getColor(com.mbridge.msdk.R.color.white));
				notifParams.setNotifName("answer_challenge");
				break;
			default:
				String defaultBigSubText = context.getResources().getString(R.string.d0_notif_help_big_sub).replace("%TEXT%", ansWord);
				notifParams.setSmallViewMessage(context.getResources().getString(R.string.d0_notif_help_big_sub).replace("%TEXT%", ansWord));
				notifParams.setBigViewMessage(defaultBigSubText);
				genericImageNotificationParams.setTextReplacementWord(game.getAnsWord());
				genericImageNotificationParams.setIconResource(R.drawable.notif_icon_encouragement);
				genericImageNotificationParams.setCTAText("");
				genericImageNotificationParams.setCTAIcon(R.drawable.big_button);
				genericImageNotificationParams.setBackground(R.drawable.notif_bg_08);
				genericImageNotificationParams.setBigViewResource(R.layout.generic_notif_dynamic_text_big);
				genericImageNotificationParams.setHeadingText(context.getResources().getString(R.string.d0_notif_help_big));
				genericImageNotificationParams.setSubHeadingText(context.getResources().getString(R.string.d0_notif_help_big_sub));
				genericImageNotificationParams.setSmallViewResource(R.layout.generic_notif_dynamic_text_small);
				genericImageNotificationParams.setSmallHeadingText(context.getResources().getString(R.string.d0_notif_help_small));
				genericImageNotificationParams.setSmallSubHeadingText(context.getResources().getString(R.string.d0_notif_help_small_sub));
				genericImageNotificationParams.setDefaultSmallHeadingColor(context.getResources().getColor(com.mbridge.msdk.R.color.white));
				notifParams.setNotifName("answer_help");
				break;
        }
        // The counter advances before sendNotif runs. A notif dropped by the foreground, cap,
        // event or priority gates still uses up one of the n sends.
        sentNotification++;
        sp.edit().putInt("last_d0d1_notif_sent", sentNotification).apply();
        notifParams.setTitle(R.string.game_name);
        notifParams.setLargeIcon(R.drawable.compass_word);
        notifParams.setSmallIcon(R.drawable.notif_game_icon);
        notifParams.setLogo(R.drawable.notif_game_icon);
        notifParams.setAlarmNo(alarmNo);

        // Style 3 makes sendNotif build both custom views from the small and big messages set
        // above.
        sendNotif(3, notifParams, genericImageNotificationParams);
	}

	/**
	 * Picks the notif for general daily alarms from login history. It recomputes the C/L track day
	 * with a 365-day wrap and applies the hour window and a 12-hour spacing gate, both skipped in
	 * test mode. Current players get daily bonus, calendar or revamp bonus, daily challenge,
	 * spinner or brain-workout copy. Lapsed players follow a per-day schedule. The chosen kind
	 * sets the image style through setImageNotif.
	 */
	public void handleDailyNotif(int alarmNo) {
		Util.print("Handling daily notif:" + alarmNo);
		int lastLogin = game.getLastLogin();
		int consecutiveLogins = game.getConsecutiveLogins();
		int dayOfYear = Util.getDayOfYear();
		long lastDailyNotif = flags.getLastDailyNotif();
		long lastSenderNotif = flags.getLastSenderNotif();
		long timeNow = Util.getCurrentTimestamp();
		int lapserNotifsVariant = game.getLapserNotifsVariant();
		boolean showSpinnerNotifs = game.getShowSpinnerNotifs();
		Util.print("lapserNotifsVariant is -> " + lapserNotifsVariant);
		Util.print("showSpinnerNotifs is -> " + showSpinnerNotifs);

		// Same C/L rule as getTrackDay, including the wrap; lapsed 0 also counts as current.
		int lapsed = dayOfYear - lastLogin - 1;
		if (lapsed < 0) {
			lapsed += 365;
		}
		boolean newCondition = (lastLogin == 0) || (lastLogin == dayOfYear) || (lastLogin == dayOfYear - 1) || (lapsed == 0);
		if (inTestMode) {
			newCondition = testCurPlayer;
			consecutiveLogins = testDays;
			lapsed = testDays;
		}

		String trackDays;
		if (newCondition) {
			trackDays = "C" + consecutiveLogins;
		} else {
			trackDays = "L" + lapsed;
		}
		Analytics.alarmEventFor(trackDays, alarmNo + "");

		boolean sentRecentlyExempt = false;
		// Both gates below are skipped in test mode.
		if (!inTestMode) {
			Calendar c = Calendar.getInstance();
			int now = c.get(Calendar.HOUR_OF_DAY);
			// Same 07:00 to 22:59 window as in onReceive.
			if (now >= 23 || now < 7) {
				Util.print("NO-NOTIF :: " + ERRORS.EARLY_OR_LATE);
				Track.trackCounterNative("local", "not_sent", trackDays, "early_or_late", alarmNo + "",
						lastDailyNotif + "", lastSenderNotif + "", "0", "");

				Analytics.notifNotSentEventFor(trackDays, alarmNo + "", "early_or_late");
				return;
			}
			// Seconds since the last daily notif. Under 12 hours the alarm is skipped, with one
			// exception: alarm 2 for a player on consecutive-login day 1, when the last sender
			// notif is 3 * 86400 = 259200 seconds old or more. Example: last daily 5 hours ago and
			// last sender 4 days ago on that alarm gives the exemption.
			long lastNotifSent = timeNow - lastDailyNotif;
			Util.print("Last notif:" + lastNotifSent);
			if (lastNotifSent < 43200) {//Less than 12 hours
				long sentByLastSender = (timeNow - lastSenderNotif);
				Util.print("Sent recently:true;" + consecutiveLogins + ";" + (sentByLastSender));
				if (consecutiveLogins == 1 && alarmNo == 2 && sentByLastSender >= 3 * 86400) {//Send new user daily bonus notif after 3 days
					sentRecentlyExempt = true;
				} else {
					Util.print("NO-NOTIF :: " + ERRORS.SENT_RECENTLY);
					Track.trackCounterNative("local", "not_sent", trackDays, "sent_recently", alarmNo + "",
							lastDailyNotif + "", lastSenderNotif + "", "0", "");

					Analytics.notifNotSentEventFor(trackDays, alarmNo + "", "sent_recently");
					return;
				}
			}
		}

		// The defaults describe the plain daily bonus notif. The branches below overwrite only
		// what differs, so a branch that sets nothing keeps this copy and icon.
		NotificationParams notifParams = new NotificationParams(context);
		GenericImageNotificationParams genericImageNotificationParams = new GenericImageNotificationParams(context);

		Util.print("Last login info:" + lastLogin + ";" + consecutiveLogins);
		notifParams.setSmallViewMessage(R.string.daily_bonus);
		notifParams.setBigViewMessage(R.string.daily_bonus_full);
		notifParams.setTrackDay(trackDays);
		notifParams.setActionText(R.string.getBonus);
		notifParams.setLargeIcon(R.drawable.notif_dailybonus);
		notifParams.setNotifName("other");

		notifParams.setAlarmNo(alarmNo);

		// The revamp flag picks which of two sets of game getters supply the reward day, the
		// should-show switch and the next claim time used below.
		boolean isDailyBonusRevampFlagOn = game.getDailyBonusRevampVariant() > 0;
		int nextDailyReward = isDailyBonusRevampFlagOn ? game.getNextDailyBonusRewardDay() : game.getNextDailyRewardDay();

		notifType = NOTIF_DAILY_BONUS;//For both DB and DBC
		Util.print("Notif info:" + lastLogin + ";" + dayOfYear);

		// The style starts as ordinary (0). Only the calendar and revamp branches raise it, to 1
		// or 3.
		int imageIndex = NOTIF_ORDINARY;

		if (newCondition) {
			Calendar c = Calendar.getInstance();
			// dailyPuzzlePrefs holds notif_sent, the next daily challenge copy index from 0 to 3.
			// It also holds day_sent, the day of year of the last daily challenge post. A daily
			// challenge is offered only when day_sent differs from today.
			SharedPreferences sp = context.getSharedPreferences("dailyPuzzlePrefs", 0);
			int notifIndex = sp.getInt("notif_sent", 0);
			int dayApplied = sp.getInt("day_sent", 0);

			Util.print("Cons day:" + (consecutiveLogins % 3));
			// Day-1 players get the plain daily bonus on alarm 2. This is the only current-player
			// case the 12-hour exemption lets through.
			if (consecutiveLogins == 1 && alarmNo == 2) {//first day daily bonus notif
				notifType = NOTIF_DAILY_BONUS;
				notifParams.setNotifName("bonus");
				notifParams.setBigViewMessage(R.string.daily_bonus_full);
				notifParams.setSmallViewMessage(R.string.daily_bonus);
				notifParams.setActionText(R.string.getBonus);
				notifParams.setLargeIcon(R.drawable.notif_dailybonus);
			} else {
				if (sentRecentlyExempt) {
					Track.trackCounterNative("local", "not_sent", trackDays, "sent_recently", alarmNo + "",
							lastDailyNotif + "", lastSenderNotif + "", "0", "");

					Util.print("NO-NOTIF :: " + ERRORS.C_SENT_RECENTLY + " NOTIF-TYPE :: " + trackDays);
					Analytics.notifNotSentEventFor(trackDays, alarmNo + "", "sent_recently");
					return;
				} else {
					Util.print("dbc....1 ->" + game.shouldShowDailyBonusCalendarNotif() + " " + timeNow + " " + game.getNextdailyClaimTime() + " " + nextDailyReward);

					boolean shouldShowDailyBonusCalendarNotif = isDailyBonusRevampFlagOn ? game.getShouldShowDailyBonusNotif() : game.shouldShowDailyBonusCalendarNotif();
					int nextClaimTimeStamp = isDailyBonusRevampFlagOn ? game.getNextDailyBonusClaimTimestamp() : game.getNextdailyClaimTime();
					// The bonus branch runs when the bonus switch is on and the next claim time
					// has passed (timeNow - next >= 0) or is 0. Example: a next claim 1000 seconds
					// before now gives 1000 >= 0 and a bonus notif. A next claim 600 seconds ahead
					// falls to the next branch.
					if (shouldShowDailyBonusCalendarNotif && (((timeNow - nextClaimTimeStamp) >= 0) || nextClaimTimeStamp == 0)) {
						if (nextClaimTimeStamp == 0) {
							//means that this user has claimed all rewards
							boolean automatedPuzzleNotifSent = false;
							int spinsAvailable = game.getNumSpinsAvailable();

							// With every reward claimed, the daily challenge copy is used when
							// notifOptsVariant is non-zero, daily puzzle notifs are on and none
							// went out today. Otherwise, spins available with the spinner switch
							// on give the spinner notif, and anything else gives the brain-workout
							// notif.
							if (notifOptsVariant != 0 && game.getShowDailyPuzzleExpiryNotifs() == 1 && dayApplied != c.get(Calendar.DAY_OF_YEAR)) {
								notifType = NOTIF_DAILY_CHALLENGE;
								// The name daily_puzzle1 to daily_puzzle4 follows the stored copy
								// index 0 to 3, matching the copy chosen by
								// getDailyChallengeCopyTextForIndex.
								String notifNameDynamic = "daily_puzzle" + (notifIndex + 1);
								notifParams.setNotifName(notifNameDynamic);
								notifParams.setSmallViewMessage(getDailyChallengeCopyTextForIndex(notifIndex));
								notifParams.setBigViewMessage(getDailyChallengeCopyTextForIndex(notifIndex));
								notifParams.setSmallIcon(R.drawable.notif_game_icon);
								notifParams.setLargeIcon(R.drawable.notif_game_icon);
								notifParams.setAlarmNo(alarmNo);
								automatedPuzzleNotifSent = true;
							}

							if (!automatedPuzzleNotifSent) {
								if (spinsAvailable > 0 && showSpinnerNotifs) {
									notifType = NOTIF_SPINNER;
									notifParams.setNotifName("spin");
									notifParams.setBigViewMessage(R.string.spins_ready_full);
									notifParams.setSmallViewMessage(R.string.spins_ready_full);
									notifParams.setLargeIcon(R.drawable.notif_spinner_large);
								} else {
									notifType = NOTIF_COMPASS_HINT;
									notifParams.setNotifName("brain");
									notifParams.setBigViewMessage(R.string.brain_workout_full);
									notifParams.setSmallViewMessage(R.string.brain_workout_full);
									notifParams.setActionText(R.string.lets_play_caps);
									notifParams.setLargeIcon(R.drawable.brain_icon);
									notifParams.setSmallIcon(R.drawable.notif_wordlogo);
								}
							}
						} else if (isDailyBonusRevampFlagOn && game.getDailyBonusNotifSwitch() == 1) {
							boolean shouldSendMilestoneNotif = game.getShouldSendDailyBonusMilestoneNotif();
							if (shouldSendMilestoneNotif) {
								notifType = NOTIF_DAILY_BONUS_REVAMP;
								notifParams.setNotifName("bonus_milestone_db");
								// Example: next reward day 5 turns %TEXT% into '5' in the
								// milestone copy, which is used for both messages and the
								// headings.
								String text = context.getResources().getString(R.string.milestone_bonus_sub).replace("%TEXT%", nextDailyReward + "");
								notifParams.setBigViewMessage(text);
								notifParams.setSmallViewMessage(text);
								imageIndex = 3;
								genericImageNotificationParams.setCTAText("");
								genericImageNotificationParams.setIconResource(R.drawable.notif_dbc_icon_treasure_box);
								genericImageNotificationParams.setCTAIcon(R.drawable.big_button_claim_now);
								genericImageNotificationParams.setBackground(R.drawable.notif_bg_09);
								genericImageNotificationParams.setBigViewResource(R.layout.generic_notif_dynamic_text_big);
								genericImageNotificationParams.setHeadingText(context.getResources().getString(R.string.milestone_bonus_big));
								genericImageNotificationParams.setSubHeadingText(text);
								genericImageNotificationParams.setSmallViewResource(R.layout.generic_notif_dynamic_text_small);
								genericImageNotificationParams.setSmallHeadingText(text);
								genericImageNotificationParams.setSmallSubHeadingText("");
								genericImageNotificationParams.setDefaultSmallHeadingColor(context.getResources().getColor(com.mbridge.msdk.R.color.white));
								notifParams.setTitle(R.string.game_name);
								notifParams.setLargeIcon(R.drawable.notif_dbc_icon_treasure_box);
								notifParams.setSmallIcon(R.drawable.notif_dbc_icon_treasure_box);
								notifParams.setLogo(R.drawable.notif_dbc_icon_treasure_box);
								notifParams.setAlarmNo(alarmNo);
							} else {
								Util.print("log for image notif: Daily bonus revamp" + nextDailyReward);
								notifType = NOTIF_DAILY_BONUS_REVAMP;
								notifParams.setNotifName("bonus_db");
								String text = context.getResources().getString(R.string.daily_bonus_revamp);
								notifParams.setBigViewMessage(text);
								notifParams.setSmallViewMessage(text);
								genericImageNotificationParams.setCTAText("");
								genericImageNotificationParams.setIconResource(R.drawable.notif_dbc_icon_gift_box);
								genericImageNotificationParams.setCTAIcon(R.drawable.big_button_claim_now);
								genericImageNotificationParams.setBackground(R.drawable.notif_bg_08);
								genericImageNotificationParams.setBigViewResource(R.layout.event_generic_big);
								genericImageNotificationParams.setSmallViewResource(R.layout.event_generic_small);
								genericImageNotificationParams.setLargeTextImage(R.drawable.notif_dbc_revamp_big_text);
								genericImageNotificationParams.setSmallTextImage(R.drawable.notif_dbc_revamp_small_text);
								notifParams.setTitle(R.string.game_name);
								notifParams.setLargeIcon(R.drawable.notif_dbc_icon_gift_box);
								notifParams.setSmallIcon(R.drawable.notif_dbc_icon_gift_box);
								notifParams.setLogo(R.drawable.notif_dbc_icon_gift_box);
								notifParams.setAlarmNo(alarmNo);
								imageIndex = 1;
							}
						} else {
							Util.print("log for image notif: Daily bonus calendar" + nextDailyReward);
							// Calendar images and copy for the next reward day; the map's values
							// are cast back to String and Integer by key.
							HashMap hashMap = getDailyBonusCalendarText(nextDailyReward);

							//This is the only notif condition which had different text and organisation, so needs a separate call
							notifType = NOTIF_DAILY_BONUS_CALENDAR;
							notifParams.setNotifName("bonus_db");
							notifParams.setBigViewMessage((String) hashMap.get("viewMessage"));
							notifParams.setSmallViewMessage((String) hashMap.get("viewMessage"));
							notifParams.setLargeIcon(R.drawable.compass_word);
							genericImageNotificationParams.setCTAText("");
							genericImageNotificationParams.setIconResource((Integer) hashMap.get("icon"));
							genericImageNotificationParams.setCTAIcon(R.drawable.notif_dbc_cta);
							genericImageNotificationParams.setBackground((Integer) hashMap.get("bg"));
							genericImageNotificationParams.setLargeTextImage((Integer) hashMap.get("bigText"));
							genericImageNotificationParams.setSmallTextImage((Integer) hashMap.get("smallText"));
							genericImageNotificationParams.setBigViewResource(R.layout.notif_generic_large_new);
							imageIndex = 1;
						}
					} else if (notifOptsVariant != 0 || (shouldShowDailyBonusCalendarNotif && (timeNow - nextClaimTimeStamp) < 0 && nextDailyReward > 1)) {
						int spinsAvailable = game.getNumSpinsAvailable();
						Util.print("dbc....2 ->" + spinsAvailable);

						if (notifOptsVariant != 0) {//Check NotifOptsVariantStatus
							long lastOpenedTs = Util.getCurrentTimestamp();
							if (game.getShowDailyPuzzleExpiryNotifs() == 1 && dayApplied != c.get(Calendar.DAY_OF_YEAR)) {
								notifType = NOTIF_DAILY_CHALLENGE;
								String notifNameDynamic = "daily_puzzle" + (notifIndex + 1);
								notifParams.setNotifName(notifNameDynamic);
								notifParams.setSmallViewMessage(getDailyChallengeCopyTextForIndex(notifIndex));
								notifParams.setBigViewMessage(getDailyChallengeCopyTextForIndex(notifIndex));
								notifParams.setSmallIcon(R.drawable.notif_game_icon);
								notifParams.setLargeIcon(R.drawable.notif_game_icon);
								notifParams.setAlarmNo(alarmNo);
							}
						} else if (spinsAvailable > 0 && showSpinnerNotifs) {
							notifType = NOTIF_SPINNER;
							notifParams.setNotifName("spin");
							notifParams.setBigViewMessage(R.string.spins_ready_full);
							notifParams.setSmallViewMessage(R.string.spins_ready_full);
							notifParams.setLargeIcon(R.drawable.notif_spinner_large);
						} else {
							notifType = NOTIF_COMPASS_HINT;
							notifParams.setNotifName("brain");
							notifParams.setBigViewMessage(R.string.brain_workout_full);
							notifParams.setSmallViewMessage(R.string.brain_workout_full);
							notifParams.setActionText(R.string.lets_play_caps);
							notifParams.setLargeIcon(R.drawable.brain_icon);
							notifParams.setSmallIcon(R.drawable.notif_wordlogo);
						}
					} else {
						notifType = NOTIF_DAILY_BONUS;
						notifParams.setNotifName("bonus");
						notifParams.setBigViewMessage(R.string.daily_bonus_full);
						notifParams.setSmallViewMessage(R.string.daily_bonus);
						notifParams.setLargeIcon(R.drawable.notif_dailybonus);
					}
				}
			}
		} else {
			//Lapsed:
			if (lapsed < 0) {
				lapsed += 365;
				trackDays = "L" + lapsed;
			}
			Util.print("Lapsed Days:" + lapsed);
			// A lapsed player on consecutive-login day 1 who reached alarm 2 through the exemption
			// is skipped here as sent_recently.
			if (sentRecentlyExempt) {
				Track.trackCounterNative("local", "not_sent", trackDays, "sent_recently", alarmNo + "",
						lastDailyNotif + "", consecutiveLogins + "", "1", "");

				Util.print("NO-NOTIF ::" + ERRORS.L_SENT_RECENTLY + " NOTIF-TYPE :: " + trackDays);
				Analytics.notifNotSentEventFor(trackDays, alarmNo + "", "sent_recently");
				return;
			}
			// Lapsed days 1 to 26 follow a fixed schedule, and most puzzle-based copies first
			// return silently if no puzzles remain. Days 7, 9, 12, 13, 22, 23 and 24 switch
			// between hint and answer copy by lapserNotifsVariant (1 means hint). Days 4, 9 and 22
			// prefer the spinner when spinner notifs are on.
			if (lapsed < 27) {
				switch (lapsed) {
					case 1:
					case 6:
						int puzCompleted = game.getPuzCompleted();
						int totalPuzzles = game.getTotalPuzzles();
						if (puzCompleted >= totalPuzzles) {
							return;
						}
						notifType = NOTIF_HINT;
						notifParams.setNotifName("hint");
						notifParams.setSmallViewMessage(R.string.notif_hint);
						notifParams.setBigViewMessage(R.string.letter_revealed_full);
						notifParams.setActionText(R.string.get_hint);
						notifParams.setSmallIcon(R.drawable.hint);
						notifParams.setLogo(R.drawable.hint);
						break;

					case 2:
						notifType = NOTIF_HINT;
						notifParams.setNotifName("hint");
						notifParams.setSmallViewMessage(R.string.letter_revealed_1_full);
						notifParams.setBigViewMessage(R.string.letter_revealed_1_full);
						notifParams.setActionText(R.string.get_hint);
						notifParams.setSmallIcon(R.drawable.hint);
						notifParams.setLogo(R.drawable.hint);
						break;
					case 25:
						puzCompleted = game.getPuzCompleted();
						totalPuzzles = game.getTotalPuzzles();
						if (puzCompleted >= totalPuzzles) {
							return;
						}
						notifType = NOTIF_PUZZLE_PREVIEW;
						notifParams.setNotifName("new_puzzles");
						notifParams.setSmallViewMessage(R.string.new_puzzles);
						notifParams.setBigViewMessage(R.string.new_puzzles_full);
						notifParams.setActionText(R.string.lets_play_caps);
						break;
					case 13:
					case 7:
						puzCompleted = game.getPuzCompleted();
						totalPuzzles = game.getTotalPuzzles();
						if (puzCompleted >= totalPuzzles) {
							return;
						}
						if (lapserNotifsVariant == 1) {
							notifType = NOTIF_HINT;

							notifParams.setNotifName("hint");
							notifParams.setSmallViewMessage(R.string.notif_hint);
							notifParams.setBigViewMessage(R.string.letter_revealed_full);
							notifParams.setActionText(R.string.get_hint);
							notifParams.setSmallIcon(R.drawable.hint);
							notifParams.setLogo(R.drawable.hint);
						} else {
							notifType = NOTIF_COMPASS_HINT;

							notifParams.setNotifName("answer");
							// The answer copy fills %TEXT% with the current answer word and uses
							// the compass small layout id.
							notifParams.setSmallViewMessage(context.getResources().getString(R.string.compass_full).replace("%TEXT%", game.getAnsWord()));
							notifParams.setBigViewMessage(context.getResources().getString(R.string.compass_full).replace("%TEXT%", game.getAnsWord()));
							notifParams.setActionText(R.string.get_hint);
							notifParams.setSmallIcon(R.drawable.hint);
							notifParams.setLogo(R.drawable.hint);
							notifParams.setSmallLayoutId(R.layout.notif_compass_small);
						}
						break;
					case 8:
					case 3:
						notifType = NOTIF_DAILY_BONUS;
						notifParams.setNotifName("bonus");
						notifParams.setBigViewMessage(R.string.daily_bonus_full);
						notifParams.setSmallViewMessage(R.string.daily_bonus);
						notifParams.setActionText(R.string.getBonus);
						notifParams.setLargeIcon(R.drawable.notif_dailybonus);
						break;

					case 4:
						if (!showSpinnerNotifs) {
							notifType = NOTIF_DAILY_BONUS;
							notifParams.setNotifName("bonus");
							notifParams.setBigViewMessage(R.string.daily_bonus_full);
							notifParams.setSmallViewMessage(R.string.daily_bonus_reward);
							notifParams.setLargeIcon(R.drawable.notif_dailybonus);
						} else {
							notifType = NOTIF_SPINNER;

							notifParams.setNotifName("spin");
							notifParams.setBigViewMessage(R.string.feeling_lucky_full);
							notifParams.setSmallViewMessage(R.string.feeling_lucky_full);
							notifParams.setLargeIcon(R.drawable.notif_spinner_large);
						}
						break;
					case 11:
						notifType = NOTIF_DAILY_BONUS;
						notifParams.setNotifName("bonus");
						notifParams.setBigViewMessage(R.string.daily_bonus_full);
						notifParams.setSmallViewMessage(R.string.daily_bonus_reward);
						notifParams.setLargeIcon(R.drawable.notif_dailybonus);
						break;
					case 9:
						if (!showSpinnerNotifs) {
							if (lapserNotifsVariant == 1) {
								notifType = NOTIF_HINT;

								notifParams.setNotifName("hint");
								notifParams.setSmallViewMessage(R.string.notif_hint);
								notifParams.setBigViewMessage(R.string.letter_revealed_full);
								notifParams.setActionText(R.string.get_hint);
								notifParams.setSmallIcon(R.drawable.hint);
								notifParams.setLogo(R.drawable.hint);
							} else {
								notifType = NOTIF_COMPASS_HINT;

								notifParams.setNotifName("answer");
								notifParams.setSmallViewMessage(context.getResources().getString(R.string.compass_full).replace("%TEXT%", game.getAnsWord()));
								notifParams.setBigViewMessage(context.getResources().getString(R.string.compass_full).replace("%TEXT%", game.getAnsWord()));
								notifParams.setActionText(R.string.get_hint);
								notifParams.setSmallIcon(R.drawable.hint);
								notifParams.setLogo(R.drawable.hint);
								notifParams.setSmallLayoutId(R.layout.notif_compass_small);
							}
						} else {
							notifType = NOTIF_SPINNER;

							notifParams.setNotifName("spin");
							notifParams.setBigViewMessage(R.string.feeling_lucky_full);
							notifParams.setSmallViewMessage(R.string.feeling_lucky_full);
							notifParams.setLargeIcon(R.drawable.notif_spinner_large);
						}
						break;
					case 22:
						if (!showSpinnerNotifs) {
							if (lapserNotifsVariant == 1) {
								notifType = NOTIF_HINT;

								notifParams.setNotifName("hint");
								notifParams.setSmallViewMessage(R.string.notif_hint);
								notifParams.setBigViewMessage(R.string.letter_revealed_full);
								notifParams.setActionText(R.string.get_hint);
								notifParams.setSmallIcon(R.drawable.hint);
								notifParams.setLogo(R.drawable.hint);
							} else {
								notifType = NOTIF_COMPASS_HINT;

								notifParams.setNotifName("answer");
								notifParams.setSmallViewMessage(context.getResources().getString(R.string.compass_full).replace("%TEXT%", game.getAnsWord()));
								notifParams.setBigViewMessage(context.getResources().getString(R.string.compass_full).replace("%TEXT%", game.getAnsWord()));
								notifParams.setActionText(R.string.get_hint);
								notifParams.setSmallIcon(R.drawable.hint);
								notifParams.setLogo(R.drawable.hint);
								notifParams.setSmallLayoutId(R.layout.notif_compass_small);
							}
						} else {
							notifType = NOTIF_SPINNER;

							notifParams.setNotifName("spin");
							notifParams.setBigViewMessage(R.string.feeling_lucky_full);
							notifParams.setSmallViewMessage(R.string.feeling_lucky_full);
							notifParams.setLargeIcon(R.drawable.notif_spinner_large);
						}
						break;
					case 5:
						puzCompleted = game.getPuzCompleted();
						totalPuzzles = game.getTotalPuzzles();
						if (puzCompleted >= totalPuzzles) {
							return;
						}
						notifType = NOTIF_COMPASS_HINT;
						notifParams.setNotifName("country");
						// The brain-workout copy stands for a country whose text or landmark can't be had.
						notifParams.setBigViewMessage(R.string.brain_workout_full);
						notifParams.setSmallViewMessage(R.string.brain_workout_full);
						notifParams.setLargeIcon(R.drawable.brain_icon);
						try {
							// The landmark asset path uses the country name with its first letter
							// lowercased; for example, 'France' becomes
							// res/png/landmarks/landmark_france.png. If the copy lookup succeeds
							// but the asset fails to open, the country text stays while the large
							// icon remains the brain icon.
							String countryText = context.getResources().getString(R.string.finish_trip_full).replace("%TEXT%", game.getCurCountry());
							notifParams.setSmallViewMessage(countryText);
							notifParams.setBigViewMessage(countryText);
							String curCountry = game.getCurCountry().substring(0, 1).toLowerCase() + game.getCurCountry().substring(1);
							Bitmap image = BitmapFactory.decodeStream(context.getAssets().open("res/png/landmarks/landmark_" + curCountry + ".png"));
							notifParams.setLargeIcon(image);
						} catch (Exception e) {
							Log.e("TripCross", "exception while loading country image", e);
						}
						notifParams.setActionText(R.string.lets_go);
						notifParams.setLogo(R.drawable.notif_wordlogo);
						break;
					case 10:
					case 14:
						puzCompleted = game.getPuzCompleted();
						totalPuzzles = game.getTotalPuzzles();
						if (puzCompleted >= totalPuzzles) {
							return;
						}
						notifType = NOTIF_COMPASS_HINT;
						notifParams.setNotifName("brain");
						notifParams.setBigViewMessage(R.string.brain_workout_full);
						notifParams.setSmallViewMessage(R.string.brain_workout_full);
						notifParams.setActionText(R.string.lets_play_caps);
						notifParams.setLargeIcon(R.drawable.brain_icon);
						notifParams.setSmallIcon(R.drawable.notif_wordlogo);

						break;
					case 23:
						puzCompleted = game.getPuzCompleted();
						totalPuzzles = game.getTotalPuzzles();
						if (puzCompleted >= totalPuzzles) {
							return;
						}
						if (lapserNotifsVariant == 1) {
							notifType = NOTIF_HINT;

							notifParams.setNotifName("hint");
							notifParams.setSmallViewMessage(R.string.notif_hint);
							notifParams.setBigViewMessage(R.string.letter_revealed_full);
							notifParams.setActionText(R.string.get_hint);
							notifParams.setSmallIcon(R.drawable.hint);
							notifParams.setLogo(R.drawable.hint);
						} else {
							notifType = NOTIF_COMPASS_HINT;

							notifParams.setNotifName("answer");
							notifParams.setSmallViewMessage(context.getResources().getString(R.string.compass_full).replace("%TEXT%", game.getAnsWord()));
							notifParams.setBigViewMessage(context.getResources().getString(R.string.compass_full).replace("%TEXT%", game.getAnsWord()));
							notifParams.setActionText(R.string.get_hint);
							notifParams.setSmallIcon(R.drawable.hint);
							notifParams.setLogo(R.drawable.hint);
							notifParams.setSmallLayoutId(R.layout.notif_compass_small);
						}
						break;
					case 24:
						puzCompleted = game.getPuzCompleted();
						totalPuzzles = game.getTotalPuzzles();
						if (puzCompleted >= totalPuzzles) {
							return;
						}
						if (lapserNotifsVariant == 1) {
							notifType = NOTIF_HINT;

							notifParams.setNotifName("hint");
							notifParams.setSmallViewMessage(R.string.letter_revealed_1_full);
							notifParams.setBigViewMessage(R.string.letter_revealed_1_full);
							notifParams.setActionText(R.string.get_hint);
							notifParams.setSmallIcon(R.drawable.hint);
							notifParams.setLogo(R.drawable.hint);
						} else {
							notifType = NOTIF_COMPASS_HINT;

							notifParams.setNotifName("answer");
							notifParams.setSmallViewMessage(context.getResources().getString(R.string.compass_full).replace("%TEXT%", game.getAnsWord()));
							notifParams.setBigViewMessage(context.getResources().getString(R.string.compass_full).replace("%TEXT%", game.getAnsWord()));
							notifParams.setActionText(R.string.get_hint);
							notifParams.setSmallIcon(R.drawable.hint);
							notifParams.setLogo(R.drawable.hint);
							notifParams.setSmallLayoutId(R.layout.notif_compass_small);
						}
						break;
					case 12:
						puzCompleted = game.getPuzCompleted();
						totalPuzzles = game.getTotalPuzzles();
						if (puzCompleted >= totalPuzzles) {
							return;
						}
						if (lapserNotifsVariant == 1) {
							notifType = NOTIF_HINT;

							notifParams.setNotifName("hint");
							notifParams.setSmallViewMessage(R.string.notif_hint);
							notifParams.setBigViewMessage(R.string.letter_revealed_2_full);
							notifParams.setActionText(R.string.get_hint);
							notifParams.setSmallIcon(R.drawable.hint);
							notifParams.setLogo(R.drawable.hint);
						} else {
							notifType = NOTIF_COMPASS_HINT;

							notifParams.setNotifName("answer");
							notifParams.setSmallViewMessage(context.getResources().getString(R.string.compass_full).replace("%TEXT%", game.getAnsWord()));
							notifParams.setBigViewMessage(context.getResources().getString(R.string.compass_full).replace("%TEXT%", game.getAnsWord()));
							notifParams.setActionText(R.string.get_hint);
							notifParams.setSmallIcon(R.drawable.hint);
							notifParams.setLogo(R.drawable.hint);
							notifParams.setSmallLayoutId(R.layout.notif_compass_small);
						}
						break;

					// Days with no entry, for example 15 to 21 and 26, are tracked as not sent
					// with the notif name still at its default 'other'.
					default:
						Track.trackCounterNative("local", "not_sent", trackDays, notifParams.getNotifName(), alarmNo + "",
								lastDailyNotif + "", consecutiveLogins + "", "1", "");
						Analytics.notifNotSentEventFor(trackDays, alarmNo + "", notifParams.getNotifName());
						return;
				}
			} else {//Beyond 27 lapsed days, notify on days 0 and 7 of every 14-day cycle
				// Example: lapsed 41 gives 41 - 27 = 14 and 14 % 14 = 0, the spinner or
				// hint/answer slot. Lapsed 34 gives 7, the hint/answer slot. Lapsed 30 gives 3 and
				// is skipped as no_match.
				if (lapsed >= 27) {
					lapsed = lapsed - 27;

					if (lapsed % 14 == 0) {
						if (!showSpinnerNotifs) {
							if (lapserNotifsVariant == 1) {
								notifType = NOTIF_HINT;

								notifParams.setNotifName("hint");
								notifParams.setSmallViewMessage(R.string.notif_hint);
								notifParams.setBigViewMessage(R.string.letter_revealed_full);
								notifParams.setActionText(R.string.get_hint);
								notifParams.setSmallIcon(R.drawable.hint);
								notifParams.setLogo(R.drawable.hint);
							} else {
								notifType = NOTIF_COMPASS_HINT;

								notifParams.setNotifName("answer");
								notifParams.setSmallViewMessage(context.getResources().getString(R.string.compass_full).replace("%TEXT%", game.getAnsWord()));
								notifParams.setBigViewMessage(context.getResources().getString(R.string.compass_full).replace("%TEXT%", game.getAnsWord()));
								notifParams.setActionText(R.string.get_hint);
								notifParams.setSmallIcon(R.drawable.hint);
								notifParams.setLogo(R.drawable.hint);
								notifParams.setSmallLayoutId(R.layout.notif_compass_small);
							}
						} else {
							notifType = NOTIF_SPINNER;

							notifParams.setNotifName("spin");
							notifParams.setBigViewMessage(R.string.spins_ready_full);
							notifParams.setSmallViewMessage(R.string.spins_ready_full);
						}
					} else if (lapsed % 14 == 7) {
						int puzCompleted = game.getPuzCompleted();
						int totalPuzzles = game.getTotalPuzzles();
						if (puzCompleted >= totalPuzzles) {
							return;
						}
						if (lapserNotifsVariant == 1) {
							notifType = NOTIF_HINT;
							notifParams.setNotifName("hint");
							notifParams.setSmallViewMessage(R.string.notif_hint);
							notifParams.setBigViewMessage(R.string.letter_revealed_full);
							notifParams.setActionText(R.string.lets_play);
							notifParams.setSmallIcon(R.drawable.hint);
							notifParams.setLogo(R.drawable.hint);
						} else {
							notifType = NOTIF_COMPASS_HINT;
							notifParams.setNotifName("answer");
							notifParams.setSmallViewMessage(context.getResources().getString(R.string.compass_full).replace("%TEXT%", game.getAnsWord()));
							notifParams.setBigViewMessage(context.getResources().getString(R.string.compass_full).replace("%TEXT%", game.getAnsWord()));
							notifParams.setActionText(R.string.get_hint);
							notifParams.setSmallIcon(R.drawable.hint);
							notifParams.setLogo(R.drawable.hint);
							notifParams.setSmallLayoutId(R.layout.notif_compass_small);
						}
					} else {
						Track.trackCounterNative("local", "not_sent", trackDays, "no_match", alarmNo + "", "", "", "0", "");
						Util.print("NO-NOTIF ::" + ERRORS.L_NO_MATCH + " NOTIF-TYPE :: " + trackDays);
						Analytics.notifNotSentEventFor(trackDays, alarmNo + "", "no_match");
						return;
					}
				} else {
					Track.trackCounterNative("local", "not_sent", trackDays, "no_match", alarmNo + "", "", "", "0", "");
					Util.print("NO-NOTIF ::" + ERRORS.L_NO_MATCH + " NOTIF-TYPE :: " + trackDays);
					Analytics.notifNotSentEventFor(trackDays, alarmNo + "", "no_match");
					return;
				}
			}
		}

		// Only the daily bonus calendar and revamp notifs keep their image style
		if (notifType != NOTIF_DAILY_BONUS_CALENDAR && notifType != NOTIF_DAILY_BONUS_REVAMP) {
			imageIndex = NOTIF_ORDINARY;
		}
		// The reward day goes into dayType only for the calendar and revamp kinds, and only when
		// above 0. sendNotif puts dayType in the click bundle and, for the revamp kind, appends it
		// to the notif name, e.g. bonus_db_3.
		int rewardDay = 0;
		if (notifType == NOTIF_DAILY_BONUS_CALENDAR || notifType == NOTIF_DAILY_BONUS_REVAMP) {
			rewardDay = nextDailyReward;
		} else {
			rewardDay = 0;
		}
		if (rewardDay > 0 && (notifType == NOTIF_DAILY_BONUS_CALENDAR || notifType == NOTIF_DAILY_BONUS_REVAMP)) {
			notifParams.setDayType(rewardDay + "");
		}
		// setImageNotif may replace the style and image params according to the kind. For the
		// revamp kind it returns the style chosen above unchanged, since that kind has no case
		// there.
		imageIndex = setImageNotif(notifType, genericImageNotificationParams, imageIndex);
		// handleDailyNotif sets false, so a post moves forward the last daily notif time that the
		// 12-hour gate reads on later alarms.
		notifParams.setNewNotif(false);
		sendNotif(imageIndex, notifParams, genericImageNotificationParams);
	}

	/**
	 * Maps the stored copy index to one of four strings: 1, 2 and 3 pick copies 2 to 4, and 0 or
	 * any other value picks copy 1. The index cycles through 0 to 3 because sendNotif advances it
	 * modulo 4 after each daily challenge post.
	 */
	public int getDailyChallengeCopyTextForIndex(int index) {
		switch (index) {
			case 1: {
				return R.string.new_daily_challenge_2;
			}
			case 2: {
				return R.string.new_daily_challenge_3;
			}
			case 3: {
				return R.string.new_daily_challenge_4;
			}
			default: {
				return R.string.new_daily_challenge_1;
			}
		}

	}

	/**
	 * Sends the daily challenge notif when the daily puzzle notif switch from game is non-zero, or
	 * in test mode. The text is fixed; setImageNotif may turn it into the image style with the
	 * copy-indexed art.
	 */
	private void handleDailyPuzzleNotif(int alarmNo) {
		int showDailyPuzzleExpiryNotifs = game.getShowDailyPuzzleExpiryNotifs();
		if (!inTestMode && showDailyPuzzleExpiryNotifs == 0) {
			return;
		}
		Util.print("Handling daily challenge notif:" + alarmNo);

		notifType = NOTIF_DAILY_CHALLENGE;

		NotificationParams notifParams = new NotificationParams(context);
		GenericImageNotificationParams genericImageNotificationParams = new GenericImageNotificationParams(context);

		notifParams.setSmallViewMessage(R.string.daily_challenge_1);
		notifParams.setBigViewMessage(R.string.daily_challenge_1);

		notifParams.setAlarmNo(alarmNo);
		notifParams.setNotifName("daily_challenge");
		int notifStyle = setImageNotif(notifType, genericImageNotificationParams, 0);
		sendNotif(notifStyle, notifParams, genericImageNotificationParams);
	}

	/**
	 * Plain text reminder that the daily challenge is expiring, gated by the same switch as
	 * handleDailyPuzzleNotif.
	 */
	private void handleDailyPuzzleExpiryNotif(int alarmNo) {
		int showDailyPuzzleExpiryNotifs = game.getShowDailyPuzzleExpiryNotifs();

		if (!inTestMode && showDailyPuzzleExpiryNotifs == 0) {
			return;
		}
		Util.print("DailyPuzzleExpiryNotifs Handling daily challenge expiry notif:" + alarmNo);
		notifType = NOTIF_DAILY_CHALLENGE_EXPIRY;

		NotificationParams notifParams = new NotificationParams(context);
		notifParams.setNotifName("daily_challenge_expiry");
		notifParams.setSmallViewMessage(R.string.daily_challenge_expiry);
		notifParams.setBigViewMessage(R.string.daily_challenge_expiry);
		notifParams.setAlarmNo(alarmNo);

		GenericImageNotificationParams genericImageNotificationParams = new GenericImageNotificationParams(context);
		sendNotif(NOTIF_ORDINARY, notifParams, genericImageNotificationParams);
	}

	/**
	 * Sends the daily quest reminder only when quests enables it and the quest is not completed,
	 * except in test mode. setImageNotif chooses the text or image style.
	 */
	public void handleDailyQuestNotif(int alarmNo) {
		if (!inTestMode && (!this.quests.getShouldShowDailyQuestNotif() || this.quests.getIsDailyQuestCompleted())) {
			return;
		}
		Util.print("Handling Daily Quest Notif:" + alarmNo);
		notifType = NOTIF_DAILY_QUEST;

		NotificationParams notifParams = new NotificationParams(context);
		GenericImageNotificationParams genericImageNotificationParams = new GenericImageNotificationParams(context);
		notifParams.setSmallViewMessage(R.string.daily_quest_notif);
		notifParams.setBigViewMessage(R.string.daily_quest_notif);
		notifParams.setAlarmNo(alarmNo);
		notifParams.setNotifName("daily_quest");
		int notifStyle = setImageNotif(notifType, genericImageNotificationParams, 0);
		sendNotif(notifStyle, notifParams, genericImageNotificationParams);
	}


	/**
	 * Picks at most one of three notif families, in this order: a letter hunt notif whose stored
	 * timing falls today; an event notif for a player in a loaded leaderboard event; a piggy
	 * offer. If none applies, a no_match skip is tracked, and trackDays is used only in that
	 * tracking line.
	 */
	public void handleEarlyEveningNotification(int alarmNo, String trackDays, boolean newCondition, int dayOfYear) {

		// Event notifs need the event data to load and the player to sit in its leaderboard.
		boolean isEventNotifEnabled = Event.load() && Event.isUserPutInLeaderboard();
		boolean shouldFullPiggyNotifSend = game.getUserEligibilityForFullPiggyNotif() == 1;
		boolean shouldStoreRushSend = game.getUserEligibilityForPiggyStoreNotif() == 1;

		int sentLHNotif = 0;
		int sentEventNotif = 0;
		int sentOfferNotifs = 0;
		// Timing slot i belongs to letterHuntNotifTypes[i]. The first non-zero timing whose day of
		// year is today wins, and a shorter array simply has fewer slots. Timings go to
		// isTodaysTimestamp as milliseconds.
		int[] letterHuntNotifTypes = {NOTIF_SCRATCH_CARD, NOTIF_EVENT_NOT_INTERACTED, NOTIF_EVENT_CONTINUE, NOTIF_EVENT_ENDING_SOON, NOTIF_XPROMO_NOTIF};
		long[] letterHuntNotifTimings = game.getLetterHuntNotifTimings();


		for (int i = 0; i < 5; i++) {
			if (letterHuntNotifTimings.length > i) {
				if (letterHuntNotifTimings[i] != 0 && isTodaysTimestamp(letterHuntNotifTimings[i])) {
					int letterHuntNotifType = letterHuntNotifTypes[i];
					handleLetterHuntNotif(letterHuntNotifType, alarmNo);
					sentLHNotif = 1;
					break;
				}
			}
		}

		// Event times are in seconds, hence the * 1000 before isTodaysTimestamp. The reward expiry
		// gets two reminders, 2 * 86400 and 86400 seconds before it. Each is sent on the day of
		// that moment and only before the moment passes.
		long eventEndTimestamp = Event.getEventEndTimestamp();
		long eventRewardExpiryTimestamp = Event.getEventExpireTimestamp();
		long oldTimestamp = eventRewardExpiryTimestamp - (86400 * 2);
		long newTimestamp = eventRewardExpiryTimestamp - (86400);
		long currentTimestamp = Util.getCurrentTimestamp();
		long resetPiggyTimestamp = game.getPiggyResetTimestamp();

		if (sentLHNotif == 0 && isEventNotifEnabled) {
			// While the event runs, any event notif is sent for a plain event, or for a treasure
			// hunt with chests and reward still unclaimed. After the end, on the same day, the end
			// notif is sent unless the reward is claimed or a treasure hunt has all chests
			// claimed. The two expiry reminders come last.
			if (eventEndTimestamp != 0 && (currentTimestamp < eventEndTimestamp) &&
					(!Event.getTreasureHuntEvent() || (!Event.isAllChestClaimed() && !Event.isEventRewardClaimed()))) {
				handleEventNotif(alarmNo);
				// Marked as sent as soon as the handler is called, even though handleEventNotif
				// decides and posts about 50 seconds later, so the piggy fallback is skipped
				// either way.
				sentEventNotif = 1;
			} else if (!(Event.getTreasureHuntEvent() && Event.isAllChestClaimed()) && eventEndTimestamp != 0 && (currentTimestamp > eventEndTimestamp) && isTodaysTimestamp(eventEndTimestamp * 1000) &&
					!Event.isEventRewardClaimed()) {
				handleEventEndNotif(alarmNo);
				sentEventNotif = 1;
			} else if (eventRewardExpiryTimestamp != 0 && !Event.isEventRewardClaimed() && (currentTimestamp <= oldTimestamp && isTodaysTimestamp(oldTimestamp * 1000))) {
				handleEventExpireNotif(alarmNo);
				sentEventNotif = 1;
			} else if (eventRewardExpiryTimestamp != 0 && !Event.isEventRewardClaimed() && (currentTimestamp <= newTimestamp && isTodaysTimestamp(newTimestamp * 1000))) {
				handleEventExpireNotif(alarmNo);
				sentEventNotif = 1;
			}

		}
		if (!(sentLHNotif == 1 || sentEventNotif == 1)) {
			// Piggy offers run only when no reset time is stored (0) or the reset time is still in
			// the future. The full piggy is preferred over the store rush when both flags are 1.
			if (!((resetPiggyTimestamp != 0) && (resetPiggyTimestamp <= currentTimestamp))) {
				if (shouldFullPiggyNotifSend) {
					handlePiggyNotifs(25, alarmNo);
					sentOfferNotifs = 1;
				} else if (shouldStoreRushSend) {
					handlePiggyNotifs(26, alarmNo);
					sentOfferNotifs = 1;
				}
			}
		}

		if (!(sentLHNotif == 1 || sentEventNotif == 1 || sentOfferNotifs == 1)) {
			Track.trackCounterNative("local", "not_sent", trackDays, "no_match", alarmNo + "", "", "", "", "");
		}
	}

	/**
	 * Delegates wholly to handleDailyNotif with the same alarm number; that handler recomputes the
	 * track day and applies its own gates.
	 */
	public void handleLateEveningNotification(int alarmNo, String trackDays, boolean newCondition, int dayOfYear) {

		handleDailyNotif(alarmNo);
	}

	/**
	 * Picks one end-of-day notif, in this order. First, the daily challenge for a current player
	 * when daily puzzle notifs are on and none went out today. Next, the daily quest when quests
	 * allows it, the quest is open, and the player is current or within the getDforUser cohort
	 * limit. Then, for current players in the bonus opts variant with getDforUser 0 or 1, brain
	 * workout or daily bonus by the priority switch. Otherwise a no_match skip is tracked.
	 */
	public void handleDayEndNotification(int alarmNo, String trackDays, boolean newCondition, int dayOfYear) {
		Util.print("Handling Daily Quest Notif:" + alarmNo);
		notifType = NOTIF_DAILY_QUEST;
		int dforUser = game.getDforUser();
		NotificationParams notifParams = new NotificationParams(context);
		GenericImageNotificationParams genericImageNotificationParams = new GenericImageNotificationParams(context);
        notifParams.setSmallViewMessage(R.string.daily_quest_notif);
        notifParams.setBigViewMessage(R.string.daily_quest_notif);
        notifParams.setAlarmNo(alarmNo);
        notifParams.setNotifName("daily_quest");

		Calendar c = Calendar.getInstance();
		SharedPreferences sp = context.getSharedPreferences("dailyPuzzlePrefs", 0);
		int notifIndex = sp.getInt("notif_sent", 0);
		int dayApplied = sp.getInt("day_sent", 0);

		Util.print("NOTIFOPTS: day end daily puzzle params: " +
				"ShowDailyPuzzleNotifs:dailyNotifIndex:daySent:getShouldShowDailyQuestNotif:getIsDailyQuestCompleted-> " +
				game.getShowDailyPuzzleExpiryNotifs() + ":" + notifIndex + ":" + dayApplied + ":" + quests.getShouldShowDailyQuestNotif() + ":" + quests.getIsDailyQuestCompleted());

		if (game.getShowDailyPuzzleExpiryNotifs() == 1 && dayApplied != c.get(Calendar.DAY_OF_YEAR) && newCondition) {
		notifType = NOTIF_DAILY_CHALLENGE;
		String notifNameDynamic = "daily_puzzle" + (notifIndex + 1);
		notifParams.setSmallIcon(R.drawable.notif_game_icon);
		notifParams.setLargeIcon(R.drawable.notif_game_icon);
		notifParams.setNotifName(notifNameDynamic);
		notifParams.setSmallViewMessage(getDailyChallengeCopyTextForIndex(notifIndex));
		notifParams.setBigViewMessage(getDailyChallengeCopyTextForIndex(notifIndex));
		notifParams.setAlarmNo(alarmNo);
	} else if (quests.getShouldShowDailyQuestNotif() && !quests.getIsDailyQuestCompleted() && (newCondition || dforUser <= game.getDailyQuestNotifCohortEligibility())) {
		notifParams.setSmallViewMessage(R.string.daily_quest_notif);
		notifParams.setBigViewMessage(R.string.daily_quest_notif);
		notifParams.setAlarmNo(alarmNo);
		notifParams.setNotifName("daily_quest");
	} else if (game.getIsInBonusNotifOptsVariant() && newCondition && (dforUser == 0 || dforUser == 1)) {
		if (game.getBonusNotifOptsPriotiySwitch() == 0) {
			notifType = NOTIF_COMPASS_HINT;
			notifParams.setNotifName("brain");
			notifParams.setBigViewMessage(R.string.brain_workout_full);
			notifParams.setSmallViewMessage(R.string.brain_workout_full);
			notifParams.setActionText(R.string.lets_play_caps);
			notifParams.setLargeIcon(R.drawable.brain_icon);
			notifParams.setSmallIcon(R.drawable.notif_wordlogo);
			notifParams.setAlarmNo(alarmNo);

		} else {
			notifType = NOTIF_DAILY_BONUS;
			notifParams.setNotifName("bonus");
			notifParams.setBigViewMessage(R.string.daily_bonus_full);
			notifParams.setSmallViewMessage(R.string.daily_bonus);
			notifParams.setLargeIcon(R.drawable.notif_dailybonus);
			notifParams.setAlarmNo(alarmNo);
		}
	} else {
		Track.trackCounterNative("local", "not_sent", trackDays, "no_match", alarmNo + "", "", "", "", "");
		return;
	}
		int notifStyle = setImageNotif(notifType, genericImageNotificationParams, 0);
		sendNotif(notifStyle, notifParams, genericImageNotificationParams);
	}


	/**
	 * Sends a rank or chest notif for the current event, capped per calendar day by game's event
	 * notif cap in eventPrefs. It asks the leaderboard to refresh, then reads ranks and chest
	 * scores 50 seconds later on a Timer thread, after onReceive has returned. exitApp's
	 * 120-second delay is longer than that wait. A successful post updates times_sent and
	 * date_sent.
	 */
	public void handleEventNotif(int alarmNo) {
		SharedPreferences sp = context.getSharedPreferences("eventPrefs", 0);
		// times_sent defaults to -1 and date_sent to a fixed past date. The cap test applies only
		// when date_sent is today, so a first run never meets it.
		int timesNotifSent = sp.getInt("times_sent", -1);
		String dateOfNotifSent = sp.getString("date_sent", "01/01/2000");

		Calendar c = Calendar.getInstance();
		// Dates are compared as dd/MM/yyyy strings in the device's local time.
		String dateNow = new SimpleDateFormat("dd/MM/yyyy").format(c.getTime());
		if (timesNotifSent >= game.getEventNotificationCap() && dateOfNotifSent.equals(dateNow)) {
			//notifs were already sent today too many times, return
			Log.e("TripCross", "event notif log: cooldown expired, " + timesNotifSent);
			return;
		}
		// Nothing is announced once the event reward or every chest is claimed.
		if (Event.isEventRewardClaimed() || Event.isAllChestClaimed()) {
			return;
		}

		Event.refreshLeaderboard();
		// Give the leaderboard refresh time to complete before reading ranks
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				int newUserRank = Event.getUserNewRank();
				int oldUserRank = Event.getUserRank();
				int userChestScore = Event.getUserGroupScore();
				int currentChestTarget = Event.getCurrentGroupTarget();
				// A new rank of 0 is treated as unusable, and nothing is sent.
				if (newUserRank == 0) {
					Log.e("TripCross", "event notif log: new rank is 0 for some reason");
					return;
				}

				GenericImageNotificationParams genericImageNotificationParams = new GenericImageNotificationParams(context);
				NotificationParams notifParams = new NotificationParams(context);
				notifParams.setActionText(R.string.action_play);

				notifParams.setAlarmNo(alarmNo);
				boolean isCoOP = Event.getTreasureHuntEvent();
				int notifStyle = NOTIF_ORDINARY;
				// Treasure hunt events use image style 1 with the co-op art. Checks run in order:
				// chest score at or over target gives unlock; new rank 1 to 5 gives podium; a
				// previous rank of 5 or lower gives the fall copy; a score of at least 70% of
				// target gives near-chest; anything else gives help. Example: target 100, score
				// 75, ranks 8 and 9 gives 75 >= 70, so near-chest.
				if (isCoOP) {
					genericImageNotificationParams.setCTAText("");
					genericImageNotificationParams.setCTAIconSmall(R.drawable.small_button);
					genericImageNotificationParams.setCTAIconLarge(R.drawable.big_button);
					genericImageNotificationParams.setBackgroundSmall(R.drawable.co_op_small_bg);
					genericImageNotificationParams.setBackgroundLarge(R.drawable.co_op_big_bg_01);
					genericImageNotificationParams.setSmallViewResource(R.layout.event_generic_small);
					genericImageNotificationParams.setBigViewResource(R.layout.event_generic_big);

					if (userChestScore >= currentChestTarget) {
						notifStyle = 1;
						notifType = NOTIF_EVENT_CHEST_UNLOCKED;
						notifParams.setSmallViewMessage(R.string.treasure_hunt_event_notif_chest_claim);
						notifParams.setBigViewMessage(R.string.treasure_hunt_event_notif_chest_claim);
						notifParams.setNotifName("co_op_unlock");
						genericImageNotificationParams.setIconResourceSmall(R.drawable.co_op_icon_small_01);
						genericImageNotificationParams.setIconResourceLarge(R.drawable.co_op_icon_big_01);
						genericImageNotificationParams.setCTAIconSmall(R.drawable.small_button_claim_now);
						genericImageNotificationParams.setCTAIconLarge(R.drawable.big_button_claim_now);
						genericImageNotificationParams.setSmallTextImage(R.drawable.co_op_small_text_01);
						genericImageNotificationParams.setLargeTextImage(R.drawable.co_op_big_text_01);
					} else if (newUserRank <= 5) {
						notifStyle = 1;
						notifType = NOTIF_EVENT_PODIUM;
						notifParams.setSmallViewMessage(R.string.treasure_hunt_event_notif_podium);
						notifParams.setBigViewMessage(R.string.treasure_hunt_event_notif_podium);
						notifParams.setNotifName("co_op_podium");
						genericImageNotificationParams.setIconResourceSmall(R.drawable.co_op_icon_small_02);
						genericImageNotificationParams.setIconResourceLarge(R.drawable.co_op_icon_big_02);
						genericImageNotificationParams.setSmallTextImage(R.drawable.co_op_small_text_02);
						genericImageNotificationParams.setLargeTextImage(R.drawable.co_op_big_text_02);
					} else if (oldUserRank <= 5) {
						notifStyle = 1;
						notifType = NOTIF_EVENT_CLOSE_PODIUM;
						notifParams.setSmallViewMessage(R.string.treasure_hunt_event_notif_near_podium);
						notifParams.setBigViewMessage(R.string.treasure_hunt_event_notif_near_podium);
						notifParams.setNotifName("co_op_fall");
						genericImageNotificationParams.setIconResourceSmall(R.drawable.co_op_icon_small_03);
						genericImageNotificationParams.setIconResourceLarge(R.drawable.co_op_icon_big_03);
						genericImageNotificationParams.setSmallTextImage(R.drawable.co_op_small_text_03);
						genericImageNotificationParams.setLargeTextImage(R.drawable.co_op_big_text_03);
					} else if (userChestScore >= (0.7) * currentChestTarget) {
						notifStyle = 1;
						notifType = NOTIF_EVENT_CHEST_CLOSE;
						notifParams.setSmallViewMessage(R.string.treasure_hunt_event_notif_chest_close);
						notifParams.setBigViewMessage(R.string.treasure_hunt_event_notif_chest_close);
						notifParams.setNotifName("co_op_nearchest");
						genericImageNotificationParams.setIconResourceSmall(R.drawable.co_op_icon_small_04);
						genericImageNotificationParams.setIconResourceLarge(R.drawable.co_op_icon_big_04);
						genericImageNotificationParams.setSmallTextImage(R.drawable.co_op_small_text_04);
						genericImageNotificationParams.setLargeTextImage(R.drawable.co_op_big_text_04);
					} else {
						notifStyle = 1;
						notifType = NOTIF_EVENT_CHEST_HUNT;
						notifParams.setSmallViewMessage(R.string.treasure_hunt_event_notif_chest_hunt);
						notifParams.setBigViewMessage(R.string.treasure_hunt_event_notif_chest_hunt);
						notifParams.setNotifName("co_op_help");
						genericImageNotificationParams.setBackgroundLarge(R.drawable.co_op_big_bg_02);
						genericImageNotificationParams.setIconResourceSmall(R.drawable.co_op_icon_small_05);
						genericImageNotificationParams.setIconResourceLarge(R.drawable.co_op_icon_big_05);
						genericImageNotificationParams.setSmallTextImage(R.drawable.co_op_small_text_05);
						genericImageNotificationParams.setLargeTextImage(R.drawable.co_op_big_text_05);
					}
				} else {
					// Plain events stay in text style. New rank 1 to 3 gives podium and 4 to 6
					// near podium. An improved rank (lower number) gives overtake, and anything
					// else can-overtake; for example, rank 9 from 12 gives overtake.
					if (newUserRank <= 3) {
						notifType = NOTIF_EVENT_PODIUM;
						notifParams.setSmallViewMessage(R.string.event_notif_podium);
						notifParams.setBigViewMessage(R.string.event_notif_podium);
						notifParams.setNotifName("event_podium");
					} else if (newUserRank <= 6) {
						notifType = NOTIF_EVENT_CLOSE_PODIUM;
						notifParams.setSmallViewMessage(R.string.event_notif_near_podium);
						notifParams.setBigViewMessage(R.string.event_notif_near_podium);
						notifParams.setNotifName("event_near_podium");
					} else if (newUserRank < oldUserRank) {
						notifType = NOTIF_EVENT_OVERTAKE;
						notifParams.setSmallViewMessage(R.string.event_notif_overtake);
						notifParams.setBigViewMessage(R.string.event_notif_overtake);
						notifParams.setNotifName("event_overtake");
					} else {
						notifType = NOTIF_EVENT_CAN_OVERTAKE;
						notifParams.setSmallViewMessage(R.string.event_notif_can_overtake);
						notifParams.setBigViewMessage(R.string.event_notif_can_overtake);
						notifParams.setNotifName("event_can_overtake");
					}
				}

				// Only a post counts toward the daily event cap.
				boolean sentNotif = sendNotif(notifStyle, notifParams, genericImageNotificationParams);
				if (sentNotif) {
					// The counter restarts at 1 on a new day. A stored 3 dated yesterday becomes 1
					// today, while a stored 1 dated today becomes 2.
					int n = timesNotifSent;
					if (!dateOfNotifSent.equals(dateNow)) {
						n = 0;
					}
					n++;
					sp.edit().putString("date_sent", dateNow).putInt("times_sent", n).apply();
					Log.e("TripCross", "event notif log: sending " + notifType + " notif " + dateNow + ", times: " + n);
				}
			}

		}, 50 * 1000L);
	}

	/**
	 * Reminds the player that the event reward will expire, unless the event fails to load or the
	 * reward is already claimed. Treasure hunts get image style 1 with the check-now art.
	 */
	public void handleEventExpireNotif(int alarmNo) {
		if (!Event.load()) {
			return;
		}
		if (Event.isEventRewardClaimed()) {
			return;
		}

		Util.print("Handling Event end Notif:" + alarmNo);
		notifType = NOTIF_EVENT_EXPIRE;
		int notifStyle = NOTIF_ORDINARY;

		NotificationParams notifParams = new NotificationParams(context);
		GenericImageNotificationParams genericImageNotificationParams = new GenericImageNotificationParams(context);
		notifParams.setSmallViewMessage(R.string.event_notif_expire);
		notifParams.setBigViewMessage(R.string.event_notif_expire);
		notifParams.setNotifName("event_expire");
		notifParams.setAlarmNo(alarmNo);

		if (Event.getTreasureHuntEvent()) {
			notifParams.setNotifName("co_op_expire");
			notifStyle = 1;
			genericImageNotificationParams.setCTAText("");
			genericImageNotificationParams.setBackgroundSmall(R.drawable.co_op_small_bg);
			genericImageNotificationParams.setBackgroundLarge(R.drawable.co_op_big_bg_01);
			genericImageNotificationParams.setIconResourceSmall(R.drawable.co_op_icon_small_07);
			genericImageNotificationParams.setIconResourceLarge(R.drawable.co_op_icon_big_07);
			genericImageNotificationParams.setCTAIconSmall(R.drawable.small_button_check_now);
			genericImageNotificationParams.setCTAIconLarge(R.drawable.big_button_check_now);
			genericImageNotificationParams.setSmallTextImage(R.drawable.co_op_small_text_08);
			genericImageNotificationParams.setLargeTextImage(R.drawable.co_op_big_text_08);
			genericImageNotificationParams.setSmallViewResource(R.layout.event_generic_small);
			genericImageNotificationParams.setBigViewResource(R.layout.event_generic_big);
		}

		sendNotif(notifStyle, notifParams, genericImageNotificationParams);
	}

	/**
	 * Announces the end of an event to a player in its leaderboard. A treasure hunt with every
	 * chest and the reward claimed is skipped. Treasure hunts use image style 1; other events use
	 * plain text.
	 */
	public void handleEventEndNotif(int alarmNo) {
		if (!Event.load()) {
			return;
		}
		if (!Event.isUserPutInLeaderboard()) {
			return;
		}

		if (Event.getTreasureHuntEvent() && Event.isAllChestClaimed() && Event.isEventRewardClaimed()) {
			return;
		}

		Util.print("Handling event end Notif:" + alarmNo);
		notifType = NOTIF_EVENT_OVER;

		int notifStyle = NOTIF_ORDINARY;

		NotificationParams notifParams = new NotificationParams(context);
		GenericImageNotificationParams genericImageNotificationParams = new GenericImageNotificationParams(context);
		notifParams.setSmallViewMessage(R.string.event_notif_end);
		notifParams.setBigViewMessage(R.string.event_notif_end);
		notifParams.setAlarmNo(alarmNo);
		notifParams.setNotifName("event_end");

		if (Event.getTreasureHuntEvent()) {
			notifStyle = 1;
			notifParams.setNotifName("co_op_end");
			genericImageNotificationParams.setCTAText("");
			genericImageNotificationParams.setBackgroundSmall(R.drawable.co_op_small_bg);
			genericImageNotificationParams.setBackgroundLarge(R.drawable.co_op_big_bg_01);
			genericImageNotificationParams.setIconResourceSmall(R.drawable.co_op_icon_small_07);
			genericImageNotificationParams.setIconResourceLarge(R.drawable.co_op_icon_big_07);
			genericImageNotificationParams.setCTAIconSmall(R.drawable.small_button_check_now);
			genericImageNotificationParams.setCTAIconLarge(R.drawable.big_button_check_now);
			genericImageNotificationParams.setSmallTextImage(R.drawable.co_op_small_text_07);
			genericImageNotificationParams.setLargeTextImage(R.drawable.co_op_big_text_07);
			genericImageNotificationParams.setSmallViewResource(R.layout.event_generic_small);
			genericImageNotificationParams.setBigViewResource(R.layout.event_generic_big);
		}

		sendNotif(notifStyle, notifParams, genericImageNotificationParams);
	}

	/**
	 * Fills the letter hunt copy by kind and posts it as plain text. The case values equal alarm
	 * types 19 to 23, so onReceive can pass its alarm type straight through. The last kind reads
	 * how many letters remain for the object: 1 gives the singular completion copy, 2 to 6 the
	 * numbered copy, and any other count the loss-aversion copy.
	 */
	public void handleLetterHuntNotif(int letterHuntNotifType, int alarmNo) {
		NotificationParams notifParams = new NotificationParams(context);
		notifParams.setAlarmNo(alarmNo);

		switch (letterHuntNotifType) {
			case NOTIF_SCRATCH_CARD: {
				notifType = NOTIF_LETTER_HUNT_EVENT_START;
				notifParams.setSmallViewMessage(R.string.letter_hunt_event_start_small_view);
				notifParams.setBigViewMessage(R.string.letter_hunt_event_start_big_view);
				notifParams.setNotifName("letter_hunt_start");
				break;
			}
			case NOTIF_EVENT_NOT_INTERACTED: {
				notifType = NOTIF_LETTER_HUNT_EVENT_CONTINUATION;
				notifParams.setSmallViewMessage(R.string.letter_hunt_event_continuation_small_view);
				notifParams.setBigViewMessage(R.string.letter_hunt_event_continuation_big_view);
				notifParams.setNotifName("letter_hunt_continue_4");
				break;
			}
			case NOTIF_EVENT_CONTINUE: {
				notifType = NOTIF_LETTER_HUNT_EVENT_CONTINUATION;
				notifParams.setSmallViewMessage(R.string.letter_hunt_event_continuation_small_view);
				notifParams.setBigViewMessage(R.string.letter_hunt_event_continuation_big_view);
				notifParams.setNotifName("letter_hunt_continue_7");
				break;
			}
			case NOTIF_EVENT_ENDING_SOON: {
				notifType = NOTIF_LETTER_HUNT_EVENT_CONTINUATION;
				notifParams.setSmallViewMessage(R.string.letter_hunt_event_continuation_small_view);
				notifParams.setBigViewMessage(R.string.letter_hunt_event_continuation_big_view);
				notifParams.setNotifName("letter_hunt_continue_10");
				break;
			}
			case NOTIF_XPROMO_NOTIF: {
				int lettersNeededToUnlockObject = game.getLetterHuntObjectsRemainingToUnlock();
				if (lettersNeededToUnlockObject == 1) {
					notifType = NOTIF_LETTER_HUNT_EVENT_COMPLETION;
					notifParams.setSmallViewMessage(R.string.letter_hunt_event_completion_1_small_view);
					notifParams.setBigViewMessage(R.string.letter_hunt_event_completion_1_big_view);
					notifParams.setNotifName("letter_hunt_completion");
					Util.print("letter hunt event notif log: letter hunt completion: " + lettersNeededToUnlockObject);
				} else if (lettersNeededToUnlockObject > 1 && lettersNeededToUnlockObject <= 6) {
					notifType = NOTIF_LETTER_HUNT_EVENT_COMPLETION;
					// Example: 4 letters left turns %NUM% into 4 in both views.
					String smallViewText = context.getString(R.string.letter_hunt_event_completion_small_view).replace("%NUM%", lettersNeededToUnlockObject + "");
					String bigViewText = context.getString(R.string.letter_hunt_event_completion_big_view).replace("%NUM%", lettersNeededToUnlockObject + "");
					notifParams.setSmallViewMessage(smallViewText);
					notifParams.setBigViewMessage(bigViewText);
					notifParams.setNotifName("letter_hunt_completion");
					Util.print("letter hunt event notif log: letter hunt completion: " + lettersNeededToUnlockObject);
				} else {
					notifType = NOTIF_LETTER_HUNT_EVENT_LOSS_AVERSION;
					notifParams.setSmallViewMessage(R.string.letter_hunt_event_loss_aversion_small_view);
					notifParams.setBigViewMessage(R.string.letter_hunt_event_loss_aversion_big_view);
					notifParams.setNotifName("letter_hunt_loss_aversion");
					Util.print("letter hunt event notif log: letter hunt loss aversion: " + lettersNeededToUnlockObject);
				}
				break;
			}
			default:
				break;
		}

		GenericImageNotificationParams genericImageNotificationParams = new GenericImageNotificationParams(context);
		sendNotif(0, notifParams, genericImageNotificationParams);
	}

	/**
	 * Posts an xpromo notif in big-text style. The field notifType is set first; then a local of
	 * the same name holds the code, and code 0 means nothing to send. The xpromo daily cap is
	 * checked here, and a skip is tracked with code 3. An empty text from quests also ends the
	 * method.
	 */
	public void handleXpromoNotif(int alarmNo) {
		notifType = NOTIF_XPROMO_NOTIF;

		int notifType = xpromoNotifTypeAndReward.intValue();
		if (notifType == 0) {
			return;
		}
		if (isXpromoNotifLimitReached()) {
			PSPNGameSpecific.sendXpromoNotifTracking(xpromoNotifInfo, xpromoGameInstalledInfo, 0, 3);
			return;
		}
		String notifContent = quests.getNotifStringForType(xpromoNotifTypeAndReward);
		if (notifContent.equals("")) {
			return;
		}

		NotificationParams notifParams = new NotificationParams(context);
		notifParams.setBigViewMessage(notifContent);
		notifParams.setAlarmNo(alarmNo);
		notifParams.setNotifName("xpromo_notif");

		sendNotif(2, notifParams, new GenericImageNotificationParams(this.context));
	}

	/**
	 * Reports jigsaw progress out of 30 pieces when the single event loads and allows jigsaw
	 * notifs. Example: 25 collected leaves 5, so progress1 gets %NUM% = 5 and %X% = 's'. With 29
	 * collected, 1 is left and %X% becomes empty. With 19 collected, 11 are left, above 10, so the
	 * progress2 copy is used.
	 */
	public void handleSingleEventJigsawNotification(int alarmNo, String trackDays) {
		boolean isJigsawEventNotifEnabled = SingleEvent.load() && SingleEvent.shouldSetJigsawNotification();
		if (isJigsawEventNotifEnabled) {
			SingleEvent.load();
			NotificationParams notifParams = new NotificationParams(context);
			notifParams.setAlarmNo(alarmNo);
			notifParams.setTrackDay(trackDays);
			int event_jigsaw_pieces_remaining = 30 - SingleEvent.getNumJigsawPiecesCollected();
			String notifCopyText;

			if (event_jigsaw_pieces_remaining <= 10) {
				String notifText = context.getResources().getString(R.string.jigsaw_event_progress1);
				notifText = notifText.replace("%NUM%", event_jigsaw_pieces_remaining + "");
				if (event_jigsaw_pieces_remaining > 1) {
					notifText = notifText.replace("%X%", ("s"));
				} else {
					notifText = notifText.replace("%X%", (""));
				}
				notifCopyText = notifText;
				notifType = NOTIF_JIGSAW_PROGRESS1;
				notifParams.setSmallViewMessage(notifCopyText);
				notifParams.setBigViewMessage(notifCopyText);
				notifParams.setNotifName("jigsaw_notif1");
			} else {
				String notifText = context.getResources().getString(R.string.jigsaw_event_progress2);
				notifCopyText = notifText;
				notifType = NOTIF_JIGSAW_PROGRESS2;
				notifParams.setSmallViewMessage(notifCopyText);
				notifParams.setBigViewMessage(notifCopyText);
				notifParams.setNotifName("jigsaw_notif2");
			}

			isLapserNotif = false;
			int notifStyle = NOTIF_ORDINARY;
			GenericImageNotificationParams genericImageNotificationParams = new GenericImageNotificationParams(context);
			sendNotif(notifStyle, notifParams, genericImageNotificationParams);
		}
	}

	/**
	 * Image notif (style 1) with the coin-sack art. Its kind has a separate cap, counted in
	 * rv_times_sent against game's rewarded videos cap instead of the shared count.
	 */
	public void handleRewardedVideosNotif(int alarmNo, String trackDays){
		NotificationParams notifParams = new NotificationParams(context);
		notifType = NOTIF_REWARDED_VIDEOS;
		notifParams.setAlarmNo(alarmNo);
		notifParams.setTrackDay(trackDays);
		notifParams.setNotifName("rv_click");

		GenericImageNotificationParams genericImageNotificationParams = new GenericImageNotificationParams(context);
		genericImageNotificationParams.setCTAText("");
		genericImageNotificationParams.setCTAIcon(R.drawable.big_button);
		genericImageNotificationParams.setIconResource(R.drawable.notif_coin_sack);
		genericImageNotificationParams.setBackground(R.drawable.notif_bg_07);
		genericImageNotificationParams.setSmallViewResource(R.layout.event_generic_small);
		genericImageNotificationParams.setLargeTextImage(R.drawable.notif_rv_big_view_text);
		genericImageNotificationParams.setSmallTextImage(R.drawable.notif_rv_small_view_text);
		genericImageNotificationParams.setBigViewPaddingTop(20);
		sendNotif(1, notifParams, genericImageNotificationParams);
	}

	/**
	 * Alarm 37 picks the stage 2 copy; any other alarm (38 from onReceive) picks stage 3. Each
	 * puts the word in quotes into %WORD%. setImageNotif returns style 3 for both kinds when the
	 * V2 variant is on, otherwise the plain text style 0.
	 */
	public void handleTOTDNotif(int alarmNo, String trackDays) {
		NotificationParams notifParams = new NotificationParams(context);
		GenericImageNotificationParams genericImageNotificationParams = new GenericImageNotificationParams(context);
		String totdWord = game.getTotdWord();

		if (alarmNo == 37) {
			notifType = NOTIF_TOTD_STAGE_2;
			notifParams.setSmallViewMessage(R.string.totd_stage_2_small);
			String bigViewMessage = context.getString(R.string.totd_stage_2_big).replace("%WORD%", "\"" + totdWord + "\"");
			notifParams.setBigViewMessage(bigViewMessage);
			notifParams.setNotifName("totd_notif1");
		} else {
			notifType = NOTIF_TOTD_STAGE_3;
			notifParams.setSmallViewMessage(R.string.totd_stage_3_small);
			String bigViewMessage = context.getString(R.string.totd_stage_3_big).replace("%WORD%", "\"" + totdWord + "\"");
			notifParams.setBigViewMessage(bigViewMessage);
			notifParams.setNotifName("totd_notif2");
		}

		notifParams.setAlarmNo(alarmNo);

		int notifStyle = setImageNotif(notifType, genericImageNotificationParams, 0);
		sendNotif(notifStyle, notifParams, genericImageNotificationParams);
	}

	/**
	 * Applies the gates, builds and posts a notification from the params, then updates counters.
	 * The order is foreground check, shared or separate daily cap, running-event filter, build,
	 * then the on-screen priority check. It returns true only when notify was called, and every
	 * false return leaves the counters untouched. It reads the static notifType and textOrImage,
	 * which the caller and the builders set.
	 */
	private boolean sendNotif(int notifStyle, NotificationParams notifparams, GenericImageNotificationParams genericImageNotificationParams) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The channel is created on API level O and later before any builder refers to it by id.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {
			NotificationChannel channel = new NotificationChannel(Constants.NOTIFICATION_CHANNEL, "WordJam", NotificationManager.IMPORTANCE_HIGH);
			notificationManager.createNotificationChannel(channel);
		}
		textOrImage = "text";
		testNotifType = 0;
		// Style 1 or 3, or the revamp kind, counts as 'image'; style 2 counts as 'expandable';
		// anything else as 'text'.
		if (notifStyle == 1 || notifStyle == 3 || notifType == NOTIF_DAILY_BONUS_REVAMP) {
			textOrImage = "image";
			testNotifType = 1;
		}
		if (notifStyle == 2) {
			textOrImage = "expandable";
			testNotifType = 1;
		}

		String trackDays = notifparams.getTrackDay();

		// The local notifType is the notif name string. It shadows the static int kind, which is
		// read below as this.notifType.
		String notifType = notifparams.getNotifName();
		int alarmNo = notifparams.getAlarmNo();
		boolean isXpromoNotif = this.notifType == NOTIF_XPROMO_NOTIF;
		boolean obeyGlobalNotifCap = quests.getShouldObeyGlobalNotifCap();

		if ((notifType == "bonus_db") || (this.notifType == NOTIF_DAILY_BONUS_REVAMP)) {//for image notifs in terms of day
			notifType += ("_" + notifparams.getDayType());
		}

		// While the app is live and not paused, nothing is posted. Only the skip is tracked, with
		// xpromo tracking code 1.
		if (!inTestMode && (appLive && !appPaused)) {
			Track.trackCounterNative("local", "not_sent", trackDays, notifType, "app_open", textOrImage, "", "1", "");
			if (isXpromoNotif) {
				PSPNGameSpecific.sendXpromoNotifTracking(xpromoNotifInfo, xpromoGameInstalledInfo, 0, 1);
			}
			return false;
		}

		String reason = "not_blocked";
		// With notifications disabled for the app on API level N and later, the post still goes
		// ahead but is tracked as not_sent with reason game_blocked.
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) && notificationManager != null && !notificationManager.areNotificationsEnabled()) {
			reason = "game_blocked";
		}

		if ((!inTestMode)) {
			// Xpromo notifs ignore the shared daily cap unless quests says they obey it. Skipped
			// ones get xpromo tracking code 2.
			if (isDailyNotifLimitReached() && (!isXpromoNotif || (isXpromoNotif && obeyGlobalNotifCap))) {
				Track.trackCounterNative("local", "not_sent", trackDays, notifType, "limit_reached", textOrImage, "", "1", "");
				if (isXpromoNotif) {
					PSPNGameSpecific.sendXpromoNotifTracking(xpromoNotifInfo, xpromoGameInstalledInfo, 0, 2);
				}
				return false;
			}
		}

		// The event filter applies only when notifOptsVariant is 0 and the player is in a loaded
		// leaderboard event. The end time is in seconds, so it is multiplied by 1000 before
		// comparing with the millisecond clock. An end time of 0, or one already passed, lets
		// every kind through.
		boolean eventRunning = notifOptsVariant == 0 && Event.load() && Event.isUserPutInLeaderboard();
		if (eventRunning && !isXpromoNotif) {
			long timestamp = Event.getEventEndTimestamp() * 1000L;

			if (!(timestamp == 0 || (Util.getCurrentTimestampMs()) >= timestamp)) {//While an event is running, only event related notifs are sent
				boolean shouldClearNotification = false;
				// Kinds allowed during a running event: the event notifs, plus the daily bonus
				// calendar and revamp kinds.
				int[] shouldClearNotificationTypes = {NOTIF_EVENT_CAN_OVERTAKE, NOTIF_EVENT_CLOSE_PODIUM, NOTIF_EVENT_EXPIRE, NOTIF_EVENT_OVER, NOTIF_EVENT_OVERTAKE, NOTIF_EVENT_PODIUM, NOTIF_DAILY_BONUS_CALENDAR, NOTIF_EVENT_CHEST_UNLOCKED, NOTIF_EVENT_CHEST_CLOSE, NOTIF_EVENT_CHEST_HUNT, NOTIF_DAILY_BONUS_REVAMP};
				for (int i : shouldClearNotificationTypes) {
					if (this.notifType == i) {
						shouldClearNotification = true;
						break;
					}
				}
				if (!shouldClearNotification) {
					Track.trackCounterNative("local", "not_sent", trackDays, notifType, "event_running", textOrImage, "", "1", "");
					return false;
				}
			}
		}
		Intent intent;
		// FLAG_ACTIVITY_SINGLE_TOP lets a click reuse AppActivity when it is already on top. The
		// bundle carries the name, track day, alarm number, style label and day type.
		intent = new Intent(context, AppActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		Bundle bundle = new Bundle();
		bundle.putString("from", "local");
		Util.print("Track day:" + trackDays);
		bundle.putString("day", trackDays);
		bundle.putString("notifName", notifType);
		bundle.putString("alarmNo", alarmNo + "");
		bundle.putString("textOrImage", textOrImage);
		bundle.putString("dayType", notifparams.getDayType());
		if (isXpromoNotif) {
			bundle.putString("xpromoNotifType", getXpromoNotifTypeAndReward().toString());
			bundle.putString("xpromoNotifInfo", (xpromoNotifInfo + "$" + xpromoGameInstalledInfo));
		}

		intent.putExtras(bundle);
		lastNotifBundle = bundle;
		Util.print("Click tracking - on send:" + trackDays + ":" + notifType + ":"
				+ alarmNo + ":" + textOrImage + ":" + testNotifType + ":" + this.notifType + ":" + notifparams.getDayType());
		// The request code is the current time in seconds plus the hash of the notif's name (its tag).
		// Each notif therefore gets its own PendingIntent, and FLAG_UPDATE_CURRENT does not rewrite the
		// extras of another one, posted in an earlier second or shown beside it.
		int n = (int) Util.getCurrentTimestamp() + String.valueOf(notifType).hashCode();
		PendingIntent contentIntent = PendingIntent.getActivity(context, n, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		String title = notifparams.getTitle();

		String bigViewMessage = notifparams.getBigViewMessage();
		String smallViewMessage = notifparams.getSmallViewMessage();
		String actionText = notifparams.getActionText();
		Bitmap largeIcon = notifparams.getLargeIcon();
		Bitmap smallIcon = notifparams.getSmallIcon();
		Bitmap logo = notifparams.getLogo();
		int smallLayoutId = notifparams.getSmallLayoutId();

		Notification notif;
		if (notifStyle == 2) {
			// Style 2 is expandable. Style 1 uses views generated from the image params, and style
			// 3 generates them from the small and big messages. Any other style goes through
			// getNotif. Both image paths pass the small message as imageNotif's content title.
			notif = expandableNotif(contentIntent, title, bigViewMessage, largeIcon, genericImageNotificationParams.getExpandableImage(), isXpromoNotif);
		} else if (notifStyle == 1) {
			notif = imageNotif(contentIntent, title, smallViewMessage, smallViewMessage, largeIcon, genericImageNotificationParams.generateBigView(), genericImageNotificationParams.generateSmallView());
		} else if (notifStyle == 3) {
			notif = imageNotif(contentIntent, title, smallViewMessage, smallViewMessage, largeIcon, genericImageNotificationParams.generateBigView(notifparams.getBigViewMessage()), genericImageNotificationParams.generateSmallView(notifparams.getSmallViewMessage()));
		} else {
			notif = getNotif(contentIntent, title, smallViewMessage, bigViewMessage, largeIcon, smallIcon, actionText, this.notifType, smallLayoutId, null, logo);
		}


		// For piggy kinds, unless the app is blocked, the tracking reason becomes the label for
		// the current piggy level from Constants.TRACK_PIGGY_LEVEL; level 1 uses index 0.
		int[] piggyNotifTypes = {NOTIF_PIGGY_FULL, NOTIF_PIGGY_ON_STORE, NOTIF_PIGGY_RESET, NOTIF_PIGGY_RESET_2};
		boolean shouldSetPiggyTracking = false;
		for (int i : piggyNotifTypes) {
			if (this.notifType == i) {
				shouldSetPiggyTracking = true;
				break;
			}
		}

		if (shouldSetPiggyTracking && !reason.equals("game_blocked")) {
			int currentLevel = game.getCurrentPiggyLevel();
			reason = Constants.TRACK_PIGGY_LEVEL[currentLevel - 1];
		}

		// Xpromo notifs skip the priority check against notifs already shown.
		if (shouldSendNotif(notificationManager, notifType, trackDays) || isXpromoNotif) {
			Util.print("NotifLog: New notif " + notifType + " will be sent");
			setNotifTriggered(this.notifType, context);
			// Posted with its name as tag, which shouldSendNotif reads from the shown notifs and
			// cancels by (tag, 10009) to keep the priority. Xpromo uses id 10012.
			notificationManager.notify(notifType, isXpromoNotif ? 10012 : 10009, notif);
			// Xpromo posts count toward the shared daily count only when they obey the global cap.
			// Every xpromo post counts toward the xpromo count.
			if (!isXpromoNotif || (isXpromoNotif && obeyGlobalNotifCap)) {
				incDailyNotifSent();
			}
			if (isXpromoNotif) {
				incXpromoNoitfSent();
				PSPNGameSpecific.sendXpromoNotifTracking(xpromoNotifInfo, xpromoGameInstalledInfo, 1, -1);
				xpromoNotifInfo = "";
				xpromoGameInstalledInfo = "";
			}
			// Per-kind sent counter for MachineLearningData, keyed by the camel-cased name plus
			// NotifSent.
			MachineLearningData.incMLData(Util.fromUnderscoreCaseToCamelCase(notifType) + "NotifSent");
			// A daily challenge post advances the copy index modulo 4 (3 becomes 0) and records
			// today's day of year. That blocks another daily challenge the same day in the
			// handlers that compare day_sent.
			if (this.notifType == NOTIF_DAILY_CHALLENGE) {
				Calendar c = Calendar.getInstance();
				SharedPreferences sp = context.getSharedPreferences("dailyPuzzlePrefs", 0);
				int notifIndex = sp.getInt("notif_sent", 0);

				sp.edit().putInt("notif_sent", (notifIndex + 1) % 4).putInt("day_sent", c.get(Calendar.DAY_OF_YEAR)).apply();
			}
			long now = Util.getCurrentTimestamp();
			// handleDailyNotif sets false, so its posts move the last daily notif time forward.
			// handleAlarmAfter sets true and leaves that time alone.
			if (!notifparams.isNewNotif()) {
				try {
					flags.setLastDailyNotif(now);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Flags are saved with the 'alarm' source on every post, whether or not the time
			// changed.
			flags.save("alarm");
			if (reason == "game_blocked") {
				Track.trackCounterNative("local", "not_sent", trackDays, reason, alarmNo + "", "", "", "1", "");
			} else {
				Track.trackCounterNative("local", "sent", trackDays, notifType, alarmNo + "", textOrImage, reason, "1", "");
			}
			Analytics.notifSentEventFor(trackDays, alarmNo + "", notifType, textOrImage);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Reads the xpromo fields from the alarm's info JSON. xpromoNotifType holds two codes joined
	 * by '_': the first is used when the promoted game is installed, the second when it is not.
	 * For example, '5_7' gives 5 if installed and 7 otherwise. A null type, day or time slot, or a
	 * game id missing from XPromoConstants.PSGAMEIDS, sets the code to 0.
	 */
	public void setUpXpromoNotifType(String customData) {
		try {
			JSONObject notifObject = new JSONObject(customData);
			if (notifObject.isNull("xpromoNotifType") || notifObject.isNull("day") || notifObject.isNull("timeSlot")) {
				this.setXpromoNotifTypeAndReward(0);
				return;
			}
			// Split with limit -1 keeps empty parts. A missing or non-numeric gameToBeInstalled,
			// or a code that fails to parse, throws into the empty catch below and leaves the
			// fields as they were.
			String[] xpromoNotifTypes = notifObject.getString("xpromoNotifType").split("_", -1);
			String day = notifObject.getString("day");
			String timeSlot = notifObject.getString("timeSlot");
			Integer gameToBeInstalled = Integer.parseInt(notifObject.getString("gameToBeInstalled"));
			int index = -1;
			// The id's position in PSGAMEIDS also indexes the package id list used for the install
			// check.
			for (int i = 0; i < XPromoConstants.PSGAMEIDS.length; i++) {
				if (gameToBeInstalled.equals(XPromoConstants.PSGAMEIDS[i])) {
					index = i;
					break;
				}
			}
			if (index == -1) {
				this.setXpromoNotifTypeAndReward(0);
				return;
			}
			Integer isAppInstalled = 0;
			if (Util.isAppInstalled(XPromoConstants.PSGamesPackageIds[index])) {
				isAppInstalled = 1;
				this.setXpromoNotifTypeAndReward(Integer.parseInt(xpromoNotifTypes[0]));
			} else {
				this.setXpromoNotifTypeAndReward(Integer.parseInt(xpromoNotifTypes[1]));
			}

			// Example: installed game 12 on day 3 in slot 2 with code 5 gives '1_12' and '5_3_2'.
			xpromoGameInstalledInfo = isAppInstalled.toString() + "_" + gameToBeInstalled.toString();
			xpromoNotifInfo = getXpromoNotifTypeAndReward().toString() + "_" + day + "_" + timeSlot;
		} catch (Exception e) {
		}
	}

	public Integer getXpromoNotifTypeAndReward() {
		return xpromoNotifTypeAndReward;
	}

	public void setXpromoNotifTypeAndReward(Integer xpromoNotifTypeAndReward) {
		this.xpromoNotifTypeAndReward = xpromoNotifTypeAndReward;
	}

	/**
	 * Called after every counted post. Counters in notifsLimitPrefs are kept per dd/MM/yyyy date.
	 * On a new date the shared count, the unslotted flag and the separate caps (rv_times_sent,
	 * ad_click_notif_times_sent) are zeroed first.
	 */
	private void incDailyNotifSent() {
		Context ctx = this.context;
		SharedPreferences sp = ctx.getSharedPreferences("notifsLimitPrefs", 0);
		int nTimes = sp.getInt("times_sent", -1);
		String date = sp.getString("date_sent", "01/01/2000");
		int unslottedNotifSentCount = sp.getInt("unslotted_sent", 0);
		// Unslotted kinds (piggy resets and jigsaw progress) set unslotted_sent to 1 rather than
		// adding to it. When notifOptsVariant is non-zero, isDailyNotifLimitReached adds that
		// value to the cap, so one such post a day opens one extra slot. Example: cap 3 with a
		// piggy reset among the posts allows 4 that day.
		int[] unslottedNotifTypes = {NOTIF_PIGGY_RESET, NOTIF_PIGGY_RESET_2, NOTIF_JIGSAW_PROGRESS1, NOTIF_JIGSAW_PROGRESS2};
		Calendar c = Calendar.getInstance();
		String dateNow = new SimpleDateFormat("dd/MM/yyyy").format(c.getTime());
		// A new date zeroes the counts before this post is added, so the first post of a day
		// stores 1.
		if (!date.equals(dateNow)) {
			resetSeparateCapNotifs();
			nTimes = 0;
			unslottedNotifSentCount = 0;
		}
		boolean shouldResetNotifSentCount = !doesNotifHaveSeparateCap();
		if (shouldResetNotifSentCount) {
			nTimes++;
			boolean notifSentUnslotted = false;
			for (int unslottedType : unslottedNotifTypes) {
				if (this.notifType == unslottedType) {
					notifSentUnslotted = true;
					break;
				}
			}
			if (notifSentUnslotted) {
				unslottedNotifSentCount = 1;
			}

			Util.print("NotifLog: notif limit: times sent on " + dateNow + " is " + nTimes);
		} else {
			// Separate-cap kinds add 1 to their own key and leave times_sent as it was. A JSON
			// error returns before the date is stamped.
			HashMap notifsAndSentKeys = getSeparateNotifCapAndSentKey();
			if (notifsAndSentKeys.containsKey(this.notifType)) {
				JSONObject jo = (JSONObject) notifsAndSentKeys.get(this.notifType);
				try {
					String spSentKey = jo.getString("spSentKey");
					int notifSentCount = sp.getInt(spSentKey, 0);
					notifSentCount++;
					sp.edit().putInt(spSentKey, notifSentCount).apply();
					Util.print("rv_notif: incrementing cap:" + notifSentCount);
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
			}
		}
		sp.edit().putString("date_sent", dateNow).putInt("times_sent", nTimes).putInt("unslotted_sent", unslottedNotifSentCount).apply();
	}

	/**
	 * Counts xpromo posts per day in notifs_limit_pref_xpromo, restarting at 1 on a new date;
	 * isXpromoNotifLimitReached reads the same keys.
	 */
	private void incXpromoNoitfSent() {
		Context ctx = this.context;
		SharedPreferences sp = ctx.getSharedPreferences("notifs_limit_pref_xpromo", 0);
		int nTimes = sp.getInt("times_sent_xpromo", -1);
		String date = sp.getString("date_sent_xpromo", "01/01/2000");
		Calendar c = Calendar.getInstance();
		String dateNow = new SimpleDateFormat("dd/MM/yyyy").format(c.getTime());
		if (!date.equals(dateNow)) {
			nTimes = 0;
		}
		nTimes++;
		sp.edit().putString("date_sent_xpromo", dateNow).putInt("times_sent_xpromo", nTimes).apply();
	}

	/**
	 * True only when the stored date is today and the relevant count has reached its cap. Example:
	 * cap 3 with times_sent 3 dated today blocks. The same count dated yesterday does not, since
	 * the first post of the day resets it. Separate-cap kinds are judged only against their own
	 * cap.
	 */
	private boolean isDailyNotifLimitReached() {
		Context ctx = this.context;
		SharedPreferences sp = ctx.getSharedPreferences("notifsLimitPrefs", 0);
		int nTimes = sp.getInt("times_sent", -1);
		String date = sp.getString("date_sent", "01/01/2000");
		int unslottedNotifSentCount = sp.getInt("unslotted_sent", 0);
		Calendar c = Calendar.getInstance();
		String dateNow = new SimpleDateFormat("dd/MM/yyyy").format(c.getTime());
		int notifsCap = game.getAllNotificationCap();
		// The unslotted extra applies only when the stored date is today and notifOptsVariant is
		// non-zero.
		boolean sendUnslottedNotif = date.equals(dateNow) && notifOptsVariant != 0;
		if (sendUnslottedNotif) {
			notifsCap += unslottedNotifSentCount;
		}

		if ((date.equals(dateNow))) {//All separate cap limits in this block
			boolean shouldExitFromsSeparateCapNotif = doesNotifHaveSeparateCap();
			if (shouldExitFromsSeparateCapNotif) {
				return isDailyLimitReachedForSeparateCapNotif();
			} else if (nTimes >= notifsCap) {
				Util.print("NotifLog: notif limit: " + notifsCap + " times sent on " + date + " is " + nTimes + ", limit reached");
				return true;
			}
		}
		return false;
	}

	/**
	 * True when at least the quests cap was posted today; counts dated on earlier days never
	 * block.
	 */
	private boolean isXpromoNotifLimitReached() {
		SharedPreferences sp = context.getSharedPreferences("notifs_limit_pref_xpromo", 0);
		int nTimes = sp.getInt("times_sent_xpromo", -1);
		String date = sp.getString("date_sent_xpromo", "01/01/2000");
		Calendar c = Calendar.getInstance();
		String today = new SimpleDateFormat("dd/MM/yyyy").format(c.getTime());
		int xpromoNotifCap = quests.getXpromoNotifCap();
		return (nTimes >= xpromoNotifCap) && date.equals(today);
	}

	/**
	 * Takes milliseconds and compares only the day of year with now, not the year, so the same
	 * date a year apart also matches.
	 */
	public static boolean isTodaysTimestamp(long timestamp) {
		Calendar timeCalendar = Calendar.getInstance();
		Calendar currentCalendar = Calendar.getInstance();

		timeCalendar.setTimeInMillis(timestamp);
		return (timeCalendar.get(Calendar.DAY_OF_YEAR) == currentCalendar.get(Calendar.DAY_OF_YEAR));
	}

	/**
	 * Plain text bonus-word jar notif: start-filling copy, or collect-now copy with the full kind
	 * when the jar is full. setNewNotif(true) keeps it from moving the last daily notif time. The
	 * bonus kinds make setNotifTriggered set the bonus flag.
	 */
	private void handleAlarmAfter(int alarmNo) {
		Util.print("Handling alarm after " + alarmNo);
		boolean isJarFull = game.isBonusJarFull();
		NotificationParams notifParams = new NotificationParams(context);
		notifParams.setTitle(R.string.game_name);
		notifParams.setSmallViewMessage(R.string.bonus_word_notif_start_filling);
		notifParams.setBigViewMessage(R.string.bonus_word_notif_start_filling);
		notifParams.setActionText(R.string.getBonus);
		notifParams.setLargeIcon(R.drawable.compass_word);
		notifParams.setSmallIcon(R.drawable.notif_game_icon);
		notifParams.setLogo(R.drawable.notif_game_icon);
		notifType = NOTIF_BONUS_WORDS;
		notifParams.setSmallLayoutId(R.layout.notif_small);
		notifParams.setTrackDay(getTrackDay());
		notifParams.setNewNotif(true);
		notifParams.setAlarmNo(alarmNo);
		notifParams.setNotifName("bonus_word");

		if (isJarFull) {
			notifParams.setNotifName("bonus_word_full");
			notifParams.setSmallViewMessage(R.string.bonus_word_notif_collect_now);
			notifParams.setBigViewMessage(R.string.bonus_word_notif_collect_now);
			notifType = NOTIF_BONUS_WORDS_FULL;
		}

		GenericImageNotificationParams genericImageNotificationParams = new GenericImageNotificationParams(context);
		sendNotif(NOTIF_ORDINARY, notifParams, genericImageNotificationParams);
	}

	/**
	 * Builds a notif with custom views, falling back to the plain text notif below API 16. The
	 * content title is the bigViewMessage argument, which every caller fills with the small
	 * message. The small view becomes the collapsed content, and the big view is attached after
	 * build as bigContentView. A null view is left unset.
	 */
	private Notification imageNotif(PendingIntent contentIntent, String title, String bigViewMessage, String smallViewMessage, Bitmap largeIcon, RemoteViews bigView, RemoteViews smallView) {
		//Will return a view containing a notification image
		Notification notif = null;
		if (Build.VERSION.SDK_INT < 16) {
			textOrImage = "text";
			notif = commonNotif(contentIntent, title, bigViewMessage, largeIcon);
		} else {
			textOrImage = "image";
			Notification.Builder bldr = new Notification.Builder(context).setContentTitle(bigViewMessage)
					.setContentIntent(contentIntent)
					.setAutoCancel(true)
					.setLargeIcon(largeIcon)
					.setSmallIcon(R.mipmap.icon_notif);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				bldr.setChannelId(Constants.NOTIFICATION_CHANNEL);
			}

			if (smallView != null) {
				bldr.setContent(smallView);
			}

			notif = bldr.build();
			// bigContentView is set on the built Notification and replaces any big view the
			// builder made.
			if (bigView != null) {
				notif.bigContentView = bigView;
			}
		}
		return notif;
	}

	/**
	 * Chooses the text-style builder. When the saved app-open version differs from the installed
	 * version code, a plain text notif with the small icon as large icon is returned. Otherwise
	 * spinner kinds get the spinner layouts, invite-friends kinds the friends layout, and all
	 * others the plain text notif. friendBitmaps is null when called from sendNotif.
	 */
	private Notification getNotif(PendingIntent contentIntent, String title, String smallViewMessage, String bigViewMessage, Bitmap largeIcon, Bitmap smallIcon, String actionText, int notifType, int smallLayoutId, Bitmap[] friendBitmaps, Bitmap logo) {
		if (game.getAppOpenVersion() != Util.getVersionCode()) {
			return commonNotif(contentIntent, title, bigViewMessage, smallIcon);
		}
		if (notifType == NOTIF_SPINNER) {
			return getSpinnerNotif(contentIntent, title, smallViewMessage, largeIcon);
		} else if (notifType == NOTIF_INVITE_FRIENDS) {
			textOrImage = "text";
			return getInviteFriendsNotif(contentIntent, title, smallViewMessage, bigViewMessage, largeIcon, actionText, friendBitmaps);
		} else {
			textOrImage = "text";
			return commonNotif(contentIntent, title, bigViewMessage, largeIcon);
		}
	}

	/**
	 * Builds daily-bonus style custom views. The big view gets the message, action text, preview
	 * image and logo. The small view uses the given layout id with the small icon, falling back to
	 * the large icon when none is given. The action buttons and the whole notif share one
	 * PendingIntent.
	 */
	private Notification getNotification(PendingIntent contentIntent, String title, String smallViewMessage, String bigViewMessage, Bitmap largeIcon, Bitmap smallIcon, String actionText, int notifType, int smallLayoutId, Bitmap logo) {
		RemoteViews bigView = new RemoteViews(context.getPackageName(), R.layout.notif_dailybonus);
		bigView.setTextViewText(R.id.notif_msg, bigViewMessage);
		bigView.setTextViewText(R.id.lets_play, actionText);
		bigView.setOnClickPendingIntent(R.id.lets_play, contentIntent);
		bigView.setImageViewBitmap(R.id.notif_preview, largeIcon);
		bigView.setImageViewBitmap(R.id.notif_icon, logo);
		if (smallIcon == null) {
			smallIcon = largeIcon;
		}

		RemoteViews smallView = new RemoteViews(context.getPackageName(), smallLayoutId);

		smallView.setTextViewText(R.id.notif_msg, smallViewMessage);
		smallView.setTextViewText(R.id.lets_play, actionText);
		smallView.setOnClickPendingIntent(R.id.lets_play, contentIntent);
		smallView.setImageViewBitmap(R.id.notif_icon, smallIcon);


		return imageNotif(contentIntent, title, smallViewMessage, bigViewMessage, largeIcon, bigView, smallView);
	}

	/**
	 * When the app is not live, schedules a check after APP_STOP_INTERVAL (120000 ms) that ends
	 * the process with System.exit(0) if the app is still not live then. The interval choice
	 * compares the alarm type with NOTIF_EVENT_CAN_OVERTAKE (15), and both intervals are equal.
	 */
	private void exitApp() {
		Util.print("exit application :: appLive: " + appLive);
		int appStopInterval = this.type == NOTIF_EVENT_CAN_OVERTAKE ? APP_STOP_INTERVAL_EVENT : APP_STOP_INTERVAL;
		if (!appLive) {
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					try {
						if (!appLive) {
							System.exit(0);
						}
					} catch (Exception e) {
						logCrashlyticsException(e);
					}
				}
			}, appStopInterval);
		}
	}

	/**
	 * Builds the style 2 notif on the compat builder with the title and big message. bigPicture is
	 * a drawable resource id, decoded for the picture style. After building, textOrImage is set to
	 * 'expandable' and testNotifType to 0.
	 */
	private Notification expandableNotif(PendingIntent contentIntent, String title, String bigViewMessage, Bitmap largeIcon, int bigPicture, boolean isXpromoNotif) {
		// Expandable notification: big text for xpromo notifs, big picture otherwise
		Bitmap bigLargeIcon = BitmapFactory.decodeResource(context.getResources(), bigPicture);
		NotificationCompat.Builder bldr = new NotificationCompat.Builder(context, Constants.NOTIFICATION_CHANNEL)
				.setContentTitle(title)
				.setContentText(bigViewMessage)
				.setContentIntent(contentIntent)
				.setLargeIcon(largeIcon)
				.setSmallIcon(R.mipmap.icon_notif)
				.setOnlyAlertOnce(true)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true);

		if (isXpromoNotif) {
			bldr.setStyle(new NotificationCompat.BigTextStyle().bigText(bigViewMessage));
		} else {
			bldr.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bigLargeIcon));
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			bldr.setChannelId(Constants.NOTIFICATION_CHANNEL);
		}

		Notification notif = bldr.build();
		textOrImage = "expandable";
		testNotifType = 0;
		return notif;
	}

	/**
	 * Four-friend invite layout. It falls back to the plain text notif unless exactly four bitmaps
	 * are given and textOrImage is not 'text'. The first friend image doubles as the small view
	 * icon.
	 */
	private Notification getInviteFriendsNotif(PendingIntent contentIntent, String title, String smallViewMessage, String bigViewMessage, Bitmap largeIcon, String actionText, Bitmap[] friendsLargeIcon) {
		Util.print("textOrImage is  " + textOrImage);
		if (friendsLargeIcon == null || friendsLargeIcon.length != 4 || textOrImage.equals("text")) {
			return commonNotif(contentIntent, title, smallViewMessage, largeIcon);
		}
		RemoteViews bigView = new RemoteViews(context.getPackageName(), R.layout.notif_invitefriends);
		bigView.setTextViewText(R.id.invite_msg, bigViewMessage);
		bigView.setTextViewText(R.id.invite, actionText);
		bigView.setOnClickPendingIntent(R.id.invite, contentIntent);
		bigView.setImageViewBitmap(R.id.friend_0, friendsLargeIcon[0]);
		bigView.setImageViewBitmap(R.id.friend_1, friendsLargeIcon[1]);
		bigView.setImageViewBitmap(R.id.friend_2, friendsLargeIcon[2]);
		bigView.setImageViewBitmap(R.id.friend_3, friendsLargeIcon[3]);

		RemoteViews smallView = new RemoteViews(context.getPackageName(), R.layout.notif_small);

		smallView.setTextViewText(R.id.notif_msg, smallViewMessage);
		smallView.setTextViewText(R.id.lets_play, actionText);
		smallView.setOnClickPendingIntent(R.id.lets_play, contentIntent);
		smallView.setImageViewBitmap(R.id.notif_icon, friendsLargeIcon[0]);

		return imageNotif(contentIntent, title, smallViewMessage, smallViewMessage, largeIcon, bigView, smallView);
	}

	/**
	 * The spinner layouts are used as they are; no text or images are set on them here.
	 */
	private Notification getSpinnerNotif(PendingIntent contentIntent, String title, String message, Bitmap largeIcon) {
		RemoteViews bigView = new RemoteViews(context.getPackageName(), R.layout.notif_spinner_large);
		RemoteViews smallView = new RemoteViews(context.getPackageName(), R.layout.notif_spinner);

		return imageNotif(contentIntent, title, message, message, largeIcon, bigView, smallView);
	}

	/**
	 * Daily bonus custom views: the big view shows the action text and preview image, the small
	 * view the message and action text. Both buttons open the notif's intent.
	 */
	private Notification getDailyBonusNotif(PendingIntent contentIntent, String title, String message, Bitmap largeIcon, String actionText) {
		RemoteViews bigView = new RemoteViews(context.getPackageName(), R.layout.notif_dailybonus);
		bigView.setTextViewText(R.id.lets_play, actionText);
		bigView.setImageViewBitmap(R.id.notif_preview, largeIcon);
		bigView.setOnClickPendingIntent(R.id.lets_play, contentIntent);

		RemoteViews smallView = new RemoteViews(context.getPackageName(), R.layout.notif_small);
		smallView.setTextViewText(R.id.notif_msg, message);
		smallView.setTextViewText(R.id.lets_play, actionText);
		smallView.setOnClickPendingIntent(R.id.lets_play, contentIntent);

		return imageNotif(contentIntent, title, message, message, largeIcon, bigView, smallView);
	}

	/**
	 * Plain text notif used by every fallback path. It uses big-text style so the full message
	 * shows when expanded, cancels itself on tap and alerts only once. It also resets textOrImage
	 * to 'text' and testNotifType to 0.
	 */
	private Notification commonNotif(PendingIntent contentIntent, String title, String message, Bitmap largeIcon) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, Constants.NOTIFICATION_CHANNEL)
				.setContentTitle(title)
				.setContentText(message)
				.setContentIntent(contentIntent)
				.setLargeIcon(largeIcon)
				.setSmallIcon(R.mipmap.icon_notif)
				.setOnlyAlertOnce(true)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(message));

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			builder.setChannelId(Constants.NOTIFICATION_CHANNEL);
		}

		Notification notif = builder.build();
		textOrImage = "text";
		testNotifType = 0;
		return notif;

	}

	/**
	 * Compass layouts: the big view gets the big message and preview image, the small view the
	 * short message. Both action buttons open the notif's intent.
	 */
	private Notification getCompassNotif(PendingIntent contentIntent, String title, String message, String bigViewMessage, Bitmap largeIcon, String actionText) {
		RemoteViews bigView = new RemoteViews(context.getPackageName(), R.layout.notif_compass);
		bigView.setTextViewText(R.id.notif_msg, bigViewMessage);
		bigView.setTextViewText(R.id.lets_play, actionText);
		bigView.setOnClickPendingIntent(R.id.lets_play, contentIntent);
		bigView.setImageViewBitmap(R.id.notif_preview, largeIcon);

		RemoteViews smallView = new RemoteViews(context.getPackageName(), R.layout.notif_compass_small);

		smallView.setTextViewText(R.id.notif_msg, message);
		smallView.setTextViewText(R.id.lets_play, actionText);
		smallView.setOnClickPendingIntent(R.id.lets_play, contentIntent);
		return imageNotif(contentIntent, title, message, message, largeIcon, bigView, smallView);
	}

	public int getAlarmD0D1NotifCounter() {
		return ALARM_D0_D1_NOTIF_COUNTER;
	}

	/**
	 * Copy, icon, background and text images for a calendar reward day. Days 1 to 7 get their own
	 * copy and icon; day 7 and any other day share the day-7 text images, and other days use the
	 * generic copy and icon. The background is the same for every day. handleDailyNotif reads the
	 * keys viewMessage, icon, bg, bigText and smallText.
	 */
	private HashMap getDailyBonusCalendarText(int rewardDay) {
		Util.print("Daily bonus reward day is->" + rewardDay);
		HashMap<String, Object> returnStrings = new HashMap<>();
		int smallText = R.drawable.notif_dbc_small_text_day_07;
		int bigText = R.drawable.notif_dbc_large_text_day_07;
		int bg = R.drawable.notif_dbc_bg;
		switch (rewardDay) {
			case 1: {
				returnStrings.put("viewMessage", context.getResources().getString(R.string.daily_bonus_day1));
				returnStrings.put("icon", R.drawable.notif_dbc_icon_day_01);
				returnStrings.put("bg", bg);
				returnStrings.put("bigText", R.drawable.notif_dbc_large_text_day_01);
				returnStrings.put("smallText", R.drawable.notif_dbc_small_text_day_01);
				break;
			}
			case 2: {
				returnStrings.put("viewMessage", context.getResources().getString(R.string.daily_bonus_day2));
				returnStrings.put("icon", R.drawable.notif_dbc_icon_day_02);
				returnStrings.put("bg", bg);
				returnStrings.put("bigText", R.drawable.notif_dbc_large_text_day_02);
				returnStrings.put("smallText", R.drawable.notif_dbc_small_text_day_02);
				break;
			}
			case 3: {
				returnStrings.put("viewMessage", context.getResources().getString(R.string.daily_bonus_day3));
				returnStrings.put("icon", R.drawable.notif_dbc_icon_day_03);
				returnStrings.put("bg", bg);
				returnStrings.put("bigText", R.drawable.notif_dbc_large_text_day_03);
				returnStrings.put("smallText", R.drawable.notif_dbc_small_text_day_03);
				break;
			}
			case 4: {
				returnStrings.put("viewMessage", context.getResources().getString(R.string.daily_bonus_day4));
				returnStrings.put("icon", R.drawable.notif_dbc_icon_day_04);
				returnStrings.put("bg", bg);
				returnStrings.put("bigText", R.drawable.notif_dbc_large_text_day_04);
				returnStrings.put("smallText", R.drawable.notif_dbc_small_text_day_04);
				break;
			}
			case 5: {
				returnStrings.put("viewMessage", context.getResources().getString(R.string.daily_bonus_day5));
				returnStrings.put("icon", R.drawable.notif_dbc_icon_day_05);
				returnStrings.put("bg", bg);
				returnStrings.put("bigText", R.drawable.notif_dbc_large_text_day_05);
				returnStrings.put("smallText", R.drawable.notif_dbc_small_text_day_05);
				break;
			}
			case 6: {
				returnStrings.put("viewMessage", context.getResources().getString(R.string.daily_bonus_day6));
				returnStrings.put("icon", R.drawable.notif_dbc_icon_day_06);
				returnStrings.put("bg", bg);
				returnStrings.put("bigText", R.drawable.notif_dbc_large_text_day_06);
				returnStrings.put("smallText", R.drawable.notif_dbc_small_text_day_06);
				break;
			}
			case 7: {
				returnStrings.put("viewMessage", context.getResources().getString(R.string.daily_bonus_day7));
				returnStrings.put("icon", R.drawable.notif_dbc_icon_day_07);
				returnStrings.put("bg", bg);
				returnStrings.put("bigText", bigText);
				returnStrings.put("smallText", smallText);
				break;
			}
			default: {
				returnStrings.put("viewMessage", context.getResources().getString(R.string.daily_bonus_generic));
				returnStrings.put("icon", R.drawable.notif_dbc_icon_generic);
				returnStrings.put("bg", bg);
				returnStrings.put("bigText", bigText);
				returnStrings.put("smallText", smallText);
				break;
			}
		}
		return returnStrings;
	}

	/**
	 * Image-notif art for the calendar reward day. The day comes from getNextDailyRewardDay rather
	 * than being passed in, so it is the non-revamp reward day. Days 1 to 6 get their own art; day
	 * 7 and any other value get the day-7 art. setImageNotif reads the three keys.
	 */
	private HashMap getDailyBonusCalendarImageParams() {
		int rewardDay = 0;
		rewardDay = game.getNextDailyRewardDay();
		Util.print("log for image notif: Daily bonus reward day is->" + rewardDay);
		HashMap<String, Integer> returnImages = new HashMap<>();
		int largeTxtImg = R.drawable.image_notif_text_bonusdb_d7_big;
		int smallTxtImg = R.drawable.image_notif_text_bonusdb_d7_small;
		int notifIconResourceLarge = R.drawable.image_notif_icon_bonusdb_d7;

		switch (rewardDay) {
			case 1: {
				returnImages.put("notifIconResourceLarge", R.drawable.image_notif_icon_bonusdb_d1);
				returnImages.put("notifLargeTxtImg", R.drawable.image_notif_text_bonusdb_d1_big);
				returnImages.put("notifSmallTxtImg", R.drawable.image_notif_text_bonusdb_d1_small);
				break;
			}
			case 2: {
				returnImages.put("notifIconResourceLarge", R.drawable.image_notif_icon_bonusdb_d2);
				returnImages.put("notifLargeTxtImg", R.drawable.image_notif_text_bonusdb_d2_big);
				returnImages.put("notifSmallTxtImg", R.drawable.image_notif_text_bonusdb_d2_small);
				break;
			}
			case 3: {
				returnImages.put("notifIconResourceLarge", R.drawable.image_notif_icon_bonusdb_d3);
				returnImages.put("notifLargeTxtImg", R.drawable.image_notif_text_bonusdb_d3_big);
				returnImages.put("notifSmallTxtImg", R.drawable.image_notif_text_bonusdb_d3_small);
				break;
			}
			case 4: {
				returnImages.put("notifIconResourceLarge", R.drawable.image_notif_icon_bonusdb_d4);
				returnImages.put("notifLargeTxtImg", R.drawable.image_notif_text_bonusdb_d4_big);
				returnImages.put("notifSmallTxtImg", R.drawable.image_notif_text_bonusdb_d4_small);
				break;
			}
			case 5: {
				returnImages.put("notifIconResourceLarge", R.drawable.image_notif_icon_bonusdb_d5);
				returnImages.put("notifLargeTxtImg", R.drawable.image_notif_text_bonusdb_d5_big);
				returnImages.put("notifSmallTxtImg", R.drawable.image_notif_text_bonusdb_d5_small);
				break;
			}
			case 6: {
				returnImages.put("notifIconResourceLarge", R.drawable.image_notif_icon_bonusdb_d6);
				returnImages.put("notifLargeTxtImg", R.drawable.image_notif_text_bonusdb_d6_big);
				returnImages.put("notifSmallTxtImg", R.drawable.image_notif_text_bonusdb_d6_small);
				break;
			}
			case 7: {
				returnImages.put("notifIconResourceLarge", notifIconResourceLarge);
				returnImages.put("notifLargeTxtImg", largeTxtImg);
				returnImages.put("notifSmallTxtImg", smallTxtImg);
				break;
			}
			default: {
				returnImages.put("notifIconResourceLarge", notifIconResourceLarge);
				returnImages.put("notifLargeTxtImg", largeTxtImg);
				returnImages.put("notifSmallTxtImg", smallTxtImg);
				break;
			}
		}
		return returnImages;
	}

	/**
	 * Maps each separate-cap kind to its cap from game and its preferences key: rewarded videos to
	 * rv_times_sent, ad-click comeback to ad_click_notif_times_sent. The map is rebuilt on each
	 * call, so cap values from game are read fresh every time.
	 */
	private HashMap getSeparateNotifCapAndSentKey() {
		HashMap hashMap = new HashMap();
		JSONObject jo = getJsonObjForSeperateNotifCap(game.getRewardedVideosDailyNotifCap(), "rv_times_sent");
		hashMap.put(NOTIF_REWARDED_VIDEOS, jo);
		Util.print("rv_notif: notif cap hashmap created:" + hashMap.toString());
		jo = getJsonObjForSeperateNotifCap(game.getAdClickComebackDailyNotifCap(), "ad_click_notif_times_sent");
		hashMap.put(NOTIF_AD_CLICK_COMEBACK_NOTIF, jo);
		Util.print("ad click notifs: notif cap hashmap created: " + hashMap.toString());
		return hashMap;
	}

	/**
	 * Packs a cap and its preferences key as notifCap and spSentKey. A put error is printed, and
	 * the object is returned as far as it was filled.
	 */
	private JSONObject getJsonObjForSeperateNotifCap(int n, String timesSentKey) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("notifCap", n);
			jo.put("spSentKey", timesSentKey);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo;
	}

	/**
	 * True when the static notifType is one of the two separate-cap kinds; incDailyNotifSent and
	 * isDailyNotifLimitReached branch on it.
	 */
	private boolean doesNotifHaveSeparateCap() {
		int[] separateCapNotifTypes = {NOTIF_REWARDED_VIDEOS, NOTIF_AD_CLICK_COMEBACK_NOTIF};
		for (int separateNotifCapType : separateCapNotifTypes) {
			if (this.notifType == separateNotifCapType) {
				Util.print("ad click notifs: notif has separate cap: " + this.notifType);
				return true;
			}
		}
		Util.print("ad click notifs: notif deosn't have separateCap: " + this.notifType);
		return false;
	}

	/**
	 * Zeroes both separate counts; incDailyNotifSent calls it on the first post of a new date.
	 */
	private void resetSeparateCapNotifs() {
		Context ctx = this.context;
		SharedPreferences sp = ctx.getSharedPreferences("notifsLimitPrefs", 0);
		sp.edit().putInt("rv_times_sent", 0).putInt("ad_click_notif_times_sent", 0).apply();
	}

	/**
	 * Compares the kind's own count with its cap: cap 2 with 2 sent blocks, 1 sent does not. Kinds
	 * missing from the map, or a JSON error, count as not reached. It is only called when the
	 * stored date is today.
	 */
	private boolean isDailyLimitReachedForSeparateCapNotif() {
		Context ctx = this.context;
		SharedPreferences sp = ctx.getSharedPreferences("notifsLimitPrefs", 0);
		HashMap notifsAndSentKeys = getSeparateNotifCapAndSentKey();
		if (notifsAndSentKeys.containsKey(this.notifType)) {
			JSONObject jo = (JSONObject) notifsAndSentKeys.get(this.notifType);
			try {
				int notifCap = jo.getInt("notifCap");
				String spSentKey = jo.getString("spSentKey");
				Util.print("rv_notif: notif cap info:" + this.notifType + " " + sp.getInt(spSentKey, 0) + " " + notifCap);
				Util.print("ad click notifs: notif cap info: " + this.notifType + " " + sp.getInt(spSentKey, 0) + " " + notifCap);
				if (sp.getInt(spSentKey, 0) >= notifCap) {
					Util.print("rv_notif: notif cap reached for this notif" + this.notifType);
					Util.print("ad click notifs: notif cap reached for this notif: " + this.notifType);
					return true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Util.print("rv_notif: notif cap not reached for this notif" + this.notifType);
		Util.print("ad click notifs: notif cap not reached for this notif: " + this.notifType);
		return false;
	}

	/**
	 * Compares the new notif's name with each shown notif's tag, using a priority string from game
	 * in which a lower level number outranks a higher one. It returns true below API level M, when
	 * nothing is shown, or when the priority string is null or does not split into two parts. It
	 * also returns true on reaching a shown notif with no tag.
	 */
	private boolean shouldSendNotif(NotificationManager nm, String notifType, String trackDays) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			StatusBarNotification[] bars = nm.getActiveNotifications();
			if (bars.length == 0) {
				return true;
			}
			String notifsPriority = game.getNotifsPriority();
			if (notifsPriority == null) {
				return true;
			}
			// Format: "name1-name2-...:level1-level2-..."
			String[] parts = notifsPriority.split(":");
			if (parts.length != 2) {
				return true;
			}
			// Example: 'bonus-hint:1-2' gives bonus level 1 and hint level 2. A new hint while the
			// bonus is shown is blocked; a new bonus while the hint is shown cancels the hint. The
			// level half needs at least as many integer entries as the name half, or this loop
			// throws.
			String[] notifPriority = parts[0].split("-");
			String[] notifPriorityLevel = parts[1].split("-");
			HashMap priorityMap = new HashMap();

			for (int i = 0; i < notifPriority.length; i++) {
				priorityMap.put(notifPriority[i], Integer.parseInt(notifPriorityLevel[i]));
				Util.print("notif log: " + notifPriority[i] + " : " + Integer.parseInt(notifPriorityLevel[i]));
			}

			// Every shown notif is checked in turn. Cancellations made for earlier tags stay in
			// effect even if a later tag then blocks the new notif. Names missing from the map are
			// skipped.
			for (StatusBarNotification bar : bars) {
				String tag = bar.getTag();
				if (tag == null) {
					Util.print("notif log: existing tag " + tag + " is null");
					return true;
				}
				if (priorityMap.containsKey(notifType) && priorityMap.containsKey(tag)) {
					int existingNotifLevel = (int) priorityMap.get(tag);
					int newNotifLevel = (int) priorityMap.get(notifType);
					if (newNotifLevel > existingNotifLevel) {
						Track.trackCounterNative("local", "not_sent", trackDays, notifType, "low_priority", tag, "", "1", "");
						Util.print("notif log: New notif " + notifType + " will not be sent, due to lower priority than " + tag);
						return false;
					} else if (newNotifLevel == existingNotifLevel) {
						Track.trackCounterNative("local", "replaced", trackDays, tag, "sent_earlier", notifType, "", "1", "");
						Util.print("notif log: New notif " + notifType + " will replace notif of same priority " + tag);
						nm.cancel(tag, 10009);
						MachineLearningData.incMLData(Util.fromUnderscoreCaseToCamelCase(tag) + "NotifReplace");
					} else {
						Track.trackCounterNative("local", "replaced", trackDays, tag, "low_priority", notifType, "", "1", "");
						Util.print("notif log: New notif " + notifType + " will replace notif " + tag);
						nm.cancel(tag, 10009);
						MachineLearningData.incMLData(Util.fromUnderscoreCaseToCamelCase(tag) + "NotifReplace");
					}
				} else {
					Util.print("notif log: " + notifType + (priorityMap.containsKey(notifType)) + " or " + tag + (priorityMap.containsKey(tag)) + " priority does not exist");
				}
			}
		}
		return true;
	}

	/**
	 * Piggy offers by alarm type. Types 25 (full) and 26 (store) are each limited to two posts,
	 * counted in piggyPrefs keys that this class never resets. Types 27 and 28 (reset) have no
	 * limit, but their counter still grows. The piggy level from game selects the icon, and a
	 * level below 1 sends nothing. The notif is always image style 1, and the counter grows only
	 * after a post.
	 */
	public void handlePiggyNotifs(int piggyAlarmType, int alarmNo) {

		SharedPreferences sp = context.getSharedPreferences("piggyPrefs", 0);

		String timesSentKey;
		int timesRequired;
		if (piggyAlarmType == 25) {
			timesSentKey = "full_piggy_times_sent";
			timesRequired = 2;
		} else if (piggyAlarmType == 26) {
			timesSentKey = "store_piggy_times_sent";
			timesRequired = 2;
		} else {
			timesSentKey = "reset_piggy_times_sent";
			timesRequired = -1;
		}
		int nTimes = sp.getInt(timesSentKey, 0);
		if (timesRequired != -1 && nTimes >= timesRequired) {
			return;
		}

		int piggyLevel = game.getCurrentPiggyLevel();
		if(piggyLevel < 1) {
			return;
		}

		// Indexed by piggyLevel - 1: level 1 is basic and level 6 emerald. A level above 6 has no
		// entry and throws here.
		int[] icons = {R.drawable.notif_icon_piggy_basic, R.drawable.notif_icon_piggy_bronze, R.drawable.notif_icon_piggy_silver, R.drawable.notif_icon_piggy_gold, R.drawable.notif_icon_piggy_ruby, R.drawable.notif_icon_piggy_emerald};
		int[] timerIcons = {R.drawable.notif_icon_piggy_basic_timer, R.drawable.notif_icon_piggy_bronze_timer, R.drawable.notif_icon_piggy_silver_timer, R.drawable.notif_icon_piggy_gold_timer, R.drawable.notif_icon_piggy_ruby_timer, R.drawable.notif_icon_piggy_emerald_timer};

		NotificationParams notifParams = new NotificationParams(context);
		GenericImageNotificationParams genericImageNotificationParams = new GenericImageNotificationParams(context);
		notifParams.setAlarmNo(alarmNo);
		switch (piggyAlarmType) {
			case 25: {
				notifType = NOTIF_PIGGY_FULL;
				notifParams.setSmallViewMessage(R.string.piggy_notif_piggy_full_small);
				notifParams.setBigViewMessage(R.string.piggy_notif_piggy_full_big);
				notifParams.setNotifName("piggy_notif1");
				genericImageNotificationParams.setCTAText("");
				genericImageNotificationParams.setCTAIcon(R.drawable.notif_cta_buy_now);
				genericImageNotificationParams.setIconResource(icons[piggyLevel - 1]);
				genericImageNotificationParams.setBackground(R.drawable.notif_bg_08);
				genericImageNotificationParams.setLargeTextImage(R.drawable.notif_text_piggy_full_big);
				genericImageNotificationParams.setSmallTextImage(R.drawable.notif_text_piggy_full_small);
				genericImageNotificationParams.setBigViewResource(R.layout.notif_generic_large_new);
				break;
			}
			case 26: {
				notifType = NOTIF_PIGGY_ON_STORE;
				notifParams.setSmallViewMessage(R.string.piggy_notif_piggy_store_small);
				notifParams.setBigViewMessage(R.string.piggy_notif_piggy_store_big);
				notifParams.setNotifName("piggy_notif2");
				genericImageNotificationParams.setCTAText("");
				genericImageNotificationParams.setCTAIcon(R.drawable.notif_cta_buy_now);
				genericImageNotificationParams.setIconResource(icons[piggyLevel - 1]);
				genericImageNotificationParams.setBackground(R.drawable.notif_bg_06);
				genericImageNotificationParams.setLargeTextImage(R.drawable.notif_text_piggy_store_big);
				genericImageNotificationParams.setSmallTextImage(R.drawable.notif_text_piggy_store_small);
				genericImageNotificationParams.setBigViewResource(R.layout.notif_generic_large_new);
				break;
			}
			case 27: {
				notifType = NOTIF_PIGGY_RESET;
				notifParams.setSmallViewMessage(R.string.piggy_notif_piggy_reset_small);
				notifParams.setBigViewMessage(R.string.piggy_notif_piggy_reset_big);
				notifParams.setNotifName("piggy_notif3");
				genericImageNotificationParams.setCTAText("");
				genericImageNotificationParams.setCTAIcon(R.drawable.notif_cta_buy_now);
				genericImageNotificationParams.setIconResource(timerIcons[piggyLevel - 1]);
				genericImageNotificationParams.setBackground(R.drawable.notif_bg_09);
				genericImageNotificationParams.setLargeTextImage(R.drawable.notif_text_piggy_reset_big);
				genericImageNotificationParams.setSmallTextImage(R.drawable.notif_text_piggy_reset_small);
				genericImageNotificationParams.setBigViewResource(R.layout.notif_generic_large_new);
				break;
			}
			case 28: {
				notifType = NOTIF_PIGGY_RESET_2;
				notifParams.setSmallViewMessage(R.string.piggy_notif_piggy_reset_small);
				notifParams.setBigViewMessage(R.string.piggy_notif_piggy_reset_big);
				notifParams.setNotifName("piggy_notif4");
				genericImageNotificationParams.setCTAText("");
				genericImageNotificationParams.setCTAIcon(R.drawable.notif_cta_buy_now);
				genericImageNotificationParams.setIconResource(timerIcons[piggyLevel - 1]);
				genericImageNotificationParams.setBackground(R.drawable.notif_bg_09);
				genericImageNotificationParams.setLargeTextImage(R.drawable.notif_text_piggy_reset_big);
				genericImageNotificationParams.setSmallTextImage(R.drawable.notif_text_piggy_reset_small);
				genericImageNotificationParams.setBigViewResource(R.layout.notif_generic_large_new);
				break;
			}
			default: {
				notifType = NOTIF_PIGGY_FULL;
				notifParams.setSmallViewMessage(R.string.piggy_notif_piggy_full_small);
				notifParams.setBigViewMessage(R.string.piggy_notif_piggy_full_big);
				notifParams.setNotifName("piggy_notif1");
				genericImageNotificationParams.setCTAText("");
				genericImageNotificationParams.setCTAIcon(R.drawable.notif_cta_buy_now);
				genericImageNotificationParams.setIconResource(icons[piggyLevel - 1]);
				genericImageNotificationParams.setBackground(R.drawable.notif_bg_08);
				genericImageNotificationParams.setLargeTextImage(R.drawable.notif_text_piggy_store_big);
				genericImageNotificationParams.setSmallTextImage(R.drawable.notif_text_piggy_store_small);
				genericImageNotificationParams.setBigViewResource(R.layout.notif_generic_large_new);
				break;
			}
		}

		int notifStyle = 1;
		boolean sentNotif = sendNotif(notifStyle, notifParams, genericImageNotificationParams);

		if (sentNotif) {
			sp.edit().putInt(timesSentKey, (nTimes + 1)).apply();
		}

	}

	/**
	 * Sets the bonus-word and event flags through Util so that at most one is true. Bonus-word
	 * kinds set the bonus flag, the event-over kind sets the event flag, and anything else clears
	 * both. sendNotif calls it just before posting.
	 */
	public static void setNotifTriggered(int type, Context context) {
		switch (type) {
			case NOTIF_BONUS_WORDS_FULL:
			case NOTIF_BONUS_WORDS:
				Util.setBonusWordNotifTriggered("bonus", true, context);
				Util.setEventNotifTriggered("event", false, context);
				break;
			case NOTIF_EVENT_OVER:
				Util.setEventNotifTriggered("event", true, context);
				Util.setBonusWordNotifTriggered("bonus", false, context);
				break;
			default:
				Util.setEventNotifTriggered("event", false, context);
				Util.setBonusWordNotifTriggered("bonus", false, context);
		}
	}

	/**
	 * Returns the style for a kind and fills the matching image params. Spinner kinds always get
	 * style 1. Otherwise, with game's V2 variant at 0, the passed style comes back untouched. With
	 * it on, the daily bonus, daily quest, hint, compass hint, daily challenge and calendar kinds
	 * get style 1 art, the two TOTD kinds get style 3 dynamic text, and any other kind keeps the
	 * passed style and params.
	 */
	public int setImageNotif(int notifType, GenericImageNotificationParams genericImageNotificationParams, int returnStatus) {
		Util.print("log for image notif: inside set notif function, notif type is" + notifType + " and style is " + returnStatus);
		int defaultHeadingColor = context.getResources().getColor(com.mbridge.msdk.R.color.black);

		boolean isCustomizeableNotif = false;
		int defaultCtaImage = 0;
		int defaultIconResourceSmall = 0;
		int defaultIconResourceLarge = 0;
		int defaultBgImage = 0;
		int defaultTextImage = 0;
		int defaultSmallTextImage = 0;
		int defaultBigViewLayout = 0;
		int defaultSmallViewLayout = 0;

		// The spinner image notif is shown regardless of the experiment
		if (notifType == NOTIF_SPINNER) {
			returnStatus = 1;
			isCustomizeableNotif = true;
			defaultCtaImage = R.drawable.big_button_spin_now;
			defaultIconResourceSmall = R.drawable.notif_spinner_icon;
			defaultIconResourceLarge = R.drawable.notif_spinner_icon;
			defaultBgImage = R.drawable.notif_spinner_bg;
			defaultTextImage = R.drawable.notif_text_spinner_ready_big;
			defaultSmallTextImage = R.drawable.notif_text_spinner_ready_small;
			defaultBigViewLayout = R.layout.generic_notif_large;
			defaultSmallViewLayout = R.layout.event_generic_small;
		}

		// For the calendar kind, the art set by handleDailyNotif stays in place while the variant
		// is off and is replaced by the image_notif art when it is on.
		if (game.getNotifOptsV2Variant() == 0 && !isCustomizeableNotif) {
			return returnStatus;
		}

		String defaultHeadingString = "";
		String defaultSubHeadingString = "";
		String defaultSmallHeadingString = "";
		int defaultIconResource = 0;

		switch (notifType) {
			case NOTIF_DAILY_BONUS: {
				returnStatus = 1;
				isCustomizeableNotif = true;
				defaultSmallViewLayout = R.layout.image_notif_small;
				defaultBigViewLayout = R.layout.image_notif_large;
				defaultCtaImage = R.drawable.image_notif_cta_claim;
				defaultIconResourceSmall = R.drawable.image_notif_icon_jam_small;
				defaultIconResourceLarge = R.drawable.image_notif_icon_daily_reward;
				defaultBgImage = R.drawable.image_notif_bg_04;
				defaultTextImage = R.drawable.image_notif_text_daily_reward_big;
				defaultSmallTextImage = R.drawable.image_notif_text_daily_reward_small;
				break;
			}
			case NOTIF_DAILY_QUEST: {
				returnStatus = 1;
				isCustomizeableNotif = true;
				defaultSmallViewLayout = R.layout.image_notif_small;
				defaultBigViewLayout = R.layout.image_notif_large;
				defaultCtaImage = R.drawable.image_notif_cta_play;
				defaultIconResourceSmall = R.drawable.image_notif_icon_jam_small;
				defaultIconResourceLarge = R.drawable.image_notif_icon_extra_coins;
				defaultBgImage = R.drawable.image_notif_bg_03;
				defaultTextImage = R.drawable.image_notif_text_extra_coins_big;
				defaultSmallTextImage = R.drawable.image_notif_text_extra_coins_small;
				break;
			}
			case NOTIF_HINT: {
				returnStatus = 1;
				isCustomizeableNotif = true;
				defaultSmallViewLayout = R.layout.image_notif_small;
				defaultBigViewLayout = R.layout.image_notif_large;
				defaultCtaImage = R.drawable.image_notif_cta_claim;
				defaultIconResourceSmall = R.drawable.image_notif_icon_jam_small;
				defaultIconResourceLarge = R.drawable.image_notif_icon_free_hint;
				defaultBgImage = R.drawable.image_notif_bg_02;
				defaultTextImage = R.drawable.image_notif_text_free_hint_big;
				defaultSmallTextImage = R.drawable.image_notif_text_free_hint_small;
				break;
			}
			case NOTIF_COMPASS_HINT: {
				returnStatus = 1;
				isCustomizeableNotif = true;
				defaultSmallViewLayout = R.layout.image_notif_small;
				defaultBigViewLayout = R.layout.image_notif_large;
				defaultCtaImage = R.drawable.image_notif_cta_play;
				defaultIconResourceSmall = R.drawable.image_notif_icon_jam_small;
				defaultIconResourceLarge = R.drawable.image_notif_icon_brain;
				defaultBgImage = R.drawable.image_notif_bg_01;
				defaultTextImage = R.drawable.image_notif_text_brain_workout_big;
				defaultSmallTextImage = R.drawable.image_notif_text_brain_workout_small;
				break;
			}
			case NOTIF_DAILY_CHALLENGE: {
				SharedPreferences sp = context.getSharedPreferences("dailyPuzzlePrefs", 0);
				int notifIndex = sp.getInt("notif_sent", 0);
				if (notifIndex == 3) {
					defaultIconResourceSmall = R.drawable.dp_icon_big_02;
					defaultIconResourceLarge = R.drawable.dp_icon_big_02;
				} else {
					defaultIconResourceSmall = R.drawable.dp_icon_big_01;
					defaultIconResourceLarge = R.drawable.dp_icon_big_01;
				}

				// Text images are looked up by the copy text index being used
				String copyIndex = String.valueOf(notifIndex + 1);
				// Example: stored index 2 looks up dp_big_text_03 and dp_small_text_03 by name; a
				// drawable name that does not exist yields resource id 0. Index 3 also switches to
				// the second icon above.
				String idString = "dp_big_text_0" + copyIndex;
				defaultTextImage = context.getResources().getIdentifier(idString, "drawable", context.getPackageName());
				idString = "dp_small_text_0" + copyIndex;
				defaultSmallTextImage = context.getResources().getIdentifier(idString, "drawable", context.getPackageName());

				returnStatus = 1;
				isCustomizeableNotif = true;
				defaultSmallViewLayout = R.layout.event_generic_small;
				defaultBigViewLayout = R.layout.generic_notif_large;
				defaultCtaImage = R.drawable.big_button;
				defaultBgImage = R.drawable.notif_bg_02;
				break;
			}
			case NOTIF_TOTD_STAGE_2: {
				String totdWord = game.getTotdWord();
				// Stage 2 puts the word after Util.getCommaSeperatedStringCharacters into the big
				// sub-heading, and the plain word into the small heading, both in quotes.
				String stage2Message = Util.getCommaSeperatedStringCharacters(totdWord);
				defaultHeadingString = context.getString(R.string.totd_img_stage_2_heading_big);
				defaultSubHeadingString = context.getString(R.string.totd_img_stage_2_sub_heading_big).replace("%WORD%", "\"" + stage2Message + "\"");
				defaultSmallHeadingString = context.getString(R.string.totd_img_stage_2_small).replace("%WORD%", "\"" + totdWord + "\"");
				returnStatus = 3;
				isCustomizeableNotif = true;
				defaultSmallViewLayout = R.layout.generic_notif_dynamic_text_small;
				defaultBigViewLayout = R.layout.generic_notif_dynamic_text_big;
				defaultCtaImage = R.drawable.big_button;
				defaultBgImage = R.drawable.notif_bg_06;
				defaultIconResource = R.drawable.notif_icon_totd_word_revealed;
				break;
			}
			case NOTIF_TOTD_STAGE_3: {
				String totdWord = game.getTotdWord();
				defaultHeadingString = context.getString(R.string.totd_img_stage_3_heading_big);
				defaultSubHeadingString = context.getString(R.string.totd_img_stage_3_sub_heading_big).replace("%WORD%", "\"" + totdWord + "\"");
				defaultSmallHeadingString = context.getString(R.string.totd_img_stage_3_small);
				returnStatus = 3;
				isCustomizeableNotif = true;
				defaultSmallViewLayout = R.layout.generic_notif_dynamic_text_small;
				defaultBigViewLayout = R.layout.generic_notif_dynamic_text_big;
				defaultCtaImage = R.drawable.big_button;
				defaultBgImage = R.drawable.notif_bg_06;
				defaultIconResource = R.drawable.notif_icon_totd_almost_done;
				break;
			}
			case NOTIF_DAILY_BONUS_CALENDAR: {
				HashMap imageDetails = getDailyBonusCalendarImageParams();
				Util.print("log for image notif: image notif for dbc set 3" + (Integer) imageDetails.get("notifIconResourceLarge"));
				defaultIconResourceLarge = (Integer) imageDetails.get("notifIconResourceLarge");
				defaultTextImage = (Integer) imageDetails.get("notifLargeTxtImg");
				defaultSmallTextImage = (Integer) imageDetails.get("notifSmallTxtImg");
				returnStatus = 1;
				isCustomizeableNotif = true;
				defaultSmallViewLayout = R.layout.image_notif_small;
				defaultBigViewLayout = R.layout.image_notif_large;
				defaultCtaImage = R.drawable.image_notif_cta_claim;
				defaultIconResourceSmall = R.drawable.image_notif_icon_jam_small;
				defaultBgImage = R.drawable.image_notif_bg_04;
				break;
			}
			default:
				break;
		}

		if (!isCustomizeableNotif) {
			return returnStatus;
		}

		// Style 1 writes the separate small and large icons, the CTA, the background, both
		// layouts, the text images and a big-view top padding of 20.
		if (returnStatus == 1) {
			genericImageNotificationParams.setCTAText("");
			genericImageNotificationParams.setIconResourceSmall(defaultIconResourceSmall);
			genericImageNotificationParams.setIconResourceLarge(defaultIconResourceLarge);
			genericImageNotificationParams.setCTAIcon(defaultCtaImage);
			genericImageNotificationParams.setBackground(defaultBgImage);
			genericImageNotificationParams.setBigViewResource(defaultBigViewLayout);
			genericImageNotificationParams.setSmallViewResource(defaultSmallViewLayout);
			genericImageNotificationParams.setLargeTextImage(defaultTextImage);
			genericImageNotificationParams.setSmallTextImage(defaultSmallTextImage);
			genericImageNotificationParams.setBigViewPaddingTop(20);
		}

		// Style 3 writes the dynamic text headings: heading size 22, sub-heading size 18 in black,
		// and an empty small sub-heading.
		if (returnStatus == 3) {
			genericImageNotificationParams.setBigViewResource(defaultBigViewLayout);
			genericImageNotificationParams.setSmallViewResource(defaultSmallViewLayout);
			genericImageNotificationParams.setCTAText("");
			genericImageNotificationParams.setIconResource(defaultIconResource);
			genericImageNotificationParams.setCTAIcon(defaultCtaImage);
			genericImageNotificationParams.setBackground(defaultBgImage);
			genericImageNotificationParams.setHeadingText(defaultHeadingString);
			genericImageNotificationParams.setDefaultHeadingSize(22);
			genericImageNotificationParams.setSubHeadingText(defaultSubHeadingString);
			genericImageNotificationParams.setDefaultSubHeadingColor(defaultHeadingColor);
			genericImageNotificationParams.setDefaultSubHeadingSize(18);
			genericImageNotificationParams.setSmallHeadingText(defaultSmallHeadingString);
			genericImageNotificationParams.setSmallSubHeadingText("");
			genericImageNotificationParams.setDefaultSmallHeadingColor(context.getResources().getColor(com.mbridge.msdk.R.color.black));
		}

		return returnStatus;
	}

}
