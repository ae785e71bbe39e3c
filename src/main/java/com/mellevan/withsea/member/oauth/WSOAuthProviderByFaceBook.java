/*
 * Signs a user in through the Facebook SDK, then fetches that user's profile with a Graph API
 * request and turns it into a WSOAuthData for the inherited completeListener. doOAuth registers
 * the login callback on a fresh CallbackManager and then opens the login UI. The host must pass
 * its activity results to setOAuthDataFromActivityResultData so that the manager can route them
 * into that callback. Success, cancel, SDK errors and parse failures each reach the listener when
 * one is set; the two-argument WSOAuthData form carries an error message. setActivity has to be
 * called before doOAuth.
 */
package com.mellevan.withsea.member.oauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.mellevan.withsea.util.WSUtil;

import java.util.Arrays;

import org.json.JSONObject;

public class WSOAuthProviderByFaceBook extends WSOAuthProvider {
    /**
     * Used only by logInWithReadPermissions, so it must be set before doOAuth runs.
     */
    Activity activity;

    /**
     * Replaced on every doOAuth call; setOAuthDataFromActivityResultData dereferences it, so
     * forwarding a result before any doOAuth throws a NullPointerException.
     */
    CallbackManager callbackManager;

    @Override
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Keys into the /me response; the picture URL is nested two levels deep, as picture.data.url.
     */
    private final String jObjKeyPicture = "picture";
    private final String jObjKeyPictureData = "data";
    private final String jObjKeyPictureUrl = "url";
    private final String jObjKeyName = "name";
    private final String jObjKeyEmail = "email";
    private final String jObjKeyId = "id";

    @Override
    public void doOAuth() {
        // Building a new manager and registering on it each time means the result forwarded
        // through setOAuthDataFromActivityResultData reaches the callback set up by the latest
        // doOAuth.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) { //로그인 성공시 호출 .
                Bundle param = new Bundle();
                // The fields parameter limits the Graph response to these keys; id is the only one
                // the parser below treats as required.
                param.putString("fields", "picture,name,id,email,permissions");
                GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(),
                        "/me", param, HttpMethod.GET,
                        new GraphRequest.Callback() {
                            @Override
                            public void onCompleted(GraphResponse response) {
                                try {
                                    // If the response carries no JSON body, the has call below
                                    // throws, and the catch reports the failure as an error
                                    // result.
                                    JSONObject jObject = response.getJSONObject();
                                    // Optional fields default to an empty string, so WSOAuthData
                                    // gets no null name, email or picture URL from this path.
                                    String name = "";
                                    if (jObject.has(jObjKeyName)) {
                                        name = jObject.getString(jObjKeyName);
                                    }
                                    String email = "";
                                    if (jObject.has(jObjKeyEmail)) {
                                        email = jObject.getString(jObjKeyEmail);
                                    }
                                    JSONObject jObjKeyPictureObj = null;
                                    if (jObject.has(jObjKeyPicture)) {
                                        jObjKeyPictureObj = jObject.getJSONObject(jObjKeyPicture);
                                    }
                                    JSONObject jObjKeyPictureDataObj = null;
                                    if (jObjKeyPictureObj != null) {
                                        // Assumes picture, when present, always contains data;
                                        // otherwise this throws and an error result is delivered.
                                        jObjKeyPictureDataObj = jObjKeyPictureObj.getJSONObject(jObjKeyPictureData);
                                    }
                                    String pictureUrl = "";
                                    if (jObjKeyPictureDataObj != null && jObjKeyPictureDataObj.has(jObjKeyPictureUrl)) {
                                        pictureUrl = jObjKeyPictureDataObj.getString(jObjKeyPictureUrl);
                                    }
                                    // id is read without a has check, so a body such as
                                    // {"name":"A"} throws a JSONException here and the listener
                                    // gets an error result instead of a partial profile.
                                    WSOAuthData wsoAuthData = new WSOAuthData(WSOAuthBand.FACEBOOK, jObject.getString(jObjKeyId), name, email, pictureUrl);

                                    if (completeListener != null) {
                                        completeListener.onComplete(wsoAuthData);
                                    }
                                } catch (Exception e) {
                                    WSUtil.saveExceptionInfo(e);
                                    // String.valueOf turns a null exception message into the text
                                    // "null" rather than passing null on.
                                    WSOAuthData errorData = new WSOAuthData(WSOAuthBand.FACEBOOK, String.valueOf(e.getMessage()));
                                    if (completeListener != null) {
                                        completeListener.onComplete(errorData);
                                    }
                                }
                            }
                        });
                // The request runs asynchronously, so doOAuth's success path returns before the
                // profile arrives, and the listener is called later from onCompleted.
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                // A user cancel is reported like any other failure, as an error-form WSOAuthData
                // with a fixed message.
                WSOAuthData wsoAuthData = new WSOAuthData(WSOAuthBand.FACEBOOK, "Login Cancel");
                if (completeListener != null) {
                    completeListener.onComplete(wsoAuthData);
                }
            }

            @Override
            public void onError(FacebookException exception) {
                WSOAuthData wsoAuthData = new WSOAuthData(WSOAuthBand.FACEBOOK, exception.getMessage());
                if (completeListener != null) {
                    completeListener.onComplete(wsoAuthData);
                }
            }
        }); //로그인에 대한 콜백

        // The callback must already be registered before this call, because the login result comes
        // back through onActivityResult and setOAuthDataFromActivityResultData into that callback.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "user_friends"));
    }

    @Override
    public void setOAuthDataFromActivityResultData(int requestCode, int resultCode, Intent data) {
        // Without this forwarding from the host's onActivityResult, none of the login callbacks
        // above ever fires.
        callbackManager.onActivityResult(requestCode, resultCode, data); //페이스북
    }
}
