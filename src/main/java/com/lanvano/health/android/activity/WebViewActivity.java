/*
 * Opens one page in a WebView with JavaScript on. A plain WebViewClient keeps link clicks inside
 * this view instead of handing them to a browser. Back steps through the page history before
 * closing the screen.
 */
package com.lanvano.health.android.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanvano.health.android.BaseActivity;
import com.lanvofen.ifit.android.R;

/**
 * Shows a web page in the app: extras "title" (the title bar text) and "url".
 */
public class WebViewActivity extends BaseActivity {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        setStatusBarHeight();
        String title = getIntent().getStringExtra("title");
        // A missing title becomes empty text.
        initTitleBar(title == null ? "" : title);
        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("url");
        // Without a url, the view stays blank.
        if (url != null) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
