/*
 * Holds the app's native flags (notification times and indices, referrer, CPU usage, write info)
 * and persists them as JSON under trcr_native_flags.json in Cocos2dx local storage. setContext
 * must be called before get, which builds one shared instance and reloads it from storage on every
 * call. Setters change memory only; a value lasts only after save. showScreen, showScreenQuestId
 * and friendsFetched are not part of the stored JSON and live only in memory.
 */
package in.mellavo.tripcross;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;

public class Flags {

	private static Flags flags = null;
	/**
	 * Only checked for null by get; nothing else here reads it.
	 */
	private static Context context = null;
	
	private long lastDailyNotif;
	private long lastSenderNotif;
	private String tryReferrer;
	private int showScreen;
	private String showScreenQuestId;
	private long lastWrite;
	private long lastProcessing;
	private int lastCpuUsage;
	private String wInfo;
	
	private boolean friendsFetched;
	
	private int morningNotifInd;
	private int eveningNotifInd;
	
	private Flags(){
		this.showScreen =-1;
		this.lastWrite = 0;
		this.lastProcessing = 0;
		this.lastDailyNotif = 0;
		this.lastSenderNotif = 0;
		this.tryReferrer = "";
		this.showScreenQuestId = "";
		this.lastCpuUsage = 0;
		this.wInfo = null;
		this.friendsFetched = false;
		
		this.morningNotifInd = 0;
		this.eveningNotifInd = 0;
	}
	
	/**
	 * Each call reloads from storage, so a setter change not yet saved is replaced by the stored
	 * value when that value parses.
	 */
	public static Flags get() throws Exception{
		if(Flags.context == null) throw new Exception("Flags context must be initialized before asking for flags object.");
		if(Flags.flags == null) Flags.flags = new Flags();
		Flags.flags.load();
		
		return Flags.flags;
	}
	
	public static void setContext(Context con){
		Flags.context = con;
	}
	
	/**
	 * Reads nine keys in order; a missing or mistyped key throws, returns false and leaves fields
	 * read before it already overwritten while later ones keep their old values.
	 */
	public boolean load(){
		
		String flagsData="";
		try{
			flagsData = Cocos2dxLocalStorage.getItem("trcr_native_flags.json");
			Log.i("TripCross", flagsData);
			JSONObject flagsObj=  new JSONObject(flagsData);
			this.lastDailyNotif =  flagsObj.getLong("lastDailyNotif");
			this.lastSenderNotif = flagsObj.getLong("lastSenderNotif");
			this.lastProcessing = flagsObj.getLong("lastProcessing");
			this.lastWrite = flagsObj.getLong("lastWrite");
			this.tryReferrer = flagsObj.getString("tryReferrer");
			this.lastCpuUsage = flagsObj.getInt("lastCpuUsage");
			this.morningNotifInd = flagsObj.getInt("morningNotifInd");
			this.eveningNotifInd = flagsObj.getInt("eveningNotifInd");
			this.wInfo = flagsObj.getString("wInfo");
			
			Log.i("TripCross", "Last daily notif loaded as:" + this.lastDailyNotif);
			return true;
		}catch(Exception e){
			Log.e("TripCross", "No data for flags yet." + flagsData);
			return false;
		}
	}
	
	/**
	 * The winfo argument is stored as "wInfo" and used to tag the log and the tracking counter;
	 * the wInfo field itself is not updated. lastWrite is set to the current time just before
	 * writing.
	 */
	public boolean save(String winfo){
		final JSONObject flagsObj = new JSONObject();
		try{
			flagsObj.put("lastDailyNotif",this.getLastDailyNotif());
			flagsObj.put("lastSenderNotif", this.getLastSenderNotif());
			flagsObj.put("lastProcessing", this.lastProcessing);
			flagsObj.put("tryReferrer", this.tryReferrer);
			flagsObj.put("lastCpuUsage", this.lastCpuUsage);
			flagsObj.put("morningNotifInd", this.morningNotifInd);
			flagsObj.put("eveningNotifInd", this.eveningNotifInd);
			flagsObj.put("wInfo", winfo);
			this.lastWrite = Util.getCurrentTimestampMs();
			flagsObj.put("lastWrite", this.lastWrite);
			Track.trackCounter("debug", "nf", "write", winfo, "", "", "", "", "");
			
			Cocos2dxLocalStorage.setItem("trcr_native_flags.json", flagsObj.toString());
			Log.i("TripCross", "Saved flags as:" + flagsObj.toString() + "; by: " + winfo);
			return true;
			
		}catch(Exception e){
			Crashlytics.logException(e);
			Log.i("TripCross", "Exception when saving flags");
			return false;
		}
	}
	public long getLastDailyNotif() {
		return lastDailyNotif;
	}
	public void setLastDailyNotif(long lastDailyNotif) {
		this.lastDailyNotif = lastDailyNotif;
		
	}
	public long getLastSenderNotif() {
		return lastSenderNotif;
	}
	public void setLastSenderNotif(long lastSenderNotif) {
		this.lastSenderNotif = lastSenderNotif;
	}

	
	public void setTryReferrer(String ref){
		this.tryReferrer = ref;
	}
	
	/**
	 * Reloads first so this save does not overwrite stored values with stale fields. The usage
	 * fraction is scaled to a whole percent, e.g. 0.374 gives 37.
	 */
	public void updateCpuUsage() {
		this.load();
		final float cpuUsage = Util.readCpuUsage();
		this.lastCpuUsage = Math.round(100* cpuUsage);
		Log.i("TripCross", "Got CPU usage as:" + cpuUsage + ";" + this.lastCpuUsage);
		this.save("flags");
		
	}
	
	public void setFriendsFetched(boolean val){
		this.friendsFetched = val;
	}
	public int getMorningNotifInd() {
		return morningNotifInd;
	}

	public void setMorningNotifInd(int morningNotifInd) {
		this.morningNotifInd = morningNotifInd;
	}

	public int getEveningNotifInd() {
		return eveningNotifInd;
	}


	public void setEveningNotifInd(int eveningNotifInd) {
		this.eveningNotifInd = eveningNotifInd;
	}

	public int getShowScreen() {
		return showScreen;
	}

	public void setShowScreen(int showScreen) {
		Log.i("TripCross", "showScreen  = " + showScreen);
		this.showScreen = showScreen;
	}

	public String getShowScreenQuestId() {
		return showScreenQuestId;
	}

	public void setShowScreenQuestId(String showScreenQuestId) {
		this.showScreenQuestId = showScreenQuestId;
	}

	
}
