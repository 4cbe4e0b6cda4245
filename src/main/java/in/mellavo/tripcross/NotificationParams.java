/*
 * Holds the text, layout and images used to build one game notification. Defaults come from app
 * resources in the constructor and are changed through setters. Each resource-id overload resolves
 * its string or drawable through the stored Resources at the moment it is called, replacing the
 * earlier value.
 */
package in.mellavo.tripcross;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Contains the parameters required to show and customize the notification.
 */
class NotificationParams {
    private String notifName;
    private int notifType;
    private String title;
    private String smallViewMessage;
    private String bigViewMessage;
    private String actionText;
    /**
     * Layout resource for the collapsed view; defaults to notif_small.
     */
    private int smallLayoutId;
    private Bitmap largeIcon;
    private Bitmap smallIcon;
    private Bitmap logo;
    private int alarmNo;
    private boolean isNewNotif;
    /**
     * Taken from the context at construction; every id-based setter resolves through it.
     */
    private Resources resources;
    private Context context;
    private String dayType;
    private String trackDay;

    /**
     * Needs a non-null context, since resources are fetched from it straight away.
     */
    public NotificationParams(Context context) {
        this.context = context;
        this.resources = this.context.getResources();

        // getTrackDay reads this still-unset field, so trackDay starts null until setTrackDay is
        // called.
        this.trackDay = getTrackDay();

        title = context.getResources().getString(R.string.game_name);
        actionText = context.getResources().getString(R.string.action_play);
        smallLayoutId = R.layout.notif_small;

        // New instances count as new notifications unless setNewNotif changes it.
        this.isNewNotif = true;

        // All three bitmaps are decoded here, so construction does image work even when setters
        // later replace them.
        largeIcon = BitmapFactory.decodeResource(resources, R.drawable.compass_word);
        smallIcon = BitmapFactory.decodeResource(resources, R.drawable.notif_game_icon);
        // Logo and small icon start from the same drawable but as separately decoded bitmaps.
        logo = BitmapFactory.decodeResource(resources, R.drawable.notif_game_icon);
        // dayType starts empty, unlike trackDay, which starts null.
        this.dayType = "";
    }

    public String getDayType() {
        return dayType;
    }

    public void setDayType(String dayType) {
        this.dayType = dayType;
    }

    public String getTrackDay() {
        return this.trackDay;
    }

    public void setTrackDay(String trackDay) {
        this.trackDay = trackDay;
    }

    public String getNotifName() {
        return notifName;
    }

    public void setNotifName(String notifName) {
        this.notifName = notifName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Resolves the string resource id at call time through the context's resources.
     */
    public void setTitle(int titleStringId) {
        this.title = context.getResources().getString(titleStringId);
    }

    public String getSmallViewMessage() {
        return smallViewMessage;
    }

    public void setSmallViewMessage(String smallViewMessage) {
        this.smallViewMessage = smallViewMessage;
    }

    public void setSmallViewMessage(int smallViewMessageStringId) {
        this.smallViewMessage = resources.getString(smallViewMessageStringId);
    }

    public String getBigViewMessage() {
        return bigViewMessage;
    }

    public void setBigViewMessage(String bigViewMessage) {
        this.bigViewMessage = bigViewMessage;
    }

    public void setBigViewMessage(int bigViewMessageStringId) {
        this.bigViewMessage = resources.getString(bigViewMessageStringId);
    }

    public String getActionText() {
        return actionText;
    }

    public void setActionText(String actionText) {
        this.actionText = actionText;
    }

    public void setActionText(int actionTextStringId) {
        this.actionText = resources.getString(actionTextStringId);
    }

    public int getAlarmNo() {
        return alarmNo;
    }

    public void setAlarmNo(int alarmNo) {
        this.alarmNo = alarmNo;
    }

    public int getNotifType() {
        return notifType;
    }

    public void setNotifType(int notifType) {
        this.notifType = notifType;
    }

    public int getSmallLayoutId() {
        return smallLayoutId;
    }

    public void setSmallLayoutId(int smallLayoutId) {
        this.smallLayoutId = smallLayoutId;
    }

    public boolean isNewNotif() {
        return isNewNotif;
    }

    public void setNewNotif(boolean isNewNotif) {
        this.isNewNotif = isNewNotif;
    }

    public Bitmap getLargeIcon() {
        return largeIcon;
    }

    public void setLargeIcon(Bitmap largeIcon) {
        this.largeIcon = largeIcon;
    }

    /**
     * Decodes the drawable immediately and replaces the previous bitmap.
     */
    public void setLargeIcon(int largeIconResourceId) {
        this.largeIcon = BitmapFactory.decodeResource(resources, largeIconResourceId);
    }

    public Bitmap getSmallIcon() {
        return smallIcon;
    }

    public void setSmallIcon(Bitmap smallIcon) {
        this.smallIcon = smallIcon;
    }

    public void setSmallIcon(int smallIconResourceId) {
        this.smallIcon = BitmapFactory.decodeResource(resources, smallIconResourceId);
    }

    public Bitmap getLogo() {
        return logo;
    }
    
    public void setLogo(Bitmap logo) {
        this.logo = logo;
    }

    public void setLogo(int logoResourceId) {
        this.logo = BitmapFactory.decodeResource(resources, logoResourceId);
    }
}
