/*
 * Collects tracking events and sends them either through the JS layer or straight to a tracking
 * server over HTTP. trackCounterCpp filters engine log lines and forwards real JS errors.
 * trackCounter cleans the fields, drops exact duplicates and hands a colon-joined message to the
 * JS callback, delaying it while JS is still starting. trackCounterNative picks the JS route once
 * JS is initialised and the direct HTTP route before that. The singleton from get keeps a list of
 * stored entries, an origin number and a rolling index, persisted as one JSON item in cocos local
 * storage.
 */
package in.mellavo.tripcross;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONArray;
import org.json.JSONObject;

public class Track{
	private static User user;
	public static Track track 							= null;
	public static Context context 						= null;
	public static Controller trackController 			= null;
	public static final String DATA 					= "data";
	public static final String TRACKID 					= "trackId";
	private static boolean attemptImmediateSync 		= false;
	
	private long lastSync 								= 0;

	/**
	 * Static, so every Track instance shares this list. It is replaced by load rather than emptied
	 * in place.
	 */
	private static CopyOnWriteArrayList<JSONObject> trackingData 	= null;
	
	private int versionCode								= 0;
	private int origin									= 0;
	
	/**
	 * Wraps from 9999 back to 0 in getNextTrackingIndex, so trackId values stay in 0..9999.
	 */
	private static int trackingIndex					= 0;
	
	/**
	 * Keys are whole messages plus a timestamp. Entries are never removed, so the map grows with
	 * every distinct event sent in this process.
	 */
	private static HashMap<String, Boolean> trackingMap = new HashMap<String, Boolean>();
	
	/**
	 * A User failure, such as User.setContext not having been called yet, is only logged, leaving
	 * user unchanged.
	 */
	private Track(){
		try {
			user 						= User.get();
		}catch(Exception e) {
			Log.i("TripCross", "No tracking data yet");
		}
	}
	
	/**
	 * setContext must come first. The first successful call builds the singleton and loads stored
	 * data exactly once.
	 */
	public static Track get() throws Exception {
		if(context == null)
			throw new Exception("Tracking context needs to be set before getting tracking object.");
		
		if(track == null) {
			
			track = new Track();
	
			track.load();
		}
		
		return track;
	}
	
	public static void setContext(Context inContext){
		context = inContext;
	}
	
	public static boolean attemptSync() {
		return attemptImmediateSync;
	}
	
	private static void setAttemptSync(boolean val) {
		attemptImmediateSync = val;
	}
	
	public long getLastSync() {
		return lastSync;
	}
	
	public CopyOnWriteArrayList<JSONObject> getTrackingData(){
		return trackingData;
	}

	public int getNumEntries() {
		return trackingData.size();
	}
	
	/**
	 * Each stored entry is wrapped as {trackId, data}. The stored trackingIndex is read only after
	 * the loop, so ids given here come from the in-memory counter, which the stored value then
	 * replaces. Any failure, including no stored item, lands in the catch, which starts an empty
	 * list and a new random origin.
	 */
	private void load() {

		try {

			String trackData =  Cocos2dxLocalStorage.getItem("trcr_native_track.json");
			JSONObject trackingInfo = new JSONObject(trackData);

			JSONArray arr = trackingInfo.getJSONArray("data");
			trackingData = new CopyOnWriteArrayList<JSONObject>();			

			for(int ix = 0;ix < arr.length();ix++ ){							
				JSONObject jObj = new JSONObject().put(TRACKID, "" + getNextTrackingIndex()).put(DATA, arr.getJSONObject(ix));
				trackingData.add(jObj);
			}
			
			lastSync = trackingInfo.getLong("lastSync");
			
			if(trackingInfo.has("origin")){
				origin			=	trackingInfo.getInt("origin");	
			} else {
				origin			= Util.getRandomIntInRange(1, 100000);
				Log.i("TripCross", "Creating new origin:" + origin);
			}
			if(trackingInfo.has("trackingIndex")){
				trackingIndex			=	trackingInfo.getInt("trackingIndex");	
			}
			getVersionCode();
		} catch (Exception e) {
			Log.i("TripCross", "No tracking data yet.");
			trackingData = new CopyOnWriteArrayList<JSONObject>();
			origin				= Util.getRandomIntInRange(1, 100000);
			Log.i("TripCross", "Creating new origin:" + origin);
		}
		
	}
	
	/**
	 * 0 means "not fetched yet", so a failed lookup stays 0 and is retried on the next call.
	 */
	public int getVersionCode() {
		
		if(versionCode == 0) {
			try {
			    PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			    versionCode = pInfo.versionCode;
			} catch (Exception e) {
				versionCode = 0;
			}
		}
		
		return versionCode;
	}
	
