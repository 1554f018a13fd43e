// Stand-in for the Weibo SDK's share message (WeiboMultiMessage; `a` is the name the code uses),
// holding the video shared.
package com.sina.weibo.sdk.api;

public class a {
    public VideoObject a;
}
