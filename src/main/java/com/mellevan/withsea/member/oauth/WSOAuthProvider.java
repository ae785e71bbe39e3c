/*
 * Base for each login provider. The factory sets the activity and listener first, then doOAuth
 * starts login and the subclass reports the outcome to the listener.
 */
package com.mellevan.withsea.member.oauth;

import android.app.Activity;
import android.content.Intent;

public abstract class WSOAuthProvider {

    public abstract void setActivity(Activity activity);
    public abstract void doOAuth() ;
    public abstract void setOAuthDataFromActivityResultData(int requestCode, int resultCode, Intent data);

    protected WSOAuthCompleteListener completeListener;
    public void setWSOAuthCompleteListener(WSOAuthCompleteListener listener){
        this.completeListener = listener;
    }
}
