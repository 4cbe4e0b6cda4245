/*
 * Keeps notification timestamps and indices, CPU usage and a referrer string in one shared object
 * that is mirrored to a JSON file in local storage. setContext must run before get(). Each get()
 * reloads the file into the single instance, so setter changes not yet passed to save are
 * overwritten by the next get(). updateCpuUsage follows the same reload, change and save order.
 */
package in.mellavo;

import android.content.Context;
import android.util.Log;

import in.mellavo.common.Analytics;
import in.mellavo.common.Track;

import org.json.JSONObject;

public class Flags {
	/**
	 * showScreen, showScreenQuestId and friendsFetched are never written by save or read by load,
	 * so they live only in memory.
	 */
	private int showScreen=-1;
	private long lastDailyNotif=0,lastSenderNotif=0;
	private long lastWrite=0;
	private long lastProcessing=0;
	private String tryReferrer="";
	private String showScreenQuestId="";
	private int lastCpuUsage=0;
	private String wInfo=null;
	private boolean friendsFetched=false;
	private int morningNotifInd=0;
	private int eveningNotifInd=0;
	private static Context context=null;
	
	private static Flags flags=null;

	/**
	 * Throws until setContext has supplied a non-null context; the instance is created lazily and
	 * reloaded on every call.
	 */
	public static Flags get() throws Exception{
		if(context==null)
			throw new Exception("Flags context must be initialized before asking for flags object.");
		if(flags==null)
			flags = new Flags();
		flags.load();
		return flags;
	}

	private Flags() {
		
	}

	public static void setContext(Context cxt) {
		context = cxt;
		
	}

	public int getEveningNotifInd() {
		
		return eveningNotifInd;
	}

	public long getLastDailyNotif() {
		
		return lastDailyNotif;
	}

	public long getLastSenderNotif() {
		return lastSenderNotif;
	}

	public int getMorningNotifInd() {
		
		return morningNotifInd;
	}

	public int getShowScreen() {
		return showScreen;
	}

	public String getShowScreenQuestId() {
		return showScreenQuestId;
	}

	/**
	 * Each getX call throws on a missing key, so one absent key makes load return false. Fields
	 * read before that key keep their new values and the rest keep their old ones.
	 */
	public boolean load() {
		JSONObject data;
		String st="";
		try {
			st=GameSpecific.loadFromLocalStorage("trcr_native_flags.json");
			data = new JSONObject(st);
			lastDailyNotif = data.getLong("lastDailyNotif");
			lastSenderNotif = data.getLong("lastSenderNotif");
			lastProcessing = data.getLong("lastProcessing");
			lastWrite = data.getLong("lastWrite");
			tryReferrer = data.getString("tryReferrer");
			lastCpuUsage = data.getInt("lastCpuUsage");
			morningNotifInd = data.getInt("morningNotifInd");
			eveningNotifInd = data.getInt("eveningNotifInd");
			wInfo = data.getString("wInfo");
			String s="Last daily notif loaded as:"+lastDailyNotif;
			return true;
		} catch (Exception e) {
			Log.e("TripCross","No data for flags yet."+st);
		}
		return false;
	}

	/**
	 * Stores the reason argument under "wInfo", not the wInfo field. lastWrite is set to the
	 * current time before the file is written, so it changes in memory even if the write fails.
	 */
	public boolean save(String reason){
		JSONObject data = new JSONObject();
		try {
			data.put("lastDailyNotif",this.getLastDailyNotif());
			data.put("lastSenderNotif",this.getLastSenderNotif());
			data.put("lastProcessing",this.lastProcessing);
			data.put("tryReferrer",this.tryReferrer);
			data.put("lastCpuUsage", this.lastCpuUsage);
			data.put("morningNotifInd", this.morningNotifInd);
			data.put("eveningNotifInd", this.eveningNotifInd);
			data.put("wInfo", reason);
			data.put("lastWrite", (this.lastWrite = Util.getCurrentTimestampMs()));
			Track.trackCounter("debug", "nf", "write", reason, "", "", "", "", "");
			GameSpecific.saveToLocalStorage("trcr_native_flags.json", data.toString());
			String s="Saved flags as:"+data.toString()+"; by: "+reason;
			return true;
		} catch (Exception e) {
			Analytics.logException(e);
		}
		return false;
	}
	
	public void setEveningNotifInd(int i) {
		this.eveningNotifInd = i;
		
	}

	public void setFriendsFetched(boolean b) {
		friendsFetched = b;
	}

	public void setLastDailyNotif(long lastDailyNotif) {
		this.lastDailyNotif = lastDailyNotif;
	}

	public void setLastSenderNotif(long l) {
		lastSenderNotif = l;
		
	}

	public void setMorningNotifInd(int i) {
		this.morningNotifInd = i;
		
	}

	public void setShowScreen(int s) {
		showScreen = s;
	}

	public void setShowScreenQuestId(String str) {
		showScreenQuestId = str;
	}

	public void setTryReferrer(String str) {
		this.tryReferrer = str;
	}

	/**
	 * Reloads first so the save below does not discard values stored since the last load.
	 */
	public void updateCpuUsage() {
		Flags f = this;
		f.load();
		float usg=Util.readCpuUsage();
		// Scales the reading by 100 and rounds, so 0.427 becomes 43.
		int usgi = Math.round(100*usg);
		f.lastCpuUsage = usgi;
		String s="Got CPU usage as:"+usg+";"+usgi;
		f.save("flags");
		
	}

}
