/*
 * Shows a web page in a single WebView: onCreate inflates activity_webview and loads the "url"
 * extra, which tools.Tools.openUrlPage sets.
 */
package com.melsabex.twgtv4_special;

import android.os.Bundle;
import android.webkit.WebView;

import basic.BasicActivity;

/**
 * Shows the page given by the "url" extra.
 */
public class WebViewActivity extends BasicActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        WebView webView = findViewById(R.id.webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
