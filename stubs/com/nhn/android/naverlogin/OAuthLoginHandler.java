/* Stand-in for the Naver login SDK (com.nhn.android.naverlogin, com.nhn.android.idp), which no registry serves: only what member/oauth/WSOAuthProviderByNaver uses. */
package com.nhn.android.naverlogin;

/** Told on the main thread whether the sign-in succeeded. */
public abstract class OAuthLoginHandler {
    public abstract void run(boolean success);
}
