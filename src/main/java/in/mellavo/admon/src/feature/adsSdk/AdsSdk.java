/*
 * Connects the game's Android ad layer to the shared AdmonMediation SDK. initialize() must run
 * first: it creates a single-thread executor, passes the current activity to AndroidData, fetches
 * the AdmonMediation singleton and initializes it with an AdmonConfig. That AdmonConfig answers
 * the SDK's questions from Mediation, AdsGameSpecific, PSUtil and DeviceInfo, and passes its
 * callbacks back to the game. After that, event methods return early until isInitialized is true
 * and queue SDK work on the executor, so that work runs off the caller's thread, one task at a
 * time, in call order. Query methods call the SDK directly on the caller's thread and return 0,
 * false, an empty list or null before initialization.
 */
package in.mellavo.admon.src.feature.adsSdk;

import androidx.annotation.NonNull;

import in.mellavo.AdsGameSpecific;
import in.mellavo.GameSpecific;
import in.mellavo.admon.AdmonConfig;
import in.mellavo.admon.AdmonMediation;
import in.mellavo.admon.AndroidData;
import in.mellavo.admon.DecisionMakerInterFace;
import in.mellavo.admon.UnifiedTracking;
import in.mellavo.admon.adSources.postbid.PostBidAds;
import in.mellavo.admon.features.historicClient.HistoricClient;
import in.mellavo.admon.features.itAdsPersonalisation.ItAdsPersonalisationController;
import in.mellavo.admon.features.screenTransitionAds.ScreenTransitionAds;
import in.mellavo.admon.model.adUnitModel.AdUnit;
import in.mellavo.admon.src.admonNetwork.max.MaxAds;
import in.mellavo.admon.src.audio.AudioAdHandler;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.model.DeviceInfo;
import in.mellavo.admon.src.model.UidIntegration;
import in.mellavo.admon.util.GameInfo;
import in.mellavo.common.Analytics;
import in.mellavo.common.PSUtil;
import in.mellavo.common.Track;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class AdsSdk {

    /**
     * SDK singleton, null until the first initialize() call reaches it; initInitialFeatures and
     * initBridgeDependentFeatures use it as their only guard.
     */
    private AdmonMediation adsSdkInstance = null;

    /**
     * Assigned just before adsSdkInstance in initialize(), so it is never null while
     * adsSdkInstance is set; having one thread makes queued SDK calls run strictly one after
     * another in submission order.
     */
    private ExecutorService backgroundExecutor;

    /**
     * Gate for most public methods; written both from the return value of
     * AdmonMediation.initialize and later by the InitializationCallback, so the last writer wins.
     */
    private boolean isInitialized = false;

    public AdsSdk() {

    }

    /**
     * Builds a fresh anonymous AdmonConfig on every call; each getter reads its source when the
     * SDK calls it, so the SDK sees current values rather than a snapshot taken at initialization.
     */
    private AdmonConfig getAdmonConfig() {

        return new AdmonConfig() {

            @Override
            public int getGid() {
                return 11;
            }

            @Override
            public boolean getIsTablet() {
                // Uses PSUtil's tablet check, while isTabletOrIPad below asks DeviceInfo with the
                // current Mediation activity; the two can come from different checks.
                return PSUtil.isTablet();
            }

            @Override
            public boolean isTabletOrIPad() {
                return DeviceInfo.isTablet(Mediation.getInstance().getMActivity());
            }

            @NonNull
            @Override
            public String getUserSyncId() {
                return AdsGameSpecific.getUserSyncId();
            }

            @Override
            public void logException(@NonNull Exception e) {
                Analytics.logException(e);
            }

            @NonNull
            @Override
            public String getUidToken() {
                return UidIntegration.getUidIntegrationObj().getUidToken("od");
            }

            @Override
            public int getDeviceHeight() {
                return PSUtil.getDeviceHeight();
            }

            @Override
            public int getDeviceWidth() {
                return PSUtil.getDeviceWidth();
            }

            @Override
            public boolean isAndroid() {
                return true;
            }

            @NonNull
            @Override
            public String getUserCountry() {
                return Mediation.getInstance().gameSpecificAdmonCallback.getCountry();
            }

            @Override
            public boolean getIsStagingBuild() {
                return AdsGameSpecific.shouldEnableTestMode();
            }

            @NonNull
            @Override
            public String getBuildNo() {
                // The game's numeric build number is handed over as its decimal string.
                return String.valueOf(GameSpecific.getBuildNum());
            }


            @Override
            public boolean getIsDtBuild() {
                return Mediation.getInstance().gameSpecificAdmonCallback.getIsDtBuild();
            }

            @NonNull
            @Override
            public Map<String, Boolean> getFeatureFlags() {
                // A new map is built per call, so flag changes on the game side show up on the
                // next call.
                Map<String, Boolean> featureFlags = new HashMap<>();
                featureFlags.put("iads",Mediation.getInstance().gameSpecificAdmonCallback.getIsIadsEnabled());
                // postBid, admon_audio_ads_caching and sta are forced to false whenever
                // multi-mediation is enabled, whatever the game reports; for example,
                // multi-mediation on with post-bid enabled by the game gives "postBid" false.
                featureFlags.put("postBid", !Mediation.getInstance().getIsMultiMediationEnabled() && Mediation.getInstance().gameSpecificAdmonCallback.getIsPostBidAdsEnabled());
                featureFlags.put("admon_audio_ads_caching", !Mediation.getInstance().getIsMultiMediationEnabled() && Mediation.getInstance().gameSpecificAdmonCallback.getIsAudioAdsCachingFeatureEnabled());
                featureFlags.put("sta", !Mediation.getInstance().getIsMultiMediationEnabled() && Mediation.getInstance().gameSpecificAdmonCallback.getIsScreenTransitionAdsEnabled());
                featureFlags.put("w2evrw", Mediation.getInstance().gameSpecificAdmonCallback.getIsW2eVariableRewardFeatureEnabled());
                featureFlags.put("w2elrv2", Mediation.getInstance().gameSpecificAdmonCallback.getIsW2eLetterRevealV2Enabled());
                featureFlags.put("itAdsPer", Mediation.getInstance().gameSpecificAdmonCallback.getItAdsPersonalisationEnabled());
                // Wrapped as unmodifiable so the SDK cannot add or change flags in the returned
                // map.
                return  Collections.unmodifiableMap(featureFlags);
            }

            @Override
            public boolean getIsRvButtonFillEnabled() {
                return Mediation.getInstance().isRVButtonFillEnabledForUser();
            }

            @NonNull
            @Override
            public String getUserInstallSource() {
                // Install data is expected as a JSON string. An empty string returns "paid". JSON
                // with trackerName "Organic" returns "organic". JSON without trackerName, or text
                // that fails to parse, keeps the default "paid".
                String installData = Mediation.getInstance().gameSpecificAdmonCallback.getUserInstallSource();
                String campaign = "paid";
                if(installData.isEmpty()) {
                    return campaign;
                }
                else {
                    try {
                        JSONObject obj = new JSONObject(installData);
                        if(obj.has("trackerName")) {
                            // Lowercased so that callers comparing tracker names do not depend on
                            // the case the tracker used.
                            campaign = obj.get("trackerName").toString().toLowerCase();
                        }
                    } catch (Exception e) {
                        // malformed install data: fall back to "paid"
                    }
                    return campaign;
                }
            }

            @Override
            public void trackCounter(@NonNull String name, @NonNull String eCat, @NonNull String eAction, @NonNull String level, @NonNull String ft1Name, @NonNull String ft1Value, @NonNull String platformRemoteConfigGroup) {
                // AdmonConfig's counter has seven fields, while Track.trackCounter takes nine, so
                // the two trailing ones are filled with empty strings.
                Track.trackCounter(name, eCat, eAction, level, ft1Name, ft1Value, platformRemoteConfigGroup, "", "");
            }

            @Override
            public void makeGameCall(@NonNull String route, @NonNull String method, @NonNull String payloadString) {
                Mediation.getInstance().gameSpecificAdmonCallback.makeGameCall(route, method, payloadString);
            }

            @NonNull
            @Override
            public String getApplicationBundleId() {
                return AdsGameSpecific.getApplicationId();
            }

            @Override
            public boolean getUserConsentStatus() {
                return Mediation.getInstance().getConsentStatusFlag();
            }

            @Override
            public boolean getAudioAdsStatus() {
                // AudioAdHandler reports an int; only exactly 1 counts as on, and any other value
                // gives false.
                return AudioAdHandler.isFeatureOnForTheUser() == 1;
            }

            @Override
            public String getScreen() {
                return Mediation.getInstance().getScreen();
            }

            @Override
            public long getTimeSinceLastClose(int mediationFormat) {
                return Mediation.getInstance().getTimeSinceLastClose(mediationFormat);
            }

            @NonNull
            @Override
            public String getDeviceVolumePercentage() {
                return String.valueOf(DeviceInfo.getDeviceVolumePercentage(Mediation.getInstance().getMActivity()));
            }

            @Override
            public long getAvailableMemory() {
                return DeviceInfo.getAvailableMemory(Mediation.getInstance().getMActivity());
            }

            @Override
            public void updateAdUnitLoadStatus(boolean isAdLoaded, @NonNull AdUnit adUnit) {
                Mediation.getInstance().updateAdUnitLoadStatus(isAdLoaded, adUnit);
            }

            @Override
            public void rvClosedCallback() {
                // The SDK's rewarded-close event carries no data, so the game callback gets an
                // empty string argument.
                AdsGameSpecific.rewardedVideoClosed("");
            }

            @Override
            public void sendInterstitialAdDismissCallback() {
                AdsGameSpecific.interstitialAdDismiss();
            }

            @Override
            public void sendDataBeforeAdLoad() {
                Mediation.getInstance().getFeatureController().sendDataBeforeAdLoad();
            }

            @Override
            public boolean getIsScreenValidForW2eVariableGrant(@NonNull String screenName, @NonNull List<String> screens) {
                return Mediation.getInstance().gameSpecificAdmonCallback.getIsScreenValidForW2eVariableGrant(screenName, screens);
            }

            @Override
            public void sendHistoricalClientDataToNative(@NonNull List<? extends List<Double>> iadsTrainingData) {
                // Training rows from the SDK are passed on unchanged to the feature controller's
                // historic-data loader.
                Mediation.getInstance().getFeatureController().getHistoricDataNative().loadKmpHistoricRevData(iadsTrainingData);
            }

            @Override
            public void calculateAndStoreAdRevenueOnClientForMax(@NonNull String revenue, @NonNull String adSource, @NonNull String placement, @NonNull String currency, @NonNull String impressionId, @NonNull String networkName, @NonNull String adUnitId) {
                AdsGameSpecific.calculateAndStoreAdRevenueOnClientForMax( revenue,  adSource,  placement,  currency,  impressionId,  networkName,  adUnitId);
            }

            @Override
            public void updateForAdView(@NonNull AdUnit adUnit) {
                AdsGameSpecific.afterView(adUnit);
            }

            @Override
            public void setAdAppPauseStatus(boolean isAppPause, @NonNull String reason) {
                Mediation.getInstance().setIsAdAppPause(isAppPause, reason);
            }

            @Override
            public boolean showAnyAdAvailableNative(int auId, @NonNull String loc, @NonNull String sourceScreen) {
                // Static Mediation entry point; it does not go through Mediation.getInstance()
                // like most other methods here.
                return Mediation.showAnyAdAvailableNative(auId, loc, sourceScreen);
            }

            @Override
            public void turnOffPspnRewardedFlow() {
                // The three pspn methods all delegate to the AdsSdkInitDelay feature from
                // Mediation's feature controller, so they share its state.
                Mediation.getInstance().getFeatureController().getAdsSdkInitDelay().turnOffPspnFlow();
            }

            @Override
            public boolean canShowPspnAds(boolean isInterstitial) {
                return Mediation.getInstance().getFeatureController().getAdsSdkInitDelay().canShowPspnAd(isInterstitial);
            }

            @Override
            public boolean checkAndShowPspnAd() {
                return Mediation.getInstance().getFeatureController().getAdsSdkInitDelay().checkAndShowPspnAds();
            }

            @Override
            public boolean isAnyAdAvailableNative(int auId, @NonNull String loc, boolean forceStatus) {
                return Mediation.isAnyAdAvailableNative(auId,loc,forceStatus);
            }

            @Override
            public int getExperimentVariant(@NonNull String expName) {
                return Mediation.getInstance().gameSpecificAdmonCallback.getExperimentVariant(expName);
            }

            @Override
            public int getBannerVariant() {
                // Banner variant comes from the MaxAds singleton rather than from the game
                // callback.
                return MaxAds.getInstance().getBannerVariant();
            }

            @Override
            public void setAudioMobUiConfig(int position) {
                Mediation.getInstance().gameSpecificAdmonCallback.setAudioMobGamePosition(position);
            }

            @Override
            public int getLimitedAdTypesInitBannerRefreshInterval() {
                return Mediation.getInstance().getFeatureController().getLimitedAdTypesInit().getLimitedAdTypesInitBannerRefreshInterval();
            }

            @Override
            public long getForceCloseTime() {
                // The force-close methods here all talk to the same ForceCloseAds object, so
                // display, click, grant and hidden events update the state that getForceCloseTime
                // and didForceCloseAd report.
                return Mediation.getInstance().getFeatureController().getForceCloseAds().getForceCloseTime();
            }

            @Override
            public boolean didForceCloseAd() {
                return Mediation.getInstance().getFeatureController().getForceCloseAds().getDidForceCloseAd();
            }

            @Override
            public boolean isBannerAtTop() {
                return AdsGameSpecific.getIsBannerAtTop();
            }

            @Override
            public void updateForceCloseAdHidden() {
                Mediation.getInstance().getFeatureController().getForceCloseAds().onAdHidden();
            }

            @Override
            public void updateForceCloseGrantApproved() {
                Mediation.getInstance().getFeatureController().getForceCloseAds().onGrantApproved();
            }

            @Override
            public void updateForceCloseAdClick() {
                Mediation.getInstance().getFeatureController().getForceCloseAds().onAdClicked();
            }

            @Override
            public void updateForceCloseAdDisplayed(AdUnit adUnit) {
                Mediation.getInstance().getFeatureController().getForceCloseAds().onAdDisplayed(adUnit);
            }

            @Override
            public void rvGrantRewardCallback() {
                AdsGameSpecific.grantVideoReward();
            }

            @NonNull
            @Override
            public String getRuntime(@NonNull String key) {
                // empty string when the game has no runtime value for the key
                Object runtimeData = Mediation.getInstance().gameSpecificAdmonCallback.getRuntimeData(key);
                // A non-null runtime value must be a String, because the cast throws
                // ClassCastException for any other type.
                return (String) (runtimeData != null ? runtimeData : "");
            }

            @Override
            public void setFlagNotShowAppOpenAdOnResume(@NonNull String value) {
                AdsGameSpecific.setFlagNotShowAppOpenAdOnResume(value);
            }

            @Override
            public long getUserInstallTime(){
                return Mediation.getInstance().gameSpecificAdmonCallback.getInstallTime();
            }
        };
    }

    /**
     * A new callback is made per call; success sets isInitialized and error clears it, so an error
     * after a true return from initialize turns all gated methods back into no-ops.
     */
    public AdmonMediation.InitializationCallback getInitCallback() {

        return new AdmonMediation.InitializationCallback() {
            @Override
            public void onSuccess() {

                isInitialized = true;
            }

            @Override
            public void onError(Exception e) {
                isInitialized = false;
            }
        };

    }

    /**
     * Returns at once once initialized. The setup block runs only while adsSdkInstance is null, so
     * later calls after a failed initialization do nothing. Any exception is logged through
     * Analytics and never thrown to the caller.
     */
    public void initialize() {

        if(isInitialized) {
            return;
        }

        try {

            if(adsSdkInstance == null) {
                backgroundExecutor = Executors.newSingleThreadExecutor();
                // The current Mediation activity is stored in AndroidData before the SDK singleton
                // is fetched and initialized.
                AndroidData.INSTANCE.setPlatformActivity(Mediation.getInstance().getMActivity());
                adsSdkInstance = AdmonMediation.Companion.getInstance();
                // Takes the synchronous result; the callback from getInitCallback may overwrite it
                // afterwards.
                isInitialized = adsSdkInstance.initialize(getAdmonConfig(), getInitCallback());
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }

    }

    /**
     * Checks only adsSdkInstance, not isInitialized, so the feature setup is queued even when
     * initialize returned false; the executor is guaranteed to exist once the instance does.
     */
    public void initInitialFeatures(DecisionMakerInterFace decisionMakerInterFace, boolean isTablet) {
        if(adsSdkInstance == null) {
            return;
        }
        backgroundExecutor.submit(() -> {
            adsSdkInstance.initFeatures(decisionMakerInterFace, isTablet);
        });
    }

    /**
     * Same guard as initInitialFeatures; because both tasks go to the same single thread, this
     * runs after initial features if it is called after them.
     */
    public void initBridgeDependentFeatures() {
        if(adsSdkInstance == null) {
            return;
        }
        backgroundExecutor.submit(() -> {
            adsSdkInstance.initBridgeDependentFeatures();
        });

    }

    /**
     * Dropped before initialization; otherwise the phase is forwarded to the SDK on the background
     * thread.
     */
    public void setUserPhaseForLimitedAdTypes(long userPhase) {
        if(!isInitialized) {
            return;
        }
        backgroundExecutor.submit(() -> {
            adsSdkInstance.setUserPhaseForLimitedAdTypes(userPhase);
        });
    }

    /**
     * Runs on the caller's thread rather than the executor, and passes a callback with empty
     * handlers, so success or failure of the pending-impression update is not seen here.
     */
    public void updatePendingImpressionDetails() {

        if(!isInitialized) {
            return;
        }

        adsSdkInstance.getFeatureController().getHistoricClient().checkAndUpdatePendingImpressionJava(new AdmonMediation.InitializationCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    public void onAdRequest(String loc) {

        if(!isInitialized) {
            return;
        }

        // Queued, so ad requests reach the historic client in the same order as other queued
        // events such as loads and impressions.
        backgroundExecutor.submit(() -> {
            adsSdkInstance.getFeatureController().getHistoricClient().onAdRequest(loc);
        });

    }

    public void onAdClick(int psAdType, int revenue, int install, String click) {

        if(!isInitialized) {
            return;
        }

        // All four click values are forwarded to the historic client unchanged.
        backgroundExecutor.submit(() -> {
            adsSdkInstance.getFeatureController().getHistoricClient().onAdClick(psAdType, revenue, install, click);
        });

    }

    public void onScreenChange(String screen) {

        if(!isInitialized) {
            return;
        }

        // Updated synchronously on the caller's thread, so the GameInfo screen is current before
        // any later queued task runs.
        GameInfo.INSTANCE.onScreenChange(screen);

    }

    public void onAdLoaded(AdUnit adUnit) {

        if(!isInitialized) {
            return;
        }

        backgroundExecutor.submit(() -> {

            // Ad units whose mediation source is 3 are ignored completely; the check runs on the
            // background thread.
            if(adUnit.getMediationSource() == 3) {
                return;
            }

            // Every other loaded unit is recorded by name in the historic client before the
            // post-bid filter below.
            adsSdkInstance.getFeatureController().getHistoricClient().onAdLoaded(adUnit.getName());

            // Ad types 2, 7 and 8 stop after the historic record; for example, a type 1 load goes
            // on to post-bid while a type 7 load does not.
            if(adUnit.getPsAdType() == 2 || adUnit.getPsAdType() == 7 || adUnit.getPsAdType() == 8) {
                return;
            }

            // Post-bid is told about the load from another source first, then asked whether it
            // needs to reload, so the reload check sees the updated state.
            adsSdkInstance.getPosBidAds().adLoadedOtherSourcesCallback(adUnit.getPsAdType());
            adsSdkInstance.getPosBidAds().checkReloadRequired();

        });

    }

    public void onAdLoadFailed(AdUnit adUnit) {

        if(!isInitialized) {
            return;
        }


        backgroundExecutor.submit(() -> {

            // Same mediation-source filter as onAdLoaded, applied on the background thread.
            if(adUnit.getMediationSource() == 3) {
                return;
            }

            // The record is queued as a second task from inside the first, so it runs after any
            // tasks submitted between the two, not at once.
            backgroundExecutor.submit(() -> {
                adsSdkInstance.getFeatureController().getHistoricClient().onAdLoadFailed(adUnit.getName());
            });
        });

    }

    public void onAdDisplayed(int psAdType, String loc) {

        if(!isInitialized) {
            return;
        }

        // Type 7 display reaches screen-transition ads synchronously; type 3 sends the W2e reward
        // update on the background thread; any other type does nothing.
        if(psAdType == 7) {
            adsSdkInstance.getFeatureController().getScreenTransitionAds().onAdDisplayed();
        }

        if(psAdType == 3) {
            backgroundExecutor.submit(() -> {
                adsSdkInstance.getFeatureController().getW2eVariableReward().sendUpdatedRewardToGameOnVideoStarted(loc);
            });
        }

    }

    public void updateNetworkData() {

        if(!isInitialized) {
            return;
        }

        backgroundExecutor.submit(() -> {
            // Queued network-data refresh on the Iads feature; does nothing before initialization.
            adsSdkInstance.getFeatureController().getIads().updateNetworksData();
        });

    }

    public void onCoinsGranted(String loc) {

        if(!isInitialized) {
            return;
        }

        backgroundExecutor.submit(() -> {
            // Queued W2e variable reward tracking for the location where coins were granted.
            adsSdkInstance.getFeatureController().getW2eVariableReward().sendTrackingForCashGranted(loc);
        });

    }

    public void updateUserInfo(String userInfoString, Boolean hasInternet) {

        if(!isInitialized) {
            return;
        }

        // seven colon-separated fields are expected
        String[] userInfo = userInfoString.split(":");

        // Any other field count, such as a string with a trailing extra field, is ignored without
        // error.
        if(userInfo.length != 7) {
            return;
        }

        // Boolean fields are true only for exactly "1"; numeric fields that fail to parse throw
        // NumberFormatException on the caller's thread before anything is queued.
        boolean isFacebook = userInfo[0].equals("1");
        boolean isBeta = userInfo[1].equals("1");
        int noOfSessions = Integer.parseInt(userInfo[2]);
        long daysSinceFirstOpen =Long.parseLong(userInfo[3]);
        double revenue = Double.parseDouble(userInfo[4]);
        boolean alreadyPurchased = userInfo[5].equals("1");
        int sessionDuration = Integer.parseInt(userInfo[6]);

        // Worked example: "1:0:12:30:4.2:1:600" gives Facebook true, beta false, 12 sessions, 30
        // days, revenue 4.2 / 0.7 = 6.0, already purchased true and duration 600.
        revenue = revenue / 0.7d;

        // revenue is reassigned above, so it is not effectively final; this copy is what the
        // lambda may capture.
        double finalRevenue = revenue;

        backgroundExecutor.submit(() -> {
            adsSdkInstance.getFeatureController().getHistoricClient().updateUserDataAtSessionStart(isFacebook, isBeta, finalRevenue, daysSinceFirstOpen, noOfSessions, hasInternet, alreadyPurchased, sessionDuration);
        });

    }

    public void onImpressionReceived(String impId, int numImpressionsSinceInstall, int auId, int adformat, Double estRevenue, double markupActual) {

        if(!isInitialized) {
            return;
        }

        backgroundExecutor.submit(() -> {
            // Queued so impressions reach the historic client in order with the load, click and
            // purchase events.
            adsSdkInstance.getFeatureController().getHistoricClient().onImpressionReceived(impId, numImpressionsSinceInstall, auId, adformat, estRevenue, markupActual);
        });

    }

    public void onUserPurchase(Double amount, boolean activeUser, boolean isActiveUserW7) {

        if(!isInitialized) {
            return;
        }

        backgroundExecutor.submit(() -> {
            // The purchase amount and activity flags are passed through unchanged on the
            // background thread.
            adsSdkInstance.getFeatureController().getHistoricClient().updateUserPurchase(amount, activeUser, isActiveUserW7);
        });

    }

    public void onPuzzleClear(String n1Session, String ft1, int dauDay, boolean historic) {

        if(!isInitialized) {
            return;
        }

        backgroundExecutor.submit(() -> {
            // With historic true, the historic client and screen-transition ads get the clear
            // before the personalisation controller in the same task; with false, only the
            // personalisation controller is told.
            if(historic) {
                adsSdkInstance.getFeatureController().getHistoricClient().onPuzzleClear(n1Session, ft1, dauDay);
                adsSdkInstance.getFeatureController().getScreenTransitionAds().onPuzzleClear(n1Session);
            }
            adsSdkInstance.getFeatureController().getItAdsPersonalisationController().onPuzzleClear(n1Session);
        });

    }

    public void setFirstSessionOfTheDay(boolean firstSessionOfTheDay) {

        if(!isInitialized) {
            return;
        }

        // Runs synchronously; a false value leaves screen-transition data untouched.
        if(firstSessionOfTheDay) {
            adsSdkInstance.getFeatureController().getScreenTransitionAds().resetData();
        }
    }

    public void onAppPause() {

        if(!isInitialized) {
            return;
        }

        // Pause and resume share the one background thread, so the SDK sees them in the same order
        // the app reported them.
        backgroundExecutor.submit(() -> {
            adsSdkInstance.onAppPause();
        });
    }

    public void onAppResume() {

        if(!isInitialized) {
            return;
        }

        backgroundExecutor.submit(() -> {
            adsSdkInstance.onAppResume();
        });

    }


    /**
     * Blocking query on the caller's thread; returns 0 before initialization, so callers cannot
     * tell "not ready" from "no impressions".
     */
    public int getAdTypeImpressionCount(int psAdType, long day1, long day2) {
        if(!isInitialized) {
            return 0;
        }
        return adsSdkInstance.getFeatureController().getHistoricClient().getImpsCountLastNDaysBlocking(psAdType, day1, day2);
    }

    public int getPlacementImpressionCount(int auId, long day1, long day2) {
        if(!isInitialized) {
            return 0;
        }
        // Second argument is fixed at -1, and only the first component of the returned pair is
        // used.
        return adsSdkInstance.getFeatureController().getHistoricClient().getPlacementImpsLastNDaysBlocking(auId, -1, day1, day2).getFirst();
    }

    public int getDauDays(long day1, long day2) {
        if(!isInitialized) {
            return 0;
        }
        // Blocking call; returns 0 before initialization.
        return adsSdkInstance.getFeatureController().getHistoricClient().getDauDaysLastNDays(day1, day2);
    }

    public double getAvgRevenue(int auId, int revenue, int install, int day1, int day2, boolean cachePriority) {
        if(!isInitialized) {
            return 0;
        }
        // The boolean cachePriority is sent as 1 for true and 0 for false.
        return adsSdkInstance.getFeatureController().getHistoricClient().getAvgRevenueBlocking(auId, revenue, install, day1, day2, cachePriority ? 1 : 0);
    }

    public List<Double> getRevenueLatestNImps(int numberOfImps) {
        if(!isInitialized) {
            return new ArrayList<>();
        }
        // The second argument is always Integer.MAX_VALUE; before initialization a new empty list
        // is returned instead.
        return adsSdkInstance.getFeatureController().getHistoricClient().getRevenueLatestNImpsBlocking(numberOfImps, Integer.MAX_VALUE);
    }

    public boolean getStaEligibility() {
        if(!isInitialized) {
            return false;
        }
        // Returns false before initialization, the same answer as an ineligible user.
        return adsSdkInstance.getFeatureController().getScreenTransitionAds().getFeatureEligibility();
    }

    /**
     * Unlike the gated methods, this and the three accessors below do not check isInitialized and
     * read adsSdkInstance directly, so they must only be called after initialize() has set it.
     */
    public HistoricClient getHistoricClient() {
        return adsSdkInstance.getFeatureController().getHistoricClient();
    }

    public ItAdsPersonalisationController getItAdsPersonalisationController() {
        return adsSdkInstance.getFeatureController().getItAdsPersonalisationController();
    }

    public PostBidAds getPostBidAds() {
        return adsSdkInstance.getPosBidAds();
    }

    public UnifiedTracking getUnifiedTracking() {
        return adsSdkInstance.getFeatureController().getUnifiedTracking();
    }

    /**
     * Returns null before initialization, so callers must check for null before use.
     */
    public ScreenTransitionAds getStaObj() {
        if(!isInitialized) {
            return null;
        }
        return adsSdkInstance.getFeatureController().getScreenTransitionAds();
    }
}
