/*
 * Shows a web page whose title and URL come from the "title" and "url" extras, with a fixed title
 * when none is given. A custom client keeps all link navigation inside the same WebView and shows
 * a progress dialog from each page start until it finishes.
 */
package com.belvara.nvshen.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.belvara.nvshen.R;

import unnamed.DialogUtils;

public class AppWebViewActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        String titleText = "";
        String url = "";
        // Either extra may be missing; a null title falls through to the default below.
        if (getIntent() != null) {
            titleText = getIntent().getStringExtra("title");
            url = getIntent().getStringExtra("url");
        }

        if (TextUtils.isEmpty(titleText)) {
            titleText = "网页";
        }
        TextView title = (TextView) findViewById(R.id.title_text);
        title.setText(titleText);
        View left = findViewById(R.id.title_back);
        left.setVisibility(View.VISIBLE);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final WebView mWebView = (WebView) findViewById(R.id.webview);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.setWebViewClient(new PageWebViewClient());
        // Clears the cache, including disk files, before the first load.
        mWebView.clearCache(true);
        if (!TextUtils.isEmpty(url)) {
            // The whole URL is lower-cased, path and query included, so "/Page?Id=A" is requested
            // as "/page?id=a".
            url = url.toLowerCase();
            mWebView.loadUrl(url);
        }
    }

    private class PageWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // A dialog is opened on each page start and closed in onPageFinished.
            DialogUtils.launchDialogProgress(AppWebViewActivity.this);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            DialogUtils.cancelDialogProgress();
            super.onPageFinished(view, url);
        }
    }
}
