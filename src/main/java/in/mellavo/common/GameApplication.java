package in.mellavo.common;

import android.app.Application;

import in.mellavo.GameSpecific;

/**
 * The game's application class (named in the manifest).
 */
public class GameApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        GameSpecific.initializePubnativeSDK(this);
    }
}
