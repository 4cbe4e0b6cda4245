/*
 * Wraps Android's notification runtime permission for the game: init caches the game activity, and
 * the check, request and rationale queries then run against it. Each query returns false when the
 * activity is null, and caught exceptions are logged to Analytics rather than thrown. Request
 * outcomes go back to GameSpecific with "1" and "0" codes.
 */
package in.mellavo.common;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import in.mellavo.GameSpecific;

import org.cocos2dx.javascript.AppActivity;

public class PSNotifPermAndroid extends AppCompatActivity {

    /**
     * Shared by every method here; null until init succeeds.
     */
    private static AppActivity activity;

    public static void init() {
        try {
            activity = GameSpecific.getActivity();
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    public static void callBackOnRequestPermissionResult(boolean result) {
        // Forwards the boolean with both string codes, so GameSpecific sees the same "1"/"0" pair
        // each time.
        GameSpecific.callBackOnRequestPermissionResult(result, PERMISSION_GRANTED, PERMISSION_DENIED);
    }

    private static final String PERMISSION_GRANTED = "1";
    private static final String PERMISSION_DENIED = "0";

    public static boolean isNotifPermGrantedAndroid() {
        try {
            if(activity != null) {
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS)
                        == PackageManager.PERMISSION_GRANTED) {
                    return true;
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            Analytics.logException(e);
            return false;
        }
        return false;
    }

    // returns true only when the system permission dialog was actually requested
    public static boolean requestNotifPermissionPopup() {

        // An already granted permission shows no dialog, so the caller gets false.
        if (isNotifPermGrantedAndroid()) {
            return false;
        } else {
            try {
                if(activity != null) {
                    // The request code 3225 identifies this request when the activity later
                    // receives the permission result.
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.POST_NOTIFICATIONS}
                            , 3225);
                    return true;
                }
            } catch (Exception e) {
                Analytics.logException(e);
            }
            return false;
        }
    }

    public static boolean hasUserTappedOnDontAllowOnNotifPermPopupOnce() {
        try {
            if(activity != null) {
                // True only after an earlier denial without "don't ask again"; false before any
                // request and after a permanent denial.
                return ActivityCompat.shouldShowRequestPermissionRationale(activity,
                        Manifest.permission.POST_NOTIFICATIONS);
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
        return false;
    }
}
