package in.mellavo.tripcross;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// this represents the list of invitable and playing facebook friends,
// along with the friends on ps
public class Friends {
	private static Context context = null;
	public static Controller friendsController = null;
	private static Friends friends = null;

	private JSONArray invitableFriends = new JSONArray();
	private JSONArray playingFriends = new JSONArray();

	private JSONArray psFriends = new JSONArray(); // this is for friends on
													// ps

	// last update timestamp
	private long lastUpdate = 0;
	private long lastPsUpdate = 0;
	private int lastReqTo = 0;

	private int lastInviteTo = 0;

	private Friends() {

	}

	/**
	 * Lazily creates the singleton and loads it from local storage on the first call only. Later
	 * calls return the same object without reloading.
	 */
	public static Friends get() throws Exception {
		if (friends == null) {
			friends = new Friends();

			// For now, read the friends file too
			friends.load();
		}
		if (friendsController == null)
			;
		return friends;
	}

	public static void setContext(Context ctx) {
		context = ctx;
	}

	// read the friends lists and timestamps from local storage
	private boolean load() {
		String fileContents = "";
		try {
			fileContents = Cocos2dxLocalStorage
					.getItem("trcr_friends.json");
			JSONObject json = new JSONObject(fileContents);

			playingFriends = json.getJSONArray("playingFriends");
			invitableFriends = json
					.getJSONArray("invitableFriends");
			lastUpdate = json.getLong("lastUpdate");
			lastReqTo = json.getInt("lastReqTo");
			lastInviteTo = json.getInt("lastInviteTo");
			// Keys are read in order with strict getters. A missing key throws after earlier
			// fields were already replaced, and the catch then saves that mixed state.
			sentAtMap = json.getJSONObject("sentAtMap");
			psFriends = json.getJSONArray("psFriends");
			lastPsUpdate = json.getLong("lastPsUpdate");

			return true;
		} catch (Exception e) {
			friends.save();
			Log.i("TripCross", "Exception when reading friends data.");
			// if failed then populate and save it
		}

		return false;
	}

	// write the friends struct to the local storage
	public boolean save() {
		JSONObject json = new JSONObject();
		try {

			json.put("playingFriends", friends.playingFriends);
			json.put("invitableFriends", friends.invitableFriends);
			json.put("psFriends", friends.psFriends);
			json.put("lastUpdate", friends.lastUpdate);
			json.put("lastPsUpdate", friends.lastPsUpdate);
			json.put("lastReqTo", friends.lastReqTo);
			json.put("lastInviteTo", friends.lastInviteTo);
			json.put("sentAtMap", friends.sentAtMap);

			Cocos2dxLocalStorage.setItem("trcr_friends.json",
					json.toString());
			return true;
		} catch (Exception e) {
			Crashlytics.logException(e);

		}
		return false;

	}

	public static void attemptUpdate() {
		// if more than a day from update, try a new update
		if (friends == null) {
			try {
				friends = get();
			} catch (Exception e) {
				Crashlytics.logException(e);
				return;
			}
		}
		Log.i("TripCross",
				"DEBUG:: Friends.java attemptUpdate Attempting friend list update");
		long tsLong = Util.getCurrentTimestamp();
		// lastUpdate is stamped only in updateInvitableFriends. If the playing-friends fetch never
		// reaches that step, the next attempt is not throttled.
		if ((tsLong - friends.lastUpdate) > 86400)
			FacebookWrapper.getPlayingFriends();
		else
			Log.i("TripCross",
					"DEBUG:: Unable to fetch friends right now "
							+ friends.lastUpdate);

		// The PS list has its own timestamp, so it is tried whether or not the Facebook fetch ran.
		attemptPsFriendsUpdate();

	}

	public static void attemptPsFriendsUpdate() {
		if (friends == null) {
			try {
				friends = get();
			} catch (Exception e) {
				Crashlytics.logException(e);
				return;
			}
		}
		Log.i("TripCross",
				"DEBUG:: Friends.java attemptPsFriendsUpdate Attempting PS friends update");
		long tsLong = Util.getCurrentTimestamp();
		if ((tsLong - friends.lastPsUpdate) > 86400)
			Friends.syncPsFriends();
		else
			Log.i("TripCross",
					"DEBUG:: Unable to fetch friends right now ");

	}

	/**
	 * Assumes the singleton exists. The cleared state is not persisted until save() is called.
	 */
	public static void reset() {
		Log.d("TripCross", "DEBUG:: reset friends called");
		friends.invitableFriends = new JSONArray();
		friends.playingFriends = new JSONArray();
		friends.psFriends = new JSONArray(); // this is for friends on
												// ps
		// last update timestamp
		friends.lastUpdate = 0;
		friends.lastPsUpdate = 0;
		friends.lastReqTo = 0;

		friends.lastInviteTo = 0;
		friends.sentAtMap = new JSONObject();
	}

