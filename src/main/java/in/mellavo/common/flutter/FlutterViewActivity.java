/*
 * Hosts Flutter content in an activity that reuses the static FlutterBridge.flutterEngine. It can
 * also lay a MAX banner over its content view, and it reports each lifecycle step to the Flutter
 * side, to GameSpecific and to Analytics. Callers launch it through startActivity, which stores a
 * string in a static field that configureFlutterEngine later forwards to Flutter. Banners added in
 * onCreate are removed and destroyed in onDestroy. The window returns to immersive full screen
 * whenever it gains focus.
 */
package in.mellavo.common.flutter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;
import com.safedk.android.utils.Logger;

import in.mellavo.AdsGameSpecific;
import in.mellavo.GameSpecific;
import in.mellavo.common.AdUnit;
import in.mellavo.common.Analytics;
import in.mellavo.common.PSAds;
import in.mellavo.common.PSUtil;
import in.mellavo.common.max.PSMaxBanners;

import io.flutter.embedding.android.FlutterActivity;

public class FlutterViewActivity extends FlutterActivity {
    /**
     * Set by startActivity and never cleared here, so the same string is forwarded again on every
     * later configureFlutterEngine call until another startActivity replaces it.
     */
    private static String params;
    public static boolean isMovingToFlutter = false;

    public FlutterViewActivity() {
    }

    @Nullable
    public io.flutter.embedding.engine.a provideFlutterEngine(@NonNull Context context) {
        // Hands back whatever FlutterBridge holds in its static field, null included, so every
        // instance of this activity uses the same object.
        return FlutterBridge.flutterEngine;
    }

    /**
     * Stores params before the launch so it is there once the engine is configured.
     */
    public static void startActivity(Context context, String params) {
        FlutterViewActivity.params = params;
        safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context,
                new Intent(context, FlutterViewActivity.class));
    }

    public void configureFlutterEngine(@NonNull io.flutter.embedding.engine.a flutterEngine) {
        if (FlutterViewActivity.params != null && !FlutterViewActivity.params.isEmpty())
            FlutterBridge.sendDataToFlutterModule(FlutterViewActivity.params, false);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The banner is attached only if FlutterBridge asks for it at creation time, and a later
        // change to that setting does not add or remove it for this instance.
        if (FlutterBridge.getShouldShowBanner()) addBannerToFlutterView(this);
    }

    protected void onStart() {
        super.onStart();
        FlutterBridge.sendFlutterStateToFlutterModule("psUtil", "onStart");

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Raised here and lowered in onStop, so it is true exactly while this activity is between
        // resume and stop.
        isMovingToFlutter = true;
        FlutterBridge.sendFlutterStateToFlutterModule("psUtil", "onResume");
        GameSpecific.sendCallBack("psUtilObj.flutterAppResume", "");

        // App-open analytics and the game resume hook run only when PSUtil reports a genuine
        // return to the app, while the callbacks above run on every resume.
        if (PSUtil.isActualAppResume()) {
            Analytics.setAppOpen();
            GameSpecific.onResume();
        }

        Analytics.sendReport("Flutter resumed");
    }

    protected void onPause() {
        super.onPause();
        FlutterBridge.sendFlutterStateToFlutterModule("psUtil", "onPause");
        GameSpecific.sendCallBack("psUtilObj.flutterAppPause", "");

        GameSpecific.onPause();
        Analytics.sendReport("Flutter paused");
    }

    protected void onStop() {
        super.onStop();
        isMovingToFlutter = false;
        FlutterBridge.sendFlutterStateToFlutterModule("psUtil", "onStop");

        GameSpecific.onStop();
    }

    protected void onRestart() {
        super.onRestart();
        FlutterBridge.sendFlutterStateToFlutterModule("psUtil", "onRestart");

        // When the game asks to restart after the stop, the activity finishes itself; otherwise
        // the stored background time is reset to 0.
        if (GameSpecific.shouldGameRestart()) this.finish();
        else GameSpecific.setActivityBackgroundTime(0);
    }

    @Override
    protected void onDestroy() {
        // Every banner view attached directly to the content view is removed and destroyed before
        // super.onDestroy runs.
        ViewGroup rootView = findViewById(android.R.id.content);
        if (rootView != null) {
            // Walks backwards so that removing a child does not shift the indices of children not
            // yet visited.
            for (int i = rootView.getChildCount() - 1; i >= 0; i--) {
                View child = rootView.getChildAt(i);
                if (child instanceof MaxAdView) {
                    rootView.removeViewAt(i);
                    ((MaxAdView) child).destroy();
                }
            }
        }
        super.onDestroy();
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The immersive flags are reapplied each time the window regains focus, not only once.
        if (hasFocus) {
            hideSystemUI();
        }
    }

    private void hideSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                // Set the content to appear under the system bars so that the content doesn't resize when the system bars hide and show.
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                // Hide the nav bar and status bar
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    private static void addBannerToFlutterView(Activity activity) {
        // Does nothing unless MAX mediation is active and an ad unit is registered under the exact
        // key BANNER.
        if (PSAds.isMaxMediation()) {
            AdUnit maxBannerAdUnit = PSMaxBanners.getAdUnitsMap().get("BANNER");
            if (maxBannerAdUnit == null) return;
            String MAX_BANNER_PLACEMENT = maxBannerAdUnit.getAdUnitId();
            MaxAdView maxAdView = new MaxAdView(MAX_BANNER_PLACEMENT, activity);
            GameSpecific.setFlutterBannerBackgroundColor(maxAdView);
            // Stretch to the width of the screen for banners to be fully functional
            maxAdView.setExtraParameter("adaptive_banner", "true");
            // The adaptive banner height comes in dp and is converted to pixels, while the width
            // fills the parent.
            int heightDp = MaxAdFormat.BANNER.getAdaptiveSize(activity).getHeight();
            int heightPx = AppLovinSdkUtils.dpToPx(activity, heightDp);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, heightPx);
            if (AdsGameSpecific.getIsBannerAtTop()) {
                params.gravity = Gravity.TOP;
            } else {
                params.gravity = Gravity.BOTTOM;
            }
            maxAdView.setLayoutParams(params);
            ViewGroup rootView = activity.findViewById(android.R.id.content);
            rootView.addView(maxAdView);
            // Ad events go to the game activity returned by GameSpecific.getActivity, not to this
            // activity.
            maxAdView.setRevenueListener(GameSpecific.getActivity());
            maxAdView.setListener(GameSpecific.getActivity());
            PSAds.sendAdTrackingWithAdUnitId(maxBannerAdUnit, "request", "", "");
            maxAdView.loadAd(); // Load the banner as expected after adding it to your Activity
        }
    }

    /**
     * Logs the call, then starts the activity; a null intent makes it return without starting
     * anything.
     */
    public static void safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
