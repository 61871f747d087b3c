package com.prirevio.ictc.activity;

import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the privacy policy page. The login screens open it with extra praflag "0", MainActivity
 * with "1"; the page is the same.
 */
public class ShowPraActivity extends BaseActivity {
    static final String POLICY_URL = "https://policy.example/subsidy/#/privacy-policy";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        setContentView(webView);
        webView.loadUrl(POLICY_URL);
    }
}
