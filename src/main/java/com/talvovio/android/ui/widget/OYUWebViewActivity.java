/*
 * openUrl starts the activity with the address in the "url" extra, and onCreate loads it into the
 * WebView with JavaScript on. The page's title replaces the title bar text. Back, from the title
 * button or the system, first steps back through the page history and only then leaves the
 * activity.
 */
package com.talvovio.android.ui.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talvovio.android.R;
import com.talvovio.android.base.BaseTitleActivity;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/** 在应用内打开一个网页 (首页的广告图) */
@ContentView(R.layout.activity_webview)
public class OYUWebViewActivity extends BaseTitleActivity {
    @InjectView(R.id.btnTitleLeft)
    ImageButton btnTitleLeft;
    @InjectView(R.id.tvTitleLable)
    TextView tvTitleLable;
    @InjectView(R.id.webview)
    WebView webView;

    /**
     * The activity reads only the "url" extra.
     */
    public static void openUrl(Activity activity, String url) {
        Intent intent = new Intent(activity, OYUWebViewActivity.class);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        btnTitleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        // 页面内的链接仍在本页打开
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Called whenever a page reports its title, so the bar follows navigation inside
                // the view.
                tvTitleLable.setText(title);
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        // Walks the WebView history first; the left title button also goes through here.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
