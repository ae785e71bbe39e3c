/* Stand-in for Firebase instance ID (firebase-iid), whose push tokens come from Google Play services and Google's servers, which are not here: only what the app calls. */
package com.google.firebase.iid;

import java.util.UUID;

/**
 * The app instance's push token, issued (at random) at the first getToken and kept while the
 * process lives.
 */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return token;
    }
}
