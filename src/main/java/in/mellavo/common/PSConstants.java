/*
 * Holds the string and int constants shared across the package: tracking event and label values,
 * shared-preference file names and keys, negative status codes with string twins, server base
 * URLs, and experiment variant indices and keys. Nothing here holds state or runs code. Each
 * member is a compile-time constant, so callers compiled against it get the value inlined and must
 * be rebuilt after a value changes. PSFirebaseMessagingService reads SMALL_IMAGE and BIG_IMAGE as
 * the data-payload keys for its two image URLs.
 */
package in.mellavo.common;

public class PSConstants {
    /**
     * Matches the package this class is declared in; if the class moves, this value does not
     * follow by itself.
     */
    public static final String PACKAGE_NAME = "in.mellavo.common";

    /**
     * The tracking values are plain text labels. Renaming a field is harmless, but changing its
     * value changes the text each caller passes on, so the value, not the field name, is what must
     * stay stable.
     */
    public static final String TRACK_TRACKING_ID = "tracking_id";
    public static final String TRACK_RID = "rid";
    public static final String TRACK_AD_TRACKING = "ad_tracking";
    public static final String TRACK_AD_TRACKING_IS = "ad_tracking_is";
    public static final String TRACK_AD_TRACKING_CREATIVE = "ad_tracking_creative";
    public static final String TRACK_MAX_MEDIATION = "max_mediation";
    public static final String TRACK_IS_MEDIATION = "is_mediation";
    public static final String TRACK_IRONSOURCE_ILRD = "ironsource_ilrd";
    public static final String TRACK_MAX_ILRD = "max_ilrd";
    public static final String TRACK_AD_TRACKING_MAX_L = "ad_tracking_max_l";
    public static final String TRACK_AD_TRACKING_MAX = "ad_tracking_max";
    public static final String TRACK_DURATION_COMPLETE = "duration_complete";
    public static final String TRACK_VIDEO_COMPLETE_FALSE = "complete_false";
    public static final String TRACK_VIDEO_COMPLETE_TRUE = "complete_true";
    public static final String TRACK_VIDEO_COMPLETE = "video_completed";
    public static final String TRACK_W2E = "w2e";
    public static final String TRACK_CPU_ARCH = "cpu_arch";
    public static final String TRACK_DEVICE_MODEL = "device_model";
    public static final String TRACK_DEVICE_HEIGHT = "device_height";
    public static final String TRACK_DEVICE_WIDTH = "device_width";
    public static final String TRACK_DEVICE_ID = "device_id";
    public static final String TRACK_BANNER_UNIT_CHANGED = "banner_unit_changed";
    public static final String TRACK_REQUEST = "request";
    public static final String TRACK_REQUEST_FAIL = "request_fail";
    public static final String TRACK_RESPONSE = "response";
    public static final String TRACK_LOAD = "load";
    public static final String TRACK_LOAD_SUCCESS_FAIL = "load_s_fail";
    public static final String TRACK_LOAD_FAIL = "load_fail";
    public static final String TRACK_SUCCESS = "success";
    public static final String TRACK_FAIL = "fail";
    public static final String TRACK_ERROR = "error";
    public static final String TRACK_VIEW_FAIL = "view_fail";
    public static final String TRACK_VIEW_ERROR = "view_error";
    public static final String TRACK_NOT_SERVER_VERIFIED = "not_server_verified";
    public static final String TRACK_NOT_GRANT = "not_grant";
    public static final String TRACK_NOT_AVAILABLE = "not_available";
    public static final String TRACK_GRANT_REASON_VIDEO_INTERSTITIAL = "is_interstitial";
    public static final String TRACK_GRANT = "grant";
    public static final String TRACK_GRANT_APPROVED = "grant_approved";
    public static final String TRACK_VIEW = "view";
    public static final String TRACK_EXCEPTION = "exception";
    public static final String TRACK_FB_AMM_DATA = "fb_amm";
    public static final String TRACK_COUNTRY = "country";
    public static final String TRACK_CLOSE = "close";
    public static final String TRACK_INTERSTITIAL = "interstitial";
    public static final String TRACK_BANNER = "banner";
    public static final String TRACK_SOFT = "soft";
    public static final String TRACK_UPDATE_CLICK = "update_click";
    public static final String TRACK_CRASH = "crash";
    public static final String TRACK_HIDDEN = "hidden";
    public static final String TRACK_EXPIRED = "expired";
    public static final String TRACK_NOT_READY = "not_ready";
    public static final String TRACK_HARD = "hard";
    public static final String TRACK_REACT = "react";
    public static final String TRACK_INSTALL = "install";
    public static final String TRACK_INSTALL_SUCCESS = "install_success";
    public static final String TRACK_GOOGLE_INSTALL = "google_install";
    public static final String TRACK_START = "start";
    public static final String TRACK_FIRST_LAUNCH = "first_launch";
    public static final String TRACK_LEVEL_START = "level_start";
    public static final String TRACK_LEVEL_END = "level_end";
    public static final String TRACK_STORE_CHECK = "store_check";
    public static final String TRACK_CLICK = "click";
    public static final String TRACK_PAYMENT_STARTED = "purchase_started";
    public static final String TRACK_ITEM_OWNED = "tem_already_owned";
    public static final String TRACK_PAYMENT_FAIL = "payment_fail";
    public static final String TRACK_ALARM = "alarm";
    public static final String TRACK_DIALOG = "dialog";
    public static final String TRACK_SCREEN = "screen";
    public static final String TRACK_SCREEN_LOADED = "screen_loaded";
    public static final String TRACK_CANCEL = "cancel";
    public static final String TRACK_MINIMIZE = "minimize";
    public static final String TRACK_FORCE_UPDATE = "force_update";
    public static final String TRACK_CONSENT = "consent";
    public static final String TRACK_CONSENT_SDK = "consent_sdk";
    public static final String TRACK_OFFERWALL = "offerwall";
    public static final String TRACK_FIREBASE = "firebase";
    public static final String TRACK_BIDMACHINE = "bidmachine";
    public static final String TRACK_ONLINE = "online";
    public static final String TRACK_ROUNDED = "rounded";
    public static final String TRACK_ANY = "any";
    public static final String TRACK_ADMOB_ILRD = "admob_ilrd";
    public static final String TRACK_DEBUG = "debug";
    public static final String TRACK_PLAY_STORE_DL = "playstore_dl";
    public static final String TRACK_UNKNOWN_DL = "unknown_dl";
    public static final String TRACK_LEVEL_HIGH = "level_high";
    public static final String TRACK_SESSION_SUCCESS = "session_success";
    public static final String TRACK_INSTALL_GROWTH = "install_growth";
    public static final String TRACK_MOPUB_ILRD = "mopub_ilrd";
    public static final String TRACK_ADJUST_DEBUG = "pii_debug_adjust";
    public static final int TRACK_MOD_VAL = 10000;
    public static final int TRACK_ORIGIN_MAX = 100000;

