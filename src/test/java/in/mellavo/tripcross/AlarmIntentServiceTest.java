/*
 * Checks that AlarmIntentService is declared in the manifest as not exported, and that enqueueWork
 * leaves a pending JobScheduler job with id 1000 that runs that class.
 */
package in.mellavo.tripcross;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import in.mellavo.testing.GameStart;

@RunWith(RobolectricTestRunner.class)
public class AlarmIntentServiceTest {

    /** The service of the other version is registered and takes queued work as job 1000. */
    @Test
    public void registeredServiceTakesQueuedWork() throws Exception {
        AppActivity game = GameStart.start();
        // getServiceInfo finds only services that are declared, so this line also proves the
        // service is registered.
        assertFalse(game.getPackageManager().getServiceInfo(new ComponentName(game, AlarmIntentService.class), 0).exported);

        AlarmIntentService.enqueueWork(game, new Intent("daily_alarm"));
        JobInfo job = game.getSystemService(JobScheduler.class).getPendingJob(1000);
        assertEquals(AlarmIntentService.class.getName(), job.getService().getClassName());
    }
}
