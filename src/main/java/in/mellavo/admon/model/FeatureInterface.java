/*
 * Lists a feature's steps: a suspending initialize, a synchronous loadRuntime that reports its
 * result as a boolean, and a suspending eligibility update.
 */
package in.mellavo.admon.model;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FeatureInterface {
    @Nullable
    Object initialize(@NotNull Continuation<? super Unit> $completion);

    boolean loadRuntime();

    @Nullable
    Object updateEligibility(@NotNull Continuation<? super Unit> $completion);
}
