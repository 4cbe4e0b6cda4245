package in.mellavo.common;

import static org.junit.Assert.assertEquals;

import android.app.Instrumentation;

import com.google.android.play.core.appupdate.c;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import in.mellavo.testing.GameStart;

@RunWith(RobolectricTestRunner.class)
public class InAppUpdateTest {

    /** No newer version resumes the game; a forced update left by the user is offered again on resume, a soft one once,
     *  downloaded and installed; a downloaded update that waits is completed. */
    @Test
    public void forcedUpdateComesBackOnResumeAndNoUpdateResumesTheGame() throws Exception {
        AppActivity game = GameStart.start();
        int resumed = GameStart.jsCalls("psUpdateInfraObj.resumeMainSceneFlow").size();
        PSUtil.forceUpdate("2");
        PSUtil.forceUpdate("1");
        assertEquals(resumed + 1, GameStart.jsCalls("psUpdateInfraObj.resumeMainSceneFlow").size());

        System.setProperty("play.update.versionCode", "999");
        try {
            int hard = GameStart.jsCalls("force_update:view:hard").size();
            int soft = GameStart.jsCalls("force_update:view:soft").size();
            PSUtil.forceUpdate("2");
            PSUtil.forceUpdate("1");
            assertEquals(hard + 1, GameStart.jsCalls("force_update:view:hard").size());
            assertEquals(soft + 1, GameStart.jsCalls("force_update:view:soft").size());
            assertEquals(1, GameStart.jsCalls("force_update:update_click:soft").size());
            assertEquals(1, GameStart.jsCalls("force_update:install_success:soft").size());

            Thread.sleep(1100); // the tracking drops a repeat within the same second
            new Instrumentation().callActivityOnPause(game);
            new Instrumentation().callActivityOnResume(game);
            assertEquals(hard + 2, GameStart.jsCalls("force_update:view:hard").size());
            assertEquals(soft + 1, GameStart.jsCalls("force_update:view:soft").size());

            // an update downloaded while the game was away (no listener of the game heard it) waits
            com.google.android.play.core.appupdate.b store = c.a(game);
            store.b().c(info -> store.d(info, 0, game, 1));
            store.b().c(info -> assertEquals(11, info.m()));
            PSUtil.checkForPendingInstall();
            store.b().c(info -> assertEquals(0, info.m()));
        } finally {
            System.clearProperty("play.update.versionCode");
        }
    }
}
