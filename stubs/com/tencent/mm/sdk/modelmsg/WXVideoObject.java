// Stand-in for the WeChat SDK's video content (com.tencent.mm.sdk.modelmsg.WXVideoObject).
package com.tencent.mm.sdk.modelmsg;

public class WXVideoObject {
    public String videoUrl;
}
