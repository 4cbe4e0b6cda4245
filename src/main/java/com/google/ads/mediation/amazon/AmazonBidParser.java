/*
 * Reads the winning bid out of an APS bid response, always taking element 0 of the winner array. A
 * missing key, an empty array or a wrong type makes org.json throw JSONException to the caller.
 */
package com.google.ads.mediation.amazon;

import org.json.JSONException;
import org.json.JSONObject;

public class AmazonBidParser {
    static String WINNER_KEY = "winner";
    static String AD_ID_KEY = "ad_id";
    static String WIDTH_KEY = "width";
    static String HEIGHT_KEY = "height";

    static String getWinningAdId(String apsJsonAd) throws JSONException {
        return new JSONObject(apsJsonAd).getJSONArray(WINNER_KEY).getJSONObject(0).getString(AD_ID_KEY);
    }

    /**
     * width and height must be present and convertible to int, or getInt throws.
     */
    static AmazonBannerAd.AmazonBidInfo parseWinningBid(String apsJsonAd) throws JSONException {
        JSONObject winningBidJSON = new JSONObject(apsJsonAd).getJSONArray(WINNER_KEY).getJSONObject(0);
        return new AmazonBannerAd.AmazonBidInfo(winningBidJSON.getString(AD_ID_KEY), winningBidJSON.getInt(WIDTH_KEY), winningBidJSON.getInt(HEIGHT_KEY));
    }
}
