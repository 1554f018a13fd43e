/*
 * Runs the QQ OAuth 2.0 authorization-code login inside a WebView and reports the outcome to the
 * calling activity through setResult. onCreate loads the authorize page, QQWebViewClient catches
 * the redirect, handleRedirectUrl extracts the code, requestAccessToken trades it for a token and
 * requestOpenId fetches the user's openid. Each network step runs in its own AsyncTask and hands
 * the response body to onProgressUpdate on the UI thread, which starts the next step or finishes.
 * A missing field or failed request ends with RESULT_LOGIN_FAIL; success returns RESULT_LOGIN_OK
 * with openId, token and expires_in extras.
 */
package com.belvara.nvshen.util.loginregister;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.belvara.nvshen.R;
import com.belvara.nvshen.activity.BaseActivity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonUtils;
import unnamed.Logger;
import unnamed.StringUtils;

public class QQWebLoginActivity extends BaseActivity {
	/**
	 * Result codes passed to setResult before finish; the caller compares its received result code
	 * against these.
	 */
	public static final int  RESULT_LOGIN_OK = 1101;
	public static final int  RESULT_LOGIN_FAIL = 1202;
		
	private final static String OAUTH_BASE_URL = "https://graph.qq.com/oauth2.0/";
	private WebView webView;
	private ProgressBar progressBar;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qqweb_login);
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new QQWebViewClient());
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        loadUrl();
    }
	
	/**
	 * Called once from onCreate; the redirect_uri sent here must match the prefix tested in
	 * shouldOverrideUrlLoading, or the returned code is never intercepted.
	 */
	public void loadUrl() {
		// step 1. requesting for an authorization code
		String url = OAUTH_BASE_URL + "authorize?response_type=code"
				+ "&client_id=" + "YOUR_QQ_APP_ID"
				+ "&redirect_uri=" + URLEncoder.encode("http://www.redirect.example")
				+ "&scope=get_simple_userinfo,get_app_friends,page";
		webView.loadUrl(url);
	}

	
	class QQWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Hidden after the first page finishes and never shown again, so later pages load
			// without a spinner.
			progressBar.setVisibility(View.INVISIBLE);
		}
		
		@Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Logger.d_sailor("url: " + url);
			boolean result;
			// Returning true keeps the WebView from loading the redirect address itself; every
			// other URL gets the default handling.
			if (url.startsWith("http://www.redirect.example")) {
				handleRedirectUrl(view, url);
				result = true;
			} else {
				result = super.shouldOverrideUrlLoading(view, url);
			}
			return result;
		}
	}
	
	private void handleRedirectUrl(WebView view, String url) {
		HashMap<String,String> paramsMap = StringUtils.parseHttpParams(url);
		// A redirect that lacks a code parameter ends the login as failed without any network
		// request.
		if (paramsMap.containsKey("code")) {
			String code = paramsMap.get("code");
			requestAccessToken(code);
		} else {
			setResult(QQWebLoginActivity.RESULT_LOGIN_FAIL);
			QQWebLoginActivity.this.finish();
		}
	}
	
	// step 2. with the code, requesting for an access token.
	private void requestAccessToken(String code) {
		final String newUrl = OAUTH_BASE_URL + "token?grant_type=authorization_code"
				+ "&client_id=" + "YOUR_QQ_APP_ID"
				+ "&client_secret=" + "YOUR_QQ_APP_SECRET"
				+ "&code=" + code
				+ "&redirect_uri=" + URLEncoder.encode("http://www.redirect.example");
		
		// The request runs off the UI thread; the body is delivered through publishProgress
		// instead of being returned, so the return value is always null and onPostExecute is
		// unused.
		new AsyncTask<String, String, String>() {

			@Override
			protected String doInBackground(String... params) {
				HttpGet getMethod = new HttpGet(newUrl);
				HttpClient httpClient = new DefaultHttpClient();
				try {
					HttpResponse response = httpClient.execute(getMethod);
					int statusCode = response.getStatusLine().getStatusCode();
					if (statusCode == HttpURLConnection.HTTP_OK) {
						String data = EntityUtils.toString(response.getEntity(), "utf-8");
						publishProgress(data);
						Logger.d_sailor("requestAccessToken data received");
						return null;
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// A new client is built per request, so shutting its connection manager in
					// finally releases it on success, error status and exception alike.
					httpClient.getConnectionManager().shutdown();
				}
				// Reached on a non-200 status or an exception; the marker string still goes to
				// onProgressUpdate so the activity is finished there.
				publishProgress("fail");
				Logger.d_sailor("requestAccessToken fail");
				return null;
			}
			
			@Override
			protected void onProgressUpdate(String... values) {
				super.onProgressUpdate(values);
				try {
					// The token body is parsed as key=value pairs, for example
					// access_token=A&expires_in=3600 yields both keys; without access_token the
					// activity finishes as failed.
					HashMap<String, String> paramsMap = StringUtils.parseHttpParams(values[0]);
					if (paramsMap.containsKey("access_token")) {
						String access_token = paramsMap.get("access_token");
						String expires_in = paramsMap.get("expires_in");
						requestOpenId(access_token, expires_in);
						Logger.d_sailor("token received");
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				setResult(QQWebLoginActivity.RESULT_LOGIN_FAIL);
				QQWebLoginActivity.this.finish();
			}
			
		}.execute();
	}
	
	// step 3. with the token, requesting for an OpenId.
	private void requestOpenId(final String token, final String expires_in) {
		final String url = OAUTH_BASE_URL + "me?access_token=" + token;
		new AsyncTask<String, String, String>() {

			@Override
			protected String doInBackground(String... params) {
				HttpGet getMethod = new HttpGet(url);
				HttpClient httpClient = new DefaultHttpClient();
				try {
					HttpResponse response = httpClient.execute(getMethod);
					int statusCode = response.getStatusLine().getStatusCode();
					if (statusCode == HttpURLConnection.HTTP_OK) {
						String data = EntityUtils.toString(response.getEntity(), "utf-8");
						publishProgress(data);
						Logger.d_sailor("requestOpenId data: " + data);
						return null;
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					httpClient.getConnectionManager().shutdown();
				}
				publishProgress("fail");
				Logger.d_sailor("requestOpenId fail");
				return null;
			}
			
			@Override
			protected void onProgressUpdate(String... values) {
				super.onProgressUpdate(values);
				try {
					// the response is wrapped as callback( {...} )
					String data = values[0];
					int sP = data.indexOf("(");
					int eP = data.lastIndexOf(")");
					// For a body like callback( {"openid":"X"} ) the first '(' and last ')' leave
					// {"openid":"X"}; a body with neither, such as fail, gives substring(0, -1),
					// which throws StringIndexOutOfBoundsException and falls to the failure
					// result.
					data = data.substring(sP + 1, eP);
					JSONObject json = new JSONObject(data);
					if (!json.isNull("openid")) {
						String openId = JsonUtils.getJSONString(json, "openid");
						Intent intent = new Intent();
						intent.putExtra("openId", openId);
						intent.putExtra("token", token);
						intent.putExtra("expires_in", expires_in);
						// expires_in is forwarded as the raw string from the token response and is
						// null if that key was absent.
						setResult(QQWebLoginActivity.RESULT_LOGIN_OK, intent);
						QQWebLoginActivity.this.finish();
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (StringIndexOutOfBoundsException e) {
					e.printStackTrace();
				}
				setResult(QQWebLoginActivity.RESULT_LOGIN_FAIL);
				QQWebLoginActivity.this.finish();
			}
			
		}.execute();
	}
}
