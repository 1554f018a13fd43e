/*
 * Holds the Weibo auth state for one login flow. It keeps an auth-info object built from the app
 * key, redirect address and requested scopes, plus an SSO handler and an access token that callers
 * set and later read back; both stay null until their setters run.
 */
package com.belvara.nvshen.util.loginregister;

import android.content.Context;

import unnamed.SinaAccessToken;
import unnamed.WeiboAuthInfo;
import unnamed.WeiboSsoHandler;

public class WeiboAuthHelper {
	private WeiboAuthInfo weibo = null;
	private WeiboSsoHandler ssoHandler = null;
	private SinaAccessToken oauth2AccessToken = null;

	public WeiboAuthHelper(Context context){
		// The last argument is a single comma-separated scope list, passed as one string.
		weibo = new WeiboAuthInfo(context,"YOUR_WEIBO_APP_KEY","http://m.app.example",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog");
	}
	
	public WeiboAuthInfo getWeibo() {
		return weibo;
	}
	
	public void setSsoHandler(WeiboSsoHandler ssoHandler){
		this.ssoHandler = ssoHandler;
	}
	
	public WeiboSsoHandler getSsoHandler(){
		return ssoHandler;
	}
	
	public void setOauth2AccessToken(SinaAccessToken oauth2AccessToken){
		this.oauth2AccessToken = oauth2AccessToken;
	}
	
	public SinaAccessToken getOauth2AccessToken(){
		return oauth2AccessToken;
	}
}
