/*
 * Callback that receives the outcome of one login attempt, success or failure.
 */
package com.mellevan.withsea.member.oauth;

public interface WSOAuthCompleteListener {
    void onComplete(WSOAuthData wsoAuthData);
}