	/**
	 * Update the saved friends with the results of the actual query
	 * from Facebook. This will be the list of playing friends
	 * 
	 * @param playingFriends
	 *            response holding the friends in "data"
	 */
	public static void updatePlayingFriends(JSONObject playingFriends) {
		try {
			if (friends == null) {
				try {
					friends = get();
				} catch (Exception e1) {
					Crashlytics.logException(e1);
					return;
				}
			}
			// Reloads first so that fields not carried by this response come from storage, not
			// from stale memory.
			friends.load();
			friends.playingFriends = playingFriends.getJSONArray("data");
			friends.save();

			// Chains to the invitable fetch, whose handler stamps lastUpdate and sets the fetched
			// flag.
			FacebookWrapper.getInvitableFriends();

		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * Update the saved friends with the results of the actual query
	 * from Facebook. This will be the list of invitable friends
	 * 
	 * @param invitableFriends
	 *            response holding the friends in "data"
	 */
	public static void updateInvitableFriends(JSONObject invitableFriends) {
		try {
			if (friends == null) {
				friends = get();
			}
			if (friends == null)
				return;

			friends.load();

			friends.invitableFriends = invitableFriends.getJSONArray("data");

			Log.i("TripCross",
					"Invitable friends:" + friends.invitableFriends.length());

			// Closes the one-day window used by attemptUpdate for both Facebook lists.
			friends.lastUpdate = Util.getCurrentTimestamp();

			friends.save();
			Log.i("TripCross",
					"DEBUG:: Friends fetched:"
							+ friends.invitableFriends.length() + ";"
							+ friends.playingFriends.length());

			Flags flags = Flags.get();

			flags.setFriendsFetched(true);
			flags.save("friends");

			Track.setContext(context);
			Game.setContext(context);

		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * Returns -2 when not yet loaded and -3 for an empty list. Otherwise the draw comes from
	 * 0..10, and a draw greater than the list length falls back to 0.
	 */
	public static int getRandomInvitableIndex() {
		if (friends == null)
			return -2;
		int len = friends.invitableFriends.length();
		if (len == 0)
			return -3;
		int r = Util.getRandomIntInRange(0, 10);
		if (r > len)
			r = 0;
		return r;
	}

	// picks n friends starting at a random index, with their names and
	// downloaded images; returns -4 if an image is missing
	public static int getRandomInvitable(Bitmap[] invitableFriendImageArray,
			String[] invitableFriendNameArray, int n) {
		int r = getRandomInvitableIndex();
		if (r == -1 || r == -2 || r == -3)
			return r;

		int len = friends.invitableFriends.length();
		int start = r;
		for (int i = 0; i < n; i++) {
			try {
				// r is overwritten each pass, but the next index is built from the starting one.
				int ix = (start + i) % 10;
				if (ix < len)
					r = ix;
				else
					r = 0;
				JSONObject oneFriend = friends.invitableFriends
						.getJSONObject(r);
				invitableFriendNameArray[i] = oneFriend.getString("name");
				// Images are looked up by name, matching the name + ".jpg" that
				// downloadTopKInvitableFriends attaches to each URL.
				String fileName = Util.getFilesDirPath() + "/"
						+ invitableFriendNameArray[i] + ".jpg";

				invitableFriendImageArray[i] = BitmapFactory
						.decodeFile(fileName);

				// Slots filled before the missing image keep their values.
				if (invitableFriendImageArray[i] == null)
					return -4;

			} catch (Exception e) {
				Crashlytics.logException(e);
				return -1;
			}
		}

		// Returns the last index used, not the starting one.
		return r;

	}

	private JSONObject sentAtMap = new JSONObject();

	public static void syncPsFriends() {

		Log.i("TripCross", "Attempting to sync ps friends");
		try {
			User user = User.get();
		} catch (Exception e1) {
			Crashlytics.logException(e1);
		}

		HashMap<String, String> baseMap = User.getBaseMap();

		if (!baseMap.get("fbAccessToken").equals("")
				&& !baseMap.get("refId").equals("")
				&& !baseMap.get("fbid").equals("")) {
			return;
		} else {
			Log.i("TripCross", "Not yet ready to fetch ps friends");
		}

	}

	public static void respHandler(String action, JSONObject response,
			boolean success) {
		// Only the "sync" action is handled. lastPsUpdate advances only when the nested list
		// parses, so a failed reply leaves the next attempt unthrottled.
		if (action.equals("sync")) {
			if (!success)
				return;
			try {
				// "psfriends" holds a JSON string, which is parsed again to reach its "Friends"
				// array.
				String psFriends = response.getString("psfriends");
				JSONObject psFriendsJson = new JSONObject(psFriends);
				friends.psFriends = psFriendsJson.getJSONArray("Friends");
				friends.lastPsUpdate = Util.getCurrentTimestamp();
				friends.save();
			} catch (Exception e) {
				Crashlytics.logException(e);
			}
		}
	}

	/**
	 * k must not exceed the invitable list length, or getJSONObject throws out of this method.
	 */
	public static void downloadTopKInvitableFriends(int k)
			throws JSONException {
		Log.d("TripCross", "starting download top k friends");
		String urlString = "";
		for (int ix = 0; ix < k; ix++) {
			JSONObject oneFriend = friends.invitableFriends.getJSONObject(ix);

			String url = oneFriend.getJSONObject("picture")
					.getJSONObject("data").getString("url");
			// urlString keeps growing as "url,name.jpg;" entries, so the call for index ix
			// receives every entry from 0 through ix.
			urlString += url + "," + oneFriend.getString("name") + ".jpg"
					+ ";";
			Util.downloadFile(oneFriend.getString("name"), urlString, "", "",
					"");
		}
		Log.d("TripCross", "downloading invitable friends " + urlString);
	}

	public String getFbPicUrl(String fbid) {
		String url = "https://graph.facebook.com/" + fbid
				+ "/picture?type=normal&width=200&height=200";
		return url;
	}
}
