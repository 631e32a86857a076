/*
 * Loads the LINK extra in a WebView with JavaScript on. Its client is SMWebview, which receives
 * the ID extra (or "0" when there is none) and the country code from MyApplication.lang.
 */
package com.talvibex.appstorevn;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.sm.sdk.inapp.tracking.SMWebview;

/**
 * Follows an app's tracking LINK through the SDK's SMWebview, which opens the store at its end.
 */
public class OpenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        if (getIntent().hasExtra("NAME")) {
            setTitle(getIntent().getStringExtra("NAME"));
        }
        WebView webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // lang is an empty string until the splash screen sets it.
        webView.setWebViewClient(new SMWebview(this, getIntent().hasExtra("ID") ? getIntent().getStringExtra("ID") : "0", MyApplication.lang));
        webView.loadUrl(getIntent().getStringExtra("LINK"));
    }
}
