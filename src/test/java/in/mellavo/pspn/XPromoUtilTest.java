/*
 * Robolectric tests of the cross-promotion module, run through the Flutter channel, the local
 * DBHelper table, content providers and the JS bridge. RowsProvider is registered under chosen
 * authorities to serve other games' rows, and provide() fills it in the column layout the module
 * reads. sharedDataSentToJs then decodes the last executingFunctionsAfterGettingSharedData script
 * into JSON, so each test can check which game's data the module chose. The tests also check the
 * quest notification data and the contact book that is sent to JS after a permission grant.
 */
package in.mellavo.pspn;

import static android.Manifest.permission.READ_CONTACTS;
import static in.mellavo.common.flutter.FlutterBridgeTest.args;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.content.pm.PackageManager;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import in.mellavo.Util;
import in.mellavo.common.flutter.FlutterBridgeTest;
import in.mellavo.testing.GameStart;
import io.flutter.plugin.common.k;

@RunWith(RobolectricTestRunner.class)
public class XPromoUtilTest {

    /** Another app's provider, as the Android host offers it: per authority, its column names and then its rows. */
    public static class RowsProvider extends SharedDataProvider {
        /**
         * Static, so rows put here by earlier tests stay registered for later lookups in the same
         * JVM.
         */
        static final Map<String, Object[][]> ROWS = new HashMap<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The projection, selection and sort order are ignored; every query returns all rows
            // stored for the authority.
            Object[][] rows = ROWS.get(uri.getAuthority());
            MatrixCursor cursor = new MatrixCursor((String[]) rows[0]);
            for (int i = 1; i < rows.length; i++) {
                cursor.addRow(rows[i]);
            }
            return cursor;
        }
    }

    /** The PSPN module shares this game's data, reads the other games' back, and keeps quest notif data. */
    @Test
    public void gamesShareDataAndTheNewestComesBack() throws Exception {
        AppActivity game = GameStart.start();
        k channel = FlutterBridgeTest.channel();
        channel.deliver("shareDataBetweenGames", args("allGamesData", "{\"lvl\":4}", "crossGameProgress", "p4"));
        channel.deliver("shareDataBetweenGames", args("allGamesData", "{\"lvl\":5}", "crossGameProgress", "p5"));
        // Two shares leave a single row for game 11 that holds only the second one's values.
        Cursor row = new DBHelper(game).getData(11);
        assertEquals(1, row.getCount());
        row.moveToFirst();
        assertEquals("{\"lvl\":5}", row.getString(row.getColumnIndex("allGamesData")));
        assertEquals("p5", row.getString(row.getColumnIndex("crossGameProgress")));
        row.close();

        // This game's own provider serves the row.
        channel.deliver("gettingSharedData", args("androidBundleIds", "in.mellavo.tripcross", "androidGameIds", "11"));
        JSONObject shared = sharedDataSentToJs();
        assertEquals(11, shared.getInt("game_id"));
        assertEquals("{\"lvl\":5}", shared.getString("allGamesData"));

        // wordtrip's lastUpdate is 60 seconds ahead of now, which makes it newer than this game's
        // row, so game 9 is chosen.
        provide("in.mellavo.wordtrip", "{\"coins\":9}", Util.getCurrentTimestamp() + 60, "w9");
        channel.deliver("gettingSharedData", args("androidBundleIds", "in.mellavo.tripcross,in.mellavo.wordtrip",
                "androidGameIds", "11,9"));
        shared = sharedDataSentToJs();
        assertEquals(9, shared.getInt("game_id"));
        assertEquals("{\"coins\":9}", shared.getString("allGamesData"));
        assertEquals("w9", shared.getString("crossGameProgress"));

        channel.deliver("updateQuestNotifs", args("dailyQuestUnlockTime", 3600, "shouldShowDailyQuestNotif", true,
                "isDailyQuestCompleted", false));
        Quests.saveXpromoNotifData("{\"xpromoNotifs\":{\"notifRewards\":[10,50],\"notifRewardType\":[0,1]}}");
        Util.setXpromoNotifClikedInfo("1", "9$wordtrip");
        // Example: the clicked index "1" picks reward 50 (printed as 50.0) and reward type 1,
        // followed by the given tail.
        assertEquals("1_50.0_1_9$wordtrip", Util.getXpromoNotifClickedInfo());
        // A second read gives index 0, reward 10.0, type 0 and "0$0", so the stored click does not
        // survive being read once.
        assertEquals("0_10.0_0_0$0", Util.getXpromoNotifClickedInfo());
        assertEquals(3600, Quests.get().getDailyQuestUnlockTime());
        assertTrue(Quests.get().getShouldShowDailyQuestNotif());
    }

    /** Rules: the newest row wins and ties keep list order; games without a provider are skipped; newer xpromo data replaces the old. */
    @Test
    public void newestGameWinsMissingOnesAreSkippedAndXpromoDataIsReplaced() throws Exception {
        GameStart.start();
        k channel = FlutterBridgeTest.channel();
        provide("in.crossy.daily_crossword", "a", 500L, "");
        provide("in.tripeaks.solitaire", "b", 500L, "");
        provide("in.mellavo.wordbingo", "c", 400L, "");
        // Rows a and b tie at 500 and c is older at 400. nosuchgame has no provider. Spaces after
        // the commas are accepted, and game 8 wins because it comes before 18 in the list.
        channel.deliver("gettingSharedData", args("androidBundleIds",
                "in.mellavo.nosuchgame, in.crossy.daily_crossword, in.tripeaks.solitaire, in.mellavo.wordbingo",
                "androidGameIds", "1, 8, 18, 20"));
        JSONObject shared = sharedDataSentToJs();
        assertEquals(8, shared.getInt("game_id"));
        assertEquals("a", shared.getString("allGamesData"));

        channel.deliver("gettingSharedData", args("androidBundleIds", "in.mellavo.nosuchgame", "androidGameIds", "1"));
        // With no readable provider, JS still gets a default object with empty strings and zeros.
        assertEquals("{\"allGamesData\":\"\",\"crossGameProgress\":\"\",\"game_id\":0,\"last_update\":0}",
                sharedDataSentToJs().toString());

        // Resets the quest storage, so only the two saves below count.
        Cocos2dxLocalStorage.setItem("trcr_quests.json", "{}");
        Quests.saveXpromoNotifData("{\"xpromoNotifs\":{\"notifRewards\":[10,50]}}");
        Quests.saveXpromoNotifData("{\"xpromoNotifs\":{\"notifRewards\":[20,70]}}");
        Util.setXpromoNotifClikedInfo("1", "8$a");
        // Index 1 now picks 70 from the second save. That data has no notifRewardType, and the
        // type comes out as 0.
        assertEquals("1_70.0_0_8$a", Util.getXpromoNotifClickedInfo());
    }

    /** The player grants the contacts permission that the contact book asked for: JS gets the contacts. */
    @Test
    public void theContactsGrantSendsTheContactBook() {
        AppActivity game = GameStart.start();
        // The first row of the array names the columns and the second is the single contact.
        RowsProvider.ROWS.put(ContactsContract.AUTHORITY, new Object[][]{new String[]{Phone.CONTACT_ID, Phone.NUMBER, Phone.TYPE,
                Contacts.DISPLAY_NAME, Contacts.STARRED}, {"7", "+15550100", Phone.TYPE_MOBILE, "Ann", "1"}});
        Robolectric.setupContentProvider(RowsProvider.class, ContactsContract.AUTHORITY);
        XPromoUtil.showContactBook();
        assertEquals(3224, shadowOf(game).getLastRequestedPermission().requestCode);

        shadowOf(game.getApplication()).grantPermissions(READ_CONTACTS);
        // The grant is set on the shadow application first and then delivered with request code
        // 3224, the code that showContactBook asked with.
        game.onRequestPermissionsResult(3224, new String[]{READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        List<String> calls = GameStart.jsCalls("contactBookObj.showContactBook(");
        // Each contact is sent as number, name and starred flag joined by "::".
        assertEquals("contactBookObj.showContactBook(\"+15550100::Ann::1\")", calls.get(calls.size() - 1));
    }

    private static void provide(String bundleId, String allGamesData, long lastUpdate, String progress) {
        // The provider is registered at the bundle id plus ".PROVIDER", with the columns id,
        // allGamesData, lastUpdate and crossGameProgress.
        RowsProvider.ROWS.put(bundleId + ".PROVIDER", new Object[][]{new String[]{"id", "allGamesData", "lastUpdate", "crossGameProgress"},
                {1, allGamesData, lastUpdate, progress}});
        Robolectric.setupContentProvider(RowsProvider.class, bundleId + ".PROVIDER");
    }

    /** The script's one argument, read as JS reads a string literal; the literal must end where the call does. */
    private static JSONObject sharedDataSentToJs() throws Exception {
        List<String> calls = GameStart.jsCalls("questsObj.executingFunctionsAfterGettingSharedData(\"");
        String js = calls.get(calls.size() - 1);
        StringBuilder arg = new StringBuilder();
        // Parsing starts right after the opening ("; a backslash makes the next character literal,
        // and the first unescaped quote ends the argument.
        int i = js.indexOf("(\"") + 2;
        for (; js.charAt(i) != '"'; i++) {
            arg.append(js.charAt(i) == '\\' ? js.charAt(++i) : js.charAt(i));
        }
        assertEquals("\")", js.substring(i));
        return new JSONObject(arg.toString());
    }
}
