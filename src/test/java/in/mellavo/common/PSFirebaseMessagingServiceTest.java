/*
 * Runs the messaging service with push intents and checks the results: the posted notification,
 * the stored push data, the Firebase user properties and the JS token call. An image message is
 * served by a local HTTP server and polled until it is posted. The notification's tap intent is
 * then given to the running activity and to a new one, and each read of the push flag is checked
 * to reset it.
 */
package in.mellavo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.service.notification.StatusBarNotification;

import androidx.test.platform.app.InstrumentationRegistry;

import com.sun.net.httpserver.HttpServer;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import javax.imageio.ImageIO;

import in.mellavo.Util;
import in.mellavo.testing.GameStart;
import in.mellavo.tripcross.R;

@RunWith(RobolectricTestRunner.class)
public class PSFirebaseMessagingServiceTest {

    /**
     * A push message is posted with its texts and images, its user properties are applied and kept, and
     * its type is read back by JS, and a tap, warm or cold, is read back once as a push; a refreshed token is
     * handed to JS.
     */
    @Test
    public void postsPushMessagesAndHandsOnNewTokens() throws Exception {
        AppActivity activity = GameStart.start();
        // Before any tap, the game must not report having been opened from a push.
        assertFalse(Util.isTriggeredFromPushNotif());
        // The message's image host.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB), "png", png);
        // Port 0 lets the system pick a free port, which is read back to build the image URLs.
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets the same 8x8 PNG, so both the big and the small image load.
        images.createContext("/", ex -> {
            ex.sendResponseHeaders(200, png.size());
            ex.getResponseBody().write(png.toByteArray());
            ex.close();
        });
        images.start();
        Notification push = null;
        try {
            String host = "http://127.0.0.1:" + images.getAddress().getPort();
            Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("title", "Free coins")
                    .putExtra("body", "Collect 50 coins").putExtra("notif_type", "2").putExtra("coin_value", "50")
                    .putExtra("deep_link", "shop").putExtra("redirect", "home")
                    .putExtra("image_big", host + "/big.png").putExtra("image_small", host + "/small.png")
                    .putExtra("ps_user_properties", "{\"spender\":{\"value\":\"high\",\"default\":\"low\",\"expiry\":3}}");
            // Creating the service and sending it the intent is how a received message is
            // delivered here.
            Robolectric.buildService(PSFirebaseMessagingService.class, message).create().startCommand(0, 1);
            NotificationManager nm = activity.getSystemService(NotificationManager.class);
            // The images download off the main thread; each answer comes back on it.
            for (long end = System.currentTimeMillis() + 10000; push == null && System.currentTimeMillis() < end; ) {
                GameStart.idle(1);
                Thread.sleep(20);
                for (StatusBarNotification bar : nm.getActiveNotifications()) {
                    push = bar.getId() == 1 ? bar.getNotification() : push;
                }
            }
        } finally {
            // The server is stopped even if polling fails, which frees its port.
            images.stop(0);
        }
        assertNotNull(push);
        assertEquals("Free coins", push.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Collect 50 coins", push.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Because images were given, the notification uses the small and the big custom layouts.
        assertEquals(R.layout.push_notif_small, push.contentView.getLayoutId());
        assertEquals(R.layout.push_notif_format, push.bigContentView.getLayoutId());

        SharedPreferences saved = activity.getSharedPreferences("pushNotifPref", 0);
        assertEquals("50", saved.getString("coin_value", null));
        // The quest id joins the deep link and the coin value: shop and 50 give "shop:50".
        assertEquals("shop:50", Util.getScreenQuestId());
        assertEquals("2", Util.getPushNotifType());
        assertEquals("2", PSNotifs.getPushNotifType());
        // The string joins type 2, coin value 50, deep link shop, true and redirect home,
        // separated by colons.
        assertEquals("2:50:shop:true:home", Util.getNotifString());
        // The user property is kept in local storage with its value, high.
        JSONObject properties = new JSONObject(Cocos2dxLocalStorage.getItem("wotr_firebase_properties.json"));
        assertEquals("high", properties.getJSONObject("spender").getString("value"));

        // The tap reaches the running game, then opens it anew.
        Intent tap = shadowOf(push.contentIntent).getSavedIntent();
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(activity, tap);
        assertTrue(Util.isTriggeredFromPushNotif());
        // Reading the flag clears it, so the second read is false.
        assertFalse(Util.isTriggeredFromPushNotif());
        // A new activity started with the tap intent counts as a cold start from the push.
        Robolectric.buildActivity(AppActivity.class, tap).setup();
        assertTrue(Util.isTriggeredFromPushNotif());
        assertFalse(Util.isTriggeredFromPushNotif());

        Robolectric.buildService(PSFirebaseMessagingService.class,
                new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "tok-123")).create().startCommand(0, 2);
        // The newest setParseId call must hold the refreshed token.
        List<String> tokens = GameStart.jsCalls("gameObj.setParseId");
        assertTrue(tokens.get(tokens.size() - 1).contains("tok-123"));

        // A message without images is posted as text at once.
        Robolectric.buildService(PSFirebaseMessagingService.class, new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("title", "Daily quest").putExtra("body", "A new quest is open")).create().startCommand(0, 3);
        Notification text = null;
        for (StatusBarNotification bar : activity.getSystemService(NotificationManager.class).getActiveNotifications()) {
            text = bar.getId() == 1 ? bar.getNotification() : text;
        }
        assertEquals("Daily quest", text.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }
}
