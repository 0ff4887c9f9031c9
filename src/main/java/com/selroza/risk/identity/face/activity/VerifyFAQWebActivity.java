/*
 * Opens a plain WebView screen on the URL passed in by intentTo, and closes itself when no URL
 * arrives.
 */
package com.selroza.risk.identity.face.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Shows the FAQ or guide page of the verification. */
public class VerifyFAQWebActivity extends Activity {
    private static final String EXTRA_URL = "url";

    public static void intentTo(Context context, String url) {
        Intent intent = new Intent(context, VerifyFAQWebActivity.class);
        intent.putExtra(EXTRA_URL, url);
        // Needed when started from a non-Activity context, as Android rejects such a start without
        // a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra(EXTRA_URL);
        // A missing or empty extra finishes the screen at once instead of showing a blank page.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        WebView webView = new WebView(this);
        // With a WebViewClient set, pages the user opens load inside this WebView rather than
        // being handed to another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(url);
    }
}
