/*
 * Runs the app-open ad feature only when the mediation config enables it, and otherwise hands
 * pause, resume and puzzle-clear events to the one SurfacingAppOpen it owns. Only initialize
 * checks the config flag. The lifecycle calls reach the delegate even when the feature is off.
 */
package in.mellavo.admon.mediation.max.feature.appOpen;

import Lc.Unit;

import Qc.Continuation;

import Rc.CoroutineIntrinsics;

import in.mellavo.admon.AdmonMediation;
import in.mellavo.admon.mediation.max.feature.appOpen.surfacing.SurfacingAppOpen;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MaxAppOpenFeatureController {

    @NotNull
    private final SurfacingAppOpen surfacingAppOpen;

    public MaxAppOpenFeatureController() {
        // Built once and never replaced, so the getter always returns this same instance.
        surfacingAppOpen = new SurfacingAppOpen();
    }

    @Nullable
    public final Object initialize(@NotNull Continuation<? super Unit> continuation) {
        if (AdmonMediation.Companion.getInstance().getAdmonConfig().featureAppOpenEnabled()) {
            Object initialize = this.surfacingAppOpen.initialize(continuation);
            // A suspended marker is passed up so the caller suspends. Any other result is dropped
            // and replaced by Unit.
            return initialize == CoroutineIntrinsics.getCOROUTINE_SUSPENDED() ? initialize : Unit.INSTANCE;
        }
        return Unit.INSTANCE;
    }

    public final void onPuzzleClear() {
        this.surfacingAppOpen.onPuzzleClear();
    }

    public final void appPause() {
        this.surfacingAppOpen.appPause();
    }

    public final void appResume() {
        this.surfacingAppOpen.appResume();
    }

    @NotNull
    public final SurfacingAppOpen getSurfacingAppOpen() {
        return this.surfacingAppOpen;
    }

}
