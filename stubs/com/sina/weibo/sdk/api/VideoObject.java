// Stand-in for the Weibo SDK's video content (VideoObject), under the field names the code sets
// (ShareManager: j an id, k the title, l the text, h/p/q/r the video url, s a number).
package com.sina.weibo.sdk.api;

public class VideoObject {
    public String h;
    public String j;
    public String k;
    public String l;
    public String p;
    public String q;
    public String r;
    public int s;
}
