/*
 * Handles incoming Firebase data messages by copying the payload into instance fields, recording
 * delivery through Track, and storing a colon-joined routing string through Util. It then posts a
 * single notification that opens AppActivity. When the payload carries both image_big and
 * image_small, an inner AsyncTask downloads the two images one after the other, reading and
 * writing the service's fields. The image notification is posted only after the second download,
 * and any failed download falls back to the text notification, which is otherwise posted straight
 * away. Both posting paths write the payload to the pushNotifPref and pushNotifPrefFlag
 * preferences.
 */
package in.mellavo.tripcross;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxLocalStorage;

public class PSFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Assigned in onMessageReceived; both trigger methods call notify on it, so they must not run
     * before a message has been received.
     */
    private NotificationManager mManager;
    /**
     * Queue of image URLs still to download; how many entries are left tells onPostExecute which
     * image has just finished.
     */
    public List<String> mURLs = new LinkedList();
    /**
     * Holds the image_big bitmap for the expanded view, while secImage holds the image_small
     * bitmap for the collapsed view.
     */
    public Bitmap firstImage = null;
    public Bitmap secImage = null;
    /**
     * These payload values are filled by setTheRequestParameters; a key absent from the data map
     * leaves its field null, not empty.
     */
    public String title = "";
    public String message = "";
    public String notifType = "";
    public String deepLink = "";
    public String packageId = "";
    public String questName = "";
    public String questId = "";
    public String schedule_name = "";
    public String redirect = "";
    public Track track = null;
    /**
     * Written to pushNotifPrefFlag: 0 for notif_type "2", 186 for other types that are not "0";
     * otherwise it keeps its current value, -1 at start.
     */
    public int showScreenVal = -1;
    public String showScreenQuestId = "";
    public String coinValue = "";
    public String timeStamp = "";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.d("TripCross","PushNotif Message received");

        mManager = (NotificationManager) getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26, and notifications posted there must name
        // one, as the trigger methods do.
        if(Build.VERSION.SDK_INT>=26) {


            NotificationChannel mChannel = new NotificationChannel(Constants.NOTIFICATION_CHANNEL, "WordTrek", NotificationManager.IMPORTANCE_HIGH);

            mManager.createNotificationChannel(mChannel);
        }
        Log.d("TripCross", "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d("TripCross", "Message data payload: " + remoteMessage.getData());
        }

        if (remoteMessage.getNotification() != null) {
            Log.d("TripCross", "Message Notification Body: " + remoteMessage.getNotification().getBody());

        }
        // Cocos local storage and the helper classes get this context before Game.get and
        // Track.get run below.
        Context context = this.getBaseContext();
        Cocos2dxLocalStorage.setContext(context);
        boolean initSuccess = Cocos2dxLocalStorage.init("jsb.sqlite", "data");
        Log.i("TripCross", "Cocos local storage init:" + initSuccess);

        Game.setContext(context);
        Flags.setContext(context);
        Util.setContext(context);
        Track.setContext(context);
        User.setContext(context);
        track = null;
        // Failures from Game.get or Track.get are ignored; track then stays null and the save and
        // sync at the end are skipped.
        try {
            Game.get();
            track = Track.get();

        } catch (Exception e) {

        }
        // Must run before the checks below, which read the fields it fills.
        setTheRequestParameters(remoteMessage);
        String smallImage = remoteMessage.getData().get("image_small");
        String bigImage = remoteMessage.getData().get("image_big");
        // Both keys must be present; with only one, no download starts and the text notification
        // is posted instead.
        boolean hasImages = bigImage != null && smallImage != null;
        if (hasImages) {
            // Order matters: the big URL is dequeued first, leaving one entry, so onPostExecute
            // stores its bitmap as firstImage; the small one leaves zero entries and becomes
            // secImage.
            mURLs.add(bigImage); // large one
            mURLs.add(smallImage); // small one
            // The chain continues asynchronously after this method returns, so the image
            // notification is posted later from onPostExecute.
            loadNextImage(); // 1st time
        }

        try {
            // A null or "0" notif_type records nothing here and leaves showScreenVal and
            // showScreenQuestId unchanged.
            if(notifType!=null&&!notifType.equals("0")){
                if(notifType.equals("2")){
                    Track.trackCounterImmediate("push", "sent", schedule_name,"2",questId,questName,redirect,"","");
                    try {


                        showScreenVal = 0;
                        // For deep_link "shop", coin_value "50" and redirect "r", this gives
                        // "shop:50" and the notif string "2:50:shop:true:r"; a missing key appears
                        // as "null".
                        showScreenQuestId = deepLink+":"+coinValue;
                        Log.d("TripCross","The show screen quest id is"+deepLink+"  "+coinValue);
                        String notifString = notifType+":"+coinValue+":"+deepLink+":true"+":"+redirect;
                        Log.d("TripCross","The notif string"+ notifString);
                        Util.setNotifString(notifString);
                        Util.setPushNotifType("2");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else {
                    Track.trackCounterImmediate("push", "sent", schedule_name,"1",questId,questName,redirect,"","");
                    try {
                        showScreenVal=186;
                        // For notif_type "1", quest_id "7", deep_link "d", quest_name "q",
                        // schedule_name "s", redirect "r" and title "t", this gives "7:d:q:s:r:t"
                        // and the notif string "1:7:d:q:s:r:t".
                        showScreenQuestId = questId+":"+deepLink+":"+questName+":"+schedule_name+":"+redirect+":"+title;
                        String notifString = notifType+":"+questId+":"+deepLink+":"+questName+":"+schedule_name+":"+redirect+":"+title;

                        Util.setNotifString(notifString);
                        Util.setPushNotifType("1");
                        Log.d("TripCross","The show screen quest id is "+showScreenQuestId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }catch (Exception e){

        }

        // With images, posting happens in onPostExecute instead.
        if (!hasImages) {
            triggerTextNotif(context);
        }

        // This runs while any image downloads are still pending, so it comes before an image
        // notification is posted.
        if (track != null) {
            track.save();
            track.syncTracking();
        }

    }

    /**
     * Takes the head of mURLs and downloads it on a new task; an empty queue does nothing, and a
     * null entry is dropped without a download, so no notification follows.
     */
    public void loadNextImage() {
        if (mURLs.size() == 0)
            return;
        String url = mURLs.get(0);
        mURLs.remove(0);
        if(url != null){
            PSFirebaseMessagingService.ProcessImagesForPushNotif px = new PSFirebaseMessagingService.ProcessImagesForPushNotif(this.getBaseContext());
            px.execute(url);
        }

    }


    /**
     * Inner (non-static) class, so its callbacks read and write the service's fields directly.
     */
    public class ProcessImagesForPushNotif extends AsyncTask<String, Void, Bitmap> {

        Context context;

        public ProcessImagesForPushNotif(Context context){
            this.context  = context;
        }
        @Override
        protected Bitmap doInBackground(String... strings) {

            Log.d("TripCross","Starting downloading of image for push notif 1");

            URL url = null;
            HttpURLConnection connection = null;
            try {
                url = new URL(strings[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                // The inner finally closes the stream even if decoding throws; the outer finally
                // disconnects on every path.
                try {
                    Bitmap myBitmap = BitmapFactory.decodeStream(input);
                    return myBitmap;
                } finally {
                    input.close();
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }

            return null;
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            // A failed download posts the text-only notification and stops the chain. Any URL still
            // queued is removed from mURLs.
            if(bitmap == null){ // there was error downloading the image
                mURLs.clear();
                triggerTextNotif(context);
                Track.trackCounterImmediate("push", "sent", schedule_name,notifType,"no_image","","","","");
                return;
            }

            // The queue size after removal tells which download finished: one left means the big
            // image just arrived, so the small one is fetched next; none left means both are in
            // and the notification can be posted.
            if (mURLs.size() == 1) {
                firstImage = bitmap;
                loadNextImage();
            } else if (mURLs.size() == 0) {
                secImage = bitmap;
                triggerPushNotification(context);
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void triggerPushNotification(Context context){

        // Both trigger methods build the same intent with request code 100; FLAG_ONE_SHOT lets the
        // pending intent be sent only once.
        Intent it = new Intent(context,AppActivity.class);
        it.putExtra("key_push_notif", "push_notif");
        // The expanded layout shows firstImage (image_big); the collapsed layout shows secImage
        // (image_small).
        RemoteViews bigView = getTheRemoveView(context, R.layout.push_notif_format,R.id.push_img,firstImage);
        RemoteViews smallAdditionalView = getTheRemoveView(context,R.layout.push_notif_small,R.id.push_img_small,secImage);
        PendingIntent pendingIntent = PendingIntent.getActivity(context,100,it,PendingIntent.FLAG_ONE_SHOT);

        Notification.Builder builder = new Notification.Builder(context)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.mipmap.icon_notif)
                .setContent(smallAdditionalView)
                .setContentTitle(title)
                .setContentText(message);
        if(Build.VERSION.SDK_INT>=26){
            builder.setChannelId(Constants.NOTIFICATION_CHANNEL);
        }

                Notification notif = builder.build();
           // The expanded view is set on the built Notification, because the builder here only
           // takes the collapsed content view.
           notif.bigContentView =  bigView;
             notif.flags |= Notification.FLAG_AUTO_CANCEL;
        Track.trackCounterImmediate("push", "sent", schedule_name,"","","","","","");

        // Type "2" stores the deep link and coin value; every other type, including null, stores
        // the quest fields under notif_action_type "1".
        if("2".equals(notifType)){

            SharedPreferences.Editor editor = this.getSharedPreferences("pushNotifPref", 0).edit();
            editor.putBoolean("isPushNotif", true);
            editor.putString("deep_link", deepLink);
            editor.putString("coin_value", coinValue);
            editor.putString("redirect", redirect);
            editor.putString("notif_type", notifType);
            editor.putString("notif_action_type","2");
            editor.putString("schedule_name", schedule_name);
            editor.putString("timestamp", timeStamp);
            editor.apply();
        }
        else {
            SharedPreferences.Editor editor = this.getSharedPreferences("pushNotifPref", 0).edit();
            editor.putBoolean("isPushNotif", true);
            editor.putString("quest_id", questId);
            editor.putString("redirect", redirect);
            editor.putString("schedule_name", schedule_name);
            editor.putString("quest_name", questName);
            editor.putString("deep_link", deepLink);
            editor.putString("notif_type", notifType);
            editor.putString("title",title);

            editor.putString("notif_action_type","1");
            editor.putString("timestamp",timeStamp);
            editor.apply();
        }
        // ID 1 is shared by both posting methods, so a new notification replaces the one shown
        // before.
        mManager.notify(1,notif);
        // The routing values computed in onMessageReceived are saved separately in
        // pushNotifPrefFlag.
        SharedPreferences.Editor editor = this.getSharedPreferences("pushNotifPrefFlag", 0).edit();
        editor.putInt("screen_val", showScreenVal);
        editor.putString("show_screen_quest_id", showScreenQuestId);
        editor.apply();
        Log.d("TripCross","The screen val is "+showScreenQuestId+" "+showScreenVal);

    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void triggerTextNotif(Context context){

        Intent it = new Intent(context,AppActivity.class);
        it.putExtra("key_push_notif", "push_notif");
        PendingIntent pendingIntent = PendingIntent.getActivity(context,100,it,PendingIntent.FLAG_ONE_SHOT);

        Notification.Builder builder = new Notification.Builder(context)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.mipmap.icon_notif)
                .setContentTitle(title)
                .setContentText(message);
        if(Build.VERSION.SDK_INT>=26){
            builder.setChannelId(Constants.NOTIFICATION_CHANNEL);
        }
        Notification notif = builder.build();
        notif.flags |= Notification.FLAG_AUTO_CANCEL;

        Track.trackCounter("push", "sent", notifType,schedule_name,"","","","","");

        // Same preference layout as triggerPushNotification, so the screen reading pushNotifPref
        // sees the same keys whichever path posted.
        if("2".equals(notifType)){

            SharedPreferences.Editor editor = this.getSharedPreferences("pushNotifPref", 0).edit();
            editor.putBoolean("isPushNotif", true);
            editor.putString("deep_link", deepLink);
            editor.putString("coin_value", coinValue);
            editor.putString("redirect", redirect);
            editor.putString("notif_type", notifType);
            editor.putString("notif_action_type","2");
            editor.putString("schedule_name", schedule_name);
            editor.putString("timestamp", timeStamp);
            editor.apply();
        }
        else {
            SharedPreferences.Editor editor = this.getSharedPreferences("pushNotifPref", 0).edit();
            editor.putBoolean("isPushNotif", true);
            editor.putString("quest_id", questId);
            editor.putString("redirect", redirect);
            editor.putString("schedule_name", schedule_name);
            editor.putString("quest_name", questName);
            editor.putString("deep_link", deepLink);
            editor.putString("notif_type", notifType);
            editor.putString("title",title);

            editor.putString("notif_action_type","1");
            editor.putString("timestamp",timeStamp);
            editor.apply();
        }

        // Uses the same ID 1 as the image path, so a text fallback after a failed download takes
        // the same slot.
        mManager.notify(1,notif);
        SharedPreferences.Editor editor = this.getSharedPreferences("pushNotifPrefFlag", 0).edit();
        editor.putInt("screen_val", showScreenVal);
        editor.putString("show_screen_quest_id", showScreenQuestId);
        editor.apply();
        Log.d("TripCross","The screen val is "+showScreenQuestId+" "+showScreenVal);

    }


    /**
     * Builds a RemoteViews from a layout in this app's package and puts the bitmap into the view
     * with the given ID.
     */
    public RemoteViews getTheRemoveView(Context context,int layoutId,int drawableId,Bitmap image){
        RemoteViews view = new RemoteViews(context.getPackageName(), layoutId);
        view.setImageViewBitmap(drawableId,image);
        return view;
    }

    /**
     * Every key is read from the data map; absent keys become null, and string concatenation later
     * renders them as "null".
     */
    public void setTheRequestParameters(RemoteMessage remoteMessage){
        title = remoteMessage.getData().get("title");
        message = remoteMessage.getData().get("body");
        deepLink = remoteMessage.getData().get("deep_link");
        notifType = remoteMessage.getData().get("notif_type");
        packageId = remoteMessage.getData().get("package_id");
        questName = remoteMessage.getData().get("quest_name");
        questId = remoteMessage.getData().get("quest_id");
        schedule_name = remoteMessage.getData().get("schedule_name");
        redirect = remoteMessage.getData().get("redirect");
        coinValue = remoteMessage.getData().get("coin_value");
        timeStamp = remoteMessage.getData().get("timestamp");
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

}
