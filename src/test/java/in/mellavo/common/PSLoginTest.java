/*
 * Starts Google sign-in and Play Games sign-in from the running activity, checks the intents and
 * request codes they start, and sends back cancelled results through the activity's result path. A
 * Play Games account with an auth code is then given to Firebase auth, and the test checks that
 * both the sign-in failure and the credential failure are logged.
 */
package in.mellavo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import in.mellavo.GameSpecific;
import in.mellavo.testing.GameStart;

@RunWith(RobolectricTestRunner.class)
public class PSLoginTest {

    /** Google and Play Games sign-in start their screens, and the answers come back through onActivityResult. */
    @Test
    public void signInScreensAnswerThroughActivityResults() {
        AppActivity activity = GameStart.start();
        ShadowActivity shadow = shadowOf(activity);

        PSLogin.signInWithGoogle();
        // Google sign-in must start with request code 10001, the game's client id for the ID
        // token, and email requested.
        ShadowActivity.IntentForResult google = shadow.getNextStartedActivityForResult();
        assertEquals(10001, google.requestCode);
        assertEquals(GameSpecific.getGoogleSignInClient(), google.intent.getStringExtra("idTokenClientId"));
        assertEquals(true, google.intent.getBooleanExtra("requestEmail", false));
        // A cancelled result is sent back to the activity, as the sign-in screen would send it.
        shadow.receiveResult(google.intent, Activity.RESULT_CANCELED, new Intent());

        PSLogin.signInWithPlayGames();
        ShadowActivity.IntentForResult games = shadow.getNextStartedActivityForResult();
        // Play Games sign-in uses request code 10002, the "games" config, and the same client id
        // for the server auth code.
        assertEquals(10002, games.requestCode);
        assertEquals("games", games.intent.getStringExtra("config"));
        assertEquals(GameSpecific.getGoogleSignInClient(), games.intent.getStringExtra("serverAuthCodeClientId"));
        shadow.receiveResult(games.intent, Activity.RESULT_CANCELED, new Intent());

        // What a Play Games sign-in hands on to Firebase auth, which accepts no credential here.
        PSLogin.firebaseAuthWithPlayGames(new GoogleSignInAccount("g-1", null, null, null, "auth-code"));
        // The Firebase auth answer is posted to the main looper, so it has to run before the logs
        // are checked.
        GameStart.idle(1);

        assertTrue(ShadowLog.getLogsForTag("TripCross").stream().anyMatch(item -> item.msg.startsWith("Google sign in failed4")));
        assertTrue(ShadowLog.getLogsForTag("TripCross").stream().anyMatch(item -> item.msg.equals("signInWithCredential:failure")));
    }
}
