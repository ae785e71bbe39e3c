/*
 * Lists the three login providers the factory can build a provider for.
 */
package com.mellevan.withsea.member.oauth;

public enum WSOAuthBand {
    NAVER, GOOGLE, FACEBOOK
}
