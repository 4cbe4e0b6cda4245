/*
 * Stand-in for the Facebook SDK's CallbackManager (com.facebook.CallbackManager). Not the real SDK: no Facebook
 * activity is ever started, so no activity result belongs to it and onActivityResult always answers false.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
