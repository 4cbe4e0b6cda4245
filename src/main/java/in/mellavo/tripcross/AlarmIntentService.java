/*
 * Queues intents for background work through JobIntentService under one fixed job id, and keeps
 * the context from the latest enqueueWork call in a static field shared by the class.
 */
package in.mellavo.tripcross;

import android.content.Context;
import android.content.Intent;
import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

public class AlarmIntentService extends JobIntentService {

        public AlarmIntentService() {
        }

        static Context context;
        private static final int JOB_ID = 1000;

        public static void enqueueWork(Context ctx, Intent intent) {
            context = ctx;
            enqueueWork(ctx, AlarmIntentService.class, JOB_ID, intent);
        }

        @Override
        protected void onHandleWork(@NonNull Intent intent) {
        }
    }
