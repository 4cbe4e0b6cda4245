/*
 * Holds the text, icons, layout id and identifying values for one notification. The constructor
 * fills in defaults from the app's resources: title, action label, small layout and three decoded
 * bitmaps. It also takes the track day from AlarmReceiver. Callers then override fields through
 * the setters. Each text or bitmap setter has an int overload that resolves a resource id through
 * the Resources captured at construction, and the getters return whatever was last set.
 */
package in.mellavo;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import in.mellavo.tripcross.R;

/* To store notification parameters. */
class NotificationParams {
    /**
     * bigViewMessage, smallViewMessage, notifName, notifType and alarmNo get no default, so they
     * read as null or 0 until a setter runs.
     */
    private String bigViewMessage;
    private String smallViewMessage;
    private String title;
    private String actionText;

    private Bitmap largeIcon;
    private Bitmap smallIcon;
    private Bitmap logo;

    private String trackDay;
    private String notifName;
    private int notifType;
    private int alarmNo;

    private int smallLayoutId;

    private Context context;
    private Resources resources;
    private boolean isNewNotif;
    private String dayType;

    /* Set notification defaults. */
    public NotificationParams(Context context) {
        // The context is kept for setTitle(int), and the cached Resources serve the other int
        // overloads, so the context passed in must outlive this object.
        this.context = context;
        resources = context.getResources();

        // The track day is copied once here; a later change in AlarmReceiver is not seen unless
        // setTrackDay is called.
        trackDay = AlarmReceiver.getTrackDay();
        title = context.getResources().getString(R.string.game_name);
        actionText = context.getResources().getString(R.string.action_play);

        smallLayoutId = R.layout.notif_small;
        isNewNotif = true;

        // Each instance decodes its own bitmaps. smallIcon and logo decode the same drawable
        // separately, so they start as two distinct Bitmap objects.
        largeIcon = BitmapFactory.decodeResource(resources, R.drawable.compass_word);
        smallIcon = BitmapFactory.decodeResource(resources, R.drawable.notif_game_icon);
        logo = BitmapFactory.decodeResource(resources, R.drawable.notif_game_icon);

        // dayType starts as an empty string, not null, so callers can compare it without a null
        // check.
        dayType = "";
    }

    public String getActionText() {
        return actionText;
    }

    public int getAlarmNo() {
        return alarmNo;
    }

    public String getBigViewMessage() {
        return bigViewMessage;
    }

    public String getDayType() {
        return dayType;
    }

    public Bitmap getLargeIcon() {
        return largeIcon;
    }

    public Bitmap getLogo() {
        return logo;
    }

    public String getNotifName() {
        return notifName;
    }

    public int getNotifType() {
        return notifType;
    }

    public Bitmap getSmallIcon() {
        return smallIcon;
    }

    public int getSmallLayoutId() {
        return smallLayoutId;
    }

    public String getSmallViewMessage() {
        return smallViewMessage;
    }

    public String getTitle() {
        return title;
    }

    public String getTrackDay() {
        return trackDay;
    }

    public boolean isNewNotif() {
        return isNewNotif;
    }

    public void setActionText(String actionText) {
        this.actionText = actionText;
    }

    public void setAlarmNo(int alarmNo) {
        this.alarmNo = alarmNo;
    }

    public void setBigViewMessage(String bigViewMessage) {
        this.bigViewMessage = bigViewMessage;
    }

    public void setDayType(String type) {
        dayType = type;
    }

    public void setLargeIcon(Bitmap icon) {
        this.largeIcon = icon;
    }

    public void setLogo(Bitmap logo) {
        this.logo = logo;
    }

    public void setNewNotif(boolean f) {
        isNewNotif = f;
    }

    public void setNotifName(String notifName) {
        this.notifName = notifName;
    }

    public void setNotifType(int notifType) {
        this.notifType = notifType;
    }

    public void setSmallIcon(Bitmap logo) {
        this.smallIcon = logo;
    }

    public void setSmallLayoutId(int smallLayoutId) {
        this.smallLayoutId = smallLayoutId;
    }

    public void setSmallViewMessage(String smallViewMessage) {
        this.smallViewMessage = smallViewMessage;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTrackDay(String trackDay) {
        this.trackDay = trackDay;
    }

    /**
     * In the int overloads the argument is a resource id; getString throws
     * Resources.NotFoundException for an id that does not exist.
     */
    public void setActionText(int ref) {
        this.actionText = resources.getString(ref);
    }

    public void setBigViewMessage(int ref) {
        this.bigViewMessage = resources.getString(ref);
    }

    /**
     * BitmapFactory.decodeResource returns null when the resource cannot be decoded, so the icon
     * field can become null this way.
     */
    public void setLargeIcon(int ref) {
        this.largeIcon = BitmapFactory.decodeResource(resources, ref);
    }

    public void setLogo(int ref) {
        this.logo = BitmapFactory.decodeResource(resources, ref);
    }

    public void setSmallIcon(int ref) {
        this.smallIcon = BitmapFactory.decodeResource(resources, ref);
    }

    public void setSmallViewMessage(int ref) {
        this.smallViewMessage = resources.getString(ref);
    }

    public void setTitle(int ref) {
        // This resolves through context.getResources() rather than the cached field, which returns
        // the same Resources for the same context.
        this.title = context.getResources().getString(ref);
    }
}
