/*
 * Both wrappers log a debug line, pass the same fixed context string to
 * ThreadBridge.sendThreadReport, and only then start the thread or run the command.
 */
package com.safedk.android.internal.partials;

import com.safedk.android.utils.Logger;

import java.util.concurrent.Executor;

public class RollbarThreadBridge {

    public static void threadStart(Thread threadInstance) {
        Logger.d("RollbarThread|" + "SafeDK: Partial-Thread> Lcom/safedk/android/internal/partials/RollbarThreadBridge;->threadStart(Ljava/lang/Thread;)V");
        String context = "com.rollbar.android";
        // The report goes out on the calling thread before start, so it comes before any work the
        // new thread does.
        ThreadBridge.sendThreadReport(context);
        threadInstance.start();
    }

    public static void executorExecute(Executor threadInstance, Runnable command) {
        Logger.d("RollbarThread|" + "SafeDK: Partial-Thread> Lcom/safedk/android/internal/partials/RollbarThreadBridge;->executorExecute(Ljava/util/concurrent/Executor;Ljava/lang/Runnable;)V");
        String context = "com.rollbar.android";
        ThreadBridge.sendThreadReport(context);
        // If execute throws, the report has already been sent.
        threadInstance.execute(command);
    }
}
