/*
 * Shows a screen whose layout holds a WebView and opens one fixed address in it as soon as the
 * activity is created.
 */
package com.valrinix.ui;

import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.Solnovel.p2psearcher.R;

import base.BaseActivity;

public class PChatWebExplorer extends BaseActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // rootView is the field inherited from BaseActivity, inflated here with no parent.
        rootView = (ViewGroup) getLayoutInflater().inflate(R.layout.pchat_activity_webhost, null);
        setContentView(rootView);
        WebView webView = findViewById(R.id.wv_host);
        webView.loadUrl("https://www.webhost.example");
    }

}
