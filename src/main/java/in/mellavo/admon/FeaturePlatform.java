/*
 * Declares the platform-side operations that ad code calls: BrightSdk setup, opt-in and consent
 * handling; passing a UID token to several ad networks; showing and hiding overlays around ads,
 * such as a force-close button, a back-to-back counter and a loading black screen; and closing the
 * current ad. It holds no code, so order and behaviour come from whatever implements it.
 */
package in.mellavo.admon;

import O4.b_2;

import in.mellavo.admon.model.adUnitModel.AdUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;

public interface FeaturePlatform {
    boolean initBrightSdk();
    void optInForBrightSdk();
    void optOutForBrightSdk();

    void notifyBrightSdkForConsentPopup();
    boolean getUserOptInStatusForBrightSdk();

    void setUIDTokenPubMatic();
    /**
     * Only this token setter declares JSONException, so callers must catch or rethrow it.
     */
    void setUIDTokenInMobi() throws JSONException;
    void setUIDTokenFyber();
    void setUIDTokenMobileFuse();
    void setUIDTokenAppLovin();
    void setUIDTokenPrebid();

    void showForceCloseXButton(int delayForForceCloseX, @NotNull AdUnit adUnit, int cachedDataAtLockTimePosition);

    int getDidForceCloseAdNative();
    void forceCloseAd();
    void onAdHiddenNative();
    void showAdCounterForBackToBack(int delayForAdCounter);
    void hideAdCounterForBackToBack();

    void showAdLoadingBlackScreen();
    void hideAdLoadingBlackScreen();
    void updateUIDAdvertisingToken();
    /**
     * Declares b_2 in its throws clause, which callers must handle.
     */
    void initializeUID() throws b_2;
    /**
     * May return null, so callers must check the token before using it.
     */
    @Nullable
    String getUIDToken();
    void closeCurrentAd();

    void setConsentStatus(boolean isConsented);
}
