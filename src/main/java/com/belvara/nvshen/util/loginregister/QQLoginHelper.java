/*
 * Lazily creates one shared helper that holds a Tencent SDK instance bound to the application
 * context, and fetches a QQ user's profile over HTTP. requestWebQQInfo builds a GET URL from the
 * access token and open id and runs the request in an AsyncTask background thread. It passes the
 * response body, or the marker "fail", through publishProgress to onProgressUpdate on the UI
 * thread. There the body is parsed as JSON, and the callback gets onSuccess only when a non-null
 * "nickname" is present, otherwise onFailure.
 */
package com.belvara.nvshen.util.loginregister;

import android.os.AsyncTask;

import com.belvara.nvshen.AppApplication;
import com.tencent.tauth.Tencent;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Logger;

public class QQLoginHelper {

	private static QQLoginHelper instance = null;
	private Tencent tencent = null;

	private QQLoginHelper(){
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID", AppApplication.getInstance());
	}
	
	/**
	 * The instance is built on the first call, and every later call returns that same object.
	 */
	public static QQLoginHelper get(){
		if(instance == null){
			instance = new QQLoginHelper();
		}
		return instance;
	}
	
	public Tencent getTencent(){
		return tencent;
	}
	
	public void requestWebQQInfo(
			final String accessToken, final String openId,
			final QQInfoCallback webQQCallback){
		String urlStr = "https://graph.qq.com/user/get_user_info?access_token=" + accessToken
				+ "&oauth_consumer_key=YOUR_QQ_CONSUMER_KEY&openid=" + openId;
		final String url = urlStr;
		// The network call runs in doInBackground, and its result goes through publishProgress, so
		// parsing and the callback run on the UI thread.
		new AsyncTask<String, String, String>() {
			 
			@Override
			protected String doInBackground(String... params) {
				HttpGet getMethod = new HttpGet(url);
				HttpClient client = new DefaultHttpClient();
				HttpResponse response;
				try {
					response = client.execute(getMethod);
					if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
						String result = EntityUtils.toString(response.getEntity(), "utf-8");
						publishProgress(result);
						Logger.d_sailor("requestWebQQInfo data: " + result);
						return null;
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// The finally block shuts the connection manager down on every path, including
					// the early return after a 200 response.
					client.getConnectionManager().shutdown();
				}
				// Reached on a non-200 status or a caught exception; "fail" is not valid JSON, so
				// the JSONObject constructor throws and onFailure is called.
				publishProgress("fail");
				Logger.d_sailor("requestOpenId fail");
				return null;
			}
			
			@Override
			protected void onProgressUpdate(String... values) {
				super.onProgressUpdate(values);
				try {
					JSONObject root = new JSONObject(values[0]);
					// isNull is true both when the key is missing and when it holds JSON null, so
					// both cases count as failure.
					if(!root.isNull("nickname")){
						webQQCallback.onSuccess(root);
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				webQQCallback.onFailure();
			}
			
		}.execute();
	}
	

	public static interface QQInfoCallback{
		void onSuccess(JSONObject root);
		void onFailure();
	}
}
