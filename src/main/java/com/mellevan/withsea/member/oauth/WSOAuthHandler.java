/*
 * Process-wide entry point for social login. doOAuthLogin asks the factory for a provider of the
 * chosen band, keeps it and starts it. setOAuthDataFromActivityResultData later forwards the
 * activity result to that same provider. The class also holds a WSOAuthData that callers store and
 * read back.
 */
package com.mellevan.withsea.member.oauth;

import android.app.Activity;
import android.content.Intent;

public class WSOAuthHandler {
    private static WSOAuthHandler thisObject;

    private WSOAuthHandler() {

    }

    /**
     * Creates the single instance on the first call and returns the same one afterwards.
     */
    public static WSOAuthHandler getInstanceOf() {
        if (thisObject == null) {
            thisObject = new WSOAuthHandler();
        }
        return thisObject;
    }

    WSOAuthProvider provider = null;

    private WSOAuthData wsoAuthData;

    public void setWSOAuthData(WSOAuthData wsoAuthData) {
        this.wsoAuthData = wsoAuthData;
    }

    public WSOAuthData getWSOAuthData() {
        return wsoAuthData;
    }

    public void doOAuthLogin(WSOAuthBand band, Activity activity, WSOAuthCompleteListener wsoAuthCompleteListener){
        provider = WSOAuthProviderFactory.makeProvider(band, activity, wsoAuthCompleteListener);
        provider.doOAuth();
    }

    /**
     * Call this only after doOAuthLogin, because provider stays null until then. A newer login
     * replaces the provider that receives the result.
     */
    public void setOAuthDataFromActivityResultData(int requestCode, int resultCode, Intent data){
        provider.setOAuthDataFromActivityResultData(requestCode,resultCode,data);
    }
}
