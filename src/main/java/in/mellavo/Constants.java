package in.mellavo;

/**
 * Values shared by the local and push notification code.
 */
public class Constants {
    // The channel every notification is posted on from Android 8 on.
    public static final String NOTIFICATION_CHANNEL = "tripcross_notifs";

    /**
     * Tracking reason per piggy level, indexed by level - 1, in the order of the piggy notif icons
     * (basic to emerald).
     */
    public static final String[] TRACK_PIGGY_LEVEL = {"piggy_basic", "piggy_bronze", "piggy_silver", "piggy_gold", "piggy_ruby", "piggy_emerald"};
}