    /**
     * These four values keep camel case (skuDetails, packageInfo, purchasesList), unlike the
     * snake-case labels above, so code matching them as text must use the exact case.
     */
    public static final String TRACK_SKUDETAILS_UNAVAILABLE = "skuDetails_unavailable";
    public static final String TRACK_PACKAGEINFO_UNAVAILABLE = "packageInfo_unavailable";
    public static final String TRACK_PURCHASELIST_UNAVAILABLE = "purchasesList_unavailable";
    public static final String TRACK_PURCHASE_UNAVAILABLE = "purchase_unavailable";


    /**
     * This is a request code for an activity result. It shares the value 100 with the
     * PendingIntent request code in PSFirebaseMessagingService, but the two belong to separate
     * mechanisms and do not clash.
     */
    public static final int REQ_CODE_SPEECH_INPUT = 100;
    public static final String SMALL_IMAGE = "image_small";
    public static final String BIG_IMAGE = "image_big";
    /**
     * NOT_FOUND_STR pairs with NOT_FOUND, and each later negative code from -2 to -4 has a _STR
     * twin declared next to it. Keep the int and the string of a pair together when adding a code.
     */
    public static final String NOT_FOUND_STR = "not_defined";
    public static final int NOT_FOUND = -1;
    public static final int NO_FB_CONNECT = -2;
    public static final String NO_FB_CONNECT_STR = "no_fbconnect";
    public static final int NO_INVITABLE_FRIENDS = -3;
    public static final String NO_INVITABLE_FRIENDS_STR = "no_invitable";
    public static final int NO_INVITE_IMAGE = -4;
    public static final String NO_INVITE_IMAGE_STR = "no_image";
    /**
     * Has no trailing slash, so a path joined to it needs its own leading slash.
     */
    public static final String GRAPH_API_BASE = "https://graph.facebook.com";
    /**
     * Names a shared-preferences file, distinct from the prefs_misc file below and from the
     * pushNotifPref files that PSFirebaseMessagingService writes.
     */
    public static final String PREFS_NAME = "GamePrefs";
    public static final int NETWORK_CHECK_INTERVAL = 5;
    /**
     * The update-flow values are the strings "0", "1" and "2", so they must be compared with
     * equals, not as numbers.
     */
    public static final String SOFT_UPDATE_FLOW = "1";
    public static final String HARD_UPDATE_FLOW = "2";
    public static final String NO_UPDATE_FLOW = "0";

