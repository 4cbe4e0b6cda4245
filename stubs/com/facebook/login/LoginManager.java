/*
 * Stand-in for the Facebook SDK's LoginManager (com.facebook.login.LoginManager). Not the real SDK: sign-in is not
 * rebuilt, so every login attempt answers the registered callback as cancelled (on the main thread) and no user is
 * ever signed in.
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    private static LoginManager instance;
    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        cancel(permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        cancel(permissions);
    }

    public void logOut() {
        // Nobody is signed in, so there is nothing to clear.
    }

    private void cancel(Collection<String> permissions) {
        Log.i("LoginManager", "login " + permissions + " cancelled: no Facebook sign-in (stand-in)");
        FacebookCallback<LoginResult> cb = callback;
        if (cb != null) {
            new Handler(Looper.getMainLooper()).post(cb::onCancel);
        }
    }
}
