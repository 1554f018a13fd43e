/*
 * Plain holder for an access token, its expiry time as a long, and a nickname.
 */
package com.belvara.nvshen.model;

public class WeiboInfo{

    public String accessToken;
    public long expiresTime;
    public String nickname;
	
}
