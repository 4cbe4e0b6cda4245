/*
 * Connects native Android features to a JavaScript layer reached through Util.sendJSCallBack: it
 * reads the phone's contacts, opens SMS or messaging intents, and exchanges cross-game progress
 * with other installed games. Every method shares the static activity and context fields, so
 * setActivity must run before any call, since the permission and SMS paths use activity directly.
 * Contacts go from FetchContacts to ContactsPermissionGranted, which serialises them and starts a
 * background photo task, then to RequestForContactsPermission and showContactBook. Progress is
 * written locally through DBHelper and read back from other games' content providers, where the
 * newest lastUpdate wins.
 */
package in.mellavo.pspn;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import in.mellavo.Util;
import in.mellavo.common.Analytics;
import in.mellavo.common.Track;
import in.mellavo.tripcross.R;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class XPromoUtil {

    /**
     * Static and shared by all callers; activity serves permission checks, runOnUiThread and SMS,
     * while context alone serves resources, preferences and content resolvers.
     */
    private static Activity activity = null;
    private static Context context = null;
    /**
     * Keys of the per-contact inner map that FetchContacts builds and the serialiser and photo
     * task read.
     */
    private static final String TYPE = "TYPE";
    private static final String NUMBER = "NUMBER";
    private static final String NAME = "NAME";
    private static final String STARRED = "STARRED";

    /**
     * Sets both fields, so this one call prepares every method; setContext alone leaves activity
     * null and makes openSmsWithContact return false.
     */
    public static void setActivity(Activity act) {
        activity = act;
        context = act;
    }

    public static void setContext(Context con) {
        context = con;
    }

    /**
     * The string is empty whenever permission is not yet granted, because the permission request
     * is asynchronous and this call does not wait for the user's answer.
     */
    public  static void showContactBook(){
            String allContacts = RequestForContactsPermission();
            Util.sendJSCallBack("contactBookObj.showContactBook",allContacts);
    }

    /**
     * The message is URL-encoded into the send link, and setPackage limits the intent to the one
     * messaging app. The resolveActivity check makes this do nothing when that app is missing, and
     * NEW_TASK is needed because context need not be an Activity.
     */
    private static void openWhatsAppWithPhone(String wmessage,String phoneNo){
        PackageManager packageManager = context.getPackageManager();
        Intent i = new Intent(Intent.ACTION_VIEW);
        try {
            String url = "https://api.whatsapp.com/send?phone="+ phoneNo +"&text=" + URLEncoder.encode(wmessage,"UTF-8");
            i.setPackage("com.whatsapp");
            i.setData(Uri.parse(url));
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (i.resolveActivity(packageManager) != null) {
                context.startActivity(i);
            }
        } catch (Exception e){
            e.printStackTrace();
            Analytics.logException(e);
        }
    }

    /**
     * Returns false when no activity is set or when starting the intent throws, for example when
     * no app handles sms: URIs; in the latter case it also shows a message to the user.
     */
    public static boolean openSmsWithContact(String message, String phoneNum) {
        if(activity == null) {
            return false;
        }
        Track.setContext(activity);
        try {
            Intent smsIntent = new Intent(Intent.ACTION_VIEW);
            // The URI carries no recipient; the number travels in the "address" extra and the text
            // in "sms_body".
            smsIntent.setData(Uri.parse("sms:"+""));
            smsIntent.putExtra("address"  , phoneNum);
            smsIntent.putExtra("sms_body", message);
            activity.startActivity(smsIntent);
            return true;
        } catch (Exception e) {
            Util.showMessage("Unable to complete action. Please try again in some time.");
            return false;
        }
    }
    /**
     * Below API 23 result stays 0, which equals PERMISSION_GRANTED, so older devices, where
     * permissions are granted at install, always report true.
     */
    public static boolean  CheckForContactsPermission() {
        int result = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.d("TripCross", "in fnc CheckForContactsPermission() 1");
            result = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS);
            Log.d("TripCross", "in fnc CheckForContactsPermission() 11");
        }
        if (result == PackageManager.PERMISSION_GRANTED) {
            Log.d("TripCross", "in fnc CheckForContactsPermission() 2");
            return true;
        } else {

            Log.d("TripCross", "in fnc CheckForContactsPermission() 3");
            return false;
        }
    }
    /**
     * Returns the serialised contacts only when permission is already held, and an empty string
     * otherwise. A denied first call asks for permission. Later calls ask again only when a
     * rationale should be shown, and otherwise open the app's settings page so the user can grant
     * it there.
     */
    public static String RequestForContactsPermission() {
        String allContacts = "";
        if (!CheckForContactsPermission()) {
            Log.d("TripCross", "in fnc ContactsPermissionGranted() 2");

            SharedPreferences sharedPreferences = context.getSharedPreferences(XPromoConstants.GLOBAL_SHARED_PREF, Activity.MODE_PRIVATE);
            // The default 0 means the app has never asked before.
            int contactsPerm = sharedPreferences.getInt(XPromoConstants.PREF_CONTACTS_PERM, 0);
            if (contactsPerm == 0) {
                Log.d("TripCross", "in fnc ContactsPermissionGranted() 3");

                // The request is posted to the UI thread because this method may be reached from
                // the JS bridge off the main thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS}, XPromoConstants.CONTACTS_REQUEST_ID);
                    }
                });
                SharedPreferences.Editor editor = sharedPreferences.edit();

                // Stored before the user answers, so the next call takes the else branch even if
                // the dialog was dismissed.
                editor.putInt(XPromoConstants.PREF_CONTACTS_PERM, 1);
                editor.apply();
            } else {
                Log.d("TripCross", "in fnc ContactsPermissionGranted() 4");
                // This is true after a plain denial and false after "don't ask again", which is
                // why the false case falls back to the settings screen.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_CONTACTS)) {
                    Log.d("TripCross", "in fnc ContactsPermissionGranted() 5");

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS}, XPromoConstants.CONTACTS_REQUEST_ID);
                        }
                    });
                } else {
                    Log.d("TripCross", "in fnc ContactsPermissionGranted() 6");
                    // Opens this app's details page in system settings, the only place left to
                    // grant the permission once prompts are suppressed.
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                    intent.setData(uri);
                    context.startActivity(intent);
                }

            }
        } else {

            Log.d("TripCross", "in fnc ContactsPermissionGranted() 7");
            allContacts = ContactsPermissionGranted();
            Log.d("TripCross", "this is all contacts " + allContacts);
        }
        return allContacts;
    }
    /**
     * Serialises one record per contact as number::name::starred, with records joined by ";;". For
     * example, two contacts give "+15551234::Ann::1;;+15559876::Bob::0". Record order follows
     * HashMap iteration. FetchContacts drops names that contain either separator, so the string
     * stays splittable.
     */
    public static String ContactsPermissionGranted(){
        Log.d("TripCross", "in fnc ContactsPermissionGranted()");
        HashMap<String, HashMap<String, String>> phoneContactsMap =    FetchContacts();
        StringBuilder fileContents  = new StringBuilder("");
        HashMap<String, String> contactsMap = new HashMap<String, String>();

        for(Map.Entry<String, HashMap<String, String>> strHashEntry :   phoneContactsMap.entrySet() ){
            HashMap<String, String> innerHashMap = strHashEntry.getValue();
            String id = strHashEntry.getKey();

            // A separator is added only between records, never before the first one.
            if (!fileContents.toString().equals("")) {
                fileContents.append(";;");
            }
                fileContents.append(innerHashMap.get(NUMBER));fileContents.append("::");
                fileContents.append(innerHashMap.get(NAME));fileContents.append("::");
                fileContents.append(innerHashMap.get(STARRED));

        }
        String allContacts = fileContents.toString();
        // Photos are saved in the background after the string is returned, so callers may see them
        // later.
        new FetchContactPhotosTask().execute(phoneContactsMap);
        return allContacts;
    }
    // Saves each contact's photo as "<number>.png".
    private static class FetchContactPhotosTask extends AsyncTask<HashMap, Void, Void> {


        /**
         * Takes the map from FetchContacts as params[0]. For each contact id it queries that
         * contact's photo sub-directory. Contacts with no cursor or no row are skipped.
         */
        @Override
        protected Void doInBackground(HashMap... params) {

            Map<String, String> photoMap = new HashMap<>();

            HashMap<String, HashMap<String, String>> phoneContactsMap = params[0];
            for (HashMap.Entry<String, HashMap<String, String>> strHashEntry : phoneContactsMap.entrySet()) {
                String contactId = strHashEntry.getKey(); HashMap<String, String> contactDetails = strHashEntry.getValue();

                // The CONTACT_ID string is parsed to a long to build the content URI; a
                // non-numeric id would throw here.
                Uri contactPhotoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId));

                Uri photoUri = Uri.withAppendedPath(contactPhotoUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);

                Cursor cursor = context.getContentResolver().query(photoUri, new String[]{ContactsContract.Contacts.Photo.PHOTO}, null, null, null);

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        byte[] photoBlob = cursor.getBlob(0);

                        // Naming the file by the chosen number matches the number field in the
                        // serialised contact string, so each photo can be found by that number.
                        String photoname = contactDetails.get(NUMBER)+".png";
                        Log.d("TripCross", "in photo function 3" + " contactId:" + photoname);

                        Util.saveFileAs(photoname, photoBlob);
                    }
                    // Each cursor is closed inside the loop so that no cursor stays open while the
                    // remaining contacts are queried.
                    cursor.close();
                }
            }


            if(photoMap.size() > 0 ){
                new JSONObject(photoMap).toString();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
        }
    }
    /**
     * Looks up the international dialing code for the SIM's country. It falls back to the device
     * locale's country when the SIM ISO is not two letters. Each CountryCodes entry is split on
     * commas into code and ISO country, so an entry "44,GB" yields "44" for country GB. Returns ""
     * when nothing matches.
     */
    public static String GetCountryZipCode(){
        String CountryZipCode = "";
        String[] rl = context.getResources().getStringArray(R.array.CountryCodes);
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String CountryID= manager.getSimCountryIso().toUpperCase();
        if(CountryID == null || CountryID.length() != 2) {
            // The locale country may itself be empty, and then no entry matches.
            CountryID = Locale.getDefault().getCountry();
        }
        for(int i=0;i<rl.length;i++){
            String[] g=rl[i].split(",");
            if(g[1].trim().equals(CountryID.trim())){
                CountryZipCode= g[0];
                break;
            }
        }
        return CountryZipCode;
    }

    /**
     * Queries one row per phone number for contacts with a number and groups the rows by
     * CONTACT_ID into id to {NAME, STARRED, TYPE, NUMBER}. Only one number is kept per contact:
     * the first one seen, which a later mobile number replaces when the kept one is not mobile.
     */
    public static HashMap FetchContacts() {
        String code ="+";
        code += GetCountryZipCode();
        int count = 0;
        StringBuilder fileContents  = new StringBuilder("");
        String name;String starred;HashMap<String, String> contactsMap = new HashMap<String, String>();
        ContentResolver contentResolver = context.getContentResolver();
        String selection = ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER + " = ?";
        String[] selectionArgs = new String[]{"1"};
        String[] projection = new String[] { ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE,ContactsContract.Contacts.DISPLAY_NAME,ContactsContract.Contacts.STARRED};
        Cursor phoneCursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, selection, selectionArgs, null);

        HashMap<String, HashMap<String, String>> phoneContactsMap = new HashMap<>();

        if (phoneCursor != null && phoneCursor.getCount() > 0) {
            while (phoneCursor.moveToNext()) {
                String id = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                name = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                // Contacts with null names, or names that contain the ";;" or "::" separators, are
                // skipped entirely so the serialised format cannot break.
                if (name == null || name.contains("::") || name.contains(";;")) {
                    continue;
                }
                // An empty name becomes "#" so that the name field is never blank.
                if (name.equals("")) {
                    name = "#";
                }
                starred = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.Contacts.STARRED));
                // Keeps only dialable characters, so "(555) 123-4567" becomes "5551234567";
                // numbers left empty are skipped.
                String phoneNumber =PhoneNumberUtils.stripSeparators(phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                if(phoneNumber == null || phoneNumber.isEmpty()) {
                    continue;
                }

                // Local numbers get the country prefix as they are, without dropping a leading
                // zero: with code "+44", "07700900123" becomes "+4407700900123".
                if(!phoneNumber.contains("+") && !code.equals("+")) {
                    phoneNumber = code + phoneNumber;
                }

                int phoneType = phoneCursor.getInt(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                // The first row for a contact creates its entry; later rows can only swap in a
                // mobile number.
                if (!phoneContactsMap.containsKey(id)) {
                    count += 1;
                    phoneContactsMap.put(id, new HashMap<String, String>());
                    phoneContactsMap.get(id).put(NAME, name); phoneContactsMap.get(id).put(STARRED, starred); phoneContactsMap.get(id).put(TYPE, String.valueOf(phoneType)); phoneContactsMap.get(id).put(NUMBER, phoneNumber);
                } else {
                    // Prefer a mobile number when a contact has several.
                    if (!phoneContactsMap.get(id).get(TYPE).equals(String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)) && phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) {
                        phoneContactsMap.get(id).put(TYPE, String.valueOf(phoneType)); phoneContactsMap.get(id).put(NUMBER, phoneNumber);
                    }
                }
            }
        }
        // Closed after the loop, including when the query returned zero rows.
        if (phoneCursor != null) {
            phoneCursor.close();
        }

        for(Map.Entry<String, HashMap<String, String>> strHashEntry :   phoneContactsMap.entrySet() ){
            HashMap<String, String> innerHashMap = strHashEntry.getValue();
            String id = strHashEntry.getKey();


            if (!fileContents.toString().equals("")) {
                fileContents.append(";;");
            }

            fileContents.append(innerHashMap.get(NUMBER));fileContents.append("::");
            fileContents.append(innerHashMap.get(NAME));fileContents.append("::");
            fileContents.append(innerHashMap.get(STARRED));

        }

        return phoneContactsMap;
    }


    /**
     * Stores this game's shared JSON and progress with the current timestamp through
     * DBHelper.insertSharedData, which keeps a single row. Any failure is logged and then ignored.
     */
    public static void shareDataBetweenGames(String jsonObject, String crossGameProgress) {

        try {


            DBHelper mydb = new DBHelper(context);

            mydb.insertSharedData(jsonObject, Util.getCurrentTimestamp(), crossGameProgress);
        }catch (Exception ex) {
            Analytics.logException(ex);
        }
    }

    /**
     * Queries each listed game's "<package>.PROVIDER" content provider, this game included, and
     * keeps the first row with the newest lastUpdate. Games that are not installed or that fail
     * are logged and skipped. Both lists are comma-separated and parallel: the i-th bundle id
     * belongs to the i-th game id, for example "in.mellavo.wordtrip,in.mellavo.tripcross" with
     * "9,11".
     */
    public static void gettingSharedData(String androidBundleIds, String androidGameIds) {
        // The lists are matched by index; if gameIds is shorter, gameIds[i] throws inside the try
        // and that game is skipped.
        String[] bundleIds = androidBundleIds.split(",");
        String[] gameIds = androidGameIds.split(",");

        String allGamesData = "";
        long lastUpdate = 0;
        String allGamesDataFinal =  "";
        String crossGameProgressFinal = "";
        int game_id = 0;

        for(int i = 0; i < bundleIds.length; i++){
            try {
                // Each game is reached through a provider whose authority is its package id plus
                // ".PROVIDER".
                String ContentUriString = "content://" + bundleIds[i].trim() + ".PROVIDER";
                Uri SharedDataProviderURI = Uri.parse(ContentUriString);
                String[] projection = null; // which table columns to return. Null returns all columns.
                String selection = null; // WHERE clause to match only a specific record.
                String[] selectionArgs = {gameIds[i].trim()}; // parameters for the selection clause.
                String sortOrder = null;

                ContentResolver resolver = context.getContentResolver();
                Cursor thing = null;

                // If the game is not installed or its provider refuses the query, the cursor stays
                // null and nothing is read.
                try {
                    thing = resolver.query(SharedDataProviderURI, projection, selection, selectionArgs, sortOrder);
                } catch(Exception e) {
                    Log.d("this is sql content ", e.toString() + " " + bundleIds[i]);
                }

                try {
                // Only the first row of each provider is considered.
                if(thing != null && thing.moveToNext()) {

                        allGamesData = thing.getString(thing.getColumnIndex("allGamesData"));
                        Long lastUpdateItem = thing.getLong(thing.getColumnIndex("lastUpdate"));
                        String crossGameProgress = "";
                        try {
                            // The progress column is optional: if it is missing or fails to read,
                            // the value stays "" and the error is logged.
                            crossGameProgress = thing.getString(thing.getColumnIndex("crossGameProgress"));

                        } catch (Exception ex) {
                            Analytics.logException(ex);
                        }

                        // Strict comparison means ties keep the earlier game. With lastUpdates
                        // 100, 250 and 250, the second game wins, and a row whose lastUpdate is 0
                        // or less never wins.
                        if (lastUpdateItem > lastUpdate) {
                            allGamesDataFinal = allGamesData;
                            lastUpdate = lastUpdateItem;
                            crossGameProgressFinal = crossGameProgress;
                            game_id = Integer.parseInt(gameIds[i].trim());
                        }

                }
                } finally {
                    // The finally block closes the cursor even when a column read throws.
                    if (thing != null) {
                        thing.close();
                    }
                }
            } catch (Exception e) {
                Log.d("Not data shared",e.toString() + " " + bundleIds[i]);
            }
        }

        // A result is always sent; when no game returned data it holds empty strings, game_id 0
        // and last_update 0.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(XPromoConstants.ALL_GAMES_DATA, allGamesDataFinal);
            jsonObject.put(XPromoConstants.CROSS_GAME_PROGRESS, crossGameProgressFinal);
            jsonObject.put(XPromoConstants.GAME_ID_AS_STRING, game_id);
            jsonObject.put(XPromoConstants.LAST_UPDATE, lastUpdate);
        } catch (Exception ex){
            Analytics.logException(ex);
            Log.i("TripCross", "Exception while updating data sharing obj");
        }

        // Every backslash in the JSON text is doubled before the hand-off, so an escaped quote \"
        // inside a nested string arrives as \\\".
        Util.sendJSCallBack("questsObj.executingFunctionsAfterGettingSharedData", jsonObject.toString().replace("\\", "\\\\"));
    }

}
