/*
 * Turns APS bid requests into the JSON signal strings handed back through BidSignalCallback.
 * requestBidSignal builds an APS request for the slot and picks the APS format from the Google ad
 * format. Its listener then passes either a bid JSON or an error JSON to the callback. A bid JSON
 * holds the price point and bid info, plus width and height for banners. Unsupported formats and
 * unsized banners get their error JSON straight away, without any request being loaded. The JSON
 * builders are static helpers with no shared state.
 */
package com.google.ads.mediation.amazon;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazon.aps.ads.ApsAd;
import com.amazon.aps.ads.ApsAdError;
import com.amazon.aps.ads.ApsAdNetworkInfo;
import com.amazon.aps.ads.ApsAdRequest;
import com.amazon.aps.ads.listeners.ApsAdRequestListener;
import com.amazon.aps.ads.model.ApsAdFormat;
import com.amazon.aps.ads.model.ApsAdNetwork;
import com.google.android.gms.ads.AdFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class AmazonBidSignalEncoder {
  private static final String LOG_TAG = "e";
  static String getLogTag() {
    return AmazonBidSignalEncoder.LOG_TAG;
  }

  static String buildSizedBidSignal(String pricePointEncoded, String bidInfo, int width, int height) {
    return AmazonBidSignalEncoder.buildSizedBidJson(pricePointEncoded, bidInfo, width, height);
  }

  static String buildBidSignal(String pricePointEncoded, String bidInfo) {
    return AmazonBidSignalEncoder.buildBidJson(pricePointEncoded, bidInfo);
  }

  static void requestBidSignal(String str, AdFormat adFormat, @Nullable ApsAdFormat adSize, AmazonAdFactory adFactory, final BidSignalCallback callback) {
    // The request is created before the format is checked, so it is built even when the format is
    // unsupported and nothing is loaded.
    ApsAdRequest request = adFactory.createApsAdRequest(str, new ApsAdNetworkInfo(ApsAdNetwork.ADMOB));
    // Interstitial maps to INTERSTITIAL and rewarded to REWARDED_VIDEO, and both share one
    // listener that returns an unsized bid signal.
    if (adFormat == AdFormat.INTERSTITIAL || adFormat == AdFormat.REWARDED) {
      if (adFormat == AdFormat.INTERSTITIAL) {
        request.setApsAdFormat(ApsAdFormat.INTERSTITIAL);
      } else {
        request.setApsAdFormat(ApsAdFormat.REWARDED_VIDEO);
      }
      request.loadAd(new ApsAdRequestListener() {
        @Override
        public void onFailure(@NonNull ApsAdError apsAdError) {
          Log.w(AmazonBidSignalEncoder.getLogTag(), apsAdError.getMessage());
          // The enum name of the APS error code becomes third_party_sdk_error, next to the
          // adapter_error 3P_SDK_ERROR.
          callback.onBidSignalCollected(AmazonBidSignalEncoder.buildErrorJson("3P_SDK_ERROR", apsAdError.getCode().name()));
        }

        @Override
        public void onSuccess(@NonNull ApsAd apsAd) {
          callback.onBidSignalCollected(AmazonBidSignalEncoder.buildBidSignal(apsAd.getPricePoint(), apsAd.getBidInfo()));
        }
      });
      return;
    }
    if (adFormat == AdFormat.BANNER) {
      // A null size means no APS banner format was supplied, so the callback gets
      // INVALID_AMAZON_AD_SLOT_SIZE and no request is loaded.
      if (adSize != null) {
        request.setApsAdFormat(adSize);
        request.loadAd(new ApsAdRequestListener() {
          @Override
          public void onFailure(@NonNull ApsAdError apsAdError) {
            Log.w(AmazonBidSignalEncoder.getLogTag(), apsAdError.getMessage());
            callback.onBidSignalCollected(AmazonBidSignalEncoder.buildErrorJson("3P_SDK_ERROR", apsAdError.getCode().name()));
          }

          @Override
          public void onSuccess(@NonNull ApsAd apsAd) {
            // Width and height come from the first DTB ad in the response, not from the requested
            // size.
            callback.onBidSignalCollected(AmazonBidSignalEncoder.buildSizedBidSignal(apsAd.getPricePoint(), apsAd.getBidInfo(), apsAd.getDTBAds().get(0).getWidth(), apsAd.getDTBAds().get(0).getHeight()));
          }
        });
        return;
      }
      callback.onBidSignalCollected(AmazonBidSignalEncoder.buildErrorJson("INVALID_AMAZON_AD_SLOT_SIZE", null));
      return;
    }
    // Any other Google ad format, such as AdFormat.NATIVE, ends here with an error and no request.
    callback.onBidSignalCollected(AmazonBidSignalEncoder.buildErrorJson("UNSUPPORTED_AD_FORMAT", null));
  }

  /**
   * For adapter errors other than 3P_SDK_ERROR the second argument is ignored. With 3P_SDK_ERROR
   * and a null second argument, org.json's put removes the key, so that field is absent from the
   * output.
   */
  static String buildErrorJson(String adapterError, @Nullable String thirdPartySdkError) {
    JSONObject json = new JSONObject();
    try {
      json.put("adapter_error", adapterError);
      // The third-party error is only attached for SDK failures.
      if (adapterError.equals("3P_SDK_ERROR")) {
        json.put("third_party_sdk_error", thirdPartySdkError);
      }
    } catch (JSONException ignored) {
    }
    return json.toString();
  }

  /**
   * Example: ("P", "I", 300, 250) yields an object with winning_bid_price_encoded "P", ad_id "I",
   * width 300 and height 250. A JSONException would leave only the keys already added, and that
   * partial object is still returned.
   */
  private static String buildSizedBidJson(String pricePointEncoded, String bidInfo, int width, int height) {
    JSONObject json = new JSONObject();
    try {
      json.put("winning_bid_price_encoded", pricePointEncoded);
      json.put("ad_id", bidInfo);
      json.put("width", width);
      json.put("height", height);
    } catch (JSONException ignored) {
    }
    return json.toString();
  }

  /**
   * Uses the same keys as the sized form minus width and height, and serves the interstitial and
   * rewarded bids.
   */
  private static String buildBidJson(String pricePointEncoded, String bidInfo) {
    JSONObject json = new JSONObject();
    try {
      json.put("winning_bid_price_encoded", pricePointEncoded);
      json.put("ad_id", bidInfo);
    } catch (JSONException ignored) {
    }
    return json.toString();
  }

  /**
   * Receives the finished signal string, whether it encodes a bid or an error.
   */
  interface BidSignalCallback {
    void onBidSignalCollected(String bidSignal);
  }
}
