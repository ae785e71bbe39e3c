package com.mellevan.withsea.member.oauth;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;

/**
 * Google login: the Google sign-in screen is started for a result (GOOGLE_REQUEST_CODE), and the
 * account it returns is read back when LoginActivity hands the result on.
 */
public class WSOAuthProviderByGoogle extends WSOAuthProvider {
    private Activity activity;

    @Override
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void doOAuth() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        activity.startActivityForResult(GoogleSignIn.getClient(activity, gso).getSignInIntent(), WSOAuthData.GOOGLE_REQUEST_CODE);
    }

    @Override
    public void setOAuthDataFromActivityResultData(int requestCode, int resultCode, Intent data) {
        WSOAuthData wsoAuthData;
        try {
            GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
            String name = account.getDisplayName() == null ? "" : account.getDisplayName();
            String email = account.getEmail() == null ? "" : account.getEmail();
            String picture = account.getPhotoUrl() == null ? "" : account.getPhotoUrl().toString();
            wsoAuthData = new WSOAuthData(WSOAuthBand.GOOGLE, account.getId(), name, email, picture);
        } catch (ApiException e) {
            // The status code says why, e.g. 12501 when no account was signed in.
            wsoAuthData = new WSOAuthData(WSOAuthBand.GOOGLE, "errorCode:" + e.getStatusCode());
        }
        if (completeListener != null) {
            completeListener.onComplete(wsoAuthData);
        }
    }
}
