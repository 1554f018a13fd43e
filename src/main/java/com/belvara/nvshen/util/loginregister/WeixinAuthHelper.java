/*
 * A lazily created singleton that wraps the Weixin SDK API object, registered with the app id at
 * construction, and performs a two-step OAuth exchange. A caller first passes an authorization
 * code to requestToken; on success it stores openId and accessToken in fields. requestUser then
 * reads those fields to build the user-info URL, so it must follow a successful requestToken. Both
 * requests run in an AsyncTask, push the body or "fail" through publishProgress, and parse it on
 * the UI thread. wxCallback is a separate slot that registerWXCallback sets, unregister clears,
 * and getWXCallback returns.
 */
package com.belvara.nvshen.util.loginregister;

import android.os.AsyncTask;

import com.belvara.nvshen.AppApplication;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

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

import unnamed.JsonUtils;

public class WeixinAuthHelper {

	private static WeixinAuthHelper instance = null;
	
	private IWXAPI weixinApi = null;
	private WeixinCallback wxCallback = null;
	/**
	 * Written only by a successful requestToken and read by requestUser; this field and openId
	 * stay null until then.
	 */
	private String accessToken = null;
	private String openId = null;
	
	private WeixinAuthHelper(){
		weixinApi = WXAPIFactory.createWXAPI(AppApplication.getInstance(),"YOUR_WEIXIN_APP_ID");
		// Registration follows creation in the constructor, so the API object is already
		// registered before any caller gets it through get().
		weixinApi.registerApp("YOUR_WEIXIN_APP_ID");
	}
	
	public static WeixinAuthHelper get(){
		if(instance == null){
			instance = new WeixinAuthHelper();
		}
		return instance;
	}
	
	/**
	 * Only forces the lazy construction, so SDK creation and registration happen at a chosen point
	 * rather than on first use.
	 */
	public static void init(){
		get();
	}
	
	public IWXAPI getWeixin(){
		return weixinApi;
	}
	
	public void registerWXCallback(WeixinCallback wxCallback){
		this.wxCallback = wxCallback;
	}
	
	public WeixinCallback getWXCallback(){
		return wxCallback;
	}
	
	/**
	 * After this, getWXCallback returns null until a new callback is registered.
	 */
	public void unregister(){
		wxCallback = null;
	}
	
	public void requestToken(final String code,final WeixinHttpCallback wxHttpCallback){
		String urlStr = "https://api.weixin.qq.com/sns/oauth2/access_token?appid="
				+ "YOUR_WEIXIN_APP_ID"
				+ "&secret=" + "YOUR_WEIXIN_APP_SECRET"
				+ "&code=" + code
				+ "&grant_type=authorization_code";
		final String url = urlStr;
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
						return null;
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					client.getConnectionManager().shutdown();
				}
				// Reached on a non-200 status or an exception; "fail" fails JSON parsing, so
				// onFailure is called.
				publishProgress("fail");
				return null;
			}
			
			@Override
			protected void onProgressUpdate(String... values) {
				super.onProgressUpdate(values);
				try {
					JSONObject root = new JSONObject(values[0]);
					// Only a response with a non-null access_token counts as success, and openid
					// is read from that same response. Both fields are written before onSuccess,
					// so the callback can call requestUser right away.
					if(!root.isNull("access_token")){
						openId = JsonUtils.getJSONString(root, "openid");
						accessToken = JsonUtils.getJSONString(root,"access_token");
						wxHttpCallback.onSuccess(root);
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Covers a failed request, unparsable text and a JSON body without access_token.
				wxHttpCallback.onFailure("token request fail!");
			}
			
		}.execute();
	}
	
	public void requestUser(final WeixinHttpCallback wxHttpCallback){
		String urlStr = "https://api.weixin.qq.com/sns/userinfo?"
				+ "access_token=" + accessToken
				+ "&openid=" + openId;
		final String url = urlStr;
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
						return null;
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					client.getConnectionManager().shutdown();
				}
				publishProgress("fail");
				return null;
			}
			
			@Override
			protected void onProgressUpdate(String... values) {
				super.onProgressUpdate(values);
				try {
					JSONObject root = new JSONObject(values[0]);
					// The user-info response is judged by openid alone; other missing fields still
					// lead to onSuccess.
					if(!root.isNull("openid")){
						wxHttpCallback.onSuccess(root);
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Sends the same message text as requestToken's failure.
				wxHttpCallback.onFailure("token request fail!");
			}
			
		}.execute();
	}
	
	public static interface WeixinCallback{
		void onSuccess(String code);
		void onCancel();
		void onFailure();
	}
	
	public static interface WeixinHttpCallback{
		void onSuccess(JSONObject response);
		void onFailure(String errStr);
	}
}
