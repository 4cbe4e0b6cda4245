/*
 * Keeps one shared game-state object. Its fields are filled from a JSON string that Cocos2d-x
 * local storage holds under the key trcr.json, and they are exposed only through getters.
 * setContext must run before get, or get throws. get creates the instance once and then reloads it
 * from storage on every call, while getInstance returns an existing instance without reloading. An
 * absent stored string marks the first launch; a read error is logged and leaves later fields at
 * their previous or default values.
 */
package in.mellavo.tripcross;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;

// this is a singleton class to store the details of the game like
// - current level details
// - local cache sync times
public class Game {
	private static Context context = null;
	private static Game game = null;
	public static boolean isFirstLaunch = false;

	private Game() {

	}

	/**
	 * Reloads from storage on every call, so values seen through a held reference change only when
	 * get runs again. load failures are swallowed, so the returned object may still hold the field
	 * defaults.
	 */
	public static Game get() throws Exception {

		if (context == null) {
			throw new Exception(
					"Game context must be initialized before asking for game object.");
		}

		if (game == null) {
			game = new Game();
		}

		game.load();
		return game;
	}

	/**
	 * Skips the reload that get performs whenever an instance already exists, so only the first
	 * call depends on the context being set.
	 */
	public static Game getInstance() throws Exception {
		if (game != null)
			return game;
		else
			return Game.get();
	}

	public static void setContext(Context ctx) {
		context = ctx;
	}

	public static boolean isContextSet() {
		if (context != null)
			return true;
		else
			return false;
	}

	/**
	 * Returns false both on first launch and on any parse or key error; true means every required
	 * key was read.
	 */
	private boolean load() {
		String fileContents = "";
		try {
			fileContents = Cocos2dxLocalStorage
					.getItem("trcr.json");
			// Only a missing stored string counts as first launch. A present but malformed string
			// throws in the JSONObject constructor, goes to the catch below and leaves
			// isFirstLaunch unchanged.
			if (fileContents == null) {
				isFirstLaunch = true;
				return false;
			}
			JSONObject json = new JSONObject(fileContents);

			// The thirteen keys from cash through lapserNotifsVariant are required. If one is
			// absent its getter throws, fields assigned before it keep their new values, and every
			// later field keeps its old or default value.
			cash = json.getInt("cash");
			lastLogin = json.getInt("lastLogin");
			consecutiveLogins = json.getInt("consecutiveLogins");
			showAds = json.getBoolean("showAds");
			curCountry = json.getString("curCountry");
			curLevel = json.getString("curLevel");
			puzCompleted = json.getInt("puzCompleted");
			puzzleCount = json.getInt("puzzleCount");
			isPayer = json.getBoolean("isPayer");
			ansWord = json.getString("ansWord");
			localLastSync = json.getInt("localLastSync");
			appOpenVersion = json.getInt("appOpenVersion");
			lapserNotifsVariant = json.getInt("lapserNotifsVariant");
			// From here on each key is checked with has first, so stored data written without
			// these keys still loads and the matching field keeps its default.
			if (json.has("showDailyPuzzleNotifs"))
				showDailyPuzzleNotifs = json.getInt("showDailyPuzzleNotifs");
			if (json.has("showDailyPuzzleExpiryNotifs"))
				showDailyPuzzleExpiryNotifs = json
						.getInt("showDailyPuzzleExpiryNotifs");
			if (json.has("showSpinnerNotifs"))
				showSpinnerNotifs = json.getBoolean("showSpinnerNotifs");
			if (json.has("puzLeftInCountry"))
				puzLeftInCountry = json.getInt("puzLeftInCountry");
			if (json.has("puzzleScreenLayoutVariant"))
				puzzleScreenLayoutVariant = json
						.getInt("puzzleScreenLayoutVariant");
			if (json.has("showAmysQuestNotifs"))
				showAmysQuestNotifs = json.getInt("showAmysQuestNotifs");
			if (json.has("showDebugOptions"))
				showDebugOptions = json.getInt("showDebugOptions");
			if (json.has("bonusJarFull")) {
				bonusJarFull = json.getBoolean("bonusJarFull");
			}

			if (json.has("lastNotifTimestamp")) {
				lastNotifTimestamp = json.getString("lastNotifTimestamp");
			}
			if (json.has("notifsPriority")) {
				notifsPriority = json.getString("notifsPriority");
			}

			if (json.has("dailyBonusCalendarVariant")) {
				dailyBonusCalendarVariant = json
						.getInt("dailyBonusCalendarVariant");
			}

			if (json.has("numSpinsAvailable")) {
				numSpinsAvailable = json.getInt("numSpinsAvailable");
			}

			if (json.has("shouldShowDailyBonusCalendarNotif")) {
				shouldShowDailyBonusCalendarNotif = json
						.getBoolean("shouldShowDailyBonusCalendarNotif");
			}
			if (json.has("nextDailyClaimTimestamp")) {
				nextDailyClaimTimestamp = json
						.getInt("nextDailyClaimTimestamp");
			}
			if (json.has("nextDailyRewardDay")) {
				nextDailyRewardDay = json.getInt("nextDailyRewardDay");
			}

			if (json.has("imageNotifsVariant")) {
				imageNotifsVariant = json.getInt("imageNotifsVariant");
			}

			if (json.has("eventsVariant")) {
				eventsVariant = json.getInt("eventsVariant");
			}

			if (json.has("allNotificationCap")) {
				allNotificationCap = json.getInt("allNotificationCap");
			}

			if (json.has("eventNotificationCap")) {
				eventNotificationCap = json.getInt("eventNotificationCap");
			}

		} catch (Exception e) {
			// Reached on malformed JSON or a missing required key; the error is reported to
			// Crashlytics and load returns false without rethrowing.
			Crashlytics.logException(e);

			Log.i("TripCross", "No data for game yet.");
			return false;
		}

		return true;
	}

