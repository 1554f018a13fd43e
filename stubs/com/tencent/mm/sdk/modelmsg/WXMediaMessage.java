// Stand-in for the WeChat SDK's shared message (com.tencent.mm.sdk.modelmsg.WXMediaMessage).
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    public String title;
    public String description;
    public byte[] thumbData;
    /** The link shared: the web page's or the video's url. */
    public final String url;

    public WXMediaMessage(WXWebpageObject page) {
        url = page.webpageUrl;
    }

    public WXMediaMessage(WXVideoObject video) {
        url = video.videoUrl;
    }
}
