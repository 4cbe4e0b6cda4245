/*
 * Lists what a single ad network adapter provides: initialization with a callback listener, and
 * load and show calls for banner, interstitial and rewarded ads. It also has queries, loss notices
 * and cleanup keyed by an integer request id.
 */
package in.mellavo.admon.networks;

import org.jetbrains.annotations.NotNull;

public interface NetworkInterface {

    int getRequestId();

    boolean initialize(@NotNull NetworkCallbackInterface listener);

    boolean loadBannerAd(@NotNull String prId);

    boolean showBannerAd(@NotNull String prId);

    /**
     * The load is tagged with a caller-chosen request id and a floor price, while the matching
     * show call takes only the prId.
     */
    boolean loadInterstitialAd(@NotNull String prId, double floorPrice, int requestId, @NotNull NetworkCallbackInterface listener, @NotNull String placementName);

    boolean showInterstitialAd(@NotNull String prId);

    boolean isAdLoaded(int requestId);

    boolean isAdActive(int requestId);

    double getRevenue(int requestId);

    boolean loadRewardedAd(@NotNull String prId, double floorPrice, int requestId, @NotNull NetworkCallbackInterface listener, @NotNull String placementName);

    boolean showRewardedAd(@NotNull String prId);

    void sendLossNotif(int requestId, @NotNull String network, double revenue);

    void destroy(int requestId);
}
