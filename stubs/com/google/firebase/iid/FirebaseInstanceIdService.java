/* Stand-in for Firebase instance ID (firebase-iid), whose push tokens come from Google Play services and Google's servers, which are not here: only what the app calls. */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The service told when the instance's token is issued or changes; subclasses send it on. */
public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
