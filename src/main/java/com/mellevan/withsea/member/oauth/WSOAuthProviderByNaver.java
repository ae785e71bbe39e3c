/*
 * Signs a user in with the Naver login SDK, then reads the profile from Naver's open API with the
 * new access token and passes it to a listener as a WSOAuthData. doOAuth checks connectivity, sets
 * up the shared static OAuthLogin instance and opens the login screen. The SDK then calls
 * OAuthLoginHandler.run, which either starts NaverLoginAsyncTask or reports the SDK's last error.
 * The task reads the token, does the HTTP request and JSON parsing in the background, and delivers
 * the result in onPostExecute. setActivity and setWSOAuthCompleteListener must both be called
 * before doOAuth, because the handler and task capture their values at that point.
 */
package com.mellevan.withsea.member.oauth;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.nhn.android.idp.common.connection.NetworkState;
import com.nhn.android.naverlogin.OAuthLogin;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.util.WSUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class WSOAuthProviderByNaver extends WSOAuthProvider {
    private Activity activity;
    /**
     * Filled by the overridden setWSOAuthCompleteListener, which does not call super, so every
     * Naver result goes through this field and not the inherited listener.
     */
    private WSOAuthCompleteListener naverCompleteListener;
    /**
     * These three values are passed to OAuthLogin.init on every doOAuth call.
     */
    private static final String CLIENTID = "YOUR_NAVER_CLIENT_ID";
    private static final String CLIENTSECRET = "YOUR_NAVER_CLIENT_SECRET";
    private static final String CLIENTNAME = "withSea";

    @Override
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void doOAuth() {
        //네트워크가 끊겨 있으면 복귀
        if (!NetworkState.isDataConnected(activity)) {
            String error = "Network Disconnected";
            WSOAuthData wsoAuthData = new WSOAuthData(WSOAuthBand.NAVER, error);
            if( naverCompleteListener != null){
                naverCompleteListener.onComplete(wsoAuthData);
            }
            return;
        }
        //네이버 Oauth 초기화후 로그인 창 띄우기
        mOAuthLoginInstance = OAuthLogin.getInstance();
        mOAuthLoginInstance.showDevelopersLog(true);
        mOAuthLoginInstance.init(activity, CLIENTID, CLIENTSECRET, CLIENTNAME);
        // The handler captures the listener and activity as they are now, so a listener set after
        // this call is not used for this login.
        mOAuthLoginInstance.startOauthLoginActivity(activity, new OAuthLoginHandler(naverCompleteListener,activity));
    }

    /**
     * Naver's SDK reports back through the OAuthLoginHandler passed to startOauthLoginActivity, so
     * no activity result needs forwarding here.
     */
    @Override
    public void setOAuthDataFromActivityResultData(int requestCode, int resultCode, Intent data) {
        //네이버는 해당없음.
    }

    @Override
    public void setWSOAuthCompleteListener(WSOAuthCompleteListener listener) {
        this.naverCompleteListener = listener;
    }

    /**
     * Static so that the static nested handler and task can reach it without an outer instance; it
     * is assigned by doOAuth before either can run.
     */
    private static OAuthLogin mOAuthLoginInstance; //네이버 로그인

    private static class OAuthLoginHandler extends com.nhn.android.naverlogin.OAuthLoginHandler {

        /**
         * Weak references keep a pending login from holding the listener or activity alive; if
         * either was collected, get() in run returns null and the listener check skips delivery.
         */
        WeakReference<WSOAuthCompleteListener> listenerRef;
        WeakReference<Activity> activityRef;

        private OAuthLoginHandler(WSOAuthCompleteListener listener, Activity activity) {
            this.listenerRef = new WeakReference<>(listener);
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run(boolean success) {
            WSOAuthCompleteListener naverCompleteListener =  listenerRef.get();
            Activity activity =  activityRef.get();

            // On success the profile request is handed to an AsyncTask, because Android does not
            // allow network I/O on the main thread, where this handler runs.
            if (success) {
                final NaverLoginAsyncTask naverLoginAsyncTask = new NaverLoginAsyncTask(activity, naverCompleteListener);
                naverLoginAsyncTask.execute();
            } else {
                String errorCode = mOAuthLoginInstance.getLastErrorCode(activity).getCode();
                String errorDesc = mOAuthLoginInstance.getLastErrorDesc(activity);
                // The SDK's code and description are joined into one message, for example
                // "errorCode:C, errorDesc:D" when the code is C and the description is D.
                String error = "errorCode:" + errorCode + ", errorDesc:" + errorDesc;
                WSOAuthData wsoAuthData = new WSOAuthData(WSOAuthBand.NAVER,  error);
                if (naverCompleteListener != null) {
                    naverCompleteListener.onComplete(wsoAuthData);
                }
            }
        }
    }

    private static class NaverLoginAsyncTask extends AsyncTask<Void, Void, WSOAuthData> {

        private WeakReference<Activity> activity;
        /**
         * Held strongly for the task's lifetime, unlike the handler's weak reference, so the
         * listener survives until onPostExecute.
         */
        private WSOAuthCompleteListener naverCompleteListener;

        NaverLoginAsyncTask(Activity activity, WSOAuthCompleteListener naverCompleteListener) {
            this.activity = new WeakReference<>(activity);
            this.naverCompleteListener = naverCompleteListener;
        }

        @Override
        protected WSOAuthData doInBackground(Void... voids) {
            // Stays null if token retrieval fails, so the listener may receive null instead of a
            // failure WSOAuthData.
            WSOAuthData wsoAuthData = null;
            String accessToken;
            try {
                // Any exception from the token reads returns at once, without any network request.
                accessToken = mOAuthLoginInstance.getAccessToken(activity.get());
                mOAuthLoginInstance.getRefreshToken(activity.get());
                mOAuthLoginInstance.getExpiresAt(activity.get());
                mOAuthLoginInstance.getTokenType(activity.get());
            } catch (Exception e) {
                WSUtil.saveExceptionInfo(new WSException(e));
                return wsoAuthData;
            }
            BufferedReader br = null;
            try {
                // The profile API expects the token in an Authorization header under the Bearer
                // scheme.
                String header = "Bearer " + accessToken; // Bearer 다음에 공백 추가
                String apiURL = "https://openapi.naver.com/v1/nid/me";
                URL url = new URL(apiURL);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("GET");
                con.setRequestProperty("Authorization", header);
                // getResponseCode sends the request; only 200 reads the normal body, and any other
                // status reads the error stream.
                int responseCode = con.getResponseCode();
                if (responseCode == 200) { // 정상 호출
                    br = new BufferedReader(new InputStreamReader(con.getInputStream()));
                } else {  // 에러 발생
                    // Error bodies are read too, but usually lack "response", so parsing throws
                    // and a failure WSOAuthData is returned.
                    br = new BufferedReader(new InputStreamReader(con.getErrorStream()));
                }
                String inputLine;
                StringBuilder response = new StringBuilder();
                // readLine drops line breaks, which leaves the joined JSON text still parseable.
                while ((inputLine = br.readLine()) != null) {
                    response.append(inputLine);
                }
                JSONObject jObject = new JSONObject(response.toString());
                // Naver nests the profile under "response"; getJSONObject throws if it is absent,
                // which ends in the catch below.
                JSONObject jObjectResponse = jObject.getJSONObject(naverResponse);
                String name = "";
                if (jObjectResponse.has(naverName)) {
                    name = jObjectResponse.getString(naverName); //네이버의 경우 name 키를 이용
                }
                String email = "";
                if (jObjectResponse.has(naverEmail)) {
                    email = jObjectResponse.getString(naverEmail);
                }
                String picture = "";
                if (jObjectResponse.has(naverPicture)) {
                    picture = jObjectResponse.getString(naverPicture);
                }

                // id is required, while the other fields fall back to empty strings; a missing id
                // throws and turns the whole result into an error.
                wsoAuthData = new WSOAuthData(WSOAuthBand.NAVER, jObjectResponse.getString(naverId), name, email, picture);
            } catch (Exception e) {
                WSUtil.saveExceptionInfo(e);
                // e.toString includes the exception class name as well as its message, unlike the
                // Facebook provider's error text.
                wsoAuthData = new WSOAuthData(WSOAuthBand.NAVER, e.toString());
            } finally {
                // br stays null if the request failed before a stream was opened, so only an
                // opened reader is closed.
                if (br != null) {
                    try {
                        br.close();
                    } catch (Exception e) {
                        WSUtil.saveExceptionInfo(new WSException(e));
                    }
                }
            }
            return wsoAuthData;
        }

        @Override
        protected void onPostExecute(WSOAuthData result) {
            // This runs on the main thread; an exception thrown by the listener is logged here
            // instead of propagating.
            try {
                if (naverCompleteListener != null) {
                    // result may be null when token retrieval failed.
                    naverCompleteListener.onComplete(result);
                }
            } catch (Exception e) {
                WSUtil.saveExceptionInfo(e);
            }
        }

        /**
         * Keys in Naver's profile JSON; the picture URL comes from profile_image and is stored as
         * the WSOAuthData picture.
         */
        private static final String naverId = "id";
        private static final String naverResponse = "response";
        private static final String naverName = "name";
        private static final String naverEmail = "email";
        private static final String naverPicture = "profile_image";
    }
}