	/**
	 * Only the data part of each entry is written, and trackIds are not stored; load numbers
	 * entries again. Returns false after logging if building or storing the JSON fails.
	 */
	public boolean save() {
		try {
			JSONObject trackingInfo 	= new JSONObject();

			Iterator<JSONObject> iter = trackingData.iterator();

			JSONArray arr 			= new JSONArray();
			while(iter.hasNext()){
				arr.put(iter.next().getJSONObject("data"));		
			}

			trackingInfo.put("data", arr);
			trackingInfo.put("lastSync", lastSync);
			trackingInfo.put("origin", origin);
			trackingInfo.put("trackingIndex", trackingIndex);
						
			Cocos2dxLocalStorage.setItem("trcr_native_track.json", trackingInfo.toString());
		} catch (Exception e) {
			Crashlytics.logException(e);
			return false;
		}		
		return true;
	}
	
	/**
	 * When c starts with any listed prefix, the line is dropped, and only the "Response failed"
	 * case tells JS to stop syncing.
	 */
	public static void trackCounterCpp(String k, String p, String c, String o, String f, String g, String s, String co, String oppId){		
		// Engine log noise is ignored; only real JS errors are tracked
		if(c.startsWith("cocos2d: fullPathForFilename:") ||
		   c.startsWith("DEBUG::") ||
		   c.startsWith("TRACE::") ||
		   c.startsWith("INFO::") ||   		   
		   c.startsWith("WARNING::") ||
		   c.startsWith("ERROR::") ||		   
		   c.startsWith("\n") ||
		   c.startsWith("Inner ") ||
		   c.startsWith("Evaluating ") ||
		   c.startsWith("offest ") ||
		   c.startsWith("ScriptingCore:: evaluateScript fail:") || 
		   c.startsWith("In the constructor of") || 
		   c.startsWith("Number of") || 
		   c.startsWith("cocos2d: SpriteBatchNode:") || 
		   c.startsWith("jsbindings: finalizing JS") || 
		   c.startsWith("debug info:") || 
		   c.startsWith("basic_object_finalize") ||
		   c.startsWith("[WebSocket::init]") || 
		   c. startsWith("In the") ||
		   c.startsWith("create rendererRecreatedListener for GLProgramState") ||
		   c.startsWith("cocos2d: QuadCommand: resizing index") ||
		   c.startsWith("Cocos2d-JS v3.") ||
		   c.startsWith("JS: <no filename=\"filename\">") ||
	       c.startsWith("reload all texture") ||
	       c.startsWith("Dirty Uniform and Attributes of GLProgramState") ||
	       c.startsWith("Response failed, error buffer") ||
	       c.startsWith("if the index doesn") ||
	       c.startsWith("touchesBegan") ||
	       c.startsWith("touchesEnded") ||
	       c.startsWith("OpenGL")	||
	       c.startsWith("debug server") ||
	       c.startsWith("cocos_audioengine_focus_change") ||
	       c.startsWith("cocos2d: SpriteFrameCache:") ||
	       c.startsWith("cocos2d: unsupported image format!")
	       ){
	    	   if(c.startsWith("Response failed, error buffer")){
	    		   Util.sendJSCallBack("utilObj.stopSyncs", "");
	    	   }
			return;			
		} 	
		
		// Keeps the path after the first "assets/"; e.g. "/x/assets/src/app.js: boom" becomes
		// "src/app.js: boom".
		int index = c.indexOf("assets/");
		if(index != -1) {
			c = c.substring(index + "assets/".length());
		}
		trackCounter(k, p, c, o, f, g, s, co, oppId);
		
		// Even version codes report as "jsError" and odd ones as "jsErrorStaging", e.g. 41 goes to
		// the staging event.
		int versionCode = Util.getVersionCode();
		if(versionCode % 2 == 0) {
			Analytics.syncFabricEvent("jsError", Util.getBuildVersion() + " " + c);
		} else {
			Analytics.syncFabricEvent("jsErrorStaging", Util.getBuildVersion() + " " + c);
		}
		
		// The alert is only shown when the game's debug-options flag is exactly 1; any error while
		// reading it is ignored.
		try {
			Game game = Game.getInstance();
			int shouldShowDebugOptions = game.getShowDebugOptions();
			Log.d("TripCross", "JS Error alert: " + shouldShowDebugOptions);
			if(shouldShowDebugOptions == 1){
				Util.showAlert("JS Error", c);	
			}
		} catch(Exception e){

		}
	}

	/**
	 * ':' is the field separator in trackCounter, so a colon inside a field would shift every
	 * later field; e.g. "a:b\nc" becomes "a-bc".
	 */
	private static String sanitizeTrackingFields(String field){
		field = field.replace(":", "-");
		field = field.replace("\n", "");
		return field;
	}
	
