/*
 * Keeps one Tapjoy placement per placement name, cached and loaded. get lazily creates the shared
 * map and, for a new key, builds a placement. The placement's listener requests new content after
 * each dismissal. It also refreshes the currency balance after a successful request, a reward
 * request or a dismissal. isContentReady, requestContent and showContent all act on the cached
 * placement of one instance.
 */
package in.mellavo.common;

import android.content.Context;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;

import java.util.HashMap;

public class TapjoyContent {

    /**
     * Created on the first call to get and keyed by placement name, so each name maps to exactly
     * one instance.
     */
    static HashMap<String, TapjoyContent> contentMap = null;
    String key;
    TJPlacement placement;

    private TapjoyContent() {
    }

    public static void checkTapjoyCash() {
        Tapjoy.getCurrencyBalance(new CustomCurrencyBalanceListener());
    }

    /**
     * For a new key, the constructor already requests content, and requestContent then asks again
     * only if content is not yet available. Later calls with the same key return the cached
     * instance without any new request.
     */
    public static TapjoyContent get(Context context, String key) {
        if (contentMap == null) {
            contentMap = new HashMap<>();
        }
        if (!contentMap.containsKey(key)) {
            TapjoyContent content = new TapjoyContent(context, key);
            contentMap.put(key, content);
            content.key = key;
            content.requestContent();
        }
        return contentMap.get(key);
    }

    public boolean isContentReady() {
        return placement.isContentReady();
    }

    /**
     * Skips the request while content is already available, so calling this repeatedly does not
     * reload content that is already loaded.
     */
    public void requestContent() {
        if (!placement.isContentAvailable()) {
            placement.requestContent();
        }
    }

    public void showContent() {
        placement.showContent();
    }

    /**
     * The listener is built before the placement field is assigned. It reads
     * TapjoyContent.this.placement only when a dismissal arrives, and by then the field is set.
     */
    private TapjoyContent(Context context, String key) {
        TJPlacementListener tjPlacementListener = new TJPlacementListener() {

            // Called when placement's content is ready
            public void onContentReady(TJPlacement placement) {
            }

            public void onContentShow(TJPlacement placement) {
            }

            // Called when placement's content fails to load
            public void onRequestFailure(TJPlacement placement, TJError error) {
            }

            public void onContentDismiss(TJPlacement placement) {
                try {
                    // Requests new content right after a dismissal so that the next show has
                    // something to display. An error is logged rather than thrown back into the
                    // library's callback.
                    TapjoyContent.this.placement.requestContent();
                    Tapjoy.getCurrencyBalance(new CustomCurrencyBalanceListener());
                } catch (Exception e) {
                    Analytics.logException(e);
                }
            }

            // Called when user clicks on the content
            public void onClick(TJPlacement placement) {

            }

            // Called when placement is successfully requested for content
            public void onRequestSuccess(TJPlacement placement) {
                checkTapjoyCash();
            }

            @Override
            public void onRewardRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s, int i) {
                checkTapjoyCash();
            }

            // Called when placement is successfully purchase requested for content
            public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {
            }

        };

// Create a TJPlacement instance with a placement name and listener object
        placement = new TJPlacement(context, key, tjPlacementListener);

// Start loading content in the background
        placement.requestContent();
    }

}
