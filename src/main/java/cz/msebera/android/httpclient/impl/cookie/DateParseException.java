package cz.msebera.android.httpclient.impl.cookie;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import cz.msebera.android.httpclient.annotation.Immutable;

/**
 * Signals a failure to parse a date in HTTP header
 *
 * @deprecated do not use.
 */
@Deprecated
@Immutable
public class DateParseException extends Exception {

    private static final long serialVersionUID = 4417696455000643370L;

    private static final String DISABLED_MESSAGE = "SafeDK: SDK cz.msebera.android.httpclient has been disabled";

    private static final String INIT_SIGNATURE =
            "Lcz/msebera/android/httpclient/impl/cookie/DateParseException;-><init>()V";
    private static final String INIT_MESSAGE_SIGNATURE =
            "Lcz/msebera/android/httpclient/impl/cookie/DateParseException;-><init>(Ljava/lang/String;)V";

    /**
     * If enabled, the message stays null as with a bare Exception. If disabled, it becomes the
     * fixed disabled text. stopMeasure runs only after the superclass constructor returns.
     */
    private DateParseException(StartTimeStats startTimeStats) {
        super(isSdkEnabled(INIT_SIGNATURE) ? null : DISABLED_MESSAGE);
        startTimeStats.stopMeasure(INIT_SIGNATURE);
    }

    private DateParseException(String message, StartTimeStats startTimeStats) {
        // When the check reports the SDK as disabled, the given message, even null, is replaced.
        super(isSdkEnabled(INIT_MESSAGE_SIGNATURE) ? message : DISABLED_MESSAGE);
        startTimeStats.stopMeasure(INIT_MESSAGE_SIGNATURE);
    }

    /**
     * Creates DateParseException with a detail message
     *
     * @param message Error description
     */
    public DateParseException(String message) {
        // startMeasure is evaluated as the this(...) argument, so its logging runs before any
        // superclass construction.
        this(message, startMeasure(INIT_MESSAGE_SIGNATURE));
    }

    /**
     * Creates DateParseException without a detail message.
     */
    public DateParseException() {
        this(startMeasure(INIT_SIGNATURE));
    }

    // Logs the constructor call and returns the measuring instance.
    private static StartTimeStats startMeasure(String signature) {
        Logger.d("httpclientandroid|SafeDK: Execution> " + signature);
        return StartTimeStats.getInstance();
    }

    // Logs the constructor call and starts measuring if the SDK is enabled.
    private static boolean isSdkEnabled(String signature) {
        Logger.d("httpclientandroid|SafeDK: Execution> " + signature);
        return DexBridge.startMeasureIfSDKEnabled("cz.msebera.android.httpclient|" + signature);
    }

}
