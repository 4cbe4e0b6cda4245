/* Stand-in for Google Sign-In (com.google.android.gms.auth.api): only the members this project calls. Sign-in is not rebuilt: it never passes by itself. Not the real library. */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    /** CommonStatusCodes.SIGN_IN_REQUIRED: no account is signed in. */
    static final Status NOT_SIGNED_IN = new Status(4, "Not signed in");

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    /** Reads the sign-in screen's answer: no account ever comes back, so the task fails with SIGN_IN_REQUIRED. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        return Tasks.forException(new ApiException(NOT_SIGNED_IN));
    }
}
