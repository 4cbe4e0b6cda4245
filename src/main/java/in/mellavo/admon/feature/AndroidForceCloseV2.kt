/*
 * Shows a countdown close button over the current activity during an ad. Once the countdown ends,
 * a tap relaunches the game's own activity to dismiss the ad. showForceCloseXButton inflates the
 * button and starts a one-second countdown coroutine on the main thread, which sets
 * isCountDownOver when it finishes. The click listener acts only after that, marking the close as
 * a button click before calling closeCurrentAd. onAdHiddenNative cancels the countdown, removes
 * the view and resets the state, and the native side reads the outcome code through
 * getDidForceCloseAdNative. All state lives in this singleton object, so one button is tracked at
 * a time.
 */
package `in`.mellavo.admon.feature

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AdmonMediationSettings
import `in`.mellavo.admon.R
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.util.Logger
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object AndroidForceCloseV2 {

    /**
     * Held weakly so the button does not keep a finished activity alive; if the view has been
     * collected, onAdHiddenNative simply has nothing to remove.
     */
    private var forceCloseView: WeakReference<View>? = null

    /**
     * Gate for the click listener: false until the countdown coroutine finishes, and set back to
     * false by closeCurrentAd and onAdHiddenNative so a later button starts locked.
     */
    private var isCountDownOver: Boolean = false
    /**
     * Kept so onAdHiddenNative can cancel the ticking coroutine.
     */
    private var countdownJob: Job? = null
    private var didForceCloseAd =  2 // 2 = not closed, 1 = closed by button click, 0 = closed otherwise


    fun closeCurrentAd() {
        var activity:  Context? = AdmonMediationSettings.instance.activity
        // The Flutter activity replaces the regular one when the config says the game runs on it,
        // so the relaunch targets the activity class that actually hosts the game.
        if (AdmonMediation.instance.admonConfig.isGameOnFlutterActivity) {
            activity = AdmonMediationSettings.instance.flutterActivity
        }
        if (activity == null) {
            Logger.e("Feature:","mediation log: ForceCloseButton: activity is null can't close current ad")
            return
        }

        // Attempt to close the ad by launching the launcher activity
        try {
            // Relaunching the host activity's own class with CLEAR_TOP and SINGLE_TOP brings the
            // existing instance to the front and finishes whatever sits above it in the task,
            // which dismisses the ad screen. NEW_TASK is required because the start comes from the
            // application context, not an activity.
            val launchIntent = Intent(activity.applicationContext, activity.javaClass)
            launchIntent.addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP or 
                Intent.FLAG_ACTIVITY_SINGLE_TOP or 
                Intent.FLAG_ACTIVITY_NEW_TASK
            )
            launchIntent.action = Intent.ACTION_MAIN
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER)  
            activity.applicationContext?.startActivity(launchIntent)

            Logger.d("Feature:","mediation log: ForceCloseButton: ad is closed")
            AdmonMediation.instance.featureController.forceCloseV2.trackForceCloseAttempt()
            isCountDownOver = false
            // A click sets 1 before calling here, so that value is kept; any other caller records
            // 0.
            if(didForceCloseAd != 1){
                didForceCloseAd = 0
            }
        } catch (e: Exception) {
            // On failure only the log runs; tracking and the state updates above are skipped.
            Logger.e("Feature:","mediation log: ForceCloseButton: Error closing ad: ${e.message}")
        }
    }

    fun onAdHiddenNative(){
        // Without an activity the method returns before resetting any state.
        val activity = AdmonMediationSettings.instance.activity ?: return
        didForceCloseAd = 2

        isCountDownOver = false
        countdownJob?.cancel()
        countdownJob = null
        // View removal runs on the UI thread because views may only be changed there; the
        // reference is cleared even when the view was already collected.
        activity.runOnUiThread {
        val fcView = forceCloseView?.get()

            if (fcView != null) {
                val parent = fcView.parent
                (parent as? ViewGroup)?.removeView(fcView)
            }

            forceCloseView = null
        }
    }

    fun showForceCloseXButton(countDown: Int,adUnit: AdUnit,positionIndex: Int) {
        Logger.d("Feature:", "forceCloseButton: Starting showForceCloseXButton with countDown: $countDown")
        // Uses lastActivity, unlike closeCurrentAd, which uses activity or flutterActivity.
        val activity = AdmonMediationSettings.instance.lastActivity
        if (activity == null) {
            Logger.e("Feature:", "forceCloseButton: Activity is null, cannot show X button")
            return
        }
        val layoutId = R.layout.close_button_with_progress
        val progressBarId = R.id.progress_ring
        val textViewId = R.id.progress_text
        val closeButtonId = R.id.close_button
    
        if (layoutId == 0 || closeButtonId == 0) {
            Logger.e("Feature:", "forceCloseButton: No valid UI layout ID found, please Add Ui Config for ForceCloseXButton in this game")
            return
        } else {
            Logger.d("Feature:", "forceCloseButton: UI IDs - layout: $layoutId, progressBar: $progressBarId, textView: $textViewId")
        }

        // Wraps the content and pins it to top centre, pushed down by xButtonPositionFromTop,
        // which FrameLayout treats as pixels.
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = android.view.Gravity.CENTER_HORIZONTAL or android.view.Gravity.TOP
            topMargin = AdmonMediation.instance.admonConfig.xButtonPositionFromTop
        }

        activity.runOnUiThread {
            try {

                // Inflated with no parent, so the params built above are the ones applied when the
                // view is added.
                val customView = activity.layoutInflater.inflate(layoutId, null)

                val button = customView.findViewById<View>(closeButtonId).apply {
                    // Taps before the countdown ends do nothing but log.
                    setOnClickListener {
                        if (isCountDownOver) {
                            didForceCloseAd = 1
                            closeCurrentAd()
                        }
                        Logger.d("Feature:", "forceCloseButton: Button is clicked - isCountDownOver: $isCountDownOver")
                    }
                }

                // The ring and the text are optional: an id of 0 leaves them null, and the
                // countdown then only drives isCountDownOver.
                val progressBar = if (progressBarId != 0) customView.findViewById<ProgressBar>(progressBarId) else null
                val textView = if (textViewId != 0) customView.findViewById<TextView>(textViewId) else null
                progressBar?.max = 100
                progressBar?.progress = 100

                textView?.text = countDown.toString()

                // The button is attached, tracked and counted down only while appPause is set;
                // otherwise the inflated view is dropped and nothing is shown.
                if(AdmonMediation.instance.applicationData.appPause){

                    activity.addContentView(customView, layoutParams)
                    forceCloseView = WeakReference(customView)
                    Logger.d("Feature:", "forceCloseButton: Custom view added to activity")
                    AdmonMediation.instance.featureController.forceCloseV2.trackXButtonView(adUnit,positionIndex)
                    // Each tick decrements first, then draws, then waits one second. With
                    // countDown 5 the ring goes 80, 60, 40, 20, 0 while the text shows 4 down to
                    // 0, and "x" appears about five seconds after start. With countDown 3, integer
                    // division gives 66 and 33. A countDown of 0 or less skips the loop, so the
                    // button becomes closable at once.
                    countdownJob = CoroutineScope(Dispatchers.Main).launch {
                        var remainingTime = countDown
                        while (remainingTime > 0) {
                            remainingTime--
                            val progress = (remainingTime * 100) / countDown
                            progressBar?.progress = progress
                            textView?.text = remainingTime.toString()
                            delay(1000)
                        }

                        textView?.text = "x"
                        isCountDownOver = true
                        Logger.d("Feature:", "mediation log: forceCloseButton: X button countdown ended")
                    }
                    Logger.d("Feature:", "mediation log: forceCloseButton: X button countdown started")
                }
            } catch (e: Exception) {
                Logger.e("Feature:", "forceCloseButton: Error showing X button: ${e.message}")
            }
        }
    }

    /**
     * Returns 2, 1 or 0 as set above; only onAdHiddenNative resets it to 2.
     */
    fun getDidForceCloseAdNative(): Int {
        return didForceCloseAd
    }



}
