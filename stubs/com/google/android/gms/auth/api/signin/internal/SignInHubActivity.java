/* Stand-in for Google sign-in of Google Play services (play-services-auth with the host service, which is not here): the sign-in screen. */
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The screen getSignInIntent starts: it returns at once with the Google account signed in on the
 * device, or, with nobody signed in, with status 12501 (SIGN_IN_CANCELLED), as when the user backs
 * out. Nobody is signed in unless a test sets the account with setAccount.
 */
public class SignInHubActivity extends Activity {
    private static String[] account;

    /** Signs an account in on the device (id, display name, email, photo URL); a null id signs it out. */
    public static synchronized void setAccount(String id, String displayName, String email, String photoUrl) {
        account = id == null ? null : new String[]{id, displayName, email, photoUrl};
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        synchronized (SignInHubActivity.class) {
            if (account == null) {
                result.putExtra("googleSignInStatus", 12501);
                setResult(RESULT_CANCELED, result);
            } else {
                result.putExtra("id", account[0]).putExtra("displayName", account[1]).putExtra("photoUrl", account[3]);
                if (getIntent().getBooleanExtra("requestEmail", false)) {
                    result.putExtra("email", account[2]);
                }
                setResult(RESULT_OK, result);
            }
        }
        finish();
    }
}
