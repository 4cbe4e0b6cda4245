/*
 * Lists what a feature controller provides: a suspending initialize, then boolean eligibility
 * checks keyed by cohort, build number or ad type code. It also has two max ad-unit count queries
 * and app pause and resume hooks.
 */
package in.mellavo.admon.model;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FeatureControllerInterface {
    /**
     * The nullable Object return and the trailing continuation match the suspending-call form used
     * across these interfaces.
     */
    @Nullable
    Object initialize(@NotNull Continuation<? super Unit> $completion);

    boolean getPriceCeilingBannerEligibility();

    boolean getBaseDefaultEligibility(int $admonType, int cohort);

    boolean getEarlyCohortBannerEligibility(int cohort);

    boolean getEarlyCohortInterstitialEligibility(int cohort);

    boolean getEarlyCohortVideoEligibility(int cohort);

    boolean getDTBuildBannerEligibility(int buildNo);

    boolean getDTBuildInterstitialEligibility(int buildNo);

    boolean getDTBuildVideoEligibility(int buildNo);

    boolean getITCachingV3Eligibility();

    int getITCachingV3MaxAdUnitCount();

    boolean getMultipleBannerEligibility();

    int getMultipleBannerMaxAdUnitCount();

    boolean getDoubleBannersEligibility();

    void appPause();

    void appResume();
}
