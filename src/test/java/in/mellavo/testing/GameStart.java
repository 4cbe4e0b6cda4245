package in.mellavo.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import in.mellavo.Util;

/** The program's start for the tests: the OS launches AppActivity, the game's JS finishes its init. */
public final class GameStart {
    private GameStart() {
    }

    public static AppActivity start() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // PSUtil.init starts ads, the Flutter bridge, Tapjoy and Facebook 1.5 s later.
        idle(2);
        Util.initJSComplete();
        return activity;
    }

    /** Runs the main looper for the given seconds of (fake) time. */
    public static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The scripts that Java sent to the game's JS so far whose text contains the given part. */
    public static List<String> jsCalls(String part) {
        List<String> found = new ArrayList<>();
        for (String js : Cocos2dxJavascriptJavaBridge.getEvaluated()) {
            if (js.contains(part)) {
                found.add(js);
            }
        }
        return found;
    }
}
