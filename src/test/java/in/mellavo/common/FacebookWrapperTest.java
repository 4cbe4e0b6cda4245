/*
 * Drives the Facebook wrapper and the friends cache, then reads the results back from three
 * places: the JavaScript calls the game receives, the Crashlytics and Analytics log lines, and the
 * saved friends file. Each test starts the game first and counts earlier JS calls or log lines, so
 * only what the test itself causes is compared. The friends tests seed storage, reload it through
 * private load methods, and feed Graph-shaped JSON straight into the update methods. The
 * server-backed test starts and stops the game server itself and restores the access token and the
 * user in its finally block.
 */
package in.mellavo.common;

import static in.mellavo.common.ControllerTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.share.widget.GameRequestDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import javax.imageio.ImageIO;

import in.mellavo.GameSpecific;
import in.mellavo.testing.GameStart;
import standin.server.GameServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class FacebookWrapperTest {
    /**
     * The JS function that every Facebook answer is sent to; fb() builds the full expected call
     * from it.
     */
    private static final String FB = "fbWrapperObj.jsbCallBack";

    /** Login, share, app requests and Graph calls answer the game's JS; the stand-in signs nobody in. */
    @Test
    public void facebookAnswersReachTheGame() throws Exception {
        GameStart.start();
        // Calls made during start are counted here so that only the answers from the steps below
        // are compared.
        int before = GameStart.jsCalls(FB).size();
        int graphCalls = logCount("FirebaseCrashlytics", "log Getting FB Request /me");

        FacebookWrapper.login("public_profile,email");
        FacebookWrapper.shareLink("https://example.com/puzzle");
        FacebookWrapper.appRequests("{\"message\":\"Play with me\",\"to\":\"11,22\"}");
        FacebookWrapper.getUserInformation();
        FacebookWrapper.logout();
        // Answers are posted to the main looper, so it has to run before the JS calls can be read.
        GameStart.idle(1);

        List<String> answers = GameStart.jsCalls(FB);
        // With no one signed in, login answers success -1. Share answers 1, and the app request
        // answers request -2 with success 1.
        assertEquals(List.of(fb("{\"type\":\"login\",\"success\":-1}"), fb("{\"type\":\"linkShare\",\"success\":1}"),
                fb("{\"type\":\"appRequest\",\"request\":-2,\"success\":1}")), answers.subList(before, answers.size()));
        // The Graph call is made but, with nobody signed in, sends no request and no answer.
        assertEquals(graphCalls + 1, logCount("FirebaseCrashlytics", "log Getting FB Request /me"));
        assertFalse(FacebookWrapper.isFacebookLoggedIn());
    }

    @Test
    public void appRequestResultNamesItsRecipients() throws Exception {
        GameStart.start();
        // The dialog's private callback is read by reflection so its results can be given to it
        // directly, without showing a dialog.
        FacebookCallback<GameRequestDialog.Result> dialog = ReflectionHelpers.getField(FacebookWrapper.get().grd, "callback");
        int before = GameStart.jsCalls(FB).size();

        dialog.onSuccess(new GameRequestDialog.Result("req-1", List.of("11", "22")));
        // A result with no recipients sends no JS answer; it only shows the toast checked below.
        dialog.onSuccess(new GameRequestDialog.Result("req-2", List.of()));
        GameStart.idle(1);

        List<String> answers = GameStart.jsCalls(FB);
        assertEquals(List.of(fb("{\"type\":\"appRequest\",\"request\":\"req-1\",\"success\":0,\"to\":\"11,22\"}")),
                answers.subList(before, answers.size()));
        // Two recipients must be logged as an invite event with count=2.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(item -> item.msg.startsWith("logEvent invite") && item.msg.contains("count=2")));
        assertEquals("You have not selected any friends. Please select a friend to continue.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void friendsAreFetchedAgainAfterADay() throws Exception {
        GameStart.start();
        // Seconds, matching the lastUpdate and lastPsUpdate fields of the cache.
        long now = System.currentTimeMillis() / 1000;
        // The friends cache as saved a day ago.
        GameSpecific.saveToLocalStorage("trcr_friends.json", new JSONObject().put("playingFriends", new JSONArray())
                .put("invitableFriends", new JSONArray()).put("psFriends", new JSONArray())
                .put("lastUpdate", now - 25 * 3600).put("lastPsUpdate", now).put("lastReqTo", 0).put("lastInviteTo", 0)
                .put("sentAtMap", new JSONObject()).toString());
        // The private load reads the seeded cache. Its lastUpdate is 25 hours old, which is more
        // than a day, so the next attemptUpdate fetches again.
        ReflectionHelpers.callInstanceMethod(Friends.get(), "load");
        int playing = logCount("FirebaseCrashlytics", "log Getting FB Request /me/friends");
        // Counts are taken before the update so that exactly one new Graph request of each kind
        // can be checked.
        int invitable = logCount("FirebaseCrashlytics", "log Getting FB Request /me/invitable_friends");

        Friends.attemptUpdate();
        assertEquals(playing + 1, logCount("FirebaseCrashlytics", "log Getting FB Request /me/friends"));
        // Graph's answers, as the SDK delivers them to onApi.
        Friends.updatePlayingFriends(graphFriends("Ann", "Bob"));
        // The invitable-friends request is only made once the playing-friends answer has been
        // handled, so the two requests run in that order.
        assertEquals(invitable + 1, logCount("FirebaseCrashlytics", "log Getting FB Request /me/invitable_friends"));
        Friends.updateInvitableFriends(graphFriends("Cat", "Dan"));
        Friends.attemptUpdate();
        // After both answers the saved timestamp is fresh, so a second attemptUpdate sends no new
        // request.
        assertEquals(playing + 1, logCount("FirebaseCrashlytics", "log Getting FB Request /me/friends"));

        JSONObject saved = new JSONObject(GameSpecific.loadFromLocalStorage("trcr_friends.json"));
        // The friends are saved in the order Graph returned them, so the second entry of each list
        // is the second name given.
        assertEquals("Bob", saved.getJSONArray("playingFriends").getJSONObject(1).getString("name"));
        assertEquals("Dan", saved.getJSONArray("invitableFriends").getJSONObject(1).getString("name"));
        // With two friends, 200 draws must all stay at index 0 or 1.
        for (int draw = 0; draw < 200; draw++) { // a draw of 2 (one in ten) would be past the list
            int index = Friends.getRandomInvitableIndex();
            assertTrue("index " + index, index == 0 || index == 1);
        }

        // Five friends picked from ten, each with its picture, are five different friends.
        String[] ten = {"F0", "F1", "F2", "F3", "F4", "F5", "F6", "F7", "F8", "F9"};
        Friends.updateInvitableFriends(graphFriends(ten));
        for (String name : ten) {
            // getRandomInvitable only picks friends whose picture file, the name plus .jpg in the
            // files directory, exists, so each friend gets a 4x4 image.
            ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", new File(PSUtil.getFilesDirPath(), name + ".jpg"));
        }
        String[] names = new String[5];
        assertTrue(Friends.getRandomInvitable(new Bitmap[5], names, 5) >= 0);
        // A set of the five names has five members only if no friend was picked twice.
        assertEquals(5, new HashSet<>(Arrays.asList(names)).size());
    }

    @Test
    public void psFriendsSyncOnceADayAndInvitablePicturesDownload() throws Exception {
        // This test needs the game server for the friends sync, so it starts the server itself and
        // stops it in finally.
        GameServerStandIn.start();
        try {
            GameStart.start();
            // The user needs a ref id and an fbid before a friends sync can be sent.
            loadUser("u-1", "fb-1");
            // The player has signed in to Facebook (the stand-in signs nobody in by itself).
            ReflectionHelpers.setStaticField(AccessToken.class, "currentAccessToken",
                    new AccessToken("fb-token", "fb-1", new Date(System.currentTimeMillis() + 3600_000)));
            Friends.get();
            // reset clears the friends state that earlier tests in the same run left behind.
            Friends.reset();
            FacebookWrapper.getPlayingFriends();
            // getPlayingFriends must not log a JSON exception when the friends data is empty.
            assertFalse(ShadowLog.getLogsForTag("TripCross").stream().anyMatch(item -> item.msg.startsWith("Json exception")));

            Friends.attemptPsFriendsUpdate();
            // The sync request must carry the Facebook access token set above.
            await(() -> syncRequests() == 1);
            assertTrue(GameServerStandIn.requests().toString().contains("fb-token"));
            // After the answer, the saved cache holds an empty psFriends list and a lastPsUpdate
            // that is no longer 0.
            await(() -> GameSpecific.loadFromLocalStorage("trcr_friends.json").contains("\"psFriends\":[]")
                    && !GameSpecific.loadFromLocalStorage("trcr_friends.json").contains("\"lastPsUpdate\":0"));
            // A second attempt on the same day must send nothing; the sleep and idle give a stray
            // request time to show up.
            Friends.attemptPsFriendsUpdate();
            Thread.sleep(500);
            GameStart.idle(1);
            assertEquals(1, syncRequests());

            Friends.updateInvitableFriends(graphFriends("Cat"));
            // The top 1 invitable friend's picture is downloaded to Cat.jpg, which then makes that
            // friend pickable at index 0.
            Friends.downloadTopKInvitableFriends(1);
            await(() -> new File(PSUtil.getFilesDirPath(), "Cat.jpg").length() > 0);
            String[] names = new String[1];
            assertEquals(0, Friends.getRandomInvitable(new Bitmap[1], names, 1));
            assertEquals("Cat", names[0]);
        } finally {
            // The token, the user and the server are reset so that later tests start signed out
            // and with the ports free.
            ReflectionHelpers.setStaticField(AccessToken.class, "currentAccessToken", null);
            loadUser("", "");
            GameServerStandIn.stop();
        }
    }

    private static long syncRequests() {
        // Counts the server requests whose body contains the friends sync command.
        return GameServerStandIn.requests().stream().filter(r -> r.contains("\"c\":\"friends\",\"a\":\"sync\"")).count();
    }

    static void loadUser(String refId, String fbid) throws Exception {
        // Every user field is written, with empty strings for the ones the test does not use, and
        // the private load then makes User read the file right away.
        GameSpecific.saveToLocalStorage("trcr_user.json", new JSONObject().put("refId", refId).put("name", "")
                .put("email", "").put("gender", "").put("fbid", fbid).put("curDevice", "").put("deviceHash", "")
                .put("infoHash", "").put("created", "").toString());
        ReflectionHelpers.callInstanceMethod(User.get(), "load");
    }

    private static JSONObject graphFriends(String... names) throws Exception {
        // Builds the shape a Graph friends answer has: a data array of id, name and
        // picture.data.url.
        JSONArray data = new JSONArray();
        for (String name : names) {
            data.put(new JSONObject().put("id", "id-" + name).put("name", name).put("picture", new JSONObject()
                    .put("data", new JSONObject().put("url", "https://assets.example/fb/" + name + ".png"))));
        }
        return new JSONObject().put("data", data);
    }

    private static String fb(String json) {
        return FB + "(\"" + json.replace("\"", "\\\"") + "\")";
    }

    private static int logCount(String tag, String msg) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Only whole messages count, so longer log lines that start the same way are not
            // counted.
            if (item.msg.equals(msg)) {
                count++;
            }
        }
        return count;
    }
}
