package in.mellavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.service.notification.StatusBarNotification;

import androidx.test.platform.app.InstrumentationRegistry;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import in.mellavo.testing.GameStart;
import in.mellavo.tripcross.R;

/** Local notifications from the program's start, with the game's state in local storage as JS writes it. */
@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {
    private final TimeZone zone = TimeZone.getDefault();
    private AppActivity activity;
    private NotificationManager nm;
    private int jsMark;

    /** The game starts, JS finishes its init, then the player leaves it: alarms fire with the game in the background. */
    @Before
    public void startAndLeaveTheGame() throws Exception {
        setLocalHour(12);
        AlarmReceiver.testDays = -1;
        activity = GameStart.start();
        jsMark = Cocos2dxJavascriptJavaBridge.getEvaluated().size();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnStop(activity);
        nm = activity.getSystemService(NotificationManager.class);
        game("{}");
        Cocos2dxLocalStorage.setItem("trcr_native_flags.json", "{\"lastDailyNotif\":0,\"lastSenderNotif\":0,"
                + "\"lastProcessing\":0,\"lastWrite\":0,\"tryReferrer\":\"\",\"lastCpuUsage\":0,\"morningNotifInd\":0,"
                + "\"eveningNotifInd\":0,\"wInfo\":\"\"}");
        Cocos2dxLocalStorage.setItem("notif_trcr_quests.json", "{\"shouldShowDailyQuestNotif\":true,"
                + "\"isDailyQuestCompleted\":false,\"xpromoNotifs\":{\"shouldSetXpromoAlarm\":true,\"xpromoNotifCap\":2,"
                + "\"xpromoNotfInformation\":[{\"daysFromXpromoClick\":\"1\",\"timeSlots\":\"1930\",\"notifType\":\"1_2\","
                + "\"gameToBeInstalled\":\"9\"}],\"notifString\":[\"\",\"Play Word Trip\",\"Word Trip misses you\"]}}");
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** The JS calls set AlarmManager entries whose intents reach AlarmReceiver with their alarm numbers. */
    @Test
    public void schedulesAlarmsThatReachAlarmReceiver() throws Exception {
        // Daily (1, 2), daily challenge (7, 8), daily quest (9) and the xpromo alarm of the quests data (17).
        GameSpecific.setupDailyAlarm();
        assertEquals("[1, 2, 7, 8, 9, 17]", alarmTypes().toString());

        Util.setupAlarmAfter(30, 3);
        GameSpecific.setAdClickComebackNotif(60);
        Util.setRewardedVideoNotif();
        assertEquals("[1, 2, 3, 7, 8, 9, 17, 35, 39]", alarmTypes().toString());

        // The slot schedule replaces the daily one.
        game("{\"notifOptsVariant\":1}");
        Util.setupDailyAlarm();
        assertEquals("[17, 31, 32, 33, 34, 39]", alarmTypes().toString());

        // The OS delivers the xpromo alarm: its info picks the copy for a game not installed.
        for (ShadowAlarmManager.ScheduledAlarm scheduled : alarms()) {
            if (shadowOf(scheduled.operation).getRequestCode() == 50) {
                activity.sendBroadcast(shadowOf(scheduled.operation).getSavedIntent());
            }
        }
        GameStart.idle(1);
        Notification xpromo = shown("xpromo_notif");
        assertEquals("Word Trip misses you", xpromo.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
    }

    /** An alarm builds and posts its notification on the channel and counts it for ML (what it sent is kept: see the caps and window). */
    @Test
    public void postsTheDailyNotifOnItsChannel() throws Exception {
        String today = new SimpleDateFormat("EEE MMM dd yyyy").format(new Date());
        Cocos2dxLocalStorage.setItem("trcr_ml.json", "{\"lastUpdatedIndex\":1,\"lastUpdatedDate\":\"" + today + "\",\"bonusNotifSent\":[0,2]}");
        Notification n = fire(1, "bonus");
        assertEquals(3, new JSONObject(Cocos2dxLocalStorage.getItem("trcr_ml.json")).getJSONArray("bonusNotifSent").getInt(1));
        assertEquals(Constants.NOTIFICATION_CHANNEL, n.getChannelId());
        assertNotNull(nm.getNotificationChannel(Constants.NOTIFICATION_CHANNEL));
        assertEquals(activity.getString(R.string.game_name), title(n));
        assertEquals(activity.getString(R.string.daily_bonus_full), text(n));
    }

    /** Each alarm number is routed to its own texts, images and layout. */
    @Test
    public void routesEachTypeToItsTextsAndLayout() throws Exception {
        // A player away five days gets the daily notif of the country of the trip.
        int lastLogin = Util.getDayOfYear() - 6;
        game("{\"lastLogin\":" + (lastLogin > 0 ? lastLogin : lastLogin + 365) + ",\"curCountry\":\"Peru\"}");
        assertEquals("Finish your trip through Peru!", text(fire(1, "country")));
        game("{}");

        long now = Util.getCurrentTimestamp();
        Cocos2dxLocalStorage.setItem("events_leaderboard.json",
                "{\"userPutInLeaderBoard\":true,\"eventEndTimeStamp\":" + (now - 60) + ",\"eventRewardClaimed\":false}");
        Cocos2dxLocalStorage.setItem("trcr_single_events_data.json", "{\"jigsawData\":{\"isJigsawStartPopupShown\":true,"
                + "\"isJigsawEventRunningOnClient\":true,\"isJigsawEndedOnClient\":false,\"jigsawEventStartTime\":" + (now - 60)
                + ",\"jigsawEventEndTime\":" + (now + 3600) + ",\"numJigsawPiecesCollected\":28}}");

        assertEquals(activity.getString(R.string.bonus_word_notif_start_filling), text(fire(3, "bonus_word")));
        assertEquals(activity.getString(R.string.daily_challenge_1), text(fire(7, "daily_challenge")));
        assertEquals(activity.getString(R.string.daily_quest_notif), text(fire(9, "daily_quest")));
        assertEquals(activity.getString(R.string.event_notif_end), text(fire(11, "event_end")));
        assertEquals(activity.getString(R.string.letter_hunt_event_start_big_view), text(fire(19, "letter_hunt_start")));
        assertEquals("Only 2 pieces left to finish the jigsaw!", text(fire(29, "jigsaw_notif1")));
        assertEquals("New letters revealed in \"ocean\". Solve the word of the day!", text(fire(37, "totd_notif1")));
        assertEquals(activity.getString(R.string.ad_click_comeback_call_subtitle), text(fire(39, "ad_click_comeback_notif")));

        // Image notifs: the title is the short copy, the views are the type's layouts.
        Notification help = fire(24, "answer_help");
        assertEquals("Can you find 'river'? Tap to get help.", title(help));
        assertEquals(R.layout.generic_notif_dynamic_text_big, help.bigContentView.getLayoutId());
        Notification piggy = fire(25, "piggy_notif1");
        assertEquals(activity.getString(R.string.piggy_notif_piggy_full_small), title(piggy));
        assertEquals(R.layout.notif_generic_large_new, piggy.bigContentView.getLayoutId());
        assertEquals(R.layout.event_generic_small, fire(35, "rv_click").contentView.getLayoutId());
    }

    /** Notifs go out from 07:00 to 22:59 only, and a daily notif not within 12 hours of the last one. */
    @Test
    public void keepsQuietHoursAndTheTwelveHourWindow() throws Exception {
        setLocalHour(3);
        activity.sendBroadcast(alarm(3));
        GameStart.idle(1);
        assertNull(shown("bonus_word"));
        assertTrue(tracked("early_or_late"));

        setLocalHour(12);
        game("{}");
        fire(1, "bonus");
        nm.cancelAll();
        activity.sendBroadcast(alarm(2));
        GameStart.idle(1);
        assertNull(shown("bonus"));
        assertTrue(tracked("sent_recently"));
    }

    /** The shared daily cap, and the separate caps of the rewarded-video and ad-click notifs, restarted each day. */
    @Test
    public void keepsTheDailyCaps() throws Exception {
        prefs().edit().putString("date_sent", "01/01/2000").putInt("ad_click_notif_times_sent", 2).apply();
        game("{\"allNotificationCap\":1,\"adClickComebackDailyNotifCap\":2}");
        Notification adClick = fire(39, "ad_click_comeback_notif");
        assertEquals("C2", shadowOf(adClick.contentIntent).getSavedIntent().getStringExtra("day"));
        assertEquals(1, prefs().getInt("ad_click_notif_times_sent", 0));

        fire(3, "bonus_word");
        activity.sendBroadcast(alarm(9));
        GameStart.idle(1);
        assertNull(shown("daily_quest"));
        assertTrue(tracked("daily_quest:limit_reached"));

        fire(35, "rv_click");
        nm.cancelAll();
        activity.sendBroadcast(alarm(35));
        GameStart.idle(1);
        assertNull(shown("rv_click"));
        assertEquals(1, prefs().getInt("rv_times_sent", 0));
    }

    /** A notif of lower priority than a shown one is not sent; one of higher priority replaces it. */
    @Test
    public void keepsPriorityAgainstShownNotifs() throws Exception {
        game("{\"notifsPriority\":\"bonus_word-daily_quest:1-2\"}");
        fire(3, "bonus_word");
        activity.sendBroadcast(alarm(9));
        GameStart.idle(1);
        assertNull(shown("daily_quest"));

        game("{\"notifsPriority\":\"daily_quest-bonus_word:1-2\"}");
        fire(9, "daily_quest");
        assertNull(shown("bonus_word"));
    }

    /** The posted notif is read back by JS, and a tap opens the game with its own extras, tracked as a click. */
    @Test
    public void tapOpensTheGameAndIsReadBack() throws Exception {
        Notification n = fire(3, "bonus_word");
        assertTrue(Util.checkForBonusNotifTrigger());
        assertFalse(Util.checkForBonusNotifTrigger());
        assertFalse(Util.checkForEventNotifTrigger());
        // Shown beside it, posted in the same second or the next.
        Notification challenge = fire(7, "daily_challenge");

        Util.setIsNotifClicked(false);
        assertEquals(AppActivity.class.getName(), tap(n).getComponent().getClassName());
        assertTrue(Util.getIsNotifClicked());
        assertTrue(tracked("local:click:C2:bonus_word:3:text"));

        // A daily challenge tap is read back once as the daily puzzle notification.
        assertFalse(Util.checkForNotifTriggerOrClicked("daily_puzzle_notification"));
        tap(challenge);
        assertTrue(Util.checkForNotifTriggerOrClicked("daily_puzzle_notification"));
        assertFalse(Util.checkForNotifTriggerOrClicked("daily_puzzle_notification"));

        // An xpromo tap is read back once with its info.
        activity.sendBroadcast(new Intent(activity, AlarmReceiver.class).putExtra("info", "{\"type\":17,"
                + "\"xpromoNotifType\":\"1_2\",\"gameToBeInstalled\":\"9\",\"day\":\"1\",\"timeSlot\":\"1930\"}"));
        GameStart.idle(1);
        Intent xpromo = tap(shown("xpromo_notif"));
        assertTrue(Util.getXpromoNotifClickedInfo().endsWith("_" + xpromo.getStringExtra("xpromoNotifInfo")));
        assertEquals("0_0.0_0_0$0", Util.getXpromoNotifClickedInfo());
    }

    /** The user taps the notification: the OS hands its intent to the running game. */
    private Intent tap(Notification n) {
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(activity, tap);
        GameStart.idle(1);
        return tap;
    }

    /** trcr.json as the game's JS writes it: the player logged in today on a 2-day streak, plus the given keys. */
    private void game(String extra) throws Exception {
        JSONObject json = new JSONObject("{\"consecutiveLogins\":2,\"puzCompleted\":3,\"puzzleCount\":100,"
                + "\"allNotificationCap\":20,\"notifOptsVariant\":0,\"notifOptsV2Variant\":0,\"notifsPriority\":\"\","
                + "\"showDailyPuzzleNotifs\":1,\"showDailyPuzzleExpiryNotifs\":1,\"bonusJarFull\":false,"
                + "\"shouldSendRVNotif\":true,\"rewardedVideosNotifTimeOffsetInMillis\":600000,\"rewardedVideosDailyNotifCap\":1,"
                + "\"isValidAdClickNotifExperiment\":true,\"adClickComebackDailyNotifCap\":1,\"totdWord\":\"ocean\","
                + "\"d0d1NotifAnsWord\":\"river\",\"puzzPartiallyComp\":true,\"dForUser\":2,\"currentSessionNumber\":3,"
                + "\"sessionLimitForD0D1Notifs\":3,\"curPiggyLevel\":2}");
        json.put("lastLogin", Util.getDayOfYear());
        JSONObject more = new JSONObject(extra);
        for (String key : more.keySet()) {
            json.put(key, more.get(key));
        }
        Cocos2dxLocalStorage.setItem("trcr.json", json.toString());
    }

    /** The OS delivers an alarm of the given number; returns the notification posted under the given name. */
    private Notification fire(int type, String name) {
        activity.sendBroadcast(alarm(type));
        GameStart.idle(1);
        Notification n = shown(name);
        assertNotNull("no notif " + name + " for alarm " + type, n);
        return n;
    }

    /** The intent an alarm of the given number delivers, as the game schedules it. */
    private Intent alarm(int type) {
        return new Intent(activity, AlarmReceiver.class).putExtra("info", "{\"type\":" + type + "}");
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf(activity.getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    /** The alarm numbers of the scheduled alarms, each an intent to AlarmReceiver. */
    private List<Integer> alarmTypes() throws Exception {
        List<Integer> types = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm scheduled : alarms()) {
            Intent intent = shadowOf(scheduled.operation).getSavedIntent();
            assertEquals(AlarmReceiver.class.getName(), intent.getComponent().getClassName());
            types.add(new JSONObject(intent.getStringExtra("info")).getInt("type"));
        }
        types.sort(null);
        return types;
    }

    private Notification shown(String name) {
        for (StatusBarNotification bar : nm.getActiveNotifications()) {
            if (name.equals(bar.getTag())) {
                return bar.getNotification();
            }
        }
        return null;
    }

    /** Whether the tracking sent to JS since the start of this test holds the given part. */
    private boolean tracked(String part) {
        List<String> all = Cocos2dxJavascriptJavaBridge.getEvaluated();
        return all.subList(jsMark, all.size()).stream().anyMatch(js -> js.contains(part));
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences("notifsLimitPrefs", 0);
    }

    private static String text(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private static String title(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    /** Sets the local time zone so that the clock reads the given hour now. */
    private static void setLocalHour(int hour) {
        int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", (hour - utc + 36) % 24 - 12)));
    }
}