	public static void trackCounter(String k, String p, String c, String o, String f, String g, String s, String co, String oppId){
		try {
			// An event without k is dropped silently.
			if(k == null || k.isEmpty()){
				return;
			}
			p = p == null ? "" : p;
			c = c == null ? "" : c;
			o = o == null ? "" : o;
			f = f == null ? "" : f;
			g = g == null ? "" : g;
			s = s == null ? "" : s;
			// co defaults to "0" while the other optional fields default to the empty string.
			co = co == null ? "0" : co;
			oppId = oppId == null ? "" : oppId;
			
			p = sanitizeTrackingFields(p);
			c = sanitizeTrackingFields(c);
			o = sanitizeTrackingFields(o);
			f = sanitizeTrackingFields(f);
			g = sanitizeTrackingFields(g);
			s = sanitizeTrackingFields(s);
			co = sanitizeTrackingFields(co);
			oppId = sanitizeTrackingFields(oppId);
			
			String sep = ":";
			
			final String msg = k + sep + p + sep + c + sep + o + sep + f + sep + g + sep + s + sep + co + sep + oppId;
			
			long curTimestamp = Util.getCurrentTimestamp();
			
			// The timestamp is part of the dedup key, so an identical event is skipped only when
			// it repeats with the same timestamp value.
			String msgWithTs = msg + sep + curTimestamp;
			
	
			if(trackingMap.get(msgWithTs) != null) {
				Log.i("TripCross", "Not Sending back:" + msg);
				return;
			} else {
				trackingMap.put(msgWithTs, true);
			}
			
			Log.i("TripCross", "Sending back:" + msg);
			
			// Before JS has initialised, the message is sent once after a fixed 20000 ms delay,
			// without checking again whether JS is ready by then.
			if(!Util.initJSComplete){
				final Timer timer = new Timer();
				timer.schedule(new TimerTask(){
					public void run(){
						try {
							Util.sendJSCallBack("trackObj.processNativeTracking", msg);
						} finally {
							// Cancelling in finally ends the Timer's thread even if the callback
							// throws.
							timer.cancel();
						}
					}
				}, 20000L);
				
				return;
			}
			Util.sendJSCallBack("trackObj.processNativeTracking", msg);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}
	
	/**
	 * Before JS is ready, this goes straight to HTTP instead of the delayed JS path trackCounter
	 * would use.
	 */
	public static void trackCounterNative(String k, String p, String c, String o, String f, String g, String s, String co, String oppId){
		if(Util.initJSComplete){
			trackCounter(k, p, c, o, f, g, s, co, oppId);
			return;
		}
		trackCounterImmediate(k, p, c, o, f, g, s, co, oppId);
	}
	
	/**
	 * Unlike trackCounter, the fields here are neither defaulted nor cleaned, so a null becomes
	 * "null" in the record. Any failure, including User.get throwing, is logged to Crashlytics and
	 * the event is dropped.
	 */
	public static void trackCounterImmediate(String k, String p, String c, String o, String f, String g, String s, String co, String oppId){
		try {
			String controller = "track";	
			String action = "sync";
		
			HashMap<String, String> map = new HashMap<String , String>();
			
			JSONObject data 		= new JSONObject();	
			data.put("c", controller);
			data.put("a", action);
			
			user = User.get();
			
			JSONObject info 		= new JSONObject();
			
			String rid = "" + user.getRefId();

			String trackFieldSeparator = ":";
			String trackingSeparator = "^";
			
			int os = 1;
			info.put("tid", "1");
			info.put("gid", "11");
			
			info.put("cli", "0");
			info.put("or","" + os);			
			info.put("rid",rid);
			// Record order is rid, k, p, c, o, f, g, s, version code, timestamp, oppId, co, then a
			// trailing ":" and the "^" record terminator.
			info.put("tr",rid + trackFieldSeparator + 
					k + trackFieldSeparator + 
					p + trackFieldSeparator + 
					c + trackFieldSeparator + 
					o + trackFieldSeparator + 
					f + trackFieldSeparator + 
					g + trackFieldSeparator + 
					s + trackFieldSeparator +
					Util.getVersionCode() + trackFieldSeparator +
					Util.getCurrentTimestamp() + trackFieldSeparator +
					oppId + trackFieldSeparator +
					co +
					trackFieldSeparator +
					trackingSeparator);
	
			data.put("d",info);


			map.put("data", data.toString());


			// A new Controller is built for each event and kept in the static field, replacing the
			// previous one.
			trackController = new Controller("https://tracking-server.example:11000/rest");
			trackController.sendHttpRequest(controller, action, map);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}
	
	 /**
	  * Pre-increments, so the first id is 1 and 9999 rolls over to 0.
	  */
	 private static int getNextTrackingIndex() {
	    	trackingIndex++;
	    	trackingIndex = trackingIndex % 10000;
	    	
	    	return trackingIndex;
	    }
	    
	
	/**
	 * Only "sync" responses are expected; any other action is just logged.
	 */
	public static void respHandler(String action, JSONObject data, boolean success) {		
		
		if(!action.equals("sync")) {
			Log.i("TripCross", "Unknown action received from server." + "Action:" + action + ";Data:" + data);
			return;
		}
		
		return;
	}
	
	public void syncPendingTracking(boolean lt, boolean ti){
		return;
	}
	
	public void syncTracking(){
		syncPendingTracking(false, false);
	}

}
