/*
 * Connects the shared ad classes to the game's script layer: it registers the MAX ad units and
 * builds the name lookups from them, answers configuration queries with fixed values or values
 * read from the user, game, runtime and experiment stores, and forwards ad events to script
 * through Util.sendJSCallBack. All state sits in static fields, so initAdUnitMaps has to run
 * before getIndexForPlacementName or reads of adLoadForced return filled-in results. The banner
 * position and the rewarded-video-running flag are mutable statics that other methods here read
 * back.
 */
package in.mellavo;

import android.os.CountDownTimer;
import android.widget.FrameLayout;

import in.mellavo.common.AdUnit;
import in.mellavo.common.Analytics;
import in.mellavo.common.Experiment;
import in.mellavo.common.PSAds;
import in.mellavo.common.PSRuntime;
import in.mellavo.common.User;
import in.mellavo.common.amazon.PSAmazonAds;
import in.mellavo.common.max.PSMaxBanners;
import in.mellavo.common.max.PSMaxInterstitials;
import in.mellavo.common.max.PSMaxRewardedVideos;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AdsGameSpecific	{
	public static final String EXP_AD_EXPIRY = "psci_ad_expiry";
	public static final String ADMON_LATENCY_API = "admon_latency_api";
	public static final String VIDEO_1 = "VIDEO_1";
	public static final String VIDEO_2 = "VIDEO_2";
	public static final String BANNER = "BANNER";
	private static final String BANNER_FLUTTER = "BANNER_FLUTTER";
	private static final String INTERSTITIAL = "INTERSTITIAL";
	private static final String RV_BACKFILL = "RV_BACKFILL";
	private static final String STATIC_INTERSTITIAL = "STATIC_INTERSTITIAL";
	private static Game game;
	/**
	 * Forced-load flags keyed by unit name; initAdLoadedForced sets VIDEO_1, VIDEO_2,
	 * INTERSTITIAL, RV_BACKFILL and BANNER to false, while BANNER_FLUTTER and STATIC_INTERSTITIAL
	 * get no entry, so a lookup for them returns null.
	 */
	public static HashMap<String,Boolean> adLoadForced = new HashMap<>();
	/**
	 * Maps rewarded unit names to an index, VIDEO_1 to 0 and VIDEO_2 to 1, once
	 * initRewardedVideoMap has run.
	 */
	private static HashMap<String, Integer> VIDEO_MAP = new HashMap<>();
	private static boolean isRewardedVideoAdRunning = false;

	public static final String POSITION_BOTTOM = "BOTTOM";
	public static final String POSITION_TOP = "TOP";
	public static String previousBannerPos = POSITION_TOP;
	/**
	 * Starts at BOTTOM, so shouldDisplayBannerAtBottom is true until setNewBannerPosition(false)
	 * runs; no method here updates previousBannerPos.
	 */
	public static String currentBannerPos = POSITION_BOTTOM;
	private static final boolean BANNER_IS_AT_TOP = false;

	public static final String ADX_BANNER_ID = "";
	public static final String ADMOB_BANNER_ID = "";

	private static final boolean isPriceCeilingBannerFeatureEnabled = true;

	public static String mediationType = PSAds.AD_MEDIATION_MAX;

	public static final String RUNTIME_MAX_RV2 = "psciMaxRv2";
	public static final String EXP_RENDER_RATE_INTERSTITIAL = "psciRenderRateInterstitials";
	public static final String EXP_ADMON_VIDEO_MAX = "admon_w2e_max";
	public static final String EXP_ADMON_INTER_MAX = "admon_inter_max";
	public static final String EXP_ADMON_BANNER_MAX = "admon_banner_max";

	/**
	 * Has no other branch, so any value written into the public mediationType field elsewhere is
	 * put back to MAX by this call.
	 */
	public static void setAdMediationType(){
		mediationType = PSAds.AD_MEDIATION_MAX;
		String logString = "IS log: AQ log: setting mediation type to " + mediationType;

	}
	public static String getAdMediationType(){
		return mediationType;
	}

	/**
	 * Registers each MAX unit with its rewarded, interstitial or banner manager, then fills the
	 * name maps; the steps after the if block run even when mediation is not MAX, so names still
	 * resolve with no units registered.
	 */
	public static void initAdUnitMaps() {
		if (PSAds.isMaxMediation()) {
			AdUnit placement0 = new AdUnit(0, VIDEO_1, 3, "ad7cce20d1d38995", "w2e", "max_1", 3);
			PSMaxRewardedVideos.initAdUnit(placement0);
			AdUnit placement1 = new AdUnit(1, INTERSTITIAL, 1, "1366f512148c7b37", "interstitial", "max_vi", 1);
			PSMaxInterstitials.initAdUnit(placement1);
			// The backfill unit is registered with the interstitial manager although it carries
			// the same w2e label as the rewarded units.
			AdUnit placement2 = new AdUnit(2, RV_BACKFILL, 1, "7b2e440294cadaad", "w2e", "max_rv_backfill", 3);
			PSMaxInterstitials.initAdUnit(placement2);

			AdUnit placement3 = new AdUnit(3, BANNER, 2, "6c9c91803d6d33b5", "banner", "max_banner", 2);
			PSMaxBanners.initAdUnit(placement3);

			AdUnit placement4 = new AdUnit(4, BANNER_FLUTTER, 2, "90e67062181ddc3d", "banner", "max_banner_flutter", 4);
			PSMaxBanners.initAdUnit(placement4);

			// dynamic placements

			String logString = "max log: VIDEO_2 runtime: " + RUNTIME_MAX_RV2 + " " + PSRuntime.getRawRuntimeInt(RUNTIME_MAX_RV2);
			// VIDEO_2 is registered only when the runtime value is exactly 1, yet VIDEO_MAP maps
			// it to index 1 either way.
			if(PSRuntime.getRawRuntimeInt(RUNTIME_MAX_RV2) == 1) {
				AdUnit placement5 = new AdUnit(5, VIDEO_2, 3, "dd5f0277e6379c49", "w2e", "max_2", 3);
				PSMaxRewardedVideos.initAdUnit(placement5);
			}
		}

		initRewardedVideoMap();
		PSAmazonAds.loadAdmonAPSEligibleVariants();
		initAdLoadedForced();
	}
	/**
	 * Returns the fixed variant 1 without any experiment lookup.
	 */
	public static int getAdExpiryVariant(){
		return 1;
	}
	public static void initRewardedVideoMap() {
		VIDEO_MAP.put(VIDEO_1, 0);
		VIDEO_MAP.put(VIDEO_2, 1);
	}
	public static void initAdLoadedForced(){
		adLoadForced.put(VIDEO_1,false);
		adLoadForced.put(VIDEO_2,false);
		adLoadForced.put(INTERSTITIAL,false);
		adLoadForced.put(RV_BACKFILL,false);
		adLoadForced.put(BANNER,false);
	}
	public static void mopubDartConfigLoaded(){
		// Retries the script callback once a second for 10 seconds, roughly ten attempts, and
		// stops as soon as sendJSCallBack returns true; if every attempt fails, onFinish does
		// nothing and the notice is dropped. taskDone belongs to each timer, so separate calls
		// retry independently.
		new CountDownTimer(10000,1000){
			boolean taskDone = false;

			@Override
			public void onTick(long l) {
				if(taskDone ){
					return;
				}
				taskDone = Util.sendJSCallBack("psMopubAdsObj.dartConfigLoaded","");
			}

			@Override
			public void onFinish() {

			}
		}.start();
	}


	public static void sendW2ERewardGrantTracking(boolean status, long asyncStartTime){
		Util.sendJSCallBack("adsObj.sendW2ERewardGrantTracking",status + ":" + asyncStartTime);
	}

	public static void onRewardedAdStarted(){
		setIsRewardedVideoAdRunning(true);
		Util.setRewardedVideoNotif();
	}

	/**
	 * Falls back to "0" when the user object or its payer value cannot be read.
	 */
	public static String getIsPayer(){
		String isPayer = "0";
		try {
			isPayer = User.get().getIsPayer();
		} catch (Exception e) {

		}
		return isPayer;
	}

	public static boolean getGamePrivacyPolicyStatus(){
		// Stores the fetched Game in the static game field as a side effect; any exception reads
		// as false.
		try{
			game = Game.get();
			return game.getPrivacyPolicyStatus();
		}catch (Exception e){
			return false;
		}
	}

	public static boolean isConsentInfoAvailable(){
		try{
			game = Game.get();
			return game.isConsentInfoAvailable();
		}catch (Exception e){
			return false;
		}
	}


	public static void rewardedVideoClosed() {
		Util.sendJSCallBack("adsObj.rewardedVideoClosed","");

	}

	public static void grantVideoReward(){
		Util.sendJSCallBack("adsObj.grantVideoReward","");
	}

	// Nothing game-specific happens after an impression.
	public static void afterImpression(AdUnit adUnit){
	}

	/**
	 * A rewarded unit starting to show marks the video as running, which also sets the
	 * rewarded-video notif.
	 */
	public static void afterView(AdUnit adUnit){
		if (adUnit != null && adUnit.getPsAdType() == PSAds.PS_AD_TYPE_REWARDED) {
			onRewardedAdStarted();
		}
	}

	public static boolean getIsBannerAtTop(){
		return BANNER_IS_AT_TOP;
	}

	/**
	 * The callback is always sent; if adUnit is null, getName throws and is caught, so the payload
	 * carries only the success field, e.g. {"success":false}.
	 */
	public static void updatePlacementLoadStatus(boolean status, AdUnit adUnit){
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("success",status);
			jObject.put("adUnitName",adUnit.getName());
		}catch (Exception e){

		}
		Util.sendJSCallBack("adsObj.updatePlacementLoadStatus",jObject.toString());
	}

	// sets the current banner position
	public static void setNewBannerPosition(boolean atBottom){
		if(atBottom){
			currentBannerPos = POSITION_BOTTOM;
		}
		else{
			currentBannerPos = POSITION_TOP;
		}
	}
	public static Boolean shouldChangeBannerPosition(){
		// banner position change is disabled
		return false;
	}
	public static boolean shouldDisplayBannerAtBottom(){
			if(currentBannerPos.equals(POSITION_BOTTOM)){
				return true;
			}
			return false;
	}

	/**
	 * VIDEO_1 gives 0 and VIDEO_2 gives 1; null, any other name, or a call before
	 * initRewardedVideoMap gives -1.
	 */
	public static int getIndexForPlacementName(AdUnit adUnit){
		if(null == adUnit){
			return -1;
		}
		String name = adUnit.getName();
		if(VIDEO_MAP.containsKey(name)){
			String logString = "mopub log: getIndexForPlacementName: " + "- 1 - " + name + " - " + VIDEO_MAP.get(name);

			return VIDEO_MAP.get(name);
		}
		return -1;
	}

	/**
	 * A videoIndex of 0 loads every registered rewarded unit; any other value loads only units
	 * whose psAdType equals it, e.g. 3 keeps units of type 3 and skips the rest.
	 */
	public static void checkRewardedPlacementsToLoadAd(int videoIndex) {
		if(PSAds.isMaxMediation()){
			for (Map.Entry<String, AdUnit> entry : PSMaxRewardedVideos.getAdUnitsMap().entrySet()) {
				AdUnit adUnit = entry.getValue();
				if (videoIndex != 0 && adUnit.getPsAdType() != videoIndex) {
					continue;
				}
				PSMaxRewardedVideos.checkAndLoad(adUnit);
			}
		}
		else if(PSAds.isMaxMediation()){
			for (Map.Entry<String, AdUnit> entry : PSMaxRewardedVideos.getAdUnitsMap().entrySet()) {
				AdUnit adUnit = entry.getValue();
				if (videoIndex != 0 && adUnit.getPsAdType() != videoIndex) {
					continue;
				}
				PSMaxRewardedVideos.checkAndLoad(adUnit);
			}
		}
	}

	public static void cleanGarbageBeforeAdLoad(){
		// Only a request; the JVM may collect later or not at all.
		Runtime.getRuntime().gc();
	}

	public static int getAdmonLatencyVariant(){
		// A variant that is not a base-10 integer makes parseInt throw NumberFormatException,
		// which is not caught here.
		return Integer.parseInt(Experiment.getChosenVariant(ADMON_LATENCY_API) );
	}

	private static String INSTALL_TIMESTAMP_SEND_CALLBACK = "utilObj.disableGoogleInstallTimestampTracking";
	public static void disableGoogleInstallTimestampTracking(){
		Util.sendJSCallBack(INSTALL_TIMESTAMP_SEND_CALLBACK,"");
	}

	public static FrameLayout getFrameLayout(){
		return GameSpecific.getActivity().getmFrameLayout();
	}

	public static void interstitialAdDismiss(){
	}

	public static String loadAdmonMaxPCBRuntime(){
		String runtime = null;
		try{
			// Returns null when the runtime read throws, after logging the exception to analytics.
			runtime = PSRuntime.getRawRuntimeString("ampcb");
		}
		catch (Exception e){
			Analytics.logException(e);
		}
		return runtime;
	}


	public static boolean getIsRewardedVideoAdRunning() {
		return isRewardedVideoAdRunning;
	}

	/**
	 * onRewardedAdStarted sets this to true, and nothing in this class clears it, so resetting it
	 * is left to callers of this setter.
	 */
	public static void setIsRewardedVideoAdRunning(boolean isRewardedVideoAdRunning) {
		AdsGameSpecific.isRewardedVideoAdRunning = isRewardedVideoAdRunning;
	}

	public static boolean getIsPriceCeilingBannerFeatureEnabled() {
		return isPriceCeilingBannerFeatureEnabled;
	}
}
