/* Stand-in for the Naver login SDK (com.nhn.android.naverlogin, com.nhn.android.idp), which no registry serves: only what member/oauth/WSOAuthProviderByNaver uses. */
package com.nhn.android.naverlogin.data;

/** Why the last sign-in failed. */
public enum OAuthErrorCode {
    NONE(""),
    USER_CANCEL("user_cancel");

    private final String code;

    OAuthErrorCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