    /**
     * PREFS_MISC names a preferences file; the next constant is a key inside that file, not a file
     * of its own.
     */
    public static final String PREFS_MISC = "prefs_misc";
    public static final String PREFS_MISC_INSTALL_REFERRER_KEY = "install_referrer";


    public static final String PREFS_LAST_SYNCED_SERVER_TIME = "last_synced_server_time";
    public static final String PREFS_LAST_SYNCED_ELAPSED_TIME = "last_synced_elapsed_time";
    public static final String SERVER_TIME_PREF_SUFFIX = ".serverTimePrefs";
    public static final int FRIENDS_FETCH_INTERVAL = 86400; // 1 day (in seconds)

    public static final String PREFS_SMAATO_CONSENT = "IABConsent_CMP";
    public static final String PREFS_SMAATO_CONSENT_PRESENT_KEY = "IABConsent_CMPresent";
    public static final String PREFS_SMAATO_GDPR_APPLICABLE_KEY = "IABConsent_SubjectToGDPR";

    public static final String TAG = "GameStudio";
    /**
     * The base URLs differ in form: this one ends with a slash and names a port, while the login
     * and tracking bases end without a slash. Paths joined to them therefore need different
     * handling.
     */
    public static final String AD_INTEL_SERVER = "https://adintel.example:2096/";
    public static final String LOGIN_SERVER = "https://prod.gamestudio.example/login/rest";
    /**
     * Staging counterpart of LOGIN_SERVER with the same path, so switching between them changes
     * only the host.
     */
    public static final String LOGIN_SERVER_STAGING = "https://staging.gamestudio.example/login/rest";
    public static final String TRACKING_SERVER = "https://track.gamestudio.example/tracking/rest";

    /**
     * Ends with a slash, like AD_INTEL_SERVER, so relative paths join to it without a leading one.
     */
    public static final String PS_CORE_MISC_URL = "https://web.gamestudio.example/ps_core_web/";

    // Ad Intelligence
    public static final String AD_INTELLIGENCE_FILE = "ad_intelligence.json";

    /**
     * Experiment variant indices run from 0 to 3, with 0 named as the control. An experiment with
     * more arms needs a new constant here.
     */
    public static final int EXP_VAR_CONTROL = 0;
    public static final int EXP_VAR_1 = 1;
    public static final int EXP_VAR_2 = 2;
    public static final int EXP_VAR_3 = 3;

    /**
     * These keys all start with psci. The EXP_ and RUNTIME_ field prefixes mark which name an
     * experiment and which a runtime value.
     */
    public static final String EXP_BID_MACHINE = "psciBidMachine";
    public static final String EXP_RENDER_RATE_INTERSTITIALS = "psciRenderRateInterstitials";
    public static final String RUNTIME_RENDER_RATE_THRESHOLD = "psciMinRRT";
    public static final String RUNTIME_MAX_RV2 = "psciMaxRv2";

}
