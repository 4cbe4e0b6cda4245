/*
 * Declares what each post-bid network must offer: rewarded and interstitial load requests with a
 * price cap, request id and consent string; show calls; a loss notice with teardown; and ending
 * and checking requests by id.
 */
package in.mellavo.admon.adSources.postbid.networks;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public interface PbNetworkInterface {
    boolean sendRewardedLoadRequest(double priceCap, int requestId, @NotNull String consentString);
    boolean sendRewardedShowRequest();
    boolean sendInterLoadRequest(double priceCap, int requestId, @NotNull String consentString);
    boolean sendInterShowRequest();
    /**
     * Passes the winning network, its price and its key-value data to a network that lost the
     * request with this id.
     */
    boolean sendLossNotifAndDestroy(int requestId, @NotNull String winningNetwork, double winningPrice, @NotNull Map<String, String> winningData);
    void terminateRequest(int requestId, int reason);
    boolean isRequestActive(int requestId);
}
