/*
 * Calls the SafeDK bridge methods for Rollbar and MediaBrix and checks that each one still has the
 * effect of the plain call. The file bridges create, write, list and measure a file in the cache.
 * The network bridges read that file through a file: URL and fetch an HTTPS URL whose body was put
 * with GameServerStandIn.putFile. The thread bridge starts a thread.
 */
package com.safedk.android.internal.partials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.atomic.AtomicBoolean;

import in.mellavo.common.ControllerTest;
import standin.server.GameServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class SafeDkBridgesTest {

    /** The SDK calls SafeDK rewrote go through its bridges and still do their work. */
    @Test
    public void bridgedCallsStillDoTheirWork() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "rollbar");
        // fileMkdirs must report that it created the directory, so the directory must not already
        // exist when the test runs.
        assertTrue(RollbarFilesBridge.fileMkdirs(dir));
        File item = new File(dir, "item.json");
        FileWriter writer = RollbarFilesBridge.fileWriterCtor(item);
        RollbarFilesBridge.fileWriterWrite(writer, "{}");
        writer.close();
        // A single file was written, so exactly one entry is listed.
        assertEquals(1, RollbarFilesBridge.fileListFiles(dir).length);

        // A file: URL, so this connection reads the local file without any network.
        URLConnection connection = MediaBrixNetworkBridge.urlOpenConnection(item.toURI().toURL());
        MediaBrixNetworkBridge.urlConnectionConnect(connection);
        try (InputStream in = connection.getInputStream()) {
            assertEquals("{}", new String(in.readAllBytes()));
        }
        // The body "{}" is two bytes, so the length is 2.
        assertEquals(2, MediaBrixFilesBridge.fileLength(item));

        // The server is started before putFile, and the finally block stops it even if an
        // assertion fails.
        ControllerTest.startStandIn();
        try {
            GameServerStandIn.putFile("/ads/item.json", "{}".getBytes());
            // Both the MediaBrix and the Rollbar network bridges fetch this same URL and must each
            // see status 200 and the stored body.
            URL url = new URL("https://assets.example/ads/item.json");
            HttpURLConnection mediaBrix = (HttpURLConnection) MediaBrixNetworkBridge.urlOpenConnection(url);
            assertEquals(200, MediaBrixNetworkBridge.httpUrlConnectionGetResponseCode(mediaBrix));
            assertEquals("{}", new String(MediaBrixNetworkBridge.urlConnectionGetInputStream(mediaBrix).readAllBytes()));
            HttpURLConnection rollbar = (HttpURLConnection) RollbarNetworkBridge.urlOpenConnection(url);
            assertEquals(200, RollbarNetworkBridge.httpUrlConnectionGetResponseCode(rollbar));
            assertEquals("{}", new String(RollbarNetworkBridge.urlConnectionGetInputStream(rollbar).readAllBytes()));
        } finally {
            GameServerStandIn.stop();
        }

        AtomicBoolean ran = new AtomicBoolean();
        // The thread only sets the flag. join makes sure the flag is read after the thread has
        // ended, which proves threadStart really started it.
        Thread thread = new Thread(() -> ran.set(true));
        RollbarThreadBridge.threadStart(thread);
        thread.join();
        assertTrue(ran.get());
    }
}
