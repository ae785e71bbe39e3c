/*
 * Shows the terms of service page in a WebView, loading the clause address for the app's language.
 * Any exception while setting up the screen is saved through WSUtil instead of leaving onCreate.
 */
package com.mellevan.withsea.more.setting;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSAppCompatActivity;
import com.mellevan.withsea.common.WSConfig;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.util.WSUtil;

/**
 * Terms of service; the page comes from the clause service address
 * (WSConfig.ClauseService) in the app's language.
 */
public class UseTermsActivity extends WSAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Reuses the shared clause layout, so only the title string and the address set this
            // screen apart.
            setContentView(R.layout.more_setting_clause_activity);
            setBackTitle(getString(R.string.title_activity_use_terms));

            WebView webview = (WebView) findViewById(R.id.clause_webview);
            // With a default WebViewClient set, tapped links stay inside this WebView rather than
            // opening a browser.
            webview.setWebViewClient(new WebViewClient());
            webview.getSettings().setJavaScriptEnabled(true);
            webview.loadUrl(WSUtil.getHtmlUrlWithLang(WSConfig.ClauseService, this));
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }
}
