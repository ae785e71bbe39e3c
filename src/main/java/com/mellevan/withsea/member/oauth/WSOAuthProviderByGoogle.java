package com.mellevan.withsea.member.oauth;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for Google Sign-In (play-services-auth is not on this build's class path). It keeps the
 * provider shape: doOAuth reports the signed-in Google account to the listener, and with no
 * account signed in it reports a failure. Nobody is signed in unless a test sets an account.
 */
public class WSOAuthProviderByGoogle extends WSOAuthProvider {
    private Activity activity;

    /** The Google account the stand-in treats as signed in; null means nobody. */
    private static WSOAuthData signedInAccount = null;

    public static void setSignedInAccount(String OAuthId, String name, String email, String picture) {
        signedInAccount = (OAuthId == null) ? null : new WSOAuthData(WSOAuthBand.GOOGLE, OAuthId, name, email, picture);
    }

    @Override
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void doOAuth() {
        WSOAuthData wsoAuthData = (signedInAccount != null) ? signedInAccount
                : new WSOAuthData(WSOAuthBand.GOOGLE, "Google sign-in unavailable");
        if (completeListener != null) {
            completeListener.onComplete(wsoAuthData);
        }
    }

    @Override
    public void setOAuthDataFromActivityResultData(int requestCode, int resultCode, Intent data) {
        // doOAuth answers at once; no sign-in screen is started, so no result comes back here.
    }
}
