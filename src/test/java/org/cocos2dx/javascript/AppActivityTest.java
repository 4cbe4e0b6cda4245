/*
 * Starts AppActivity with the steps of GameStart.start but keeps the ActivityController, so the
 * test can move the activity through its whole lifecycle. It checks that each module holds the
 * same activity and that PSUtil's paused flag follows pause and resume. It then prints the JS
 * calls and the alarm count without asserting them.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import in.mellavo.GameSpecific;
import in.mellavo.Util;
import in.mellavo.common.PSUtil;
import in.mellavo.testing.GameStart;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    /** The OS creates the activity, which hands itself to every module and forwards its lifecycle. */
    @Test
    public void startsAndRunsThroughItsLifecycle() {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity activity = controller.get();
        // These are the same two seconds of fake time and the same JS init as GameStart.start, so
        // the delayed module start has run before the checks.
        GameStart.idle(2);
        Util.initJSComplete();

        assertSame(activity, GameSpecific.getActivity());
        assertSame(activity, PSUtil.getCurrentActivity());
        assertSame(activity, AppActivity.getContext());
        assertNotNull(activity.getmFrameLayout());

        controller.pause();
        assertEquals(true, PSUtil.getAppPaused());
        controller.stop().restart().start().resume();
        assertEquals(false, PSUtil.getAppPaused());
        controller.pause().stop().destroy();
        // Idling for zero seconds runs only the tasks that are already due after destroy.
        GameStart.idle(0);

        // Output only: neither the JS calls nor the alarm count is asserted.
        System.out.println("JS callbacks: " + Cocos2dxJavascriptJavaBridge.getEvaluated());
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        System.out.println("Alarms set: " + shadowOf(alarms).getScheduledAlarms().size());
    }
}
