/* Stand-in for Google sign-in of Google Play services (play-services-auth with the host service, which is not here): only what the app calls. */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/** Entry point of Google sign-in. */
public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    /**
     * The account the sign-in screen returned, or its failure as an ApiException with the status
     * code (12501 when the screen returned no account; 8, an internal error, with no result at all).
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) {
            return new Task<>(null, new ApiException(8));
        }
        String id = data.getStringExtra("id");
        if (id == null) {
            return new Task<>(null, new ApiException(data.getIntExtra("googleSignInStatus", 8)));
        }
        String photoUrl = data.getStringExtra("photoUrl");
        return new Task<>(new GoogleSignInAccount(id, data.getStringExtra("displayName"), data.getStringExtra("email"),
                TextUtils.isEmpty(photoUrl) ? null : Uri.parse(photoUrl)), null);
    }
}
