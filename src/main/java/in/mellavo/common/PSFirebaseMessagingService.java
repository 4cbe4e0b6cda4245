/*
 * Turns each incoming Firebase data message into a system notification and records what the game
 * should open when the player taps it. onMessageReceived fills the instance fields from the data
 * payload, stores a notification string through Util, then queues the big and small image URLs.
 * loadNextImage and the ProcessImagesForPushNotif task download them one at a time, and the queue
 * size tells each result which image it is. With both images the custom-layout notification is
 * posted, while a missing URL or a failed download falls back to a text-only one. Either way
 * notifyAndSave writes the tap details to shared preferences and posts under a fixed id.
 */
package in.mellavo.common;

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
import android.widget.RemoteViews;

import androidx.annotation.RequiresApi;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import in.mellavo.Constants;
import in.mellavo.GameSpecific;
import in.mellavo.Util;
import in.mellavo.tripcross.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;

public class PSFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Queue of pending image URLs, big first and then small. Each entry is removed as its download
     * starts, so after one download begins it holds one entry and after two it is empty.
     */
    public List<String> mURLs;
    public Bitmap firstImage;
    public Bitmap secImage;
    /**
     * Filled from the data payload in setTheRequestParameters. A missing key leaves null,
     * replacing the empty-string default set in the constructor.
     */
    public String title, message, notifType, deepLink, packageId, questName, questId, schedule_name, redirect;
    private NotificationManager mManager;
    public Track track;
    /**
     * Stays -1 unless notifType is present and not "0"; notifyAndSave writes it as screen_val
     * either way.
     */
    public int showScreenVal;
    public String showScreenQuestId;
    public String coinValue;
    public String timeStamp;

    public PSFirebaseMessagingService() {
        mURLs = new LinkedList<>();
        firstImage = null;
        secImage = null;
        title = "";
        message = "";
        notifType = "";
        deepLink = "";
        packageId = "";
        questName = "";
        questId = "";
        schedule_name = "";
        redirect = "";
        track = null;
        showScreenVal = -1;
        showScreenQuestId = "";
        coinValue = "";
        timeStamp = "";
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        final Context baseContext = getBaseContext();
        GameSpecific.setContext(baseContext);
        // notifyAndSave posts through mManager, so it must be set here before any download result
        // or text fallback can post.
        mManager = (NotificationManager) getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android O a notification needs an existing channel. getNotificationBuilder sets
        // this same channel id, so the channel is created before anything is posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = null;
            notificationChannel = new NotificationChannel(Constants.NOTIFICATION_CHANNEL, GameSpecific.getPushNotifChannelName(), NotificationManager.IMPORTANCE_DEFAULT);
            mManager.createNotificationChannel(notificationChannel);
        }

        String from = "From: " + remoteMessage.getFrom();
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            String payload = "Message data payload: " + remoteMessage.getData();
        }

        // Check if message contains a notification payload.
        if (remoteMessage.B0() != null) {
            String body = "Message Notification Body: " + remoteMessage.B0().a();
        }
        boolean res = GameSpecific.initLocalStorage(baseContext);
        GameSpecific.setContext(baseContext);
        Track.setContext(baseContext);
        User.setContext(baseContext);
        // track stays null if Track.get throws, and the save and sync at the end are then skipped.
        track = null;
        try {
            track = Track.get();
        } catch (Exception e) {

        }

        // Must run before the branch below, which reads notifType, deepLink, coinValue and the
        // quest fields that this call fills.
        setTheRequestParameters(remoteMessage);
        // What the game reads back after a tap (Util.getPushNotifType, getNotifString, screen_val), as
        // the older copy (tripcross/PSFirebaseMessagingService) sets it.
        if (notifType != null && !notifType.equals("0")) {
            // Example: notifType "2", deepLink "d", coinValue "50" and redirect "r" give
            // show_screen_quest_id "d:50" and the notif string "2:50:d:true:r". A null field is
            // joined as the text null.
            if (notifType.equals("2")) {
                showScreenVal = 0;
                showScreenQuestId = deepLink + ":" + coinValue;
                Util.setNotifString(notifType + ":" + coinValue + ":" + deepLink + ":true" + ":" + redirect);
                Util.setPushNotifType("2");
            } else {
                // Any other non-zero type, such as "1", takes this branch. Its notif string joins
                // seven fields in the order shown, led by the type itself.
                showScreenVal = 186;
                showScreenQuestId = questId + ":" + deepLink + ":" + questName + ":" + schedule_name + ":" + redirect + ":" + title;
                Util.setNotifString(notifType + ":" + questId + ":" + deepLink + ":" + questName + ":" + schedule_name + ":" + redirect + ":" + title);
                Util.setPushNotifType("1");
            }
        }
        final String small_image = remoteMessage.getData().get(PSConstants.SMALL_IMAGE);
        final String big_image = remoteMessage.getData().get(PSConstants.BIG_IMAGE);
        // The big URL goes first so it is downloaded first. A missing key adds null, and a null at
        // the head makes loadNextImage post the text notification at once, so both keys are needed
        // for the image notification.
        mURLs.add(big_image);
        mURLs.add(small_image);
        // When a URL is present this only starts the first download, so the steps below do not
        // wait for the notification.
        loadNextImage();
        try {
            // A failure here is swallowed, so tracking is still saved and synced below.
            GameSpecific.handleFirebasePropertyNotif(remoteMessage);
        } catch (Exception e) {
        }
        if (track != null) {
            track.save();
            track.syncTracking();
        }
    }

    /**
     * Creates a fresh RemoteViews for the given layout on each call and puts the bitmap into the
     * given image view.
     */
    public RemoteViews getTheRemoteView(Context context, int layoutId, int imageId, Bitmap bitmap) {
        RemoteViews view = null;
        String pack = context.getPackageName();
        view = new RemoteViews(pack, layoutId);
        view.setImageViewBitmap(imageId, bitmap);

        return view;
    }

    /**
     * Starts at most one download per call. A null head entry empties the queue and the text-only
     * notification is posted instead.
     */
    public void loadNextImage() {
        if (mURLs.size() == 0)
            return;

        // The head is removed before its download starts, which is what lets onPostExecute tell
        // the images apart by the size left.
        String next = mURLs.get(0);
        mURLs.remove(0);

        if (next != null) {
            ProcessImagesForPushNotif downloadImg = new ProcessImagesForPushNotif(getBaseContext());
            downloadImg.execute(next);
        } else {
            // Clearing drops any URL still queued, so no further download can post a second
            // notification.
            mURLs.clear();
            triggerTextNotif(getBaseContext());
        }
    }

    public void setTheRequestParameters(RemoteMessage remoteMessage) {
        // Each getData().get returns null for an absent key; no field is checked or defaulted
        // here.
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

    /**
     * The collapsed layout shows the small image and the expanded one the big image.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void triggerPushNotification(final Context context) {
        // secImage comes from the second download, the small URL, and goes in the collapsed view.
        // firstImage, from the big URL, is attached to bigContentView after build.
        Notification.Builder builder = getNotificationBuilder(context)
                .setContent(getTheRemoteView(context, R.layout.push_notif_small, R.id.push_img_small, secImage));
        Notification notif = builder.build();
        notif.bigContentView = getTheRemoteView(context, R.layout.push_notif_format, R.id.push_img, firstImage);
        Track.trackCounterImmediate("push", "sent", schedule_name, "", "", "", "", "", "");
        notifyAndSave(notif);
    }

    private Notification.Builder getNotificationBuilder(Context context) {
        // The intent carries only a marker extra; the details of the push reach the game through
        // the preferences that notifyAndSave writes.
        Intent it = new Intent(context, AppActivity.class);
        it.putExtra("key_push_notif", "push_notif");
        // FLAG_ONE_SHOT lets the PendingIntent fire once, and FLAG_IMMUTABLE is required for apps
        // targeting Android 12 or later.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 100, it, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder = new Notification.Builder(context)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.mipmap.icon_notif)
                .setContentTitle(title)
                .setContentText(message);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(Constants.NOTIFICATION_CHANNEL);
        }
        return builder;
    }

    /**
     * Posts the notification and keeps what the game reads when the player taps it: type "2"
     * stores coin_value, the other types quest_id, quest_name and title.
     */
    private void notifyAndSave(Notification notif) {
        // FLAG_AUTO_CANCEL removes the notification from the shade when the player taps it.
        notif.flags |= Notification.FLAG_AUTO_CANCEL;
        // Mode 0 is MODE_PRIVATE. apply updates the in-memory copy at once and writes the disk
        // copy in the background.
        SharedPreferences.Editor editor = this.getSharedPreferences("pushNotifPref", 0).edit();
        editor.putBoolean("isPushNotif", true);
        editor.putString("deep_link", deepLink);
        editor.putString("redirect", redirect);
        editor.putString("notif_type", notifType);
        editor.putString("schedule_name", schedule_name);
        editor.putString("timestamp", timeStamp);
        // "2".equals is null-safe, so a null notifType takes the else branch and stores the quest
        // fields.
        if ("2".equals(notifType)) {
            editor.putString("coin_value", coinValue);
            editor.putString("notif_action_type", "2");
        } else {
            editor.putString("quest_id", questId);
            editor.putString("quest_name", questName);
            editor.putString("title", title);
            editor.putString("notif_action_type", "1");
        }
        editor.apply();
        // The fixed id 1 means each new push replaces the previous one still on screen rather than
        // adding another.
        mManager.notify(1, notif);
        // screen_val and show_screen_quest_id go to a second preferences file, written after the
        // post. When notifType is null or "0" they hold -1 and an empty string.
        SharedPreferences.Editor flagEditor = this.getSharedPreferences("pushNotifPrefFlag", 0).edit();
        flagEditor.putInt("screen_val", showScreenVal);
        flagEditor.putString("show_screen_quest_id", showScreenQuestId);
        flagEditor.apply();
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    /**
     * Called when the messaging token is refreshed; the new token is handed to the game.
     */
    @Override
    public void onNewToken(String token) {
        GameSpecific.saveUpdatedFirebaseToken(token);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void triggerTextNotif(final Context context) {
        Notification notif = getNotificationBuilder(context).build();
        // Text-only posts use the same builder without custom views, so only the title and body
        // show.
        Track.trackCounter("push", "sent", notifType, schedule_name, "", "", "", "", "");
        notifyAndSave(notif);
    }

    /**
     * This is a non-static inner class, so each task writes the outer service's image fields and
     * calls its methods. One task is created per URL.
     */
    public class ProcessImagesForPushNotif extends AsyncTask<String, Void, Bitmap> {
        Context context;

        public ProcessImagesForPushNotif(Context context) {
            this.context = context;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            try {

                // Only params[0] is used, one URL per execute call.
                URL url = new URL(params[0]);
                // instrument wraps the connection so that Firebase Performance Monitoring records
                // the request.
                HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                try {
                    connection.setDoInput(true);
                    connection.connect();
                    InputStream input = connection.getInputStream();
                    try {
                        // decodeStream returns null for data it cannot decode, which onPostExecute
                        // treats like a failed download.
                        Bitmap myBitmap = BitmapFactory.decodeStream(input);
                        return myBitmap;
                    } finally {
                        // The finally blocks close the stream and then disconnect, even when the
                        // bitmap is being returned.
                        input.close();
                    }
                } finally {
                    connection.disconnect();
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reached only after an exception; null sends the result to the text fallback.
            return null;
        }

        /**
         * A failed download empties the queue and posts the text-only notification. Otherwise the
         * big image comes first and the small one is fetched next; with both, the image
         * notification is posted.
         */
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // On this path the text notification is posted and two sent counters are recorded: one
            // inside triggerTextNotif and this one labelled no_image.
            if (bitmap == null) {
                mURLs.clear();
                triggerTextNotif(context);
                Track.trackCounterImmediate("push", "sent", schedule_name, notifType, "no_image", "", "", "", "");
                return;
            }
            // Example: with [big, small] queued, the first download starts with [small] left, so
            // size 1 marks the big image and the small one is fetched next. The second starts with
            // [] left, so size 0 marks the small image and the notification is posted.
            if (mURLs.size() == 1) {
                firstImage = bitmap;
                loadNextImage();
            } else if (mURLs.size() == 0) {
                secImage = bitmap;
                triggerPushNotification(context);
            }
        }
    }
}
