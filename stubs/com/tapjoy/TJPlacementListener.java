/* Stand-in for the Tapjoy SDK (com.tapjoy): only the members this project calls. Not the real SDK. */
package com.tapjoy;

public interface TJPlacementListener {
    void onRequestSuccess(TJPlacement placement);

    void onRequestFailure(TJPlacement placement, TJError error);

    void onContentReady(TJPlacement placement);

    void onContentShow(TJPlacement placement);

    void onContentDismiss(TJPlacement placement);

    void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity);
}
