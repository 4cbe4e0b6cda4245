/*
 * Drives the notification permission flow under Robolectric the way the game's JS would. A fresh
 * start has neither a grant nor a recorded refusal. The request reaches the activity with request
 * code 3225, and onRequestPermissionsResult passes each answer back to JS as "0" or "1". The
 * recorded refusal and the granted state are read back through PSNotifPermAndroid's static
 * queries. Once the permission is granted, a further popup request returns false.
 */
package in.mellavo.common;

import static android.Manifest.permission.POST_NOTIFICATIONS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import in.mellavo.testing.GameStart;

@RunWith(RobolectricTestRunner.class)
public class PSNotifPermAndroidTest {

    /** JS asks for the notification permission (request 3225); the player's answer comes back to JS. */
    @Test
    public void asksForThePermissionAndAnswersTheGame() {
        AppActivity activity = GameStart.start();
        String[] permissions = {POST_NOTIFICATIONS};
        assertFalse(PSNotifPermAndroid.isNotifPermGrantedAndroid());
        assertFalse(PSNotifPermAndroid.hasUserTappedOnDontAllowOnNotifPermPopupOnce());
        assertTrue(PSNotifPermAndroid.requestNotifPermissionPopup());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(3225, request.requestCode);
        assertEquals(POST_NOTIFICATIONS, request.requestedPermissions[0]);

        // The player taps "Don't allow".
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(POST_NOTIFICATIONS, true);
        activity.onRequestPermissionsResult(3225, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("psNotifPermAndroidObj.callBackOnRequestPermissionResult(\"0\")", lastAnswer());
        assertTrue(PSNotifPermAndroid.hasUserTappedOnDontAllowOnNotifPermPopupOnce());

        // Asked again, the player allows.
        shadowOf(activity.getApplication()).grantPermissions(POST_NOTIFICATIONS);
        activity.onRequestPermissionsResult(3225, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("psNotifPermAndroidObj.callBackOnRequestPermissionResult(\"1\")", lastAnswer());
        assertTrue(PSNotifPermAndroid.isNotifPermGrantedAndroid());
        assertFalse(PSNotifPermAndroid.requestNotifPermissionPopup());
    }

    /**
     * Returns the latest callback script JS received among the recorded scripts matching the given
     * text; get throws if none was sent.
     */
    private static String lastAnswer() {
        List<String> answers = GameStart.jsCalls("psNotifPermAndroidObj.callBackOnRequestPermissionResult");
        return answers.get(answers.size() - 1);
    }
}
