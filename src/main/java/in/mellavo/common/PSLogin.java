/*
 * Starts Google sign-in or Play Games sign-in from a stored Activity and handles the returned
 * result. init must run first, since both sign-in methods build their client on that activity and
 * launch it under their own request code. The activity's result must then be passed to
 * handleSignInResult, which picks the handler by request code. A successful Play Games result goes
 * on to a Firebase sign-in with the account's server auth code, and only a failure of that step is
 * logged.
 */
package in.mellavo.common;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.t;
import com.safedk.android.utils.Logger;

import in.mellavo.GameSpecific;

public class PSLogin {
    /**
     * Static and shared by every method, so the last init call decides which activity launches
     * sign-in and scopes the Firebase listener.
     */
    private static Activity activity;
    /**
     * These codes tie each result to its flow in handleSignInResult; they must differ from any
     * other request code the same activity uses.
     */
    private static final int GOOGLE_SIGN_IN = 10001;
    private static final int GOOGLE_PLAY_GAMES_SIGN_IN = 10002;

    public static void init(Activity activity_) {
        activity = activity_;
    }

    public static void signInWithGoogle(){
        // requestIdToken takes the server client id the ID token is issued for, and requestEmail
        // adds the email to the returned account.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(GameSpecific.getGoogleSignInClient())
                .requestEmail()
                .build();

        GoogleSignInClient signinClient = GoogleSignIn.getClient(activity, gso);

        Intent signInIntent = signinClient.getSignInIntent();
        // Launched through the wrapper below, which returns silently on a null intent.
        safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(activity, signInIntent, GOOGLE_SIGN_IN);
    }
    
    public static void signInWithPlayGames(){
        // The games options ask for a server auth code rather than an ID token, and
        // firebaseAuthWithPlayGames later uses that code.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestServerAuthCode(GameSpecific.getGoogleSignInClient())
                .build();

        GoogleSignInClient signinClient = GoogleSignIn.getClient(activity, gso);

        Intent signInIntent = signinClient.getSignInIntent();
        safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(activity, signInIntent, GOOGLE_PLAY_GAMES_SIGN_IN);
    }

    /**
     * Returns false for any other request code, leaving that result to the caller. Neither handler
     * reads resultCode, so success is judged from data alone.
     */
    public static boolean handleSignInResult(int requestCode, int resultCode, Intent data){
        if(requestCode == GOOGLE_SIGN_IN){
            return handleGmailSignInResult(requestCode, resultCode, data);
        } else if (requestCode == GOOGLE_PLAY_GAMES_SIGN_IN){
            return handlePlayGamesSignInResult(requestCode, resultCode, data);
        }
        return false;
    }

    private static boolean handlePlayGamesSignInResult(int requestCode, int resultCode, Intent data) {
        // A null result means the intent held no sign-in result, and false is returned without
        // further work.
        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        if (result == null) {
            return false;
        }

        if(result.isSuccess()){
            // true is returned as soon as the Firebase sign-in is started, before it completes, so
            // it reports only the Google side.
            firebaseAuthWithPlayGames(result.getSignInAccount());
            return true;
        } else {
            String status = result.getStatus().getStatusMessage();
            if(status != null){
                if(!status.isEmpty()){
                }
            }
        }
        return false;
    }

    public static void firebaseAuthWithPlayGames(final GoogleSignInAccount acct) {
        final String LOG_TAG = "TripCross";
        final FirebaseAuth mAuth = FirebaseAuth.getInstance();
        // The account's server auth code is passed to t.a, and the AuthCredential it returns is
        // passed to mAuth.f. The code is present only because signInWithPlayGames requested it.
        AuthCredential credential = t.a(acct.getServerAuthCode());
        // Passing the activity scopes the listener to it, so the listener is removed when that
        // activity stops.
        mAuth.f(credential).addOnCompleteListener(activity, new OnCompleteListener<Object>() {
                    @Override
                    public void onComplete(@NonNull Task<Object> task) {
                        if (task.isSuccessful()) {
                            mAuth.c();
                        } else {
                            // Only failures are logged; on success mAuth.c is called and nothing
                            // is reported back to the caller.
                            Log.w(LOG_TAG, "signInWithCredential:failure", task.getException());
                        }
                    }
                });
    }
    private static boolean handleGmailSignInResult(int requestCode, int resultCode, Intent data) {
        final String LOG_TAG = "TripCross";
        // getResult(ApiException.class) throws when sign-in failed; the logged status code
        // identifies the cause, and false is returned.
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        try {
            GoogleSignInAccount acct = task.getResult(ApiException.class);
            // true means only that an account came back; the account is not passed on or stored
            // here.
            return true;
        } catch (ApiException e) {
            Log.w(LOG_TAG, "Google sign in failed" + e.getStatusCode()+" - "+e.getMessage(), e);
        }

        return false;
    }

    /**
     * Logs a fixed line, then starts the activity for result. A null intent returns without
     * starting anything, so no result reaches handleSignInResult for that call.
     */
    public static void safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(Activity p0, Intent p1,
            int p2) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (p1 == null) {
            return;
        }
        p0.startActivityForResult(p1, p2);
    }
}
