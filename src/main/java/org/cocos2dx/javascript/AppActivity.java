/*
 * Hosts the Cocos2d-x game and connects it to the Java modules. onCreate sets up PSUtil,
 * GameSpecific, notification permission, install referrer and Firebase, in that order. Each
 * lifecycle, intent, back, activity-result and permission callback runs the superclass first and
 * then passes the call on to PSUtil or the matching module. An intent that carries extras, at
 * launch or through onNewIntent, is handled as a notification tap. A static background timestamp
 * is kept here and is read or written only through its two accessors.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import org.cocos2dx.lib.Cocos2dxActivity;

import in.mellavo.FirebaseRuntime;
import in.mellavo.GameSpecific;
import in.mellavo.Util;
import in.mellavo.common.Analytics;
import in.mellavo.common.InstallReferrer;
import in.mellavo.common.PSNotifPermAndroid;
import in.mellavo.common.PSUtil;
import in.mellavo.common.max.PSMaxAds;
import in.mellavo.pspn.XPromoConstants;
import in.mellavo.pspn.XPromoUtil;

/**
 * The game's activity: the engine's activity, handed to every module, with each lifecycle call forwarded to
 * PSUtil. It is also the listener of every MAX ad and forwards each callback to PSMaxAds.
 */
public class AppActivity extends Cocos2dxActivity implements MaxAdListener, MaxRewardedAdListener,
        MaxAdViewAdListener, MaxAdRevenueListener, MaxAdReviewListener {

    /**
     * Only permission results that carry this request code reach PSNotifPermAndroid.
     */
    private static final int NOTIF_PERMISSION_REQUEST_CODE = 3225;
    /**
     * The timestamp is static, so every instance shares it. It stays 0 until setBackGroundTime is
     * called.
     */
    private static long backGroundTime = 0;

    public static long getBackGroundTime() {
        return backGroundTime;
    }

    public static void setBackGroundTime(long time) {
        backGroundTime = time;
    }

    /**
     * Public access to the frame layout inherited from Cocos2dxActivity.
     */
    public FrameLayout getmFrameLayout() {
        return mFrameLayout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // PSUtil.init gives tracking its context before GameSpecific.setActivity tracks the launch.
        PSUtil.init(this);
        GameSpecific.setActivity(this);
        // PSUtil gets the saved state only after the activity has been handed to PSUtil.init and
        // GameSpecific.
        PSUtil.onCreate(savedInstanceState);
        PSNotifPermAndroid.init();
        new InstallReferrer().startConnection(this);
        FirebaseRuntime.init(this);
        // A tap on a notification opens the game with the notification's extras.
        if (getIntent().getExtras() != null) {
            handleNotifTap(getIntent().getExtras());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, a later getIntent would still return the intent that first launched
        // the activity, not this one.
        setIntent(intent);
        PSUtil.handleNewIntent(intent);
        // An intent with no extras skips notification handling and is only passed to
        // PSUtil.handleNewIntent.
        if (intent.getExtras() != null) {
            handleNotifTap(intent.getExtras());
        }
    }

    /**
     * Tracks the tap, and for a daily challenge or xpromo notif sets what the game reads back, as
     * GameSpecific.restartGame does from the last notif's bundle.
     */
    private void handleNotifTap(Bundle bundle) {
        // Every bundle goes to PSUtil first, even when notifName is missing or matches neither
        // branch below.
        PSUtil.handleNotifClick(bundle);
        String uniqueName = bundle.getString("notifName");
        // The name is matched with contains, so any name that holds the substring counts. A null
        // name skips both branches. A name holding both substrings takes only the daily challenge
        // branch, because that branch is checked first.
        if (uniqueName != null && uniqueName.contains("daily_challenge")) {
            Util.setNotifTriggeredOrClicked("notification", true, "daily_puzzle_notification", this);
        } else if (uniqueName != null && uniqueName.contains("xpromo_notif")) {
            Util.handleRecievedXpromoNotif(bundle);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        PSUtil.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        PSUtil.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so PSUtil holds this activity before onResume is forwarded.
        PSUtil.setCurrentActivity(this);
        PSUtil.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        PSUtil.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        PSUtil.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PSUtil.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs before PSUtil is told.
        super.onBackPressed();
        PSUtil.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PSUtil.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant counts only when at least one result exists and the first is PERMISSION_GRANTED,
        // so an empty result array reports false. A denied contacts request does nothing.
        if (requestCode == NOTIF_PERMISSION_REQUEST_CODE) {
            PSNotifPermAndroid.callBackOnRequestPermissionResult(
                    grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        } else if (requestCode == XPromoConstants.CONTACTS_REQUEST_ID
                && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // The contacts grant: JS gets the contact book it asked for.
            XPromoUtil.showContactBook();
        }
    }

    // MAX listeners: every callback goes to PSMaxAds.

    @Override
    public void onAdLoaded(MaxAd ad) {
        PSMaxAds.onAdLoaded(ad);
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        PSMaxAds.onAdLoadFailed(adUnitId, error);
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        PSMaxAds.onAdDisplayed(ad);
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        PSMaxAds.onAdDisplayFailed(ad, error);
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        PSMaxAds.onAdHidden(ad);
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        // onAdClicked is the only MAX callback wrapped in a try. An exception from
        // PSMaxAds.onAdClicked is logged to Analytics instead of reaching the ad SDK. Every other
        // callback lets its exceptions through.
        try {
            PSMaxAds.onAdClicked(ad);
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    @Override
    public void onAdExpanded(MaxAd ad) {
        PSMaxAds.onAdExpanded(ad);
    }

    @Override
    public void onAdCollapsed(MaxAd ad) {
        PSMaxAds.onAdCollapsed(ad);
    }

    @Override
    public void onUserRewarded(MaxAd ad, MaxReward reward) {
        PSMaxAds.onUserRewarded(ad, reward);
    }

    @Override
    public void onRewardedVideoStarted(MaxAd ad) {
        PSMaxAds.onRewardedVideoStarted(ad);
    }

    @Override
    public void onRewardedVideoCompleted(MaxAd ad) {
        PSMaxAds.onRewardedVideoCompleted(ad);
    }

    @Override
    public void onAdRevenuePaid(MaxAd ad) {
        PSMaxAds.onAdRevenuePaid(ad);
    }

    @Override
    public void onCreativeIdGenerated(String creativeId, MaxAd ad) {
        PSMaxAds.onCreativeIdGenerated(creativeId, ad);
    }
}
