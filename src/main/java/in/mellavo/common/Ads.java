/*
 * Manages the Tapjoy offerwall through static state. setActivity must be called before
 * initializeTapjoy or loadTapjoyContent, because both use the stored activity. A successful
 * connect loads the "offerwall" content and checks Tapjoy cash. The offerwall is shown only when
 * its content is ready, and cash updates are passed to the game through GameSpecific.sendCallBack.
 */
package in.mellavo.common;

import android.app.Activity;

import com.tapjoy.TJConnectListener;
import com.tapjoy.Tapjoy;

import in.mellavo.GameSpecific;

import java.util.Hashtable;

public class Ads {
    private static Activity activity;
    private static TapjoyContent offerwall = null;
    public static String screen = "";
    public static String puzzleInfo = "";

    public static void checkAndAddUserTagsForTapjoyOfferwall(String prefix) {
        try {
            String tj_prefixesTag = prefix;

            // When the prefix tag is absent, all existing tags are cleared first, so afterwards
            // the prefix is the only user tag.
            if (!Tapjoy.getUserTags().contains(tj_prefixesTag)) {
                Tapjoy.clearUserTags();
                Tapjoy.addUserTag(tj_prefixesTag);
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    public static boolean hasTapjoyOfferWall() {
        return (offerwall != null && offerwall.isContentReady());
    }

    public static void initializeTapjoy() {
        try {
            Hashtable connectFlags = new Hashtable();
            // Asks the Tapjoy SDK not to use persistent device identifiers.
            connectFlags.put("TJC_OPTION_DISABLE_PERSISTENT_IDS", "true");

            Tapjoy.setDebugEnabled(false);
            Tapjoy.activateInstallReferrerClient(activity.getApplicationContext());

            Tapjoy.connect(activity.getApplicationContext(), "YOUR_TAPJOY_SDK_KEY", connectFlags,
                    new TJConnectListener() {
                        @Override
                        public void onConnectSuccess() {
                            loadTapjoyContent();
                            TapjoyContent.checkTapjoyCash();
                        }

                        @Override
                        public void onConnectFailure() {
                        }
                    });
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    public static void loadTapjoyContent() {
        offerwall = TapjoyContent.get(activity, "offerwall");
    }

    public static void setActivity(Activity act) {
        activity = act;
    }

    public static void showTapjoyOfferWall() {
        // This guard means showContent is never called on a null offerwall or on content that is
        // not ready.
        if (hasTapjoyOfferWall()) {
            offerwall.showContent();
            Analytics.offerwallEventFor("view", "Tapjoy");
        }
    }

    public static void updateTapjoyCash(int cash) {
        // The amount is sent as a decimal string; for example, 25 becomes "25".
        GameSpecific.sendCallBack("adsObj.updateTapjoyCash", cash + "");
    }
}
