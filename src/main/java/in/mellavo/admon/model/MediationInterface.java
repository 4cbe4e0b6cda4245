/*
 * Lists what a mediation layer provides: setup with a debug flag, user id and consent, placement
 * names, availability checks and show calls per ad format, and banner show and hide. It also
 * covers app lifecycle hooks, a suspending feature setup, ad-unit lookup by id and access to the
 * feature controller. The show and hide calls report their outcome as a boolean.
 */
package in.mellavo.admon.model;

import Lc.Unit;

import Qc.Continuation;

import in.mellavo.admon.model.adUnitModel.AdUnit;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MediationInterface {
    void mediationInitialize(boolean isDebug);

    void updateUserIdentifier(@NotNull String uid);

    void showMediationDebugger();

    void grantConsent();

    void revokeConsent();

    boolean showInterstitialPlacement();

    @NotNull
    List<String> getInterstitialPlacementNames();

    @NotNull
    List<String> getInterstitialAdTypeNames();

    @NotNull
    List<String> getRewardedVideoPlacementNames();

    @NotNull
    List<String> getRewardedVideoAdTypeNames();

    boolean isInterstitialPlacementAvailable();

    boolean isRewardedVideoPlacementAvailable();

    boolean isMidPuzzlePlacementAvailable();

    boolean isAnyFullScreenAdPlaying();

    boolean showRewardedVideoPlacement();

    boolean showMidPuzzlePlacement();

    @NotNull
    List<String> getMidPuzzlePlacementNames();

    boolean showBanner();

    boolean hideBanner();

    /**
     * The flag tells the implementation whether the reported change was from foreground to
     * background.
     */
    void onAppResume(boolean isForegroundToBackground);

    void onAppPause();

    @Nullable
    Object featureInitialize(@NotNull Continuation<? super Unit> $completion);

    /**
     * Returns null when no ad unit matches the given id.
     */
    @Nullable
    AdUnit getAdUnitForAdUnitId(@NotNull String adUnitId);

    @NotNull
    FeatureControllerInterface getFeatureControllerInstance();
}