	private int cash = 0;
	private int lastLogin = 0;
	private int consecutiveLogins = 0;
	private boolean showAds = false;
	private String curCountry = "";
	private String curLevel = "";
	private int puzCompleted = 0;
	private int puzzleCount = 0;
	private boolean isPayer = false;
	private String ansWord = "";
	private int localLastSync = 0;
	private int appOpenVersion = 0;
	private int lapserNotifsVariant = 0;
	private int showDailyPuzzleNotifs = 0;
	private int showDailyPuzzleExpiryNotifs = 0;
	private boolean showSpinnerNotifs = false;
	private int puzLeftInCountry = 0;
	private int puzzleScreenLayoutVariant = 0;
	private int showAmysQuestNotifs = 0;
	private int showDebugOptions = 0;
	private boolean bonusJarFull = false;
	/**
	 * Static, unlike the other fields, so it can be read through the static getter without an
	 * instance, and its value stays in place while instance fields reload.
	 */
	private static String lastNotifTimestamp = "";
	private String notifsPriority = "";
	private int imageNotifsVariant = 0;
	private int eventsVariant = 0;
	/**
	 * Defaults of 3 and 5 apply whenever stored data lacks these caps.
	 */
	private int allNotificationCap = 3;
	private int eventNotificationCap = 5;
	private boolean shouldShowDailyBonusCalendarNotif = false;
	/**
	 * These three fields hold -1 while their keys are absent from storage, which callers can tell
	 * apart from a stored zero.
	 */
	private int nextDailyClaimTimestamp = -1;
	private int nextDailyRewardDay = -1;
	private int numSpinsAvailable = -1;
	private int dailyBonusCalendarVariant = 0;

	public int getCash() {
		return cash;
	}

	public int getLastLogin() {
		return lastLogin;
	}

	public int getConsecutiveLogins() {
		return consecutiveLogins;
	}

	public boolean getShowAds() {
		return showAds;
	}

	public String getCurCountry() {
		return curCountry;
	}

	public String getCurLevel() {
		return curLevel;
	}

	public int getPuzCompleted() {
		return puzCompleted;
	}

	public int getTotalPuzzles() {
		return puzzleCount;
	}

	public boolean getIsPayer() {
		return isPayer;
	}

	public String getAnsWord() {
		return ansWord;
	}

	public int getLocalLastSync() {
		return localLastSync;
	}

	public int getAppOpenVersion() {
		return appOpenVersion;
	}

	public int getLapserNotifsVariant() {
		return lapserNotifsVariant;
	}

	public int getShowDailyPuzzleNotifs() {
		return showDailyPuzzleNotifs;
	}

	public int getShowDailyPuzzleExpiryNotifs() {
		return showDailyPuzzleExpiryNotifs;
	}

	public boolean getShowSpinnerNotifs() {
		return showSpinnerNotifs;
	}

	public int getPuzLeftInCountry() {
		return puzLeftInCountry;
	}

	public int getPuzzleScreenLayoutVariant() {
		return puzzleScreenLayoutVariant;
	}

	public int getShowAmysQuestNotifs() {
		return showAmysQuestNotifs;
	}

	public int getShowDebugOptions() {
		return showDebugOptions;
	}

	public boolean isBonusJarFull() {
		return bonusJarFull;
	}

	public static String getLastNotifTimestamp() {
		return lastNotifTimestamp;
	}

	public String getNotifsPriority() {
		return notifsPriority;
	}

	public int getImageNotifsVariant() {
		return imageNotifsVariant;
	}

	public int getEventsVariant() {
		return eventsVariant;
	}

	public int getAllNotificationCap() {
		return allNotificationCap;
	}

	public int getEventNotificationCap() {
		return eventNotificationCap;
	}

	public boolean shouldShowDailyBonusCalendarNotif() {
		return shouldShowDailyBonusCalendarNotif;
	}

	public int getNextDailyRewardDay() {
		return nextDailyRewardDay;
	}

	/**
	 * Returns the nextDailyClaimTimestamp field, which is -1 when no value was stored.
	 */
	public int getNextdailyClaimTime() {
		return nextDailyClaimTimestamp;
	}

	public int getNumSpinsAvailable() {
		return numSpinsAvailable;
	}

	public int getDailyBonusCalendarVariant() {
		return dailyBonusCalendarVariant;
	}
}
