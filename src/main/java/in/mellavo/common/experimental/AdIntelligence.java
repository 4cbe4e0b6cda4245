package in.mellavo.common.experimental;

import android.app.Activity;

/**
 * Experimental ad intelligence. init keeps the activity; no decisions are made through it yet.
 */
public class AdIntelligence {
    private static Activity activity;

    public static void init(Activity act) {
        activity = act;
    }
}
