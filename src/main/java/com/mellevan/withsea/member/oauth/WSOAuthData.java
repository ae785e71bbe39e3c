/*
 * Immutable result of one login attempt, built by the providers and handed to the listener. One
 * constructor makes a failure that carries only the band and an error text. The other makes a
 * success with the profile fields. Empty strings fill the fields a case does not use.
 */
package com.mellevan.withsea.member.oauth;

public class WSOAuthData {
    public final boolean success;
    public final String error;
    public final WSOAuthBand band;
    public final String OAuthId;
    public final String name;
    public final String email;
    public final String picture;

    /**
     * Failure case: success is false and every profile field is an empty string.
     */
    public WSOAuthData(WSOAuthBand band, String error) {
        this.band = band;
        this.OAuthId = "";
        this.name = "";
        this.email = "";
        this.picture = "";
        this.success = false;
        this.error = error;
    }


    /**
     * Success case: error is empty and the values are stored as passed.
     */
    public WSOAuthData(WSOAuthBand band, String OAuthId, String name, String email, String picture) {
        this.band = band;
        this.OAuthId = OAuthId;
        this.name = name;
        this.email = email;
        this.picture = picture;
        this.success = true;
        this.error = "";
    }

    public static final int GOOGLE_REQUEST_CODE = 9001; //구글 Oauth ReqeustCode
    public static final int FACEBOOK_REQUEST_CODE = 64206; //페이스 Oauth ReqeustCode
}
