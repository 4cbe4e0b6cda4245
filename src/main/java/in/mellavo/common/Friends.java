/*
 * Keeps the player's friend lists (invitable, playing and psFriends) as JSON arrays in one
 * process-wide instance, mirrored to the local file "trcr_friends.json". attemptUpdate starts a
 * daily refresh: FacebookWrapper.getPlayingFriends leads to updatePlayingFriends, which stores
 * that list and asks for invitable friends, and updateInvitableFriends then stores those and
 * stamps lastUpdate. attemptPsFriendsUpdate, gated the same way, sends a sync request whose reply
 * respHandler stores. downloadTopKInvitableFriends saves picture files that getRandomInvitable
 * later decodes. Each update reloads the file, replaces one list and writes everything back.
 */
package in.mellavo.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import in.mellavo.GameSpecific;
import in.mellavo.Util;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Friends {
	/**
	 * Single shared instance; the static methods read and write its fields directly, so get() has
	 * to have created it before downloadTopKInvitableFriends, reset or respHandler run.
	 */
	private static Friends friends = null;
	public static Controller friendsController;
	private static Context context = null;
	private JSONArray invitableFriends;
	private JSONArray playingFriends;
	private JSONArray psFriends;
	/**
	 * Both hold PSUtil.getCurrentTimestamp() values and start at 0, so a fresh instance counts as
	 * stale for both update checks.
	 */
	private long lastUpdate;
	private long lastPsUpdate;
	/**
	 * lastReqTo, lastInviteTo and sentAtMap are only carried through load, save and reset here.
	 */
	private int lastReqTo;
	private int lastInviteTo;
	private JSONObject sentAtMap;

	private Friends() {
		this.invitableFriends = new JSONArray();
		this.playingFriends = new JSONArray();
		this.psFriends = new JSONArray();
		this.lastUpdate = 0;
		this.lastPsUpdate = 0;
		this.lastReqTo = 0;
		this.lastInviteTo = 0;
		this.sentAtMap = new JSONObject();
	}

	public static void attemptPsFriendsUpdate() {
		if(friends == null) {
			try {
				friends = Friends.get();
			} catch (Exception x) {
				Analytics.logException(x);
				return;
			}
		}

		// Refetches only when more than 24*3600 = 86400 has passed since the last sync;
		// lastPsUpdate moves only when respHandler stores a successful reply, so failed syncs are
		// tried again on the next call.
		if (PSUtil.getCurrentTimestamp() - friends.lastPsUpdate > 24 * 3600) {
			syncPsFriends();
		}
	}

	public static void attemptUpdate() {
		if(friends == null) {
			try {
				friends = Friends.get();
			} catch (Exception x) {
				Analytics.logException(x);
				return;
			}
		}

		// lastUpdate is stamped only once the invitable list arrives, so this check stays open
		// until the whole playing-then-invitable chain has finished.
		if (PSUtil.getCurrentTimestamp() - friends.lastUpdate > 24 * 3600) {
			FacebookWrapper.getPlayingFriends();
		} else {
			String v = "DEBUG:: Unable to fetch friends right now "+friends.lastUpdate;
		}
		attemptPsFriendsUpdate();
	}

	/**
	 * Saves each of the first k pictures as name + ".jpg", the path getRandomInvitable decodes; k
	 * larger than the list makes getJSONObject throw.
	 */
	public static void downloadTopKInvitableFriends(int k) throws JSONException {
		String px = "";
		for(int i=0;i < k;i++) {
			JSONObject v = friends.invitableFriends.getJSONObject(i);
			String url = v.getJSONObject("picture").getJSONObject("data").getString("url");
			px += url + "," + v.getString("name") + ".jpg;";
			GameSpecific.downloadFile(v.getString("name") + ".jpg", url, "", "", "");
		}
		String v = "downloading invitable friends " + px;
	}

	public static Friends get() throws Exception {
		if (Friends.friends == null) {
			Friends.friends = new Friends();
			// The instance is published before load() runs because load's failure path calls
			// save(), which reads the static field.
			Friends.friends.load();
			return Friends.friends;
		} else {
			return Friends.friends;
		}
	}

	/**
	 * Fills names and bmp with k friends and returns the last index used, or a negative code: -2
	 * or -3 passed on from getRandomInvitableIndex, -4 when a picture can't be decoded, -1 on any
	 * exception.
	 */
	public static int getRandomInvitable(Bitmap[] bmp, String[] names, int k) {
		int v = getRandomInvitableIndex();
		if (v == -1 || v == -2 || v == -3) {
			return v;
		}

		int a = Friends.friends.invitableFriends.length();
		int start = v;
		try {
			for(int i=0;i < k;i++) {
				// the index advances by one from the starting pick on every step
				v = (start+i)%10;
				// Example: 12 friends, start 9, k 3 gives 9, 0, 1; 3 friends, start 2, k 3 gives
				// 2, 0, 0.
				if(v >= a) {
					v = 0;
				}
				names[i] = Friends.friends.invitableFriends.getJSONObject(v).getString("name");

				bmp[i] = BitmapFactory.decodeFile(PSUtil.getFilesDirPath() + "/" + names[i] + ".jpg");
				if(bmp[i] == null) {
					return -4;
				}
			}
		} catch (Exception x) {
			Analytics.logException(x);
			return -1;
		}

		return v;
	}

	public static int getRandomInvitableIndex() {
		//Pick a friend from the invitableFriends friend list
		if (Friends.friends == null) {
			return -2;
		}

		int a = Friends.friends.invitableFriends.length();
		if(a == 0) {
			return -3;
		}

		// Any draw at or past the list size becomes 0, so with 3 friends index 0 comes up more
		// often than 1 or 2.
		int v = PSUtil.getRandomIntInRange(0, 10);
		if(v < a) {
			return v;
		} else {
			return 0;
		}
	}

	/**
	 * Fields are replaced in order, so if a key is missing the ones before it keep their loaded
	 * values and save() then writes the in-memory state over the file.
	 */
	private boolean load() {
		try {

			String data = GameSpecific.loadFromLocalStorage("trcr_friends.json");
			JSONObject parsedData = new JSONObject(data);
			this.playingFriends = parsedData.getJSONArray("playingFriends");
			this.invitableFriends = parsedData.getJSONArray("invitableFriends");

			this.lastUpdate = parsedData.getLong("lastUpdate");
			this.lastReqTo = parsedData.getInt("lastReqTo");
			this.lastInviteTo = parsedData.getInt("lastInviteTo");
			this.sentAtMap = parsedData.getJSONObject("sentAtMap");

			this.psFriends = parsedData.getJSONArray("psFriends");
			this.lastPsUpdate = parsedData.getLong("lastPsUpdate");

			return true;
		} catch (Exception x) {
			friends.save();
		}
		return false;
	}

	/**
	 * Clears memory only; the file keeps its old contents until save() runs.
	 */
	public static void reset() {
		friends.invitableFriends = new JSONArray();
		friends.playingFriends = new JSONArray();
		friends.psFriends = new JSONArray();

		friends.lastUpdate = 0;
		friends.lastPsUpdate = 0;
		friends.lastReqTo = 0;
		friends.lastInviteTo = 0;
		friends.sentAtMap = new JSONObject();
	}

	public static void respHandler(String method, JSONObject data, boolean success) {
		if(method.equals("sync")) {
			if(!success) {
				return;
			}
			try {
				// The list arrives as a JSON string, so it is parsed a second time and the array
				// taken from its "Friends" key.
				String psFriendsStr = data.getString("psfriends");
				JSONObject v = new JSONObject(psFriendsStr);
				friends.psFriends = v.getJSONArray("Friends");
				friends.lastPsUpdate = PSUtil.getCurrentTimestamp();
				friends.save();
			} catch (Exception x) {
				Analytics.logException(x);
			}

		}
	}

	public static void setContext(Context ctx) {
		context = ctx;
	}

	public static void syncPsFriends() {
		try {
			// A failure here is only logged; the request still goes ahead with whatever
			// User.getBaseMap() returns.
			User.get();
		} catch (Exception x) {
			Analytics.logException(x);
		}
	     HashMap<String, String> params = User.getBaseMap();

		// A sync needs an access token, a refId and an fbid; any empty one ends the call without a
		// request.
		if(params.get("fbAccessToken").equals("") || params.get("refId").equals("")) {
			return;
		}

		if(params.get("fbid").equals("")) {
			return;
		}

		try {
			// The body is {"c":"friends","a":"sync","d":<base map>}, sent as form field "data";
			// each sync builds a new Controller, pointed at the staging server when
			// Util.isStaging() is true.
			JSONObject req = new JSONObject();
			req.put("c", "friends");
			req.put("a", "sync");
			req.put("d", new JSONObject(params));
			HashMap<String, String> args = new HashMap<>();
			args.put("data", req.toString());
			// The answer reaches respHandler through GameSpecific.processResponse.
			friendsController = new Controller(Util.isStaging() ? PSConstants.LOGIN_SERVER_STAGING : PSConstants.LOGIN_SERVER);
			Controller.setContext(context);
			friendsController.sendHttpRequest("friends", "sync", args);
		} catch (Exception x) {
			Analytics.logException(x);
		}
	}

	public static void updateInvitableFriends(JSONObject data) {
		try {
			if(friends == null) {
				friends = get();
			}

			if(friends == null) {
				return;
			}

			// Reloading first makes the other lists come from the saved file before this one is
			// replaced and all are written back.
			friends.load();
			friends.invitableFriends = data.getJSONArray("data");
			friends.lastUpdate = PSUtil.getCurrentTimestamp();

			friends.save();

			String v = "DEBUG:: Friends fetched:"+friends.invitableFriends.length() +";"+ friends.playingFriends.length();
		} catch (Exception e) {
			Analytics.logException(e);
		}
	}

	public static void updatePlayingFriends(JSONObject data) {
		try {
			if (friends == null) {
				try {
					friends = get();
				} catch (Exception x) {
					Analytics.logException(x);
					return;
				}
			}

			friends.load();
			friends.playingFriends = data.getJSONArray("data");
			friends.save();
			// Each stored playing list triggers the invitable fetch, whose result reaches
			// updateInvitableFriends.
			FacebookWrapper.getInvitableFriends();
		} catch (Exception e) {
			Analytics.logException(e);
		}
	}

	public String getFbPicUrl(String fbid) {
		// Builds a 200x200 picture URL for the id, carrying the current access token.
		return "https://graph.facebook.com/"+fbid+"/picture?type=normal&width=200&height=200&access_token="+FacebookWrapper.getAccessToken();
	}

	/**
	 * Serialises the static instance's fields, not this, under the keys load() reads; logs and
	 * returns false if writing fails.
	 */
	public boolean save() {
		JSONObject parsedData = new JSONObject();

		try {
			parsedData.put("playingFriends", friends.playingFriends);
			parsedData.put("invitableFriends", friends.invitableFriends);
			parsedData.put("psFriends",friends.psFriends);
			parsedData.put("lastUpdate",friends.lastUpdate);
			parsedData.put("lastPsUpdate",friends.lastPsUpdate);
			parsedData.put("lastReqTo",friends.lastReqTo);
			parsedData.put("lastInviteTo",friends.lastInviteTo);

			parsedData.put("sentAtMap",friends.sentAtMap);
			GameSpecific.saveToLocalStorage("trcr_friends.json", parsedData.toString());

			return true;
		} catch (Exception x) {
			Analytics.logException(x);
		}

		return false;
	}
}
