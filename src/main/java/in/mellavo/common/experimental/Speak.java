package in.mellavo.common.experimental;

import android.app.Activity;

/**
 * Experimental speech input. It keeps the activity that a recognizer request would start from;
 * the recognized text comes back to PSUtil.onActivityResult under
 * PSConstants.REQ_CODE_SPEECH_INPUT. Text to speech is Util.playTextToSpeech.
 */
public class Speak {
    private static Activity activity;

    public static void setActivity(Activity act) {
        activity = act;
    }
}
