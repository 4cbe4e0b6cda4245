package in.mellavo;

import static in.mellavo.common.ControllerTest.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import in.mellavo.common.ControllerTest;
import in.mellavo.testing.GameStart;
import standin.server.GameServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class FilesAndNetworkTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ControllerTest.startStandIn();
    }

    @AfterClass
    public static void stopServer() {
        GameServerStandIn.stop();
    }

    /** A .gz file is downloaded, unpacked and listed; the images named in local storage are downloaded; a missing file is tracked as 404. */
    @Test
    public void fileDownloadedUnpackedAndListed() throws Exception {
        GameServerStandIn.reset();
        Context activity = GameStart.start();
        Util.isPingWorking = true; // as the start's host check finds it
        byte[] words = "{\"words\":[\"PARIS\"]}".getBytes();
        GameServerStandIn.putFile("/core_web/words.json", words);
        Util.downloadFile("words.json", "https://assets.example/core_web/words.json", ".gz", "dlObj.done", "words");
        await(() -> !GameStart.jsCalls("dlObj.done(\"words\")").isEmpty());
        assertArrayEquals(words, Files.readAllBytes(new File(activity.getFilesDir(), "words.json").toPath()));
        assertTrue(Arrays.asList(Util.getFileList()).contains("words.json"));

        GameSpecific.saveToLocalStorage("imgList", "https://assets.example/img/a.png,a.png;https://assets.example/img/b.png,b.png");
        Util.downloadImages("imgList");
        await(() -> new File(activity.getFilesDir(), "b.png").length() > 0 && new File(activity.getFilesDir(), "a.png").length() > 0);

        Util.downloadFile("none.json", "https://assets.example/core_web/none.json", "", "dlObj.done", "none");
        await(() -> !GameStart.jsCalls("download:volley:404:").isEmpty());
    }

    /** The host check runs at most every 30 s (the stored answer in between) and not at all without a network. */
    @Test
    public void pingCheckThrottledAndNeedsANetwork() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the check runs at once
        Context activity = GameStart.start();
        // a fresh process: no check yet, none in progress
        ReflectionHelpers.setStaticField(Util.class, "lastPingCheck", 0L);
        ReflectionHelpers.setStaticField(CheckHostAvailability.class, "checkInProgress", false);
        Util.isPingWorking = false;
        assertTrue(Util.isPingWorking()); // the ping host resolves to this machine, which answers
        GameStart.idle(0);
        Util.isPingWorking = false;
        assertFalse(Util.isPingWorking());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        ReflectionHelpers.setStaticField(Util.class, "lastNetworkCheck", 0L);
        Util.isPingWorking = true;
        assertFalse(Util.isPingWorking());
        assertFalse(Util.isPingWorking); // kept for the callers that read the flag

        // leave the network and the ping answer as found, for the tests that follow
        shadowOf(cm).setActiveNetworkInfo(network);
        ReflectionHelpers.setStaticField(Util.class, "lastNetworkCheck", 0L);
        Util.isPingWorking = true;
    }
}
