/* Stand-in for the Naver login SDK (com.nhn.android.naverlogin, com.nhn.android.idp), which no registry serves: only what member/oauth/WSOAuthProviderByNaver uses. */
package com.nhn.android.naverlogin;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nhn.android.naverlogin.data.OAuthErrorCode;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.SecureCacheResponse;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.Principal;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * The sign-in service. Nobody is signed in unless a test or a run sets the account with
 * setAccount; then startOauthLoginActivity signs that account in with a new access token, and an
 * HTTP request carrying "Bearer <that token>" (the profile request) is answered with the account,
 * as {"resultcode":"00","message":"success","response":{"id","name","email","profile_image"}}.
 * Without an account the sign-in fails with user_cancel.
 */
public class OAuthLogin {
    private static final OAuthLogin INSTANCE = new OAuthLogin();
    private static JSONObject account;
    private static boolean answering;

    private String accessToken;
    private OAuthErrorCode lastErrorCode = OAuthErrorCode.NONE;
    private String lastErrorDesc = "";

    /** Sets the account that the next sign-in signs in; a null id leaves nobody to sign in. */
    public static synchronized void setAccount(String id, String name, String email, String profileImage) {
        account = null;
        if (id == null)
            return;
        try {
            account = new JSONObject().put("id", id).put("name", name).put("email", email).put("profile_image", profileImage);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        if (!answering) {
            ResponseCache.setDefault(new ProfileAnswer(ResponseCache.getDefault()));
            answering = true;
        }
    }

    public static OAuthLogin getInstance() {
        return INSTANCE;
    }

    public void showDevelopersLog(boolean show) {
    }

    /** Nothing to set up: the stand-in has no client registration. */
    public void init(Context context, String clientId, String clientSecret, String clientName) {
    }

    /** Signs the set account in (or fails) and tells the handler on the main thread. */
    public void startOauthLoginActivity(Activity activity, final OAuthLoginHandler handler) {
        final boolean success;
        synchronized (OAuthLogin.class) {
            success = account != null;
            accessToken = success ? UUID.randomUUID().toString() : null;
            lastErrorCode = success ? OAuthErrorCode.NONE : OAuthErrorCode.USER_CANCEL;
            lastErrorDesc = success ? "" : "user canceled";
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.run(success);
            }
        });
    }

    public OAuthErrorCode getLastErrorCode(Context context) {
        return lastErrorCode;
    }

    public String getLastErrorDesc(Context context) {
        return lastErrorDesc;
    }

    public String getAccessToken(Context context) {
        return accessToken;
    }

    public String getRefreshToken(Context context) {
        return accessToken == null ? null : "";
    }

    public long getExpiresAt(Context context) {
        return accessToken == null ? 0 : System.currentTimeMillis() / 1000 + 3600;
    }

    public String getTokenType(Context context) {
        return accessToken == null ? null : "bearer";
    }

    /** Answers a request that carries the signed-in account's token; leaves the rest alone. */
    private static class ProfileAnswer extends ResponseCache {
        private final ResponseCache previous;

        ProfileAnswer(ResponseCache previous) {
            this.previous = previous;
        }

        @Override
        public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) throws java.io.IOException {
            final String body;
            synchronized (OAuthLogin.class) {
                List<String> auth = headers.get("Authorization");
                String token = INSTANCE.accessToken;
                if (account == null || token == null || auth == null || !auth.contains("Bearer " + token))
                    return previous != null ? previous.get(uri, method, headers) : null;
                body = "{\"resultcode\":\"00\",\"message\":\"success\",\"response\":" + account + "}";
            }
            return new SecureCacheResponse() {
                @Override
                public Map<String, List<String>> getHeaders() {
                    Map<String, List<String>> h = new HashMap<String, List<String>>();
                    h.put(null, Collections.singletonList("HTTP/1.1 200 OK"));
                    h.put("Content-Type", Collections.singletonList("application/json; charset=utf-8"));
                    return h;
                }

                @Override
                public InputStream getBody() {
                    return new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8));
                }

                @Override
                public String getCipherSuite() {
                    return "";
                }

                @Override
                public List<Certificate> getLocalCertificateChain() {
                    return null;
                }

                @Override
                public List<Certificate> getServerCertificateChain() {
                    return null;
                }

                @Override
                public Principal getPeerPrincipal() {
                    return null;
                }

                @Override
                public Principal getLocalPrincipal() {
                    return null;
                }
            };
        }

        @Override
        public CacheRequest put(URI uri, URLConnection conn) throws java.io.IOException {
            return previous != null ? previous.put(uri, conn) : null;
        }
    }
}
