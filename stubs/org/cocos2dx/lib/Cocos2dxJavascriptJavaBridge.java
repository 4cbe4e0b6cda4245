/*
 * Stand-in for the Cocos2d-x JS bridge (org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge). There is no JS engine:
 * each script that Java sends to the game is logged and kept, in order, so that a run can show what the game got.
 */
package org.cocos2dx.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {
    private static final List<String> evaluated = new ArrayList<>();

    public static synchronized int evalString(String value) {
        Log.i("Cocos2dxJS", value);
        evaluated.add(value);
        return 1;
    }

    public static synchronized List<String> getEvaluated() {
        return new ArrayList<>(evaluated);
    }
}
