package in.mellavo.common.flutter;

import in.mellavo.GameSpecific;
import in.mellavo.PSPNGameSpecific;
import in.mellavo.common.PSUtil;

import io.flutter.plugin.common.j;
import io.flutter.plugin.common.k;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles method calls coming from the PSPN Flutter module.
 */
public class PSPNFlutterBridge {
    /**
     * Returns true once a case has matched and replied. Returns false with no reply when no case
     * matches.
     */
    public static boolean handleDartCall(j call, k.d result) {
        switch (call.a) {
//    PUBLIC SHARED METHODS FROM THE PSPN MODULE FOR GAMES TO USE
            case "shareDataBetweenGames":
//            CALL BACK TO THE GAMES WITH 1. ALL GAMES DATA 2. CROSS GAME PROGRESS
                PSPNGameSpecific.shareDataBetweenGames((String) call.a("allGamesData"), (String) call.a("crossGameProgress"));
                result.a(null);
                break;

            case "gettingSharedData":
//            PASS THE BUNDLE IDS AND GAME IDS OF THE GAMES TO READ SHARED DATA FROM
                PSPNGameSpecific.gettingSharedData((String) call.a("androidBundleIds"), (String) call.a("androidGameIds"));
                result.a(null);
                break;


//    NOTIFS METHODS FOR THE PSPN MODULE FOR GAMES TO USE
            case "updateQuestNotifs":
//            SAVE THE DAILY QUEST NOTIF DATA
                PSPNGameSpecific.saveNotifData((Integer) call.a("dailyQuestUnlockTime"), (Boolean) call.a("shouldShowDailyQuestNotif"), (Boolean) call.a("isDailyQuestCompleted"));
                result.a(null);

                break;


//    CALL BACK TO THE GAMES FLUTTER
//            COMMON CALLBACK TO BE USED BY PSPN FOR ALL FUNCTION.
            case "onPspnModuleInteracted":
                GameSpecific.sendCallBack((String) call.a("method"), (String) call.a("args"));
                result.a(null);
                break;


//     COMMON METHODS FROM THE PSPN MODULE FOR GAMES TO USE
            case "launchAnotherApp":
                PSUtil.launchAnotherGame((String) call.a("bundleId"));
                result.a(null);
                break;

            case "getInstalledApps":
                // A limit of -1 keeps trailing empty entries, so "a,b," gives three items. That
                // keeps both lists aligned by position. gameIds needs at least as many entries as
                // bundleIds.
                String[] availableBundleIds = ((String) call.a("bundleIds")).split(",", -1);
                String[] gameIds = ((String) call.a("gameIds")).split(",", -1);
                List<String> installedAppsIds = new ArrayList<>();

                for (int i = 0; i < availableBundleIds.length; i++) {
                    if (PSUtil.isAppInstalled(availableBundleIds[i])) {
                        installedAppsIds.add(gameIds[i]);
                    }
                }
                // Replies with the game ids, not the bundle ids, of installed apps. The list is
                // empty when none are installed.
                result.a(installedAppsIds);
                break;
            default:
                return false;
        }
        return true;
    }
}
