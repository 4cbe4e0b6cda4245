/*
 * A runtime exception whose three public constructors each log their signature and fetch a
 * StartTimeStats instance, then hand off to a private constructor. That private constructor asks
 * DexBridge whether the library is enabled. If it is not, the caller's message and cause are
 * replaced by a fixed disabled notice and a null cause. Each path ends by calling stopMeasure with
 * the same signature string it logged at the start.
 */
package cz.msebera.android.httpclient.impl.auth;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import cz.msebera.android.httpclient.annotation.Immutable;

@Immutable
public class UnsupportedDigestAlgorithmException extends RuntimeException {

    private static final long serialVersionUID = 319558534317118022L;

    private static final String DISABLED_MESSAGE = "SafeDK: SDK cz.msebera.android.httpclient has been disabled";

    private static final String INIT_SIGNATURE =
            "Lcz/msebera/android/httpclient/impl/auth/UnsupportedDigestAlgorithmException;-><init>()V";
    private static final String INIT_MESSAGE_SIGNATURE =
            "Lcz/msebera/android/httpclient/impl/auth/UnsupportedDigestAlgorithmException;-><init>(Ljava/lang/String;)V";
    private static final String INIT_MESSAGE_CAUSE_SIGNATURE =
            "Lcz/msebera/android/httpclient/impl/auth/UnsupportedDigestAlgorithmException;-><init>(Ljava/lang/String;Ljava/lang/Throwable;)V";

    private UnsupportedDigestAlgorithmException(StartTimeStats startTimeStats) {
        // When the check returns true, the no-argument form keeps a null message, as a plain
        // RuntimeException would; otherwise the notice becomes the message.
        super(isSdkEnabled(INIT_SIGNATURE) ? null : DISABLED_MESSAGE);
        startTimeStats.stopMeasure(INIT_SIGNATURE);
    }

    private UnsupportedDigestAlgorithmException(String message, StartTimeStats startTimeStats) {
        super(isSdkEnabled(INIT_MESSAGE_SIGNATURE) ? message : DISABLED_MESSAGE);
        startTimeStats.stopMeasure(INIT_MESSAGE_SIGNATURE);
    }

    private UnsupportedDigestAlgorithmException(String message, Throwable cause, StartTimeStats startTimeStats) {
        // The check has to run inside the this(...) arguments because the delegating call must
        // come first. The boolean is passed on so that message and cause are chosen from one
        // single check.
        this(message, cause, isSdkEnabled(INIT_MESSAGE_CAUSE_SIGNATURE));
        startTimeStats.stopMeasure(INIT_MESSAGE_CAUSE_SIGNATURE);
    }

    private UnsupportedDigestAlgorithmException(String message, Throwable cause, boolean sdkEnabled) {
        super(sdkEnabled ? message : DISABLED_MESSAGE, sdkEnabled ? cause : null);
    }

    public UnsupportedDigestAlgorithmException() {
        // startMeasure runs as an argument, so logging and fetching the stats instance happen
        // before any superclass constructor runs.
        this(startMeasure(INIT_SIGNATURE));
    }

    public UnsupportedDigestAlgorithmException(final String message) {
        this(message, startMeasure(INIT_MESSAGE_SIGNATURE));
    }

    public UnsupportedDigestAlgorithmException(final String message, final Throwable cause) {
        this(message, cause, startMeasure(INIT_MESSAGE_CAUSE_SIGNATURE));
    }

    // Logs the constructor call and returns the measuring instance.
    private static StartTimeStats startMeasure(String signature) {
        Logger.d("httpclientandroid|SafeDK: Execution> " + signature);
        return StartTimeStats.getInstance();
    }

    // Logs the constructor call and starts measuring if the SDK is enabled.
    private static boolean isSdkEnabled(String signature) {
        Logger.d("httpclientandroid|SafeDK: Execution> " + signature);
        // The key passed on is the package name, a pipe, then the signature, so it differs from
        // the logged text.
        return DexBridge.startMeasureIfSDKEnabled("cz.msebera.android.httpclient|" + signature);
    }
}
