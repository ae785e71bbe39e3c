/*
 * Builds the provider matching a band and wires in the caller's activity and listener before
 * returning, so the caller can call doOAuth right away.
 */
package com.mellevan.withsea.member.oauth;

import android.app.Activity;

public class WSOAuthProviderFactory {

    public static WSOAuthProvider makeProvider(WSOAuthBand band, Activity activity, WSOAuthCompleteListener listener) {

        WSOAuthProvider provider = null;
        // A null band throws NullPointerException here, because switching on a null enum does
        // that.
        switch (band) {
            case NAVER:
                provider = new WSOAuthProviderByNaver();
                break;
            case GOOGLE:
                provider = new WSOAuthProviderByGoogle();
                break;
            case FACEBOOK:
                provider = new WSOAuthProviderByFaceBook();
                break;
        }
        if (provider != null) {
            provider.setActivity(activity);
            provider.setWSOAuthCompleteListener(listener);
        }

        return provider;
    }
}
