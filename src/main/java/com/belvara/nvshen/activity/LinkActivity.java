/*
 * Shows a web page in a WebView and links it to native screens. URLs starting with nvshen-bridge
 * are caught in shouldOverrideUrlLoading: a controller URL opens a screen chosen by operationType,
 * and a login URL runs a page callback once a user is signed in. While LoginActivity runs, the
 * login callback id waits in pendingCallback, and onActivityResult fires it on RESULT_OK. With a
 * url extra, the screen either handles a controller URL natively and closes, or loads the page;
 * with only intent data, it passes on a type and id and closes at once.
 */
package com.belvara.nvshen.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.belvara.nvshen.AppApplication;
import com.belvara.nvshen.R;
import com.belvara.nvshen.receiver.GexinSdkMsgReceiver;

import org.json.JSONObject;

import unnamed.DialogUtils;

public class LinkActivity extends BaseActivity {
    private WebView webView = null;
    private TextView titleView;
    /**
     * Callback id from the last login bridge URL, kept while LoginActivity runs and cleared once
     * the page has been called back.
     */
    String pendingCallback = null;
    private static final int loginRequestCode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before any content is set, so it comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.link);
        webView = (WebView) findViewById(R.id.webview);
        titleView = (TextView) findViewById(R.id.title_text);
        WebSettings ws = webView.getSettings();

        // JavaScript has to be on for the javascript: callback URLs loaded below; wide viewport
        // with overview mode fits the page to the screen width.
        ws.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        ws.setAppCacheEnabled(true);
        ws.setDatabaseEnabled(true);
        ws.setJavaScriptEnabled(true);
        ws.setLoadWithOverviewMode(true);
        ws.setUseWideViewPort(true);
        ws.setDomStorageEnabled(true);
        findViewById(R.id.title_back).setVisibility(View.VISIBLE);
        
        // Downloads are not fetched in the WebView: the URL goes to whatever app handles
        // ACTION_VIEW, and a failure such as no matching app is silently dropped.
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                    String mimetype, long contentLength) {
                try {
                    Uri uri = Uri.parse(url);
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(it);
                } catch (Exception e) {
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    Uri uri = null;
                    // In a bridge URL the host picks the action, query d holds a JSON object with
                    // operationType and ids, and query cb names the page callback to run
                    // afterward.
                    if (url.startsWith("nvshen-bridge")) {
                        uri = Uri.parse(url);
                        if ("controller".equalsIgnoreCase(uri.getHost())) {
                            try {
                                // Example: d={"operationType":"queryRingDetail","ringId":"7"}
                                // opens RingDetailActivity with ringId 7; an unknown operationType
                                // opens nothing but still runs the callback, while JSON that fails
                                // to parse skips both.
                                JSONObject json = new JSONObject(uri.getQueryParameter("d"));
                                Intent intent = null;
                                String operationType = json.optString("operationType");

                                if ("queryPrivateHome".equals(operationType)) {
                                    intent = new Intent(LinkActivity.this, HomeWallActivity.class);
                                    String masterId = json.optString("masterId");
                                    intent.putExtra("userId", masterId);
                                } else if ("queryRingDetail".equals(operationType)) {
                                    intent = new Intent(LinkActivity.this, RingDetailActivity.class);
                                    String ringId = json.optString("ringId");
                                    intent.putExtra("ringId", ringId);
                                } else if ("missionShare".equals(operationType)) {
                                    intent = new Intent(LinkActivity.this, ShareRingActivity.class);
                                } else if ("xhh_othersHomeland".equals(operationType)) {
                                    intent = new Intent(LinkActivity.this, HomeWallActivity.class);
                                    String masterId = json.optString("masterId");
                                    intent.putExtra("userId", masterId);
                                }

                                if (intent != null) {
                                    startActivity(intent);
                                }
                                if (!TextUtils.isEmpty(uri.getQueryParameter("cb"))) {
                                    // The callback id goes through toJsString so it enters the
                                    // script as a quoted string literal; the second argument is
                                    // always an empty string.
                                    view.loadUrl("javascript:window.jsBridge.fetchAndExcuteCallbacks("
                                            + toJsString(uri.getQueryParameter("cb")) + ", \"\");");
                                }
                            } catch (Exception e) {

                            }
                        } else if ("login".equalsIgnoreCase(uri.getHost())) {
                            // The id is stored before the login check so that onActivityResult can
                            // use it if the login screen is shown.
                            pendingCallback = uri.getQueryParameter("cb");
                            if (AppApplication.getInstance().getCurrentUser() != null) {
                                // 已登录，直接回调
                                if (!TextUtils.isEmpty(pendingCallback)) {
                                    view.loadUrl("javascript:window.jsBridge.fetchAndExcuteCallbacks("
                                            + toJsString(pendingCallback) + ", \"\");");
                                    pendingCallback = null;
                                }
                            } else {
                                Intent intent = new Intent(LinkActivity.this, LoginActivity.class);
                                startActivityForResult(intent, loginRequestCode);
                            }
                        }
                        // Every bridge URL is consumed here whatever its host, so the WebView
                        // never tries to load one.
                        return true;
                    } else if (!url.startsWith("http")) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                        } catch (Exception e) {
                        }
                        view.stopLoading();
                        return true;
                    }

                } catch (Exception e) {
                }
                // false lets the WebView load http and https URLs itself, and also any URL whose
                // handling above threw.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // A progress dialog covers each page load and is dismissed in onPageFinished.
                DialogUtils.launchDialogProgress(LinkActivity.this);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                DialogUtils.cancelDialogProgress();
            }
        });

        WebChromeClient wvcc = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                titleView.setText(title);
            }
        };
        webView.setWebChromeClient(wvcc);

        String url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            // handleBridgeUrl returns true only when a controller URL started a screen, and then
            // this activity closes; otherwise the URL is loaded as a page.
            if (!handleBridgeUrl(url)) {
                webView.loadUrl(url);
            } else {
                finish();
            }
        } else {
            // Without a url extra the intent data is used: host abc with query id=42 becomes
            // "abc:42" for gotoAssignPage, and the activity finishes whether or not both parts
            // were present.
            Uri uri = getIntent().getData();
            if (uri != null) {
                String type = uri.getHost();
                String id = uri.getQueryParameter("id");
                if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(id)) {
                    String urls = type + ":" + id;
                    GexinSdkMsgReceiver.gotoAssignPage(this, urls);
                }
            }
            
            finish();
        }
    }

    /**
     * Native-only form of the controller branch in shouldOverrideUrlLoading: it ignores cb, and
     * login URLs, unknown operationTypes or JSON that fails to parse all return false.
     */
    private boolean handleBridgeUrl(String url) {
        if (url.startsWith("nvshen-bridge")) {
            Uri uri = Uri.parse(url);
            if ("controller".equalsIgnoreCase(uri.getHost())) {
                try {
                    JSONObject json = new JSONObject(uri.getQueryParameter("d"));
                    Intent intent = null;
                    String operationType = json.optString("operationType");

                    if ("queryPrivateHome".equals(operationType)) {
                        intent = new Intent(LinkActivity.this, HomeWallActivity.class);
                        String masterId = json.optString("masterId");
                        intent.putExtra("userId", masterId);
                    } else if ("queryRingDetail".equals(operationType)) {
                        intent = new Intent(LinkActivity.this, RingDetailActivity.class);
                        String ringId = json.optString("ringId");
                        intent.putExtra("ringId", ringId);
                    } else if ("missionShare".equals(operationType)) {
                        intent = new Intent(LinkActivity.this, ShareRingActivity.class);
                    } else if ("xhh_othersHomeland".equals(operationType)) {
                        intent = new Intent(LinkActivity.this, HomeWallActivity.class);
                        String masterId = json.optString("masterId");
                        intent.putExtra("userId", masterId);
                    }

                    if (intent != null) {
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {

                }
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful login fires the stored callback; after a cancelled one pendingCallback
        // stays until the next login bridge URL overwrites it.
        if (requestCode == loginRequestCode
                && resultCode == RESULT_OK) {
            if (webView != null && !TextUtils.isEmpty(pendingCallback)) {
                // 已登录，直接回调
                webView.loadUrl("javascript:window.jsBridge.fetchAndExcuteCallbacks("
                        + toJsString(pendingCallback) + ", \"\");");
                pendingCallback = null;
            }
        }
    }

    private static String toJsString(String value) {
        return JSONObject.quote(value).replace("%", "\\u0025");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public String getActivityName() {
        return getString(R.string.page_webview);
    }
}
