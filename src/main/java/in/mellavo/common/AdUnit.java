/*
 * Describes one ad unit's configuration: its sequence, name, ad types, unit id and tracking
 * fields. It is built from a JSON string and can be turned back into JSON with the same keys. It
 * also records when an ad was requested and loaded, and counts retries, so elapsed load and show
 * times can be measured against Util.getCurrentTimestamp.
 */
package in.mellavo.common;

import android.util.Log;

import in.mellavo.Util;

import org.json.JSONObject;

public class AdUnit {
    private long adLoadTime = 0;
    private String adUnitId;
    private long adRequestTime = 0;
    private int mediationAdType;
    private String name;
    private int psAdType;
    private int retryAttempt = 0;
    private int sequence;
    private String trackC;
    private String trackG;
    private String trackP;

    /**
     * The empty unit has null strings and zero numbers; it is what createFromJSONStr returns for
     * null or unreadable input.
     */
    private AdUnit() {
        // nothing
    }

    /**
     * Never returns null. A null string, invalid JSON or any of the eight required keys missing
     * all yield an empty AdUnit, and the parse failure is logged.
     */
    public static AdUnit createFromJSONStr(String data) {
        if (data == null) {
            return new AdUnit();
        }

        try {
            JSONObject obj = new JSONObject(data);

            int sequence = obj.getInt("sequence");
            String name = obj.getString("name");
            int mediationAdType = obj.getInt("mediationAdType");
            int psAdType = obj.getInt("psAdType");
            String adUnitId = obj.getString("adUnitId");
            String trackP = obj.getString("trackP");
            String trackG = obj.getString("trackG");
            String trackC = obj.getString("trackC");

            AdUnit au = new AdUnit(sequence, name, mediationAdType, adUnitId, trackP, trackG, psAdType);
            // trackC is not a constructor parameter, so it has to be set after construction.
            au.setTrackC(trackC);

            return au;
        } catch (Exception e) {
            Log.e("TripCross", "ads log: Exception when parsing json string:" + e);
        }

        return new AdUnit();
    }

    public long getAdTimeToLoad() {
        // Elapsed time since setAdRequestTime. If that was never called, adRequestTime is 0 and
        // the result equals the current timestamp.
        return Util.getCurrentTimestamp() - adRequestTime;
    }

    public long getAdTimeToShow() {
        // Elapsed time since setAdLoadTime, with the same 0 baseline if it was never called.
        return Util.getCurrentTimestamp() - adLoadTime;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public JSONObject getJSONObject() {
        // Writes the same eight keys that createFromJSONStr reads. The retry count and the
        // timestamps are not included.
        JSONObject jObj = new JSONObject();

        try {
            jObj.put("sequence", sequence);
            jObj.put("name", name);
            jObj.put("mediationAdType", mediationAdType);
            jObj.put("adUnitId", adUnitId);
            jObj.put("trackP", trackP);
            jObj.put("trackG", trackG);
            jObj.put("trackC", trackC);
            jObj.put("psAdType", psAdType);

        } catch (Exception e) {
            // nothing
        }

        return jObj;
    }

    public int getMediationAdType() {
        return mediationAdType;
    }

    public String getName() {
        return name;
    }

    public int getPsAdType() {
        return psAdType;
    }

    public int getRetryAttempt() {
        return retryAttempt;
    }

    public int getSequence() {
        return sequence;
    }

    public String getTrackC() {
        return trackC;
    }

    public String getTrackG() {
        return trackG;
    }

    public String getTrackP() {
        return trackP;
    }

    public void incRetryAttempt() {
        // There is no upper bound here; callers reset the count through resetRetryAttempt.
        retryAttempt += 1;
    }

    public void resetRetryAttempt() {
        retryAttempt = 0;
    }

    public void setAdLoadTime() {
        adLoadTime = Util.getCurrentTimestamp();
    }

    public void setAdRequestTime() {
        adRequestTime = Util.getCurrentTimestamp();
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setTrackC(String trackC) {
        this.trackC = trackC;
    }

    public AdUnit(int sequence, String name, int mediationAdType, String adUnitId, String trackP, String trackG, int psAdType) {
        this.sequence = sequence;
        this.name = name;
        this.mediationAdType = mediationAdType;
        this.adUnitId = adUnitId;
        this.trackP = trackP;
        this.trackG = trackG;
        this.psAdType = psAdType;
    }
}
