/*
 * Fills the screen with a single WebView that loads the URL from the extra web_url and takes its
 * title from web_title; the plain WebViewClient keeps followed links inside this view instead of
 * handing them to another app.
 */
package com.qualetor.facup;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Opens the extra web_url under the title web_title. */
public class ActivityWebview extends BaseActionBarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        setTitle(getIntent().getStringExtra("web_title"));
        webView.loadUrl(getIntent().getStringExtra("web_url"));
    }
}
