// Stand-in for the egova parking SDK's WebActivity: shows the parking server's page in a WebView.
package cn.com.egova.mobileparklibs;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.egova.mobileparklibs.config.SysConfig;

public class WebActivity extends Activity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);

        String server = SysConfig.getServerURL();
        if (server == null) {
            return;
        }
        String url = Uri.parse(server).buildUpon()
                .appendQueryParameter("appid", getIntent().getStringExtra("appid"))
                .appendQueryParameter("userid", getIntent().getStringExtra("userid"))
                .build()
                .toString();
        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
