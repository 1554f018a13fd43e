/*
 * Plain holder for QQ login results: nickname, avatar, number, openId, token and expiry.
 */
package com.belvara.nvshen.model;

public class QQInfo {
    
    public String nickname; // 昵称
    public String avatarUrl; // qq头像地址
    public String qqNumber; // qq号码
    public String openId;
    public String accessToken;
    public String expiresIn;
}
