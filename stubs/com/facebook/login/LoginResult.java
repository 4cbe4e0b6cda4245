/* Stand-in for the Facebook SDK's login result (com.facebook.login.LoginResult). Not the real SDK: no login
   succeeds here, so none is ever made. */
package com.facebook.login;

import com.facebook.AccessToken;

import java.util.Set;

public abstract class LoginResult {
    public abstract AccessToken getAccessToken();

    public abstract Set<String> getRecentlyGrantedPermissions();
}
