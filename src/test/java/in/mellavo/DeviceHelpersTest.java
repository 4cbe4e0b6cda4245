/*
 * Checks the device and UI helpers of Util and PSUtil under Robolectric, against a game activity
 * that GameStart.start() launches. Each test starts that activity first, calls the static helpers,
 * and reads their effects back through Robolectric shadows: started intents, toasts, dialogs, the
 * package manager and the speech engine. The second test also runs the main looper with
 * GameStart.idle and polls for the advertiser id, which is filled in only after the getter has
 * first answered an empty string.
 */
package in.mellavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import in.mellavo.common.PSUtil;
import in.mellavo.testing.GameStart;

@RunWith(RobolectricTestRunner.class)
public class DeviceHelpersTest {

    /** Sharing and links start their intents; installed apps and device values are answered. */
    @Test
    public void sharingStartsIntentsAndDeviceValuesAreAnswered() {
        // The static helpers act on this activity. Its shadow hands out started intents in order,
        // so each getNextStartedActivity call consumes one.
        AppActivity game = GameStart.start();
        assertTrue(Util.shareOnSms("Play TripCross"));
        Intent sms = shadowOf(game).getNextStartedActivity();
        assertEquals(Uri.parse("sms:"), sms.getData());
        assertEquals("Play TripCross", sms.getStringExtra("sms_body"));

        // Nothing is registered for WhatsApp, so the share returns false and shows the toast
        // instead of starting an intent.
        assertFalse(Util.shareOnWhatsapp("Play"));
        assertEquals("WhatsApp is not installed.", ShadowToast.getTextOfLatestToast());
        // Registering an activity for a plain-text ACTION_SEND aimed at the Messenger package
        // gives shareOnMessenger a target to resolve, so it returns true and starts the intent.
        Intent messenger = new Intent(Intent.ACTION_SEND).setPackage("com.facebook.orca").setType("text/plain");
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.facebook.orca";
        app.activityInfo.name = "ShareActivity";
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(messenger, app);
        assertTrue(Util.shareOnMessenger("Play"));
        assertEquals("com.facebook.orca", shadowOf(game).getNextStartedActivity().getPackage());

        Util.openUrl("https://example.com/help");
        assertEquals(Uri.parse("https://example.com/help"), shadowOf(game).getNextStartedActivity().getData());

        // installPackage makes the shadow package manager report this package as installed, for
        // both Util's check and PSUtil's.
        PackageInfo wordtrip = new PackageInfo();
        wordtrip.packageName = "in.mellavo.wordtrip";
        shadowOf(game.getPackageManager()).installPackage(wordtrip);
        assertTrue(Util.isAppInstalled("in.mellavo.wordtrip"));
        assertTrue(PSUtil.isAppInstalled("in.mellavo.wordtrip"));
        // A prefix of an installed package name does not count as installed.
        assertFalse(Util.isAppInstalled("in.mellavo"));
        assertEquals(game.getResources().getDisplayMetrics().widthPixels, PSUtil.getDeviceWidth());
        // The expected value is read from AdvertisingIdClient in this same environment, so PSUtil
        // must return exactly what that client gives.
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(game).getId(), PSUtil.getAdvertiserId());
        assertEquals("1.0", Util.getBuildVersion());
    }

    /** Alerts (PSUtil's AppCompat dialog too), messages, the date picker, speech and the cached advertiser id. */
    @Test
    public void uiHelpersShowAndAnswer() throws Exception {
        AppActivity game = GameStart.start();
        Util.showAlert("Sync", "Progress saved");
        assertEquals("Progress saved", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // PSUtil builds an AppCompat AlertDialog, not a framework one, so it is fetched through
        // ShadowDialog and its title and message are read by view id.
        PSUtil.showAlert("Oops", "No internet connection");
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals("Oops", ((TextView) alert.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("No internet connection", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // Only the positive button is given text; the negative and neutral buttons stay hidden.
        assertEquals(View.GONE, alert.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertEquals(View.GONE, alert.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        Button ok = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("OK", ok.getText().toString());
        ok.performClick();
        // The click's dismissal is posted to the main looper, so the looper is idled before
        // isShowing is checked.
        GameStart.idle(1);
        assertFalse(alert.isShowing());
        Util.showMessage("Copied");
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());

        // The confirmed date reaches JS as day/month/year: the arguments 2024, 2, 5 produce
        // "5/2/2024".
        Util.chooseDate(2024, 2, 5);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calling onClick with BUTTON_POSITIVE confirms the preset date, as tapping OK would.
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
        assertFalse(GameStart.jsCalls("dailyPuzzleObj.forceResetDateParams(\"5/2/2024\")").isEmpty());

        // Speaking waits for the engine's init callback: nothing is spoken until onInit reports
        // SUCCESS, and then the queued text is spoken.
        Util.playTextToSpeech("crossword");
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertNull(shadowOf(tts).getLastSpokenText()); // the engine is not ready yet
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("crossword", shadowOf(tts).getLastSpokenText());

        // With the cached id cleared, the getter answers "" at once and the id arrives later. The
        // loop therefore idles the looper and sleeps until the id is non-empty or ten seconds
        // pass.
        Util.advertiserId = "";
        assertEquals("", Util.getAdvertiserId());
        long deadline = System.currentTimeMillis() + 10_000;
        while (Util.getAdvertiserId().isEmpty() && System.currentTimeMillis() < deadline) {
            GameStart.idle(1);
            Thread.sleep(50);
        }
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(game).getId(), Util.getAdvertiserId());
    }
}
