/*
 * Holds the player's stored profile as a singleton read from the "trcr_user.json" item in cocos
 * local storage. get requires setContext first and reloads the stored data on every call, so the
 * fields follow the latest saved copy. getBaseMap turns the profile plus the current Facebook
 * access token into request parameters, and getPurchaseToken builds a token string from the
 * reference id.
 */
package in.mellavo.tripcross;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;

public class User {
	private static Context context = null;
	private static User user = null;

	private String refId;
	private String name;
	private String email;
	private String gender;
	private String fbid;
	private String curDevice;
	private String deviceHash;
	private String infoHash;
	private String created;
	
	
	/**
	 * Every field starts as the empty string, which is what getters return if no stored profile
	 * has loaded yet.
	 */
	private User(){
		refId  			= "";
		name 			= "";
		email 			= "";
		gender 			= "";
		fbid 			= "";
		curDevice		= "";
		deviceHash 		= "";
		infoHash 		= "";	
		created			= "";
	}
	
	public static User get() throws Exception {
		if(context == null)
			throw new Exception("User context must be initialized before asking for user object.");

		if(user == null) {
			user = new User();
		}
		
		user.load();
		return user;
	}

	public static void setContext(Context inContext){
		context = inContext;
	}
	
	/**
	 * All nine keys are required. A missing key or bad JSON stops the load partway: fields read
	 * before it keep their new values, the rest keep their old ones, and false is returned.
	 */
	private boolean load(){
		try {
			String userData =  Cocos2dxLocalStorage.getItem("trcr_user.json");			
			JSONObject userObj;

			userObj = new JSONObject(userData);
			refId  			= userObj.getString("refId");
			name 			= userObj.getString("name");
			email 			= userObj.getString("email");
			gender 			= userObj.getString("gender");
			fbid 			= userObj.getString("fbid");
			curDevice		= userObj.getString("curDevice");
			deviceHash 		= userObj.getString("deviceHash");
			infoHash 		= userObj.getString("infoHash");
			created			= userObj.getString("created");
		} catch (Exception e) {
			Log.i("TripCross", "No data for user yet.");
			return false;
		}
		
		return true;
	}

	/**
	 * An empty id triggers another load, so a profile saved after get still appears here; if none
	 * exists, the result stays empty.
	 */
	public String getRefId() {
		if(refId == null || refId.isEmpty())
			load();
		
		return refId;
	}

	public String getName() {
		return name;
	}

	public String getEmail() {
		return email;
	}

	public String getGender() {
		return gender;
	}

	public String getFbid() {
		return fbid;
	}

	public String getCurDevice() {
		return curDevice;
	}
	
	public String getDeviceHash() {
		return deviceHash;
	}
	
	public String getInfoHash() {
		return infoHash;
	}
	
	public String getCreated() {
		return created;
	}
	
	/**
	 * With refId "abc" and quantity 3, this gives "abc_3_" plus the current timestamp. Before any
	 * get call it uses "unknown".
	 */
	public static String getPurchaseToken(int quantity) {
		String refId = "unknown";
		if(user != null) {
			refId = user.getRefId();
		}
		
		String str = refId + "_" + quantity + "_" + Util.getCurrentTimestamp();
		return str;
	}
	
	/**
	 * Reads the singleton directly, so get must have run first. The profile's created value is
	 * sent under the key "createdAt".
	 */
	public static HashMap<String,String> getBaseMap(){
		HashMap<String,String> map = new HashMap<String,String>();
		
		String fbAccessToken = FacebookWrapper.getAccessToken();
		
		map.put("refId", user.getRefId());
		map.put("name", user.getName());
		map.put("email", user.getEmail());
		map.put("gender", user.getGender());
		map.put("fbid", user.getFbid());
		map.put("fbAccessToken", fbAccessToken);
		map.put("curDevice", user.getCurDevice());
		map.put("infoHash", user.getInfoHash());
		map.put("deviceHash", user.getDeviceHash());
		map.put("createdAt", user.getCreated());

		return map;
	}	
	
}
